/*
 * Registers the mod's chat commands on the Brigadier dispatcher and implements each handler:
 * teleport requests, random teleport, named homes, admin dimension jumps, home-limit settings,
 * help and the site link. Most handlers first resolve the calling player, then check a cooldown in
 * CooldownManager, read or write that player's record in the CobbleDataStorage held by the
 * overworld, and reply through Messages translation keys. Random teleport runs in two phases: rtp
 * starts a location search alongside a warmup, and finishRtp uses the search result once the
 * warmup completes. Handlers return 1 when they act and 0 when they refuse, which becomes the
 * command result.
 */
package torvania.cobbleapi.command;

import torvania.cobbleapi.Config;
import torvania.cobbleapi.cobbleapi;
import torvania.cobbleapi.data.CobbleDataStorage;
import torvania.cobbleapi.data.HomeLocation;
import torvania.cobbleapi.data.PlayerRecord;
import torvania.cobbleapi.data.TeamDataStorage;
import torvania.cobbleapi.manager.CooldownManager;
import torvania.cobbleapi.manager.RtpManager;
import torvania.cobbleapi.manager.TeleportWarmupManager;
import torvania.cobbleapi.manager.TpaManager;
import torvania.cobbleapi.util.Messages;
import torvania.cobbleapi.util.TeamPermissions;
import torvania.cobbleapi.util.TeamServer;
import torvania.cobbleapi.util.TeleportUtil;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * Branche TOUTES les commandes cobbleapi sur le dispatcher Brigadier.
 */
public final class CobbleCommands {

    /**
     * Name used when /sethome or /home is typed with no argument; it is already lowercase and
     * passes isValidHomeName, so it survives normalization unchanged.
     */
    private static final String HOME_DEFAULT = "home";

    /**
     * Only static members; the class is never instantiated.
     */
    private CobbleCommands() {}

