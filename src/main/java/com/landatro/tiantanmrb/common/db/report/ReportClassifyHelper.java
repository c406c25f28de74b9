/*
 * Keeps one SQLite table that records a report type and a report class, each with its display
 * name, for each file path, and reads, adds, deletes and changes those rows by path.
 * SQLiteOpenHelper creates the table on first open. A version bump drops and recreates it, losing
 * every stored classification. insert and updateByPath both fill one shared ContentValues object,
 * so calls on the same helper must not overlap across threads.
 */
package com.landatro.tiantanmrb.common.db.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 报告分类数据库
 */

public class ReportClassifyHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "reportClassify.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "reportClassify";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PATH= "path";
    public static final String COLUMN_REPORT_TYPE = "reportType";
    public static final String COLUMN_REPORT_TYPE_NAME = "reportTypeName";
    public static final String COLUMN_REPORT_CLASS = "reportClass";
    public static final String COLUMN_REPORT_CLASS_NAME = "reportClassName";

    /**
     * Reused and cleared on each write; only the one-argument constructor creates it.
     */
    private ContentValues values;

    public ReportClassifyHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        values = new ContentValues();
    }

    public ReportClassifyHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 如果数据库文件不存在，将创建数据库文件，然后再创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // path has no unique constraint, so several rows can share a path, and the path-based
        // query, update and delete act on all of them.
        String sql = "create table if not exists "+TABLE_NAME+" (_id integer primary key autoincrement,"
                +"path text,reportType text," +
                "reportTypeName text,reportClass text," +
                "reportClassName text )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: old rows are discarded and the empty table is rebuilt.
        String sql = "drop table if exists "+TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * 查询所有的
     */
    public Cursor queryAll(){
        // Returns an open Cursor over every row and column; the caller has to close it.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,null,null,null,null,null,null);
        return cursor;
    }

    /**
     * 根据path查询
     * @param path path
     */
    public Cursor queryByPath(String path){
        SQLiteDatabase db = getReadableDatabase();
        // The path is bound as a ? argument, so quotes or other special characters in it need no
        // escaping.
        String where = "path = ?";
        String[] whereValues={path};
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);
        return cursor;
    }

    /**
     * 插入一条分类数据
     * @param path 文件路径
     * @param reportType 报告类型
     * @param reportTyepeName 报告类型名称
     * @param reportClass 报告分类
     * @param reportClassName 报告分类名称
     */
    public long insert(String path,String reportType,String reportTyepeName,
                       String reportClass,String reportClassName){
        SQLiteDatabase db = getWritableDatabase();
        values.clear();
        values.put(COLUMN_PATH,path);
        values.put(COLUMN_REPORT_TYPE,reportType);
        values.put(COLUMN_REPORT_TYPE_NAME,reportTyepeName);
        values.put(COLUMN_REPORT_CLASS,reportClass);
        values.put(COLUMN_REPORT_CLASS_NAME,reportClassName);
        // Returns the new row id, or -1 if SQLite could not insert the row.
        long row = db.insert(TABLE_NAME, "", values);
        return row;
    }

    /**
     * 根据path删除一条数据
     * @param path path
     */
    public void deleteByPath(String path){
        SQLiteDatabase db = getWritableDatabase();
        String where ="path = ?";
        String[] whereValus={path};
        db.delete(TABLE_NAME, where, whereValus);
    }

    /**
     * 修改path对应的分类
     * @param path path
     * @param reportType 报告分类类型
     * @param reportTypeName 报告分类类型名称
     * @param reportClass 报告分类
     * @param reportClassName 报告分类名称
     */
    public void updateByPath(String path, String reportType,String reportTypeName,
                             String reportClass, String reportClassName){
        SQLiteDatabase db = getWritableDatabase();
        String where ="path = ?";
        String[] whereValues={path};
        // path is not put into values, so it stays as it is and only the four classification
        // columns change; with no matching row nothing is written.
        values.clear();
        values.put(COLUMN_REPORT_TYPE,reportType);
        values.put(COLUMN_REPORT_TYPE_NAME,reportTypeName);
        values.put(COLUMN_REPORT_CLASS,reportClass);
        values.put(COLUMN_REPORT_CLASS_NAME,reportClassName);
        db.update(TABLE_NAME, values, where, whereValues);
    }


}
