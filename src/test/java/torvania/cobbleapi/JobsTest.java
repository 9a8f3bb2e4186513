/*
 * Tests each player-facing job end to end. Each test builds a fresh server through ModHost, joins
 * players, types commands as them through the server's Commands, advances ticks, and checks chat,
 * action bar, position or blocks. said returns a player's chat and clears it, so calling it with
 * the result ignored drops earlier lines and keeps later assertions on the newest messages. Level
 * 2 players act as operators on a dedicated server, and a level 4 player on an integrated server
 * acts as the solo host.
 */
package torvania.cobbleapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torvania.cobbleapi.ModHost.join;
import static torvania.cobbleapi.ModHost.run;
import static torvania.cobbleapi.ModHost.said;
import static torvania.cobbleapi.ModHost.server;
import static torvania.cobbleapi.ModHost.tick;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/**
 * One test a job, typed through the server's Commands with the mod loaded as the host loads it.
 */
class JobsTest {

    @Test
    void tpaRequestReachesTheTargetAndOnlyASentRequestStartsTheCooldown() {
        MinecraftServer server = server(true);
        ServerPlayer a = join(server, "Tpa1");
        ServerPlayer b = join(server, "Tpa2");
        ServerPlayer c = join(server, "Tpa3");
        // c's /tpa is refused because Tpa2 already holds a's request, and c's /tpahere then goes
        // through. c's final /tpa hits a 30 s wait. That shows the sent /tpahere started c's
        // cooldown, while the refused /tpa did not; otherwise /tpahere would have been blocked.
        run(a, "/tpa Tpa2");
        String told = said(b);
        assertTrue(told.contains("Tpa1 wants to teleport to you") && told.contains("/tpaccept"), told);
        run(c, "/tpa Tpa2");
        assertTrue(said(c).contains("already has a pending request"));
        run(c, "/tpahere Tpa1");
        assertTrue(said(a).contains("Tpa3 asks you to teleport to them"));
        run(c, "/tpa Tpa1");
        assertTrue(said(c).contains("Wait 30 s"));
    }

    @Test
    void acceptedRequestTeleportsAfterTheWarmupAndMovingCancelsIt() {
        MinecraftServer server = server(true);
        ServerPlayer a = join(server, "Acc1");
        ServerPlayer b = join(server, "Acc2");
        ServerPlayer c = join(server, "Acc3");
        b.setPos(20.5, 64, 20.5);
        run(a, "/tpa Acc2");
        run(b, "/tpyes");
        // 99 ticks leave a at the spawn x of 0.5 with one second shown on the action bar. The
        // hundredth tick moves a to b's x of 20.5, so the warmup is 100 ticks.
        tick(server, 99);
        assertEquals(0.5, a.getX());
        assertTrue(a.actionBar.stream().anyMatch(m -> m.getString().contains("Teleport in 1 s")));
        tick(server, 1);
        assertEquals(20.5, a.getX());
        assertTrue(said(b).contains("Acc1 has arrived."));

        // With /tpahere the target travels; it moves, so both are told of the cancel.
        run(c, "/tpahere Acc2");
        run(b, "/tpaccept");
        // b is the traveller under /tpahere. Moving 1.5 blocks along x after accepting cancels on
        // the next tick, and both sides are told.
        b.setPos(22, 64, 20.5);
        tick(server, 1);
        assertTrue(said(b).contains("Teleport cancelled: you moved."));
        assertTrue(said(c).contains("The teleport of Acc2 was cancelled."));
        tick(server, 100);
        // Even after a full warmup's worth of ticks, b stays where it moved, so the cancelled
        // teleport never fires.
        assertEquals(22, b.getX());
    }

    @Test
    void denyTellsBothAndNeedsARequest() {
        MinecraftServer server = server(true);
        ServerPlayer a = join(server, "Deny1");
        ServerPlayer b = join(server, "Deny2");
        run(a, "/tpa Deny2");
        // Drops the request notice so the next assertion sees only the deny reply.
        said(b);
        run(b, "/tpno");
        assertTrue(said(b).contains("Request denied."));
        assertTrue(said(a).contains("Deny2 denied your request."));
        // The first deny consumed the request, so a second deny finds none.
        run(b, "/tpdeny");
        assertTrue(said(b).contains("You have no pending teleport request."));
    }

