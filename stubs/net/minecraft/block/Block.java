// Stand-in for Minecraft (host): a kind of block; as an item it is its registered block item.
package net.minecraft.block;

import net.minecraft.item.Item;

public class Block {

    public final Item item;

    public Block(String registryName, String displayName) {
        this.item = new Item(registryName, displayName);
    }
}
