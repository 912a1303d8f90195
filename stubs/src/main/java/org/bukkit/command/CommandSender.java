// Stand-in for Bukkit's CommandSender: the console, or a player; an operator has every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CommandSender
{
    protected final String name;
    public boolean op;
    /** Every message this sender got, colour codes kept. */
    public final List<String> messages = new ArrayList<String>();
    
    public CommandSender(String name, boolean op)
    {
        this.name = name;
        this.op = op;
    }
    
    public String getName()
    {
        return name;
    }
    
    public boolean hasPermission(String permission)
    {
        // Non-operators get no permission, even Bukkit's default-true ones.
        return op;
    }
    
    public void sendMessage(String message)
    {
        messages.add(message);
        System.out.println((this instanceof Player ? "[to " + name + "] " : "") + ChatColor.stripColor(message));
    }
}
