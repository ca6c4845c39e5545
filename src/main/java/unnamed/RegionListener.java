package unnamed;

public interface RegionListener
{

    public abstract void onRegion(int x, int y, int width, int height, int tag, int flags);
}
