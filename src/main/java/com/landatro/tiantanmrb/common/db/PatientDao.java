/*
 * Stores Patient records in the sixteen-column MCR_PATIENT table through greenDAO's AbstractDao,
 * with an auto-incremented Long key. Apart from the key, age is the only numeric field: weight,
 * height and the allergy, card, disease and drug fields are all plain TEXT. bindValues copies each
 * non-null field into a 1-based prepared-statement slot. readKey and the two readEntity forms read
 * columns back at offset + ordinal. Properties ordinals, DDL column order, bind slots and cursor
 * indexes all follow one sequence. Any new or reordered field must be changed in every one of
 * those places and in Patient's constructor argument order.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.home.vo.Patient;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_PATIENT".
*/
public class PatientDao extends AbstractDao<Patient, Long> {

    public static final String TABLENAME = "MCR_PATIENT";

    /**
     * Properties of entity Patient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The local primary key, distinct from the pid text column that follows.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * pid has no uniqueness constraint in the DDL, so several rows may carry the same value.
         */
        public final static Property pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property nickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property sex = new Property(4, String.class, "sex", false, "SEX");
        /**
         * age is the one nullable INTEGER among the non-key fields, and it reads back with getInt.
         */
        public final static Property age = new Property(5, Integer.class, "age", false, "AGE");
        public final static Property aboBlood = new Property(6, String.class, "aboBlood", false, "ABO_BLOOD");
        public final static Property rhBlood = new Property(7, String.class, "rhBlood", false, "RH_BLOOD");
        /**
         * weight and height are TEXT, so whatever string is given is stored as-is and compares as
         * text in SQL.
         */
        public final static Property weight = new Property(8, String.class, "weight", false, "WEIGHT");
        public final static Property height = new Property(9, String.class, "height", false, "HEIGHT");
        public final static Property idNo = new Property(10, String.class, "idNo", false, "ID_NO");
        public final static Property mobile = new Property(11, String.class, "mobile", false, "MOBILE");
        /**
         * The allergy, card, disease and drug fields are each one TEXT column holding a single
         * string per patient.
         */
        public final static Property allergicStr = new Property(12, String.class, "allergicStr", false, "ALLERGIC_STR");
        public final static Property cardStr = new Property(13, String.class, "cardStr", false, "CARD_STR");
        public final static Property diseaseStr = new Property(14, String.class, "diseaseStr", false, "DISEASE_STR");
        /**
         * Ordinal 15 is the last column, so it maps to bind slot 16 and cursor index offset + 15.
         */
        public final static Property drugStr = new Property(15, String.class, "drugStr", false, "DRUG_STR");
    }


    public PatientDao(DaoConfig config) {
        super(config);
    }
    
    public PatientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the IF NOT EXISTS clause lets this run on a database that
        // already has the table without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_PATIENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"NAME\" TEXT," + // 3: name
                "\"SEX\" TEXT," + // 4: sex
                "\"AGE\" INTEGER," + // 5: age
                "\"ABO_BLOOD\" TEXT," + // 6: aboBlood
                "\"RH_BLOOD\" TEXT," + // 7: rhBlood
                "\"WEIGHT\" TEXT," + // 8: weight
                "\"HEIGHT\" TEXT," + // 9: height
                "\"ID_NO\" TEXT," + // 10: idNo
                "\"MOBILE\" TEXT," + // 11: mobile
                "\"ALLERGIC_STR\" TEXT," + // 12: allergicStr
                "\"CARD_STR\" TEXT," + // 13: cardStr
                "\"DISEASE_STR\" TEXT," + // 14: diseaseStr
                "\"DRUG_STR\" TEXT);"); // 15: drugStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table together with all patient rows. Without ifExists, execSQL throws if
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_PATIENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Patient entity) {
        // Clears all sixteen slots before binding, so a null field in this entity is stored as
        // NULL and not as a value left from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so SQLite generates the key on insert.
            stmt.bindLong(1, id);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(5, sex);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            // Age is widened from Integer to long; for example, age 45 is stored in slot 6 as
            // INTEGER 45.
            stmt.bindLong(6, age);
        }
 
        String aboBlood = entity.getAboBlood();
        if (aboBlood != null) {
            stmt.bindString(7, aboBlood);
        }
 
        String rhBlood = entity.getRhBlood();
        if (rhBlood != null) {
            stmt.bindString(8, rhBlood);
        }
 
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(9, weight);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            // Slot numbers run one ahead of ordinals, so height at ordinal 9 binds to slot 10.
            stmt.bindString(10, height);
        }
 
        String idNo = entity.getIdNo();
        if (idNo != null) {
            stmt.bindString(11, idNo);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
 
        String allergicStr = entity.getAllergicStr();
        if (allergicStr != null) {
            stmt.bindString(13, allergicStr);
        }
 
        String cardStr = entity.getCardStr();
        if (cardStr != null) {
            stmt.bindString(14, cardStr);
        }
 
        String diseaseStr = entity.getDiseaseStr();
        if (diseaseStr != null) {
            stmt.bindString(15, diseaseStr);
        }
 
        String drugStr = entity.getDrugStr();
        if (drugStr != null) {
            // The last bind is slot 16. A mismatch between this count and the sixteen DDL columns
            // would shift values into the wrong columns.
            stmt.bindString(16, drugStr);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Patient readEntity(Cursor cursor, int offset) {
        // Builds a new Patient positionally. With offset 0, column 5 is age and column 15 is
        // drugStr, and each NULL column becomes a null argument.
        Patient entity = new Patient(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sex
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // age
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // aboBlood
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // rhBlood
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // weight
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // height
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // idNo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mobile
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // allergicStr
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // cardStr
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // diseaseStr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // drugStr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Patient entity, int offset) {
        // Refills the supplied Patient in place, overwriting all sixteen fields. A field whose
        // column is NULL is set to null rather than kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAge(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAboBlood(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRhBlood(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWeight(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHeight(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIdNo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMobile(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAllergicStr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCardStr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDiseaseStr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDrugStr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Patient entity, long rowId) {
        // Writes the SQLite-generated rowId back into the entity. For example, a first insert that
        // returns 3 leaves the Patient with id 3, which later updates and deletes use as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Patient entity) {
        // A null entity gives a null key. A Patient that has not been inserted also returns null
        // here, because its id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that stored patient rows may be updated in place.
        return true;
    }
    
}
