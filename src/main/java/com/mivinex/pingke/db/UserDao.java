package com.mivinex.pingke.db;

import android.content.Context;
import android.database.Cursor;

import com.mivinex.pingke.model.vo.UserInfo;

/**
 * Reads users from the user table.
 */
public class UserDao {

    private final DbHelper helper;

    public UserDao(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * The user with this id, or null (also for a null id: nobody has signed in).
     */
    public UserInfo getUser(String userId) {
        if (userId == null) {
            return null;
        }
        Cursor c = helper.getReadableDatabase().query("user", null, "userId = ?",
                new String[]{userId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.userId = c.getString(c.getColumnIndexOrThrow("userId"));
            return user;
        } finally {
            c.close();
        }
    }
}
