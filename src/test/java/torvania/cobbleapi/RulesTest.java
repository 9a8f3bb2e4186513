/*
 * Tests the rules under the jobs part by part, in nested groups for teleports, homes and teams.
 * Managers, storage and helpers are called directly where a command would not reach a branch. with
 * changes a config value only for its body and restores it in finally. A failing assertion inside
 * therefore cannot leave the setting changed for later tests in the same JVM, where the loaded mod
 * is shared.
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

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import torvania.cobbleapi.command.CobbleCommands;
import torvania.cobbleapi.data.HomeLocation;
import torvania.cobbleapi.data.TeamClaim;
import torvania.cobbleapi.data.TeamDataStorage;
import torvania.cobbleapi.data.TeamJoinMode;
import torvania.cobbleapi.data.TeamRecord;
import torvania.cobbleapi.manager.CooldownManager;
import torvania.cobbleapi.manager.TeamManager;
import torvania.cobbleapi.manager.TeleportWarmupManager;
import torvania.cobbleapi.util.TeleportUtil;

/**
 * The rules, branches and error paths that the jobs rest on, grouped by part.
 */
class RulesTest {

    /** Runs the body with a config value changed, then puts the value back. */
    private static <T> void with(ModConfigSpec.ConfigValue<T> value, T setting, Runnable body) {
        // The old value is read before the change so it can be put back afterwards. Nested calls
        // restore in reverse order.
        T before = value.get();
        value.set(setting);
        try {
            body.run();
        } finally {
            value.set(before);
        }
    }

    @Nested
    class Teleports {
        @Test
        void cooldownRemainderTruncatesElapsedSecondsAndNeverGoesBelowZero() {
            UUID id = UUID.randomUUID();
            Map<UUID, Long> uses = new HashMap<>();
            // With no entry for the player, the remainder is 0.
            assertEquals(0, CooldownManager.remainingSeconds(uses, id, 30));
            uses.put(id, System.currentTimeMillis() - 12_900);
            // A use 12.9 s ago is truncated to 12 elapsed seconds, so 30 - 12 = 18. Rounding up to
            // 13 would give 17. With a 10 s cooldown the result would be 10 - 12 = -2, and it is
            // clamped to 0.
            assertEquals(18, CooldownManager.remainingSeconds(uses, id, 30));
            assertEquals(0, CooldownManager.remainingSeconds(uses, id, 10));
        }

        @Test
        void tpaRefusesYourselfWithoutCooldownAndAnExpiredRequestTellsBothAndBlocksNoOne() {
            MinecraftServer server = server(true);
            ServerPlayer a = join(server, "Exp1");
            ServerPlayer b = join(server, "Exp2");
            // The refused self-request starts no cooldown: a's next /tpa is sent. A timeout of -1
            // makes that request expired as soon as it is made.
            run(a, "/tpa Exp1");
            assertTrue(said(a).contains("You cannot send a request to yourself."));
            with(Config.TPA_TIMEOUT_SECONDS, -1, () -> run(a, "/tpa Exp2"));
            said(a);
            said(b);
            run(b, "/tpaccept");
            // The expired request is reported to both players and removed, so a second accept
            // finds nothing.
            assertTrue(said(b).contains("The request has expired."));
            assertTrue(said(a).contains("Your request to Exp2 has expired."));
            run(b, "/tpaccept");
            assertTrue(said(b).contains("You have no pending teleport request."));
            ServerPlayer c = join(server, "Exp3");
            ServerPlayer d = join(server, "Exp4");
            with(Config.TPA_TIMEOUT_SECONDS, -1, () -> run(c, "/tpa Exp2"));
            // c's expired request does not block a new one to the same target.
            run(d, "/tpa Exp2");
            assertTrue(said(d).contains("Teleport request sent to Exp2."));
        }

