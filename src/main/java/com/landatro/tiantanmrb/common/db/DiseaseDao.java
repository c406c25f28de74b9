/*
 * Persists Disease objects in the MCR_DISEASE table via greenDAO. Each row has a Long key, a name,
 * input text and an integer order number. The schema methods build or remove the table, and
 * bindValues copies fields into statement slots. The two readEntity forms either build a new
 * object from a cursor row or refill an existing one. Each field's position is fixed by its
 * Properties ordinal and must match the DDL column order, the bind slot (ordinal + 1) and the
 * cursor index (offset + ordinal).
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.others.vo.Disease;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_DISEASE".
*/
public class DiseaseDao extends AbstractDao<Disease, Long> {

    public static final String TABLENAME = "MCR_DISEASE";

    /**
     * Properties of entity Disease.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property diseaseName = new Property(1, String.class, "diseaseName", false, "DISEASE_NAME");
        public final static Property diseaseInput = new Property(2, String.class, "diseaseInput", false, "DISEASE_INPUT");
        /**
         * Declared as Integer, so the column may hold NULL, which the read methods return as a
         * null orderNo.
         */
        public final static Property orderNo = new Property(3, Integer.class, "orderNo", false, "ORDER_NO");
    }


    public DiseaseDao(DaoConfig config) {
        super(config);
    }
    
    public DiseaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_DISEASE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISEASE_NAME\" TEXT," + // 1: diseaseName
                "\"DISEASE_INPUT\" TEXT," + // 2: diseaseInput
                "\"ORDER_NO\" INTEGER);"); // 3: orderNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the SQL is DROP TABLE IF EXISTS "MCR_DISEASE", which does nothing
        // when the table is absent. With false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_DISEASE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Disease entity) {
        // Resets all four slots so a null field below is written as NULL instead of a leftover
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String diseaseName = entity.getDiseaseName();
        if (diseaseName != null) {
            stmt.bindString(2, diseaseName);
        }
 
        String diseaseInput = entity.getDiseaseInput();
        if (diseaseInput != null) {
            stmt.bindString(3, diseaseInput);
        }
 
        Integer orderNo = entity.getOrderNo();
        if (orderNo != null) {
            // The Integer widens to a long for binding; for example, orderNo 3 is stored as
            // INTEGER 3 in slot 4.
            stmt.bindLong(4, orderNo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Disease readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order id, name, input, orderNo. Each column is checked
        // with isNull first so that a NULL comes back as null rather than as a number or string.
        Disease entity = new Disease(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // diseaseName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // diseaseInput
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // orderNo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Disease entity, int offset) {
        // Overwrites every field of the given object from the same column positions, setting a
        // field to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDiseaseName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDiseaseInput(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrderNo(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Disease entity, long rowId) {
        // Copies the generated row id into the entity, so that later update or delete calls can
        // locate the row by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Disease entity) {
        // A null entity yields a null key instead of throwing.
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
