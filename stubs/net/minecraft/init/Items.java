// Stand-in for Minecraft (host): the vanilla items the mod shows in its windows.
package net.minecraft.init;

import net.minecraft.item.Item;

/**
 * Each item here is built and registered when this class loads, whereas Minecraft's fields only
 * look up items already in its registry.
 */
public class Items {
    public static final Item field_151032_g = new Item("minecraft:arrow", "Arrow");
    public static final Item field_151114_aO = new Item("minecraft:glowstone_dust", "Glowstone Dust");
    public static final Item field_151045_i = new Item("minecraft:diamond", "Diamond");
    public static final Item field_151111_aL = new Item("minecraft:compass", "Compass");
    public static final Item field_151043_k = new Item("minecraft:gold_ingot", "Gold Ingot");
    public static final Item field_151122_aG = new Item("minecraft:book", "Book");
    public static final Item field_151137_ax = new Item("minecraft:redstone", "Redstone");
    public static final Item field_151113_aN = new Item("minecraft:clock", "Clock");
    public static final Item field_151144_bL = new Item("minecraft:skull", "Head");
    public static final Item field_151072_bj = new Item("minecraft:blaze_rod", "Blaze Rod");
    public static final Item field_151065_br = new Item("minecraft:blaze_powder", "Blaze Powder");
    public static final Item field_151016_H = new Item("minecraft:gunpowder", "Gunpowder");
    public static final Item field_151156_bN = new Item("minecraft:nether_star", "Nether Star");
    public static final Item field_151132_bS = new Item("minecraft:comparator", "Redstone Comparator");
    public static final Item field_151121_aF = new Item("minecraft:paper", "Paper");
}
