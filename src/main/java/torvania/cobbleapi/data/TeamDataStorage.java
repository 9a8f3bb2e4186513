/*
 * Persists teams in world saved data and keeps two lookup maps beside them: player to team key,
 * and claim key to team key. The mutating methods update a TeamRecord and its matching index
 * together and mark the data dirty, so member and claim changes go through them rather than the
 * record alone. The claim index is not saved, and load rebuilds it from each team's claims. The
 * player map is saved and read back as is.
 */
package torvania.cobbleapi.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamDataStorage extends SavedData {
    private static final String DATA_ID = "cobbleapi_teams";
    private static final String TAG_TEAMS = "teams";
    private static final String TAG_PLAYER_TEAMS = "playerTeams";
    private static final String TAG_SOLO_HOME_CONFIGURED = "soloHomeConfigured";

    /**
     * Keyed by the normalized (root-locale lowercase) name, which is also each TeamRecord's key.
     */
    private final Map<String, TeamRecord> teams = new HashMap<>();
    private final Map<UUID, String> playerTeams = new HashMap<>();
    private final Map<String, String> claimIndex = new HashMap<>();

    /**
     * Saved flag, set by markSoloHomeConfigured and never cleared in this class.
     */
    private boolean soloHomeConfigured;

    public static TeamDataStorage get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TeamDataStorage::new, TeamDataStorage::load, null),
                DATA_ID);
    }

    public boolean isSoloHomeConfigured() {
        return soloHomeConfigured;
    }

    public void markSoloHomeConfigured() {
        this.soloHomeConfigured = true;
        this.setDirty();
    }

    public static String normalizeName(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public static boolean isValidTeamName(String name) {
        String normalized = normalizeName(name);
        // Checks the lowercased form: "Red_Team" becomes "red_team" and passes, "ab" is too short,
        // and "team!" fails the character class.
        return normalized.length() >= 3 && normalized.length() <= 16 && normalized.matches("[a-z0-9_-]+");
    }

    public Optional<TeamRecord> getTeam(String name) {
        return Optional.ofNullable(teams.get(normalizeName(name)));
    }

    public Optional<TeamRecord> getTeamByPlayer(UUID playerId) {
        String key = playerTeams.get(playerId);
        // A player mapped to a key with no matching team yields empty rather than null.
        return key == null ? Optional.empty() : Optional.ofNullable(teams.get(key));
    }

    @Nullable
    public TeamRecord findTeamOwningClaim(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        // Builds the same string as TeamClaim.key so the index lookup matches stored claims.
        String claimKey = dimension.location() + ":" + chunkX + ":" + chunkZ;
        String teamKey = claimIndex.get(claimKey);
        return teamKey == null ? null : teams.get(teamKey);
    }

    public boolean isNameTaken(String name) {
        return teams.containsKey(normalizeName(name));
    }

    public boolean isPlayerInTeam(UUID playerId) {
        return playerTeams.containsKey(playerId);
    }

    /**
     * Does not check isNameTaken or isPlayerInTeam. An existing team under the same key is
     * replaced and the owner's mapping is re-pointed, so callers check both first.
     */
    public TeamRecord createTeam(String displayName, UUID owner) {
        String key = normalizeName(displayName);
        TeamRecord team = new TeamRecord(key, displayName, owner);
        teams.put(key, team);
        playerTeams.put(owner, key);
        this.setDirty();
        return team;
    }

    public void disbandTeam(TeamRecord team) {
        // Clears each member's player mapping and each claim's index entry before dropping the
        // team, so no index still names the removed key.
        for (UUID member : team.members()) {
            playerTeams.remove(member);
        }
        for (TeamClaim claim : team.claims().values()) {
            claimIndex.remove(claim.key());
        }
        teams.remove(team.key());
        this.setDirty();
    }

    public void addPlayerToTeam(TeamRecord team, UUID playerId) {
        team.addMember(playerId);
        playerTeams.put(playerId, team.key());
        this.setDirty();
    }

    public void removePlayerFromTeam(TeamRecord team, UUID playerId) {
        team.removeMember(playerId);
        playerTeams.remove(playerId);
        this.setDirty();
    }

    public boolean addClaim(TeamRecord team, TeamClaim claim) {
        // The record refuses a claim key it already holds. claimIndex is not consulted, so a chunk
        // owned by another team is re-pointed to this one unless callers check findTeamOwningClaim
        // first.
        if (!team.addClaim(claim)) {
            return false;
        }
        claimIndex.put(claim.key(), team.key());
        this.setDirty();
        return true;
    }

    public boolean removeClaim(TeamRecord team, TeamClaim claim) {
        // The index entry is removed only when this team actually held the claim.
        if (!team.removeClaim(claim)) {
            return false;
        }
        claimIndex.remove(claim.key());
        this.setDirty();
        return true;
    }

    public Collection<TeamRecord> allTeams() {
        return teams.values();
    }

    private static TeamDataStorage load(CompoundTag tag, HolderLookup.Provider provider) {
        TeamDataStorage storage = new TeamDataStorage();
        // getBoolean and getCompound give false and an empty tag for missing entries, so missing
        // data loads as no teams.
        storage.soloHomeConfigured = tag.getBoolean(TAG_SOLO_HOME_CONFIGURED);
        CompoundTag teamsTag = tag.getCompound(TAG_TEAMS);
        for (String key : teamsTag.getAllKeys()) {
            TeamRecord team = TeamRecord.load(key, teamsTag.getCompound(key));
            storage.teams.put(key, team);
            // Rebuilds the unsaved claim index. A claim key held by two teams ends up pointing at
            // whichever team is read last.
            for (TeamClaim claim : team.claims().values()) {
                storage.claimIndex.put(claim.key(), key);
            }
        }
        CompoundTag playerTeamsTag = tag.getCompound(TAG_PLAYER_TEAMS);
        for (String uuidStr : playerTeamsTag.getAllKeys()) {
            // A malformed UUID key throws from UUID.fromString and aborts the load.
            storage.playerTeams.put(UUID.fromString(uuidStr), playerTeamsTag.getString(uuidStr));
        }
        return storage;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, @NotNull HolderLookup.Provider provider) {
        tag.putBoolean(TAG_SOLO_HOME_CONFIGURED, soloHomeConfigured);
        CompoundTag teamsTag = new CompoundTag();
        teams.forEach((key, team) -> teamsTag.put(key, team.save()));
        tag.put(TAG_TEAMS, teamsTag);
        CompoundTag playerTeamsTag = new CompoundTag();
        playerTeams.forEach((uuid, teamKey) -> playerTeamsTag.putString(uuid.toString(), teamKey));
        tag.put(TAG_PLAYER_TEAMS, playerTeamsTag);
        return tag;
    }
}