    /**
     * Each literal is registered on its own, so the aliases tpyes and tpno are separate commands
     * that call the same handlers. Admin literals use requires, so sources without permission
     * level 2 can neither run nor see them. The integer arguments are bounded to 1..10 by
     * IntegerArgumentType, so applyHomeLimit never receives a value outside that range.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // -- TPA --
        d.register(literal("tpa")
                .then(argument("joueur", EntityArgument.player())
                        .executes(c -> tpa(c, false))));
        // Same argument as /tpa; the only difference is here=true, which is handed unchanged to
        // TpaManager.sendRequest.
        d.register(literal("tpahere")
                .then(argument("joueur", EntityArgument.player())
                        .executes(c -> tpa(c, true))));
        d.register(literal("tpaccept").executes(CobbleCommands::tpAccept));
        d.register(literal("tpyes").executes(CobbleCommands::tpAccept));
        d.register(literal("tpdeny").executes(CobbleCommands::tpDeny));
        d.register(literal("tpno").executes(CobbleCommands::tpDeny));

        // -- RTP --
        d.register(literal("rtp").executes(CobbleCommands::rtp));

        // -- Home --
        d.register(literal("sethome")
                .executes(c -> setHome(c, HOME_DEFAULT))
                .then(argument("nom", StringArgumentType.word())
                        .executes(c -> setHome(c, StringArgumentType.getString(c, "nom")))));
        // A bare /home falls back to HOME_DEFAULT; StringArgumentType.word() accepts a single
        // unquoted word.
        d.register(literal("home")
                .executes(c -> goHome(c, HOME_DEFAULT))
                .then(argument("nom", StringArgumentType.word())
                        .executes(c -> goHome(c, StringArgumentType.getString(c, "nom")))));
        // Unlike /home and /sethome there is no bare branch, so /delhome without a name fails at
        // parsing.
        d.register(literal("delhome")
                .then(argument("nom", StringArgumentType.word())
                        .executes(CobbleCommands::delHome)));
        d.register(literal("homes").executes(CobbleCommands::listHomes));

        // -- Admin --
        d.register(literal("tpoverworld")
                .requires(s -> s.hasPermission(2))
                .executes(c -> tpDimension(c, Level.OVERWORLD)));
        d.register(literal("tpnether")
                .requires(s -> s.hasPermission(2))
                .executes(c -> tpDimension(c, Level.NETHER)));
        d.register(literal("tpend")
                .requires(s -> s.hasPermission(2))
                .executes(c -> tpDimension(c, Level.END)));
        // Server-wide limit change for operators; applyHomeLimit also broadcasts it to every
        // online player.
        d.register(literal("sethomelimit")
                .requires(s -> s.hasPermission(2))
                .then(argument("limite", IntegerArgumentType.integer(1, 10))
                        .executes(CobbleCommands::setHomeLimit)));
        // Gated by canSetHomeLimit instead of a plain permission level, so a solo host on an
        // integrated server can run it too.
        d.register(literal("homelimit")
                .requires(CobbleCommands::canSetHomeLimit)
                .then(argument("limite", IntegerArgumentType.integer(1, 10))
                        .executes(CobbleCommands::setHomeLimitSolo)));
        // Open to every player; it only reports the caller's count and the limit.
        d.register(literal("gethomelimit").executes(CobbleCommands::getHomeLimit));

        // -- Aide / Site --
        d.register(literal("help").executes(CobbleCommands::help));
        d.register(literal("site").executes(CobbleCommands::site));

        cobbleapi.LOGGER.info("CobbleAPI commands registered.");
    }

    // ------------------------------------------------------------------
    // Aides
    // ------------------------------------------------------------------

    private static ServerPlayer requirePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the console, so
        // every handler that calls this is player-only.
        return source.getPlayerOrException();
    }

    private static CobbleDataStorage storage(ServerPlayer player) {
        // Home data always lives in the storage attached to the overworld, whatever dimension the
        // player stands in, so homes in every dimension share one record per player.
        return CobbleDataStorage.get(TeamServer.server(player).overworld());
    }

    private static String normalizeHomeName(String name) {
        // Locale.ROOT keeps case folding independent of the server's default locale, so "Base"
        // always becomes "base" and names typed in different cases hit the same map key.
        return name.toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------
    // TPA
    // ------------------------------------------------------------------

    private static int tpa(CommandContext<CommandSourceStack> ctx, boolean here) throws CommandSyntaxException {
        // The cooldown check runs before the target is resolved, so a player still on cooldown
        // gets the cooldown message even if the named player does not exist.
        ServerPlayer requester = requirePlayer(ctx.getSource());
        int tpaCooldown = Config.TPA_COOLDOWN_SECONDS.get();
        int tpaRemaining = CooldownManager.tpaRemaining(requester.getUUID(), tpaCooldown);
        if (tpaRemaining > 0) {
            requester.sendSystemMessage(Messages.warning("cobbleapi.tpa.cooldown", tpaRemaining));
            return 0;
        }
        // Throws CommandSyntaxException if the selector matches no online player.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "joueur");
        // The cooldown is recorded only when TpaManager reports the request was sent; a refused
        // request leaves the requester free to try again at once.
        if (TpaManager.sendRequest(requester, target, here)) {
            CooldownManager.setTpa(requester.getUUID());
        }
        return 1;
    }

    private static int tpAccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Accept and deny carry no arguments; TpaManager works out which pending request belongs
        // to the caller.
        TpaManager.accept(requirePlayer(ctx.getSource()));
        return 1;
    }

    private static int tpDeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        TpaManager.deny(requirePlayer(ctx.getSource()));
        return 1;
    }

    // ------------------------------------------------------------------
    // RTP
    // ------------------------------------------------------------------

    private static int rtp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());

        // Checked first so a second /rtp cannot start a parallel search and warmup while one is
        // already running.
        if (TeleportWarmupManager.hasPending(player)) {
            player.sendSystemMessage(Messages.error("cobbleapi.rtp.already_pending"));
            return 0;
        }

        int cooldown = Config.RTP_COOLDOWN_SECONDS.get();
        int remaining = CooldownManager.rtpRemaining(player.getUUID(), cooldown);
        if (remaining > 0) {
            player.sendSystemMessage(Messages.warning("cobbleapi.rtp.cooldown", remaining));
            return 0;
        }

        // Random teleport is only offered from the overworld, and finishRtp teleports into the
        // overworld.
        if (!player.level().dimension().equals(Level.OVERWORLD)) {
            player.sendSystemMessage(Messages.error("cobbleapi.rtp.overworld_only"));
            return 0;
        }

        int warmup = Config.RTP_WARMUP_SECONDS.get();
        // The search starts before the warmup, so the warmup time overlaps the search and
        // finishRtp can read the result when the countdown ends.
        RtpManager.beginSearch(player);
        TeleportWarmupManager.start(
                player,
                TeleportWarmupManager.Kind.RTP,
                warmup,
                () -> finishRtp(player),
                canceled -> {
                    // When the warmup is cancelled, the search state is dropped so a later /rtp
                    // starts fresh.
                    RtpManager.clear(player.getUUID());
                    canceled.sendSystemMessage(Messages.warning("cobbleapi.rtp.cancel_move"));
                }
        );
        return 1;
    }

    private static void finishRtp(ServerPlayer player) {
        // Re-checked at the end of the warmup because the player may have died or changed
        // dimension while waiting; the search state is cleared in that case.
        if (!player.isAlive() || !player.level().dimension().equals(Level.OVERWORLD)) {
            RtpManager.clear(player.getUUID());
            player.sendSystemMessage(Messages.error("cobbleapi.rtp.cancelled"));
            return;
        }

        Optional<Vec3> pos = RtpManager.getResult(player.getUUID());
        // The search may not have produced a location by the time the warmup ends; the command
        // then fails and no cooldown is set.
        if (pos.isEmpty()) {
            player.sendSystemMessage(Messages.error("cobbleapi.rtp.no_location"));
            return;
        }
        ServerLevel overworld = TeamServer.server(player).overworld();
        Vec3 destination = pos.get();
        TeleportUtil.teleport(player, overworld, destination.x, destination.y, destination.z);
        // The cooldown starts only after a completed teleport, so failed or cancelled attempts do
        // not lock the player out.
        CooldownManager.setRtp(player.getUUID());
        // Sends an empty action-bar message, overwriting whatever text is currently shown there.
        player.displayClientMessage(Component.empty(), true);
        // The cast truncates toward zero, so x = -12.7, z = 300.9 is reported as -12, 300.
        player.sendSystemMessage(Messages.success("cobbleapi.rtp.success",
                (int) destination.x, (int) destination.z));
    }

    // ------------------------------------------------------------------
    // Homes
    // ------------------------------------------------------------------

    private static int setHome(CommandContext<CommandSourceStack> ctx, String rawName) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        String name = normalizeHomeName(rawName);
        // Validation runs after lowercasing, so uppercase input is accepted and stored in
        // lowercase.
        if (!isValidHomeName(name)) {
            player.sendSystemMessage(Messages.error("cobbleapi.home.invalid_name"));
            return 0;
        }

        CobbleDataStorage data = storage(player);
        PlayerRecord record = data.getOrCreate(player.getUUID());
        int limit = data.getHomeLimit();

        // Overwriting an existing name is allowed even at the limit. Example with limit 3 and
        // homes a, b, c: /sethome b updates it, while /sethome d is refused.
        if (!record.homes().containsKey(name) && record.homes().size() >= limit) {
            player.sendSystemMessage(Messages.error("cobbleapi.home.limit_reached", limit));
            return 0;
        }

        // Captured before put so the reply can distinguish a new home from an update.
        boolean existed = record.homes().containsKey(name);
        // Stores the dimension and the facing direction along with the position, so goHome can
        // restore all of them.
        HomeLocation home = new HomeLocation(name,
                player.level().dimension(),
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot());
        record.homes().put(name, home);
        // Marking the storage dirty makes the changed record get written when the world is saved.
        data.setDirty();

        String key = existed ? "cobbleapi.home.set_updated" : "cobbleapi.home.set_created";
        // The count is read after put, so a newly created home is included in the total shown.
        player.sendSystemMessage(Messages.success(key, name, record.homes().size(), limit));
        return 1;
    }

    /**
     * The name is not validated here; a name that could never have been saved simply falls through
     * to the not-found reply.
     */
    private static int goHome(CommandContext<CommandSourceStack> ctx, String rawName) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        String name = normalizeHomeName(rawName);
        // The cooldown is checked before the lookup and recorded only after a successful teleport,
        // so a missing home or missing dimension costs nothing.
        int cooldown = Config.HOME_COOLDOWN_SECONDS.get();
        int remaining = CooldownManager.homeRemaining(player.getUUID(), cooldown);
        if (remaining > 0) {
            player.sendSystemMessage(Messages.warning("cobbleapi.home.cooldown", remaining));
            return 0;
        }
        CobbleDataStorage data = storage(player);
        PlayerRecord record = data.getOrCreate(player.getUUID());
        HomeLocation home = record.homes().get(name);
        if (home == null) {
            player.sendSystemMessage(Messages.error("cobbleapi.home.not_found", name));
            return 0;
        }

