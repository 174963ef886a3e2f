// Stand-in for Minecraft (host): the world the players stand in. Sounds are not played;
// items dropped on the ground are kept until the host picks them up.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class World {

    public final List<ItemStack> droppedItems = new ArrayList<ItemStack>();

    public void func_72956_a(EntityPlayer entity, String sound, float volume, float pitch) {
    }
}
