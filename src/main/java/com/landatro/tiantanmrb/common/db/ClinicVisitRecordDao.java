/*
 * Maps ClinicVisitRecord objects to rows of MCR_CLINIC_VISIT_RECORD through greenDAO's
 * AbstractDao, with a Long key kept in the _id column. createTable and dropTable make and remove
 * the table. bindValues writes an entity into an insert or update statement, and readKey and
 * readEntity read a cursor row back. Properties, the CREATE statement, bindValues and readEntity
 * must list the columns in the same order: ordinal n is cursor column offset+n and statement
 * parameter n+1. After an insert, updateKeyAfterInsert puts the new row id into the entity.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_CLINIC_VISIT_RECORD".
*/
public class ClinicVisitRecordDao extends AbstractDao<ClinicVisitRecord, Long> {

    /**
     * The SQL strings below spell this name out literally, so a rename must change them too.
     */
    public static final String TABLENAME = "MCR_CLINIC_VISIT_RECORD";

    /**
     * Properties of entity ClinicVisitRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property marked as primary key (true), and it is stored in the _id
         * column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals 1 to 17 follow the CREATE column order. The third argument is the entity field
         * and the last is the column name.
         */
        public final static Property patientId = new Property(1, String.class, "patientId", false, "PATIENT_ID");
        public final static Property hospitalNo = new Property(2, String.class, "hospitalNo", false, "HOSPITAL_NO");
        public final static Property hospitalName = new Property(3, String.class, "hospitalName", false, "HOSPITAL_NAME");
        public final static Property visitType = new Property(4, String.class, "visitType", false, "VISIT_TYPE");
        public final static Property startDateTime = new Property(5, String.class, "startDateTime", false, "START_DATE_TIME");
        public final static Property endDateTime = new Property(6, String.class, "endDateTime", false, "END_DATE_TIME");
        public final static Property diagnosis = new Property(7, String.class, "diagnosis", false, "DIAGNOSIS");
        public final static Property disease = new Property(8, String.class, "disease", false, "DISEASE");
        public final static Property visitDeptCode = new Property(9, String.class, "visitDeptCode", false, "VISIT_DEPT_CODE");
        public final static Property visitDept = new Property(10, String.class, "visitDept", false, "VISIT_DEPT");
        public final static Property doctorId = new Property(11, String.class, "doctorId", false, "DOCTOR_ID");
        public final static Property doctorName = new Property(12, String.class, "doctorName", false, "DOCTOR_NAME");
        public final static Property eduationTitle = new Property(13, String.class, "eduationTitle", false, "EDUATION_TITLE");
        public final static Property visitId = new Property(14, String.class, "visitId", false, "VISIT_ID");
        public final static Property icons = new Property(15, String.class, "icons", false, "ICONS");
        public final static Property customerTagStr = new Property(16, String.class, "customerTagStr", false, "CUSTOMER_TAG_STR");
        /**
         * The only Integer property: its column is INTEGER, it is bound with bindLong and read
         * with getInt.
         */
        public final static Property dataResoure = new Property(17, Integer.class, "dataResoure", false, "DATA_RESOURE");
    }


    /**
     * Builds the DAO without a session; the constructor below also takes a DaoSession.
     */
    public ClinicVisitRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ClinicVisitRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row. Every other column
        // allows NULL, which bindValues and readEntity rely on.
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_CLINIC_VISIT_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATIENT_ID\" TEXT," + // 1: patientId
                "\"HOSPITAL_NO\" TEXT," + // 2: hospitalNo
                "\"HOSPITAL_NAME\" TEXT," + // 3: hospitalName
                "\"VISIT_TYPE\" TEXT," + // 4: visitType
                "\"START_DATE_TIME\" TEXT," + // 5: startDateTime
                "\"END_DATE_TIME\" TEXT," + // 6: endDateTime
                "\"DIAGNOSIS\" TEXT," + // 7: diagnosis
                "\"DISEASE\" TEXT," + // 8: disease
                "\"VISIT_DEPT_CODE\" TEXT," + // 9: visitDeptCode
                "\"VISIT_DEPT\" TEXT," + // 10: visitDept
                "\"DOCTOR_ID\" TEXT," + // 11: doctorId
                "\"DOCTOR_NAME\" TEXT," + // 12: doctorName
                "\"EDUATION_TITLE\" TEXT," + // 13: eduationTitle
                "\"VISIT_ID\" TEXT," + // 14: visitId
                "\"ICONS\" TEXT," + // 15: icons
                "\"CUSTOMER_TAG_STR\" TEXT," + // 16: customerTagStr
                "\"DATA_RESOURE\" INTEGER);"); // 17: dataResoure
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_CLINIC_VISIT_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ClinicVisitRecord entity) {
        // The statement is reused from entity to entity. Clearing it first leaves each parameter
        // skipped below as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert SQLite assigns a new _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Statement parameters count from 1, so ordinal n binds at n+1; for example, patientId,
        // ordinal 1, binds at 2.
        String patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindString(2, patientId);
        }
 
        String hospitalNo = entity.getHospitalNo();
        if (hospitalNo != null) {
            stmt.bindString(3, hospitalNo);
        }
 
        String hospitalName = entity.getHospitalName();
        if (hospitalName != null) {
            stmt.bindString(4, hospitalName);
        }
 
        String visitType = entity.getVisitType();
        if (visitType != null) {
            stmt.bindString(5, visitType);
        }
 
        String startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            stmt.bindString(6, startDateTime);
        }
 
        String endDateTime = entity.getEndDateTime();
        if (endDateTime != null) {
            stmt.bindString(7, endDateTime);
        }
 
        String diagnosis = entity.getDiagnosis();
        if (diagnosis != null) {
            stmt.bindString(8, diagnosis);
        }
 
        String disease = entity.getDisease();
        if (disease != null) {
            stmt.bindString(9, disease);
        }
 
        String visitDeptCode = entity.getVisitDeptCode();
        if (visitDeptCode != null) {
            stmt.bindString(10, visitDeptCode);
        }
 
        String visitDept = entity.getVisitDept();
        if (visitDept != null) {
            stmt.bindString(11, visitDept);
        }
 
        String doctorId = entity.getDoctorId();
        if (doctorId != null) {
            stmt.bindString(12, doctorId);
        }
 
        String doctorName = entity.getDoctorName();
        if (doctorName != null) {
            stmt.bindString(13, doctorName);
        }
 
        String eduationTitle = entity.getEduationTitle();
        if (eduationTitle != null) {
            stmt.bindString(14, eduationTitle);
        }
 
        String visitId = entity.getVisitId();
        if (visitId != null) {
            stmt.bindString(15, visitId);
        }
 
        String icons = entity.getIcons();
        if (icons != null) {
            stmt.bindString(16, icons);
        }
 
        String customerTagStr = entity.getCustomerTagStr();
        if (customerTagStr != null) {
            stmt.bindString(17, customerTagStr);
        }
 
        // The Integer is unboxed and widened to long for bindLong; NULL columns stay unbound.
        Integer dataResoure = entity.getDataResoure();
        if (dataResoure != null) {
            stmt.bindLong(18, dataResoure);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0. isNull is checked first because getLong cannot report NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ClinicVisitRecord readEntity(Cursor cursor, int offset) {
        // The dates are kept as the text the entity holds, so the entity is filled through its setters.
        ClinicVisitRecord entity = new ClinicVisitRecord();
        // Delegates to the three-argument readEntity so that both paths fill the fields the same
        // way.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClinicVisitRecord entity, int offset) {
        // Each field comes from column offset plus its ordinal, and NULL stays null. For example,
        // with offset 2, startDateTime (ordinal 5) is read from column 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatientId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHospitalNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHospitalName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVisitType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartDateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEndDateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDiagnosis(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDisease(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVisitDeptCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVisitDept(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDoctorId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDoctorName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEduationTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVisitId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIcons(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCustomerTagStr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // getInt is boxed into an Integer; a NULL column gives null instead of 0.
        entity.setDataResoure(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ClinicVisitRecord entity, long rowId) {
        // rowId is the new row's id, which equals _id for an INTEGER PRIMARY KEY. Storing it lets
        // a later update or delete of this object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ClinicVisitRecord entity) {
        // Returns null both for a null entity and for an entity not yet inserted, whose id is
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows greenDAO to update existing rows, binding through bindValues and matching on
        // the _id key.
        return true;
    }
    
}
