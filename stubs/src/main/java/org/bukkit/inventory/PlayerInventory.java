// Stand-in for Bukkit's PlayerInventory: a list of the stacks given, each shown as it is added.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory
{
    private final String owner;
    private final List<ItemStack> items = new ArrayList<ItemStack>();
    
    public PlayerInventory(String owner)
    {
        this.owner = owner;
    }
    
    public void addItem(ItemStack item)
    {
        // Keeps every stack apart; Bukkit merges into matching stacks.
        items.add(item);
        System.out.println("[inventory] " + owner + " gets " + item);
    }
    
    @Override
    public String toString()
    {
        return items.toString();
    }
}
