/*
 * Runnable whose run sleeps 100 ms at a time for as long as running stays true, printing any
 * exception and carrying on.
 */
package game;

public final class SleepLoop implements Runnable {

    private String label = "";
    private boolean paused = false;
    private boolean running = true;

    public SleepLoop() {
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
