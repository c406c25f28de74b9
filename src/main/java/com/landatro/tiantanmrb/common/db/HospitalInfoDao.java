/*
 * Stores HospitalInfo objects in the MCR_HOSPITAL_INFO table through greenDAO's AbstractDao. Each
 * row has an auto-incremented Long key, a hospital number, a name and an integer partner flag.
 * Writes go through bindValues, which fills a prepared statement by slot. Reads go through readKey
 * and readEntity, which pull values by offset + ordinal from a cursor. Because the Properties
 * ordinals, the DDL column order and these indexes all depend on one another, adding or reordering
 * a field means editing every one of them in the same way.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.others.vo.HospitalInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_HOSPITAL_INFO".
*/
public class HospitalInfoDao extends AbstractDao<HospitalInfo, Long> {

    public static final String TABLENAME = "MCR_HOSPITAL_INFO";

    /**
     * Properties of entity HospitalInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * hospitalNo is a separate TEXT column from the numeric _id key, and the schema puts no
         * uniqueness constraint on it, so two rows may share a number.
         */
        public final static Property hospitalNo = new Property(1, String.class, "hospitalNo", false, "HOSPITAL_NO");
        public final static Property hospitalName = new Property(2, String.class, "hospitalName", false, "HOSPITAL_NAME");
        /**
         * isPartner is a nullable INTEGER rather than a boolean, and readers get back exactly the
         * stored number or null.
         */
        public final static Property isPartner = new Property(3, Integer.class, "isPartner", false, "IS_PARTNER");
    }


    public HospitalInfoDao(DaoConfig config) {
        super(config);
    }
    
    public HospitalInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so the plain CREATE TABLE fails if the table is already
        // present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_HOSPITAL_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOSPITAL_NO\" TEXT," + // 1: hospitalNo
                "\"HOSPITAL_NAME\" TEXT," + // 2: hospitalName
                "\"IS_PARTNER\" INTEGER);"); // 3: isPartner
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_HOSPITAL_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HospitalInfo entity) {
        // Without this, a slot left unbound for a null field could still carry a value from the
        // previous entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String hospitalNo = entity.getHospitalNo();
        if (hospitalNo != null) {
            stmt.bindString(2, hospitalNo);
        }
 
        String hospitalName = entity.getHospitalName();
        if (hospitalName != null) {
            stmt.bindString(3, hospitalName);
        }
 
        Integer isPartner = entity.getIsPartner();
        if (isPartner != null) {
            // The Integer is widened to long for bindLong; for example, isPartner 1 is stored in
            // slot 4 as INTEGER 1.
            stmt.bindLong(4, isPartner);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HospitalInfo readEntity(Cursor cursor, int offset) {
        // Builds a new object positionally. For example, with offset 0, cursor column 2 becomes
        // hospitalName and column 3 becomes isPartner.
        HospitalInfo entity = new HospitalInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hospitalNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hospitalName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // isPartner
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HospitalInfo entity, int offset) {
        // Refills an existing object instead of allocating one, reading the same columns as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHospitalNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHospitalName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsPartner(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HospitalInfo entity, long rowId) {
        // Writes the SQLite-generated row id back onto the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HospitalInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that rows of this entity may be updated in place.
        return true;
    }
    
}
