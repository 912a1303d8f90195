// Stand-in for Bukkit's Command (no registry here serves Bukkit).
package org.bukkit.command;

public class Command
{}