        @Test
        void warmupSurvivesMovesUpToTheToleranceAndEndsOnALongerMoveOrADimensionChange() {
            MinecraftServer server = server(true);
            ServerPlayer p = join(server, "Warm1");
            boolean[] done = new boolean[2];
            // The 1 is the warmup length. 20 ticks complete it after a move of 0.5 blocks along x,
            // from 0.5 to 1.0.
            TeleportWarmupManager.start(p, TeleportWarmupManager.Kind.TPA, 1, () -> done[0] = true, c -> done[1] = true);
            p.setPos(1.0, 64, 0.5);
            tick(server, 20);
            assertTrue(done[0] && !done[1]);

            done[0] = false;
            TeleportWarmupManager.start(p, TeleportWarmupManager.Kind.TPA, 1, () -> done[0] = true, c -> done[1] = true);
            // A move of 1.1 blocks, from 0.5 to 1.6, cancels the warmup on the next tick. The
            // tolerance therefore lies between 0.5 and 1.1.
            p.setPos(1.6, 64, 0.5);
            tick(server, 1);
            assertTrue(!done[0] && done[1]);
            assertTrue(said(p).endsWith("Teleport cancelled: you moved."));

            done[1] = false;
            TeleportWarmupManager.start(p, TeleportWarmupManager.Kind.RTP, 1, () -> done[0] = true, c -> done[1] = true);
            ServerLevel nether = server.getLevel(Level.NETHER);
            // Changing dimension cancels even without moving, and the RTP kind reports it with its
            // own message.
            p.teleportTo(nether, p.getX(), p.getY(), p.getZ(), Set.of(), 0, 0, true);
            tick(server, 1);
            assertTrue(!done[0] && done[1]);
            assertTrue(said(p).endsWith("Random teleport cancelled: you changed dimension."));
        }

        @Test
        void rtpSearchThatRunsOutOfAttemptsFindsNoSpotAndStartsNoCooldown() {
            MinecraftServer server = server(true);
            ServerPlayer p = join(server, "Rtp9");
            // Every column within 30 blocks of spawn gets water at the ground level of 63. With
            // radii of 20 to 25, every candidate lands on water.
            for (int x = -30; x <= 30; x++) {
                for (int z = -30; z <= 30; z++) {
                    server.overworld().setBlock(new BlockPos(x, 63, z), Blocks.WATER.defaultBlockState(), 3);
                }
            }
            with(Config.RTP_MIN_RADIUS, 20, () -> with(Config.RTP_MAX_RADIUS, 25, () -> {
                run(p, "/rtp");
                tick(server, 100);
                assertTrue(said(p).endsWith("No safe spot was found. Try again."));
                assertEquals(0.5, p.getX());
                // The failed search left the player in place and started no cooldown, so a new
                // /rtp begins a new warmup at once.
                run(p, "/rtp");
                assertTrue(said(p).contains("Random teleport in 5 s."));
            }));
        }

        @Test
        void safeStandNeedsALoadedChunkSolidGroundAndNoFluidOrBlockAbove() {
            ServerLevel level = server(true).overworld();
            BlockPos feet = new BlockPos(40, 64, 40);
            // Chunk 2, 2 covers x and z 32 to 47. Until getChunk loads it, the spot counts as
            // unsafe.
            assertFalse(TeleportUtil.isSafeStand(level, feet));
            level.getChunk(2, 2);
            assertTrue(TeleportUtil.isSafeStand(level, feet));
            level.setBlock(feet, Blocks.WATER.defaultBlockState(), 3);
            assertFalse(TeleportUtil.isSafeStand(level, feet));
            level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(feet.above(), Blocks.STONE.defaultBlockState(), 3);
            assertFalse(TeleportUtil.isSafeStand(level, feet));
            level.setBlock(feet.above(), Blocks.AIR.defaultBlockState(), 3);
            // Fire or a campfire below fails the check, as does water at the feet or a block above
            // them.
            level.setBlock(feet.below(), Blocks.FIRE.defaultBlockState(), 3);
            assertFalse(TeleportUtil.isSafeStand(level, feet));
            level.setBlock(feet.below(), Blocks.CAMPFIRE.defaultBlockState(), 3);
            assertFalse(TeleportUtil.isSafeStand(level, feet));
            BlockPos top = new BlockPos(40, level.getMaxY() - 1, 40);
            level.setBlock(top.below(), Blocks.STONE.defaultBlockState(), 3);
            // A stand one below the top of the level fails even with stone under it.
            assertFalse(TeleportUtil.isSafeStand(level, top));
        }
    }

