// Stand-in for the host: a connected Minecraft player. It keeps what it is sent (chat and action
// bar apart), and breaks or places blocks as the game does: the block changes only when no listener
// cancelled the event.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, Vec3 position, int permissionLevel) {
        super(level, profile, position);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Ignores relatives and setCamera and always returns true, so every coordinate and angle is
     * taken as absolute, unlike Minecraft, which adds flagged ones to current values.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yaw, float pitch, boolean setCamera) {
        setLevel(level);
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, server, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? this.actionBar : chat).add(message);
    }

    public boolean breakBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(serverLevel(), pos, this)).isCanceled()) {
            return false;
        }
        return serverLevel().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean placeBlock(BlockPos pos, BlockState state) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(serverLevel(), pos, this)).isCanceled()) {
            return false;
        }
        return serverLevel().setBlock(pos, state, 3);
    }
}