    @Test
    void rtpTeleportsToASafeSpotAfterTheWarmupInTheOverworldOnly() {
        MinecraftServer server = server(true);
        ServerPlayer p = join(server, "Rtp1");
        run(p, "/rtp");
        // The second /rtp during the warmup is refused rather than restarting it.
        run(p, "/rtp");
        assertTrue(said(p).contains("A random teleport is already under way."));
        tick(server, 100);
        double distance = Math.hypot(p.getX() - 0.5, p.getZ() - 0.5);
        // The landing point is checked against these distance bounds from the spawn at 0.5, 0.5,
        // and its height against 64.
        assertTrue(distance >= 48 && distance <= 302, "distance " + distance);
        assertEquals(64, p.getY());
        assertTrue(said(p).contains("Teleported to X: " + (int) p.getX() + ", Z: " + (int) p.getZ()));
        run(p, "/rtp");
        assertTrue(said(p).contains("before using /rtp again"));

        ServerPlayer mover = join(server, "Rtp2");
        run(mover, "/rtp");
        // Moving from 0.5 to 3 along x and z cancels the random teleport on the next tick.
        mover.setPos(3, 64, 3);
        tick(server, 1);
        assertTrue(said(mover).contains("Random teleport cancelled: you moved."));
        run(mover, "/tpnether");
        // Level 2 makes this player an operator, so /tpnether takes them out of the Overworld,
        // where /rtp then refuses.
        ServerPlayer traveller = join(server, "Rtp3", 2);
        run(traveller, "/tpnether");
        run(traveller, "/rtp");
        assertTrue(said(traveller).contains("/rtp works only in the Overworld."));
    }

    @Test
    void homesAreSetListedVisitedAndDeleted() {
        MinecraftServer server = server(true);
        ServerPlayer p = join(server, "Homer");
        p.setYRot(90);
        // Yaw 90 is saved with Base. The name is stored lower-cased, as the listing and /delhome
        // base show. The unnamed /sethome after it is listed as home.
        run(p, "/sethome Base");
        p.setYRot(0);
        run(p, "/sethome");
        run(p, "/sethome bad!name");
        assertTrue(said(p).endsWith("Invalid name: 1 to 16 characters, letters a-z, digits, _ or -."));
        p.setPos(100, 64, 100);
        run(p, "/homes");
        assertTrue(said(p).endsWith("Your homes (2/3): base, home"));
        // The lookup ignores case. The teleport takes effect at once, with no warmup: position and
        // yaw are checked right after the command. The second /home hits a 30 s cooldown.
        run(p, "/home BASE");
        assertEquals(0.5, p.getX());
        assertEquals(90, p.getYRot());
        run(p, "/home");
        assertTrue(said(p).contains("Wait 30 s before using /home again."));
        run(p, "/delhome base");
        run(p, "/delhome base");
        // Both replies come back in order. The second delete finds nothing and is only told so.
        assertTrue(said(p).endsWith("Home base deleted.\n[CobbleAPI] No home named base."));
        run(p, "/gethomelimit");
        assertTrue(said(p).contains("Homes: 1/3."));
    }

    @Test
    void operatorsTeleportToADimensionSpawnAndOthersDoNotHaveTheCommand() {
        MinecraftServer server = server(true);
        ServerPlayer op = join(server, "Dim1", 2);
        ServerPlayer p = join(server, "Dim2");
        op.setPos(50, 64, 50);
        // The operator starts at x 50 and lands at the Nether spawn's x of 0.5, so the jump goes
        // to the dimension's spawn rather than keeping the position.
        run(op, "/tpnether");
        assertEquals(Level.NETHER, op.level().dimension());
        assertEquals(0.5, op.getX());
        assertTrue(said(op).contains("Teleported to the Nether spawn."));
        run(op, "/tpend");
        assertEquals(Level.END, op.level().dimension());
        run(op, "/tpoverworld");
        assertEquals(Level.OVERWORLD, op.level().dimension());
        run(p, "/tpnether");
        assertEquals(Level.OVERWORLD, p.level().dimension());
        // A non-operator gets the host's unknown-command reply, so the command is not available to
        // them at all.
        assertEquals("Unknown or incomplete command", said(p));
    }

