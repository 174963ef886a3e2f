package prinebex.util;

import prinebex.PrineBex;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Utility class for handling Ryo currency conversions
 */
public class RyoHelper {
    
    // Currency values in Ryo Bronze (base unit)
    // 1 Bronze = 1 Ryo
    // 1 Silver = 9 Bronze = 9 Ryo
    // 1 Gold = 81 Bronze = 81 Ryo
    // 1 Diamond = 729 Bronze = 729 Ryo
    // 1 Emerald = 6561 Bronze = 6561 Ryo
    public static final int BRONZE_VALUE = 1;
    /**
     * Each denomination is worth 9 of the one below it, so the greedy breakdowns below always give
     * at most 8 of every coin except Emerald. For example, 100 = 1 Gold + 2 Silver + 1 Bronze (81
     * + 18 + 1).
     */
    public static final int SILVER_VALUE = 9;
    public static final int GOLD_VALUE = 81;
    public static final int DIAMOND_VALUE = 729;
    public static final int EMERALD_VALUE = 6561;
    
    // Ryo item references (loaded via reflection)
    private static Item ryoBronze;
    private static Item ryoSilver;
    private static Item ryoGold;
    private static Item ryoDiamond;
    private static Item ryoEmerald;
    
    private static boolean itemsLoaded = false;
    private static boolean loadFailed = false;
    
    /**
     * Load Ryo item references via reflection
     */
    public static void loadRyoItems() {
        // Loading is attempted only once: after success or failure neither flag is reset, so later
        // calls return at once and a failed load is never retried.
        if (itemsLoaded || loadFailed) {
            return;
        }
        
        try {
            // Try to load AddedItems class
            Class<?> addedItemsClass = Class.forName("narutodestination.Mathioks.AddedItems");
            
            // Load each Ryo item with individual error handling
            int loaded = 0;
            try {
                ryoBronze = (Item) addedItemsClass.getField("RyoBronze").get(null);
                if (ryoBronze != null) loaded++;
            } catch (Exception e) {
                PrineBex.LOGGER.error("Failed to load RyoBronze: " + e.getMessage());
            }
            
            try {
                ryoSilver = (Item) addedItemsClass.getField("RyoSilver").get(null);
                if (ryoSilver != null) loaded++;
            } catch (Exception e) {
                PrineBex.LOGGER.error("Failed to load RyoSilver: " + e.getMessage());
            }
            
            try {
                ryoGold = (Item) addedItemsClass.getField("RyoGold").get(null);
                if (ryoGold != null) loaded++;
            } catch (Exception e) {
                PrineBex.LOGGER.error("Failed to load RyoGold: " + e.getMessage());
            }
            
            try {
                ryoDiamond = (Item) addedItemsClass.getField("RyoDiamond").get(null);
                if (ryoDiamond != null) loaded++;
            } catch (Exception e) {
                PrineBex.LOGGER.error("Failed to load RyoDiamond: " + e.getMessage());
            }
            
            try {
                ryoEmerald = (Item) addedItemsClass.getField("RyoEmerald").get(null);
                if (ryoEmerald != null) loaded++;
            } catch (Exception e) {
                PrineBex.LOGGER.error("Failed to load RyoEmerald: " + e.getMessage());
            }
            
            // A partial load still counts as loaded. Denominations that failed stay null, so no
            // inventory stack matches them and they add nothing to balances or counts.
            if (loaded > 0) {
                itemsLoaded = true;
                PrineBex.LOGGER.info("Ryo items loaded: " + loaded + "/5");
            } else {
                loadFailed = true;
                PrineBex.LOGGER.error("Failed to load any Ryo items!");
            }
            
        } catch (ClassNotFoundException e) {
            loadFailed = true;
            PrineBex.LOGGER.error("Could not find AddedItems class: " + e.getMessage());
        }
    }
    
    /**
     * Check if Ryo items are available
     */
    public static boolean isAvailable() {
        loadRyoItems();
        return itemsLoaded;
    }
    
