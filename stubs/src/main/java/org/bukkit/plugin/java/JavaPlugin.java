// Stand-in for the Bukkit API's JavaPlugin, and its loader: the name and data folder are known before the plugin's fields are set.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private static String loadingName;
    private static File loadingFolder;
    private final String name = loadingName;
    private final File dataFolder = loadingFolder;

    /**
     * The field initializers copy these statics during construction, so the plugin has this name
     * and folder before its constructor body runs.
     */
    public static JavaPlugin load(String mainClass, String name, File dataFolder) throws ReflectiveOperationException {
        loadingName = name;
        loadingFolder = dataFolder;
        return (JavaPlugin) Class.forName(mainClass).getDeclaredConstructor().newInstance();
    }

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        return false;
    }
}
