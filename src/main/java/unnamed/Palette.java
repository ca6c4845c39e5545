/*
 * Holds colour data in one of two forms: an index list with a value list (mode 1), or a single
 * colour set to 0xFFFFFF (mode 2). The empty constructor leaves mode at 0 and every other field
 * unset.
 */
package unnamed;

/**
 * 调色板数据。
 */
public class Palette {
    public Palette(int[] indexList, int[] valueList) {
        this.mode = -1;
        this.mode = 1;
        indices = indexList;
        values = valueList;
    }

    public Palette(int seed) {
        this.mode = -1;
        this.mode = 2;
        color = 0xFFFFFF;
    }

    public Palette() {
    }

    public int color;
    public int[] indices;
    public int[] values;
    public int mode;
}
