/*
 * Holds four word tries and three server word lists, and matches text against them. The
 * constructor restores the server lists and update times from PrefsManager and builds csmTrie and
 * hyCsmTrie. loadTrieAsync later fills publicTrie and hyZbTrie from raw resources on a new thread,
 * then sets loaded. Server updates arrive as addWords calls that append to the in-memory lists.
 * saveToPrefs then stores one list and rebuilds the server tries.
 */
package com.zallarix.zmgamesdk.k;

import android.content.Context;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Singleton holding the word tries. publicTrie and hyZbTrie come from bundled raw resources;
 * csmTrie and hyCsmTrie both hold all the server's word lists stored in PrefsManager.
 */
public class SensitiveWordFilter {
    public static SensitiveWordFilter instance = null;
    /**
     * These hold the values read in the constructor. saveToPrefs writes new times only to
     * preferences and does not assign these fields.
     */
    public static int commonUpdateTime = 0;
    public static int csmUpdateTime = 0;
    public static int csmTwUpdateTime =0;
    private static String commonUpdateTimeKey = "key_sensitive_common_updatetime";
    private static String csmUpdateTimeKey = "key_sensitive_csm_updatetime";
    private static String csmTwUpdateTimeKey = "key_sensitive_csm_tw_updatetime";

    private static String commonKey = "key_sensitive_common";
    private static String csmKey = "key_sensitive_csm";
    private static String csmTwKey = "key_sensitive_csm_tw";

    /**
     * Volatile, and written after both trie fields, so a caller that sees true also sees the built
     * publicTrie and hyZbTrie.
     */
    private volatile boolean loaded = false;
    private boolean ready = false;

    private JSONArray commonWords = new JSONArray();
    private JSONArray csmWords = new JSONArray();
    private JSONArray csmTwWords = new JSONArray();

    private String commonText = "";
    private String csmText = "";
    private String csmTwText = "";

    /**
     * These start as empty maps, so any matching done before loadTrieAsync finishes finds no
     * bundled words.
     */
    private volatile Map publicTrie = new HashMap();
    private volatile Map hyZbTrie = new HashMap();
    /**
     * Built from the same word set but as separate map instances.
     */
    private Map csmTrie = new HashMap();
    private Map hyCsmTrie = new HashMap();

    private SensitiveWordFilter() {
        super();
        this.loadFromPrefs();
    }
    public static SensitiveWordFilter getInstance() {
        if (instance == null) {
            instance = new SensitiveWordFilter();
        }
        return instance;
    }

    /**
     * Each call starts a new thread and rebuilds both bundled tries. The SDK activity must still
     * be available when the thread runs.
     */
    public void loadTrieAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DebugStackLogger.info("Sensitive System.currentTimeMillis() ="+System.currentTimeMillis());
                int resIdPublic = R.raw.chathypubliccn;
                int resIdHyZb = R.raw.chathyzb;
                // readWordSet returns whatever it read before an error, so loaded becomes true
                // even when a resource could not be read fully.
                publicTrie  = SensitiveWordUtil.buildTrie(readWordSet(ZMGameSDK.defaultSDK().getActivity(), resIdPublic));
                hyZbTrie  = SensitiveWordUtil.buildTrie(readWordSet(ZMGameSDK.defaultSDK().getActivity(), resIdHyZb));
                loaded = true;
                DebugStackLogger.info("Sensitive1 System.currentTimeMillis() ="+System.currentTimeMillis());
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public boolean isLoaded(){
        return this.loaded;
    }


    /**
     * At each start index it tries hyZbTrie, then hyCsmTrie, and returns true on any match of
     * length 1 or more. A one-character word therefore fails this check even though maskSensitive
     * never masks it. The timing is logged only when no word matched.
     */
    public boolean containsSensitiveHyZb(String txt) {
        int matchLength = 0;
        long start = System.currentTimeMillis();
        for (int i = 0; i < txt.length() ; i++){
            matchLength = SensitiveWordUtil.matchLengthAt(hyZbTrie, txt, i, SensitiveWordUtil.MODE_MAX);
            if(matchLength > 0){
                return true;
            }
            matchLength = SensitiveWordUtil.matchLengthAt(hyCsmTrie, txt, i, SensitiveWordUtil.MODE_MAX);
            if(matchLength > 0){
                return true;
            }
        }
        Logger.debug("containSensitiveWordByHyZb spend time = "+(System.currentTimeMillis()-start));
        if(SensitiveWordUtil.containsSensitiveNumber(txt)){
            return true;
        }
        return false;
    }

    /**
     * The server-word pass runs on the already masked text, so its matches cannot run through '*'
     * positions unless a listed word contains '*'. The length is preserved throughout.
     */
    public String filterHyZb(String txt) {
        String mask = SensitiveWordUtil.maskSensitive(hyZbTrie, txt);
        String maskCsm = SensitiveWordUtil.maskSensitive(hyCsmTrie, mask);
        mask = SensitiveWordUtil.maskNumbers(maskCsm);
        return mask;
    }


    /**
     * Same scan as containsSensitiveHyZb with publicTrie and csmTrie, without the timing log.
     */
    public boolean containsSensitiveHy(String txt) {
        int matchLength = 0;
        for (int i = 0; i < txt.length() ; i++){
            matchLength = SensitiveWordUtil.matchLengthAt(publicTrie, txt, i, SensitiveWordUtil.MODE_MAX);
            if(matchLength > 0){
                return true;
            }
            matchLength = SensitiveWordUtil.matchLengthAt(csmTrie, txt, i, SensitiveWordUtil.MODE_MAX);
            if(matchLength > 0){
                return true;
            }
        }
        if(SensitiveWordUtil.containsSensitiveNumber(txt)){
            return true;
        }
        return false;
    }

