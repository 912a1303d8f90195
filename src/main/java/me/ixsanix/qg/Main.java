/*
 * Core of a chat quiz plugin. On enable it requires a Vault economy, registers itself for chat and
 * join events, hooks the quiz command to CmdExec and caches colour-translated message texts from
 * config.yml. runQuiz broadcasts a random question, loads its answers and reschedules itself every
 * Interval minutes while enabled is true. The first chat message matching an answer, checked on
 * the main thread, pays a random reward from the Rewards list, raises the player's Answers count
 * in data.yml, updates the Top1 to Top5 ranking there and sets answered, so later guesses are
 * ignored until the next question. Join events create each new player's entry in data.yml.
 */
package me.ixsanix.qg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
    
    public Logger log = Bukkit.getLogger();
    /**
     * Colour-translated texts from the Messages section, static so CmdExec can read them; set in
     * onEnable and again in reload.
     */
    public static String prefix, onStart, onEnd, onCorrect, moneyFormat, itemFormat, separator, noPerm, reloading, reloaded, topFive, topFormat;
    /**
     * Minutes between questions, read from Interval.
     */
    private long interval;
    /**
     * Set by setupEconomy; stays null when Vault has no economy registered, in which case onEnable
     * disables the plugin.
     */
    public static Economy economy = null;
    public ConfigHandler playerData;
    /**
     * formatNames turns item ids into readable names in reward messages. enabled is switched by
     * the start and stop commands. answered becomes true once the current question is won and is
     * reset by runQuiz.
     */
    public boolean formatNames, enabled, answered;
    public String currentQuestion;
    /**
     * Accepted answers for the current question. A chat message is lower-cased and stripped of
     * colours before the contains test, so only entries written in lower case can ever match.
     */
    public List<String> currentAnswers = new ArrayList<String>();
    Random random;
    
    @Override
    public void onEnable()
    {
        this.random = new Random();
        // The default config.yml is written only when none exists, so edits survive restarts.
        this.saveDefaultConfig();
        playerData = new ConfigHandler(this, "data.yml");
        playerData.saveDefaultConfig();
        try
        {
            // Vault without an economy provider counts as no Vault
            if (!setupEconomy())
            {
                throw new IllegalStateException("No economy provider");
            }
        }
        catch (Exception e)
        {
            log.severe("Unable to load Vault, disabling!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Events and the command are hooked up only after the economy check has passed, so the
        // early return above leaves both unregistered.
        getServer().getPluginManager().registerEvents(this, this);
        
        getCommand("quiz").setExecutor(new CmdExec(this));
        
        prefix = colorize(getConfig().getString("Messages.Prefix"));
        onStart = colorize(getConfig().getString("Messages.OnStart"));
        onEnd = colorize(getConfig().getString("Messages.OnEnd"));
        onCorrect = colorize(getConfig().getString("Messages.OnCorrect"));
        moneyFormat = colorize(getConfig().getString("Messages.MoneyFormat"));
        itemFormat = colorize(getConfig().getString("Messages.ItemFormat"));
        separator = colorize(getConfig().getString("Messages.Separator"));
        noPerm = colorize(getConfig().getString("Messages.NoPerm"));
        reloading = colorize(getConfig().getString("Messages.Reloading"));
        reloaded = colorize(getConfig().getString("Messages.Reloaded"));
        topFive = colorize(getConfig().getString("Messages.TopFive"));
        topFormat = colorize(getConfig().getString("Messages.TopFormat"));
        
        // Read in minutes; runQuiz converts it to ticks.
        interval = getConfig().getLong("Interval");
        formatNames = getConfig().getBoolean("FormatNames");
    }
    
    @Override
    public void onDisable()
    {}
    
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerChat(final AsyncPlayerChatEvent event)
    {
        // Chat comes on each player's own thread; answers are checked, paid and saved on the main
        // thread, one at a time, so only the first right answer wins.
        if (!Bukkit.isPrimaryThread())
        {
            getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
            {
                @Override
                public void run()
                {
                    onPlayerChat(event);
                }
            }, 0L);
            return;
        }
        if (!answered)
        {
            if (enabled)
            {
                if (currentAnswers.contains(ChatColor.stripColor(event.getMessage().toLowerCase(Locale.ENGLISH))))
                {
                    // Picks one whole Rewards line at random; an empty list makes nextInt throw
                    // IllegalArgumentException.
                    int rewardID = random.nextInt(getConfig().getStringList("Rewards").size());
                    // A reward line holds parts separated by spaces, each starting with money: or
                    // item:, for example money:100 item:DIAMOND,2. Each part is paid on its own
                    // and described in sb.
                    String[] reward = getConfig().getStringList("Rewards").get(rewardID).split(" ");
                    final StringBuilder sb = new StringBuilder();
                    for (final String rewardPart : reward)
                    {
                        final String[] fields = rewardPart.split(":");
                        if (fields[0].equalsIgnoreCase("money"))
                        {
                            // fields[1] is parsed as a double, so money:12.5 deposits 12.5, while
                            // the message text reuses the raw string.
                            EconomyResponse response = economy.depositPlayer(event.getPlayer(), Double.parseDouble(fields[1]));
                            
                            if (!response.transactionSuccess())
                            {
                                event.getPlayer().sendMessage(prefix + String.format("An error occured: %s", response.errorMessage));
                            }
                            else
                            {
                                // The separator goes only between descriptions, never before the
                                // first one.
                                if (sb.length() > 0)
                                {
                                    sb.append(separator);
                                }
                                sb.append(moneyFormat.replace("<num>", fields[1]));
                            }
                        }
                        else if (fields[0].equalsIgnoreCase("item"))
                        {
                            // An item part splits on commas: index 0 is item:MATERIAL, index 1 the
                            // amount, and every later index an option such as enchant, name or
                            // lore. For item:DIAMOND_SWORD,1,name:&4Blade the material is
                            // DIAMOND_SWORD, the count is 1 and the one option sets the name.
                            String[] itemReward = rewardPart.split(",");
                            ItemStack item = new ItemStack(Material.getMaterial(itemReward[0].split(":")[1]), Integer.parseInt(itemReward[1]));
                            ItemMeta meta = item.getItemMeta();
                            if (itemReward.length > 2)
                            {
                                for (int k = 2; k <= itemReward.length - 1; k++)
                                {
                                    String[] option = itemReward[k].split(":");
                                    if (option[0].equalsIgnoreCase("enchant")) // format as follows: enchant:PROTECTION_ENVIRONMENTAL-2;DURABILITY-1
                                    {
                                        String[] enchantArray = option[1].split(";");
                                        for (String enchantment : enchantArray)
                                        {
                                            // Each entry is NAME-LEVEL, split on the dash; passing
                                            // false keeps the enchantment's normal level limit in
                                            // force.
                                            meta.addEnchant(Enchantment.getByName(enchantment.split("-")[0]), Integer.parseInt(enchantment.split("-")[1]), false);
                                        }
                                    }
                                    else if (option[0].equalsIgnoreCase("name")) // format as follows: name:&4Valentines Chestplate
                                    {
                                        meta.setDisplayName(colorize(option[1]));
                                    }
                                    else if (option[0].equalsIgnoreCase("lore")) // format as follows: lore:&6Valentines day is Awesome!/&bIt's fun and commercialized!
                                    {
                                        // The text after lore: is split on slashes, one lore line
                                        // per piece.
                                        meta.setLore(Arrays.asList(colorize(option[1]).split("/")));
                                    }
                                }
                            }
                            // getItemMeta hands out a copy, so the changes reach the stack only
                            // when it is set back.
                            item.setItemMeta(meta);
                            event.getPlayer().getInventory().addItem(item);
                            // A deprecated call, which is why the method carries SuppressWarnings.
                            event.getPlayer().updateInventory();
                            if (sb.length() > 0)
                            {
                                sb.append(separator);
                            }
                            if (formatNames == true)
                            {
                                // With FormatNames on, DIAMOND_SWORD is shown as Diamond Sword;
                                // otherwise the raw material id is shown.
                                sb.append(itemFormat.replace("<num>", itemReward[1]).replace("<type>", getHumanReadableItemName(itemReward[0].split(":")[1])));
                            }
                            else
                            {
                                sb.append(itemFormat.replace("<num>", itemReward[1]).replace("<type>", itemReward[0].split(":")[1]));
                            }
                        }
                    }
                    // Translates any & codes still in the joined text, such as ones that come from
                    // raw reward values.
                    final String msg = colorize(sb.toString());
                    // The broadcast follows one tick later.
                    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getServer().broadcastMessage(prefix + onCorrect.replace("<player>", event.getPlayer().getName()) + msg);
                        }
                    }, 1L);
                    
                    // score is the new count, which the ranking below compares.
                    int score = playerData.getConfig().getInt(event.getPlayer().getUniqueId().toString() + ".Answers") + 1;
                    // Written before the five slot scores are read below, so a player who is
                    // already listed reads this new score in their own slot and never beats it.
                    playerData.getConfig().set(event.getPlayer().getUniqueId().toString() + ".Answers", score);
                    // update top5
                    String id = event.getPlayer().getUniqueId().toString();
                    String top1id = playerData.getConfig().getString("Top1");
                    String top2id = playerData.getConfig().getString("Top2");
                    String top3id = playerData.getConfig().getString("Top3");
                    String top4id = playerData.getConfig().getString("Top4");
                    String top5id = playerData.getConfig().getString("Top5");
                    // the player's old place, 5 also when not listed
                    int oldPlace = id.equalsIgnoreCase(top1id) ? 1 : id.equalsIgnoreCase(top2id) ? 2 : id.equalsIgnoreCase(top3id) ? 3 : id.equalsIgnoreCase(top4id) ? 4 : 5;
                    
                    // This is the same lookup as in CmdExec. An empty NaN slot counts as -1, so
                    // any positive score enters it. Ties keep their places because every test
                    // below is strictly greater.
                    int top1 = (!playerData.getConfig().getString("Top1").equalsIgnoreCase("NaN") ? playerData.getConfig().getInt(playerData.getConfig().getString("Top1") + ".Answers") : -1);
                    int top2 = (!playerData.getConfig().getString("Top2").equalsIgnoreCase("NaN") ? playerData.getConfig().getInt(playerData.getConfig().getString("Top2") + ".Answers") : -1);
                    int top3 = (!playerData.getConfig().getString("Top3").equalsIgnoreCase("NaN") ? playerData.getConfig().getInt(playerData.getConfig().getString("Top3") + ".Answers") : -1);
                    int top4 = (!playerData.getConfig().getString("Top4").equalsIgnoreCase("NaN") ? playerData.getConfig().getInt(playerData.getConfig().getString("Top4") + ".Answers") : -1);
                    int top5 = (!playerData.getConfig().getString("Top5").equalsIgnoreCase("NaN") ? playerData.getConfig().getInt(playerData.getConfig().getString("Top5") + ".Answers") : -1);
                    
                    // Leaders shift down one place from the slot the player enters down to the
                    // player's old place; the places below it keep their holders.
                    if (score > top1)
                    {
                        // oldPlace decides where the shift stops. An unlisted player, whose
                        // oldPlace is 5, pushes everyone down one place and the Top5 holder drops
                        // out. A player coming from place 3 leaves Top4 and Top5 as they were,
                        // since the shift only has to fill the gap that player left.
                        playerData.getConfig().set("Top5", oldPlace < 5 ? top5id : top4id);
                        playerData.getConfig().set("Top4", oldPlace < 4 ? top4id : top3id);
                        playerData.getConfig().set("Top3", oldPlace < 3 ? top3id : top2id);
                        playerData.getConfig().set("Top2", top1id);
                        playerData.getConfig().set("Top1", id);
                    }
                    else if (score > top2)
                    {
                        // skip players already holding a higher place
                        if (!top1id.equalsIgnoreCase(id))
                        {
                            // With A 10, B 8, C 5, D 3 and E 2 in places 1 to 5, and C reaching 9:
                            // score 9 beats top2 8 but not top1 10, and oldPlace is 3. Top5 stays
                            // E, Top4 stays D, Top3 becomes B and Top2 becomes C, giving A, C, B,
                            // D, E.
                            playerData.getConfig().set("Top5", oldPlace < 5 ? top5id : top4id);
                            playerData.getConfig().set("Top4", oldPlace < 4 ? top4id : top3id);
                            playerData.getConfig().set("Top3", top2id);
                            playerData.getConfig().set("Top2", id);
                        }
                    }
                    else if (score > top3)
                    {
                        // same thing as top2
                        if (!top1id.equalsIgnoreCase(id) && !top2id.equalsIgnoreCase(id))
                        {
                            playerData.getConfig().set("Top5", oldPlace < 5 ? top5id : top4id);
                            playerData.getConfig().set("Top4", top3id);
                            playerData.getConfig().set("Top3", id);
                        }
                    }
                    else if (score > top4)
                    {
                        if (!top1id.equalsIgnoreCase(id) && !top2id.equalsIgnoreCase(id) && !top3id.equalsIgnoreCase(id))
                        {
                            // Reached only by a player below place 3. For example, an unlisted F
                            // reaching 4 with D holding 3 in place 4 puts F in place 4 and D in
                            // place 5, and the old place-5 holder drops out.
                            playerData.getConfig().set("Top5", top4id);
                            playerData.getConfig().set("Top4", id);
                        }
                    }
                    else if (score > top5)
                    {
                        if (!top1id.equalsIgnoreCase(id) && !top2id.equalsIgnoreCase(id) && !top3id.equalsIgnoreCase(id) && !top4id.equalsIgnoreCase(id))
                        {
                            // Only the last slot changes; its previous holder leaves the list.
                            playerData.getConfig().set("Top5", id);
                        }
                    }
                    
                    // A single save writes the new count and any ranking change together.
                    playerData.saveConfig();
                    
                    // Set last, after payment and saving. Copies of later chat messages queued
                    // behind this one on the main thread then find it true and do nothing.
                    answered = true;
                }
            }
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoin(final PlayerJoinEvent event)
    {
        Player p = event.getPlayer();
        // Only a UUID without a section gets one, so counts survive rejoining. The Name is stored
        // at this first join only, and it is what top5 shows.
        if (playerData.getConfig().getConfigurationSection(p.getUniqueId().toString()) == null)
        {
            playerData.getConfig().createSection(p.getUniqueId().toString());
            playerData.getConfig().set(p.getUniqueId().toString() + ".Name", p.getName());
            playerData.getConfig().set(p.getUniqueId().toString() + ".Answers", 0);
            playerData.saveConfig();
        }
    }
    
    /**
     * Returns whether an economy provider was found; without one, the caller disables the plugin.
     */
    private boolean setupEconomy()
    {
        // Looks up the economy service registered with the server's services manager.
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null)
        {
            economy = economyProvider.getProvider();
        }
        
        if (economy != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public void runQuiz()
    {
        // A new question reopens answering even if the last one went unanswered.
        answered = false;
        // Question keys must be the numbers 1 to n without gaps. With three keys, nextInt(3) + 1
        // yields 1, 2 or 3, and keys with other names are never chosen. An empty Questions section
        // makes nextInt(0) throw.
        int questionID = random.nextInt(getConfig().getConfigurationSection("Questions").getKeys(false).size()) + 1;
        currentQuestion = getConfig().getString("Questions." + questionID + ".Question");
        if (!(currentAnswers.isEmpty()))
        {
            // Clearing before addAll stops answers to earlier questions from still counting.
            currentAnswers.clear();
        }
        currentAnswers.addAll(getConfig().getStringList("Questions." + questionID + ".Answers"));
        getServer().broadcastMessage(colorize(currentQuestion));
        // interval is in minutes, scheduler delay is in ticks
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Checked when the task fires, not when it is scheduled, so stop ends the chain
                // once the current wait is over. With Interval 5 that wait is 5 * 60 * 20 = 6000
                // ticks.
                if (enabled)
                {
                    runQuiz();
                }
            }
        }, interval * 60 * 20);
    }
    
    public String colorize(String s)
    {
        // Translates & colour codes such as &4 into chat colour codes.
        return ChatColor.translateAlternateColorCodes('&', s);
    }
    
    public String getHumanReadableItemName(String s)
    {
        // DIAMOND_SWORD becomes Diamond Sword: underscores turn into spaces and each word is
        // lower-cased except for its first letter.
        return WordUtils.capitalizeFully(s.replace("_", " "));
    }
    
    public void reload()
    {
        // Both files are reread from disk before the cached texts are refreshed; the current
        // question and its answers stay until the next runQuiz.
        this.reloadConfig();
        playerData.reloadConfig();
        
        prefix = colorize(getConfig().getString("Messages.Prefix"));
        onStart = colorize(getConfig().getString("Messages.OnStart"));
        onEnd = colorize(getConfig().getString("Messages.OnEnd"));
        onCorrect = colorize(getConfig().getString("Messages.OnCorrect"));
        moneyFormat = colorize(getConfig().getString("Messages.MoneyFormat"));
        itemFormat = colorize(getConfig().getString("Messages.ItemFormat"));
        separator = colorize(getConfig().getString("Messages.Separator"));
        noPerm = colorize(getConfig().getString("Messages.NoPerm"));
        reloading = colorize(getConfig().getString("Messages.Reloading"));
        reloaded = colorize(getConfig().getString("Messages.Reloaded"));
        topFive = colorize(getConfig().getString("Messages.TopFive"));
        topFormat = colorize(getConfig().getString("Messages.TopFormat"));
        // A changed Interval applies from the next scheduling on, not to the task already waiting.
        interval = getConfig().getLong("Interval");
        formatNames = getConfig().getBoolean("FormatNames");
    }
}
