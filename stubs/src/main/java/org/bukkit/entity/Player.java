// Stand-in for the Bukkit API's Player: what it receives is printed as "[NAME] text", colours stripped.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final PrintStream out;
    private boolean op, sneaking;

    public Player(String name, boolean op, Collection<String> permissions, PrintStream out) {
        super(EntityType.PLAYER, null);
        this.name = name;
        this.op = op;
        this.permissions = new HashSet<String>(permissions);
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ops pass every check and others only their listed permissions, unlike Bukkit, which also
        // applies each permission's default and negations.
        return op || permissions.contains(permission);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public void sendMessage(String message) {
        // Prints each line to the stream instead of sending chat to a client.
        for (String line : ChatColor.stripColor(message).split("\n", -1)) {
            out.println("[" + name + "] " + line);
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        // prints each component's text, and the command of its click action in brackets
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder();
            for (BaseComponent component : components) {
                text.append(component.toPlainText());
                if (component.getClickEvent() != null) {
                    text.append(" [").append(component.getClickEvent().getValue()).append("]");
                }
            }
            Player.this.sendMessage(text.toString());
        }
    }
}
