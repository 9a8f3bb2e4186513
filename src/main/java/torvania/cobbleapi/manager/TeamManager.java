/*
 * Implements player team actions on top of the overworld's team storage: creating, disbanding,
 * inviting, joining, leaving, kicking, banning, join mode, chunk claims and team chat. Each action
 * looks up the player's team, checks ownership or membership, then changes the record or storage.
 * It reports the outcome through translated messages and returns false after any rejection. Edits
 * made directly on a record's invite or ban sets are followed by setDirty on the storage.
 * Broadcast helpers resolve member ids to online players through the server player list.
 */
package torvania.cobbleapi.manager;

import torvania.cobbleapi.Config;
import torvania.cobbleapi.data.TeamClaim;
import torvania.cobbleapi.data.TeamDataStorage;
import torvania.cobbleapi.data.TeamJoinMode;
import torvania.cobbleapi.data.TeamRecord;
import torvania.cobbleapi.util.Messages;
import torvania.cobbleapi.util.TeamServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Team operations backed by {@link TeamDataStorage}.
 * <p>
 * Invites are stored on the team's {@link TeamRecord}.
 */
public final class TeamManager {
    private TeamManager() {
    }

    /**
     * All team data lives in one storage instance; the player overload always resolves it through
     * the overworld, so the player's dimension does not matter.
     */
    public static TeamDataStorage storage(ServerLevel level) {
        return TeamDataStorage.get(level);
    }

    public static TeamDataStorage storage(ServerPlayer player) {
        return storage(TeamServer.server(player).overworld());
    }

    /**
     * Returns empty when the player belongs to no team; most actions below start with this lookup.
     */
    public static Optional<TeamRecord> teamOf(ServerPlayer player) {
        return storage(player).getTeamByPlayer(player.getUUID());
    }

    /**
     * The scoreboard name is the shown name in every message and in team chat.
     */
    public static String displayName(ServerPlayer player) {
        return player.getScoreboardName();
    }

    public static boolean createTeam(ServerPlayer player, String name) {
        TeamDataStorage data = storage(player);
        UUID playerId = player.getUUID();

        // Checks run in a fixed order and stop at the first failure, so a player already in a team
        // who gives an invalid name only hears about the name.
        if (!TeamDataStorage.isValidTeamName(name)) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.invalid_name"));
            return false;
        }

