/*
 * Cancels block breaks and placements by server players inside a claimed chunk unless the player
 * passes the admin check or belongs to the owning team. Both handlers follow the same path. They
 * turn the block position into a claim, look up the owning team in the overworld's team storage,
 * and compare team keys. On a mismatch they cancel the event and tell the player which team holds
 * the chunk.
 */
package torvania.cobbleapi.handler;

import torvania.cobbleapi.data.TeamClaim;
import torvania.cobbleapi.data.TeamDataStorage;
import torvania.cobbleapi.data.TeamRecord;
import torvania.cobbleapi.manager.TeamManager;
import torvania.cobbleapi.util.Messages;
import torvania.cobbleapi.util.TeamPermissions;
import torvania.cobbleapi.util.TeamServer;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Enforces team chunk claims: prevents non-members from breaking or placing
 * blocks inside a claim held by a team.
 */
public final class TeamClaimHandler {
    private TeamClaimHandler() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Client-side levels and non-player breakers return early, so this handler only ever
        // blocks server players.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (TeamPermissions.isAdmin(player)) return;

        // Claim data is always read from the overworld's storage, whatever level the block is in;
        // the dimension travels inside the claim instead.
        TeamClaim claim = TeamClaim.at(level, event.getPos().getX(), event.getPos().getZ());
        TeamDataStorage data = TeamDataStorage.get(TeamServer.server(player).overworld());
        TeamRecord owner = data.findTeamOwningClaim(claim.dimension(), claim.chunkX(), claim.chunkZ());
        // Unclaimed chunks allow any action.
        if (owner == null) {
            return;
        }

        Optional<TeamRecord> playerTeam = TeamManager.teamOf(player);
        // Access is decided by comparing team keys, so any member of the owning team may build,
        // not only its owner.
        if (playerTeam.isPresent() && playerTeam.get().key().equals(owner.key())) {
            return;
        }

        event.setCanceled(true);
        player.sendSystemMessage(Messages.error("cobbleapi.team.claim_protected", owner.displayName()));
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The place event reports a generic entity, so placements by non-player entities are never
        // cancelled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (TeamPermissions.isAdmin(player)) return;

        TeamClaim claim = TeamClaim.at(level, event.getPos().getX(), event.getPos().getZ());
        TeamDataStorage data = TeamDataStorage.get(TeamServer.server(player).overworld());
        TeamRecord owner = data.findTeamOwningClaim(claim.dimension(), claim.chunkX(), claim.chunkZ());
        if (owner == null) {
            return;
        }

        Optional<TeamRecord> playerTeam = TeamManager.teamOf(player);
        if (playerTeam.isPresent() && playerTeam.get().key().equals(owner.key())) {
            return;
        }

        event.setCanceled(true);
        player.sendSystemMessage(Messages.error("cobbleapi.team.claim_protected", owner.displayName()));
    }
}