    @Nested
    class Homes {
        @Test
        void namesAreLowerCasedAndCheckedAndTheLimitCountsOnlyNewNames() {
            ServerPlayer p = join(server(true), "Names1");
            // Sixteen letters are accepted and stored lower-cased. A seventeenth letter, or an
            // accented letter, is refused.
            run(p, "/sethome ABCDEFGHIJKLMNOP");
            run(p, "/sethome abcdefghijklmnopq");
            run(p, "/sethome caf\u00e9");
            run(p, "/sethome a_b-1");
            run(p, "/sethome x");
            // A_B-1 lower-cases to the existing a_b-1, so it updates that home even at 3/3. Only a
            // new name such as y hits the limit.
            run(p, "/sethome A_B-1");
            assertEquals(String.join("\n",
                    "[CobbleAPI] Home abcdefghijklmnop created (1/3).",
                    "[CobbleAPI] Invalid name: 1 to 16 characters, letters a-z, digits, _ or -.",
                    "[CobbleAPI] Invalid name: 1 to 16 characters, letters a-z, digits, _ or -.",
                    "[CobbleAPI] Home a_b-1 created (2/3).",
                    "[CobbleAPI] Home x created (3/3).",
                    "[CobbleAPI] Home a_b-1 updated (3/3)."), said(p));
            run(p, "/sethome y");
            assertEquals("[CobbleAPI] Home limit reached (3).", said(p));
        }

        @Test
        void savedHomeKeepsEveryField() {
            HomeLocation home = new HomeLocation("Mine", Level.NETHER, -12.5, 70.25, 3.75, 135.5f, -20.5f);
            // A negative x and fractional yaw and pitch survive the round trip, as every field
            // must.
            assertEquals(home, HomeLocation.load(home.save()));
        }

        @Test
        void homeLimitIsForOperatorsAndOnAnIntegratedServerForTheSoloHostOnly() {
            MinecraftServer dedicated = server(true);
            // On a dedicated server level 2 may set the limit and level 0 may not. On an
            // integrated server level 4 may and level 1 may not.
            assertTrue(CobbleCommands.canSetHomeLimit(join(dedicated, "Can1", 2).createCommandSourceStack()));
            assertFalse(CobbleCommands.canSetHomeLimit(join(dedicated, "Can2", 0).createCommandSourceStack()));
            MinecraftServer integrated = server(false);
            assertTrue(CobbleCommands.canSetHomeLimit(join(integrated, "Can3", 4).createCommandSourceStack()));
            assertFalse(CobbleCommands.canSetHomeLimit(join(integrated, "Can4", 1).createCommandSourceStack()));
        }
    }

    @Nested
    class Teams {
        @Test
        void teamNamesAreThreeToSixteenOfLettersDigitsUnderscoreOrDashAndTakenWhateverTheCase() {
            // Two characters are too short, three such as a-b are enough, seventeen are too many,
            // and ! is not allowed.
            assertFalse(TeamDataStorage.isValidTeamName("Ab"));
            assertTrue(TeamDataStorage.isValidTeamName("Red_Team"));
            assertTrue(TeamDataStorage.isValidTeamName("a-b"));
            assertFalse(TeamDataStorage.isValidTeamName("abcdefghijklmnopq"));
            assertFalse(TeamDataStorage.isValidTeamName("ab!c"));
            MinecraftServer server = server(true);
            run(join(server, "Name1"), "/teams create Red");
            ServerPlayer other = join(server, "Name2");
            run(other, "/teams create RED");
            // RED is refused because Red exists: names are taken without regard to case.
            assertTrue(said(other).contains("The name RED is taken."));
        }

