// Stand-in for Minecraft (host): a player in the world, with an inventory and an open window.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public abstract class EntityPlayer implements ICommandSender {

    private final GameProfile profile;
    public final InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public World field_70170_p;
    public int field_71093_bK = 0;
    public double posX, posY, posZ;

    /** The player's own window (just the inventory): open whenever no other window is. */
    public final Container ownContainer = new Container();
    public Container field_71070_bA = ownContainer;

    public EntityPlayer(World world, GameProfile profile) {
        this.field_70170_p = world;
        this.profile = profile;
    }

    public UUID func_110124_au() {
        return profile.getId();
    }

    public String func_70005_c_() {
        return profile.getName();
    }

    public GameProfile func_146103_bH() {
        return profile;
    }

    public ItemStack func_70694_bm() {
        return field_71071_by.func_70301_a(field_71071_by.field_70461_c);
    }

    /** Drops the stack on the ground at the player's feet. */
    public void func_70099_a(ItemStack stack, float offsetY) {
        if (stack != null && stack.field_77994_a > 0) field_70170_p.droppedItems.add(stack);
    }

    public double func_70032_d(EntityPlayer other) {
        double dx = posX - other.posX, dy = posY - other.posY, dz = posZ - other.posZ;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
