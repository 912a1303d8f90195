// Stand-in for Bukkit's ItemMeta: enchantments, display name and lore of an item.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta
{
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<Enchantment, Integer>();
    private String displayName;
    private List<String> lore;
    
    /** Without ignoreLevelRestriction, a level above the enchantment's normal limit is refused. */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction)
    {
        // Bukkit also refuses levels below the start level; this stub doesn't.
        if (!ignoreLevelRestriction && level > ench.getMaxLevel())
        {
            return false;
        }
        enchants.put(ench, level);
        return true;
    }
    
    public void setDisplayName(String name)
    {
        displayName = name;
    }
    
    public void setLore(List<String> lore)
    {
        this.lore = lore;
    }
    
    @Override
    public String toString()
    {
        return " " + enchants + " name=" + displayName + " lore=" + lore;
    }
}