        @Test
        void joinChecksBanBeforeInviteThenSizeThenInviteOnly() {
            MinecraftServer server = server(true);
            ServerPlayer owner = join(server, "Order1");
            ServerPlayer banned = join(server, "Order2");
            ServerPlayer invited = join(server, "Order3");
            ServerPlayer stranger = join(server, "Order4");
            run(owner, "/teams create Moles");
            TeamRecord team = TeamManager.teamOf(owner).orElseThrow();
            // The player is given both an invite and a ban. Being refused as banned shows the ban
            // is checked before the invite.
            team.invites().add(banned.getUUID());
            team.banned().add(banned.getUUID());
            run(banned, "/teams join moles");
            assertTrue(said(banned).contains("You are banned from this team."));
            run(owner, "/teams invite Order3");
            with(Config.MAX_TEAM_SIZE, 1, () -> {
                run(invited, "/teams join moles");
                // With the size capped at 1, the invited player and the stranger both hear the
                // team is full. The stranger does not hear invite-only, so the size check comes
                // before invite-only.
                run(stranger, "/teams join moles");
            });
            assertTrue(said(invited).contains("The team is full (1 members)."));
            assertTrue(said(stranger).contains("The team is full (1 members)."));
            run(stranger, "/teams join moles");
            // Once the cap is restored, the stranger reaches the invite-only check.
            assertTrue(said(stranger).contains("This team is invite-only."));
        }

        @Test
        void claimsStopAtTheTeamLimit() {
            MinecraftServer server = server(true);
            ServerPlayer owner = join(server, "Lim9");
            run(owner, "/teams create Seals");
            run(owner, "/teams claim");
            // x and z 40 are in chunk 2, 2, a second chunk, so the limit of 1 refuses it.
            owner.setPos(40, 64, 40);
            with(Config.MAX_CLAIMS_PER_TEAM, 1, () -> run(owner, "/teams claim"));
            assertTrue(said(owner).endsWith("Your team has reached its claim limit (1)."));
        }

        @Test
        void savedTeamKeepsMembersBansInvitesModeAndClaims() {
            Map<String, CompoundTag> saves = new HashMap<>();
            MinecraftServer server = server(true, saves);
            UUID owner = UUID.randomUUID();
            UUID member = UUID.randomUUID();
            TeamDataStorage data = TeamDataStorage.get(server.overworld());
            TeamRecord team = data.createTeam("Geese", owner);
            data.addPlayerToTeam(team, member);
            team.banned().add(UUID.randomUUID());
            team.invites().add(UUID.randomUUID());
            team.setJoinMode(TeamJoinMode.OPEN);
            data.addClaim(team, TeamClaim.at(server.getLevel(Level.END), -1, 33));
            data.markSoloHomeConfigured();
            // Stopping the server writes the data into saves. A new server on the same map then
            // loads it.
            server.stopServer();

            TeamDataStorage loaded = TeamDataStorage.get(server(true, saves).overworld());
            TeamRecord back = loaded.getTeamByPlayer(member).orElseThrow();
            assertEquals("Geese", back.displayName());
            assertEquals(owner, back.owner());
            assertEquals(team.members(), back.members());
            assertEquals(team.banned(), back.banned());
            assertEquals(team.invites(), back.invites());
            assertEquals(TeamJoinMode.OPEN, back.joinMode());
            assertEquals(team.claims(), back.claims());
            // The claim made from -1, 33 is found at -1, 2. That is consistent with block
            // coordinates divided by 16, rounding down: 33 gives 2 and -1 gives -1.
            assertEquals(back, loaded.findTeamOwningClaim(Level.END, -1, 2));
            assertTrue(loaded.isSoloHomeConfigured());
        }
    }
}
