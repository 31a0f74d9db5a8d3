/*
 * Lets players with edit rights pick an item frame by sneaking and right-clicking it, then use
 * /ifc subcommands to attach a console, player or temporary-op command, a Vault price, an item
 * display name and a background block to it. Later right-clicks charge the price and run the
 * command. Per-frame command and price live in data.yml under the key built by getID, and every
 * change is saved at once. The editing map links each player to the frame they picked, and the
 * setcmd, name, setprice and setbg subcommands need that pick first. Background blocks are marker
 * armor stands found by name near the frame, and they are removed when the frame breaks.
 */
package to.us.TheDJCreeper.ItemFrameCommands;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import net.md_5.bungee.chat.ComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.EulerAngle;

/**
 * Serves as both the plugin main class and its own event listener, so one instance holds all
 * shared state.
 */
public class ItemFrameCommands extends JavaPlugin implements Listener {
    
    /**
     * Resolved and loaded when the plugin object is built, before onEnable creates the folder or
     * file, so a first run starts with an empty configuration.
     */
    private File dataFile = new File(getDataFolder(), "data.yml");
    private FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
    /**
     * Holds the frame each player is editing. It is filled by edit and cleared on quit or when
     * that player breaks a tracked frame. onCommand looks it up with a CommandSender, so the
     * console never matches and always gets the "not editing" reply.
     */
    private HashMap<Player, ItemFrame> editing = new HashMap<Player, ItemFrame>();
    /**
     * Set by setupEconomy and only used after economyActive has been checked.
     */
    private static Economy econ = null;
    private boolean economyActive = false;
    /**
     * True on servers whose version string starts with "git-Bukkit". edit then sends a plain text
     * hint instead of clickable JSON components.
     */
    private boolean bukkit = false;

