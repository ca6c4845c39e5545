/*
 * Contract for a rectangular drawing area: it converts values to screen x/y, tests rectangle
 * containment, reports its bounds, and draws static or animated values.
 */
package unnamed;

/**
 * 平面接口。
 */
public interface Surface {
    int toScreenX(int band);

    int toScreenY(int index);

    boolean isInside(int x, int y, int w, int h);

    int getWidth();

    int getHeight();

    int getX();

    int getY();

    void drawStatic(int x, int y, int value);

    void drawAnimated(int x, int y, int value);

    void resetAnimType(int mode);
}
