/*
 * Holds one achievement's name, description, image URL and unlocked flag. AchievementManager reads
 * unlocked directly as a public field, since there is a setter for it but no getter.
 */
package com.zallarix.zmgamesdk.achievement;

/**
 * <p/>
 * 成就数据结构</br>
 */
public class Achievement {
    /**
     * 成就名称
     */
    public String name;
    /**
     * 成就描述
     */
    public String description;
    /**
     * 图片链接
     */
    public String imageUrl;
    /**
     * 成就是否解锁
     */
    public boolean unlocked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
