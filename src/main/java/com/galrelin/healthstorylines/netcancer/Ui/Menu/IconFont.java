/*
 * Maps icon names to a font asset path and the one-character string for that glyph. Two
 * name-to-character tables are read lazily from text assets into static maps that are shared by
 * all calls. A lookup tries the first table, then the second. If neither has the name, both fields
 * of the result stay null.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class IconFont {
    public String fontFile;
    public String iconCharacter;

    private static HashMap<String, String> ionicons = new HashMap<>();
    private static HashMap<String, String> hsicons = new HashMap<>();

    private static void init(Context context) {
        // Loading depends only on the first map being empty, so if that file gives no entries,
        // both files are read again on the next call.
        if (ionicons.isEmpty()) {
            loadIconMap(context, ionicons, "fonts/ionicons.txt");
            loadIconMap(context, hsicons, "fonts/hsicons.txt");
        }
    }

    private static void loadIconMap(Context context, Map<String, String> map, String textFile) {
        // Try-with-resources closes the reader. Any read or parse error ends loading for that file
        // and keeps the entries added so far.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(textFile)))) {
            String line;
            String unicodeString;
            int unicodeDecimal;
            char unicodeCharacter;

            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) continue;
                // Each line holds a name, one space, then a hex code with a two-character prefix.
                String[] fields = line.split(" ");
                unicodeString = fields[1].substring(2); // to get rid of the prefix "0x"
                unicodeDecimal = Integer.parseInt(unicodeString, 16);
                // For example, the hex digits "41" parse to 65 and cast to 'A'. The cast keeps
                // only 16 bits, so codes above FFFF wrap around.
                unicodeCharacter = (char) unicodeDecimal;
                String unicodeCharacterStr = "" + unicodeCharacter;
                // A repeated name overwrites its earlier entry.
                map.put(fields[0], unicodeCharacterStr);
            }

        } catch (Exception e) {

        }
    }

    public static IconFont getIcon(Context context, String iconName) {
        init(context);
        IconFont icon = new IconFont();

        if (iconName == null) {
            // A null name returns an icon whose `fontFile` and `iconCharacter` are both null.
            return icon;
        }

        if (!iconName.startsWith("ion-")) {
            // The "ion-" prefix is added before both lookups, so entries in the second table must
            // also carry it.
            iconName = "ion-" + iconName;
        }
        String iconCharacterIonic = ionicons.get(iconName);
        if (iconCharacterIonic != null) {
            icon.fontFile = "fonts/ionicons.ttf";
            icon.iconCharacter = iconCharacterIonic;
        } else {
            String iconCharacterMr = hsicons.get(iconName);
            if (iconCharacterMr != null) {
                icon.fontFile = "fonts/hsicons.ttf";
                icon.iconCharacter = iconCharacterMr;
            }
        }
        return icon;
    }
}
