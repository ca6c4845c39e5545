/*
 * Holds a private amplitude, period and tick, starting at 0, 1 and 0.
 */
package unnamed;

public final class ChannelState {
    private int amplitude = 0;
    private int period = 1;
    private int tick = 0;
}
