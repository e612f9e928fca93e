package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;

public class AccountInfo
{
    private String name = "";
    private String pass = "";
    private int mobileId = 0;
    private int lastTime = 0;
    private String zmName = "";
    private int zmId = 0;
    private boolean channel = false;
     
    public void setName(String name)
    {
        this.name = name != null ? name : "";
    }
 
    public String getName()
    {
        return this.name;
    }
    
    public void setPass(String pass)
    {
        this.pass = pass != null ? pass : "";
    }
      
    private void setLastTime(int lastTime)
    {
        this.lastTime = (lastTime > 0) ? lastTime : 0;
    }
    
    public void updateLastTime()
    {
        setLastTime(TimeUtil.currentSeconds());
    }
    
    public int getLastTime()
    {
        return this.lastTime;
    }
    
    public String getPass()
    {
        return this.pass;
    }
    
    public void setMobileId(int mobileId)
    {
        this.mobileId = mobileId;
    }
    
    public int getMobileId()
    {
        return this.mobileId;
    }
    
    public void setZmName(String zm_name)
    {
        this.zmName = zm_name != null ? zm_name : "";
    }
    
    public String getZmName()
    {
        return this.zmName;
    }
    
    public void setZmId(int zmid)
    {
        this.zmId = zmid;
    }
    
    public int getZmId()
    {
        return this.zmId;
    }
    
    public void setChannel(boolean channel) {
        this.channel = channel;
    }
    
    public void save(String path)
    {
        MapFile map = new MapFile(path, "history.bin");
        map.put("name", this.name);
        map.put("pass", this.pass);
        map.put("lastTime", String.valueOf(this.lastTime));
        map.put("zmName", this.zmName);
        map.put("mobileId", String.valueOf(this.mobileId));
        map.put("zmId", String.valueOf(this.zmId));
        map.put("isChannel", String.valueOf(channel));
        map.save();
    }
    
    public static String getHistoryPath(String dir) {
        File file = new File(dir, "history.bin");
        return file.getAbsolutePath();
    }
    
    public static AccountInfo load(String path)
    {
        if (!FileUtils.exists(path + "history.bin"))
        {
            Logger.debug("read HistoryLoginUserData not exists");
            
            return null;
        }
        
        AccountInfo data = new AccountInfo();
        
        MapFile map = new MapFile(path, "history.bin");
        if (map.isEmpty())
        {
            Logger.debug("HistoryLoginUserData data error");
            
            return null;
        }
        
        data.setName(map.get("name"));
        data.setPass(map.get("pass"));
        data.setZmName(map.get("zmName"));
        data.setLastTime(ArrayUtils.toInt(map.get("lastTime"), 0));
        data.setMobileId(ArrayUtils.toInt(map.get("mobileId"), 0));
        data.setZmId(ArrayUtils.toInt(map.get("zmId"), 0));
        data.setChannel(ArrayUtils.toBoolean(map.get("isChannel"), false));
        
        return data;
    }
}
