/*
 * Handles the quiz command: with exactly one argument it picks start, stop, reload or top5,
 * ignoring case, checks the matching quiz.* permission, and acts on the shared state in Main.
 * Start sets the enabled flag and asks a question at once. Stop only clears the flag, so the
 * scheduled question chain ends the next time it runs. Reload rereads both YAML files, and top5
 * reads the five ranked player ids from data.yml. Any other input gets the usage line.
 */
package me.ixsanix.qg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CmdExec implements CommandExecutor
{
    
    /**
     * Shared plugin instance whose flags, data file and helpers each subcommand reads or changes.
     */
    Main plugin;
    
    public CmdExec(Main plugin)
    {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // No argument, or two or more, falls through to the usage line at the bottom, so /quiz
        // start now is rejected.
        if (args.length == 1)
        {
            if (args[0].equalsIgnoreCase("start"))
            {
                // usage: /quiz start
                if (sender.hasPermission("quiz.start"))
                {
                    // enabled must be set before runQuiz, because the task runQuiz schedules only
                    // calls it again while enabled is true; with the flag still false the first
                    // question would go out but none would follow.
                    plugin.enabled = true;
                    plugin.runQuiz();
                    sender.sendMessage(Main.prefix + Main.onStart);
                }
                else
                {
                    sender.sendMessage(Main.prefix + Main.noPerm);
                }
            }
            else if (args[0].equalsIgnoreCase("stop"))
            {
                // Usage: /quiz stop
                if (sender.hasPermission("quiz.stop"))
                {
                    // Nothing is cancelled here. The pending task still fires after the interval,
                    // finds enabled false and ends the chain, and Main ignores chat answers while
                    // the flag is off.
                    plugin.enabled = false;
                    sender.sendMessage(Main.prefix + Main.onEnd);
                }
                else
                {
                    sender.sendMessage(Main.prefix + Main.noPerm);
                }
            }
            else if (args[0].equalsIgnoreCase("reload"))
            {
                // Usage: /quiz reload
                if (sender.hasPermission("quiz.reload"))
                {
                    // The first message uses the old texts and the second the newly loaded ones,
                    // because reload reassigns the static message fields in between.
                    sender.sendMessage(Main.prefix + Main.reloading);
                    plugin.reload();
                    sender.sendMessage(Main.prefix + Main.reloaded);
                }
                else
                {
                    sender.sendMessage(Main.prefix + Main.noPerm);
                }
            }
            else if (args[0].equalsIgnoreCase("top5"))
            {
                // Usage: /quiz top5
                if (sender.hasPermission("quiz.top5"))
                {
                    // Top1 to Top5 in data.yml hold a player UUID, or the marker NaN for an empty
                    // slot. A filled slot is resolved to the name stored under that UUID, an empty
                    // one to NaN in the &4 colour.
                    String top1name = (!plugin.playerData.getConfig().getString("Top1").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getString(plugin.playerData.getConfig().getString("Top1") + ".Name") : plugin.colorize("&4NaN"));
                    String top2name = (!plugin.playerData.getConfig().getString("Top2").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getString(plugin.playerData.getConfig().getString("Top2") + ".Name") : plugin.colorize("&4NaN"));
                    String top3name = (!plugin.playerData.getConfig().getString("Top3").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getString(plugin.playerData.getConfig().getString("Top3") + ".Name") : plugin.colorize("&4NaN"));
                    String top4name = (!plugin.playerData.getConfig().getString("Top4").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getString(plugin.playerData.getConfig().getString("Top4") + ".Name") : plugin.colorize("&4NaN"));
                    String top5name = (!plugin.playerData.getConfig().getString("Top5").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getString(plugin.playerData.getConfig().getString("Top5") + ".Name") : plugin.colorize("&4NaN"));
                    
                    // -1 marks an empty slot, so it cannot clash with a real count, which starts
                    // at 0; for example Top3 = NaN gives top3score -1, shown below as a coloured
                    // 0.
                    int top1score = (!plugin.playerData.getConfig().getString("Top1").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getInt(plugin.playerData.getConfig().getString("Top1") + ".Answers") : -1);
                    int top2score = (!plugin.playerData.getConfig().getString("Top2").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getInt(plugin.playerData.getConfig().getString("Top2") + ".Answers") : -1);
                    int top3score = (!plugin.playerData.getConfig().getString("Top3").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getInt(plugin.playerData.getConfig().getString("Top3") + ".Answers") : -1);
                    int top4score = (!plugin.playerData.getConfig().getString("Top4").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getInt(plugin.playerData.getConfig().getString("Top4") + ".Answers") : -1);
                    int top5score = (!plugin.playerData.getConfig().getString("Top5").equalsIgnoreCase("NaN") ? plugin.playerData.getConfig().getInt(plugin.playerData.getConfig().getString("Top5") + ".Answers") : -1);
                    
                    // The heading is sent without the prefix.
                    sender.sendMessage(Main.topFive);
                    // <numm> is the place and <num> the score; neither tag holds the other, so the
                    // order of the replacements does not matter.
                    sender.sendMessage(Main.topFormat.replace("<numm>", "1").replace("<player>", top1name).replace("<num>", (top1score != -1 ? String.valueOf(top1score) : plugin.colorize("&40"))));
                    sender.sendMessage(Main.topFormat.replace("<numm>", "2").replace("<player>", top2name).replace("<num>", (top2score != -1 ? String.valueOf(top2score) : plugin.colorize("&40"))));
                    sender.sendMessage(Main.topFormat.replace("<numm>", "3").replace("<player>", top3name).replace("<num>", (top3score != -1 ? String.valueOf(top3score) : plugin.colorize("&40"))));
                    sender.sendMessage(Main.topFormat.replace("<numm>", "4").replace("<player>", top4name).replace("<num>", (top4score != -1 ? String.valueOf(top4score) : plugin.colorize("&40"))));
                    sender.sendMessage(Main.topFormat.replace("<numm>", "5").replace("<player>", top5name).replace("<num>", (top5score != -1 ? String.valueOf(top5score) : plugin.colorize("&40"))));
                }
                else
                {
                    sender.sendMessage(Main.prefix + Main.noPerm);
                }
            }
            else
            {
                sender.sendMessage(plugin.colorize("&6Usage: &9/quiz [start/stop/reload/top5]"));
            }
        }
        else
        {
            sender.sendMessage(plugin.colorize("&6Usage: &9/quiz [start/stop/reload/top5]"));
        }
        // Returning true in every branch keeps Bukkit from also sending the usage text from the
        // plugin description, since this method sends its own.
        return true;
    }
}
