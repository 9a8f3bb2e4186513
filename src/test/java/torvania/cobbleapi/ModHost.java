package torvania.cobbleapi;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;

/**
 * The host's part for the tests: the mod loaded once per JVM as FML does, and a new server on its
 * own saves for each test. Players are named per test, since the mod's managers keep static state.
 */
final class ModHost {
    static final ModContainer CONTAINER = new ModContainer(cobbleapi.MODID);

    static {
        new cobbleapi(BusBuilder.builder().build(), CONTAINER);
    }

    private ModHost() {
    }

    static MinecraftServer server(boolean dedicated) {
        return server(dedicated, new HashMap<>());
    }

    static MinecraftServer server(boolean dedicated, Map<String, CompoundTag> saves) {
        return new MinecraftServer(dedicated, saves);
    }

    static ServerPlayer join(MinecraftServer server, String name, int permissionLevel) {
        return server.getPlayerList().placeNewPlayer(name, permissionLevel);
    }

    static ServerPlayer join(MinecraftServer server, String name) {
        return join(server, name, 0);
    }

    static void run(ServerPlayer player, String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** What the player was told in chat since the last call, one line per message. */
    static String said(ServerPlayer player) {
        String text = player.chat.stream().map(Component::getString).collect(Collectors.joining("\n"));
        player.chat.clear();
        return text;
    }
}
