// Stand-in for Bukkit's ChatColor: colour codes are the section sign and one of 0-9, a-f, k-o, r.
package org.bukkit;

public final class ChatColor
{
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate)
    {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++)
        {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) > -1)
            {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
    
    public static String stripColor(String input)
    {
        return input == null ? null : input.replaceAll("(?i)\u00A7[0-9A-FK-OR]", "");
    }
}
