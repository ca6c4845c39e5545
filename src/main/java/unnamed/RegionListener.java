/*
 * Callback that draws a scrollbar in a rectangle, given a tag and flags.
 */
package unnamed;

public interface RegionListener
{

    public abstract void drawScrollbar(int x, int y, int width, int height, int tag, int flags);
}
