// Stand-in for Minecraft (host): a text NBT value.
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {

    final String value;

    public NBTTagString(String value) {
        this.value = value;
    }

    public byte getId() { return 8; }

    public NBTBase copy() { return this; }

    @Override
    public String toString() {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
