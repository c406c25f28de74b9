/*
 * Defines an SQLite schema of eight entity tables for greenDAO and hands out sessions over it. The
 * static createAllTables and dropAllTables pass the work to each DAO's own static createTable or
 * dropTable. OpenHelper builds every table when a new database file is opened, and DevOpenHelper
 * drops and rebuilds them whenever the stored schema version differs. A caller opens a database
 * through a helper, wraps it in a DaoMaster, whose constructor registers each DAO class, and then
 * calls newSession to get a DaoSession built from those registered configs.
 */
package com.landatro.tiantanmrb.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.util.CacheUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster. Raising it makes Android call
     * onUpgrade on an existing database, which under DevOpenHelper deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE fails if its table is already there, so that form
        // fits only an empty database.
        PatientDao.createTable(db, ifNotExists);
        ClinicVisitRecordDao.createTable(db, ifNotExists);
        DocIndexDao.createTable(db, ifNotExists);
        DictDao.createTable(db, ifNotExists);
        DiseaseDao.createTable(db, ifNotExists);
        DiagnosisDao.createTable(db, ifNotExists);
        HospitalInfoDao.createTable(db, ifNotExists);
        MessageInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PatientDao.dropTable(db, ifExists);
        ClinicVisitRecordDao.dropTable(db, ifExists);
        DocIndexDao.dropTable(db, ifExists);
        DictDao.dropTable(db, ifExists);
        DiseaseDao.dropTable(db, ifExists);
        DiagnosisDao.dropTable(db, ifExists);
        HospitalInfoDao.dropTable(db, ifExists);
        MessageInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because SQLiteOpenHelper's onUpgrade is not implemented here, so each subclass
     * must choose its own upgrade policy.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is fine here, since SQLiteOpenHelper calls onCreate only for a
            // database file that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade, clears the sync times and recreates the tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when a table was never created. Every table is
            // dropped, so an upgrade from version 5 to 6 loses all local rows.
            dropAllTables(db, true);
            // The cached sync times are cleared between the drop and the rebuild, at the same
            // moment as the rows they go with.
            CacheUtils.clearSyncTimes(MainApplication.getAppContext());
            // Rebuilds the schema through the same path that a fresh install uses.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts a DaoConfig into daoConfigMap under the DAO class. DaoSession
        // looks those configs up by class, so a DAO left out here makes its lookup return null and
        // the clone call in DaoSession throw.
        registerDaoClass(PatientDao.class);
        registerDaoClass(ClinicVisitRecordDao.class);
        registerDaoClass(DocIndexDao.class);
        registerDaoClass(DictDao.class);
        registerDaoClass(DiseaseDao.class);
        registerDaoClass(DiagnosisDao.class);
        registerDaoClass(HospitalInfoDao.class);
        registerDaoClass(MessageInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default session uses the Session identity scope, so loading the same row twice
        // within one session gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
