// Stand-in for Minecraft (host): the registry that names each item, such as "minecraft:diamond".
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public class RegistryNamespaced {

    private final Map<String, Object> byName = new HashMap<String, Object>();
    private final Map<Object, String> names = new HashMap<Object, String>();

    public void func_82595_a(String name, Object object) {
        byName.put(name, object);
        names.put(object, name);
    }

    public Object func_82594_a(String name) {
        return byName.get(name);
    }

    public String func_148750_c(Object object) {
        return names.get(object);
    }
}
