/*
 * Exercises the plugin end to end inside the in-memory Server: each test builds a fresh server
 * over a temporary plugins folder, sends it console lines and checks the printed text and the
 * plugin's data.yml. Every test calls start first, since run, data and the shared printed buffer
 * depend on the server it creates. run clears the buffer before each batch, so its result holds
 * only that batch's output, and printed keeps that output until the next run.
 */
package to.us.TheDJCreeper.ItemFrameCommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the stand-in server through the console's line handler, as a player types the lines.
public class ItemFrameCommandsTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so no data.yml carries over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A few tests read this directly to see the whole of the last run's output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    // an operator "op" editing a frame that holds a diamond, and "ann" with the permissions given
    private void start(boolean bukkit, boolean vault, String annPermissions) throws Exception {
        server = new Server(folder.getRoot(), bukkit, vault, new PrintStream(printed, true, "UTF-8"));
        // The join line is trimmed before splitting, so an empty permission string leaves ann with
        // none; the sneaking op's shift-click selects the frame at 0 64 0 for the later op /ifc
        // lines.
        run("join op op", "join ann " + annPermissions, "frame 0 64 0 north diamond", "op shift-click 0 64 0");
    }

    /**
     * Server.handle catches runtime failures and prints them with its hint, so a malformed line
     * shows up in the result rather than failing the test.
     */
    private String run(String... lines) throws Exception {
        printed.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return printed.toString("UTF-8");
    }

    private String data() throws Exception {
        return Files.readString(new File(folder.getRoot(), "ItemFrameCommands/data.yml").toPath());
    }

    /**
     * Each part is a separate plain substring check, so order does not matter; a miss shows the
     * whole output.
     */
    private static void assertHas(String printed, String... parts) {
        for (String part : parts) {
            assertTrue("expected \"" + part + "\" in:\n" + printed, printed.contains(part));
        }
    }

    @Test
    public void loadsThroughPluginYmlAndAnswersTheAlias() throws Exception {
        start(false, false, "ifc.cmd.help");
        assertTrue(new File(folder.getRoot(), "ItemFrameCommands/data.yml").exists());
        assertHas(run("ann /ifc ?"), "[ann] « ItemFrameCommands »", "[ann] /ifc setcmd <command>", "[ann] /ifc reload");
        assertHas(run("ann /ifc help"), "[ann] /ifc setbg <block>");
    }

    @Test
    public void editShowsTheMenuWithCurrentValues() throws Exception {
        start(false, false, "");
        // A frame ID joins the world name, block x, y, z and facing: world, 0, 64, 0 and NORTH
        // give world0640NORTH; selecting the frame alone stores an empty entry.
        assertTrue(data().contains("world0640NORTH: {}"));
        run("op /ifc setcmd say hi", "op /ifc name &6Gem", "op /ifc setbg stone");
        // The stored command ends with a space, hence the two spaces before its bracket; &6
        // appears only in the suggested command.
        assertHas(run("op shift-click 0 64 0"), "[op] Editing world0640NORTH", "[op] Command » say hi  [/ifc setcmd say hi ]",
                "[op] Item Name » Gem [/ifc name &6Gem]", "[op] Price » Install Vault and an economy plugin!", "[op] Background » STONE [/ifc setbg STONE]");
        // a frame in the next block west keeps its own ID
        assertHas(run("frame -1 64 0 north", "op shift-click -1 64 0"), "[op] Editing world-1640NORTH", "Command » Click to set! [/ifc setcmd <command>]");
    }

    @Test
    public void editOnBukkitShowsTheHint() throws Exception {
        start(true, false, "");
        String out = run("op shift-click 0 64 0");
        assertHas(out, "[op] Editing world0640NORTH", "[op] Type /ifc ? for a list of commands. Use Spigot for an easier way to edit.");
        assertFalse(out.contains("Command »"));
    }

    @Test
    public void setcmdSetsAndRemovesTheCommand() throws Exception {
        start(false, false, "");
        assertHas(run("op /ifc setcmd say hi %p"), "[op] SUCCESS » Set command: say hi %p");
        // The trailing space after the last argument makes the YAML dump quote the value.
        assertHas(data(), "command: 'say hi %p '");
        assertHas(run("op /ifc setcmd none"), "[op] SUCCESS » Removed command: say hi %p");
        assertHas(run("op /ifc setcmd none"), "[op] ERROR » Cannot remove command as isn't set.");
        assertFalse(data().contains("command"));
    }

    @Test
    public void nameSetsAndRemovesTheItemName() throws Exception {
        start(false, false, "");
        // Each entities line is type, block x y z, custom name, item type and display name without
        // colours; the frame has no custom name, so it prints null.
        assertHas(run("op /ifc name &6Shiny gem", "entities"), "[op] SUCCESS » Set Item Frame name to Shiny gem", "ITEM_FRAME 0 64 0 null DIAMOND Shiny gem");
        assertHas(run("op /ifc name none", "entities"), "[op] SUCCESS » Removed Item Frame name!", "DIAMOND null");
        assertHas(run("op /ifc name none"), "[op] ERROR » This Item Frame doesn't have a name.");
        // A frame hung without a material holds AIR, which the plugin treats as no item.
        assertHas(run("frame 1 64 0 north", "op shift-click 1 64 0", "op /ifc name x"), "[op] ERROR » This Item Frame doesn't have an item.");
    }

    @Test
    public void setpriceSetsAndRemovesThePrice() throws Exception {
        start(false, false, "");
        assertHas(run("op /ifc setprice 2.5"), "[op] SUCCESS » Set price to $2.5");
        assertHas(data(), "price: 2.5");
        assertHas(run("op /ifc setprice none"), "[op] SUCCESS » Removed price: 2.5");
        assertHas(run("op /ifc setprice none"), "[op] ERROR » Cannot remove price as it isn't set.");
        assertHas(run("op /ifc setprice cheap"), "[op] ERROR » cheap is an invalid price.");
    }

    @Test
    public void setbgPlacesAndRemovesTheBackgroundStand() throws Exception {
        start(false, false, "");
        // The second setbg replaces the first stand, which is named with the frame ID and wears
        // the block as its helmet.
        assertHas(run("op /ifc setbg glass", "op /ifc setbg stone", "entities"), "[op] SUCCESS » Set background block to STONE!");
        // Split pieces minus one counts the matching lines in the last run's output: exactly one
        // stand.
        assertEquals(1, printed.toString("UTF-8").split("ARMOR_STAND 0 63 1 world0640NORTH STONE").length - 1);
        assertHas(run("op /ifc setbg air"), "[op] ERROR » You cannot use air.");
        assertHas(run("op /ifc setbg diamond"), "[op] ERROR » diamond is not a block.");
        assertHas(run("op /ifc setbg stone glass"), "[op] ERROR » Too many arguments!", "[op] USAGE » /ifc setbg <block>");
        String out = run("op /ifc setbg none", "entities");
        assertHas(out, "[op] SUCCESS » Removed background block!");
        assertFalse(out.contains("ARMOR_STAND"));
    }

    @Test
    public void reloadReadsDataEditedByHand() throws Exception {
        start(false, false, "");
        File data = new File(folder.getRoot(), "ItemFrameCommands/data.yml");
        Files.writeString(data.toPath(), "world0640NORTH:\n  command: say reloaded\n");
        assertHas(run("op /ifc reload", "op shift-click 0 64 0"), "[op] SUCCESS » Reloaded data.yml.", "Command » say reloaded");
        // An unclosed flow sequence is invalid YAML; rl acts as reload and reports the failure.
        Files.writeString(data.toPath(), "world0640NORTH: [unclosed\n");
        assertHas(run("op /ifc rl"), "[op] ERROR » data.yml could not be loaded. Check for any errors within the file.");
    }

    @Test
    public void commandErrors() throws Exception {
        start(false, false, "ifc.cmd.help");
        assertHas(run("op /ifc", "op /ifc fly"), "[op] ERROR » Incorrect Usage.", "type /ifc ? for a list of commands.");
        assertHas(run("op /ifc setcmd", "op /ifc name", "op /ifc setprice", "op /ifc setbg"), "[op] USAGE » /ifc setcommand <command>",
                "[op] USAGE » /ifc name <text>", "[op] USAGE » /ifc setprice <price>", "[op] USAGE » /ifc setbg <block>");
        for (String command : new String[] {"setcmd", "name", "setprice", "setbg", "reload"}) {
            assertHas(run("ann /ifc " + command + " x"), "[ann] ERROR » You do not have the permission ifc.cmd." + command + "!");
        }
        // Joining again replaces ann's Player with one holding ifc.cmd.*, so each of the four
        // editing commands passes the permission check and fails only because no frame is
        // selected.
        run("join ann ifc.cmd.*");
        String out = run("ann /ifc setcmd x", "ann /ifc name x", "ann /ifc setprice 1", "ann /ifc setbg stone");
        assertEquals(4, out.split("You are not editing an Item Frame").length - 1);
    }

    @Test
    public void clickRunsTheCommandAsPlayerConsoleOrOperator() throws Exception {
        start(false, false, "ifc.use");
        run("op /ifc setcmd say hi %p");
        // %p becomes the clicker's name; say is not a plugin command, so the server only logs it.
        assertHas(run("ann click 0 64 0"), "ann issued server command: /say hi ann\n");
        run("op /ifc setcmd @say hi %p");
        assertHas(run("ann click 0 64 0"), "CONSOLE issued server command: /say hi ann\n");
        run("op /ifc setcmd *give %p diamond");
        // A leading * runs the command with operator rights, marked (op); ann's following /me has
        // no (op), so those rights last for that one command only.
        assertHas(run("ann click 0 64 0", "ann /me", "op click 0 64 0", "op /me"), "ann issued server command: /give ann diamond (op)\n",
                "ann issued server command: /me\n", "op issued server command: /give op diamond (op)\n", "op issued server command: /me (op)\n");
        run("op /ifc setcmd @ifc reload");
        // An @ command naming the plugin goes back into it through dispatchCommand, so the console
        // gets the reload reply.
        assertHas(run("ann click 0 64 0"), "[CONSOLE] SUCCESS » Reloaded data.yml.");
        run("join ann");
        assertHas(run("ann click 0 64 0"), "[ann] ERROR » You do not have permission to use ItemFrameCommands!");
        // printed still holds the refused click, which must have issued nothing.
        assertFalse(printed.toString("UTF-8").contains("issued"));
        // a frame with no command is left to the game
        assertEquals("", run("frame 1 64 0 north", "ann click 1 64 0"));
    }

    @Test
    public void priceIsWithdrawnBeforeTheCommand() throws Exception {
        start(false, true, "ifc.use");
        run("op /ifc setcmd say paid", "op /ifc setprice 5", "money ann 7");
        assertHas(run("op shift-click 0 64 0"), "[op] Price » 5.0 [/ifc setprice 5.0]");
        // The click withdraws 5 of 7, leaving 2.0, and then runs the command.
        assertHas(run("ann click 0 64 0", "money ann"), "ann issued server command: /say paid", "ann has 2.0");
        String out = run("ann click 0 64 0", "money ann");
        // 2.0 is below the price of 5, so the click fails and nothing is withdrawn or run.
        assertHas(out, "[ann] ERROR » Insufficient funds!", "ann has 2.0");
        assertFalse(out.contains("issued"));
    }

    @Test
    public void priceWithoutEconomyStopsTheCommand() throws Exception {
        start(false, false, "ifc.use");
        String out = run("op /ifc setcmd say paid", "op /ifc setprice 5", "ann click 0 64 0");
        assertHas(out, "[ann] ERROR » A price was attached to this Item Frame but Vault and an economy plugin were not found.");
        assertFalse(out.contains("issued"));
    }

    @Test
    public void joinNoticeOnlyWithoutEconomy() throws Exception {
        start(false, false, "");
        // Only a joining player with ifc.notify gets this, and only when there is no economy; bob
        // has no permissions.
        assertHas(run("join ann ifc.notify"), "[ann] ItemFrameCommands » Economy price functionality disabled.");
        assertEquals("", run("join bob"));
        // A second start builds a server with an economy, which replaces the first.
        start(false, true, "");
        assertEquals("", run("join ann ifc.notify"));
    }

    @Test
    public void breakingTheFrame() throws Exception {
        start(false, false, "ifc.notify");
        // A break with no player fires only the plain break event: the entry stays, but the
        // background stand goes with the frame.
        run("op /ifc setcmd say hi", "op /ifc setbg stone", "break 0 64 0");
        assertHas(data(), "say hi");
        assertEquals("", run("entities"));
        run("frame 0 64 0 north", "op shift-click 0 64 0", "op /ifc setbg stone");
        assertHas(run("op break 0 64 0"), "[ann] NOTICE » An Item Frame with the ID world0640NORTH was broken by op and removed from ItemFrameCommands' data.yml.");
        // With its only entry gone, data.yml is saved as an empty file.
        assertEquals("", data().trim());
        assertEquals("", run("entities"));
        // Breaking the frame also ends op's editing of it.
        assertHas(run("op /ifc setcmd say hi"), "[op] ERROR » You are not editing an Item Frame.");
    }
}
