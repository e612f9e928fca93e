/*
 * Keeps a fixed in-memory table of product ids grouped by an integer type, and looks it up in both
 * directions: from an id to its type key or stored byte, and from a byte back to an id. The table
 * is built once, when the single shared instance is first requested, and this class never changes
 * it afterwards. buildProductListJson and parseProductId work as a pair. The first turns an id
 * into a JSON array of {type, id} entries for its group, and the second takes the id of the first
 * entry of such an array.
 */
package com.zallarix.zmgamesdk.core.cache;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ProductRegistry {
    private static ProductRegistry instance;
    /**
     * The outer key is the type (1, 2 or 3), and each inner map goes from product id to a byte
     * value; for example, type 2 maps its one id to 2.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<String, Byte>> productsByType;

    private ProductRegistry() {
        // The field is always null when the constructor runs, so the table is always built here.
        if (productsByType == null) {
            initProducts();
        }
    }

    public static ProductRegistry getInstance() {
        if (instance == null) {
            instance = new ProductRegistry();
        }
        return instance;
    }

    /**
     * Each type gets its own inner map holding one id. The ids under type 1 and type 3 both store
     * byte 1, and the id under type 2 stores 2.
     */
    private void initProducts() {
        productsByType = new ConcurrentHashMap<>();

        ConcurrentHashMap<String, Byte> temp = new ConcurrentHashMap<>();
        temp.put("m2csm.android.compilation.err.activation.cny.42", (byte) 1);
        productsByType.put(3, temp);

        temp = new ConcurrentHashMap<>();
        temp.put("m2csm.android.activation", (byte) 1);
        productsByType.put(1, temp);

        temp = new ConcurrentHashMap<>();
        temp.put("m2csm.android.dlc.err.activation.cny.12", (byte) 2);
        productsByType.put(2, temp);
    }

    /**
     * Returns the inner byte value from the first type group that contains productId, or -1 when
     * no group does; the result comes from the inner map, not from the outer key.
     */
    public byte getProductType(String productId) {
        ConcurrentHashMap<String, Byte> temp;
        int key;
        byte result = -1;
        // Each id appears in only one group, so stopping at the first hit gives the same answer
        // whatever order the keys come back in.
        for (Iterator<Integer> keys = productsByType.keySet().iterator(); keys.hasNext();) {
            key = ((Integer) keys.next()).intValue();
            temp = (ConcurrentHashMap) productsByType.get(Integer.valueOf(key));
            Logger.debug("getProductByDlcType key: " + key + " productId: " + productId + " temp: " + temp.toString());
            if (temp.containsKey(productId)) {
                result = ((Byte) temp.get(productId)).byteValue();
                break;
            }
        }
        return result;
    }

    /**
     * Runs the same search as getProductType but returns the outer key. For the type-3 id this
     * gives 3, while getProductType gives 1.
     */
    public int getDlcType(String productId) {
        ConcurrentHashMap<String, Byte> temp;
        int key;
        int result = -1;
        for (Iterator<Integer> keys = productsByType.keySet().iterator(); keys.hasNext();) {
            key = ((Integer) keys.next()).intValue();
            temp = (ConcurrentHashMap) productsByType.get(Integer.valueOf(key));
            if (temp.containsKey(productId)) {
                result = key;
                break;
            }
        }
        return result;
    }

    /**
     * Reverse lookup that returns the first id whose stored byte equals productType, or an empty
     * string when none matches. Byte 1 is stored under both type 1 and type 3, and
     * ConcurrentHashMap does not define its iteration order, so this code does not fix which of
     * those two ids comes back for 1.
     */
    public String getProductId(byte productType) {
        ConcurrentHashMap<String, Byte> temp;
        String key;
        int type;

        String result = "";
        for (Iterator typeKeys = productsByType.keySet().iterator(); typeKeys.hasNext();) {
            type = ((Integer) typeKeys.next()).intValue();
            temp = (ConcurrentHashMap) productsByType.get(Integer.valueOf(type));
            for (Iterator productKeys = temp.keySet().iterator(); productKeys.hasNext();) {
                key = (String) productKeys.next();
                if (productType == ((Byte) temp.get(key)).byteValue()) {
                    return key;
                }
            }
        }
        return result;
    }

    /**
     * An id of type 1 or 3 yields the ids of both of those groups, each tagged with its own type,
     * while a type-2 id yields only the type-2 group. An unknown id gets -1 from getDlcType and
     * produces "[]".
     */
    public String buildProductListJson(String productId) {
        int dlcType = getDlcType(productId);
        JSONArray sku = new JSONArray();
        try {
            // For the type-1 id this builds a two-element array whose first entry has type 1 and
            // whose second has type 3.
            if ((dlcType == 1) || (dlcType == 3)) {
                for (String id : productsByType.get(1).keySet()) {
                    JSONObject temp = new JSONObject();
                    temp.put("type", 1);
                    temp.put("id", id);
                    sku.put(temp);
                }
                for (String id : (productsByType.get(3)).keySet()) {
                    JSONObject temp = new JSONObject();
                    temp.put("type", 3);
                    temp.put("id", id);
                    sku.put(temp);
                }
            } else if (dlcType == 2) {
                for (String id : (productsByType.get(2)).keySet()) {
                    JSONObject temp = new JSONObject();
                    temp.put("type", 2);
                    temp.put("id", id);
                    sku.put(temp);
                }
            }
        } catch (JSONException ignored) {
            // ignored
        }
        return sku.toString();
    }

    /**
     * Accepts either a plain id or a JSON array such as one from buildProductListJson. For an
     * array it returns the "id" of the first element, so a type-1 list gives back the type-1 id. A
     * plain id fails to parse and is returned unchanged after a stack trace. An empty array, or a
     * first element lacking "type" or "id", also returns the input unchanged.
     */
    public String parseProductId(String productId) {
        String result = productId;
        try {
            JSONArray sku = new JSONArray(productId);
            if (0 < sku.length()) {
                JSONObject obj = sku.getJSONObject(0);
                int type = obj.getInt("type");
                String id = obj.getString("id");
                result = id;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
