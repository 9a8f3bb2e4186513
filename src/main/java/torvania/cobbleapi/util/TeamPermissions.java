/*
 * Reads a player's command permission level through a newly built command source: level 2 counts
 * as admin and level 4 as solo host.
 */
package torvania.cobbleapi.util;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class TeamPermissions {

    private TeamPermissions() {
    }

    public static boolean isAdmin(ServerPlayer player) {
        return player.createCommandSourceStack().hasPermission(2);
    }

    public static boolean isSoloHost(ServerPlayer player) {
        return player.createCommandSourceStack().hasPermission(4);
    }

    public static CommandSourceStack source(ServerPlayer player) {
        return player.createCommandSourceStack();
    }
}
