// Stand-in for the NarutoDestination mod (outside code): its Ryo coin items, which stack to 64.
package narutodestination.Mathioks;

import net.minecraft.item.Item;

public class AddedItems {
    public static Item RyoBronze = new Item("narutodestination:RyoBronze", "Ryo Bronze");
    public static Item RyoSilver = new Item("narutodestination:RyoSilver", "Ryo Silver");
    public static Item RyoGold = new Item("narutodestination:RyoGold", "Ryo Gold");
    public static Item RyoDiamond = new Item("narutodestination:RyoDiamond", "Ryo Diamond");
    public static Item RyoEmerald = new Item("narutodestination:RyoEmerald", "Ryo Emerald");
}
