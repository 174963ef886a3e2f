// Stand-in for Forge's config file (host): a plain text file of categories holding name=value lines,
// each with its comment above it. Missing values are added with their defaults (and the file is then
// due to be saved); numbers outside their min..max are clamped when read.
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {

    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();
    private final Map<String, String> categoryComments = new LinkedHashMap<String, String>();
    private boolean changed = false;

    /**
     * Nothing is read here, so load must be called first, whereas Forge's constructor loads the
     * file itself.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public void load() {
        categories.clear();
        if (!file.exists()) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String category = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.endsWith("{")) {
                    category = line.substring(0, line.length() - 1).trim();
                } else if (line.equals("}")) {
                    category = null;
                } else if (category != null && line.contains("=")) {
                    int eq = line.indexOf('=');
                    // Lines are read, and written by save, as bare name=value with lists
                    // comma-joined, while Forge's file marks each value with a type letter and
                    // puts lists in angle-bracket blocks.
                    category(category).put(line.substring(0, eq).trim(), new Property(line.substring(eq + 1).trim()));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public void save() {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("# Configuration file: edit the values after '=', lists are comma-separated.");
            for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
                out.println();
                printComment(out, categoryComments.get(category.getKey()), "");
                out.println(category.getKey() + " {");
                for (Map.Entry<String, Property> property : category.getValue().entrySet()) {
                    printComment(out, property.getValue().comment, "    ");
                    out.println("    " + property.getKey() + "=" + property.getValue().value);
                    out.println();
                }
                out.println("}");
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        changed = false;
    }

    private static void printComment(PrintWriter out, String comment, String indent) {
        if (comment == null) return;
        for (String line : comment.split("\n")) {
            out.println(indent + "# " + line);
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void setCategoryComment(String category, String comment) {
        category(category);
        categoryComments.put(category, comment);
    }

    private Map<String, Property> category(String name) {
        Map<String, Property> category = categories.get(name);
        if (category == null) {
            category = new LinkedHashMap<String, Property>();
            categories.put(name, category);
        }
        return category;
    }

    private Property get(String category, String name, String defaultValue, String comment) {
        Property property = category(category).get(name);
        if (property == null) {
            property = new Property(defaultValue);
            category(category).put(name, property);
            changed = true;
        }
        if (comment != null) property.comment = comment;
        return property;
    }

    public Property get(String category, String name, boolean defaultValue) {
        return get(category, name, String.valueOf(defaultValue), null);
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        String value = get(category, name, String.valueOf(defaultValue), comment).value;
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    /**
     * The comment is stored as given, while Forge adds the range and the default to it.
     */
    public int getInt(String name, String category, int defaultValue, int min, int max, String comment) {
        try {
            int value = Integer.parseInt(get(category, name, String.valueOf(defaultValue), comment).value);
            return Math.max(min, Math.min(max, value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getFloat(String name, String category, float defaultValue, float min, float max, String comment) {
        try {
            float value = Float.parseFloat(get(category, name, String.valueOf(defaultValue), comment).value);
            return Math.max(min, Math.min(max, value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        return get(category, name, defaultValue, comment).value;
    }

    public String[] getStringList(String name, String category, String[] defaultValue, String comment) {
        StringBuilder joined = new StringBuilder();
        for (String value : defaultValue) {
            joined.append(joined.length() > 0 ? "," : "").append(value);
        }
        String value = get(category, name, joined.toString(), comment).value;
        if (value.trim().isEmpty()) return new String[0];
        String[] values = value.split(",");
        for (int i = 0; i < values.length; i++) values[i] = values[i].trim();
        return values;
    }
}
