/*
 * Maps Dict objects to the MCR_DICTS table for greenDAO. Properties gives each column's index and
 * name, createTable and dropTable manage the schema for DaoMaster, bindValues writes an object
 * into an insert or update statement, and the two readEntity methods turn a cursor row back into
 * an object. All four use the same column order: Properties index i is column i in the CREATE
 * statement, bind parameter i + 1, and cursor column offset + i. The key is the autoincrement _id,
 * which is written back into the object after each insert. deleteByType removes rows by class code
 * through raw SQL.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.others.vo.Dict;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_DICTS".
*/
public class DictDao extends AbstractDao<Dict, Long> {

    public static final String TABLENAME = "MCR_DICTS";

    /**
     * Properties of entity Dict.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument must equal the column's position in the table. The true flag
         * marks _id as the primary key used by load, update and delete.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DictId = new Property(1, Integer.class, "dictId", false, "DICT_ID");
        public final static Property Pid = new Property(2, Integer.class, "pid", false, "PID");
        public final static Property ClassCode = new Property(3, String.class, "classCode", false, "CLASS_CODE");
        public final static Property DictCode = new Property(4, String.class, "dictCode", false, "DICT_CODE");
        public final static Property DictInput = new Property(5, String.class, "dictInput", false, "DICT_INPUT");
        public final static Property DictName = new Property(6, String.class, "dictName", false, "DICT_NAME");
        public final static Property DictOrderNo = new Property(7, Integer.class, "dictOrderNo", false, "DICT_ORDER_NO");
        public final static Property DictValue = new Property(8, String.class, "dictValue", false, "DICT_VALUE");
    }


    public DictDao(DaoConfig config) {
        super(config);
    }
    
    public DictDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes the statement safe to run again on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because of AUTOINCREMENT, SQLite never hands out the _id of a deleted row again, so ids
        // keep rising.
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_DICTS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DICT_ID\" INTEGER," + // 1: dictId
                "\"PID\" INTEGER," + // 2: pid
                "\"CLASS_CODE\" TEXT," + // 3: classCode
                "\"DICT_CODE\" TEXT," + // 4: dictCode
                "\"DICT_INPUT\" TEXT," + // 5: dictInput
                "\"DICT_NAME\" TEXT," + // 6: dictName
                "\"DICT_ORDER_NO\" INTEGER," + // 7: dictOrderNo
                "\"DICT_VALUE\" TEXT);"); // 8: dictValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_DICTS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Dict entity) {
        // The statement is reused across entities, and a null field skips its bind. Without
        // clearing, that parameter would keep the previous entity's value; after clearing, it is
        // bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next _id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer dictId = entity.getDictId();
        if (dictId != null) {
            // The Integer is unboxed and widened to long, which is how SQLite stores all integer
            // values.
            stmt.bindLong(2, dictId);
        }
 
        Integer pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(3, pid);
        }
 
        String classCode = entity.getClassCode();
        if (classCode != null) {
            stmt.bindString(4, classCode);
        }
 
        String dictCode = entity.getDictCode();
        if (dictCode != null) {
            stmt.bindString(5, dictCode);
        }
 
        String dictInput = entity.getDictInput();
        if (dictInput != null) {
            stmt.bindString(6, dictInput);
        }
 
        String dictName = entity.getDictName();
        if (dictName != null) {
            stmt.bindString(7, dictName);
        }
 
        Integer dictOrderNo = entity.getDictOrderNo();
        if (dictOrderNo != null) {
            stmt.bindLong(8, dictOrderNo);
        }
 
        String dictValue = entity.getDictValue();
        if (dictValue != null) {
            stmt.bindString(9, dictValue);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider row, for example after
        // another table's columns in a join. The key is the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Dict readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getInt and getLong return 0 for NULL.
        // Checking first keeps an empty DICT_ORDER_NO as null instead of turning it into 0.
        Dict entity = new Dict(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dictId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // pid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dictCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dictInput
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dictName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dictOrderNo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // dictValue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Dict entity, int offset) {
        // Fills an existing object in place from the row. It uses the same column mapping as the
        // constructor form, so both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDictId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClassCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDictCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDictInput(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDictName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDictOrderNo(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDictValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Dict entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite rowid equals _id, so a row inserted as
        // rowid 42 gives the object id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Dict entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update on Dict rows.
        return true;
    }
    
    /** Deletes all entries of the given class code. */
    public void deleteByType(String type){
    	// This raw SQL goes around the identity scope, so Dict objects with the deleted class code
    	// stay cached until the scopes are cleared. The type is bound as a parameter, so a null
    	// type becomes CLASS_CODE = NULL, which matches no rows. The table name comes from config,
    	// not from TABLENAME.
    	db.execSQL("DELETE FROM '"+ config.tablename + "' WHERE " +"CLASS_CODE" + " = ?", new Object[]{type});
    }
    
}
