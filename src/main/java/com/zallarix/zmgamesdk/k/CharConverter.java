/*
 * Loads a character substitution table from a raw resource into a forward and a reverse map, then
 * rewrites strings one character at a time through the forward map. The single instance is built
 * on the first getInstance call, and that call reads the table through the SDK activity's
 * resources, so the activity must exist by then. convert and containsMapped both look only at
 * forwardMap, and characters without an entry pass through unchanged.
 */
package com.zallarix.zmgamesdk.k;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharConverter {

    private Map<Character, Character> forwardMap;
    private Map<Character, Character> reverseMap;
    private static CharConverter instance;

    /**
     * If a source character appears in more than one pair, the later pair overwrites the earlier
     * one in forwardMap. Two pairs with the same replacement do the same in reverseMap.
     */
    private CharConverter(){
        List<Character> arr = this.loadTable();
        this.forwardMap = new HashMap();
        this.reverseMap = new HashMap();

        // the table holds pairs of characters: source followed by its replacement
        for (int j = 0; j < arr.size(); j += 2){
            this.forwardMap.put(Character.valueOf(arr.get(j)), Character.valueOf(arr.get(j + 1)));
            this.reverseMap.put(Character.valueOf(arr.get(j + 1)), Character.valueOf(arr.get(j)));
        }
    }

    /**
     * The first call pays for the whole table read. Later calls return the same object.
     */
    public static CharConverter getInstance(){
        if (instance == null){
            instance = new CharConverter();
        }
        return instance;
    }

    /**
     * The output always has the same length as the input, because each position gets exactly one
     * character. Callers that copy masks back by index depend on this.
     */
    public String convert(String arg){
        char[] result = new char[arg.length()];
        for (int i = 0; i < arg.length(); i++){
            result[i] = convertChar(arg.charAt(i)).charValue();
        }
        return new String(result);
    }

    public Character convertChar(char arg){
        return this.forwardMap.get(Character.valueOf(arg)) == null ? arg : this.forwardMap.get(
                Character.valueOf(arg)).charValue();
    }

    /**
     * An odd count means the last source character has no replacement. For example, 5 characters
     * read causes this exception.
     */
    private List<Character> loadTable(){
        List<Character> arr = this.readTable("UTF-8");
        if (arr.size() % 2 != 0){
            throw new RuntimeException("The conversion table may be damaged or not exists");
        }
        return arr;
    }


    /**
     * Every character that read returns becomes a table entry, line breaks included. The raw
     * resource must therefore be one unbroken run of pairs.
     */
    private List<Character> readTable(String encoding){
        List result = new ArrayList();
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(ZMGameSDK.defaultSDK().getActivity().getResources().openRawResource(R.raw.ts), encoding));
            int tmp;
            while ((tmp = reader.read()) != -1)
                result.add(Character.valueOf((char)tmp));
            reader.close();
        }
        catch (Throwable localThrowable){
            throw rethrow(localThrowable);
        }
        return result;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable exc) throws T{
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type even when it is a checked exception.
        throw ((T) exc);
    }

    /**
     * Returns true at the first character that has a forward mapping. An empty string returns
     * false.
     */
    public boolean containsMapped(String arg){
        boolean re = false;
        char[] testChar = arg.toCharArray();
       for (int i = 0; i < testChar.length; i++){
           if (null != this.forwardMap.get(testChar[i])){
               re = true;
               break;
           }
       }
        return re;
    }
}
