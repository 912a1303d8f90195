// Stand-in for Bukkit's EventPriority (no registry here serves Bukkit).
package org.bukkit.event;

public enum EventPriority
{
    NORMAL, MONITOR
}
