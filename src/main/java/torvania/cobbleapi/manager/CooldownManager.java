/*
 * Keeps per-player timestamps of the last RTP, /home and TPA use and answers whether a cooldown
 * has run out and how many seconds remain. Callers record a use with a set method and later pass
 * the cooldown length into a check or remaining method. The length is never stored, so each caller
 * supplies it. The maps are plain static fields, and this class never removes entries from them.
 */
package torvania.cobbleapi.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks server-wide cooldowns for RTP, /home and TPA.
 */
public final class CooldownManager {
    /**
     * Values are epoch milliseconds taken from System.currentTimeMillis at the last recorded use.
     */
    private static final Map<UUID, Long> rtpCooldowns = new HashMap<>();
    private static final Map<UUID, Long> homeCooldowns = new HashMap<>();
    private static final Map<UUID, Long> tpaCooldowns = new HashMap<>();

    private CooldownManager() {
    }

    /**
     * Returns {@code true} if the player is not on RTP cooldown.
     */
    public static boolean checkRtp(UUID playerId, int cooldownSeconds) {
        return check(rtpCooldowns, playerId, cooldownSeconds);
    }

    public static void setRtp(UUID playerId) {
        rtpCooldowns.put(playerId, System.currentTimeMillis());
    }

    /**
     * Returns {@code true} if the player is not on /home cooldown.
     */
    public static boolean checkHome(UUID playerId, int cooldownSeconds) {
        return check(homeCooldowns, playerId, cooldownSeconds);
    }

    public static void setHome(UUID playerId) {
        homeCooldowns.put(playerId, System.currentTimeMillis());
    }

    /**
     * Elapsed time is truncated to whole seconds. With a 30-second cooldown and 4.9 s elapsed,
     * elapsed is 4 and 26 is returned. The result never goes below zero, and a player with no
     * entry gets 0.
     */
    public static int remainingSeconds(Map<UUID, Long> map, UUID playerId, int cooldownSeconds) {
        Long last = map.get(playerId);
        if (last == null) return 0;
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        return (int) Math.max(0, cooldownSeconds - elapsed);
    }

    public static int rtpRemaining(UUID playerId, int cooldownSeconds) {
        return remainingSeconds(rtpCooldowns, playerId, cooldownSeconds);
    }

    public static int homeRemaining(UUID playerId, int cooldownSeconds) {
        return remainingSeconds(homeCooldowns, playerId, cooldownSeconds);
    }

    public static int tpaRemaining(UUID playerId, int cooldownSeconds) {
        return remainingSeconds(tpaCooldowns, playerId, cooldownSeconds);
    }

    public static void setTpa(UUID playerId) {
        tpaCooldowns.put(playerId, System.currentTimeMillis());
    }

    private static boolean check(Map<UUID, Long> map, UUID playerId, int cooldownSeconds) {
        // A zero or negative cooldown disables the check even when a timestamp exists.
        if (cooldownSeconds <= 0) return true;
        return remainingSeconds(map, playerId, cooldownSeconds) <= 0;
    }
}
