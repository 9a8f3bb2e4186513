/*
 * Defines the mod's common settings as typed config values built from one shared builder: each
 * entry gets a key, a default and, for numbers, an inclusive allowed range. The finished spec is
 * registered by the mod entry point so the loader can read and validate the file, and other code
 * reads the current value through each field's get().
 */
package torvania.cobbleapi;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Shared builder that every define call appends to; it sits above the static block so it is
     * initialised before that block runs.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue GLOBAL_HOME_LIMIT;
    public static final ModConfigSpec.IntValue TPA_TIMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue TPA_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue RTP_WARMUP_SECONDS;
    public static final ModConfigSpec.IntValue TPA_WARMUP_SECONDS;

    /**
     * Movement allowance in blocks during a teleport warmup, a double so fractional distances like
     * the 0.5 default fit, within 0.1 to 2.0.
     */
    public static final ModConfigSpec.DoubleValue TELEPORT_MOVE_TOLERANCE;
    public static final ModConfigSpec.IntValue RTP_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue HOME_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue RTP_MIN_RADIUS;
    public static final ModConfigSpec.IntValue RTP_MAX_RADIUS;
    public static final ModConfigSpec.IntValue RTP_ATTEMPTS;
    public static final ModConfigSpec.IntValue RTP_ATTEMPTS_PER_TICK;
    public static final ModConfigSpec.ConfigValue<String> WEBSITE_URL;
    public static final ModConfigSpec.IntValue MAX_TEAM_SIZE;
    public static final ModConfigSpec.IntValue MAX_CLAIMS_PER_TEAM;

    static {
        // Static initialisers run in textual order, so this block fills every value before SPEC is
        // built at the bottom; moving SPEC above it would build a spec with none of these entries.
        // Range bounds are inclusive, e.g. globalHomeLimit accepts 1 to 10 with a default of 3.
        GLOBAL_HOME_LIMIT = BUILDER
                .comment("Limite de homes pour tous les joueurs (valeur initiale ; modifiable en jeu via /sethomelimit)")
                .defineInRange("globalHomeLimit", 3, 1, 10);
        TPA_TIMEOUT_SECONDS = BUILDER
                .comment("Durée avant expiration d'une demande TPA (secondes)")
                .defineInRange("tpaTimeoutSeconds", 45, 10, 300);
        TPA_COOLDOWN_SECONDS = BUILDER
                .comment("Délai entre deux demandes TPA envoyées (secondes)")
                .defineInRange("tpaCooldownSeconds", 30, 0, 600);
        RTP_WARMUP_SECONDS = BUILDER
                .comment("Délai avant téléportation /rtp — ne pas bouger (secondes)")
                .defineInRange("rtpWarmupSeconds", 5, 1, 30);
        TPA_WARMUP_SECONDS = BUILDER
                .comment("Délai avant téléportation après /tpaccept — ne pas bouger (secondes)")
                .defineInRange("tpaWarmupSeconds", 5, 1, 30);
        TELEPORT_MOVE_TOLERANCE = BUILDER
                .comment("Distance max (blocs) avant annulation anti-mouvement")
                .defineInRange("teleportMoveTolerance", 0.5D, 0.1D, 2.0D);
        RTP_COOLDOWN_SECONDS = BUILDER
                .comment("Cooldown du /rtp (secondes)")
                .defineInRange("rtpCooldownSeconds", 180, 0, 3600);
        HOME_COOLDOWN_SECONDS = BUILDER
                .comment("Cooldown du /home (secondes)")
                .defineInRange("homeCooldownSeconds", 30, 0, 600);
        RTP_MIN_RADIUS = BUILDER
                .comment("Distance minimale du /rtp depuis le joueur (blocs)")
                .defineInRange("rtpMinRadius", 50, 10, 100000);
        RTP_MAX_RADIUS = BUILDER
                .comment("Distance maximale du /rtp depuis le joueur (blocs)")
                .defineInRange("rtpMaxRadius", 300, 50, 500000);
        // Total attempts and attempts per tick are separate values: with the defaults 250 and 5,
        // running the full budget at the per-tick rate spans 50 ticks.
        RTP_ATTEMPTS = BUILDER
                .comment("Tentatives totales de recherche RTP pendant le délai")
                .defineInRange("rtpAttempts", 250, 10, 1000);
        RTP_ATTEMPTS_PER_TICK = BUILDER
                .comment("Tentatives RTP par tick serveur (plus bas = moins de lag)")
                .defineInRange("rtpAttemptsPerTick", 5, 1, 20);
        // Plain string entry defined without a range, so any string value is accepted here.
        WEBSITE_URL = BUILDER
                .comment("URL affichée par /site")
                .define("websiteUrl", "https://site.example");
        // Team size counts the owner, so the minimum of 2 allows one member besides the owner.
        MAX_TEAM_SIZE = BUILDER
                .comment("Nombre maximum de membres par équipe (propriétaire inclus)")
                .defineInRange("maxTeamSize", 8, 2, 32);
        MAX_CLAIMS_PER_TEAM = BUILDER
                .comment("Nombre maximum de chunks claim par équipe")
                .defineInRange("maxClaimsPerTeam", 16, 1, 256);
    }

    /**
     * Package-private, so only classes in this package, such as the mod entry point, can register
     * it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
