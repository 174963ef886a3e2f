// Stand-in for Forge's config file (host): one value of the config file and its comment.
package net.minecraftforge.common.config;

public class Property {

    String value;
    String comment;

    Property(String value) {
        this.value = value;
    }

    public void set(boolean value) {
        this.value = String.valueOf(value);
    }
}
