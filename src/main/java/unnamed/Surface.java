package unnamed;

/**
 * 平面接口。
 */
public interface Surface {
    /**
     * Reads a value by band number.
     */
    int getBand(int band);

    int getSlope(int index);

    boolean isInside(int x, int y, int w, int h);

    int getWidth();

    int getHeight();

    int getX();

    int getY();

    /**
     * Writes a value at (x, y).
     */
    void setAt(int x, int y, int value);

    void fillAt(int x, int y, int value);

    void setMode(int mode);
}
