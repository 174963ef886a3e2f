// Stand-in for Minecraft (host): a whole-number NBT value.
package net.minecraft.nbt;

public class NBTTagInt extends NBTBase {

    final int value;

    public NBTTagInt(int value) {
        this.value = value;
    }

    public byte getId() { return 3; }

    public NBTBase copy() { return this; }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
