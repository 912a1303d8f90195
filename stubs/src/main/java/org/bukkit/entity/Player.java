// Stand-in for Bukkit's Player: the same name gives the same UUID in every run, as offline mode does.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender
{
    private final PlayerInventory inventory;
    
    public Player(String name)
    {
        super(name, false);
        inventory = new PlayerInventory(name);
    }
    
    public UUID getUniqueId()
    {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
    
    public PlayerInventory getInventory()
    {
        return inventory;
    }
    
    public void updateInventory()
    {}
}
