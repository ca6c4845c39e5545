/*
 * Lookup tables and mappings that turn a zone number or the shared GameConfig.stage into a group
 * number, plus the per-stage bonus pair. Everything is static: groupOf is pure, while currentGroup
 * and bonusTable read GameConfig.stage, and bonusTable also reads MapView.scrollY, so their
 * results follow whatever stage and scroll state is current when they are called.
 */
package game;

import unnamed.MapView;

/**
 * 关卡分组与数值表。
 */

public final class GameTables {
    /**
     * Global mutable flags shared by any class in the package; nothing here guards concurrent
     * access.
     */
    public static boolean running = true;

    public static boolean paused = false;
    public static boolean debugMode = false;
    /**
     * Eleven signed offsets, read by index.
     */
    public static final int[] stepOffsets = new int[]{0, 2, 1, 0, -3, 2, 6, 0, -5, -8, -4};
    /**
     * Twenty-one non-increasing values starting at 0; the last two are equal.
     */
    public static final int[] thresholdDrops = new int[]{0, -3, -8, -11, -14, -20, -25, -36, -43, -52, -70, -85, -110,
            -130, -150, -220, -240, -290,
            -340, -400, -400};

    static {
        int[] percentSteps = new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    }

    public static final int[] tierIndices = new int[]{0, 1, 2};

    /**
     * The ranges are not in group order, and zones 48-51 and 61-65 both map to group 8. For
     * example, zone 30 falls in 29-47 and gives 9. Any zone below 0 or above 83 gives -1.
     */
    public static int groupOf(int zone) {
        if (zone >= 0 && zone < 3) {
            return 2;
        }
        if (zone == 3) {
            return 3;
        }
        if (zone >= 4 && zone < 11) {
            return 0;
        }
        if (zone == 11) {
            return 5;
        }
        if (zone >= 12 && zone < 29) {
            return 4;
        }
        if (zone >= 29 && zone < 48) {
            return 9;
        }
        if (zone >= 48 && zone < 52) {
            return 8;
        }
        if (zone >= 52 && zone < 56) {
            return 7;
        }
        if (zone >= 56 && zone < 61) {
            return 1;
        }
        if (zone >= 61 && zone < 66) {
            return 8;
        }
        if (zone >= 66 && zone < 84) {
            return 6;
        } else {
            return -1;
        }
    }

    /**
     * Splits stages 0-83 into ascending groups 1 to 22; stage 20 falls in 19-23 and gives 9, and
     * any stage outside 0-83 gives -1.
     */
    public static int currentGroup() {
        if (GameConfig.stage >= 0 && GameConfig.stage <= 1) {
            return 1;
        }
        if (GameConfig.stage == 2) {
            return 2;
        }
        if (GameConfig.stage == 3) {
            return 3;
        }
        if (GameConfig.stage >= 4 && GameConfig.stage < 7) {
            return 4;
        }
        if (GameConfig.stage >= 7 && GameConfig.stage < 11) {
            return 5;
        }
        if (GameConfig.stage == 11) {
            return 6;
        }
        if (GameConfig.stage >= 12 && GameConfig.stage < 15) {
            return 7;
        }
        if (GameConfig.stage >= 15 && GameConfig.stage < 19) {
            return 8;
        }
        if (GameConfig.stage >= 19 && GameConfig.stage < 24) {
            return 9;
        }
        if (GameConfig.stage >= 24 && GameConfig.stage < 29) {
            return 10;
        }
        if (GameConfig.stage >= 29 && GameConfig.stage < 33) {
            return 11;
        }
        if (GameConfig.stage >= 33 && GameConfig.stage < 38) {
            return 12;
        }
        if (GameConfig.stage >= 38 && GameConfig.stage < 42) {
            return 13;
        }
        if (GameConfig.stage >= 42 && GameConfig.stage < 48) {
            return 14;
        }
        if (GameConfig.stage >= 48 && GameConfig.stage < 52) {
            return 15;
        }
        if (GameConfig.stage >= 52 && GameConfig.stage < 56) {
            return 16;
        }
        if (GameConfig.stage >= 56 && GameConfig.stage < 61) {
            return 17;
        }
        if (GameConfig.stage >= 61 && GameConfig.stage < 66) {
            return 18;
        }
        if (GameConfig.stage >= 66 && GameConfig.stage < 70) {
            return 19;
        }
        if (GameConfig.stage >= 70 && GameConfig.stage < 74) {
            return 20;
        }
        if (GameConfig.stage >= 74 && GameConfig.stage < 79) {
            return 21;
        }
        if (GameConfig.stage >= 79 && GameConfig.stage <= 83) {
            return 22;
        } else {
            return -1;
        }
    }

    /**
     * Only the first stage of each multi-stage group from currentGroup qualifies, so the one-stage
     * groups at stages 2, 3 and 11 get null. Callers must check for null. Element 0 always stays
     * 0, and element 1 is 200 plus scrollY clamped at zero: a scrollY of -40 gives 200, and 35
     * gives 235.
     */
    public static int[] bonusTable() {
        int[] bonuses = new int[2];
        bonuses[1] = 200;
        // result and bonuses are the same array, so writing through result fills the returned
        // pair.
        int[] result = bonuses;
        int n = GameConfig.stage;
        switch (n) {
            case 0:
            case 4:
            case 7:
            case 12:
            case 15:
            case 19:
            case 24:
            case 29:
            case 33:
            case 38:
            case 42:
            case 48:
            case 52:
            case 56:
            case 61:
            case 66:
            case 70:
            case 74:
            case 79: {
                result[1] = 200 + (MapView.scrollY < 0 ? 0 : MapView.scrollY);
                return result;
            }
        }
        return null;
    }
}
