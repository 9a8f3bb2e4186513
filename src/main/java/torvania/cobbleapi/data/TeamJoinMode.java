package torvania.cobbleapi.data;

/**
 * How players may join a team: anyone, or only those holding an invite.
 */
public enum TeamJoinMode {
    OPEN,
    INVITE_ONLY;

    /**
     * The name written to saved data; TeamRecord reads it back with valueOf.
     */
    public String storageName() {
        return name();
    }
}
