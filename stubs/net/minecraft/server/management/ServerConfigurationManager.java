// Stand-in for the Minecraft server (host): the online players and the operators.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.EntityPlayerMP;

public class ServerConfigurationManager {

    public final List<EntityPlayerMP> field_72404_b = new CopyOnWriteArrayList<EntityPlayerMP>();
    /**
     * Operators are kept only in memory here, while Minecraft's server saves them to its ops file.
     */
    private final Set<UUID> operators = new HashSet<UUID>();

    public boolean func_152596_g(GameProfile profile) {
        return operators.contains(profile.getId());
    }

    public void addOp(GameProfile profile) {
        operators.add(profile.getId());
    }

    public String[] func_72369_d() {
        String[] names = new String[field_72404_b.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = field_72404_b.get(i).func_70005_c_();
        }
        return names;
    }
}
