// Stand-in for Minecraft (host): a value of an NBT tag. toString writes it as text that JsonToNBT reads back.
package net.minecraft.nbt;

public abstract class NBTBase {

    /** 3 int, 8 string, 9 list, 10 compound. */
    public abstract byte getId();

    public abstract NBTBase copy();
}
