// Stand-in for Minecraft (host): the server side of an open window, its slots and its clicks.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public class Container {

    public List field_75151_b = new ArrayList();
    public int field_75152_c = 0;

    protected Slot func_75146_a(Slot slot) {
        field_75151_b.add(slot);
        return slot;
    }

    public boolean func_75145_c(EntityPlayer player) {
        return true;
    }

    /**
     * A click on a slot. Mode 1 is a shift-click. Mode 0 with the left button (0) picks up,
     * places, merges or swaps the whole stack; with the right button (1) it picks up half or places one.
     */
    public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
        if (slotId < 0 || slotId >= field_75151_b.size()) return null;
        if (mode == 1) return func_82846_b(player, slotId);
        if (mode != 0) return null;

        Slot slot = (Slot) field_75151_b.get(slotId);
        InventoryPlayer inventory = player.field_71071_by;
        ItemStack cursor = inventory.func_70445_o();
        ItemStack held = slot.func_75211_c();

        if (held == null) {
            if (cursor != null && slot.func_75214_a(cursor)) {
                int amount = Math.min(button == 0 ? cursor.field_77994_a : 1, slot.func_75219_a());
                if (amount > 0) slot.func_75215_d(cursor.func_77979_a(amount));
            }
        } else if (slot.func_82869_a(player)) {
            if (cursor == null) {
                cursor = slot.decrStackSize(button == 0 ? held.field_77994_a : (held.field_77994_a + 1) / 2);
                if (slot.func_75211_c() != null && slot.func_75211_c().field_77994_a == 0) slot.func_75215_d(null);
                slot.func_75218_e();
            } else if (slot.func_75214_a(cursor)) {
                if (held.isSameKind(cursor)) {
                    int room = Math.min(slot.func_75219_a(), held.func_77976_d()) - held.field_77994_a;
                    int amount = Math.min(button == 0 ? cursor.field_77994_a : 1, room);
                    if (amount > 0) {
                        cursor.field_77994_a -= amount;
                        held.field_77994_a += amount;
                        slot.func_75215_d(held);
                    }
                } else if (cursor.field_77994_a <= slot.func_75219_a()) {
                    slot.func_75215_d(cursor);
                    cursor = held;
                }
            }
        }
        inventory.setCursor(cursor != null && cursor.field_77994_a > 0 ? cursor : null);
        return held;
    }

    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        return null;
    }

    /** The window closes: a stack left on the cursor falls to the ground. */
    public void func_75134_a(EntityPlayer player) {
        ItemStack cursor = player.field_71071_by.func_70445_o();
        if (cursor != null) {
            player.func_70099_a(cursor, 0.0F);
            player.field_71071_by.setCursor(null);
        }
    }

    public void func_75132_a(EntityPlayer player) {
    }

    public void func_75142_b() {
    }
}
