/*
 * Finds the running server for a player or a command source, and tells an integrated server apart
 * from a dedicated one.
 */
package torvania.cobbleapi.util;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TeamServer {
    private TeamServer() {
    }

    public static MinecraftServer server(ServerPlayer player) {
        return ((ServerLevel) player.level()).getServer();
    }

    /**
     * Falls back to the source's entity; returns null when that is not a player, which
     * isIntegrated treats as false.
     */
    public static MinecraftServer server(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        if (server != null) {
            return server;
        }
        Entity entity = source.getEntity();
        if (entity instanceof ServerPlayer player) {
            return server(player);
        }
        return null;
    }

    public static boolean isIntegrated(CommandSourceStack source) {
        MinecraftServer server = server(source);
        return server != null && !server.isDedicatedServer();
    }
}
