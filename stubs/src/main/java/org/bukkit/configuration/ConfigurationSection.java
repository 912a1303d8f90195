// Stand-in for Bukkit's ConfigurationSection: values under keys; a dotted path reaches nested sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection
{
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    
    public Object get(String path)
    {
        int dot = path.indexOf('.');
        if (dot < 0)
        {
            return values.get(path);
        }
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        return section == null ? null : section.get(path.substring(dot + 1));
    }
    
    public void set(String path, Object value)
    {
        int dot = path.indexOf('.');
        if (dot < 0)
        {
            // Setting null stores a null value under the key, which getKeys still lists; Bukkit
            // removes the key instead.
            values.put(path, value);
            return;
        }
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        if (section == null)
        {
            section = createSection(path.substring(0, dot));
        }
        section.set(path.substring(dot + 1), value);
    }
    
    public ConfigurationSection createSection(String path)
    {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }
    
    public ConfigurationSection getConfigurationSection(String path)
    {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }
    
    /** The keys of this section; deep keys are not listed. */
    public Set<String> getKeys(boolean deep)
    {
        return values.keySet();
    }
    
    public String getString(String path)
    {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
    
    public int getInt(String path)
    {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
    
    public long getLong(String path)
    {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
    
    public boolean getBoolean(String path)
    {
        return Boolean.TRUE.equals(get(path));
    }
    
    public List<String> getStringList(String path)
    {
        List<String> list = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List)
        {
            for (Object item : (List<?>) value)
            {
                // Every item is turned into text, with null becoming "null"; Bukkit keeps only
                // strings and primitive wrappers.
                list.add(String.valueOf(item));
            }
        }
        return list;
    }
}
