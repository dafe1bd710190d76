// Stand-in for Umeng's push service (com.umeng.message, not served by any registry): a plain stand-in that
// keeps the aliases it is given, so a call can be seen to arrive. No push is sent.
package com.umeng.message;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;
    private final Map<String, String> aliases = new LinkedHashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * @return false when the alias was already set for that type
     */
    public synchronized boolean addAlias(String alias, String type) throws Exception {
        return !alias.equals(aliases.put(type, alias));
    }

    /**
     * @return false when no such alias was set
     */
    public synchronized boolean removeAlias(String alias, String type) throws Exception {
        return aliases.remove(type, alias);
    }

    public synchronized Map<String, String> getAliases() {
        return new LinkedHashMap<>(aliases);
    }
}
