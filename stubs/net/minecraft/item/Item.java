// Stand-in for Minecraft (host): a kind of item, named in the item registry.
package net.minecraft.item;

import net.minecraft.util.RegistryNamespaced;

public class Item {

    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();

    private final String displayName;

    /** Registers the item under its registry name, such as "minecraft:diamond". */
    public Item(String registryName, String displayName) {
        this.displayName = displayName;
        field_150901_e.func_82595_a(registryName, this);
    }

    /**
     * Fixed 64, unlike Minecraft's per-item limit.
     */
    public int getItemStackLimit(ItemStack stack) {
        return 64;
    }

    public String getDisplayName() {
        return displayName;
    }
}
