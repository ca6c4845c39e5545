package unnamed;

/**
 * The canvas size the game draws for.
 */
public final class ScreenSize {
    /**
     * Fixed at 240 x 320 pixels, portrait.
     */
    public static final int width = 240;
    public static final int height = 320;
}
