package com.mivinex.pingke.model.vo;

/**
 * 风格详情: one row of the style table.
 */
public class StyleDetail {

    public String serverId;
    public String title;
    public String zipUrl;
    public String themeMd5Code;
    /** A JSON array of picture URLs. */
    public String pictureUrl;

    public int type;
    public int optType;
    public int price;
    /** 1 when the user owns the style. */
    public int status;
    public int freeTime;
    public int minCharisma;
    public int rewardCharisma;
    public int themeZipSize;

    public float level;

    /** Milliseconds; 0 means the style never expires. */
    public long expiredTime;
}
