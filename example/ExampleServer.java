// The example start, a stand-in for the host's part: it loads CobbleAPI as FML does and runs it as a
// Minecraft server does, on the stand-ins in stubs/, reading one line at a time from standard input.
// It is compiled with the stand-ins and left out of the mod's jar. See README.md for the lines.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import torvania.cobbleapi.cobbleapi;
import torvania.cobbleapi.cobbleapiClient;

/**
 * Runs one server from typed lines. main constructs the mod, and on the client path also its
 * client side. It then echoes each line that is not blank and does not start with #, hands it to
 * run, and calls printMessages. printMessages prints what players and the console were told and
 * clears it, so each line's output appears under its echo.
 */
public final class ExampleServer {
    /**
     * World data keyed by name. The same map is passed to every MinecraftServer this object
     * builds, including the one built on restart, so whatever the stopped server kept in it is
     * there for the next one.
     */
    private final Map<String, CompoundTag> saves = new HashMap<>();
    /**
     * Fixed for the whole run: true unless main got singleplayer. A restart reuses it, so the new
     * server is of the same kind.
     */
    private final boolean dedicated;
    /**
     * Not final because a restart line replaces it with a fresh server.
     */
    private MinecraftServer server;

    private ExampleServer(boolean dedicated) {
        this.dedicated = dedicated;
        this.server = new MinecraftServer(dedicated, saves);
    }

    public static void main(String[] args) throws IOException {
        // The mod's log lines at INFO on standard output, also under `mvn -q`, which sets the default level to error.
        System.setProperty("org.slf4j.simpleLogger.log.torvania", "info");
        // The simple logger writes to standard error by default. Sending it to standard output
        // keeps log lines in order with the echoed input and the printed messages.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        // Only an exact first argument singleplayer takes the client path and an integrated
        // server. No argument, or any other one, gives a dedicated server.
        boolean singleplayer = args.length > 0 && args[0].equals("singleplayer");

        // FML's part: a container for the mod, and the mod constructed with its bus and container.
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(cobbleapi.MODID);
        new cobbleapi(modBus, container);
        if (singleplayer) {
            // The client class is registered on the bus before the setup event is posted, so its
            // listener is in place to receive that event.
            new cobbleapiClient(container);
            modBus.register(cobbleapiClient.class);
            modBus.post(new FMLClientSetupEvent());
            // What the mod list's config button opens.
            container.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> {
                // The parent screen is null because there is no screen to return to. The title and
                // each entry are printed, one line each.
                ConfigurationScreen screen = (ConfigurationScreen) factory.createScreen(container, null);
                System.out.println("screen: " + screen.getTitle().getString());
                screen.getEntries().forEach(entry -> System.out.println("screen:   " + entry));
            });
        }

        // Built only after the mod and, when chosen, its client side are set up, so the first
        // server already has the mod in place.
        ExampleServer example = new ExampleServer(!singleplayer);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Trailing spaces stay: they are part of a typed command such as "/tc   ".
            line = line.stripLeading();
            // Skipped lines are not echoed and produce no output. Because leading spaces were
            // stripped first, an indented # line counts as a comment too.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                example.run(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("example: cannot run '" + line + "': " + e.getMessage());
            }
            // Runs even after a failed line, so anything said before the failure is still printed
            // and cleared.
            example.printMessages();
        }
    }

    private void run(String line) {
        // Runs of spaces count as one separator. Trailing empty words are dropped, so trailing
        // spaces vanish from words but stay in line. That is why commands below are cut from line
        // rather than rebuilt from words.
        String[] words = line.split(" +");
        switch (words[0]) {
            // join <name> [level]. The permission level defaults to 0.
            case "join" -> server.getPlayerList().placeNewPlayer(words[1],
                    words.length > 2 ? Integer.parseInt(words[2]) : 0);
            case "leave" -> server.getPlayerList().remove(player(words[1]));
            // Everything from the first slash is run as the server's own source. A console line
            // with no slash gives indexOf -1, and substring(-1) throws an
            // IndexOutOfBoundsException that main reports.
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                    line.substring(line.indexOf('/')));
            case "tick" -> {
                // tick [n], with n defaulting to 1. Messages are printed after every tick, so each
                // appears with the tick that produced it rather than all at the end.
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                    printMessages();
                }
            }
            case "move" -> {
                ServerPlayer player = player(words[1]);
                // move <name> <x> <y> <z> [dimension]. The sixth word is parsed as a resource
                // location in the dimension registry. Without it, the player stays in their
                // current level.
                ServerLevel level = words.length > 5
                        ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[5])))
                        : player.serverLevel();
                // getLevel gives null for a dimension this server does not have. The exception
                // turns that into a reported line instead of a failed teleport.
                if (level == null) {
                    throw new IllegalArgumentException("no dimension " + words[5]);
                }
                // No relative flags and the player's own yaw and pitch, so only the position and
                // possibly the level change.
                player.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Set.of(), player.getYRot(), player.getXRot(), true);
            }
            case "break", "place" -> {
                ServerPlayer player = player(words[1]);
                BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                // place always puts stone. The boolean result reports whether the action went
                // through or was cancelled, for example inside another team's claim.
                boolean done = words[0].equals("break")
                        ? player.breakBlock(pos)
                        : player.placeBlock(pos, Blocks.STONE.defaultBlockState());
                System.out.println("world: " + words[0] + " at " + words[2] + " " + words[3] + " " + words[4]
                        + (done ? " done" : " cancelled"));
            }
            case "restart" -> {
                // Messages produced while stopping are printed before the old server is dropped.
                // After that, printMessages reads from the new server.
                server.stopServer();
                printMessages();
                server = new MinecraftServer(dedicated, saves);
            }
            default -> {
                // Any other line must be "<player> /command". With "Ann /tc   " the command passed
                // on is "/tc   ", trailing spaces included.
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                server.getCommands().performPrefixedCommand(player(words[0]).createCommandSourceStack(),
                        line.substring(line.indexOf('/')));
            }
        }
    }

    private ServerPlayer player(String name) {
        // Looks the name up on the current server. An unknown name becomes an
        // IllegalArgumentException, so main reports it like any other bad line.
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    private void printMessages() {
        // For each player, chat is printed first and then the action bar, labelled apart. The
        // console comes last, after all players.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            print(player.getScoreboardName(), player.chat);
            print(player.getScoreboardName() + " (action bar)", player.actionBar);
        }
        print("console", server.consoleMessages);
    }

    private static void print(String who, List<Component> messages) {
        for (Component message : messages) {
            String url = url(message);
            // A link found anywhere in the message is appended in angle brackets. If the text is
            // empty and there is no link, nothing is printed.
            String text = message.getString() + (url != null ? " <" + url + ">" : "");
            if (!text.isEmpty()) {
                System.out.println(who + ": " + text);
            }
        }
        // Cleared even when every message was empty, so nothing is printed twice.
        messages.clear();
    }

    /** The address that clicking the text opens, if any part of it is a link. */
    private static String url(Component message) {
        // The message's own click event wins. Otherwise its siblings are searched depth first in
        // order, and the first link found is returned. For example, a plain prefix followed by a
        // sibling carrying a click event gives that sibling's value. It returns null when no part
        // has one.
        ClickEvent click = message.getStyle().getClickEvent();
        if (click != null) {
            return click.getValue();
        }
        return message.getSiblings().stream().map(ExampleServer::url)
                .filter(u -> u != null).findFirst().orElse(null);
    }
}
