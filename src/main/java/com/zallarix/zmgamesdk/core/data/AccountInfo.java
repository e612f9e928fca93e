/*
 * Holds one saved login record (account, password, display name, user and mobile ids, last-used
 * time and a channel flag) and moves it to and from a history.bin key-value file in a directory. A
 * caller fills the fields, calls commit to stamp the time, then calls save; load builds a new
 * record from the file or returns null. The setters keep the three string fields non-null, and
 * lastTime never goes below 0.
 */
package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;

public class AccountInfo
{
    private String account = "";
    private String password = "";
    private int mobileId = 0;
    private int lastTime = 0;
    private String displayName = "";
    private int userId = 0;
    private boolean channel = false;
    /**
     * extra, sessionKey, loginType and bindType live only in memory: save does not write them and
     * load does not restore them.
     */
    private String extra = null;
    private String sessionKey = null;
    private int loginType = 0;
    private int bindType = 0;
     
    public void setAccount(String account)
    {
        // Null becomes the empty string, so getAccount, like getPassword and getDisplayName, never
        // returns null.
        this.account = account != null ? account : "";
    }
 
    public String getAccount()
    {
        return this.account;
    }
    
    public void setPassword(String password)
    {
        this.password = password != null ? password : "";
    }
      
    private void setLastTime(int lastTime)
    {
        // Clamps to zero: a stored value of -5 reads back as 0, so lastTime never goes negative.
        this.lastTime = (lastTime > 0) ? lastTime : 0;
    }
    
    /**
     * Stamps the record with the current time before it is saved.
     */
    public void commit()
    {
        setLastTime(TimeUtil.now());
    }
    
    public int getLastTime()
    {
        return this.lastTime;
    }
    
    public String getPassword()
    {
        return this.password;
    }
    
    public void setMobileId(int mobileId)
    {
        this.mobileId = mobileId;
    }
    
    public int getMobileId()
    {
        return this.mobileId;
    }
    
    public void setDisplayName(String zm_name)
    {
        this.displayName = zm_name != null ? zm_name : "";
    }
    
    public String getDisplayName()
    {
        return this.displayName;
    }
    
    public void setUserId(int zmid)
    {
        this.userId = zmid;
    }
    
    public int getUserId()
    {
        return this.userId;
    }
    
    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
    
    public void save(String path)
    {
        // Seven keys are written, and several names differ from the fields (name, pass, zmName,
        // zmId, isChannel); load reads the same names back.
        MapFile map = new MapFile(path, "history.bin");
        map.put("name", this.account);
        map.put("pass", this.password);
        map.put("lastTime", String.valueOf(this.lastTime));
        map.put("zmName", this.displayName);
        map.put("mobileId", String.valueOf(this.mobileId));
        map.put("zmId", String.valueOf(this.userId));
        map.put("isChannel", String.valueOf(channel));
        map.save();
    }
    
    public static String getHistoryPath(String dir) {
        File file = new File(dir, "history.bin");
        return file.getAbsolutePath();
    }
    
    public static AccountInfo load(String path)
    {
        // A missing file means no saved account, so callers get null rather than an empty record.
        if (!FileUtils.exists(path + "history.bin"))
        {
            Logger.debug("read HistoryLoginUserData not exists");
            
            return null;
        }
        
        AccountInfo data = new AccountInfo();
        
        MapFile map = new MapFile(path, "history.bin");
        // An existing file that yields no entries is treated as damaged and also gives null.
        if (map.isEmpty())
        {
            Logger.debug("HistoryLoginUserData data error");
            
            return null;
        }
        
        data.setAccount(map.get("name"));
        data.setPassword(map.get("pass"));
        data.setDisplayName(map.get("zmName"));
        // Numbers and the flag are parsed with 0 or false passed as the default, and lastTime goes
        // through the clamp in setLastTime.
        data.setLastTime(ArrayUtils.parseInt(map.get("lastTime"), 0));
        data.setMobileId(ArrayUtils.parseInt(map.get("mobileId"), 0));
        data.setUserId(ArrayUtils.parseInt(map.get("zmId"), 0));
        data.setChannel(ArrayUtils.toBoolean(map.get("isChannel"), false));
        
        return data;
    }
}
