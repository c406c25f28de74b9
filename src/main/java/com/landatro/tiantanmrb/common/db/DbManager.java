/*
 * A single shared instance opens a greenDAO session through MainApplication and keeps one DAO per
 * table, then offers list saves and read queries on those tables. getInstance must run once with a
 * Context before any instance method, because initDaos reads the static context and writes into
 * the static instance. Hospital, diagnosis and disease saves empty their table and then insert the
 * new list inside one transaction. Dictionary saves add or replace rows without clearing, and rows
 * leave only per class code through deleteDictByType. getDeptMap builds a two-level department
 * tree out of the dictionary rows.
 */
package com.landatro.tiantanmrb.common.db;

import android.content.Context;
import android.text.TextUtils;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.common.enums.DictType;
import com.landatro.tiantanmrb.others.vo.Diagnosis;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.others.vo.Disease;
import com.landatro.tiantanmrb.others.vo.HospitalInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库管理类
 */
public class DbManager {
    private static final String TAG = DbManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DbManager instance;
    /**
     * Set only while still null, from the application context, so the long-lived singleton holds
     * no activity.
     */
    public static Context context;
    private DaoSession session;

    private ClinicVisitRecordDao clinicVisitRecordDao;
    private DocIndexDao docIndexDao;
    private PatientDao patientDao;

    private DictDao dictDao;
    private HospitalInfoDao hospitalInfoDao;
    private DiagnosisDao diagnosisDao;
    private DiseaseDao diseaseDao;
    private MessageInfoDao messageInfoDao;

    private DbManager() {
    }

    /**
     * Must run after instance is assigned, since every field it fills belongs to that object;
     * saveDicts calls it again if dictDao is missing.
     */
    private static void initDaos() {
        instance.session = MainApplication.getDatabaseSession(context);//创建数据库链接
        instance.clinicVisitRecordDao = instance.session.getClinicVisitRecordDao();//就诊记录表
        instance.docIndexDao = instance.session.getDocIndexDao();//文档索引表
        instance.patientDao = instance.session.getPatientDao();//患者信息表

        instance.dictDao = instance.session.getDictDao();//字典表
        instance.hospitalInfoDao = instance.session.getHospitalInfoDao();//医院信息表
        instance.diagnosisDao = instance.session.getDiagnosisDao();//诊断信息表
        instance.diseaseDao = instance.session.getDiseaseDao();//疾病诊断库
        instance.messageInfoDao = instance.session.getMessageInfoDao();//历史消息记录表
    }


