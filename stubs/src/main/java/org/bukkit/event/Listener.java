// Stand-in for Bukkit's Listener (no registry here serves Bukkit).
package org.bukkit.event;

public interface Listener
{}
