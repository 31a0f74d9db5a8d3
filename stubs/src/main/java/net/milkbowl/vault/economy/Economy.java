// Stand-in for Vault's Economy API and an economy plugin: a balance per player name, kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Economy {
    private final Map<String, Double> balances = new HashMap<String, Double>();

    public double getBalance(String name) {
        return balances.getOrDefault(name, 0.0);
    }

    public void setBalance(String name, double balance) {
        balances.put(name, balance);
    }

    public EconomyResponse withdrawPlayer(Player player, double amount) {
        double balance = getBalance(player.getName());
        if (balance < amount) {
            return new EconomyResponse(false);
        }
        setBalance(player.getName(), balance - amount);
        return new EconomyResponse(true);
    }
}
