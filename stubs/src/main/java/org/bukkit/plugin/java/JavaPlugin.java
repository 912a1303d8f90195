// Stand-in for Bukkit's JavaPlugin: the server hands it its data folder and the commands of plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin
{
    private Server server;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    
    /** Called by the server before onEnable. */
    public void init(Server server, File dataFolder, Map<String, PluginCommand> commands)
    {
        this.server = server;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }
    
    public void onEnable()
    {}
    
    public void onDisable()
    {}
    
    public Server getServer()
    {
        return server;
    }
    
    public File getDataFolder()
    {
        return dataFolder;
    }
    
    public PluginCommand getCommand(String name)
    {
        return commands.get(name);
    }
    
    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            reloadConfig();
        }
        return config;
    }
    
    public void reloadConfig()
    {
        // Loads only the file on disk, whereas Bukkit's reloadConfig also sets the bundled
        // config.yml as defaults.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
    
    public void saveDefaultConfig()
    {
        saveResource("config.yml", false);
    }
    
    /** Copies a file bundled with the plug-in into its data folder; an existing one is kept unless replace. */
    public void saveResource(String resourcePath, boolean replace)
    {
        File file = new File(dataFolder, resourcePath);
        if (file.exists() && !replace)
        {
            // Returns silently here, where Bukkit logs a warning that the file already exists.
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath))
        {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            Bukkit.getLogger().severe("Could not save " + file + ": " + e);
        }
    }
}
