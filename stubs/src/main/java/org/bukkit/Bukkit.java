// Stand-in for Bukkit's static access to the running server (no registry here serves Bukkit).
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit
{
    static Server server;
    
    public static Logger getLogger()
    {
        return Logger.getLogger("Minecraft");
    }
    
    /** The server's lock stands for its main thread. */
    public static boolean isPrimaryThread()
    {
        return Thread.holdsLock(server);
    }
}
