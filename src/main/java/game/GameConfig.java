/*
 * Shared static game settings and state: debug drawing switches, tile and physics constants, score
 * and counters, pressed keys, and parallel tables describing maps, sprites, shadows and animation
 * rows. Tables that share an index must keep the same length and order: map names with their
 * preload counts and cache sizes, sprite names with theirs, and shadow widths with heights.
 * shadowSizeIndex turns an item id into an index into the shadow tables, and releaseAllKeys clears
 * the key state.
 */
package game;

public final class GameConfig {
   public static boolean flagA = false;
   public static boolean flagB = false;
   public static boolean flagC = false;
   public static boolean flagD = false;
   public static boolean flagE = false;
   public static boolean flagF = false;
   public static boolean showTileGrid = false;
   public static int cameraMaxStep = 20;
   public static int maxLevelCap = 7;
   /**
    * Seven map names; mapPreloadCounts and mapImageCacheSizes hold one entry per name at the same
    * index, so adding a map means adding to all three arrays.
    */
   public static String[] mapNames = new String[]{"map00dt", "map01cs", "map02p", "map03qt", "map04x", "map05lyd", "map06ry"};
   public static int[] mapPreloadCounts = new int[]{12, 14, 49, 10, 13, 21, 52};
   public static int[] mapImageCacheSizes = new int[]{12, 14, 49, 10, 13, 21, 52};
   public static int scrollLeftLimit = 0;
   public static int scrollRightLimit = 5000;
   public static int score = 0;
   public static int mainLayerBase = 168;
   public static int valueGridBase = 252;
   public static int childLayerBase = 84;
   public static int stage = 0;
   public static int lives = 3;
   public static int tileW = 24;
   public static int tileH = 24;
   public static int gravity = 3;
   public static int swayStep = 2;
   public static int defaultDelay = 10;
   public static boolean soundOn = false;
   public static boolean showShadows = true;
   public static boolean showFrameOrigin = false;
   public static boolean showPositionDot = false;
   public static boolean showHurtBoxes = false;
   public static boolean showHitBoxes = false;
   public static boolean showAttackBoxes = false;
   /**
    * shadowWidths and shadowHeights line up by index.
    */
   public static final int[] shadowWidths = new int[]{20, 30, 40, 70, 70, 50, 120, 50, 200};
   public static final int[] shadowHeights = new int[]{6, 10, 12, 10, 16, 14, 20, 13, 20};
   /**
    * Seven sprite sheets, paired by index with spritePreloadCounts and spriteImageCacheSizes.
    */
   public static final String[] spriteNames = new String[]{"sp00", "sp01dx", "sp02cat", "sp03dr", "sp04sh", "sp05npc", "sp06boss"};
   public static final int[] spritePreloadCounts = new int[]{35, 119, 95, 78, 28, 50, 123};
   public static final int[] spriteImageCacheSizes = new int[]{35, 119, 95, 78, 28, 50, 123};
   /**
    * One flag per key slot, nine slots in all; releaseAllKeys sets every slot to false.
    */
   public static boolean[] keyDown = new boolean[9];
   public static int maxScore = 10000;
   public static int coinCount = 0;
   public static int keyCount = 0;
   /**
    * Each row holds two ints. Rows are found by position, so inserting or removing a row shifts
    * every later one. Some rows repeat, such as {262, 6}.
    */
   public static int[][] animFrameRanges = new int[][]{{172, 5}, {645, 1}, {177, 5}, {268, 8}, {182, 8}, {190, 9}, {203, 7}, {651, 1}, {214, 4}, {652, 1}, {218, 6}, {225, 5}, {231, 4}, {235, 11}, {246, 4}, {250, 4}, {254, 6}, {276, 2}, {278, 4}, {490, 2}, {508, 13}, {534, 6}, {620, 8}, {492, 2}, {521, 13}, {540, 6}, {636, 8}, {613, 4}, {617, 3}, {494, 14}, {546, 17}, {563, 10}, {578, 8}, {586, 4}, {599, 14}, {573, 5}, {593, 1}, {594, 1}, {321, 2}, {323, 2}, {325, 2}, {327, 2}, {333, 3}, {329, 4}, {291, 5}, {296, 6}, {302, 4}, {336, 4}, {340, 13}, {373, 5}, {353, 20}, {389, 7}, {378, 11}, {396, 6}, {405, 3}, {408, 3}, {411, 4}, {418, 6}, {424, 6}, {430, 6}, {448, 2}, {455, 5}, {460, 12}, {450, 5}, {472, 9}, {481, 7}, {488, 2}, {306, 7}, {313, 4}, {317, 4}, {137, 4}, {0, 5}, {5, 3}, {8, 8}, {35, 4}, {16, 6}, {22, 11}, {33, 2}, {39, 7}, {50, 3}, {46, 4}, {53, 4}, {61, 3}, {71, 4}, {77, 4}, {64, 7}, {75, 2}, {81, 3}, {91, 5}, {98, 4}, {84, 7}, {96, 2}, {102, 3}, {112, 6}, {133, 4}, {105, 5}, {131, 2}, {110, 2}, {120, 11}, {653, 7}, {660, 2}, {662, 5}, {667, 1}, {673, 9}, {682, 2}, {684, 2}, {702, 9}, {711, 2}, {713, 2}, {690, 6}, {696, 2}, {686, 2}, {688, 2}, {698, 4}, {715, 6}, {669, 4}, {146, 4}, {150, 6}, {141, 4}, {156, 7}, {163, 4}, {171, 1}, {668, 1}, {628, 8}, {590, 1}, {591, 1}, {592, 1}, {262, 6}, {141, 1}, {644, 1}, {648, 1}, {649, 1}, {650, 1}, {282, 9}, {436, 11}, {647, 1}, {57, 4}, {260, 1}, {261, 1}, {262, 6}, {167, 4}, {595, 4}, {646, 1}, {402, 3}, {415, 3}, {118, 2}, {210, 4}, {199, 4}, {224, 1}};

   /**
    * Returns an index into shadowWidths and shadowHeights that is always 0 to 8, so it stays
    * inside their nine entries. Listed ids map directly: 54 maps to 4 (70 by 16) and 110 maps to 8
    * (200 by 20). Any other id falls to the default below.
    */
   public static int shadowSizeIndex(int itemId) {
      // Default for unlisted ids is 1 (30 by 10) at or below 67, negative ids included, and 0 (20
      // by 6) above 67. So 30 gives 1 and 70 gives 0, while listed ids such as 11 override this
      // default.
      int type = 0;
      if (itemId <= 67) {
         type = 1;
      }

      int result;
      switch(itemId) {
      case 11:
      case 62:
         result = 0;
         return result;
      case 12:
         result = 1;
         return result;
      case 54:
      case 55:
      case 56:
         result = 4;
         return result;
      case 100:
      case 108:
      case 109:
      case 113:
         result = 1;
         return result;
      case 101:
         result = 2;
         return result;
      case 102:
      case 103:
      case 114:
         result = 7;
         return result;
      case 104:
      case 106:
      case 107:
         result = 5;
         return result;
      case 105:
         result = 3;
         return result;
      case 110:
         result = 8;
         return result;
      case 111:
      case 112:
         result = 6;
         return result;
      default:
         break;
      }

      result = type;
      return result;
   }

   public static void releaseAllKeys() {
      for(int i = 0; i < keyDown.length; i++) {
         keyDown[i] = false;
      }

   }
}
