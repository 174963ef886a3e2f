// Stand-in for Minecraft (host): a stack of items with its damage value and NBT tag (custom name, lore).
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagString;

public class ItemStack {

    public int field_77994_a;
    private final Item item;
    private final int damage;
    private NBTTagCompound tag;

    public ItemStack(Item item) { this(item, 1, 0); }
    public ItemStack(Item item, int count) { this(item, count, 0); }
    public ItemStack(Block block) { this(block.item, 1, 0); }
    public ItemStack(Block block, int count, int damage) { this(block.item, count, damage); }

    public ItemStack(Item item, int count, int damage) {
        this.item = item;
        this.field_77994_a = count;
        this.damage = damage;
    }

    public Item func_77973_b() { return item; }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, damage);
        if (tag != null) copy.tag = (NBTTagCompound) tag.copy();
        return copy;
    }

    /** Same item, damage and tag: the two can share a stack. */
    public boolean isSameKind(ItemStack other) {
        return other.item == item && other.damage == damage
            && String.valueOf(other.tag).equals(String.valueOf(tag));
    }

    public String func_82833_r() {
        if (tag != null && tag.func_74775_l("display").func_150297_b("Name", 8)) {
            return tag.func_74775_l("display").getString("Name");
        }
        return item.getDisplayName();
    }

    public ItemStack func_151001_c(String name) {
        if (tag == null) tag = new NBTTagCompound();
        NBTTagCompound display = tag.func_74775_l("display");
        display.func_74778_a("Name", name);
        tag.func_74782_a("display", display);
        return this;
    }

    public NBTTagCompound func_77978_p() { return tag; }

    public void func_77982_d(NBTTagCompound tag) { this.tag = tag; }

    public int func_77976_d() { return item.getItemStackLimit(this); }

    public ItemStack func_77979_a(int amount) {
        ItemStack split = func_77946_l();
        split.field_77994_a = amount;
        field_77994_a -= amount;
        return split;
    }

    public NBTTagCompound func_77955_b(NBTTagCompound nbt) {
        // Writes the id as the registry name and Count and Damage as ints, where Minecraft writes
        // a numeric short id, a byte count and a short damage.
        nbt.func_74782_a("id", new NBTTagString(Item.field_150901_e.func_148750_c(item)));
        nbt.func_74782_a("Count", new NBTTagInt(field_77994_a));
        nbt.func_74782_a("Damage", new NBTTagInt(damage));
        if (tag != null) nbt.func_74782_a("tag", tag.copy());
        return nbt;
    }

    /** The stack written by func_77955_b, or null when its item is not registered. */
    public static ItemStack func_77949_a(NBTTagCompound nbt) {
        // Reads back only the layout written by func_77955_b here, not Minecraft's numeric-id
        // layout.
        Item item = (Item) Item.field_150901_e.func_82594_a(nbt.getString("id"));
        if (item == null) return null;
        ItemStack stack = new ItemStack(item, nbt.getInteger("Count"), nbt.getInteger("Damage"));
        if (nbt.func_150297_b("tag", 10)) stack.tag = (NBTTagCompound) nbt.func_74775_l("tag").copy();
        return stack;
    }
}
