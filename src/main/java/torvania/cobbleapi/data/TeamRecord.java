/*
 * Holds one team's state (display name, owner, member, ban and invite sets, join mode and claims)
 * and converts it to and from NBT. Getters return the live collections. TeamDataStorage calls the
 * member and claim methods while keeping its own indexes in step.
 */
package torvania.cobbleapi.data;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class TeamRecord {
    private static final String TAG_DISPLAY_NAME = "displayName";
    private static final String TAG_OWNER = "owner";
    private static final String TAG_MEMBERS = "members";
    private static final String TAG_BANNED = "banned";
    private static final String TAG_INVITES = "invites";
    private static final String TAG_JOIN_MODE = "joinMode";
    private static final String TAG_CLAIMS = "claims";

    /**
     * The normalized team name, which is also the key TeamDataStorage uses to save and find this
     * record.
     */
    private final String key;
    private String displayName;
    private UUID owner;
    private final Set<UUID> members = new HashSet<>();
    private final Set<UUID> banned = new HashSet<>();
    private final Set<UUID> invites = new HashSet<>();
    private TeamJoinMode joinMode = TeamJoinMode.INVITE_ONLY;
    /**
     * Keyed by TeamClaim.key. Insertion order is kept, so claims save and reload in the order they
     * were added.
     */
    private final Map<String, TeamClaim> claims = new LinkedHashMap<>();

    public TeamRecord(String key, String displayName, UUID owner) {
        this.key = key;
        this.displayName = displayName;
        this.owner = owner;
        // The owner starts as a member.
        this.members.add(owner);
    }

    /**
     * Called only by load, which fills in owner and display name afterwards; until then owner is
     * null.
     */
    private TeamRecord(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public String displayName() {
        return displayName;
    }

    public UUID owner() {
        return owner;
    }

    public Set<UUID> members() {
        return members;
    }

    public Set<UUID> banned() {
        return banned;
    }

    public Set<UUID> invites() {
        return invites;
    }

    public TeamJoinMode joinMode() {
        return joinMode;
    }

    public Map<String, TeamClaim> claims() {
        return claims;
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    public boolean isOwner(UUID playerId) {
        // Returns false for a null id.
        return owner.equals(playerId);
    }

    public boolean isBanned(UUID playerId) {
        return banned.contains(playerId);
    }

    public boolean hasInvite(UUID playerId) {
        return invites.contains(playerId);
    }

    public void setJoinMode(TeamJoinMode mode) {
        this.joinMode = mode;
    }

    public void addMember(UUID playerId) {
        // Joining clears any pending invite and lifts any ban.
        members.add(playerId);
        invites.remove(playerId);
        banned.remove(playerId);
    }

    public void removeMember(UUID playerId) {
        // Leaving clears the invite but keeps any ban. Removing the owner does not change the
        // owner field.
        members.remove(playerId);
        invites.remove(playerId);
    }

    public void transferOwnership(UUID newOwner) {
        // Non-members are ignored silently, so a transfer can only hand ownership to a current
        // member.
        if (members.contains(newOwner)) {
            this.owner = newOwner;
        }
    }

    public boolean addClaim(TeamClaim claim) {
        // True only when the key was new; an existing claim for the same chunk is kept.
        return claims.putIfAbsent(claim.key(), claim) == null;
    }

    public boolean removeClaim(TeamClaim claim) {
        return claims.remove(claim.key()) != null;
    }

    public TeamClaim findClaimAt(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        // Null when the chunk is not among this team's claims. The key format matches
        // TeamClaim.key.
        return claims.get(dimension.location() + ":" + chunkX + ":" + chunkZ);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_DISPLAY_NAME, displayName);
        // putUUID stores the owner as an int array, unlike the member, ban and invite sets, which
        // are saved as lists of UUID strings.
        tag.putUUID(TAG_OWNER, owner);
        tag.put(TAG_MEMBERS, saveUuidSet(members));
        tag.put(TAG_BANNED, saveUuidSet(banned));
        tag.put(TAG_INVITES, saveUuidSet(invites));
        tag.putString(TAG_JOIN_MODE, joinMode.storageName());
        ListTag claimList = new ListTag();
        for (TeamClaim claim : claims.values()) {
            claimList.add(claim.save());
        }
        tag.put(TAG_CLAIMS, claimList);
        return tag;
    }

    public static TeamRecord load(String key, CompoundTag tag) {
        TeamRecord record = new TeamRecord(key);
        record.displayName = tag.getString(TAG_DISPLAY_NAME);
        record.owner = tag.getUUID(TAG_OWNER);
        // 8 is the NBT string tag type and 10 below is the compound type. A list stored with
        // another element type reads as empty.
        loadUuidSet(tag.getList(TAG_MEMBERS, 8), record.members);
        loadUuidSet(tag.getList(TAG_BANNED, 8), record.banned);
        loadUuidSet(tag.getList(TAG_INVITES, 8), record.invites);
        // An absent join mode keeps the INVITE_ONLY default.
        if (tag.contains(TAG_JOIN_MODE)) {
            record.joinMode = TeamJoinMode.valueOf(tag.getString(TAG_JOIN_MODE));
        }
        ListTag claimList = tag.getList(TAG_CLAIMS, 10);
        for (int i = 0; i < claimList.size(); i++) {
            TeamClaim claim = TeamClaim.load(claimList.getCompound(i));
            record.claims.put(claim.key(), claim);
        }
        return record;
    }

    private static ListTag saveUuidSet(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            list.add(StringTag.valueOf(id.toString()));
        }
        return list;
    }

    private static void loadUuidSet(ListTag list, Set<UUID> target) {
        for (int i = 0; i < list.size(); i++) {
            // A malformed entry throws from UUID.fromString and stops the whole load.
            target.add(UUID.fromString(list.getString(i)));
        }
    }
}
