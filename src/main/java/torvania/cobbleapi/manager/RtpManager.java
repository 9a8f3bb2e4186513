/*
 * Spreads the search for a random safe teleport target over several server ticks. beginSearch
 * records the player's current column and a random seed in ACTIVE. Each tickSearch call then tries
 * up to the per-tick number of positions around that center in the overworld until one succeeds or
 * the total attempt budget is spent. A hit moves the position into FOUND, where getResult hands it
 * out once; clear drops both states.
 */
package torvania.cobbleapi.manager;

import torvania.cobbleapi.Config;
import torvania.cobbleapi.util.TeleportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Handles per-tick Random Teleport search sessions around the player's position.
 */
public final class RtpManager {
    /**
     * Immutable progress record; tickSearch replaces it after every attempt rather than changing
     * it.
     */
    private record SearchSession(int centerX, int centerZ, int attemptsDone, long seed) {
    }

    private static final Map<UUID, SearchSession> ACTIVE = new HashMap<>();
    /**
     * Holds a found position until getResult removes it.
     */
    private static final Map<UUID, Vec3> FOUND = new HashMap<>();

    private RtpManager() {
    }

    public static void beginSearch(ServerPlayer player) {
        UUID id = player.getUUID();
        // The casts truncate toward zero, so x = -3.7 becomes -3.
        ACTIVE.put(id, new SearchSession(
                (int) player.getX(),
                (int) player.getZ(),
                0,
                player.getRandom().nextLong()
        ));
        // Drops any stale result from an earlier search so it cannot be returned for this one.
        FOUND.remove(id);
    }

    /**
     * Advances the RTP search. Call once per server tick per searching player.
     */
    public static void tickSearch(ServerPlayer player) {
        UUID id = player.getUUID();
        // Once a result exists, further ticks do nothing until it is collected or cleared.
        if (FOUND.containsKey(id)) {
            return;
        }

        SearchSession session = ACTIVE.get(id);
        if (session == null) {
            return;
        }

        // The search always runs in the overworld, regardless of the player's current dimension.
        ServerLevel level = player.server.overworld();
        int perTick = Config.RTP_ATTEMPTS_PER_TICK.get();
        int maxAttempts = Config.RTP_ATTEMPTS.get();

        // Example: with 5 per tick and 20 total, the search takes at most four ticks.
        for (int i = 0; i < perTick && session.attemptsDone() < maxAttempts; i++) {
            // XOR-ing the session seed with the attempt count gives each attempt a distinct seed
            // that can be reproduced from the session seed.
            Optional<Vec3> found = TeleportUtil.tryRandomSafePosition(
                    level,
                    session.centerX(),
                    session.centerZ(),
                    Config.RTP_MIN_RADIUS.get(),
                    Config.RTP_MAX_RADIUS.get(),
                    session.seed() ^ session.attemptsDone()
            );
            // Stored before the hit check so the attempt count is saved even when the loop exits
            // early.
            session = new SearchSession(session.centerX(), session.centerZ(), session.attemptsDone() + 1, session.seed());
            ACTIVE.put(id, session);

            if (found.isPresent()) {
                FOUND.put(id, found.get());
                ACTIVE.remove(id);
                return;
            }
        }

        // An exhausted search is dropped without a result, so isSearching turns false and
        // getResult stays empty.
        if (session.attemptsDone() >= maxAttempts) {
            ACTIVE.remove(id);
        }
    }

    public static Optional<Vec3> getResult(UUID playerId) {
        // Removing on read makes each result available exactly once.
        return Optional.ofNullable(FOUND.remove(playerId));
    }

    public static void clear(UUID playerId) {
        ACTIVE.remove(playerId);
        FOUND.remove(playerId);
    }

    public static boolean isSearching(UUID playerId) {
        return ACTIVE.containsKey(playerId) && !FOUND.containsKey(playerId);
    }
}
