// Stand-in for Minecraft (host): a list of NBT values, such as an item's lore lines.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {

    private final List<NBTBase> values = new ArrayList<NBTBase>();

    /**
     * Accepts any tag type, where Minecraft refuses a tag whose type differs from the list's
     * first.
     */
    public void func_74742_a(NBTBase value) {
        values.add(value);
    }

    public int func_74745_c() {
        return values.size();
    }

    public String func_150307_f(int index) {
        NBTBase value = values.get(index);
        return value instanceof NBTTagString ? ((NBTTagString) value).value : "";
    }

    public byte getId() { return 9; }

    public NBTBase copy() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase value : values) copy.values.add(value.copy());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (NBTBase value : values) {
            text.append(text.length() > 1 ? "," : "").append(value);
        }
        return text.append("]").toString();
    }
}
