/*
 * Turns rows of the style table into StyleDetail objects. Both lookups go through query, which
 * orders by level descending and copies every column by name into a new StyleDetail.
 */
package com.mivinex.pingke.db;

import android.content.Context;
import android.database.Cursor;

import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads styles from the style table.
 */
public class StyleDao {

    private final DbHelper helper;

    public StyleDao(Context context) {
        // Each DAO has its own helper; the database is opened on the first query.
        helper = new DbHelper(context);
    }

    /**
     * The style with this server id, or null.
     */
    public StyleDetail getStyle(String serverId) {
        // String.valueOf turns a null id into the text "null", which is then matched literally.
        List<StyleDetail> styles = query("serverId = ?", new String[]{String.valueOf(serverId)}, null);
        // The primary key allows at most one match.
        return styles.isEmpty() ? null : styles.get(0);
    }

    /**
     * At most count styles, highest level first.
     */
    public List<StyleDetail> getHotStyles(int count) {
        // No filter, so the limit alone decides the count; a limit of 0 returns an empty list.
        return query(null, null, String.valueOf(count));
    }

    private List<StyleDetail> query(String selection, String[] args, String limit) {
        List<StyleDetail> styles = new ArrayList<StyleDetail>();
        Cursor c = helper.getReadableDatabase().query("style", null, selection, args,
                null, null, "level DESC", limit);
        try {
            while (c.moveToNext()) {
                StyleDetail style = new StyleDetail();
                // getColumnIndexOrThrow throws if a column is absent, so the table and this
                // mapping must stay in step.
                style.serverId = c.getString(c.getColumnIndexOrThrow("serverId"));
                style.title = c.getString(c.getColumnIndexOrThrow("title"));
                style.zipUrl = c.getString(c.getColumnIndexOrThrow("zipUrl"));
                style.themeMd5Code = c.getString(c.getColumnIndexOrThrow("themeMd5Code"));
                style.pictureUrl = c.getString(c.getColumnIndexOrThrow("pictureUrl"));
                style.type = c.getInt(c.getColumnIndexOrThrow("type"));
                style.optType = c.getInt(c.getColumnIndexOrThrow("optType"));
                style.price = c.getInt(c.getColumnIndexOrThrow("price"));
                style.status = c.getInt(c.getColumnIndexOrThrow("status"));
                style.freeTime = c.getInt(c.getColumnIndexOrThrow("freeTime"));
                style.minCharisma = c.getInt(c.getColumnIndexOrThrow("minCharisma"));
                style.rewardCharisma = c.getInt(c.getColumnIndexOrThrow("rewardCharisma"));
                style.themeZipSize = c.getInt(c.getColumnIndexOrThrow("themeZipSize"));
                style.level = c.getFloat(c.getColumnIndexOrThrow("level"));
                style.expiredTime = c.getLong(c.getColumnIndexOrThrow("expiredTime"));
                styles.add(style);
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            c.close();
        }
        return styles;
    }
}
