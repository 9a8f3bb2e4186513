/*
 * Mod entry point that wires the mod into the game: it registers its own handlers and the claim
 * handler on the game event bus and registers the common config. Each event is then forwarded to
 * the managers: commands at registration, warmup processing every server tick, per-player cleanup
 * on logout, and a solo home-limit hint on login.
 */
package torvania.cobbleapi;

import torvania.cobbleapi.command.CobbleCommands;
import torvania.cobbleapi.command.TeamCommands;
import torvania.cobbleapi.data.TeamDataStorage;
import torvania.cobbleapi.handler.TeamClaimHandler;
import torvania.cobbleapi.manager.TeamManager;
import torvania.cobbleapi.manager.TeleportWarmupManager;
import torvania.cobbleapi.manager.TpaManager;
import torvania.cobbleapi.util.Messages;
import torvania.cobbleapi.util.TeamPermissions;
import torvania.cobbleapi.util.TeamServer;

import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(cobbleapi.MODID)
public class cobbleapi
{
    public static final String MODID = "cobbleapi";
    public static final Logger LOGGER = LogUtils.getLogger();

    public cobbleapi(IEventBus modEventBus, ModContainer modContainer)
    {
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(TeamClaimHandler.class);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CobbleCommands.register(event.getDispatcher());
        TeamCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("CobbleAPI loaded — TPA, RTP, homes, teams and admin commands.");
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Runs after each server tick finishes, so warmups advance once per tick.
        TeleportWarmupManager.tick(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both managers drop state for the leaving player, keyed by UUID for TPA and by the player
        // object for teams.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            TpaManager.clearPlayer(serverPlayer.getUUID());
            TeamManager.clearPlayer(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = TeamServer.server(player);
        // Checks run cheapest first: dedicated servers exit before the overworld storage is
        // loaded, and the solo-host check only runs while the solo home limit is still
        // unconfigured.
        if (server.isDedicatedServer()) {
            return;
        }
        TeamDataStorage data = TeamDataStorage.get(server.overworld());
        if (data.isSoloHomeConfigured()) {
            return;
        }
        if (!TeamPermissions.isSoloHost(player)) {
            return;
        }
        player.sendSystemMessage(Messages.highlight("cobbleapi.solo.home_limit_welcome"));
        // The hint carries the current limit value, read at login so it reflects the loaded
        // config.
        player.sendSystemMessage(Messages.info("cobbleapi.solo.home_limit_hint", Config.GLOBAL_HOME_LIMIT.get()));
    }
}
