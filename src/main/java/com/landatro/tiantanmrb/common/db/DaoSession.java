/*
 * Builds one DAO per entity for a single session from the configs that DaoMaster registered. Each
 * shared config is cloned before an identity scope is set on it, so the entity cache belongs to
 * this session alone. Each DAO is then built on its cloned config and registered under its entity
 * class. AbstractDaoSession's generic methods use that registration to find the right DAO for an
 * object. The getters return these fixed DAOs, and clearAllIdentityScopes empties every cache at
 * once.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.landatro.tiantanmrb.home.vo.MessageInfo;
import com.landatro.tiantanmrb.home.vo.Patient;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.others.vo.Diagnosis;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.others.vo.Disease;
import com.landatro.tiantanmrb.others.vo.HospitalInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding one DAO per entity.
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master configs, and each one carries this session's
     * identity scope.
     */
    private final DaoConfig patientConfig;
    private final DaoConfig visitRecordConfig;
    private final DaoConfig docIndexConfig;
    private final DaoConfig dictConfig;
    private final DaoConfig diseaseConfig;
    private final DaoConfig diagnosisConfig;
    private final DaoConfig hospitalInfoConfig;
    private final DaoConfig messageInfoConfig;

    /**
     * Created once in the constructor and never replaced, so each getter always returns the same
     * instance for the life of the session.
     */
    private final PatientDao patientDao;
    private final ClinicVisitRecordDao clinicVisitRecordDao;
    private final DocIndexDao docIndexDao;
    private final DictDao dictDao;
    private final DiseaseDao diseaseDao;
    private final DiagnosisDao diagnosisDao;
    private final HospitalInfoDao hospitalInfoDao;
    private final MessageInfoDao messageInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's shared config, which other
        // sessions also clone. The get call returns null if DaoMaster did not register this DAO
        // class.
        patientConfig = daoConfigMap.get(PatientDao.class).clone();
        patientConfig.initIdentityScope(type);

        visitRecordConfig = daoConfigMap.get(ClinicVisitRecordDao.class).clone();
        visitRecordConfig.initIdentityScope(type);

        docIndexConfig = daoConfigMap.get(DocIndexDao.class).clone();
        docIndexConfig.initIdentityScope(type);

        dictConfig = daoConfigMap.get(DictDao.class).clone();
        dictConfig.initIdentityScope(type);

        diseaseConfig = daoConfigMap.get(DiseaseDao.class).clone();
        diseaseConfig.initIdentityScope(type);

        diagnosisConfig = daoConfigMap.get(DiagnosisDao.class).clone();
        diagnosisConfig.initIdentityScope(type);

        hospitalInfoConfig = daoConfigMap.get(HospitalInfoDao.class).clone();
        hospitalInfoConfig.initIdentityScope(type);

        messageInfoConfig = daoConfigMap.get(MessageInfoDao.class).clone();
        messageInfoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because AbstractDao reads the
        // identity scope from its config when it is constructed.
        patientDao = new PatientDao(patientConfig, this);
        clinicVisitRecordDao = new ClinicVisitRecordDao(visitRecordConfig, this);
        docIndexDao = new DocIndexDao(docIndexConfig, this);
        dictDao = new DictDao(dictConfig, this);
        diseaseDao = new DiseaseDao(diseaseConfig, this);
        diagnosisDao = new DiagnosisDao(diagnosisConfig, this);
        hospitalInfoDao = new HospitalInfoDao(hospitalInfoConfig, this);
        messageInfoDao = new MessageInfoDao(messageInfoConfig, this);

        // Keyed by entity class, so a generic session call such as insert on a Patient object is
        // routed to patientDao.
        registerDao(Patient.class, patientDao);
        registerDao(ClinicVisitRecord.class, clinicVisitRecordDao);
        registerDao(DocIndex.class, docIndexDao);
        registerDao(Dict.class, dictDao);
        registerDao(Disease.class, diseaseDao);
        registerDao(Diagnosis.class, diagnosisDao);
        registerDao(HospitalInfo.class, hospitalInfoDao);
        registerDao(MessageInfo.class, messageInfoDao);
    }
    
    /**
     * Drops the cached entities, so the next load reads fresh values from the database. This
     * matters after rows are changed by raw SQL that goes around the cache, such as
     * DictDao.deleteByType.
     */
    public void clearAllIdentityScopes() {
        patientConfig.getIdentityScope().clear();
        visitRecordConfig.getIdentityScope().clear();
        docIndexConfig.getIdentityScope().clear();
        dictConfig.getIdentityScope().clear();
        diseaseConfig.getIdentityScope().clear();
        diagnosisConfig.getIdentityScope().clear();
        hospitalInfoConfig.getIdentityScope().clear();
        messageInfoConfig.getIdentityScope().clear();
    }

    public PatientDao getPatientDao() {
        return patientDao;
    }

    public ClinicVisitRecordDao getClinicVisitRecordDao() {
        return clinicVisitRecordDao;
    }

    public DocIndexDao getDocIndexDao() {
        return docIndexDao;
    }

    public DictDao getDictDao() {
        return dictDao;
    }

    public DiseaseDao getDiseaseDao() {
        return diseaseDao;
    }

    public DiagnosisDao getDiagnosisDao() {
        return diagnosisDao;
    }

    public HospitalInfoDao getHospitalInfoDao() {
        return hospitalInfoDao;
    }

    public MessageInfoDao getMessageInfoDao() {
        return messageInfoDao;
    }

}
