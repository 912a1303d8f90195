// Stand-in for Bukkit's Material: only a few item types; an unknown name gives null.
package org.bukkit;

public enum Material
{
    DIAMOND, DIAMOND_SWORD;
    
    public static Material getMaterial(String name)
    {
        for (Material material : values())
        {
            if (material.name().equals(name))
            {
                return material;
            }
        }
        return null;
    }
}
