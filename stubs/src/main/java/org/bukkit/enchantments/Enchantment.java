// Stand-in for Bukkit's Enchantment: only a few enchantments, each with its highest normal level.
package org.bukkit.enchantments;

public enum Enchantment
{
    DURABILITY(3);
    
    private final int maxLevel;
    
    Enchantment(int maxLevel)
    {
        this.maxLevel = maxLevel;
    }
    
    public int getMaxLevel()
    {
        return maxLevel;
    }
    
    public static Enchantment getByName(String name)
    {
        for (Enchantment enchantment : values())
        {
            if (enchantment.name().equals(name))
            {
                return enchantment;
            }
        }
        return null;
    }
}
