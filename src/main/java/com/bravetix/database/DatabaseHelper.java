/*
 * SQLite helper for a single record table; each public method opens a readable or writable
 * database and passes it to RecordDao. The shared instance is built from BaseApplication's static
 * context and is replaced whenever that context object changes. That context is null until
 * Application.onCreate has run, so getInstance should be called only after that.
 */
package com.bravetix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravetix.entity.Record;

import cn.bigorange.app.libcommon.BaseApplication;

import java.util.List;

/**
 * 随机数记录数据库，各操作交给 RecordDao
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "random_numbers.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * synchronized, so two threads cannot each build their own instance.
     */
    public static synchronized DatabaseHelper getInstance() {
        Context context = BaseApplication.getContext();
        // The check is by reference, so a different context object causes a new helper to replace
        // the old one.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created; IF NOT EXISTS also makes the
        // statement harmless if it runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS record ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "min INTEGER, max INTEGER, amount INTEGER, isSorted INTEGER, isRepeat INTEGER, "
                + "generatedNumbers TEXT, excludedNumbers TEXT, excludedNumbersContain TEXT, remark TEXT, "
                + "date TEXT, createTime INTEGER, sourceMode INTEGER, customSourceNumbers TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertRecord(Record record) {
        RecordDao.insertRecord(getWritableDatabase(), record);
    }

    public Record selectRecordById(long id) {
        return RecordDao.findRecordById(getReadableDatabase(), id);
    }

    /**
     * offset and size select one page of records; the query and its order are left to RecordDao.
     */
    public List<Record> getAllRecordsByStartIndex(int offset, int size) {
        return RecordDao.queryRecordsWithOffset(getReadableDatabase(), offset, size);
    }

    /**
     * Returns the count that RecordDao reports, which shows whether a row was found.
     */
    public int deleteRecordById(long id) {
        return RecordDao.deleteRecordById(getWritableDatabase(), id);
    }

    public void deleteAllRecords() {
        RecordDao.clearAll(getWritableDatabase());
    }

    public int updateRemarkById(Record record) {
        return RecordDao.updateRemark(getWritableDatabase(), record);
    }
}
