/*
 * Background task that runs LoadingScreen's threaded load, then stops the loader thread.
 */
package unnamed;

import game.LoadingScreen;

public final class StateTask
    implements Runnable
{

    public StateTask()
    {
    }

    public final void run()
    {
        LoadingScreen.loadByThread();
        LoadingScreen.stopLoaderThread();
    }
}