    /**
     * Calculate total Ryo value from player's inventory
     * @return total value in Bronze Ryo
     */
    public static long getPlayerBalance(EntityPlayerMP player) {
        loadRyoItems();
        if (!itemsLoaded) return 0;
        
        long total = 0;
        
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack == null) continue;
            
            Item item = stack.func_77973_b();
            int count = stack.field_77994_a;
            
            // Check for each type of Ryo item
            if (item == ryoEmerald) {
                // The cast to long comes before the multiply so a large stack count times the
                // value is computed in long arithmetic, not int.
                total += count * (long) EMERALD_VALUE;
            } else if (item == ryoDiamond) {
                total += count * (long) DIAMOND_VALUE;
            } else if (item == ryoGold) {
                total += count * (long) GOLD_VALUE;
            } else if (item == ryoSilver) {
                total += count * (long) SILVER_VALUE;
            } else if (item == ryoBronze) {
                total += count * (long) BRONZE_VALUE;
            }
        }
        
        return total;
    }
    
    // Ryo denomination values
    public static final int[] DENOM_VALUES = {BRONZE_VALUE, SILVER_VALUE, GOLD_VALUE, DIAMOND_VALUE, EMERALD_VALUE};
    /**
     * Same order as DENOM_VALUES and the indices used by getRyoItem and countRyoItems: 0 = Bronze
     * through 4 = Emerald.
     */
    public static final String[] DENOM_NAMES = {"Bronze", "Silver", "Gold", "Diamond", "Emerald"};
    
    /**
     * Get Ryo item for a specific denomination index (0=Bronze, 1=Silver, etc.)
     */
    public static Item getRyoItem(int denomIndex) {
        loadRyoItems();
        if (!itemsLoaded) return null;
        
        // Index meanings must match DENOM_VALUES and DENOM_NAMES. Any index outside 0 to 4 gives
        // null.
        switch (denomIndex) {
            case 0: return ryoBronze;
            case 1: return ryoSilver;
            case 2: return ryoGold;
            case 3: return ryoDiamond;
            case 4: return ryoEmerald;
            default: return null;
        }
    }
    
    /**
     * Get inventory ryo counts as array [bronze, silver, gold, diamond, emerald]
     */
    public static int[] getInventoryRyoCounts(EntityPlayerMP player) {
        return countRyoItems(player);
    }
    
    /**
     * Remove one piece of a specific Ryo denomination from player inventory
     * @param player The player
     * @param denomIndex 0=Bronze, 1=Silver, 2=Gold, 3=Diamond, 4=Emerald
     * @return true if successfully removed
     */
    public static boolean removeOneRyo(EntityPlayerMP player, int denomIndex) {
        loadRyoItems();
        if (!itemsLoaded) return false;
        
        Item ryoItem = getRyoItem(denomIndex);
        if (ryoItem == null) return false;
        
        // Find and remove one of this item
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack != null && stack.func_77973_b() == ryoItem) {
                stack.field_77994_a--;
                if (stack.field_77994_a <= 0) {
                    player.field_71071_by.func_70299_a(i, null);
                }
                player.field_71071_by.func_70296_d();
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Check if player has enough inventory space for given Ryo amount
     * @param player The player
     * @param bronzeAmount Amount in Bronze equivalent
     * @return true if there's room for all the ryo items
     */
    public static boolean hasInventorySpaceForRyo(EntityPlayerMP player, long bronzeAmount) {
        if (bronzeAmount <= 0) return true;
        
        loadRyoItems();
        if (!itemsLoaded) return false;
        
        // Calculate how many items of each type we need
        long remaining = bronzeAmount;
        // Same highest-first breakdown as giveRyo, so the check counts the coins that giveRyo
        // would create. For example, 15314 = 2 Emerald, 3 Diamond, 0 Gold, 0 Silver, 5 Bronze.
        int emeralds = (int)(remaining / EMERALD_VALUE);
        remaining %= EMERALD_VALUE;
        int diamonds = (int)(remaining / DIAMOND_VALUE);
        remaining %= DIAMOND_VALUE;
        int golds = (int)(remaining / GOLD_VALUE);
        remaining %= GOLD_VALUE;
        int silvers = (int)(remaining / SILVER_VALUE);
        remaining %= SILVER_VALUE;
        int bronzes = (int)remaining;
        
        // Count available slots (empty or can stack)
        int availableSpace = 0;
        // Only slots 0 to 35 are scanned here, while other loops use the inventory's reported
        // size. Each empty slot counts as room for one whole stack of any denomination.
        for (int i = 0; i < 36; i++) { // Main inventory is slots 0-35
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack == null) {
                availableSpace++;
            } else {
                // Check if this stack can accept more of its item
                Item item = stack.func_77973_b();
                int maxStack = stack.func_77976_d();
                // Partial stacks of a needed denomination absorb coins before any empty slots are
                // counted against what is left.
                if (stack.field_77994_a < maxStack) {
                    // Can stack some more
                    if (item == ryoEmerald && emeralds > 0) {
                        int canFit = maxStack - stack.field_77994_a;
                        emeralds -= Math.min(canFit, emeralds);
                    } else if (item == ryoDiamond && diamonds > 0) {
                        int canFit = maxStack - stack.field_77994_a;
                        diamonds -= Math.min(canFit, diamonds);
                    } else if (item == ryoGold && golds > 0) {
                        int canFit = maxStack - stack.field_77994_a;
                        golds -= Math.min(canFit, golds);
                    } else if (item == ryoSilver && silvers > 0) {
                        int canFit = maxStack - stack.field_77994_a;
                        silvers -= Math.min(canFit, silvers);
                    } else if (item == ryoBronze && bronzes > 0) {
                        int canFit = maxStack - stack.field_77994_a;
                        bronzes -= Math.min(canFit, bronzes);
                    }
                }
            }
        }
        
        // Stacks still needed after stacking (64 per stack max for ryo items)
        int stacksNeeded = 0;
        // Each remaining count is rounded up to whole 64-item stacks. With no partial stacks, the
        // 15314 example above needs 3 slots: one each for Emerald, Diamond and Bronze.
        if (emeralds > 0) stacksNeeded += (emeralds + 63) / 64;
        if (diamonds > 0) stacksNeeded += (diamonds + 63) / 64;
        if (golds > 0) stacksNeeded += (golds + 63) / 64;
        if (silvers > 0) stacksNeeded += (silvers + 63) / 64;
        if (bronzes > 0) stacksNeeded += (bronzes + 63) / 64;
        
        return availableSpace >= stacksNeeded;
    }
    
    /**
     * Count total Ryo items in player inventory by denomination
     */
    private static int[] countRyoItems(EntityPlayerMP player) {
        // Index: 0=Bronze, 1=Silver, 2=Gold, 3=Diamond, 4=Emerald
        int[] counts = new int[5];
        
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack == null) continue;
            
            Item item = stack.func_77973_b();
            int size = stack.field_77994_a;
            
            if (item == ryoBronze) counts[0] += size;
            else if (item == ryoSilver) counts[1] += size;
            else if (item == ryoGold) counts[2] += size;
            else if (item == ryoDiamond) counts[3] += size;
            else if (item == ryoEmerald) counts[4] += size;
        }
        
        return counts;
    }
    
    /**
     * Give player ryo items representing the given bronze amount
     * Will use highest denominations first
     */
    public static void giveRyo(EntityPlayerMP player, long bronzeAmount) {
        loadRyoItems();
        // Zero and negative amounts give nothing.
        if (!itemsLoaded || bronzeAmount <= 0) return;
        
        // Convert to each denomination
        long remaining = bronzeAmount;
        int emeralds = (int)(remaining / EMERALD_VALUE);
        remaining %= EMERALD_VALUE;
        int diamonds = (int)(remaining / DIAMOND_VALUE);
        remaining %= DIAMOND_VALUE;
        int golds = (int)(remaining / GOLD_VALUE);
        remaining %= GOLD_VALUE;
        int silvers = (int)(remaining / SILVER_VALUE);
        remaining %= SILVER_VALUE;
        int bronzes = (int)remaining;
        
        // Give items, highest denomination first
        if (emeralds > 0) giveRyoItems(player, ryoEmerald, emeralds);
        if (diamonds > 0) giveRyoItems(player, ryoDiamond, diamonds);
        if (golds > 0) giveRyoItems(player, ryoGold, golds);
        if (silvers > 0) giveRyoItems(player, ryoSilver, silvers);
        if (bronzes > 0) giveRyoItems(player, ryoBronze, bronzes);
    }
    
    /**
     * Remove Ryo items from player inventory
     */
    private static void removeRyoItems(EntityPlayerMP player, Item ryoItem, int count) {
        if (count <= 0 || ryoItem == null) return;
        
        int toRemove = count;
        // The loop stops once the requested count is taken. If fewer are held, every matching item
        // found is removed and nothing signals the shortfall.
        for (int i = 0; i < player.field_71071_by.func_70302_i_() && toRemove > 0; i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack != null && stack.func_77973_b() == ryoItem) {
                int removeFromStack = Math.min(toRemove, stack.field_77994_a);
                stack.field_77994_a -= removeFromStack;
                toRemove -= removeFromStack;
                
                if (stack.field_77994_a <= 0) {
                    player.field_71071_by.func_70299_a(i, null);
                }
            }
        }
        player.field_71071_by.func_70296_d();
    }
    
    /**
     * Give Ryo items to player inventory with proper stacking
     */
    private static void giveRyoItems(EntityPlayerMP player, Item ryoItem, int count) {
        if (count <= 0 || ryoItem == null) return;
        
        // Coins are handed over in chunks no larger than the item's own stack limit. For example,
        // 150 coins with a limit of 64 become 64 + 64 + 22.
        int maxStack = ryoItem.getItemStackLimit(new ItemStack(ryoItem));
        int remaining = count;
        
        while (remaining > 0) {
            int stackSize = Math.min(remaining, maxStack);
            ItemStack stack = new ItemStack(ryoItem, stackSize);
            
            // Try to add to inventory, drop if full
            if (!player.field_71071_by.func_70441_a(stack) || stack.field_77994_a > 0) {
                player.func_70099_a(stack, 0.5F);
            }
            
            remaining -= stackSize;
        }
        
        player.field_71071_by.func_70296_d();
    }
    
    /**
     * Format Bronze Ryo amount for display
     */
    public static String formatRyo(long bronzeAmount) {
        // Negative amounts are not special-cased and are formatted with their sign.
        if (bronzeAmount == 0) return "Broke";
        // Format: comma-separated number + "Ryo"
        return String.format("%,d Ryo", bronzeAmount);
    }
    
    /**
     * Format with detailed breakdown
     */
    public static String formatRyoDetailed(long bronzeAmount) {
        if (bronzeAmount == 0) return "Broke";
        
        long remaining = bronzeAmount;
        StringBuilder sb = new StringBuilder();
        
        // Same highest-first breakdown as giveRyo. For example, 100 gives "1 Gold 2 Silver 1
        // Bronze (100 total)".
        long emeralds = remaining / EMERALD_VALUE;
        remaining %= EMERALD_VALUE;
        long diamonds = remaining / DIAMOND_VALUE;
        remaining %= DIAMOND_VALUE;
        long golds = remaining / GOLD_VALUE;
        remaining %= GOLD_VALUE;
        long silvers = remaining / SILVER_VALUE;
        remaining %= SILVER_VALUE;
        long bronzes = remaining;
        
        if (emeralds > 0) sb.append(emeralds).append(" Emerald ");
        if (diamonds > 0) sb.append(diamonds).append(" Diamond ");
        if (golds > 0) sb.append(golds).append(" Gold ");
        if (silvers > 0) sb.append(silvers).append(" Silver ");
        if (bronzes > 0) sb.append(bronzes).append(" Bronze");
        
        // Trimming removes the trailing space left when no Bronze part is added.
        String result = sb.toString().trim();
        // Only negative amounts reach this point: every quotient and remainder is then zero or
        // negative, so nothing is appended.
        if (result.isEmpty()) return "Free";
        return result + " (" + String.format("%,d", bronzeAmount) + " total)";
    }
}
