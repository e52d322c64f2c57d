/*
 * Drives the KiwisHomes plug-in end to end by loading its compiled classes into a new Server
 * rooted in a JUnit temporary folder and feeding it console lines such as join, perm, move, chat,
 * click and quit. The helpers run and ticks clear the one shared output buffer, advance the
 * scheduler and return only what was printed since then, so the assertions match substrings of
 * printed menus, messages and teleports. The plug-in's files under plugins/KiwisHomes are read and
 * edited directly to check what it writes and what it reads back. start runs before each test, and
 * a test may call it again to restart on the same folder.
 */
package com.draviria.homes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs KiwisHomes in the stand-in server, as its console lines do. */
class KiwisHomesTest {
    @TempDir
    File root;
    /**
     * Collects every line the server prints, read and written as UTF-8 so the § colour sign and
     * symbols such as ✈ compare exactly.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes each printed line reach the buffer at once, and the new Server also
        // becomes the one that Bukkit's static methods use.
        server = new Server(root, new PrintStream(output, true, UTF_8));
        // target/classes must already hold the compiled plugin.yml and main class, because load
        // throws when plugin.yml is missing.
        server.load(new File("target/classes"));
    }

    /** Carries out the lines, then one tick, and gives what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.line(line);
        server.tick(1);
        return output.toString(UTF_8);
    }

    /**
     * Advances only the scheduler and returns what those ticks print; the tests count 20 ticks as
     * one second of countdown.
     */
    private String ticks(int ticks) {
        output.reset();
        server.tick(ticks);
        return output.toString(UTF_8);
    }

    private Path file(String name) {
        // The server puts a plug-in's folder at plugins/ plus the name given in plugin.yml, so
        // this path expects that name to be KiwisHomes.
        return root.toPath().resolve("plugins/KiwisHomes/" + name);
    }

