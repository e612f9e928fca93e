package com.zallarix.zmgamesdk.core.manager;

import com.zallarix.zmgamesdk.core.model.Portrait;

import java.util.HashMap;

/**
 * The icons of the games friends play, by game key; the server fills them in (0x937).
 */
public class PortraitManager {
    private static final PortraitManager instance = new PortraitManager();
    private final HashMap<String, Portrait> portraits = new HashMap<>();

    public static PortraitManager getInstance() {
        return instance;
    }

    /**
     * The portrait of a game, made empty the first time it is asked for.
     */
    public synchronized Portrait getPortrait(String key) {
        Portrait portrait = portraits.get(key);
        if (portrait == null) {
            portrait = new Portrait();
            portraits.put(key, portrait);
        }
        return portrait;
    }
}