    @Test
    void homeLimitIsSetByOperatorsOrTheSoloHost() {
        MinecraftServer server = server(true);
        ServerPlayer op = join(server, "Lim1", 2);
        ServerPlayer p = join(server, "Lim2");
        run(p, "/sethome a");
        run(p, "/sethome b");
        said(p);
        // Lowering the limit from 3 to 1 leaves Lim2 with two homes. The operator is told how many
        // players are over, and Lim2 is told the new limit.
        run(op, "/sethomelimit 1");
        String told = said(op);
        assertTrue(told.contains("Home limit changed from 3 to 1.") && told.contains("1 player(s) are over"), told);
        assertTrue(said(p).contains("The home limit is now 1."));
        run(p, "/sethomelimit 5");
        assertEquals("Unknown or incomplete command", said(p));

        MinecraftServer solo = server(false);
        ServerPlayer host = join(solo, "Solo1", 4);
        // On an integrated server the level 4 host is prompted on joining to set the limit, and
        // the current value 3 is shown.
        assertTrue(said(host).contains("Type /homelimit <1-10> to set it (now 3)."));
        run(host, "/homelimit 5");
        assertTrue(said(host).contains("Home limit for this world set to 5."));
        solo.getPlayerList().remove(host);
        host = join(solo, "Solo1", 4);
        // After setting the limit and joining again, no prompt is sent. The new limit of 5 is
        // kept, as /gethomelimit shows.
        assertEquals("", said(host));
        run(host, "/homes");
        assertTrue(said(host).contains("You have no homes yet."));
        run(host, "/gethomelimit");
        assertTrue(said(host).contains("Homes: 0/5."));
    }

    @Test
    void helpShowsTheSectionsForEachKindOfPlayerAndSiteLinksTheUrl() {
        MinecraftServer server = server(true);
        ServerPlayer p = join(server, "Help1");
        ServerPlayer op = join(server, "Help2", 2);
        run(p, "/help");
        String help = said(p);
        assertTrue(help.contains("/rtp - random teleport in the Overworld (5 s warmup, 180 s cooldown)"), help);
        // A level 0 player on a dedicated server sees neither the admin section nor /homelimit.
        assertFalse(help.contains("Admin") || help.contains("/homelimit"));
        run(op, "/help");
        assertTrue(said(op).contains("/sethomelimit <1-10> - set the home limit for everyone"));
        ServerPlayer guest = join(server(false), "Help3");
        run(guest, "/help");
        // On an integrated server the help shows /homelimit even to a level 0 guest.
        assertTrue(said(guest).contains("/homelimit <1-10>"));

        run(p, "/site");
        // The first chat line carries the link in its first sibling. Its click target must equal
        // the configured website value.
        Component link = p.chat.get(0);
        assertEquals("[CobbleAPI] Open the website", link.getString());
        assertEquals(Config.WEBSITE_URL.get(), link.getSiblings().get(0).getStyle().getClickEvent().getValue());
    }

    @Test
    void teamsAreCreatedJoinedLeftAndDisbanded() {
        MinecraftServer server = server(true);
        ServerPlayer owner = join(server, "Team1");
        ServerPlayer invited = join(server, "Team2");
        ServerPlayer other = join(server, "Team3");
        run(owner, "/teams create Wolves");
        run(other, "/teams join wolves");
        // A new team starts invite-only, so joining before the owner opens it is refused. The team
        // name is matched without regard to case.
        assertTrue(said(other).contains("This team is invite-only."));
        run(owner, "/teams invite Team2");
        assertTrue(said(invited).contains("Type /teams join wolves to join."));
        run(invited, "/teams join Wolves");
        run(owner, "/teams ban Team3");
        run(owner, "/teams settings open");
        run(other, "/teams join wolves");
        // The ban still applies once the team is open.
        assertTrue(said(other).contains("You are banned from this team."));
        run(owner, "/teams unban Team3");
        run(other, "/teams join wolves");
        assertTrue(said(other).contains("You joined team Wolves."));
        run(owner, "/teams kick Team3");
        assertTrue(said(other).contains("You were kicked from team Wolves."));
        run(owner, "/teams leave");
        // An owner cannot leave while members remain. Disbanding tells the remaining member.
        assertTrue(said(owner).contains("You own this team and it has members"));
        said(invited);
        run(owner, "/teams disband");
        assertTrue(said(invited).contains("Team Wolves has been disbanded."));
        run(invited, "/teams create Solo");
        run(invited, "/teams leave");
        // An owner alone in a team disbands it by leaving.
        assertTrue(said(invited).contains("Team Solo disbanded."));
        run(invited, "/teams list");
        assertTrue(said(invited).endsWith("There are no teams."));
    }

