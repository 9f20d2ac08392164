/*
 * Calls getWritableDatabase on the DatabaseHelper instance at startup, so the database is opened
 * before it is first used.
 */
package tools;

import com.bravetix.database.DatabaseHelper;

/**
 * 应用启动时的初始化：打开记录数据库，使其表结构存在
 */
public class AppInitializer {

    public static void init() {
        DatabaseHelper.getInstance().getWritableDatabase();
    }
}
