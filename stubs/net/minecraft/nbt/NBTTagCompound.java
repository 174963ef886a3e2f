// Stand-in for Minecraft (host): named NBT values, such as an item's display name and lore.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {

    private final Map<String, NBTBase> tags = new LinkedHashMap<String, NBTBase>();

    public void func_74782_a(String key, NBTBase value) {
        tags.put(key, value);
    }

    public void func_74778_a(String key, String value) {
        tags.put(key, new NBTTagString(value));
    }

    public boolean func_150297_b(String key, int type) {
        NBTBase value = tags.get(key);
        return value != null && value.getId() == type;
    }

    /** The compound under the key, or a new empty one that is not yet stored. */
    public NBTTagCompound func_74775_l(String key) {
        return func_150297_b(key, 10) ? (NBTTagCompound) tags.get(key) : new NBTTagCompound();
    }

    /** The list under the key, or a new empty one. The element type is not checked. */
    public NBTTagList func_150295_c(String key, int elementType) {
        return func_150297_b(key, 9) ? (NBTTagList) tags.get(key) : new NBTTagList();
    }

    public String getString(String key) {
        return func_150297_b(key, 8) ? ((NBTTagString) tags.get(key)).value : "";
    }

    public int getInteger(String key) {
        return func_150297_b(key, 3) ? ((NBTTagInt) tags.get(key)).value : 0;
    }

    public byte getId() { return 10; }

    public NBTBase copy() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> tag : tags.entrySet()) copy.tags.put(tag.getKey(), tag.getValue().copy());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> tag : tags.entrySet()) {
            text.append(text.length() > 1 ? "," : "").append(tag.getKey()).append(':').append(tag.getValue());
        }
        return text.append("}").toString();
    }
}