    @Test
    void teamsAreListedAndDescribed() {
        MinecraftServer server = server(true);
        ServerPlayer owner = join(server, "List1");
        ServerPlayer member = join(server, "List2");
        ServerPlayer banned = join(server, "List3");
        run(owner, "/teams create Bears");
        run(banned, "/teams create ants");
        run(owner, "/teams settings open");
        run(member, "/teams join bears");
        run(owner, "/teams ban List3");
        said(owner);
        run(owner, "/teams list");
        // The expected order puts ants before Bears. That is not plain String order, in which
        // upper case sorts first.
        assertTrue(said(owner).endsWith("Teams (2):\n  ants — 1 member(s), owner List3, invite-only\n"
                + "  Bears — 2 member(s), owner List1, open"));
        run(owner, "/teams members");
        assertTrue(said(owner).endsWith("Team Bears (2 members):\n[CobbleAPI] List1 (owner)\n"
                + "[CobbleAPI] List2 (online)\n[CobbleAPI] Banned: List3"));
        run(member, "/teams members");
        // The banned list is shown to the owner but not to a plain member.
        assertFalse(said(member).contains("Banned"));
        run(banned, "/teams info Bears");
        assertTrue(said(banned).contains("Owner: List1\n[CobbleAPI] Members: 2/8\n[CobbleAPI] Join: open"));
        run(member, "/teams help");
        assertTrue(said(member).contains("/teams claim|unclaim|claims - claim, release or list chunks"));
    }

    @Test
    void claimsKeepOutsidersFromBuilding() {
        MinecraftServer server = server(true);
        ServerPlayer owner = join(server, "Claim1");
        ServerPlayer member = join(server, "Claim2");
        ServerPlayer outsider = join(server, "Claim3");
        ServerPlayer op = join(server, "Claim4", 2);
        run(owner, "/teams create Owls");
        run(owner, "/teams invite Claim2");
        run(member, "/teams join owls");
        run(owner, "/teams claim");
        run(owner, "/teams claims");
        // The claim covers the chunk the owner stands in, chunk 0, 0 of the Overworld.
        assertTrue(said(owner).endsWith("Claims (1/16):\n[CobbleAPI] overworld chunk 0, 0"));
        run(outsider, "/teams create Foxes");
        run(outsider, "/teams claim");
        assertTrue(said(outsider).contains("This chunk belongs to team Owls."));

        assertFalse(outsider.breakBlock(new BlockPos(3, 63, 3)));
        assertFalse(outsider.placeBlock(new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState()));
        assertTrue(said(outsider).contains("This chunk is protected by team Owls."));
        // The refused break left the block in place.
        assertTrue(server.overworld().getBlockState(new BlockPos(3, 63, 3)).canOcclude());
        assertTrue(member.breakBlock(new BlockPos(3, 63, 3)));
        assertTrue(op.placeBlock(new BlockPos(4, 64, 4), Blocks.STONE.defaultBlockState()));
        // x 16 lies in chunk 1, outside the claim, so the outsider may build there. Team members
        // and operators may build inside it.
        assertTrue(outsider.breakBlock(new BlockPos(16, 63, 3)));
        run(owner, "/teams unclaim");
        assertTrue(outsider.breakBlock(new BlockPos(5, 63, 5)));
    }

    @Test
    void teamChatReachesEveryOnlineMember() {
        MinecraftServer server = server(true);
        ServerPlayer owner = join(server, "Chat1");
        ServerPlayer member = join(server, "Chat2");
        ServerPlayer outsider = join(server, "Chat3");
        run(owner, "/teams create Crows");
        run(owner, "/teams invite Chat2");
        run(member, "/teams join crows");
        said(owner);
        said(member);
        run(owner, "/tc hello  there");
        run(member, "/teams chat hi");
        // The double space survives, and both members see both lines in the order sent, while the
        // outsider sees neither.
        assertEquals("[Crows] Chat1: hello  there\n[Crows] Chat2: hi", said(member));
        assertEquals("[Crows] Chat1: hello  there\n[Crows] Chat2: hi", said(owner));
        assertEquals("", said(outsider));
        // Nothing but spaces after the command counts as an empty message.
        run(member, "/tc   ");
        assertTrue(said(member).contains("The message is empty."));
    }

