/*
 * Maps DocIndex objects to the twelve-column MCR_DOC_INDEX table for greenDAO. It follows the same
 * order-based scheme as the other DAOs: Properties index i is CREATE column i, bind parameter i +
 * 1, and cursor column offset + i. createTable and dropTable are called from DaoMaster, and the
 * read and bind methods are called from AbstractDao during loads and writes. The one field that is
 * not stored as a plain scalar is the report date, which goes to the table as epoch milliseconds
 * and comes back as a new Date object.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.mr.vo.DocIndex;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "MCR_DOC_INDEX".
*/
public class DocIndexDao extends AbstractDao<DocIndex, Long> {

    public static final String TABLENAME = "MCR_DOC_INDEX";

    /**
     * Properties of entity DocIndex.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument must match the column position that bindValues and
         * readEntity use. A mismatch would quietly write values into the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DocId = new Property(1, String.class, "docId", false, "DOC_ID");
        public final static Property PatientId = new Property(2, String.class, "patientId", false, "PATIENT_ID");
        public final static Property DocRowkey = new Property(3, String.class, "docRowkey", false, "DOC_ROWKEY");
        public final static Property HospitalNo = new Property(4, String.class, "hospitalNo", false, "HOSPITAL_NO");
        /**
         * The Java type is Date, but the column is INTEGER and holds milliseconds since the epoch.
         * This lets QueryBuilder compare report times as numbers.
         */
        public final static Property ReportDateTime = new Property(5, java.util.Date.class, "reportDateTime", false, "REPORT_DATE_TIME");
        public final static Property ReportType = new Property(6, String.class, "reportType", false, "REPORT_TYPE");
        public final static Property ReportName = new Property(7, String.class, "reportName", false, "REPORT_NAME");
        public final static Property VisitId = new Property(8, String.class, "visitId", false, "VISIT_ID");
        public final static Property ResourceFlag = new Property(9, Integer.class, "resourceFlag", false, "RESOURCE_FLAG");
        public final static Property ExistFlag = new Property(10, Integer.class, "existFlag", false, "EXIST_FLAG");
        public final static Property ReportClass = new Property(11, String.class, "reportClass", false, "REPORT_CLASS");
    }


    public DocIndexDao(DaoConfig config) {
        super(config);
    }
    
    public DocIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes the statement safe to run again on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here sets the positions that every other method in this class relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_DOC_INDEX\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOC_ID\" TEXT," + // 1: docId
                "\"PATIENT_ID\" TEXT," + // 2: patientId
                "\"DOC_ROWKEY\" TEXT," + // 3: docRowkey
                "\"HOSPITAL_NO\" TEXT," + // 4: hospitalNo
                "\"REPORT_DATE_TIME\" INTEGER," + // 5: reportDateTime
                "\"REPORT_TYPE\" TEXT," + // 6: reportType
                "\"REPORT_NAME\" TEXT," + // 7: reportName
                "\"VISIT_ID\" TEXT," + // 8: visitId
                "\"RESOURCE_FLAG\" INTEGER," + // 9: resourceFlag
                "\"EXIST_FLAG\" INTEGER," + // 10: existFlag
                "\"REPORT_CLASS\" TEXT);"); // 11: reportClass
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_DOC_INDEX\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DocIndex entity) {
        // The statement is reused, and a null field skips its bind. Clearing first makes such a
        // field NULL instead of leaving the previous entity's value in place.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns a new _id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(2, docId);
        }
 
        String patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindString(3, patientId);
        }
 
        String docRowkey = entity.getDocRowkey();
        if (docRowkey != null) {
            stmt.bindString(4, docRowkey);
        }
 
        String hospitalNo = entity.getHospitalNo();
        if (hospitalNo != null) {
            stmt.bindString(5, hospitalNo);
        }
 
        // A Date cannot be bound directly, so its getTime value is stored instead. A Date that is
        // 1500 ms after the epoch is bound as 1500.
        java.util.Date reportDateTime = entity.getReportDateTime();
        if (reportDateTime != null) {
            stmt.bindLong(6, reportDateTime.getTime());
        }
 
        String reportType = entity.getReportType();
        if (reportType != null) {
            stmt.bindString(7, reportType);
        }
 
        String reportName = entity.getReportName();
        if (reportName != null) {
            stmt.bindString(8, reportName);
        }
 
        String visitId = entity.getVisitId();
        if (visitId != null) {
            stmt.bindString(9, visitId);
        }
 
        // Flags are Integers widened to long. A null flag stays NULL, which is different from a
        // stored 0.
        Integer resourceFlag = entity.getResourceFlag();
        if (resourceFlag != null) {
            stmt.bindLong(10, resourceFlag);
        }
 
        Integer existFlag = entity.getExistFlag();
        if (existFlag != null) {
            stmt.bindLong(11, existFlag);
        }
 
        String reportClass = entity.getReportClass();
        if (reportClass != null) {
            stmt.bindString(12, reportClass);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's columns, counted from offset, so the
        // same code works for a plain query and for a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DocIndex readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before it is read. Otherwise a NULL REPORT_DATE_TIME
        // would become a Date at epoch 0, and a NULL flag would become 0.
        DocIndex entity = new DocIndex(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // docId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // patientId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // docRowkey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // hospitalNo
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // reportDateTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // reportType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // reportName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // visitId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // resourceFlag
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // existFlag
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // reportClass
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DocIndex entity, int offset) {
        // Fills an existing object in place using the same mapping as the constructor form, so the
        // two readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPatientId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDocRowkey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHospitalNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReportDateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setReportType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReportName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVisitId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResourceFlag(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setExistFlag(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setReportClass(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DocIndex entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite rowid equals _id, so the value returned by
        // insert becomes the object's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DocIndex entity) {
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
        // Returning true lets AbstractDao run update on DocIndex rows.
        return true;
    }
    
}
