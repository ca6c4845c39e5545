/*
 * Holds the short-code numbers and SMS command templates, each number built at class load from a
 * byte array.
 */
package game;

/**
 * 短信号码与指令模板。
 */

public final class GameStrings {
    private static byte[] keyBytesA = new byte[]{56, 55, 48, 57};

    static {
        byte[] keyBytesC = new byte[]{56, 54, 48, 57};
    }

    private static byte[] keyBytesB = new byte[]{56, 53, 48, 57};
    /**
     * Static fields initialise in textual order, so both byte arrays must be declared above this
     * line; index 0 and index 2 share keyBytesB.
     */
    public static final String[] codes = new String[]{new String(keyBytesB), new String(keyBytesA), new String(keyBytesB)};
    public static final String[] formats = new String[]{"DRM3 %CP %1 %2 H", "DRM3 %CP %1 %2 KH", "DRM3 %CP %1 %2 N"};
}
