// Stand-in for Minecraft (host): the vanilla blocks the mod shows in its windows.
package net.minecraft.init;

import net.minecraft.block.Block;

public class Blocks {
    public static final Block field_150397_co = new Block("minecraft:stained_glass_pane", "Stained Glass Pane");
    public static final Block field_150325_L = new Block("minecraft:wool", "Wool");
    public static final Block field_150348_b = new Block("minecraft:stone", "Stone");
    public static final Block field_150486_ae = new Block("minecraft:chest", "Chest");
}
