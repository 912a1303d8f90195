// Stand-in for Vault with an economy plug-in behind it: keeps each player's balance in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Vault's Economy is an interface that economy plug-ins implement; this stub is a class.
 */
public class Economy
{
    private final Map<UUID, Double> balances = new HashMap<UUID, Double>();
    
    public double getBalance(Player player)
    {
        Double balance = balances.get(player.getUniqueId());
        return balance == null ? 0 : balance;
    }
    
    public EconomyResponse depositPlayer(Player player, double amount)
    {
        if (amount < 0)
        {
            return new EconomyResponse(false, "Cannot deposit negative funds");
        }
        balances.put(player.getUniqueId(), getBalance(player) + amount);
        System.out.println("[economy] " + player.getName() + " is paid " + amount + ", balance " + getBalance(player));
        return new EconomyResponse(true, null);
    }
}