    /**
     * The Context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager();
            if (DbManager.context == null) {
                DbManager.context = context.getApplicationContext();
            }
            initDaos();
        }
        return instance;
    }

    /**
     * A null or empty list leaves the table untouched; otherwise all old rows go first, so the
     * table afterwards holds exactly this list, with duplicate keys in the list collapsed by
     * insertOrReplace.
     */
    public void saveHospitalInfos(final List<HospitalInfo> list) {
        if (list != null && !list.isEmpty()) {
            hospitalInfoDao.deleteAll();
            hospitalInfoDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        HospitalInfo note = list.get(i);
                        hospitalInfoDao.insertOrReplace(note);
                    }
                }
            });
        }
    }

    public void saveDiagnoses(final List<Diagnosis> list) {
        if (list != null && !list.isEmpty()) {
            diagnosisDao.deleteAll();
            diagnosisDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        Diagnosis note = list.get(i);
                        diagnosisDao.insertOrReplace(note);
                    }
                }
            });
        }
    }

    public void saveDiseases(final List<Disease> list) {
        if (list != null && !list.isEmpty()) {
            diseaseDao.deleteAll();
            diseaseDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        Disease note = list.get(i);
                        diseaseDao.insertOrReplace(note);
                    }
                }
            });
        }
    }

    /**
     * An empty type or a DAO that was never set up makes this a no-op; otherwise every dictionary
     * row of that type is removed by the DAO.
     */
    public void deleteDictByType(String type){
        if(!TextUtils.isEmpty(type) && dictDao!=null){
            dictDao.deleteByType(type);
        }
    }
    /**
     * Unlike the other saves, existing rows stay; a row with the same key is replaced and the rest
     * are added.
     */
    public void saveDicts(final List<Dict> list) {
        if (list != null && !list.isEmpty()) {
            if(dictDao == null){
                initDaos();
            }
            dictDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        Dict note = list.get(i);
                        dictDao.insertOrReplace(note);
                    }
                }
            });
        }
    }

    ///////////////////////////////////////query////////////////////////////////////

    public List<Dict> getDictsByType(String type){
        // Matches on ClassCode, so type is a class code such as DictType.DEPT_DATA.getType().
        QueryBuilder<Dict> dicts = dictDao.queryBuilder().where(DictDao.Properties.ClassCode.eq(type));
        return dicts.list();
    }

    public List<HospitalInfo> getAllHospitalInfos() {
        return hospitalInfoDao.loadAll();
    }

    /**
     * 获取疾病
     */
    public List<Disease> getDiseases(){
        // Sorted by orderNo ascending and cut to the first 300 rows.
        QueryBuilder<Disease> diseaseQueryBuilder = diseaseDao.queryBuilder().orderAsc(DiseaseDao.Properties.orderNo);
        diseaseQueryBuilder.limit(300);
        return diseaseQueryBuilder.list();
    }

    public List<HospitalInfo> getPartnerHospitalInfos() {
        QueryBuilder<HospitalInfo> hospitalInfoQueryBuilder = hospitalInfoDao.queryBuilder();
        // Partner hospitals are the rows whose isPartner equals 1.
        hospitalInfoQueryBuilder.where(HospitalInfoDao.Properties.isPartner.eq(1));
        List<HospitalInfo> partnerHospitalInfos = hospitalInfoQueryBuilder.list();
        return partnerHospitalInfos;
    }

    public List<HospitalInfo> searchHospitalInfos(String searchTxt) {
        QueryBuilder<HospitalInfo> hospitalInfoQueryBuilder = hospitalInfoDao.queryBuilder();
        // The text is wrapped as "%text%", so a name matches if it contains the text anywhere; a %
        // or _ typed by the user acts as a wildcard, and a null argument becomes the literal
        // "%null%".
        hospitalInfoQueryBuilder.where(HospitalInfoDao.Properties.hospitalName.like("%" + searchTxt + "%"));
        List<HospitalInfo> searchResult = hospitalInfoQueryBuilder.list();
        return searchResult;
    }
    /**
     * Returns null when there are no top-level departments; otherwise each top-level department
     * name maps to its child rows, ordered by DictOrderNo.
     */
    public Map<String, List<Dict>> getDeptMap() {

        QueryBuilder<Dict> dictQueryBuilder = dictDao.queryBuilder();
        // Top-level departments are department-type rows with no Pid.
        dictQueryBuilder.where(DictDao.Properties.ClassCode.eq(DictType.DEPT_DATA.getType()), DictDao.Properties.Pid.isNull());
        dictQueryBuilder.orderAsc(DictDao.Properties.DictOrderNo);
        List<Dict> parentDict = dictQueryBuilder.list();

        Map<String, List<Dict>> map = null;
        // Maps each parent's id, as text, to its name so that children can find their list.
        Map<String, String> parentDepts = new HashMap<>();
        if (parentDict != null && !parentDict.isEmpty()) {
            parentDepts.clear();
            map = new HashMap<>();
            for (Dict dict : parentDict) {
                String dictName = dict.getDictName();
                List<Dict> dicts = new ArrayList<>();
                // Two parents with the same name share one key; the later put replaces the list,
                // and children of both end up in the surviving list.
                map.put(dictName, dicts);
                parentDepts.put(dict.getDictId().toString(), dictName);
            }

            QueryBuilder<Dict> childDictQueryBuilder = dictDao.queryBuilder();
            childDictQueryBuilder.where(DictDao.Properties.ClassCode.eq(DictType.DEPT_DATA.getType()), DictDao.Properties.Pid.isNotNull());
            childDictQueryBuilder.orderAsc(DictDao.Properties.DictOrderNo);
            List<Dict> childDicts = childDictQueryBuilder.list();

            for (Dict child : childDicts) {
                // Converted to text to match the keys built from getDictId(); a child with Pid 12
                // lands under the parent whose dictId is 12.
                String pid = child.getPid().toString();
                String dictName = parentDepts.get(pid);
                // Children whose Pid points at a row that is not a top-level department, such as a
                // third level, are left out.
                if (!TextUtils.isEmpty(dictName) && map.containsKey(dictName)) {
                    map.get(dictName).add(child);
                }
            }
        }
        return map;
    }
}
