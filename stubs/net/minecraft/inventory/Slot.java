// Stand-in for Minecraft (host): one slot of a window, showing one slot of an inventory.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class Slot {

    public final IInventory field_75224_c;
    private final int slotIndex;

    /**
     * The x and y are dropped here, while Minecraft's Slot keeps them as the slot's position on
     * screen.
     */
    public Slot(IInventory inventory, int slotIndex, int x, int y) {
        this.field_75224_c = inventory;
        this.slotIndex = slotIndex;
    }

    public int getSlotIndex() { return slotIndex; }

    public boolean func_75214_a(ItemStack stack) { return true; }

    public boolean func_82869_a(EntityPlayer player) { return true; }

    public int func_75219_a() { return field_75224_c.func_70297_j_(); }

    public boolean func_75216_d() { return func_75211_c() != null; }

    public ItemStack func_75211_c() { return field_75224_c.func_70301_a(slotIndex); }

    public void func_75215_d(ItemStack stack) {
        field_75224_c.func_70299_a(slotIndex, stack);
        func_75218_e();
    }

    public void func_75218_e() { field_75224_c.func_70296_d(); }

    public ItemStack decrStackSize(int amount) { return field_75224_c.func_70298_a(slotIndex, amount); }
}
