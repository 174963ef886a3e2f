// Stand-in for Forge Mod Loader (host): the server stopping event.
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent {
}