    @Test
    void leavingDropsSessionStateAndTheWorldKeepsItsDataOverARestart() {
        Map<String, CompoundTag> saves = new HashMap<>();
        MinecraftServer server = server(false, saves);
        ServerPlayer owner = join(server, "Keep1", 4);
        ServerPlayer member = join(server, "Keep2");
        ServerPlayer banned = join(server, "Keep3");
        ServerPlayer traveller = join(server, "Keep4");
        run(owner, "/homelimit 4");
        run(owner, "/sethome camp");
        run(owner, "/teams create Hawks");
        run(owner, "/teams settings open");
        run(member, "/teams join hawks");
        run(owner, "/teams claim");
        run(owner, "/teams ban Keep3");
        run(banned, "/tpa Keep2");
        // The request from banned is dropped when banned leaves, so Keep2 finds nothing to accept.
        server.getPlayerList().remove(banned);
        run(member, "/tpaccept");
        assertTrue(said(member).contains("You have no pending teleport request."));
        run(traveller, "/tpa Keep1");
        run(owner, "/tpaccept");
        server.getPlayerList().remove(traveller);
        tick(server, 100);
        // traveller's accepted teleport is dropped when traveller leaves: a full warmup later it
        // has not moved.
        assertEquals(0.5, traveller.getX());
        server.stopServer();

        MinecraftServer restarted = server(false, saves);
        owner = join(restarted, "Keep1", 4);
        banned = join(restarted, "Keep3");
        // After the restart on the same saves, the host gets no prompt, so the limit having been
        // set was kept.
        assertEquals("", said(owner));
        run(owner, "/homes");
        assertTrue(said(owner).endsWith("Your homes (1/4): camp"));
        run(owner, "/teams members");
        assertTrue(said(owner).endsWith("Team Hawks (1 members):\n[CobbleAPI] Keep1 (owner)\n[CobbleAPI] Banned: Keep3"));
        run(owner, "/teams info");
        assertTrue(said(owner).contains("Join: open\n[CobbleAPI] Claims: 1/16"));
        // The claim and the ban both survived the restart, so banned still cannot build in chunk
        // 0, 0.
        assertFalse(banned.breakBlock(new BlockPos(1, 63, 1)));
    }

    @Test
    void clientSetupRunsAndTheConfigButtonOpensTheConfigScreen() {
        IEventBus modBus = BusBuilder.builder().build();
        new cobbleapiClient(ModHost.CONTAINER);
        modBus.register(cobbleapiClient.class);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured only while the setup event is posted, then restored in
        // finally even if posting throws. The log line can then be checked.
        System.setErr(new PrintStream(log, true));
        try {
            modBus.post(new FMLClientSetupEvent());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("CobbleAPI client initialisé."), log.toString());

        ConfigurationScreen screen = (ConfigurationScreen) ModHost.CONTAINER
                .getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(ModHost.CONTAINER, null);
        // The config button's factory yields a screen listing 15 entries, including the website
        // entry with its comment.
        assertEquals(15, screen.getEntries().size());
        assertTrue(screen.getEntries().contains("COMMON websiteUrl = https://site.example  (URL affichée par /site)"));
    }

    @Test
    void consoleFailsWithTheHostErrorWhereAPlayerIsNeeded() {
        MinecraftServer server = server(true);
        ServerPlayer p = join(server, "Cons1");
        // Each of these commands needs a player, and run from the console each must fail with the
        // host's error message.
        for (String command : new String[] {"/sethome base", "/tpa Cons1", "/teams create Mice", "/tc hi"}) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        }
        assertEquals(4, server.consoleMessages.size());
        server.consoleMessages.forEach(m -> assertEquals("A player is required to run this command here", m.getString()));
        // The console's /sethome stored nothing, so the player still has no homes.
        run(p, "/homes");
        assertTrue(said(p).contains("You have no homes yet."));
    }
}
