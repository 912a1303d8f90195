/*
 * Stand-in for a Bukkit server, which no registry here serves. It loads the plug-in that
 * plugin.yml on the classpath names, with a Vault economy registered as a service, and plays the
 * plug-in manager, the services manager and the scheduler too. Holding its lock stands for being
 * on its main thread: ticks, joins and commands take it, while chat events come on the caller's
 * thread without it, as a real server sends them from each player's own thread. Its main runs 20
 * ticks a second and reads console lines: "join NAME", "chat NAME TEXT" (TEXT starting with / runs
 * as a command), "op NAME", or a console command such as "quiz start".
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
    public Economy economy = new Economy();
    public final CommandSender console = new CommandSender("CONSOLE", true);
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
    private final File pluginsFolder;
    private long currentTick;
    private JavaPlugin plugin;
    
    public Server(File pluginsFolder)
    {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }
    
    /** Creates the main class that plugin.yml names, gives it the data folder plugins/NAME/, and enables it. */
    public JavaPlugin load() throws ReflectiveOperationException
    {
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet())
        {
            commands.put(name.toString(), new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, description.get("name").toString()), commands);
        plugin.onEnable();
        return plugin;
    }
    
    public Server getPluginManager()
    {
        return this;
    }
    
    public Server getServicesManager()
    {
        return this;
    }
    
    public Server getScheduler()
    {
        return this;
    }
    
    public void registerEvents(Listener listener, JavaPlugin owner)
    {
        listeners.add(listener);
    }
    
    public void disablePlugin(JavaPlugin owner)
    {
        owner.onDisable();
        // Scheduled tasks stay queued, unlike Bukkit, which cancels a disabled plug-in's tasks.
        listeners.clear();
        plugin = null;
        System.out.println("[server] plug-in disabled");
    }
    
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service)
    {
        return service.isInstance(economy) ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
    }
    
    public synchronized void scheduleSyncDelayedTask(JavaPlugin owner, Runnable task, long delay)
    {
        // Tasks are keyed by the Runnable, so scheduling the same one again moves it rather than
        // adding a second run, as Bukkit would.
        tasks.put(task, currentTick + Math.max(1, delay));
    }
    
    /** Runs that many ticks, each running the tasks that are due by then. */
    public synchronized void tick(long ticks)
    {
        for (long i = 0; i < ticks; i++)
        {
            currentTick++;
            for (Map.Entry<Runnable, Long> task : new ArrayList<Map.Entry<Runnable, Long>>(tasks.entrySet()))
            {
                if (task.getValue() <= currentTick)
                {
                    tasks.remove(task.getKey());
                    task.getKey().run();
                }
            }
        }
    }
    
    public void broadcastMessage(String message)
    {
        System.out.println("[broadcast] " + ChatColor.stripColor(message));
        for (Player player : players.values())
        {
            player.messages.add(message);
        }
    }
    
    /** The player of that name joins; the same player joins again when already known. */
    public synchronized Player join(String name)
    {
        if (!players.containsKey(name))
        {
            players.put(name, new Player(name));
        }
        System.out.println("[server] " + name + " joined the game");
        callEvent(new PlayerJoinEvent(players.get(name)));
        return players.get(name);
    }
    
    public void chat(String name, String text)
    {
        Player player = player(name);
        if (text.startsWith("/"))
        {
            dispatchCommand(player, text.substring(1));
            return;
        }
        callEvent(new AsyncPlayerChatEvent(player, text));
        System.out.println("<" + name + "> " + text);
    }
    
    public synchronized void dispatchCommand(CommandSender sender, String commandLine)
    {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0]);
        if (command == null)
        {
            sender.sendMessage("Unknown command.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
    
    private Player player(String name)
    {
        if (!players.containsKey(name))
        {
            throw new IllegalArgumentException(name + " is not online");
        }
        return players.get(name);
    }
    
    private void callEvent(Object event)
    {
        for (Listener listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                // Only the exact event class matches, in registration order. Priority and
                // ignoreCancelled are ignored, unlike Bukkit, which orders handlers by priority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass())
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (ReflectiveOperationException e)
                    {
                        // A handler's exception reaches the caller here; Bukkit logs it and goes
                        // on.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
    
    private void type(String line)
    {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join"))
        {
            join(words[1]);
        }
        else if (words[0].equals("chat"))
        {
            chat(words[1], words[2]);
        }
        else if (words[0].equals("op"))
        {
            player(words[1]).op = true;
            System.out.println("[server] " + words[1] + " is now an operator");
        }
        else if (!line.isEmpty())
        {
            dispatchCommand(console, line);
        }
    }
    
    /** Starts the server in the working directory and reads console lines until the end of input. */
    public static void main(String[] args) throws Exception
    {
        final Server server = new Server(new File("plugins"));
        server.load();
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    server.tick(1);
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        }, 50, 50);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            try
            {
                server.type(line.trim());
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
        timer.cancel();
        if (server.plugin != null)
        {
            server.disablePlugin(server.plugin);
        }
    }
}
