/*
 * Static helpers that read and write the record table on an SQLiteDatabase the caller supplies;
 * none of them open or close the database. Reads turn each cursor row into a Record field by
 * field. The excludedNumbers column fills excludedNumbersEqual, and createTime is kept as epoch
 * milliseconds. Deletes by id run in a transaction, and when a delete empties the table its
 * sqlite_sequence row is removed so new ids start again from 1. VACUUM runs only after the
 * transaction ends, because SQLite refuses it inside one. insertRecord and updateRemark catch
 * nothing themselves; the other helpers swallow failures and return 0, an empty list or null.
 */
package com.bravetix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.bravetix.entity.Record;

import app.local.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDao {

    /**
     * Empties the table, drops its sequence row so the next insert gets id 1, then VACUUMs to give
     * file space back. No transaction is opened here, so if a later statement throws, rows already
     * deleted stay deleted.
     */
    static void clearAll(SQLiteDatabase database) {
        try {
            database.execSQL("DELETE FROM record");
            database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'record'");
            database.execSQL("VACUUM ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id删除记录
     * @param database   database
     * @param id         id
     * @return 删除的行数，出现异常时为 0
     */
    static int deleteRecordById(SQLiteDatabase database, long id) {

        Log.d("DBNumbersRecords", "deleteRecordById方法 入参 id=" + id);

        // sequenceResult lives outside the try so the finally block can decide whether VACUUM is
        // needed.
        int sequenceResult = 0;
        int deleteResult = 0;
        try {
            database.beginTransaction();
            SQLiteStatement statement = database.compileStatement("DELETE FROM record WHERE id =?");
            statement.clearBindings();
            statement.bindLong(1, id);
            deleteResult = statement.executeUpdateDelete();
            Log.d("DBNumbersRecords", "deleteRecordById方法 executeUpdateDelete成功，返回deleteResult=" + deleteResult);

            // 如果记录表中已没有记录，清空自增序列
            if (deleteResult > 0) {
                // NOT EXISTS makes this delete a no-op while any row remains, so sequenceResult is
                // 1 only when this delete emptied the table. For example, removing id 7 when it is
                // the last row resets the counter, and the next insert gets id 1.
                SQLiteStatement sequenceStatement = database.compileStatement("DELETE FROM sqlite_sequence WHERE name = 'record' AND NOT EXISTS (SELECT 1 FROM record LIMIT 1)");
                sequenceStatement.clearBindings();
                sequenceResult = sequenceStatement.executeUpdateDelete();
                Log.d("DBNumbersRecords", "deleteRecordById方法 executeUpdateDelete成功，返回sequenceResult=" + sequenceResult);
            }
            // Reached only when both statements succeed. An exception skips it, so endTransaction
            // rolls both deletes back and deleteResult is forced to 0.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DBNumbersRecords", "deleteRecordById方法 executeUpdateDelete失败，出现异常 ---> " + e.getMessage(), e);
            deleteResult = 0;
        } finally {
            database.endTransaction();
            // 释放空间
            if (sequenceResult > 0) {
                database.execSQL("VACUUM ");
                Log.d("DBNumbersRecords", "deleteRecordById方法 执行VACUUM，释放空间，sequenceResult=" + sequenceResult);
            }
        }
        return deleteResult;
    }


    /**
     * 删除指定记录
     *
     * @param recordIds  recordIds
     * @return 删除的行数
     */
    static int deleteRecords(SQLiteDatabase database, List<Long> recordIds) {
        int result = 0;
        // A null list, an empty list or a list holding only nulls returns 0 without touching the
        // database.
        if (recordIds == null || recordIds.size() <= 0) {
            return result;
        }
        List<String> strIdArray = new ArrayList<String>();
        for (Long id : recordIds) {
            if (id != null) {
                strIdArray.add(Long.toString(id));
            }
        }
        if (strIdArray.size() <= 0) {
            return result;
        }
        // Ids are joined as decimal text into the IN list, so [3, null, 5] becomes id IN (3,5),
        // and a repeated id still matches its row only once. Unlike deleteRecordById, this leaves
        // sqlite_sequence untouched, so ids keep rising even if the table ends up empty.
        String strId = StringUtils.join(strIdArray, ",");
        database.beginTransaction();
        try {
            result = database.delete("record", "id IN (" + strId + ")", null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction rolls back and 0 is returned.
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }


    /**
     * 分页查询记录
     *
     * @param page  页码
     * @param pageSize  每页数量
     * @return 记录列表
     */
    static List<Record> queryPage(SQLiteDatabase database, int page, int pageSize) {
        List<Record> records = new ArrayList<Record>();
        // Pages are 1-based: page 3 with pageSize 20 gives offset 40, so the 41st to 60th newest
        // rows come back, since rows are ordered by id descending.
        int startIndex = pageSize * (page - 1);

        Cursor cursor = null;
        Record item = null;

        try {
            String sql = " SELECT * FROM record ORDER BY id DESC limit ? offset ?  ";
            cursor = database.rawQuery(sql ,
                    new String[]{String.valueOf(pageSize), String.valueOf(startIndex)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new Record();
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order of SELECT *.
                    item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    item.setMin(cursor.getInt(cursor.getColumnIndex("min")));
                    item.setMax(cursor.getInt(cursor.getColumnIndex("max")));
                    item.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
                    item.setIsSorted(cursor.getInt(cursor.getColumnIndex("isSorted")));
                    item.setIsRepeat(cursor.getInt(cursor.getColumnIndex("isRepeat")));
                    item.setGeneratedNumbers(cursor.getString(cursor.getColumnIndex("generatedNumbers")));
                    item.setExcludedNumbersEqual(cursor.getString(cursor.getColumnIndex("excludedNumbers")));
                    item.setExcludedNumbersContain(cursor.getString(cursor.getColumnIndex("excludedNumbersContain")));
                    item.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    item.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    item.setSourceMode(cursor.getInt(cursor.getColumnIndex("sourceMode")));
                    item.setCustomSourceNumbers(cursor.getString(cursor.getColumnIndex("customSourceNumbers")));
                    records.add(item);
                }
            }
        } catch (Exception e) {
            // An error partway through the scan returns the rows read so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * 按偏移量查询记录
     *
     * @param offset  偏移量
     * @param limit  查询数量
     * @return 记录列表
     */
    static List<Record> queryRecordsWithOffset(SQLiteDatabase database, int offset, int limit) {
        // Runs the same query as queryPage but takes the offset directly, so offset 15 with limit
        // 10 returns the 16th to 25th newest rows. The row mapping and error handling match
        // queryPage.
        List<Record> records = new ArrayList<Record>();
        Cursor cursor = null;
        Record item = null;

        try {
            String sql = " SELECT * FROM record ORDER BY id DESC limit ? offset ?  ";
            cursor = database.rawQuery(sql ,
                    new String[]{String.valueOf(limit), String.valueOf(offset)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new Record();
                    item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    item.setMin(cursor.getInt(cursor.getColumnIndex("min")));
                    item.setMax(cursor.getInt(cursor.getColumnIndex("max")));
                    item.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
                    item.setIsSorted(cursor.getInt(cursor.getColumnIndex("isSorted")));
                    item.setIsRepeat(cursor.getInt(cursor.getColumnIndex("isRepeat")));
                    item.setGeneratedNumbers(cursor.getString(cursor.getColumnIndex("generatedNumbers")));
                    item.setExcludedNumbersEqual(cursor.getString(cursor.getColumnIndex("excludedNumbers")));
                    item.setExcludedNumbersContain(cursor.getString(cursor.getColumnIndex("excludedNumbersContain")));
                    item.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    item.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    item.setSourceMode(cursor.getInt(cursor.getColumnIndex("sourceMode")));
                    item.setCustomSourceNumbers(cursor.getString(cursor.getColumnIndex("customSourceNumbers")));
                    records.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }


    /**
     * 将时间戳转换为时间对象
     */
    private static Date toDate(long timestamp) {
        // Zero or negative timestamps map to null, so a record read back has a null createTime
        // instead of the 1970 epoch.
        if (timestamp <= 0) {
            return null;
        }
        return new Date(timestamp);
    }


    /**
     * 存入一条新的随机生成的数字记录
     *
     * @param record 传入的记录
     */
    static void insertRecord(SQLiteDatabase database, Record record) {
        // No id is supplied, so SQLite assigns it. Strings are trimmed with null kept as null, and
        // createTime is stored as epoch milliseconds. Remark is not written here; updateRemark is
        // the method in this class that sets it.
        ContentValues values = new ContentValues();
        values.put("min", record.getMin());
        values.put("max", record.getMax());
        values.put("amount", record.getAmount());
        values.put("isSorted", record.getIsSorted());
        values.put("isRepeat", record.getIsRepeat());
        values.put("generatedNumbers", record.getGeneratedNumbers() == null ? null : record.getGeneratedNumbers().trim());
        values.put("excludedNumbers", record.getExcludedNumbersEqual() == null ? null : record.getExcludedNumbersEqual().trim());
        values.put("excludedNumbersContain", record.getExcludedNumbersContain() == null ? null : record.getExcludedNumbersContain().trim());
        values.put("date", record.getDate() == null ? null : record.getDate().trim());
        values.put("createTime", record.getCreateTime() == null ? null : record.getCreateTime().getTime());
        values.put("sourceMode", record.getSourceMode());
        values.put("customSourceNumbers", record.getCustomSourceNumbers() == null ? null : record.getCustomSourceNumbers().trim());
        database.insert("record", null, values);

    }

    /**
     * 根据ID 查询记录
     *
     * @param id  记录ID
     * @return 记录
     */
    static Record findRecordById(SQLiteDatabase database, long id) {
        Cursor cursor = null;
        Record item = null;
        try {
            String sql = " SELECT * FROM record WHERE id =?  ";
            cursor = database.rawQuery(sql , new String[]{String.valueOf(id)});
            if (cursor != null) {
                // Only the first matching row is read. The method returns null when no row has
                // this id or the query fails.
                if (cursor.moveToFirst()) {
                    item = new Record();
                    item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    item.setMin(cursor.getInt(cursor.getColumnIndex("min")));
                    item.setMax(cursor.getInt(cursor.getColumnIndex("max")));
                    item.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
                    item.setIsSorted(cursor.getInt(cursor.getColumnIndex("isSorted")));
                    item.setIsRepeat(cursor.getInt(cursor.getColumnIndex("isRepeat")));
                    item.setGeneratedNumbers(cursor.getString(cursor.getColumnIndex("generatedNumbers")));
                    item.setExcludedNumbersEqual(cursor.getString(cursor.getColumnIndex("excludedNumbers")));
                    item.setExcludedNumbersContain(cursor.getString(cursor.getColumnIndex("excludedNumbersContain")));
                    item.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    item.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    item.setSourceMode(cursor.getInt(cursor.getColumnIndex("sourceMode")));
                    item.setCustomSourceNumbers(cursor.getString(cursor.getColumnIndex("customSourceNumbers")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }


    /**
     * 修改备注
     *
     * @param record 含新备注的记录
     */
    static int updateRemark(SQLiteDatabase db, Record record) {
        // Writes the remark exactly as given, untrimmed, and null clears the column. Returns the
        // number of rows changed, which is 0 when no row has that id. Exceptions propagate to the
        // caller.
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("remark", record.getRemark());
        result = db.update("record", values, "id =? ", new String[]{String.valueOf(record.getId())});

        return result;
    }


}
