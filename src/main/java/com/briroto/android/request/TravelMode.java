/*
 * Holds a numeric travel mode and an optional settings node, and serializes them under "type" and
 * "settings". Two modes are the same when their numbers match and their settings are both absent
 * or compare as the same. Static helpers turn mode words into the numbers 1 to 4 and back, with 0
 * meaning no recognized mode.
 */
package com.briroto.android.request;

import com.briroto.android.core.Entity;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.api.Alert;
import com.briroto.android.hal.StringUtil;

class TravelMode implements Alert
{
    //--------------------------------------------------------------------------
    // Interface: Alert
    //--------------------------------------------------------------------------

    @Override
    public int getLevel() {
        return mode;
    }

    @Override
    public Node getSettings() {
        return settings;
    }

    @Override
    public Node getNode() {
        return settings;
    }

    @Override
    public Entity duplicate() {
        // The duplicate gets settings.copy() rather than a shared reference to the settings node.
        return new TravelMode(mode, (settings == null) ? null : settings.copy());
    }

    @Override
    public boolean isSame(Identity other) {
        // Any other Identity type makes the cast throw. A null other passes the cast and yields
        // false.
        TravelMode travelMode = (TravelMode) other;
        if ((travelMode == null) || (mode != travelMode.mode)) {
            return false;
        }
        // Null settings match only null settings; otherwise the comparison is delegated to the
        // settings node's isSame.
        if (settings == null) {
            return travelMode.settings == null;
        } else {
            return travelMode.settings != null && settings.isSame(travelMode.settings);
        }
    }

    //--------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------

    public TravelMode() {}

    public TravelMode(int mode, Node settings) {
        // Initialize
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public void writeTo(Node destination, int mask) {
        // Write out each element to the node
        destination.put(StringUtil.staticString("type"), mode);
        if (settings != null) {
            // The settings key is written only when settings exist.
            destination.put(StringUtil.staticString("settings"), settings);
        }
    }

    @Override
    public void readFrom(Node source) {
        // Read this data from the node
        mode = (int) source.getLong(StringUtil.staticString("type"));
        // Both fields are overwritten, including settings with whatever get returns for a missing
        // key.
        settings = source.get(StringUtil.staticString("settings"));
    }

    //--------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------

    public static int parseMode(String text) {
        // Null, empty or unknown text gives 0. Matching is case-sensitive, so "driving" gives 1
        // but "Drive" gives 0.
        int mode = 0;

        if (!StringUtil.isEmpty(text)) {
            if (text.equals("drive") || text.equals("driving")) {
                mode = 1;
            } else if (text.equals("cycle") || text.equals("bicycling")) {
                mode = 2;
            } else if (text.equals("walk") || text.equals("walking")) {
                mode = 3;
            } else if (text.equals("airline")) {
                mode = 4;
            }
        }
        return mode;
    }

    public static String modeToString(int type) {
        String text;

        // Each known mode maps back to its short word, so parseMode("bicycling") gives 2, which
        // gives "cycle". 0 and any other number give "default", which parseMode maps back to 0.
        switch (type) {
        case 1:
            text = StringUtil.staticString("drive");
            break;

        case 2:
            text = StringUtil.staticString("cycle");
            break;

        case 3:
            text = StringUtil.staticString("walk");
            break;

        case 4:
            text = StringUtil.staticString("airline");
            break;

        default:
            text = StringUtil.staticString("default");
            break;
        }
        return text;
    }

    //--------------------------------------------------------------------------
    // Private Data
    //--------------------------------------------------------------------------

    private int mode;
    private Node settings;
}
