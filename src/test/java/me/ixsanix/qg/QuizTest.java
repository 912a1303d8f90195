/*
 * Runs the quiz plug-in end to end: each test writes config.yml into a fresh temporary plugins
 * folder and loads the plug-in. It then joins players, chats, sends commands and advances time
 * only by explicit ticks. Results are read from each sender's messages, the economy's balances and
 * data.yml reread from disk. Because time moves only on a tick, every tick count asserted is
 * exact.
 */
package me.ixsanix.qg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the plug-in through the stand-in server of stubs/: loaded from plugin.yml, with joins,
 * chats and commands, and ticks advanced here.
 */
public class QuizTest
{
    /**
     * The only question, Q?, takes the answer blue, and %s receives each test's reward line. The
     * placeholders are filled as the expected strings show: for example, TopFormat with rank 1,
     * player B and count 2 gives 1. B 2.
     */
    private static final String CONFIG = "Interval: 1\nFormatNames: true\n"
        + "Messages: {Prefix: 'P ', OnStart: started, OnEnd: ended, OnCorrect: '<player> won ', MoneyFormat: '$<num>',"
        + " ItemFormat: '<num> <type>', Separator: ', ', NoPerm: denied, Reloading: reloading, Reloaded: reloaded,"
        + " TopFive: top, TopFormat: '<numm>. <player> <num>'}\n"
        + "Questions: {1: {Question: 'Q?', Answers: [blue]}}\nRewards: ['%s']\n";
    /**
     * Expected without the P prefix, unlike the other replies.
     */
    private static final String USAGE = "Usage: /quiz [start/stop/reload/top5]";
    
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;
    
