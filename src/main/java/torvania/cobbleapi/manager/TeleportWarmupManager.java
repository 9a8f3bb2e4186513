/*
 * Runs a countdown before a teleport, one per player UUID in a shared static map that start,
 * cancel and clearPlayer change and that tick advances once per server tick. Each tick drops the
 * entry if the player is gone or dead, has changed dimension or has moved past the configured
 * tolerance. Otherwise it redraws the action bar on whole seconds and counts down. At zero the
 * entry is removed and the completion callback runs. RTP warmups also drive RtpManager.tickSearch
 * on every tick they wait.
 */
package torvania.cobbleapi.manager;

import torvania.cobbleapi.Config;
import torvania.cobbleapi.util.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TeleportWarmupManager {

    public enum Kind {
        RTP("cobbleapi.warmup.kind.rtp"),
        TPA("cobbleapi.warmup.kind.tpa");

        private final String translationKey;

        Kind(String translationKey) {
            this.translationKey = translationKey;
        }

        public Component label() {
            return Component.translatable(translationKey);
        }
    }

    /**
     * Immutable; tick swaps in a copy whose ticksRemaining is one lower, while dimension and
     * startPos stay as start captured them.
     */
    private record PendingWarmup(Kind kind,
                                 ResourceKey<Level> dimension,
                                 Vec3 startPos,
                                 int ticksRemaining,
                                 int totalTicks,
                                 Runnable onComplete,
                                 Consumer<ServerPlayer> onCancel) {
    }

    private static final Map<UUID, PendingWarmup> PENDING = new HashMap<>();

    private TeleportWarmupManager() {
    }

    public static boolean hasPending(ServerPlayer player) {
        return PENDING.containsKey(player.getUUID());
    }

    public static void start(ServerPlayer player, Kind kind, int warmupSeconds, Runnable onComplete, Consumer<ServerPlayer> onCancel) {
        // Any running warmup is replaced silently: with notify false the old onCancel is not run
        // and no message is sent.
        cancel(player, false);
        // Seconds become ticks at 20 per second with a floor of one second, so 0 gives 20 ticks
        // and 3 gives 60; the messages below show the warmupSeconds argument as passed.
        int ticks = Math.max(1, warmupSeconds) * 20;
        PENDING.put(player.getUUID(), new PendingWarmup(kind, player.level().dimension(), player.position(), ticks, ticks, onComplete, onCancel));
        player.sendSystemMessage(Messages.info("cobbleapi.warmup.start", kind.label(), warmupSeconds));
        updateActionBar(player, kind, warmupSeconds);
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Comparing squared values avoids a square root; a tolerance of 1.5 allows a squared
        // distance up to 2.25 from startPos.
        double tolerance = Config.TELEPORT_MOVE_TOLERANCE.get();
        double toleranceSq = tolerance * tolerance;

        // Removal and replacement go through iterator.remove and entry.setValue so the map can
        // change while it is being walked.
        Iterator<Map.Entry<UUID, PendingWarmup>> iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingWarmup> entry = iterator.next();
            UUID playerId = entry.getKey();
            PendingWarmup warmup = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);

            // A logged-out or dead player is dropped with no message and without running onCancel.
            if (player == null || !player.isAlive()) {
                iterator.remove();
                RtpManager.clear(playerId);
                continue;
            }

            // The search advances before the cancel checks, so it also runs on the tick that
            // cancels the warmup.
            if (warmup.kind() == Kind.RTP) {
                RtpManager.tickSearch(player);
            }

            if (!player.level().dimension().equals(warmup.dimension())) {
                iterator.remove();
                RtpManager.clear(playerId);
                cancelWarmup(player, warmup, CancelReason.DIMENSION);
                continue;
            }
            if (player.position().distanceToSqr(warmup.startPos()) > toleranceSq) {
                iterator.remove();
                RtpManager.clear(playerId);
                cancelWarmup(player, warmup, CancelReason.MOVEMENT);
                continue;
            }

            // Ceiling division: 60 ticks left shows 3, 41 shows 3, 40 shows 2; the bar is redrawn
            // only on whole-second boundaries and on the first tick.
            int secondsLeft = (warmup.ticksRemaining() + 19) / 20;
            if (warmup.ticksRemaining() % 20 == 0 || warmup.ticksRemaining() == warmup.totalTicks()) {
                updateActionBar(player, warmup.kind(), secondsLeft);
            }

            // A 60-tick warmup reaches zero and completes on the 60th call to tick after start.
            PendingWarmup next = new PendingWarmup(warmup.kind(), warmup.dimension(), warmup.startPos(), warmup.ticksRemaining() - 1, warmup.totalTicks(), warmup.onComplete(), warmup.onCancel());
            if (next.ticksRemaining <= 0) {
                // Removed before the callback runs, so a throwing callback leaves no entry behind;
                // its exception becomes a failure message.
                iterator.remove();
                try {
                    next.onComplete().run();
                } catch (Exception ex) {
                    RtpManager.clear(playerId);
                    player.sendSystemMessage(Messages.error("cobbleapi.warmup.failed", warmup.kind().label()));
                }
            } else {
                entry.setValue(next);
            }
        }
    }

    /**
     * With notify true the MANUAL reason is reported and onCancel runs; a player with no warmup is
     * a no-op.
     */
    public static void cancel(ServerPlayer player, boolean notify) {
        PendingWarmup warmup = PENDING.remove(player.getUUID());
        if (warmup != null && notify) {
            cancelWarmup(player, warmup, CancelReason.MANUAL);
        }
    }

    public static void clearPlayer(UUID playerId) {
        PENDING.remove(playerId);
        RtpManager.clear(playerId);
    }

    private enum CancelReason {
        DIMENSION("cobbleapi.warmup.cancel.dimension"),
        MOVEMENT("cobbleapi.warmup.cancel.movement"),
        MANUAL("cobbleapi.warmup.cancel.manual");

        private final String translationKey;

        CancelReason(String translationKey) {
            this.translationKey = translationKey;
        }

        public Component text() {
            return Component.translatable(translationKey);
        }
    }

    /**
     * An empty overlay message clears the countdown from the action bar before the reason is
     * posted in chat.
     */
    private static void cancelWarmup(ServerPlayer player, PendingWarmup warmup, CancelReason reason) {
        player.displayClientMessage(Component.empty(), true);
        player.sendSystemMessage(Messages.warning("cobbleapi.warmup.cancelled", warmup.kind().label(), reason.text()));
        if (warmup.onCancel() != null) {
            warmup.onCancel().accept(player);
        }
    }

    /**
     * The true flag puts the text on the action bar rather than in chat.
     */
    private static void updateActionBar(ServerPlayer player, Kind kind, int secondsLeft) {
        Component bar = Messages.prefix().append(Component.translatable("cobbleapi.warmup.actionbar", kind.label(), secondsLeft).withStyle(ChatFormatting.YELLOW));
        player.displayClientMessage(bar, true);
    }
}