        if (data.isPlayerInTeam(playerId)) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.already_in_team"));
            return false;
        }

        if (data.isNameTaken(name)) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.name_taken", name));
            return false;
        }

        TeamRecord team = data.createTeam(name, playerId);
        player.sendSystemMessage(Messages.success("cobbleapi.team.created", team.displayName()));
        player.sendSystemMessage(Messages.info("cobbleapi.team.created_hint"));
        return true;
    }

    public static boolean disbandTeam(ServerPlayer player) {
        Optional<TeamRecord> teamOpt = teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        // Only the owner may disband; other members get not_owner.
        if (!team.isOwner(player.getUUID())) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        String name = team.displayName();
        // The broadcast goes out before disbanding, while the member list is still intact; the
        // owner is excluded and gets a separate confirmation.
        broadcastToTeam(TeamServer.server(player), team,
                Messages.warning("cobbleapi.team.disbanded_broadcast", name),
                player.getUUID());
        storage(player).disbandTeam(team);
        player.sendSystemMessage(Messages.success("cobbleapi.team.disbanded", name));
        return true;
    }

    public static boolean invitePlayer(ServerPlayer inviter, ServerPlayer target) {
        Optional<TeamRecord> teamOpt = teamOf(inviter);
        if (teamOpt.isEmpty()) {
            inviter.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(inviter.getUUID())) {
            inviter.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        // Existing members and banned players are refused before the size check.
        if (team.isMember(target.getUUID())) {
            inviter.sendSystemMessage(Messages.error("cobbleapi.team.already_member", displayName(target)));
            return false;
        }

        if (team.isBanned(target.getUUID())) {
            inviter.sendSystemMessage(Messages.error("cobbleapi.team.target_banned", displayName(target)));
            return false;
        }

        // Size is checked here and again in joinTeam, since others may join between invite and
        // acceptance. With MAX_TEAM_SIZE 4 and four members, the invite is refused.
        if (team.members().size() >= Config.MAX_TEAM_SIZE.get()) {
            inviter.sendSystemMessage(Messages.error("cobbleapi.team.full", Config.MAX_TEAM_SIZE.get()));
            return false;
        }

        // The target's membership in some other team is not checked here; joinTeam refuses players
        // who are already in a team.
        team.invites().add(target.getUUID());
        storage(inviter).setDirty();

        inviter.sendSystemMessage(Messages.success("cobbleapi.team.invite_sent", displayName(target)));
        target.sendSystemMessage(Messages.highlight(
                "cobbleapi.team.invite_received",
                team.displayName(),
                displayName(inviter)
        ));
        // The hint shows the team key, the value a player can pass to joinTeam.
        target.sendSystemMessage(Messages.info("cobbleapi.team.invite_hint", team.key()));
        return true;
    }

    public static boolean joinTeam(ServerPlayer player, String teamName) {
        TeamDataStorage data = storage(player);
        UUID playerId = player.getUUID();

        if (data.isPlayerInTeam(playerId)) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.already_in_team"));
            return false;
        }

        // The lookup uses the string exactly as given, and a miss is reported with that same
        // string.
        Optional<TeamRecord> teamOpt = data.getTeam(teamName);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_found", teamName));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (team.isBanned(playerId)) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.banned"));
            return false;
        }

        if (team.members().size() >= Config.MAX_TEAM_SIZE.get()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.full", Config.MAX_TEAM_SIZE.get()));
            return false;
        }

        // An OPEN team admits anyone not banned; otherwise an invite is required. Bans and size
        // are checked first, so an invited but banned player is still refused.
        boolean canJoin = team.joinMode() == TeamJoinMode.OPEN || team.hasInvite(playerId);
        if (!canJoin) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.invite_only"));
            return false;
        }

        // The broadcast comes after the add and excludes the joiner, who gets their own message.
        data.addPlayerToTeam(team, playerId);

        player.sendSystemMessage(Messages.success("cobbleapi.team.joined", team.displayName()));
        broadcastToTeam(TeamServer.server(player), team,
                Messages.info("cobbleapi.team.member_joined", displayName(player)),
                playerId);
        return true;
    }

    public static boolean leaveTeam(ServerPlayer player) {
        Optional<TeamRecord> teamOpt = teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        UUID playerId = player.getUUID();

        // An owner may leave only as the last member; while others remain, ownership has to move
        // first.
        if (team.isOwner(playerId) && team.members().size() > 1) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.owner_must_transfer"));
            return false;
        }

        storage(player).removePlayerFromTeam(team, playerId);

        // The member list is read again after removal, so an owner leaving alone leaves an empty
        // team, which is disbanded instead of kept.
        if (team.members().isEmpty()) {
            storage(player).disbandTeam(team);
            player.sendSystemMessage(Messages.success("cobbleapi.team.disbanded", team.displayName()));
        } else {
            player.sendSystemMessage(Messages.success("cobbleapi.team.left", team.displayName()));
            broadcastToTeam(TeamServer.server(player), team,
                    Messages.info("cobbleapi.team.member_left", displayName(player)),
                    playerId);
        }
        return true;
    }

    /**
     * Only the team owner may kick, and only players in the owner's own team.
     */
    public static boolean kickPlayer(ServerPlayer actor, ServerPlayer target) {
        Optional<TeamRecord> teamOpt = teamOf(actor);
        if (teamOpt.isEmpty()) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(actor.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        if (!team.isMember(target.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_member", displayName(target)));
            return false;
        }

        // The owner cannot be kicked, which also stops an owner from kicking themselves.
        if (team.isOwner(target.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.cannot_kick_owner"));
            return false;
        }

        storage(actor).removePlayerFromTeam(team, target.getUUID());
        target.sendSystemMessage(Messages.warning("cobbleapi.team.kicked", team.displayName()));
        actor.sendSystemMessage(Messages.success("cobbleapi.team.kick_success", displayName(target)));
        // Both the owner and the kicked player are excluded, since each already got a direct
        // message.
        broadcastToTeam(TeamServer.server(actor), team,
                Messages.info("cobbleapi.team.member_kicked", displayName(target)),
                actor.getUUID(),
                target.getUUID());
        return true;
    }

    public static boolean banPlayer(ServerPlayer actor, ServerPlayer target) {
        Optional<TeamRecord> teamOpt = teamOf(actor);
        if (teamOpt.isEmpty()) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(actor.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        // A ban needs no membership: outsiders can be banned ahead of time, and members are
        // removed from the team first.
        if (team.isOwner(target.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.cannot_ban_owner"));
            return false;
        }

        if (team.isMember(target.getUUID())) {
            storage(actor).removePlayerFromTeam(team, target.getUUID());
        }

        team.banned().add(target.getUUID());
        // Any pending invite is withdrawn, so a banned player keeps no open invite.
        team.invites().remove(target.getUUID());
        storage(actor).setDirty();

        target.sendSystemMessage(Messages.error("cobbleapi.team.banned_from", team.displayName()));
        actor.sendSystemMessage(Messages.success("cobbleapi.team.ban_success", displayName(target)));
        return true;
    }

    public static boolean unbanPlayer(ServerPlayer actor, ServerPlayer target) {
        Optional<TeamRecord> teamOpt = teamOf(actor);
        if (teamOpt.isEmpty()) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(actor.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        // remove returns false when the id was not banned, which serves as the not-banned check.
        if (!team.banned().remove(target.getUUID())) {
            actor.sendSystemMessage(Messages.error("cobbleapi.team.not_banned", displayName(target)));
            return false;
        }

        storage(actor).setDirty();
        actor.sendSystemMessage(Messages.success("cobbleapi.team.unban_success", displayName(target)));
        return true;
    }

    public static boolean setJoinMode(ServerPlayer player, TeamJoinMode mode) {
        Optional<TeamRecord> teamOpt = teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(player.getUUID())) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        team.setJoinMode(mode);
        storage(player).setDirty();

        // Any mode other than OPEN reports the invite-only message.
        String key = mode == TeamJoinMode.OPEN
                ? "cobbleapi.team.settings_open"
                : "cobbleapi.team.settings_invite";
        player.sendSystemMessage(Messages.success(key));
        return true;
    }

    public static boolean claimChunk(ServerPlayer player) {
        Optional<TeamRecord> teamOpt = teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(player.getUUID())) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        // The limit is checked before the chunk lookup. With MAX_CLAIMS_PER_TEAM 10 and ten
        // claims, the request is refused even on a chunk the team already owns.
        if (team.claims().size() >= Config.MAX_CLAIMS_PER_TEAM.get()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.claims_full", Config.MAX_CLAIMS_PER_TEAM.get()));
            return false;
        }

        // The claim comes from the player's block position in their current level, so claims carry
        // whichever dimension the player stands in.
        TeamClaim claim = TeamClaim.at(player.level(), player.blockPosition().getX(), player.blockPosition().getZ());
        TeamDataStorage data = storage(player);
        TeamRecord existing = data.findTeamOwningClaim(claim.dimension(), claim.chunkX(), claim.chunkZ());

        // Any existing owner blocks the claim; the team's own chunk only gets a warning instead of
        // an error.
        if (existing != null) {
            if (existing.key().equals(team.key())) {
                player.sendSystemMessage(Messages.warning("cobbleapi.team.claim_already_yours"));
            } else {
                player.sendSystemMessage(Messages.error("cobbleapi.team.claim_taken", existing.displayName()));
            }
            return false;
        }

        // Storage can still refuse the claim, and that refusal is reported as a generic failure.
        if (!data.addClaim(team, claim)) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.claim_failed"));
            return false;
        }

        player.sendSystemMessage(Messages.success("cobbleapi.team.claim_success", claim.chunkX(), claim.chunkZ()));
        return true;
    }

    public static boolean unclaimChunk(ServerPlayer player) {
        Optional<TeamRecord> teamOpt = teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return false;
        }

        TeamRecord team = teamOpt.get();
        if (!team.isOwner(player.getUUID())) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_owner"));
            return false;
        }

        TeamClaim claim = TeamClaim.at(player.level(), player.blockPosition().getX(), player.blockPosition().getZ());
        // Only this team's claims are searched, so a chunk that is unclaimed or held by another
        // team gives the same error.
        if (team.findClaimAt(claim.dimension(), claim.chunkX(), claim.chunkZ()) == null) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.claim_not_yours"));
            return false;
        }

        // The claim built from the player's position is passed on, not the stored instance
        // returned by findClaimAt.
        storage(player).removeClaim(team, claim);
        player.sendSystemMessage(Messages.success("cobbleapi.team.unclaim_success", claim.chunkX(), claim.chunkZ()));
        return true;
    }

    public static void sendTeamChat(ServerPlayer sender, String message) {
        Optional<TeamRecord> teamOpt = teamOf(sender);
        if (teamOpt.isEmpty()) {
            sender.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return;
        }

        TeamRecord team = teamOpt.get();
        // Built from separately styled literal pieces: dark aqua brackets, bold aqua team name,
        // green sender name and white message text.
        Component chat = Component
                .literal("[").withStyle(ChatFormatting.DARK_AQUA)
                .append(Component.literal(team.displayName())
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_AQUA))
                .append(Component.literal(displayName(sender))
                        .withStyle(ChatFormatting.GREEN))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE));

        // Only online members receive the line, and the sender, being a member, sees it too.
        for (ServerPlayer member : onlineMembers(TeamServer.server(sender), team)) {
            member.sendSystemMessage(chat);
        }
    }

    /**
     * Cuts a player's team ties: a sole owner disbands the team, a non-owner member is removed,
     * and an owner with other members is left unchanged.
     */
    public static void clearPlayer(ServerPlayer player) {
        Optional<TeamRecord> teamOpt = teamOf(player);
        if (teamOpt.isEmpty()) {
            return;
        }

        TeamRecord team = teamOpt.get();
        if (team.isOwner(player.getUUID()) && team.members().size() == 1) {
            storage(player).disbandTeam(team);
        } else if (!team.isOwner(player.getUUID())) {
            storage(player).removePlayerFromTeam(team, player.getUUID());
        }
    }

    public static String playerName(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return displayName(online);
        }
        // Offline players fall back to the first eight characters of the UUID string.
        return id.toString().substring(0, 8);
    }

    /**
     * Offline members are skipped, so the list can be empty for a team that still has members.
     */
    public static List<ServerPlayer> onlineMembers(MinecraftServer server, TeamRecord team) {
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID memberId : team.members()) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                online.add(member);
            }
        }
        return online;
    }

    /**
     * Each online member is compared against every excluded id; with no ids passed, every online
     * member receives the message.
     */
    public static void broadcastToTeam(MinecraftServer server, TeamRecord team,
                                       Component message,
                                       UUID... exclude) {
        for (ServerPlayer member : onlineMembers(server, team)) {
            boolean skip = false;
            for (UUID skipId : exclude) {
                if (member.getUUID().equals(skipId)) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                member.sendSystemMessage(message);
            }
        }
    }

    /**
     * Resolves the translated label to a plain string; any mode other than OPEN gets the invite
     * label.
     */
    public static String joinModeLabel(TeamJoinMode mode) {
        return mode == TeamJoinMode.OPEN
                ? Component.translatable("cobbleapi.team.mode.open").getString()
                : Component.translatable("cobbleapi.team.mode.invite").getString();
    }
}
