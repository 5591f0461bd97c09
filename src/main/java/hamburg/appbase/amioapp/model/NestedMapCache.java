package hamburg.appbase.amioapp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-level map from id to a map of key to object.
 */
public class NestedMapCache {

    private HashMap cache;

    public NestedMapCache() {
        cache = new HashMap();
    }

    /**
     * Returns null for an unknown id.
     */
    public Map getMap(String id) {
        return (Map) cache.get(id);
    }

    public void put(String id, String key, Object o) {
        HashMap map = (HashMap) cache.get(id);
        if(map == null) {
            // Create a new map first
            map = new HashMap();

            // Add the map to the cache
            cache.put(id, map);
        }

        // Finally add the object to the map
        map.put(key, o);
    }

    /**
     * Replaces any map already stored for this id.
     */
    public void putMap(String id, HashMap map) {
        cache.put(id, map);
    }
}