    public String filterHy(String txt) {
        String maskHy = SensitiveWordUtil.maskSensitive(publicTrie, txt);
        String maskHyCsm = SensitiveWordUtil.maskSensitive(csmTrie, maskHy);
        maskHy = SensitiveWordUtil.maskNumbers(maskHyCsm);
        return maskHy;
    }
    
    /**
     * Each line becomes one word, empty lines included. An empty word adds nothing when the trie
     * is built. Read errors are logged, and the words read so far are still returned.
     */
    private static Set<String> readWordSet(Context context, int resId){
        Set<String> wordSet = new HashSet<>();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getResources().openRawResource(resId), "utf-8");
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null ) {
                wordSet.add(line);
            }
        } catch (Exception e) {
            Logger.error("readSensitiveWordFile",e.getMessage());
        } finally {
            if(inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return wordSet;
    }
    
    /**
     * A stored string that does not parse as a JSON array leaves its list empty. The tries are
     * rebuilt once all three lists are restored.
     */
    private void loadFromPrefs() {
        PrefsManager shareUtils = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
        commonUpdateTime = shareUtils.getInt(commonUpdateTimeKey);
        csmUpdateTime = shareUtils.getInt(csmUpdateTimeKey);
        csmTwUpdateTime = shareUtils.getInt(csmTwUpdateTimeKey);

        String strCommon =  shareUtils.getString(commonKey);
        String strCsm =  shareUtils.getString(csmKey);
        String strCsmTw =  shareUtils.getString(csmTwKey);

        commonWords = this.appendWords(commonWords, strCommon);
        csmWords = this.appendWords(csmWords, strCsm);
        csmTwWords = this.appendWords(csmTwWords, strCsmTw);

        this.rebuildTries();

        return;
    }

    /**
     * Duplicates across the three lists collapse in the set. Both tries are replaced as a whole
     * rather than updated.
     */
    private void rebuildTries(){
        DebugStackLogger.info("test arrCsmTw:"+csmTwWords.toString());
        DebugStackLogger.info("test arrCommon:"+commonWords.toString());
        DebugStackLogger.info("test arrCsm:"+csmWords.toString());
        // Every server list (common, csm, csm_tw) goes into both server tries.
        Set<String> serverWords = arrayToSet(commonWords);
        serverWords.addAll(arrayToSet(csmWords));
        serverWords.addAll(arrayToSet(csmTwWords));
        csmTrie = SensitiveWordUtil.buildTrie(serverWords);
        hyCsmTrie = SensitiveWordUtil.buildTrie(serverWords);

    }

    /**
     * optString turns non-string elements into their text form. The logged sizes differ when the
     * array contains duplicates.
     */
    private Set<String> arrayToSet(JSONArray arr){
        Set<String> re = new HashSet();
        for (int i = 0; i < arr.length(); i++){
            re.add(arr.optString(i));
        }

        Logger.debug("test jsonarrToSet: arr size:" + arr.length() + " setsize:" + re.size());
        return re;
    }

    /**
     * Appends to orig in place and returns it without removing duplicates, so adding the same list
     * twice doubles the array. Invalid JSON appends nothing.
     */
    private JSONArray appendWords(JSONArray orig, String arg){
        JSONArray retArr;
        try {
            retArr = new JSONArray(arg);
        }catch (Exception e){
            e.printStackTrace();
            retArr = new JSONArray();
        }

        for (int i = 0; i < retArr.length(); i++){
            String str = retArr.optString(i);
            orig.put(str);
        }
        return orig;
    }

    /**
     * Only 0, 312 and 307 select a list, and other values are ignored. The tries are not rebuilt
     * here, so new words take effect only after saveToPrefs. words must be non-null because its
     * length is logged first.
     */
    public void addWords(int updateType, String words){

        Logger.debug("add word proID: " + updateType + " words: " + words.length());
        switch (updateType){
            case 0:
                commonWords = this.appendWords(commonWords, words);
                break;
            case 312:
                csmWords = this.appendWords(csmWords, words);
                break;
            case 307:
                csmTwWords = this.appendWords(csmTwWords, words);
                break;
        }
        Logger.debug("mStrCsm length: " + csmText.length());
        return;
    }

    /**
     * Writes the whole accumulated list for pid along with its update time. The server tries are
     * rebuilt for every pid, including unknown ones.
     */
    public void saveToPrefs(int pid, int updatetime){
        PrefsManager shareUtils = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
        switch (pid){
            case 0:
                Logger.debug("saveDataToSp arrCommon:" + commonWords.length());
                shareUtils.putString(commonKey, commonWords.toString());
                shareUtils.putInt(commonUpdateTimeKey, updatetime);
                break;
            case 312:
                Logger.debug("saveDataToSp arrCsm length: " + csmWords.length());
                shareUtils.putString(csmKey, csmWords.toString());
                Logger.debug("input KEY_CSM_UPDATETIME: " + updatetime);;
                shareUtils.putInt(csmUpdateTimeKey, updatetime);
                break;
            case 307:
                shareUtils.putString(csmTwKey, csmTwWords.toString());
                shareUtils.putInt(csmTwUpdateTimeKey, updatetime);
                break;
        }
        rebuildTries();
    }

}
