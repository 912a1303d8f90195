// Stand-in for Bukkit's CommandExecutor (no registry here serves Bukkit).
package org.bukkit.command;

public interface CommandExecutor
{
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
