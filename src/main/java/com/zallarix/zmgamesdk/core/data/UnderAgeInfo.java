/*
 * Holds one under-age confirmation flag and stores it as 1 or 0 under the iaUnderAgeTip key of a
 * misc.bin file in a given directory. load gives null for a missing or empty file; otherwise only
 * a stored 1 reads as confirmed, and any other value reads as false.
 */
package com.zallarix.zmgamesdk.core.data;

import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class UnderAgeInfo
{
    private int underAgeFlag = 0;

    public void setConfirmed(boolean flag)
    {
        this.underAgeFlag = flag ? 1 : 0;
    }
    
    public boolean isUnderAge()
    {
        return this.underAgeFlag == 1;
    }
    
    public void save(String path)
    {
        MapFile map = new MapFile(path, "misc.bin");
        map.put("iaUnderAgeTip", String.valueOf(this.underAgeFlag));
        map.save();
    }
    
    public static UnderAgeInfo load(String path)
    {
        if (!FileUtils.exists(path + "misc.bin"))
        {
            Logger.debug("read HistoryLoginUserData not exists");
            
            return null;
        }
        
        UnderAgeInfo data = new UnderAgeInfo();
        
        MapFile map = new MapFile(path, "misc.bin");
        if (map.isEmpty())
        {
            Logger.debug("HistoryLoginUserData data error");
            
            return null;
        }
        
        // With 0 passed as the default, an unparsable value also means not confirmed.
        data.setConfirmed(ArrayUtils.parseInt(map.get("iaUnderAgeTip"), 0) == 1);
        
        return data;
    }
}
