/*
 * Maps Diagnosis objects to rows of the MCR_DIAGNOSIS SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id. The static createTable and dropTable methods manage the schema. bindValues
 * writes an entity into a prepared statement, and readKey and the two readEntity methods turn
 * cursor rows back into objects. The column order is shared by the Properties ordinals, the CREATE
 * TABLE text, the 1-based bind slots and the cursor indexes, so all four must change together.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.others.vo.Diagnosis;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_DIAGNOSIS".
*/
public class DiagnosisDao extends AbstractDao<Diagnosis, Long> {

    public static final String TABLENAME = "MCR_DIAGNOSIS";

    /**
     * Properties of entity Diagnosis.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark this as the key column, stored under the SQL
         * name "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property diagnosisName = new Property(1, String.class, "diagnosisName", false, "DIAGNOSIS_NAME");
        public final static Property diagnosisInput = new Property(2, String.class, "diagnosisInput", false, "DIAGNOSIS_INPUT");
    }


    public DiagnosisDao(DaoConfig config) {
        super(config);
    }
    
    public DiagnosisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "MCR_DIAGNOSIS"
        // (...), so a repeated call leaves an existing table alone instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_DIAGNOSIS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DIAGNOSIS_NAME\" TEXT," + // 1: diagnosisName
                "\"DIAGNOSIS_INPUT\" TEXT);"); // 2: diagnosisInput
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_DIAGNOSIS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Diagnosis entity) {
        // Clearing first means every field skipped below goes in as NULL, rather than keeping a
        // value bound earlier on the same reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind slots are 1-based, so ordinal 0 goes to slot 1. A null id leaves the slot NULL,
            // and SQLite then assigns the next key.
            stmt.bindLong(1, id);
        }
 
        String diagnosisName = entity.getDiagnosisName();
        if (diagnosisName != null) {
            stmt.bindString(2, diagnosisName);
        }
 
        String diagnosisInput = entity.getDiagnosisInput();
        if (diagnosisInput != null) {
            stmt.bindString(3, diagnosisInput);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, and a NULL id column yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Diagnosis readEntity(Cursor cursor, int offset) {
        Diagnosis entity = new Diagnosis(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // diagnosisName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // diagnosisInput
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Diagnosis entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDiagnosisName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDiagnosisInput(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Diagnosis entity, long rowId) {
        // Stores the key that SQLite generated. For example, inserting with a null id and getting
        // rowId 7 leaves the caller's object holding id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Diagnosis entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
