// Stand-in for Bukkit's YamlConfiguration: reads and writes YAML with snakeyaml; keys are read as text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration
{
    /** A file that is missing or can't be read gives an empty configuration, and a logged error. */
    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        try
        {
            // Malformed YAML makes snakeyaml throw an unchecked exception out of this method,
            // whereas Bukkit logs it and returns the configuration.
            Object data = new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (data instanceof Map)
            {
                fill(config, (Map<?, ?>) data);
            }
        }
        catch (IOException e)
        {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
        }
        return config;
    }
    
    private static void fill(ConfigurationSection section, Map<?, ?> data)
    {
        for (Map.Entry<?, ?> entry : data.entrySet())
        {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map)
            {
                fill(section.createSection(key), (Map<?, ?>) entry.getValue());
            }
            else
            {
                section.set(key, entry.getValue());
            }
        }
    }
    
    private static Map<String, Object> toMap(ConfigurationSection section)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String key : section.getKeys(false))
        {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return map;
    }
    
    @Override
    public void save(File file) throws IOException
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Unlike Bukkit, which creates missing parent folders first, this stub's write throws when
        // the folder is missing.
        Files.write(file.toPath(), new Yaml(options).dump(toMap(this)).getBytes(StandardCharsets.UTF_8));
    }
}