    private static void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), () -> "no «" + part + "» in:\n" + output);
    }

    /** Alice joins with one home slot, walks to x 64 z and sets home 1 with that name. */
    private void aliceSetsHome(String name, int x, int z) {
        // Slot 10 is the first home bed, and the chat line after that click is taken as the home's
        // name rather than broadcast.
        run("join Alice", "perm Alice kiwi.homes.1", "move Alice " + x + " 64 " + z, "chat Alice /homes", "click Alice 10", "chat Alice " + name);
    }

    @Test
    void firstStartWritesFilesAndRestartKeepsHomesAndEditedGui() throws Exception {
        // On first enable the plug-in writes default config.yml and gui.yml and leaves data.yml
        // present but empty.
        assertHas(Files.readString(file("config.yml")), "prefix: \"&c[Homes]&7: \"");
        assertHas(Files.readString(file("gui.yml")), "title: '&cMy Homes &7| Page {page}'", "material: LIGHT_GRAY_BED");
        assertEquals(0, Files.size(file("data.yml")));

        aliceSetsHome("Base", 3, 4);
        // gui.yml is edited while the plug-in runs so that the last check can show that stopping
        // does not overwrite it.
        Files.writeString(file("gui.yml"), Files.readString(file("gui.yml")).replace("&cMy Homes", "&9Our Homes"));
        server.line("stop");
        assertHas(Files.readString(file("data.yml")), "name: Base");

        // A second Server on the same folder loads the plug-in again; Alice's UUID comes from her
        // name, so her saved home is found.
        start();
        // The edited title comes through with & codes turned into §, and slot 10 now shows a set
        // home as a RED_BED.
        assertHas(run("join Alice", "chat Alice /homes", "click Alice 10"), "[Alice opens] §9Our Homes §7| Page 1", "10 RED_BED §cBase");
        // The countdown takes 100 ticks, which is five seconds at 20 ticks each.
        assertHas(ticks(100), "[Alice teleported] 3.0 64.0 4.0");
        assertHas(Files.readString(file("gui.yml")), "&9Our Homes");
    }

    @Test
    void homesOpensTheFirstPageForPlayersOnly() {
        String menu = run("join Alice", "perm Alice kiwi.homes.2", "chat Alice /homes");
        assertHas(menu, "[Alice opens] §cMy Homes §7| Page 1\n  0 BLACK_STAINED_GLASS_PANE  \n",
                "  10 LIGHT_GRAY_BED §fSet Home #1 [§7Click to create a new home here!]", "  12 BLACK_BED §cLocked Slot #3",
                "  20 GRAY_DYE §7Delete Home [§7Home is not set.]", "  21 GRAY_DYE §7Locked", "Your Home Limit: §c2", "  32 ARROW");
        assertFalse(menu.contains("30 ARROW"));
        // From the console the command prints only its usage line, which Command.execute sends
        // when the executor returns false, so no menu opens.
        assertEquals("[console] /homes\n", run("homes"));
    }

    @Test
    void arrowsTurnBetweenPagesOneAndFour() {
        // 28 slots at seven beds a page, in slots 10 to 16, make four pages: page 2 starts at home
        // 8, page 3 at home 15, and page 4 ends with home 28 in slot 16.
        run("join Alice", "perm Alice kiwi.homes.28", "chat Alice /homes");
        assertEquals("", run("click Alice 30"));
        assertHas(run("click Alice 32"), "Page 2", "10 LIGHT_GRAY_BED §fSet Home #8", "30 ARROW");
        String last = run("click Alice 32", "click Alice 32");
        assertHas(last, "Page 4", "16 LIGHT_GRAY_BED §fSet Home #28");
        // The output holds both pages' listings, so only the text after the last opens line is
        // checked for a next arrow.
        assertFalse(last.substring(last.lastIndexOf("opens")).contains("32 ARROW"));
        assertEquals("", run("click Alice 32"));
        assertHas(run("click Alice 30"), "Page 3", "10 LIGHT_GRAY_BED §fSet Home #15");
    }

    @Test
    void chatLineAfterClickingAnEmptyBedNamesTheHome() throws IOException {
        // Bob is online so that a broadcast of Alice's name line would show up in the output.
        run("join Bob");
        String asked = run("join Alice", "perm Alice kiwi.homes.1", "move Alice 5 64 7", "chat Alice /homes", "click Alice 10");
        assertHas(asked, "[Alice closes menu]", "[Alice] §c[Homes]§7: §fPlease enter a name for your new home in chat:");

        String set = run("chat Alice My Base");
        assertFalse(set.contains("<Alice>"));
        assertHas(set, "§fHome §cMy Base §fsuccessfully set at your location!", "  10 RED_BED §cMy Base [§7Click to teleport!]");
        // The home is saved to data.yml at once, with the coordinates from her move, x 5 and z 7.
        assertHas(Files.readString(file("data.yml")), "x: 5.0", "z: 7.0", "name: My Base");
    }

    @Test
    void lockedBedsUnsetDyesAndOwnInventoryDoNothingButTell() {
        run("join Alice", "perm Alice kiwi.homes.1", "chat Alice /homes");
        // With kiwi.homes.1 only, slot 11 holds the locked bed for home 2.
        assertHas(run("click Alice 11"), "[Alice closes menu]", "[Alice] §c[Homes]§7: §mYou do not have permission to unlock Home #2!",
                "[Alice] §c[Homes]§7: §7Purchase a rank or upgrade to unlock more home slots.");
        run("chat Alice /homes");
        // Slot 19 is the delete dye below bed 10, and home 1 is not set.
        assertHas(run("click Alice 19"), "§fThis home is not set or is locked!");
        // Raw slot 46 is expected to fall past the menu, in Alice's own inventory, where a click
        // prints nothing.
        assertEquals("", run("click Alice 46"));
    }

    @Test
    void teleportCountsDownAllowsHalfABlockThenMoves() {
        aliceSetsHome("Base", 5, 5);
        // Moving 0.4 blocks from where the countdown began stays under half a block, so the
        // countdown goes on.
        String start = run("move Alice 0 64 0", "chat Alice /homes", "click Alice 10", "move Alice 0.4 64 0");
        assertHas(start, "[Alice closes menu]", "§fTeleporting to §cBase", "[Alice actionbar] §c✈ §fTeleporting in §c5§fs.");
        // These 80 ticks cover the seconds from 4 down to 1 without finishing.
        String countdown = ticks(80);
        assertHas(countdown, "§c4§fs", "§c3§fs", "§c2§fs", "§c1§fs");
        assertFalse(countdown.contains("teleported"));
        assertHas(ticks(20), "[Alice teleported] 5.0 64.0 5.0", "[Alice actionbar] §c✈ §fWelcome to §cBase§f!");
    }

    @Test
    void movingOrQuittingStopsTheTeleport() {
        aliceSetsHome("Base", 5, 5);
        run("move Alice 0 64 0", "chat Alice /homes", "click Alice 10");
        // 0.6 blocks is past half a block, so the countdown is cancelled within the next 20 ticks.
        run("move Alice 0.6 64 0");
        assertHas(ticks(20), "[Alice actionbar] §c[✘] §fTeleportation cancelled!", "§fTeleportation cancelled because you moved.");
        assertFalse(ticks(120).contains("teleported"));

        run("chat Alice /homes", "click Alice 10", "quit Alice");
        // Quitting in the middle of the countdown leaves no countdown lines and no teleport.
        assertEquals("", ticks(120));
    }

    @Test
    void deletionTakesTwoConfirmsInOneMenuAndBackReturns() throws IOException {
        aliceSetsHome("Base", 0, 0);
        // The dye under a set home opens the confirm menu, where slot 11 confirms and slot 15 goes
        // back.
        assertHas(run("click Alice 19"), "[Alice opens] §cConfirm Deletion", "11 GREEN_STAINED_GLASS_PANE", "15 RED_STAINED_GLASS_PANE");
        assertHas(run("click Alice 11", "click Alice 15"), "quickly to delete!", "[Alice opens] §cMy Homes §7| Page 1");
        // Going back dropped the first confirm, so this click only arms again and the home stays
        // in data.yml.
        assertHas(run("click Alice 19", "click Alice 11"), "§fClick confirm again quickly to delete!");
        assertHas(Files.readString(file("data.yml")), "name: Base");
        // A second confirm in the same menu deletes the home and reopens the main menu with an
        // empty bed.
        assertHas(run("click Alice 11"), "§fHome successfully deleted!", "10 LIGHT_GRAY_BED §fSet Home #1");
        assertFalse(Files.readString(file("data.yml")).contains("Base"));
    }

    @Test
    void secondConfirmAfterThreeSecondsOnlyArmsAgain() throws Exception {
        aliceSetsHome("Base", 0, 0);
        run("click Alice 19", "click Alice 11");
        // Thread.sleep waits in real time with no ticks, so the quick-confirm window is measured
        // by the clock, not by the scheduler.
        Thread.sleep(3100);
        assertHas(run("click Alice 11"), "§fClick confirm again quickly to delete!");
        assertHas(Files.readString(file("data.yml")), "name: Base");
    }

    @Test
    void reloadNeedsAdminAndRereadsConfigAndGui() throws IOException {
        run("join Alice");
        assertEquals("[Alice] /kiwishomes reload\n", run("chat Alice /kiwishomes reload"));
        assertEquals("[console] /kiwishomes reload\n", run("kiwishomes"));
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("&c[Homes]", "&9[Kiwi]"));
        Files.writeString(file("gui.yml"), Files.readString(file("gui.yml")).replace("&cMy Homes", "&9Our Homes"));

        // The reply already uses the new prefix, so reload reads config.yml before it answers.
        assertEquals("[console] §9[Kiwi]§7: §aConfigs and GUI successfully reloaded!\n", run("kiwishomes reload"));
        assertHas(run("perm Alice kiwishomes.admin", "chat Alice /kiwishomes reload"), "[Alice] §9[Kiwi]§7: §aConfigs");
        assertHas(run("chat Alice /homes"), "[Alice opens] §9Our Homes §7| Page 1");
    }

    @Test
    void guiYmlSetsItemsAndTitleWithFallbacks() throws IOException {
        // Lower-case material names are accepted, {name} on an empty bed becomes empty text (the
        // lore reads Slot 2), a section without material keeps the red bed, and DIAMOND, which
        // this Material enum lacks, ends as the default BLACK_BED.
        Files.writeString(file("gui.yml"), String.join("\n", "title: '&6Kiwi {page}'", "items:",
                "  empty-home-bed: {material: green_stained_glass_pane, name: '&eFree {slot}', lore: ['&7Slot {slot}{name}']}",
                "  unlocked-home-bed: {name: '&a{name}!'}", "  locked-bed: {material: DIAMOND}", ""));
        run("kiwishomes reload");
        aliceSetsHome("Base", 0, 0);
        assertHas(run("perm Alice kiwi.homes.2", "chat Alice /homes"), "[Alice opens] §6Kiwi 1", "  10 RED_BED §aBase!\n",
                "  11 GREEN_STAINED_GLASS_PANE §eFree 2 [§7Slot 2]", "  12 BLACK_BED §cLocked Slot #3");
        assertHas(run("click Alice 32"), "[Alice opens] §6Kiwi 2");
    }

    @Test
    void quittingDropsAPendingName() {
        run("join Bob", "join Alice", "perm Alice kiwi.homes.1", "chat Alice /homes", "click Alice 10", "quit Alice");
        String chat = run("join Alice", "chat Alice hello");
        // After rejoining, her first chat line is ordinary chat that Bob receives, not a home
        // name.
        assertHas(chat, "[Bob] <Alice> hello");
        assertFalse(chat.contains("successfully set"));
    }
}
