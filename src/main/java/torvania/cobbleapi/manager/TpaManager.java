/*
 * Tracks teleport requests between players and turns an accepted one into a TPA warmup through
 * TeleportWarmupManager. Requests sit in a static map keyed by the target's UUID, so a target
 * holds at most one request while a requester may have requests open to several targets.
 * sendRequest stores each request with a wall-clock expiry. accept and deny look it up through
 * getValidRequest, which also purges and reports expiry. accept then picks traveler and anchor and
 * passes the teleport to the warmup as its completion callback.
 */
package torvania.cobbleapi.manager;

import torvania.cobbleapi.Config;
import torvania.cobbleapi.util.Messages;
import torvania.cobbleapi.util.TeleportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TpaManager {

    /**
     * expiresAtMs is an absolute System.currentTimeMillis value.
     */
    public record TpaRequest(UUID requester, UUID target, boolean tpHere, long expiresAtMs) {
    }

    private static final Map<UUID, TpaRequest> pendingByTarget = new HashMap<>();

    private TpaManager() {
    }

    public static boolean sendRequest(ServerPlayer requester, ServerPlayer target, boolean tpHere) {
        // A player already in a warmup on either side can neither send nor receive a request.
        if (TeleportWarmupManager.hasPending(requester) || TeleportWarmupManager.hasPending(target)) {
            requester.sendSystemMessage(Messages.error("cobbleapi.tpa.already_pending"));
            return false;
        }

        UUID targetId = target.getUUID();
        // An expired request no longer blocks: it is dropped here before the busy check.
        pendingByTarget.computeIfPresent(targetId, (id, old) -> System.currentTimeMillis() > old.expiresAtMs() ? null : old);
        if (pendingByTarget.containsKey(targetId)) {
            requester.sendSystemMessage(Messages.error("cobbleapi.tpa.target_busy"));
            return false;
        }
        // Checked after the busy check, so a player who already holds a pending request gets the
        // busy message instead.
        if (requester.getUUID().equals(targetId)) {
            requester.sendSystemMessage(Messages.error("cobbleapi.tpa.self"));
            return false;
        }

        // The long multiplier keeps the arithmetic in long; a 60-second timeout expires 60000 ms
        // from now.
        long expires = System.currentTimeMillis() + Config.TPA_TIMEOUT_SECONDS.get() * 1000L;
        // put never replaces a live request here, because the busy check above has already
        // returned in that case.
        pendingByTarget.put(targetId, new TpaRequest(requester.getUUID(), targetId, tpHere, expires));

        String requesterName = requester.getGameProfile().getName();
        if (tpHere) {
            requester.sendSystemMessage(Messages.success("cobbleapi.tpa.request_here_sent", target.getGameProfile().getName()));
            target.sendSystemMessage(Messages.highlight("cobbleapi.tpa.request_here_received", requesterName));
        } else {
            requester.sendSystemMessage(Messages.success("cobbleapi.tpa.request_sent", target.getGameProfile().getName()));
            target.sendSystemMessage(Messages.highlight("cobbleapi.tpa.request_received", requesterName));
        }
        target.sendSystemMessage(Messages.info("cobbleapi.tpa.instructions", Config.TPA_TIMEOUT_SECONDS.get()));
        return true;
    }

    public static void accept(ServerPlayer target) {
        // Checked before getValidRequest, so a target in a warmup keeps the request and gets no
        // expiry messages.
        if (TeleportWarmupManager.hasPending(target)) {
            target.sendSystemMessage(Messages.error("cobbleapi.tpa.already_warmup"));
            return;
        }
        TpaRequest request = getValidRequest(target);
        if (request == null) {
            return;
        }
        ServerPlayer requester = target.server.getPlayerList().getPlayer(request.requester());
        // An offline or dead requester ends the request. In the busy case below the request stays
        // pending, and the target can accept again before it expires.
        if (requester == null || !requester.isAlive()) {
            pendingByTarget.remove(target.getUUID());
            target.sendSystemMessage(Messages.error("cobbleapi.tpa.requester_offline"));
            return;
        }

        if (TeleportWarmupManager.hasPending(requester)) {
            target.sendSystemMessage(Messages.error("cobbleapi.tpa.requester_busy"));
            return;
        }

        // Removed before the warmup starts, so the request cannot be accepted twice and a later
        // cancel does not restore it.
        pendingByTarget.remove(target.getUUID());

        // With tpHere the target travels to the requester; otherwise the requester travels to the
        // target.
        ServerPlayer traveler = request.tpHere() ? target : requester;
        ServerPlayer anchor = request.tpHere() ? requester : target;
        String anchorName = anchor.getGameProfile().getName();
        String travelerName = traveler.getGameProfile().getName();
        int warmup = Config.TPA_WARMUP_SECONDS.get();
        traveler.sendSystemMessage(Messages.info("cobbleapi.tpa.traveler_warmup", anchorName, warmup));
        anchor.sendSystemMessage(Messages.info("cobbleapi.tpa.anchor_warmup", travelerName, warmup));

        // onCancel runs for every cancel reason, dimension and manual included, and tells both
        // players; the completion callback captures both for the final teleport.
        TeleportWarmupManager.start(traveler, TeleportWarmupManager.Kind.TPA, warmup, () -> executeTpaTeleport(traveler, anchor), canceled -> {
            canceled.sendSystemMessage(Messages.warning("cobbleapi.tpa.cancel_move"));
            anchor.sendSystemMessage(Messages.warning("cobbleapi.tpa.cancel_move_anchor", canceled.getGameProfile().getName()));
        });
    }

    private static void executeTpaTeleport(ServerPlayer traveler, ServerPlayer anchor) {
        // Checked again at completion because the anchor is not watched during the countdown.
        if (!traveler.isAlive() || !anchor.isAlive()) {
            traveler.sendSystemMessage(Messages.error("cobbleapi.tpa.failed_offline"));
            return;
        }
        // Uses the anchor's level, position and facing as they are at completion, not at
        // acceptance.
        TeleportUtil.teleport(traveler, anchor.serverLevel(), anchor.position(), anchor.getYRot(), anchor.getXRot());
        traveler.displayClientMessage(Component.empty(), true);
        traveler.sendSystemMessage(Messages.success("cobbleapi.tpa.success_traveler", anchor.getGameProfile().getName()));
        anchor.sendSystemMessage(Messages.success("cobbleapi.tpa.success_anchor", traveler.getGameProfile().getName()));
    }

    public static void deny(ServerPlayer target) {
        TpaRequest request = getValidRequest(target);
        if (request == null) {
            return;
        }
        pendingByTarget.remove(target.getUUID());
        ServerPlayer requester = target.server.getPlayerList().getPlayer(request.requester());
        target.sendSystemMessage(Messages.warning("cobbleapi.tpa.denied_target"));
        // The requester may be offline; the request is removed either way.
        if (requester != null) {
            requester.sendSystemMessage(Messages.warning("cobbleapi.tpa.denied_requester", target.getGameProfile().getName()));
        }
    }

    public static void clearPlayer(UUID playerId) {
        pendingByTarget.remove(playerId);
        // Also drops every request this player sent, so no target is left holding one from a
        // departed requester.
        pendingByTarget.entrySet().removeIf(e -> e.getValue().requester().equals(playerId));
        TeleportWarmupManager.clearPlayer(playerId);
    }

    /**
     * Returns null only after telling the target why, so callers just return; an expired request
     * is removed and the requester is told too if online.
     */
    private static TpaRequest getValidRequest(ServerPlayer target) {
        TpaRequest request = pendingByTarget.get(target.getUUID());
        if (request == null) {
            target.sendSystemMessage(Messages.error("cobbleapi.tpa.no_pending"));
            return null;
        }
        if (System.currentTimeMillis() > request.expiresAtMs()) {
            pendingByTarget.remove(target.getUUID());
            target.sendSystemMessage(Messages.error("cobbleapi.tpa.expired_target"));
            ServerPlayer requester = target.server.getPlayerList().getPlayer(request.requester());
            if (requester != null) {
                requester.sendSystemMessage(Messages.warning("cobbleapi.tpa.expired_requester", target.getGameProfile().getName()));
            }
            return null;
        }
        return request;
    }
}