        // getLevel returns null when the saved dimension is not loaded on this server, for example
        // a home in a dimension that no longer exists.
        ServerLevel targetLevel = TeamServer.server(player).getLevel(home.dimension());
        if (targetLevel == null) {
            player.sendSystemMessage(Messages.error("cobbleapi.home.dimension_missing"));
            return 0;
        }

        TeleportUtil.teleport(player, targetLevel, home.x(), home.y(), home.z());
        // Yaw and pitch are applied after TeleportUtil.teleport, using the values saved by
        // setHome.
        player.setYRot(home.yaw());
        player.setXRot(home.pitch());
        CooldownManager.setHome(player.getUUID());
        player.sendSystemMessage(Messages.success("cobbleapi.home.teleported", name));
        return 1;
    }

    private static int delHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        String name = normalizeHomeName(StringArgumentType.getString(ctx, "nom"));
        PlayerRecord record = storage(player).getOrCreate(player.getUUID());
        // remove both tests for and deletes the entry in one call; a null result means no home had
        // that name.
        if (record.homes().remove(name) == null) {
            player.sendSystemMessage(Messages.error("cobbleapi.home.not_found", name));
            return 0;
        }
        // The storage is marked dirty only when a home was actually removed.
        storage(player).setDirty();
        player.sendSystemMessage(Messages.success("cobbleapi.home.deleted", name));
        return 1;
    }

    private static int listHomes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        CobbleDataStorage data = storage(player);
        PlayerRecord record = data.getOrCreate(player.getUUID());
        int limit = data.getHomeLimit();
        // An empty list is an informational reply and still returns 1, not a failure.
        if (record.homes().isEmpty()) {
            player.sendSystemMessage(Messages.info("cobbleapi.home.empty"));
            return 1;
        }
        // Names are sorted alphabetically and joined with commas, e.g. mine, base, farm becomes
        // "base, farm, mine".
        String list = record.homes().keySet().stream().sorted().collect(Collectors.joining(", "));
        player.sendSystemMessage(Messages.highlight("cobbleapi.home.list",
                record.homes().size(), limit, list));
        return 1;
    }

    // ------------------------------------------------------------------
    // Admin
    // ------------------------------------------------------------------

    private static int tpDimension(CommandContext<CommandSourceStack> ctx,
                                   ResourceKey<Level> dimension) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        // getLevel returns null if the requested dimension is not loaded, which is reported
        // instead of teleporting.
        ServerLevel targetLevel = TeamServer.server(player).getLevel(dimension);
        if (targetLevel == null) {
            player.sendSystemMessage(Messages.error("cobbleapi.dimension.unavailable"));
            return 0;
        }
        // Uses the level's shared spawn position; adding 0.5 centres the player on the block, so
        // spawn (100, 64, -20) becomes (100.5, 64, -19.5).
        BlockPos spawn = targetLevel.getSharedSpawnPos();
        TeleportUtil.teleport(player, targetLevel,
                spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        Component dimName = dimensionName(dimension);
        player.sendSystemMessage(Messages.success("cobbleapi.dimension.teleported", dimName));
        return 1;
    }

    private static Component dimensionName(ResourceKey<Level> dimension) {
        // Matches on the path only, ignoring the namespace; any other dimension is shown as its
        // raw path, e.g. "mining".
        return switch (dimension.location().getPath()) {
            case "overworld" -> Component.translatable("cobbleapi.dimension.overworld");
            case "the_nether" -> Component.translatable("cobbleapi.dimension.nether");
            case "the_end" -> Component.translatable("cobbleapi.dimension.end");
            default -> Component.literal(dimension.location().getPath());
        };
    }

    /**
     * Operator path: broadcasts the new limit to all players and leaves the solo flag untouched.
     */
    private static int setHomeLimit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return applyHomeLimit(ctx, false);
    }

    /**
     * Solo-host path: also marks solo home setup as done in TeamDataStorage and replies only to
     * the caller.
     */
    private static int setHomeLimitSolo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return applyHomeLimit(ctx, true);
    }

    private static int applyHomeLimit(CommandContext<CommandSourceStack> ctx,
                                      boolean soloSetup) throws CommandSyntaxException {
        int limit = IntegerArgumentType.getInteger(ctx, "limite");
        ServerLevel overworld = ctx.getSource().getServer().overworld();
        CobbleDataStorage data = CobbleDataStorage.get(overworld);
        // Read before setGlobalHomeLimit so the reply can show the old and new values, e.g. 3 to
        // 5.
        int previous = data.getHomeLimit();
        data.setGlobalHomeLimit(limit);
        if (soloSetup) {
            TeamDataStorage.get(overworld).markSoloHomeConfigured();
        }
        // Counted after the new limit is set. This method deletes no homes; players above the
        // limit keep them, but setHome refuses new names until they drop below it.
        int overLimit = data.countPlayersOverLimit();

        // The true flag lets the game also report this change to other operators, while the
        // over-limit warning below goes only to the caller.
        ctx.getSource().sendSuccess(() -> Messages.success("cobbleapi.admin.home_limit_set",
                previous, limit), true);
        if (overLimit > 0) {
            ctx.getSource().sendSuccess(() -> Messages.warning("cobbleapi.admin.home_limit_over",
                    overLimit), false);
        }

        // Only the operator command announces the change to every online player; the solo path
        // sends a private confirmation instead.
        if (!soloSetup) {
            Component broadcast = Messages.info("cobbleapi.admin.home_limit_broadcast", limit);
            ctx.getSource().getServer().getPlayerList().getPlayers()
                    .forEach(p -> p.sendSystemMessage(broadcast));
        } else {
            ctx.getSource().sendSuccess(() -> Messages.success("cobbleapi.solo.home_limit_set", limit), false);
        }
        return 1;
    }

    public static boolean canSetHomeLimit(CommandSourceStack source) {
        // Permission level 2 is enough on any server type.
        if (source.hasPermission(2)) {
            return true;
        }
        MinecraftServer server = TeamServer.server(source);
        // Without operator rights, dedicated servers always refuse, as does a source with no
        // resolvable server.
        if (server == null || server.isDedicatedServer()) {
            return false;
        }
        // On an integrated server, only a player entity that TeamPermissions treats as the solo
        // host passes; the console or non-player entities fail.
        return source.getEntity() instanceof ServerPlayer player && TeamPermissions.isSoloHost(player);
    }

    private static int getHomeLimit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        CobbleDataStorage data = storage(player);
        int limit = data.getHomeLimit();
        int count = data.getOrCreate(player.getUUID()).homes().size();
        // The limit is passed twice, so the translation receives three arguments: count, limit,
        // limit.
        player.sendSystemMessage(Messages.highlight("cobbleapi.home.limit_status", count, limit, limit));
        return 1;
    }

    // ------------------------------------------------------------------
    // Aide & Site
    // ------------------------------------------------------------------

    private static int help(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Config values are read on every call, so the help text shows the current warmup and
        // cooldown settings.
        int rtpWarmup = Config.RTP_WARMUP_SECONDS.get();
        int tpaWarmup = Config.TPA_WARMUP_SECONDS.get();

        source.sendSystemMessage(Messages.prefix()
                .append(Component.translatable("cobbleapi.help.title")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)));

        sectionHeader(source, "cobbleapi.help.section.teleport");
        sendHelpLine(source, "/tpa <player>", "cobbleapi.help.tpa");
        sendHelpLine(source, "/tpahere <player>", "cobbleapi.help.tpahere");
        sendHelpLine(source, "/tpaccept | /tpyes", "cobbleapi.help.tpaccept");
        sendHelpLine(source, "/tpdeny | /tpno", "cobbleapi.help.tpdeny");
        sendHelpLine(source, "/rtp", "cobbleapi.help.rtp", rtpWarmup, Config.RTP_COOLDOWN_SECONDS.get());
        // "Tip" is shown in the command column as a plain label rather than a command.
        sendHelpLine(source, "Tip", "cobbleapi.help.tpa_tip", tpaWarmup);

        sectionHeader(source, "cobbleapi.help.section.homes");
        sendHelpLine(source, "/sethome [name]", "cobbleapi.help.sethome");
        sendHelpLine(source, "/home [name]", "cobbleapi.help.home", Config.HOME_COOLDOWN_SECONDS.get());
        sendHelpLine(source, "/delhome <name>", "cobbleapi.help.delhome");
        sendHelpLine(source, "/homes", "cobbleapi.help.homes");
        sendHelpLine(source, "/gethomelimit", "cobbleapi.help.gethomelimit");

        sectionHeader(source, "cobbleapi.help.section.teams");
        sendHelpLine(source, "/teams help", "cobbleapi.help.teams");
        sendHelpLine(source, "/tc <message>", "cobbleapi.help.team_chat");

        sectionHeader(source, "cobbleapi.help.section.info");
        sendHelpLine(source, "/site", "cobbleapi.help.site");

        // Operators see the admin section; other callers on an integrated server see only the
        // /homelimit line instead, and everyone else sees neither.
        if (source.hasPermission(2)) {
            source.sendSystemMessage(Component.literal(" ")
                    .append(Component.translatable("cobbleapi.help.section.admin").withStyle(ChatFormatting.RED)));
            sendHelpLine(source, "/tpoverworld | /tpnether | /tpend", "cobbleapi.help.tp_dimension");
            sendHelpLine(source, "/sethomelimit <1-10>", "cobbleapi.help.sethomelimit");
        } else if (TeamServer.isIntegrated(ctx.getSource())) {
            sendHelpLine(source, "/homelimit <1-10>", "cobbleapi.help.homelimit");
        }
        return 1;
    }

    private static void sectionHeader(CommandSourceStack source, String titleKey) {
        source.sendSystemMessage(Component.literal(" ")
                .append(Component.translatable(titleKey).withStyle(ChatFormatting.DARK_AQUA)));
    }

    private static void sendHelpLine(CommandSourceStack source, String command,
                                     String descriptionKey, Object... descriptionArgs) {
        // Each help line is a two-space indent, the command in gold, a translated separator and
        // the translated description in gray with its arguments.
        source.sendSystemMessage(Component.literal("  ")
                .append(Component.literal(command).withStyle(ChatFormatting.GOLD))
                .append(Component.translatable("cobbleapi.help.separator").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(descriptionKey, descriptionArgs).withStyle(ChatFormatting.GRAY)));
    }

    private static int site(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(ctx.getSource());
        // The URL comes from the config on each call, so changing it takes effect without
        // restarting.
        String url = Config.WEBSITE_URL.get();
        player.sendSystemMessage(Messages.link("cobbleapi.link.label", url));
        return 1;
    }

    private static boolean isValidHomeName(String name) {
        // Called on the already lowercased name. Allowed: 1 to 16 characters from a-z, 0-9,
        // underscore and hyphen, so "base-2" passes while a 17-character name or "café" fails.
        return !name.isBlank() && name.length() <= 16 && name.matches("[a-z0-9_-]+");
    }
}
