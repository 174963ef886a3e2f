// Stand-in for Forge Mod Loader (host): the server tick event, posted at the start and the end of each tick.
package cpw.mods.fml.common.gameevent;

public class TickEvent {

    public enum Phase {
        START, END
    }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) {
            super(phase);
        }
    }
}
