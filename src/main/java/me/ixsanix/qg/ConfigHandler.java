/*
 * Keeps one YAML file of the plug-in's data folder in memory: getConfig loads it on first use,
 * reloadConfig rereads it from disk, and saveConfig writes the in-memory copy back.
 */
package me.ixsanix.qg;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file of that name in the plug-in's data folder, such as data.yml, with the bundled
 * resource of the same name as its default.
 */
public class ConfigHandler
{
    
    private final JavaPlugin plugin;
    private final String fileName;
    private final File file;
    /**
     * Null until first loaded; reloadConfig replaces it, which drops any changes not yet saved.
     */
    private FileConfiguration config;
    
    public ConfigHandler(JavaPlugin plugin, String fileName)
    {
        this.plugin = plugin;
        this.fileName = fileName;
        this.file = new File(plugin.getDataFolder(), fileName);
    }
    
    public void saveDefaultConfig()
    {
        // Copies the bundled resource only when the file is absent, so a file already on disk is
        // never overwritten.
        if (!file.exists())
        {
            plugin.saveResource(fileName, false);
        }
    }
    
    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            reloadConfig();
        }
        return config;
    }
    
    public void reloadConfig()
    {
        config = YamlConfiguration.loadConfiguration(file);
    }
    
    public void saveConfig()
    {
        try
        {
            getConfig().save(file);
        }
        catch (IOException e)
        {
            // A failed save is only logged, and the changes stay in memory.
            Bukkit.getLogger().severe("Could not save " + file + ": " + e);
        }
    }
}
