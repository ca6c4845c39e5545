package game;

/**
 * Frames left during which the confirm key is ignored.
 */
public final class InputGuard {
    /**
     * Starts at 0, so no frames are ignored until something sets it.
     */
    public static int cooldown = 0;
}
