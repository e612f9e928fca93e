/*
 * Helpers to build and match word tries. buildTrie turns a word set into nested HashMaps keyed by
 * Character, where each node carries an "isEnd" string flag. matchLengthAt and markSensitive walk
 * that trie from one start index, skipping whitespace and folding case and full-width forms
 * through normalizeChar. maskSensitive runs markSensitive from every index and replaces marked
 * positions. A fixed list of digit strings is handled separately by regex.
 */
package com.zallarix.zmgamesdk.k;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveWordUtil {
     /**
      * Boxed Character, unboxed when compared with a char.
      */
     public static final Character MASK_CHAR = '*';
     public static int MODE_MIN = 1; //最小匹配规则
     public static int MODE_MAX = 2; //最大匹配规则

    /**
     * 创建字典树表
     * @param dictionarySet 存储敏感词
     */
     public static Map buildTrie(@NonNull Set<String> dictionarySet){
         Map curNodeMap = new HashMap<>(dictionarySet.size());
         Map tempNodeMap = curNodeMap;
         for (String keyword : dictionarySet){
             curNodeMap = tempNodeMap;
             for (int i = 0; i < keyword.length() ; i++){
                 char keywordChar = keyword.charAt(i);//从集合中获取第i个字符
                 Map newNodeMap = (Map) curNodeMap.get(keywordChar); //判断当前字典中是否有这个词
                 if(newNodeMap != null) {
                     curNodeMap = newNodeMap;
                 }else{
                     newNodeMap = new HashMap();
                     newNodeMap.put("isEnd","0");
                     curNodeMap.put(keywordChar,newNodeMap);
                     curNodeMap = newNodeMap;
                 }
                 if(i == keyword.length() -1){
                     newNodeMap.put("isEnd" , "1"); //如果到这个单词到最后一个字符,设置标识1，即表明到这个单词结尾
                 }
             }
         }
         return tempNodeMap;
     }

    /**
     * @return 匹配的敏感词长度
     */
     public static int matchLengthAt(Map sensitiveTrie ,String txt , int beginIndex , int matchType){
         boolean flag = false; //检查是否有敏感词匹配到
         int matchFlag = 0; //匹配标识数默认为0,表示匹配到的字符数
         int endMatchFlag = 0;
         char word;
         Map curMap = sensitiveTrie;
         for(int i = beginIndex ;  i < txt.length() ; i++){
             word = txt.charAt(i);
             word = normalizeChar(word);

             if (Character.isWhitespace(word)) {
                 continue;
             }
             //从敏感词汇树中匹配，如果还有字符但是匹配不上则退出。
             curMap = (Map) curMap.get(word);
             if(curMap == null){
                 break;
             }else{ //找到相应的key ,偏移量+1
                 matchFlag++;
             }
             //判断到这个字典树的节点的"isEnd"字段，如果是1，表示已经到单词结尾了
             if("1".equals(curMap.get("isEnd"))){//检查是否匹配到敏感词
                 flag = true; //匹配标志位true
                 endMatchFlag = matchFlag;
                 if(MODE_MIN == matchType){ //最小匹配规则
                     break;
                 }
             }
         }
         DebugStackLogger.info("sensitive matchFlag ="+matchFlag+",flag="+flag);
         matchFlag = endMatchFlag;
         if(matchFlag < 1 || !flag){//长度必须大于等于1或没匹配到敏感词，返回0
             matchFlag = 0;
         }
         return matchFlag;
     }

    /**
     * 标注敏感词
     * @param isSensitive 用于储存敏感词的字符位
     */
     public static boolean markSensitive(Map sensitiveTrie ,char[] txt, int[] isSensitive, int beginIndex, int matchType){
         boolean flag = false; //检查是否有敏感词匹配到
         int whiteWorkNum = 0 ;
         int endMatchFlag = 0;
         int endWhiteNum = 0;
         int matchFlag = 0; //匹配标识数默认为0,表示匹配到的字符数
         char word;
         Map curMap = sensitiveTrie;
         Set<Integer> whiteWorkIndexSet = new HashSet<>();
         for(int i = beginIndex ;  i < txt.length ; i++){
             word = txt[i];
             word = normalizeChar(word);

             if (Character.isWhitespace(word)) {
                 whiteWorkIndexSet.add(i);
                 whiteWorkNum++;
                 continue;
             }
             //从敏感词汇树中匹配，如果还有字符但是匹配不上则退出。
             curMap = (Map) curMap.get(word);
             if(curMap == null){
                 break;
             }else{ //找到相应的key ,偏移量+1
                 matchFlag++;
             }
             //判断到这个字典树的节点的"isEnd"字段，如果是1，表示已经到单词结尾了
             if("1".equals(curMap.get("isEnd"))){//检查是否匹配到敏感词
                 flag = true; //匹配标志位true
                 endMatchFlag = matchFlag;
                 endWhiteNum = whiteWorkNum;
                 if(MODE_MIN == matchType){ //最小匹配规则
                     break;
                 }
             }
         }
         matchFlag = endMatchFlag;
         whiteWorkNum = endWhiteNum;
         // Words of a single character are never marked, even when they are in the trie.
         if(matchFlag < 2 || !flag){//长度必须大于等于2且匹配到敏感词，否则不标注
             return false;
         }
         int tempEndIndex = beginIndex+matchFlag+whiteWorkNum;
         for (int i = beginIndex; i < tempEndIndex ; i++) {
             if(!whiteWorkIndexSet.contains(i)) {
                 isSensitive[i] = 1;
             }
         }
         return true;
     }

    /**
     * 将敏感词替换为*号
     * @param sensitiveTrie 字典树
     * @param txt 内容
     */
     public static String maskSensitive(Map sensitiveTrie, String txt){
         if(!TextUtils.isEmpty(txt)) {
             char[] txts = txt.toCharArray();
             int[] isSensitive = new int[txt.length()];

             for (int j = 0; j < txts.length; j++) {
                 markSensitive(sensitiveTrie, txts, isSensitive, j, MODE_MAX);
             }
             StringBuffer strBuffer = new StringBuffer();
             for (int j = 0; j < txts.length; j++) {
                 if (isSensitive[j] == 1) {
                     strBuffer.append(MASK_CHAR);
                 } else {
                     strBuffer.append(txts[j]);
                 }
             }
             txt = strBuffer.toString();
         }
         return txt;
     }

     /**
      * Finds runs of digits and whitespace, removes the whitespace, and tests the whole run
      * against the fixed strings. So "1 9 8 9" matches, but "19890" does not.
      */
     public static boolean containsSensitiveNumber(String txt){
         if (!TextUtils.isEmpty(txt)) {
             Pattern pattern = Pattern.compile("[\\d\\s]+");
             Matcher matcher = pattern.matcher(txt);
             while (matcher.find()) {
                 String match = matcher.group();
                 String digitStr = toHalfWidth(match.replaceAll("\\s*", ""));
                 if ("64".equals(digitStr) || "89".equals(digitStr) || "1989".equals(digitStr) || "8964".equals(digitStr) || "5173".equals(digitStr)) {
                     return true;
                 }
             }
         }
         return false;
     }

    /**
     * 将敏感数字替换为*号
     * @param txt 内容
     */
     public static String maskNumbers(String txt){
         if(!TextUtils.isEmpty(txt)) {
             ArrayList<int[]>positions  = new ArrayList<>();
             Pattern pattern = Pattern.compile("[\\d\\s]+");
             Matcher matcher = pattern.matcher(txt);
             while (matcher.find()){
                 String match = matcher.group();
                 String digitStr = toHalfWidth(match.replaceAll("\\s*",""));
                 if("64".equals(digitStr) || "89".equals(digitStr) || "1989".equals(digitStr) || "8964".equals(digitStr) || "5173".equals(digitStr)){
                     positions.add(new int[]{matcher.start(),matcher.end()});
                 }
             }

             char[] txts = txt.toCharArray();
             StringBuffer stringBuffer = new StringBuffer();
             for (int i = 0; i < txts.length ; i++) {
                 char c = txts[i];
                 for (int j = 0; j < positions.size(); j++) {
                     int[] indexPair = positions.get(j);
                     if(i >= indexPair[0] && i <= indexPair[1]){
                         if(Character.isDigit(c)){
                             c = MASK_CHAR;
                         }
                     }
                 }
                 stringBuffer.append(c);
             }
             txt = stringBuffer.toString();
         }
         return txt;
     }

    /**
     * 转为小写并替换全角字符
     */
     public static char normalizeChar(char c){
         c = Character.toLowerCase(c);
         if(c == 12288) {// 全角空格为12288，半角空格为32 
             c = (char) 32;
         }else if(c > 65280 && c < 65375) {// 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
             c = (char) (c - 65248);
         }
         return c;
     }

     /**
      * Same width fold as normalizeChar, without the case change.
      */
     public static String toHalfWidth(String input){
         char[] c = input.toCharArray();
         for (int i = 0; i < c.length; i++) {
             if (c[i] == 12288) {// 全角空格为12288，半角空格为32 
                 c[i] = (char) 32;
             }else if (c[i] > 65280 && c[i] < 65375) {// 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
                 c[i] = (char) (c[i] - 65248);
             }
         }
         return new String(c);
     }
}