    /** Enables the plug-in with the test config and the one reward line given. */
    private Main enable(String reward) throws Exception
    {
        // The data folder is the name from plugin.yml under the plugins root, and config.yml is
        // written before loading so that the plug-in reads this text.
        File config = new File(folder.getRoot(), "qg/config.yml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), String.format(CONFIG, reward).getBytes(StandardCharsets.UTF_8));
        server = new Server(folder.getRoot());
        return (Main) server.load();
    }
    
    private YamlConfiguration data()
    {
        // Rereads the file on every call, so it shows only what the plug-in has saved, never its
        // unsaved memory.
        return YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "qg/data.yml"));
    }
    
    private static String last(CommandSender sender, int count)
    {
        // Throws if count exceeds the messages received, because subList then gets a negative
        // start.
        List<String> lines = sender.messages.subList(sender.messages.size() - count, sender.messages.size());
        return ChatColor.stripColor(String.join("|", lines));
    }
    
    @Test
    public void enablesWithBundledFilesAndAnswersUsage() throws Exception
    {
        server = new Server(folder.getRoot());
        server.load();
        assertTrue(new File(folder.getRoot(), "qg/config.yml").isFile());
        assertEquals("NaN", data().getString("Top1"));
        server.dispatchCommand(server.console, "quiz");
        assertEquals(USAGE, last(server.console, 1));
        // Vault without an economy provider disables the plug-in
        server = new Server(folder.getRoot());
        // Main.economy is static and outlives the first server, so it is cleared as well as the
        // server's economy.
        server.economy = null;
        Main.economy = null;
        server.load();
        server.dispatchCommand(server.console, "quiz");
        // The disabled server has no plug-in left, so quiz is no longer a command.
        assertEquals("Unknown command.", last(server.console, 1));
    }
    
    @Test
    public void joinAddsPlayerAndKeepsScore() throws Exception
    {
        Main main = enable("money:1");
        Player alex = server.join("Alex");
        String id = alex.getUniqueId().toString();
        assertEquals("Alex", data().getString(id + ".Name"));
        assertEquals(0, data().getInt(id + ".Answers"));
        // Set only in memory; the second join must keep this value rather than reset the count to
        // 0.
        main.playerData.getConfig().set(id + ".Answers", 3);
        server.join("Alex");
        assertEquals(3, main.playerData.getConfig().getInt(id + ".Answers"));
    }
    
    @Test
    public void startAsksAQuestionEachInterval() throws Exception
    {
        enable("money:1");
        Player alex = server.join("Alex");
        server.dispatchCommand(server.console, "quiz start");
        assertEquals("P started", last(server.console, 1));
        assertEquals(Arrays.asList("Q?"), alex.messages);
        // Start asked at once; with Interval 1 the next question comes at tick 1200, not 1199.
        server.tick(1199);
        assertEquals(1, alex.messages.size());
        server.tick(1);
        assertEquals(Arrays.asList("Q?", "Q?"), alex.messages);
    }
    
    @Test
    public void firstRightAnswerWinsMoneyOnce() throws Exception
    {
        enable("money:100");
        Player alex = server.join("Alex");
        Player bo = server.join("Bo");
        server.dispatchCommand(server.console, "quiz start");
        // A wrong answer, then a right one in other case, then a late right one: only Alex, who
        // gave the first right answer, is paid.
        server.chat("Bo", "no");
        server.chat("Alex", "BLUE");
        server.chat("Bo", "blue");
        // the chat threads write nothing; the main thread does on the next tick
        assertEquals(0, data().getInt(alex.getUniqueId() + ".Answers"));
        server.tick(2);
        assertEquals(100, server.economy.getBalance(alex), 0);
        assertEquals(0, server.economy.getBalance(bo), 0);
        // Bo saw the question and then the broadcast, with MoneyFormat turning 100 into $100.
        assertEquals("Q?|P Alex won $100", last(bo, 2));
        assertEquals(1, data().getInt(alex.getUniqueId() + ".Answers"));
        assertEquals(0, data().getInt(bo.getUniqueId() + ".Answers"));
        // both answer at the same moment, each on a chat thread of its own
        ExecutorService chatThreads = Executors.newFixedThreadPool(2);
        // Each round asks a new question, and the barrier releases both threads together so that
        // their answers race. One winner per round gives 4 wins and 400 in all, counting the first
        // round.
        for (int round = 0; round < 3; round++)
        {
            server.tick(1200);
            final CyclicBarrier together = new CyclicBarrier(2);
            List<Callable<Object>> chats = new ArrayList<Callable<Object>>();
            for (final String name : new String[] {"Alex", "Bo"})
            {
                chats.add(() -> {
                    together.await();
                    server.chat(name, "blue");
                    return null;
                });
            }
            for (Future<Object> chat : chatThreads.invokeAll(chats))
            {
                // Rethrows a chat thread's failure so that the test fails rather than hiding it.
                chat.get();
            }
        }
        chatThreads.shutdown();
        server.tick(1);
        assertEquals(400, server.economy.getBalance(alex) + server.economy.getBalance(bo), 0);
        assertEquals(4, data().getInt(alex.getUniqueId() + ".Answers") + data().getInt(bo.getUniqueId() + ".Answers"));
    }
    
    @Test
    public void itemRewardIsGivenAndRefusedPaymentLeftOut() throws Exception
    {
        // The -5 money is refused by the economy while the item part still pays: one DIAMOND_SWORD
        // with DURABILITY at level 1, with the & colour codes of name and lore turned into
        // section-sign codes.
        enable("money:-5 item:DIAMOND_SWORD,1,enchant:DURABILITY-1,name:&4Blade,lore:&6first/&bsecond");
        Player alex = server.join("Alex");
        server.dispatchCommand(server.console, "quiz start");
        server.chat("Alex", "blue");
        server.tick(2);
        assertEquals("[1 DIAMOND_SWORD {DURABILITY=1} name=\u00a74Blade lore=[\u00a76first, \u00a7bsecond]]", alex.getInventory().toString());
        assertTrue(alex.messages.contains("P An error occured: Cannot deposit negative funds"));
        // The type DIAMOND_SWORD is shown as Diamond Sword; the config sets FormatNames true.
        assertEquals("P Alex won 1 Diamond Sword", last(alex, 1));
    }
    
    @Test
    public void stopEndsAnswersAndQuestions() throws Exception
    {
        enable("money:100");
        Player alex = server.join("Alex");
        server.dispatchCommand(server.console, "quiz start");
        server.dispatchCommand(server.console, "quiz stop");
        assertEquals("P ended", last(server.console, 1));
        server.chat("Alex", "blue");
        server.tick(1200);
        assertEquals(0, server.economy.getBalance(alex), 0);
        assertEquals(Arrays.asList("Q?"), alex.messages);
    }
    
    @Test
    public void reloadAppliesEditedConfig() throws Exception
    {
        enable("money:1");
        Player alex = server.join("Alex");
        File config = new File(folder.getRoot(), "qg/config.yml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // Doubles the interval and changes the prefix from P to R on disk.
        Files.write(config.toPath(), text.replace("Interval: 1", "Interval: 2").replace("'P '", "'R '").getBytes(StandardCharsets.UTF_8));
        server.dispatchCommand(server.console, "quiz reload");
        // Reloading still carries the old prefix and reloaded carries the new one, so the file is
        // reread between the two messages.
        assertEquals("P reloading|R reloaded", last(server.console, 2));
        server.dispatchCommand(server.console, "quiz start");
        // With Interval 2 the first question comes at start and the next only after 2400 ticks.
        server.tick(1200);
        assertEquals(1, alex.messages.size());
        server.tick(1200);
        assertEquals(2, alex.messages.size());
    }
    
    @Test
    public void topFiveRanksByNewCountAndMovesClimbers() throws Exception
    {
        enable("money:1");
        server.join("A");
        server.join("B");
        server.join("C");
        server.dispatchCommand(server.console, "quiz start");
        // A wins once and B twice, and each tick of 1200 asks the next question; empty slots show
        // NaN 0.
        for (String winner : new String[] {"A", "B", "B"})
        {
            server.chat(winner, "blue");
            server.tick(1200);
        }
        server.dispatchCommand(server.console, "quiz top5");
        assertEquals("top|1. B 2|2. A 1|3. NaN 0|4. NaN 0|5. NaN 0", last(server.console, 6));
        for (String winner : new String[] {"A", "A"})
        {
            server.chat(winner, "blue");
            server.tick(1200);
        }
        server.dispatchCommand(server.console, "quiz top5");
        assertEquals("1. A 3|2. B 2|3. NaN 0|4. NaN 0|5. NaN 0", last(server.console, 5));
        // The last tick of 1200 asked a fresh question, and C's first win puts C third.
        server.chat("C", "blue");
        server.tick(1);
        server.dispatchCommand(server.console, "quiz top5");
        assertEquals("1. A 3|2. B 2|3. C 1|4. NaN 0|5. NaN 0", last(server.console, 5));
    }
    
    @Test
    public void subcommandsNeedPermissionAndOthersGetUsage() throws Exception
    {
        enable("money:1");
        Player bo = server.join("Bo");
        // Bo is not an operator, and only operators hold permissions on this server, so each
        // subcommand is denied.
        for (String subcommand : new String[] {"start", "stop", "reload", "top5"})
        {
            server.chat("Bo", "/quiz " + subcommand);
            assertEquals("P denied", last(bo, 1));
        }
        // No subcommand, extra words or an unknown subcommand all give the usage, with no
        // permission check.
        for (String line : new String[] {"/quiz", "/quiz start now", "/quiz foo"})
        {
            server.chat("Bo", line);
            assertEquals(USAGE, last(bo, 1));
        }
    }
}
