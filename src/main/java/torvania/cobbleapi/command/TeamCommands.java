/*
 * Registers the player team commands with Brigadier and turns each one into a call on TeamManager
 * or into a chat report read from TeamRecord data. The root literal "teams" holds every
 * subcommand, and a second root "tc" is a short form for team chat. Subcommands that change state
 * pass the caller and their arguments to TeamManager and turn its boolean into the command result
 * 1 or 0. Report subcommands read the caller's team or the shared TeamDataStorage and send styled,
 * translated lines through Messages. Each handler first requires a player source, so a run from
 * console or a command block fails before any team logic runs.
 */
package torvania.cobbleapi.command;

import torvania.cobbleapi.Config;
import torvania.cobbleapi.data.TeamClaim;
import torvania.cobbleapi.data.TeamDataStorage;
import torvania.cobbleapi.data.TeamJoinMode;
import torvania.cobbleapi.data.TeamRecord;
import torvania.cobbleapi.manager.TeamManager;
import torvania.cobbleapi.util.Messages;
import torvania.cobbleapi.util.TeamServer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class TeamCommands {

    private TeamCommands() {
    }

    /**
     * Builds one literal tree and registers it. Arguments parsed with word() take a single token
     * with no spaces, so a team name with a space cannot be typed here. greedyString() takes the
     * rest of the line, so chat messages may contain spaces. "info" has its own executes as well
     * as an optional argument, so "/teams info" shows the caller's team and "/teams info Name"
     * shows a named one. The two "settings" literals map straight to TeamJoinMode constants, and
     * no free-text mode is parsed.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> teams = Commands.literal("teams")
                .then(Commands.literal("create")
                        .then(Commands.argument("nom", StringArgumentType.word())
                                .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "nom")))))
                .then(Commands.literal("disband")
                        .executes(TeamCommands::disband))
                .then(Commands.literal("invite")
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> invite(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("join")
                        .then(Commands.argument("equipe", StringArgumentType.word())
                                .executes(ctx -> join(ctx, StringArgumentType.getString(ctx, "equipe")))))
                .then(Commands.literal("leave")
                        .executes(TeamCommands::leave))
                .then(Commands.literal("kick")
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> kick(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("ban")
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> ban(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("unban")
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> unban(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("list")
                        .executes(TeamCommands::listTeams))
                .then(Commands.literal("members")
                        .executes(TeamCommands::members))
                .then(Commands.literal("info")
                        .executes(TeamCommands::infoSelf)
                        .then(Commands.argument("equipe", StringArgumentType.word())
                                .executes(ctx -> infoTeam(ctx, StringArgumentType.getString(ctx, "equipe")))))
                .then(Commands.literal("settings")
                        .then(Commands.literal("open")
                                .executes(ctx -> settings(ctx, TeamJoinMode.OPEN)))
                        .then(Commands.literal("invite")
                                .executes(ctx -> settings(ctx, TeamJoinMode.INVITE_ONLY))))
                .then(Commands.literal("claim")
                        .executes(TeamCommands::claim))
                .then(Commands.literal("unclaim")
                        .executes(TeamCommands::unclaim))
                .then(Commands.literal("claims")
                        .executes(TeamCommands::claims))
                .then(Commands.literal("chat")
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> chat(ctx, StringArgumentType.getString(ctx, "message")))))
                .then(Commands.literal("help")
                        .executes(TeamCommands::help));

        // "tc" is registered as a separate root, not as an alias of "teams chat". Its literal has
        // no executes of its own, so "/tc" with no message is rejected by the dispatcher as
        // incomplete and never reaches chat.
        dispatcher.register(teams);

        dispatcher.register(Commands.literal("tc")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> chat(ctx, StringArgumentType.getString(ctx, "message")))));
    }

    /**
     * getPlayerOrException throws a CommandSyntaxException when the source has no player entity;
     * Brigadier reports that error to the source, and the handler stops there.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) throws CommandSyntaxException {
        return source.getPlayerOrException();
    }

    /**
     * Like the other state-changing handlers below, this maps TeamManager's boolean onto
     * Brigadier's int result: 1 for success, 0 for failure. The outcome messages are left to
     * TeamManager, since nothing here sends one.
     */
    private static int create(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return TeamManager.createTeam(requirePlayer(ctx.getSource()), name) ? 1 : 0;
    }

    private static int disband(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return TeamManager.disbandTeam(requirePlayer(ctx.getSource())) ? 1 : 0;
    }

    private static int invite(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        return TeamManager.invitePlayer(requirePlayer(ctx.getSource()), target) ? 1 : 0;
    }

    private static int join(CommandContext<CommandSourceStack> ctx, String teamName) throws CommandSyntaxException {
        return TeamManager.joinTeam(requirePlayer(ctx.getSource()), teamName) ? 1 : 0;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return TeamManager.leaveTeam(requirePlayer(ctx.getSource())) ? 1 : 0;
    }

    private static int kick(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        return TeamManager.kickPlayer(requirePlayer(ctx.getSource()), target) ? 1 : 0;
    }

    private static int ban(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        return TeamManager.banPlayer(requirePlayer(ctx.getSource()), target) ? 1 : 0;
    }

    private static int unban(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        return TeamManager.unbanPlayer(requirePlayer(ctx.getSource()), target) ? 1 : 0;
    }

    private static int settings(CommandContext<CommandSourceStack> ctx, TeamJoinMode mode) throws CommandSyntaxException {
        return TeamManager.setJoinMode(requirePlayer(ctx.getSource()), mode) ? 1 : 0;
    }

    private static int claim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return TeamManager.claimChunk(requirePlayer(ctx.getSource())) ? 1 : 0;
    }

    private static int unclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return TeamManager.unclaimChunk(requirePlayer(ctx.getSource())) ? 1 : 0;
    }

    private static int chat(CommandContext<CommandSourceStack> ctx, String message) throws CommandSyntaxException {
        // greedyString can still yield text made only of spaces, for example "/tc" followed by
        // three spaces. isBlank rejects that with an error key and result 0 before anything is
        // passed to sendTeamChat.
        if (message.isBlank()) {
            requirePlayer(ctx.getSource()).sendSystemMessage(Messages.error("cobbleapi.team.chat_empty"));
            return 0;
        }
        TeamManager.sendTeamChat(requirePlayer(ctx.getSource()), message);
        return 1;
    }

    /**
     * Lists every team in storage, sorted by display name without regard to case, so "alpha" comes
     * before "Beta". An empty list still counts as success (1) and sends an info line in place of
     * the header.
     */
    private static int listTeams(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        TeamDataStorage data = TeamManager.storage(player);
        List<TeamRecord> teams = data.allTeams().stream()
                .sorted(Comparator.comparing(TeamRecord::displayName, String.CASE_INSENSITIVE_ORDER))
                .toList();

        if (teams.isEmpty()) {
            player.sendSystemMessage(Messages.info("cobbleapi.team.list_empty"));
            return 1;
        }

        player.sendSystemMessage(Messages.highlight("cobbleapi.team.list_header", teams.size()));
        for (TeamRecord team : teams) {
            // The owner UUID is resolved to a name once for each team, using the caller's server.
            // Each entry line is two spaces, the display name in bold aqua, a gray dash, then the
            // translated entry with member count, owner name and join-mode label.
            String owner = TeamManager.playerName(TeamServer.server(player), team.owner());
            String mode = TeamManager.joinModeLabel(team.joinMode());
            player.sendSystemMessage(Component.literal("  ")
                    .append(Component.literal(team.displayName()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                    .append(Component.literal(" \u2014 ").withStyle(ChatFormatting.GRAY))
                    .append(Component.translatable("cobbleapi.team.list_entry",
                            team.members().size(), owner, mode).withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * Shows the caller's own team, or fails with 0 when the caller has none.
     */
    private static int members(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        Optional<TeamRecord> teamOpt = TeamManager.teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return 0;
        }
        TeamRecord team = teamOpt.get();
        player.sendSystemMessage(Messages.highlight("cobbleapi.team.members_header",
                team.displayName(), team.members().size()));
        // The sort key is the resolved player name, so names are looked up in the comparator and
        // again in forEach for each member.
        team.members().stream()
                .sorted(Comparator.comparing(id -> TeamManager.playerName(TeamServer.server(player), id), String.CASE_INSENSITIVE_ORDER))
                .forEach(memberId -> {
                    String name = TeamManager.playerName(TeamServer.server(player), memberId);
                    // A member counts as online when the server's player list returns a player for
                    // that UUID.
                    boolean online = TeamServer.server(player).getPlayerList().getPlayer(memberId) != null;
                    boolean owner = team.isOwner(memberId);
                    // The owner key takes precedence, so the owner is always shown as owner
                    // whether online or offline. The online/offline key only applies to other
                    // members.
                    String key = owner ? "cobbleapi.team.member_owner"
                            : (online ? "cobbleapi.team.member_online" : "cobbleapi.team.member_offline");
                    player.sendSystemMessage(Messages.info(key, name));
                });

        // The ban list is shown only to the team owner and only when it is non-empty. Names are
        // resolved, sorted without regard to case and joined with ", ", for example "Alex, bob,
        // Carl".
        if (team.isOwner(player.getUUID()) && !team.banned().isEmpty()) {
            String banned = team.banned().stream()
                    .map(id -> TeamManager.playerName(TeamServer.server(player), id))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .collect(Collectors.joining(", "));
            player.sendSystemMessage(Messages.warning("cobbleapi.team.banned_list", banned));
        }
        return 1;
    }

    /**
     * Reports on the caller's own team through sendTeamInfo; a caller with no team gets the same
     * not_in_team error as members and claims.
     */
    private static int infoSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        Optional<TeamRecord> teamOpt = TeamManager.teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return 0;
        }
        sendTeamInfo(player, teamOpt.get());
        return 1;
    }

    /**
     * Looks the name up directly in storage rather than through the caller's team, so any team can
     * be inspected. The not_found error echoes the typed name back.
     */
    private static int infoTeam(CommandContext<CommandSourceStack> ctx, String teamName) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        Optional<TeamRecord> teamOpt = TeamManager.storage(player).getTeam(teamName);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_found", teamName));
            return 0;
        }
        sendTeamInfo(player, teamOpt.get());
        return 1;
    }

    /**
     * Sends six lines: header, owner, members, mode, claims and online count. The member and claim
     * counts are paired with Config.MAX_TEAM_SIZE and Config.MAX_CLAIMS_PER_TEAM, read at call
     * time. A change to those settings shows up on the next call, without any re-registration.
     */
    private static void sendTeamInfo(ServerPlayer player, TeamRecord team) {
        String owner = TeamManager.playerName(TeamServer.server(player), team.owner());
        String mode = TeamManager.joinModeLabel(team.joinMode());
        player.sendSystemMessage(Messages.highlight("cobbleapi.team.info_header", team.displayName()));
        player.sendSystemMessage(Messages.info("cobbleapi.team.info_owner", owner));
        player.sendSystemMessage(Messages.info("cobbleapi.team.info_members",
                team.members().size(), Config.MAX_TEAM_SIZE.get()));
        player.sendSystemMessage(Messages.info("cobbleapi.team.info_mode", mode));
        player.sendSystemMessage(Messages.info("cobbleapi.team.info_claims",
                team.claims().size(), Config.MAX_CLAIMS_PER_TEAM.get()));
        // The online figure is the size of the collection TeamManager.onlineMembers returns for
        // this team on the caller's server.
        int online = TeamManager.onlineMembers(TeamServer.server(player), team).size();
        player.sendSystemMessage(Messages.info("cobbleapi.team.info_online", online));
    }

    /**
     * Lists the claims of the caller's team. No team gives 0; a team with no claims gives an info
     * line and still returns 1.
     */
    private static int claims(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        Optional<TeamRecord> teamOpt = TeamManager.teamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.team.not_in_team"));
            return 0;
        }
        TeamRecord team = teamOpt.get();
        if (team.claims().isEmpty()) {
            player.sendSystemMessage(Messages.info("cobbleapi.team.claims_empty"));
            return 1;
        }
        player.sendSystemMessage(Messages.highlight("cobbleapi.team.claims_header",
                team.claims().size(), Config.MAX_CLAIMS_PER_TEAM.get()));
        // Claims are ordered by TeamClaim::key so the listing order is stable between calls. Each
        // entry shows the dimension path and the chunk X and Z coordinates.
        team.claims().values().stream()
                .sorted(Comparator.comparing(TeamClaim::key))
                .forEach(claim -> player.sendSystemMessage(Messages.info("cobbleapi.team.claims_entry",
                        claim.dimensionPath(), claim.chunkX(), claim.chunkZ())));
        return 1;
    }

    /**
     * Usage strings are fixed text, while the descriptions are translation keys. The list has to
     * be kept in step with the tree in register by hand, since nothing links the two. Several
     * subcommands share one line: ban|unban, open|invite, and claim|unclaim|claims.
     */
    private static int help(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        player.sendSystemMessage(Messages.prefix()
                .append(Component.translatable("cobbleapi.team.help.title")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        sendHelp(player, "/teams create <nom>", "cobbleapi.team.help.create");
        sendHelp(player, "/teams disband", "cobbleapi.team.help.disband");
        sendHelp(player, "/teams invite <joueur>", "cobbleapi.team.help.invite");
        sendHelp(player, "/teams join <equipe>", "cobbleapi.team.help.join");
        sendHelp(player, "/teams leave", "cobbleapi.team.help.leave");
        sendHelp(player, "/teams kick <joueur>", "cobbleapi.team.help.kick");
        sendHelp(player, "/teams ban|unban <joueur>", "cobbleapi.team.help.ban");
        sendHelp(player, "/teams members", "cobbleapi.team.help.members");
        sendHelp(player, "/teams list", "cobbleapi.team.help.list");
        sendHelp(player, "/teams info [equipe]", "cobbleapi.team.help.info");
        sendHelp(player, "/teams settings open|invite", "cobbleapi.team.help.settings");
        sendHelp(player, "/teams claim|unclaim|claims", "cobbleapi.team.help.claims");
        sendHelp(player, "/tc <message>", "cobbleapi.team.help.chat");
        return 1;
    }

    /**
     * Each help line is two spaces of indent, the usage in gold, then a translated separator and
     * the translated description, both in gray.
     */
    private static void sendHelp(ServerPlayer player, String command, String key) {
        player.sendSystemMessage(Component.literal("  ")
                .append(Component.literal(command).withStyle(ChatFormatting.GOLD))
                .append(Component.translatable("cobbleapi.help.separator").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY)));
    }
}
