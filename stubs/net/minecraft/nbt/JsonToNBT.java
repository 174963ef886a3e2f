// Stand-in for Minecraft (host): reads back the text that NBT values write with toString.
package net.minecraft.nbt;

public class JsonToNBT {

    private final String text;
    private int pos;

    private JsonToNBT(String text) {
        this.text = text;
    }

    /**
     * Throws IllegalArgumentException where Minecraft throws NBTException, and reads only
     * compounds, lists, quoted strings and plain ints, with no spaces between tokens and no typed
     * number suffixes.
     */
    public static NBTBase func_150315_a(String text) {
        JsonToNBT parser = new JsonToNBT(text.trim());
        NBTBase value = parser.value();
        if (parser.pos != parser.text.length()) throw parser.error();
        return value;
    }

    private NBTBase value() {
        if (pos >= text.length()) throw error();
        char c = text.charAt(pos);
        if (c == '{') {
            NBTTagCompound compound = new NBTTagCompound();
            pos++;
            while (!next('}')) {
                int colon = text.indexOf(':', pos);
                if (colon < 0) throw error();
                String key = text.substring(pos, colon);
                pos = colon + 1;
                compound.func_74782_a(key, value());
                next(',');
            }
            return compound;
        }
        if (c == '[') {
            NBTTagList list = new NBTTagList();
            pos++;
            while (!next(']')) {
                list.func_74742_a(value());
                next(',');
            }
            return list;
        }
        if (c == '"') {
            StringBuilder value = new StringBuilder();
            pos++;
            while (pos < text.length() && text.charAt(pos) != '"') {
                if (text.charAt(pos) == '\\') pos++;
                if (pos >= text.length()) throw error();
                value.append(text.charAt(pos++));
            }
            if (!next('"')) throw error();
            return new NBTTagString(value.toString());
        }
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '-')) pos++;
        try {
            return new NBTTagInt(Integer.parseInt(text.substring(start, pos)));
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    private boolean next(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        if (pos >= text.length()) throw error();
        return false;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Bad NBT text at " + pos + ": " + text);
    }
}
