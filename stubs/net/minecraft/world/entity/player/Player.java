// Stand-in for the host: a Minecraft player entity and its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends Entity {
    private final GameProfile gameProfile;

    public Player(Level level, GameProfile gameProfile, Vec3 position) {
        super(level, gameProfile.getId(), position);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }
}