    @Override
    public void onEnable() {
        
        getLogger().info("Developed by ExampleDev!");
        setupEconomy();
        
        // economyActive records whether a Vault Economy provider was found. executeCommand and
        // edit check it before they touch econ.
        if (!setupEconomy()) {
            getLogger().severe("Economy price functionality disabled. Install Vault and an economy plugin.");
            economyActive = false;
        } else {
            economyActive = true;
        }
        
        if (Bukkit.getServer().getVersion().startsWith("git-Bukkit")) {
            bukkit = true;
        }
        
        // Registers the @EventHandler methods below with this instance as both plugin and
        // listener.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        
        // The folder has to exist before createNewFile, or that call throws IOException.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                // Failure is only logged, and the plugin keeps running with its in-memory data.
                getLogger().severe("ERROR: data.yml could not be created.");
            }
        }
        
    }
    
    /**
     * Returns true only when the Vault plugin is loaded and a non-null Economy provider is
     * registered, and stores that provider in econ.
     */
    private boolean setupEconomy() {
        
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        
        if (rsp == null) {
            return false;
        }
        
        econ = rsp.getProvider();
        return econ != null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        
        // Every branch ends by returning false, whether the subcommand worked or not.
        if (cmd.getLabel().equalsIgnoreCase("itemframecommands")) {
            
            if (args.length == 0) {
                // Ampersand codes are turned into section-sign colour codes here. Only the literal
                // text is converted, since user input appended afterwards is added outside the
                // replace.
                sender.sendMessage("&c&lERROR »&r &7Incorrect Usage. Shift-click an Item Frame to edit or type &c/ifc ?&7 for a list of commands.".replace("&", "§"));
            } else if (args[0].equalsIgnoreCase("setcommand") || args[0].equalsIgnoreCase("setcmd")) {
                
                // Each subcommand accepts either its own permission node or the ifc.cmd.*
                // wildcard.
                if (!sender.hasPermission("ifc.cmd.setcmd") && !sender.hasPermission("ifc.cmd.*")) {
                    sender.sendMessage("&c&lERROR »&r &7You do not have the permission &cifc.cmd.setcmd&7!".replace("&", "§"));
                    return false;
                }
                
                if (args.length == 1) {
                    sender.sendMessage("&e&lUSAGE »&r &7/ifc setcommand <command>".replace("&", "§"));
                } else {
                    // Joins the words with a space after each one, so "/ifc setcmd give %p diamond
                    // 1" stores "give %p diamond 1 " with a trailing space. A leading "@" or "*"
                    // is kept and read later by executeCommand.
                    String command = args[1] + " ";
                    
                    for (int x = 2; x < args.length; x++) {
                        command = command + args[x] + " ";
                    }
                    if (editing.get(sender) != null) {
                        // A first word of "none" or "null" clears the command instead of setting
                        // it, so a command starting with either word cannot be stored.
                        if (args[1].equalsIgnoreCase("none") || args[1].equalsIgnoreCase("null")) {
                            // getString gives null for an unset key, and that null is how the code
                            // tells there is nothing to remove.
                            String oldCommand = data.getString(getID(editing.get(sender)) + ".command");
                            if (oldCommand != null) {
                                data.set(getID(editing.get(sender)) + ".command", null);
                                saveData();
                                sender.sendMessage("&a&lSUCCESS »&r &7Removed command: &a".replace("&", "§") + oldCommand);
                            } else {
                                sender.sendMessage("&c&lERROR »&r &7Cannot remove command as isn't set.".replace("&", "§"));
                            }
                            return false;
                        }
                        String ID = getID(editing.get(sender));
                        data.set(ID + ".command", command);
                        saveData();
                        // The "&" to "§" swap only affects this message. The stored command keeps
                        // its ampersands.
                        sender.sendMessage("&a&lSUCCESS »&r &7Set command:&a ".replace("&", "§") + command.replace("&", "§"));
                    } else {
                        sender.sendMessage("&c&lERROR »&r &7You are not editing an Item Frame. Shift-click a frame to edit.".replace("&", "§"));
                    }
                }
                
            } else if (args[0].equalsIgnoreCase("setname") || args[0].equalsIgnoreCase("name")) {
                
                if (!sender.hasPermission("ifc.cmd.name") && !sender.hasPermission("ifc.cmd.*")) {
                    sender.sendMessage("&c&lERROR »&r &7You do not have the permission &cifc.cmd.name&7!".replace("&", "§"));
                    return false;
                }
                
                // Read before the null check, but only used after the check further down.
                ItemFrame frame = editing.get(sender);
                
                if (args.length == 1) {
                    sender.sendMessage("&e&lUSAGE »&r &7/ifc name <text>".replace("&", "§"));
                } else {
                    
                    // Joined with single spaces between words and no trailing space, unlike
                    // setcmd.
                    String name = args[1];
                    for (int x = 2; x < args.length; x++) {
                        name = name + " " + args[x];
                    }
                    
                    if (editing.get(sender) != null) {
                        
                        // An AIR item means the frame is empty, so there is no item to name.
                        if (frame.getItem().getType() == Material.AIR) {
                            sender.sendMessage("&c&lERROR »&r &7This Item Frame doesn't have an item.".replace("&", "§"));
                            return false;
                        }
                        
                        if (args[1].equalsIgnoreCase("none") || args[1].equalsIgnoreCase("null")) {
                            
                            // The name lives on the item itself, not in data.yml. The meta is
                            // written back to the stack and the stack back onto the frame so the
                            // change shows on the frame.
                            if (frame.getItem().hasItemMeta() && frame.getItem().getItemMeta().hasDisplayName()) {
                                ItemStack frameStack = frame.getItem();
                                ItemMeta frameMeta = frameStack.getItemMeta();
                                frameMeta.setDisplayName(null);
                                frameStack.setItemMeta(frameMeta);
                                frame.setItem(frameStack);
                                sender.sendMessage("&a&lSUCCESS »&r &7Removed Item Frame name!".replace("&", "§"));
                            } else {
                                sender.sendMessage("&c&lERROR »&r &7This Item Frame doesn't have a name.".replace("&", "§"));
                                return false;
                            }
                            
                            return false;
                            
                        }
                        
                        // Colour codes become part of the display name, and edit turns them back
                        // into "&" when it builds the suggested command.
                        String displayName = name.replace("&", "§");
                        ItemStack frameStack = frame.getItem();
                        ItemMeta frameMeta = frameStack.getItemMeta();
                        frameMeta.setDisplayName(displayName);
                        frameStack.setItemMeta(frameMeta);
                        frame.setItem(frameStack);
                        sender.sendMessage("&a&lSUCCESS »&r &7Set Item Frame name to ".replace("&", "§") + displayName);
                        
                    } else {
                        sender.sendMessage("&c&lERROR »&r &7You are not editing an Item Frame. Shift-click a frame to edit.".replace("&", "§"));
                    }
                    
                }
                
            } else if (args[0].equalsIgnoreCase("setprice")) {
                
                if (!sender.hasPermission("ifc.cmd.setprice") && !sender.hasPermission("ifc.cmd.*")) {
                    sender.sendMessage("&c&lERROR »&r &7You do not have the permission &cifc.cmd.setprice&7!".replace("&", "§"));
                    return false;
                }
                
                // Unlike the other subcommands, setprice checks for an edited frame before it
                // checks usage.
                if (editing.get(sender) == null) {
                    sender.sendMessage("&c&lERROR »&r &7You are not editing an Item Frame. Shift-click a frame to edit.".replace("&", "§"));
                } else if (args.length == 1) {
                    sender.sendMessage("&e&lUSAGE »&r &7/ifc setprice <price>".replace("&", "§"));
                } else {
                    if (args[1].equalsIgnoreCase("none") || args[1].equalsIgnoreCase("null")) {
                        // getDouble returns 0.0 for an unset key. The value is read first but only
                        // shown when isSet confirms a price exists.
                        Double oldPrice = data.getDouble(getID(editing.get(sender)) + ".price");
                        if (data.isSet(getID(editing.get(sender)) + ".price")) {
                            data.set(getID(editing.get(sender)) + ".price", null);
                            saveData();
                            sender.sendMessage("&a&lSUCCESS »&r &7Removed price: &a".replace("&", "§") + oldPrice);
                        } else {
                            sender.sendMessage("&c&lERROR »&r &7Cannot remove price as it isn't set.".replace("&", "§"));
                        }
                    } else {
                        
                        Double doublePrice;

                        try {
                            // Accepts any text Double.parseDouble accepts, such as "2.5" or "1e3".
                            // Anything else gets an error and stores nothing.
                            doublePrice = Double.parseDouble(args[1]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage("&c&lERROR »&r &c".replace("&", "§") + args[1] + " &7is an invalid price.".replace("&", "§"));
                            return false;
                        }

                        if (editing.get(sender) != null) {

                            String ID = getID(editing.get(sender));
                            data.set(ID + ".price", doublePrice);
                            saveData();
                            sender.sendMessage("&a&lSUCCESS »&r &7Set price to &a$".replace("&", "§") + doublePrice);

                        }
                        
                    }
                }
                
            } else if (args[0].equalsIgnoreCase("setbg")) {
                
                if (!sender.hasPermission("ifc.cmd.setbg") && !sender.hasPermission("ifc.cmd.*")) {
                    sender.sendMessage("&c&lERROR »&r &7You do not have the permission &cifc.cmd.setbg&7!".replace("&", "§"));
                    return false;
                }
                
                if (args.length == 1) {
                    sender.sendMessage("&e&lUSAGE »&r &7/ifc setbg <block>".replace("&", "§"));
                } else if (args.length == 2) {
                    if (editing.get(sender) != null) {

                        ItemFrame frame = editing.get(sender);
                        String ID = getID(frame);
                        
                        // "air" is rejected by name before any material lookup.
                        if (args[1].equalsIgnoreCase("air")) {
                            sender.sendMessage("&c&lERROR »&r &7You cannot use &cair&7.".replace("&", "§"));
                        } else if (args[1].equalsIgnoreCase("none") ||  args[1].equalsIgnoreCase("null")) {
                            // Background stands are found with the same search used everywhere:
                            // armor stands within 0.75 by 1.75 by 0.75 blocks of the frame whose
                            // custom name equals the frame ID.
                            for (Entity entity : frame.getNearbyEntities(0.75, 1.75, 0.75)) {
                                if (entity.getType() == EntityType.ARMOR_STAND && ID.equals(entity.getCustomName())) {
                                    entity.remove();
                                }
                            }
                            sender.sendMessage("&a&lSUCCESS »&r &7Removed background block!".replace("&", "§"));
                        } else {
                            // matchMaterial takes names such as "stone" or "STONE" and returns
                            // null for unknown ones. isBlock then rejects materials that are only
                            // items.
                            if (Material.matchMaterial(args[1]) == null) {
                                sender.sendMessage("&c&lERROR »&r &c".replace("&", "§") + args[1] + " &7is not a block.".replace("&", "§"));
                            } else {
                                Material block = Material.matchMaterial(args[1]);
                                if (!block.isBlock()) {
                                    sender.sendMessage("&c&lERROR »&r &c".replace("&", "§") + args[1] + " &7is not a block.".replace("&", "§"));
                                } else {
                                    // Any old stand is removed first, so replacing a background
                                    // does not leave stands stacked.
                                    for (Entity entity : frame.getNearbyEntities(0.75, 1.75, 0.75)) {
                                        if (entity.getType() == EntityType.ARMOR_STAND && ID.equals(entity.getCustomName())) {
                                            entity.remove();
                                        }
                                    }
                                    // The background is an invisible marker armor stand wearing the block, named with the frame's ID
                                    Location spawnLocation = frame.getLocation().getBlock().getRelative(frame.getAttachedFace()).getLocation();
                                    // Centres the stand on the block the frame hangs on and lowers
                                    // it by 0.5 plus 0.43825. For an attached block at (10, 64,
                                    // 20) the stand spawns at (10.5, 63.06175, 20.5).
                                    ArmorStand armorStand = frame.getWorld().spawn(spawnLocation.add(0, -0.5, 0).add(0.5, -0.438250, 0.5), ArmorStand.class);
                                    // Marker mode removes the hitbox, no gravity keeps it in
                                    // place, and invisibility leaves only the helmet block
                                    // showing.
                                    armorStand.setMarker(true);
                                    armorStand.setGravity(false);
                                    armorStand.setVisible(false);
                                    // Pitch 90° lays the helmet block flat. Yaw is 90 × (facing
                                    // ordinal + 1) + 90, so ordinal 0 gives 180° and ordinal 1
                                    // gives 270°.
                                    armorStand.setHeadPose(new EulerAngle(Math.toRadians(90), Math.toRadians(90 * (frame.getFacing().ordinal() + 1) + 90), 0));
                                    armorStand.setHelmet(new ItemStack(block));
                                    // Naming the stand with the frame ID is what links it to this
                                    // frame for later removal and lookup by hasBackground and
                                    // getBackground.
                                    armorStand.setCustomName(ID);
                                    sender.sendMessage("&a&lSUCCESS »&r &7Set background block to &a".replace("&", "§") + args[1].toUpperCase() + "&7!".replace("&", "§"));
                                }
                            }
                        }
                    } else {
                        sender.sendMessage("&c&lERROR »&r &7You are not editing an Item Frame. Shift-click a frame to edit.".replace("&", "§"));
                    }
                } else {
                    sender.sendMessage("&c&lERROR »&r &7Too many arguments!".replace("&", "§"));
                    sender.sendMessage("&e&lUSAGE »&r &7/ifc setbg <block>".replace("&", "§"));
                }
                
            } else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")) {
                
                if (!sender.hasPermission("ifc.cmd.reload") && !sender.hasPermission("ifc.cmd.*")) {
                    sender.sendMessage("&c&lERROR »&r &7You do not have the permission &cifc.cmd.reload&7!".replace("&", "§"));
                    return false;
                }
                
                try {
                    // Rereads data.yml into the existing data object, which picks up edits made to
                    // the file by hand.
                    data.load(dataFile);
                } catch (FileNotFoundException e) {
                    sender.sendMessage("&c&lERROR »&r &cdata.yml &7could not be loaded as it does not exist.".replace("&", "§"));
                    return false;
                } catch (IOException e) {
                    sender.sendMessage("&c&lERROR »&r &cdata.yml &7could not be loaded.".replace("&", "§"));
                    return false;
                } catch (InvalidConfigurationException e) {
                    sender.sendMessage("&c&lERROR »&r &cdata.yml &7could not be loaded. Check for any errors within the file.".replace("&", "§"));
                    return false;
                }
                
                sender.sendMessage("&a&lSUCCESS »&r &7Reloaded data.yml.".replace("&", "§"));
                
            } else if (args[0].equalsIgnoreCase("?") || args[0].equalsIgnoreCase("help")) {
                
                if (!sender.hasPermission("ifc.cmd.help") && !sender.hasPermission("ifc.cmd.*")) {
                    sender.sendMessage("&c&lERROR »&r &7You do not have the permission &cifc.cmd.help&7!".replace("&", "§"));
                    return false;
                }
            
                // Sends the whole help text as one message with embedded line breaks.
                sender.sendMessage(
                        (" \n&e&l«&r &e&lItemFrameCommands&r &e&l»\n"
                        + "&7&o/ifc setcmd <command>\n"
                        + "/ifc setprice <price>\n"
                        + "/ifc name <text>\n"
                        + "/ifc setbg <block>\n"
                        + "/ifc reload\n"
                        + " ")
                        .replace("&", "§"));
                
            } else {
                sender.sendMessage("&c&lERROR »&r &7Incorrect Usage. Shift-click an Item Frame to edit or type &c/ifc ?&7 for a list of commands.".replace("&", "§"));
            }
        }
        return false;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e) {
        
        // Other entities are ignored, so their normal interaction proceeds.
        if (e.getRightClicked().getType() != EntityType.ITEM_FRAME) {
            return;
        }
        
        Player player = e.getPlayer();
        ItemFrame frame = (ItemFrame) e.getRightClicked();
        String ID = getID(frame);
        
        // Sneaking players with ifc.edit enter edit mode. Sneaking players without it fall through
        // to normal use.
        if (player.isSneaking() && player.hasPermission("ifc.edit")) {
            edit(player, frame, ID);
        } else {

            // Frames with no stored command return before the event is cancelled, so they keep
            // their vanilla behaviour.
            if (!data.isSet(ID + ".command")) {
                return;
            }

            if (!player.hasPermission("ifc.use")) {
                player.sendMessage("&c&lERROR »&r &7You do not have permission to use ItemFrameCommands!".replace("&", "§"));
                return;
            }
            
            // Cancelled before the command runs, so the click never rotates or fills the frame,
            // even if payment then fails.
            e.setCancelled(true);
            executeCommand(player, ID);

        }
    }

    /**
     * Runs for any break cause and only removes the background stand. Stored data is removed only
     * in onEntityHangingBreak when a player breaks the frame.
     */
    @EventHandler
    public void onHangingBreak(HangingBreakEvent e) {
        if (e.getEntity().getType() != EntityType.ITEM_FRAME) {
            return;
        }
        
        ItemFrame frame = (ItemFrame) e.getEntity();
        String ID = getID(frame);
        
        for (Entity entity : e.getEntity().getNearbyEntities(0.75, 1.75, 0.75)) {
            if (entity.getType() == EntityType.ARMOR_STAND && ID.equals(entity.getCustomName())) {
                entity.remove();
            }
        }
        
    }

    @EventHandler
    public void onEntityHangingBreak(HangingBreakByEntityEvent e) {
        if (e.getEntity().getType() != EntityType.ITEM_FRAME) {
            return;
        }
        ItemFrame frame = (ItemFrame) e.getEntity();
        // Only player removers trigger cleanup, so frames broken by other entities keep their
        // data.yml entry.
        if (e.getRemover().getType() == EntityType.PLAYER) {
            Player remover = (Player) e.getRemover();
            String playerName = e.getRemover().getName();
            String ID = getID(frame);
            // Only frames that have a data section, which edit creates, are deleted and announced.
            // Setting the section to null removes its command and price together.
            if (data.isConfigurationSection(ID)) {
                data.set(ID, null);
                // Clears the breaking player's selection whichever frame it pointed to.
                if (editing.containsKey(remover)) {
                    editing.remove(remover);
                }
                // Bukkit.broadcast sends the notice only to holders of ifc.notify.
                Bukkit.broadcast("&c&lNOTICE » &7An Item Frame with the ID &c".replace("&", "§") + ID + "&r &7was broken by &c".replace("&", "§") + playerName + "&7 and removed from ItemFrameCommands' data.yml.".replace("&", "§"), "ifc.notify");
                saveData();
            }
        }
    }
    
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        
        // Reminds ifc.notify holders at each join that prices cannot work without an economy
        // provider.
        if (!economyActive && player.hasPermission("ifc.notify")) {
            player.sendMessage("&e&lItemFrameCommands »&r &7Economy price functionality disabled. Install Vault and an economy plugin!".replace("&", "§"));
        }
        
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Drops the player's selection so the map keeps no entries for players who have left.
        editing.remove(e.getPlayer());
    }

    // Key of a frame in data.yml: world name, coordinates and facing
    private String getID(ItemFrame frame) {
        // Joins world name, block coordinates and facing with no separators. A frame in "world" at
        // 10, 64, -5 facing NORTH gives "world1064-5NORTH". The same string is the data.yml key
        // and the background stand's name.
        return frame.getLocation().getWorld().getName() + frame.getLocation().getBlockX() + frame.getLocation().getBlockY() + frame.getLocation().getBlockZ() + frame.getFacing().toString();
    }
    
    /**
     * Uses the same search as getBackground, and edit calls it first so getBackground is only used
     * when a stand exists.
     */
    private boolean hasBackground(ItemFrame frame) {
        for (Entity entity : frame.getNearbyEntities(0.75, 1.75, 0.75)) {
            if (entity.getType() == EntityType.ARMOR_STAND && getID(frame).equals(entity.getCustomName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first matching stand, or null when none is within the search box.
     */
    private ArmorStand getBackground(ItemFrame frame) {
        for (Entity entity : frame.getNearbyEntities(0.75, 1.75, 0.75)) {
            if (entity.getType() == EntityType.ARMOR_STAND && getID(frame).equals(entity.getCustomName())) {
                return (ArmorStand) entity;
            }
        }
        return null;
    }

    private String escapeJson(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < 0x20) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Writes the whole configuration. On failure only a log line is left, and the in-memory change
     * stays.
     */
    private void saveData() {
        try {
            data.save(dataFile);
        } catch (IOException e1) {
            getLogger().severe("data.yml could not be saved!");
        }
    }

    /**
     * Checks run in order: permission, then charging when there is a price and an economy, then
     * refusing when there is a price but no economy, then dispatch. Money is taken before the
     * command runs.
     */
    private void executeCommand(Player player, String ID) {
        
        if (!player.hasPermission("ifc.use")) {
            player.sendMessage("&c&lERROR »&r &7You do not have permission to use ItemFrameCommands!".replace("&", "§"));
            return;
        }
        
        if (data.isSet(ID + ".price") && economyActive) {

            double price = data.getDouble(ID + ".price");
            // With a price of 5.0 and a balance of 3, the withdrawal fails and the player gets
            // "Insufficient funds" with no command run.
            EconomyResponse r = econ.withdrawPlayer(player, price);

            if (!r.transactionSuccess()) {
                player.sendMessage("&c&lERROR »&r &7Insufficient funds!".replace("&", "§"));
                return;
            }
        }
        
        if (data.isSet(ID + ".price") && !economyActive) {
            player.sendMessage("&c&lERROR »&r &7A price was attached to this Item Frame but Vault and an economy plugin were not found.".replace("&", "§"));
            return;
        }

        // "@" runs the command from the console, "*" runs it as the player with temporary op
        if (data.isSet(ID + ".command")) {
            // In all three modes "%p" becomes the player's name. substring(1) drops the prefix, so
            // "@give %p diamond 1 " run by Steve makes the console run "give Steve diamond 1 ".
            if (data.getString(ID + ".command").startsWith("@")) {
                String newCommand = data.getString(ID + ".command").substring(1).replace("%p", player.getName());
                getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), newCommand);
            } else if (data.getString(ID + ".command").startsWith("*")) {
                String newCommand = data.getString(ID + ".command").substring(1).replace("%p", player.getName());

                // Op is only granted to non-ops, and finally revokes it even if the command
                // throws. Players who are already op run it directly and keep their op.
                if (!player.isOp()) {
                    player.setOp(true);
                    try {
                        getServer().dispatchCommand(player, newCommand);
                    } finally {
                        player.setOp(false);
                    }
                } else {
                    getServer().dispatchCommand(player, newCommand);
                }
            } else {
                getServer().dispatchCommand(player, data.getString(ID + ".command").replace("%p", player.getName()));
            }
        }
    }

    private void edit(Player player, ItemFrame frame, String ID) {
        // Creating the section marks the frame as tracked, which onEntityHangingBreak relies on
        // before it deletes data and sends its notice.
        if (!data.isConfigurationSection(ID)) {
            data.createSection(ID);
            saveData();
        }

        // Replaces any earlier selection, so a player edits only one frame at a time.
        editing.remove(player);
        editing.put(player, frame);
        
        player.sendMessage("\n&e&l«&r &e&lItemFrameCommands&r &e&l»&r \n&eEditing ".replace("&", "§") + ID);
        player.sendMessage("");
        
        // On servers detected as Bukkit, only the text hint is sent and the clickable lines are
        // skipped.
        if (bukkit) {
            player.sendMessage("&7Type &e/ifc ? &7for a list of commands. Use &eSpigot &7for an easier way to edit.\n ".replace("&", "§"));
            
            return;
        }
        
        if (data.isSet(ID + ".command")) {
            // Each status line is a JSON component whose click puts "/ifc setcmd" followed by the
            // current command into the chat box. escapeJson keeps the stored text from breaking
            // the JSON.
            player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Command » \",\"bold\":true},{\"text\":\""
                    + escapeJson(data.getString(ID + ".command"))
                    + "\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc setcmd "
                    + escapeJson(data.getString(ID + ".command"))
                    + "\"},\"bold\":false}]"));
        } else {
            player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Command » \",\"bold\":true},{\"text\":\"Click to set!\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc setcmd <command>\"},\"bold\":false}]"));
        }

        // An empty frame gets no name line. An item without meta gets "Click to set!". An item
        // with meta but no display name gets no line.
        if (frame.getItem().getType() != Material.AIR) {
            if (!frame.getItem().hasItemMeta()) {
                player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Item Name » \",\"bold\":true},{\"text\":\"Click to set!\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc name <text>\"},\"bold\":false}]"));
            } else if (frame.getItem().getItemMeta().hasDisplayName()) {
                // Turning "§" back into "&" in the suggestion means resending it through /ifc name
                // rebuilds the same colours.
                player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Item Name » \",\"bold\":true},{\"text\":\""
                    + escapeJson(frame.getItem().getItemMeta().getDisplayName())
                    + "\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc name "
                    + escapeJson(frame.getItem().getItemMeta().getDisplayName().replace("§", "&")) + "\"},\"bold\":false}]"));
            }
        }
        
        // With no economy only a plain hint is shown. Otherwise the price is printed with
        // getDouble formatting, such as "5.0", both as text and in the suggested command.
        if (!economyActive) {
            player.sendMessage("&f&lPrice »&r &7Install Vault and an economy plugin!".replace("&", "§"));
        } else if (data.isSet(ID + ".price")) {
            player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Price » \",\"bold\":true},{\"text\":\""
                    + data.getDouble(ID + ".price")
                    + "\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc setprice "
                    + data.getDouble(ID + ".price")
                    + "\"},\"bold\":false}]"));
        } else {
            player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Price » \",\"bold\":true},{\"text\":\"Click to set!\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc setprice <price>\"},\"bold\":false}]"));
        }

        // The current background is reported as the material name of the stand's helmet.
        if (hasBackground(frame)) {
            player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Background » \",\"bold\":true},{\"text\":\""
                    + getBackground(frame).getHelmet().getType().toString()
                    + "\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc setbg "
                    + getBackground(frame).getHelmet().getType().toString()
                    + "\"},\"bold\":false}]"));
        } else {
            player.spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Background » \",\"bold\":true},{\"text\":\"Click to set!\",\"color\":\"gray\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/ifc setbg <block>\"},\"bold\":false}]"));
        }
        
        player.sendMessage("\n");

    }

}
