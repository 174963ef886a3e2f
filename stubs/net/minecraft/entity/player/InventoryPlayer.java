// Stand-in for Minecraft (host): a player's 36 inventory slots (0-8 the hotbar) and the stack on the cursor.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {

    public final ItemStack[] mainInventory = new ItemStack[36];
    public final EntityPlayer field_70458_d;
    public int field_70461_c = 0;
    private ItemStack cursor;

    public InventoryPlayer(EntityPlayer player) {
        this.field_70458_d = player;
    }

    public ItemStack func_70445_o() {
        return cursor;
    }

    public void setCursor(ItemStack stack) {
        cursor = stack;
    }

    /**
     * Adds the stack: first onto stacks of the same item that have room, then into empty slots.
     * What is added is taken from the given stack; false when not all of it fitted.
     */
    public boolean func_70441_a(ItemStack stack) {
        // Returns true only when all of the stack fitted, unlike Minecraft, which returns true
        // once any part was added.
        if (stack == null || stack.field_77994_a <= 0) return false;
        for (int i = 0; i < mainInventory.length && stack.field_77994_a > 0; i++) {
            ItemStack slot = mainInventory[i];
            if (slot != null && slot.isSameKind(stack)) {
                int moved = Math.min(stack.field_77994_a, slot.func_77976_d() - slot.field_77994_a);
                if (moved > 0) {
                    slot.field_77994_a += moved;
                    stack.field_77994_a -= moved;
                }
            }
        }
        for (int i = 0; i < mainInventory.length && stack.field_77994_a > 0; i++) {
            if (mainInventory[i] == null) {
                mainInventory[i] = stack.func_77979_a(Math.min(stack.field_77994_a, stack.func_77976_d()));
            }
        }
        return stack.field_77994_a == 0;
    }

    /**
     * Counts only the 36 main slots, where Minecraft also counts the four armour slots.
     */
    public int func_70302_i_() { return mainInventory.length; }

    public ItemStack func_70301_a(int slot) {
        return slot >= 0 && slot < mainInventory.length ? mainInventory[slot] : null;
    }

    public ItemStack func_70298_a(int slot, int amount) {
        ItemStack stack = mainInventory[slot];
        if (stack == null) return null;
        if (stack.field_77994_a <= amount) {
            mainInventory[slot] = null;
            return stack;
        }
        return stack.func_77979_a(amount);
    }

    public ItemStack func_70304_b(int slot) {
        ItemStack stack = mainInventory[slot];
        mainInventory[slot] = null;
        return stack;
    }

    public void func_70299_a(int slot, ItemStack stack) { mainInventory[slot] = stack; }
    public String func_145825_b() { return "Inventory"; }
    public boolean func_145818_k_() { return false; }
    public int func_70297_j_() { return 64; }
    public void func_70296_d() { }
    /**
     * Checks only the owner, where Minecraft also needs the owner alive and within eight blocks.
     */
    public boolean func_70300_a(EntityPlayer player) { return player == field_70458_d; }
    public void func_70295_k_() { }
    public void func_70305_f() { }
    public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
