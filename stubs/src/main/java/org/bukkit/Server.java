// Stand-in for the Bukkit/Spigot server, not a Minecraft server: it loads the plugin through plugin.yml as a
// real server does, keeps one world and its players in memory, and takes players' actions as console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final String HINT = "Lines: join NAME [op] [PERMISSION...] | quit NAME | frame X Y Z FACING [MATERIAL]"
            + " | NAME click|shift-click|break X Y Z | NAME /COMMAND | break X Y Z | money NAME [AMOUNT] | entities";

    final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final PrintStream out;
    private final String version;
    private final Economy economy;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[CONSOLE] " + ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        // the console holds every permission
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    @SuppressWarnings("unchecked")
    public Server(File pluginsFolder, boolean bukkit, boolean vault, PrintStream out) throws ReflectiveOperationException {
        Bukkit.server = this;
        this.out = out;
        // A real server reports its build and game version here; this gives fixed text whose only
        // variable part is the Bukkit or Spigot prefix.
        version = (bukkit ? "git-Bukkit-" : "git-Spigot-") + "stand-in";
        economy = vault ? new Economy() : null;
        if (vault) {
            pluginManager.addPlugin(() -> "Vault");
            servicesManager.register(Economy.class, economy);
        }
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        plugin = JavaPlugin.load((String) description.get("main"), name, new File(pluginsFolder, name));
        pluginManager.addPlugin(plugin);
        for (Map.Entry<String, Map<String, Object>> entry : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
            Command command = new Command(entry.getKey());
            commands.put(entry.getKey(), command);
            for (String alias : (List<String>) entry.getValue().getOrDefault("aliases", List.of())) {
                commands.put(alias, command);
            }
        }
        plugin.onEnable();
    }

    public String getVersion() {
        return version;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    // a command that plugin.yml maps goes to the plugin; any other is only logged, as no vanilla commands run here
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            boolean op = sender instanceof Player && ((Player) sender).isOp();
            // The (op) suffix, which marks an operator sender, is not part of a real server's log
            // line.
            out.println(sender.getName() + " issued server command: /" + commandLine.trim() + (op ? " (op)" : ""));
            return false;
        }
        // The onCommand result is ignored and no permission from plugin.yml is checked, whereas
        // Bukkit checks the command's permission first and sends its usage text when onCommand
        // returns false.
        plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (words[0].equals("join")) {
                boolean op = words.length > 2 && words[2].equals("op");
                Player player = new Player(words[1], op, Arrays.asList(words).subList(op ? 3 : 2, words.length), out);
                players.put(player.getName(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("quit")) {
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1]);
            } else if (words[0].equals("frame")) {
                hang(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        BlockFace.valueOf(words[4].toUpperCase()), words.length > 5 ? Material.matchMaterial(words[5]) : Material.AIR);
            } else if (words[0].equals("break")) {
                ItemFrame frame = frame(words, 1);
                // The frame is removed whatever listeners did with the event, whereas a server
                // keeps a hanging whose break event was cancelled.
                pluginManager.callEvent(new HangingBreakEvent(frame));
                frame.remove();
            } else if (words[0].equals("money")) {
                if (economy == null) {
                    throw new IllegalStateException("no economy: start with vault");
                } else if (words.length > 2) {
                    economy.setBalance(words[1], Double.parseDouble(words[2]));
                } else {
                    out.println(words[1] + " has " + economy.getBalance(words[1]));
                }
            } else if (words[0].equals("entities")) {
                for (Entity entity : world.getEntities()) {
                    Location at = entity.getLocation();
                    ItemStack item = entity instanceof ItemFrame ? ((ItemFrame) entity).getItem() : ((ArmorStand) entity).getHelmet();
                    out.println(entity.getType() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + " " + entity.getCustomName()
                            + " " + item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName()));
                }
            } else if (words.length > 1 && words[1].startsWith("/")) {
                dispatchCommand(player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
            } else if (words.length == 5 && words[1].equals("break")) {
                ItemFrame frame = frame(words, 2);
                pluginManager.callEvent(new HangingBreakByEntityEvent(frame, player(words[0])));
                frame.remove();
            } else if (words.length == 5 && words[1].matches("click|shift-click")) {
                Player player = player(words[0]);
                player.setSneaking(words[1].equals("shift-click"));
                pluginManager.callEvent(new PlayerInteractEntityEvent(player, frame(words, 2)));
            } else {
                out.println(HINT);
            }
        } catch (RuntimeException e) {
            out.println(e + ". " + HINT);
        }
    }

    // as in the game, the frame hangs 15/32 of a block from its block's centre toward the block behind it
    private void hang(int x, int y, int z, BlockFace facing, Material material) {
        if (material == null) {
            throw new IllegalArgumentException("unknown material");
        }
        Location behind = new Location(world, x, y, z).getBlock().getRelative(facing.getOppositeFace()).getLocation();
        double shift = 15 / 32.0;
        new ItemFrame(new Location(world, x + 0.5 + (behind.getX() - x) * shift, y + 0.5 + (behind.getY() - y) * shift,
                z + 0.5 + (behind.getZ() - z) * shift), facing, new ItemStack(material));
    }

    private ItemFrame frame(String[] words, int from) {
        int x = Integer.parseInt(words[from]), y = Integer.parseInt(words[from + 1]), z = Integer.parseInt(words[from + 2]);
        for (Entity entity : world.getEntities()) {
            Location at = entity.getLocation();
            if (entity instanceof ItemFrame && at.getBlockX() == x && at.getBlockY() == y && at.getBlockZ() == z) {
                return (ItemFrame) entity;
            }
        }
        throw new IllegalArgumentException("no item frame at " + x + " " + y + " " + z);
    }

    private Player player(String name) {
        if (!players.containsKey(name)) {
            throw new IllegalArgumentException("no player " + name);
        }
        return players.get(name);
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        Server server = new Server(new File("plugins"), options.contains("bukkit"), options.contains("vault"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
    }
}
