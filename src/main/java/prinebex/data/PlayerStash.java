/*
 * Holds one player's collection box: items kept as NBT text strings, plus a Ryo balance. Items
 * enter through addItem or addItemNBT as strings and are rebuilt into stacks only by getItem,
 * which getAllItems calls once per index, so a bad entry is logged and skipped without failing the
 * whole list. toJson and fromJson carry the strings and the balance to and from JSON as they are,
 * without parsing the NBT.
 */
package prinebex.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prinebex.PrineBex;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;

public class PlayerStash {
    
    /**
     * The copy-on-write list lets toJson and getAllItems iterate while other threads add or remove
     * entries. Positions shift down after each removal, so an index stays valid only until the
     * next remove.
     */
    private final List<String> itemNBTStrings = new CopyOnWriteArrayList<>();
    private volatile long ryoBalance = 0;
    
    public void addItem(ItemStack item) {
        if (item == null) return;
        NBTTagCompound nbt = new NBTTagCompound();
        item.func_77955_b(nbt);
        itemNBTStrings.add(nbt.toString());
    }
    
    public void addItemNBT(NBTTagCompound nbt) {
        if (nbt == null) return;
        itemNBTStrings.add(nbt.toString());
    }
    
    public ItemStack getItem(int index) {
        if (index < 0 || index >= itemNBTStrings.size()) return null;
        try {
            String nbtStr = itemNBTStrings.get(index);
            // A string that fails to parse, or that parses to a tag other than a compound, lands
            // in the catch and yields null, the same result as an out-of-range index.
            NBTTagCompound nbt = (NBTTagCompound) JsonToNBT.func_150315_a(nbtStr);
            return ItemStack.func_77949_a(nbt);
        } catch (Exception e) {
            PrineBex.LOGGER.error("Failed to load stash item at index " + index + ": " + e.getMessage());
            return null;
        }
    }
    
    public boolean removeItem(int index) {
        if (index < 0 || index >= itemNBTStrings.size()) return false;
        try {
            itemNBTStrings.remove(index);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
    
    public List<ItemStack> getAllItems() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < itemNBTStrings.size(); i++) {
            ItemStack item = getItem(i);
            // Entries that fail to load are dropped, so the result can be shorter than
            // getItemCount and its positions need not match stash indexes.
            if (item != null) items.add(item);
        }
        return items;
    }
    
    public int getItemCount() { return itemNBTStrings.size(); }
    
    public synchronized void addRyo(long bronzeAmount) {
        if (bronzeAmount > 0) {
            this.ryoBalance += bronzeAmount;
        }
    }
    
    public long getRyoBalance() { return ryoBalance; }
    
    public synchronized long withdrawAllRyo() {
        long amount = this.ryoBalance;
        this.ryoBalance = 0;
        return amount;
    }
    
    public boolean isEmpty() {
        return itemNBTStrings.isEmpty() && ryoBalance <= 0;
    }
    
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("ryoBalance", ryoBalance);
        JsonArray itemsArray = new JsonArray();
        for (String nbtStr : itemNBTStrings) {
            itemsArray.add(new JsonPrimitive(nbtStr));
        }
        obj.add("items", itemsArray);
        return obj;
    }
    
    public static PlayerStash fromJson(JsonObject obj) {
        PlayerStash stash = new PlayerStash();
        if (obj.has("ryoBalance")) {
            stash.ryoBalance = obj.get("ryoBalance").getAsLong();
        }
        if (obj.has("items")) {
            JsonArray itemsArray = obj.getAsJsonArray("items");
            for (JsonElement elem : itemsArray) {
                stash.itemNBTStrings.add(elem.getAsString());
            }
        }
        return stash;
    }
}
