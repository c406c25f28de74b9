/*
 * Keeps app state in SharedPreferences through SharedPreferencesUtils and picks cache directories
 * on device storage. Most values sit under fixed string keys. Lists and objects are turned into
 * JSON by fastjson when saved and parsed back when loaded. A missing key falls back to an empty
 * string, "[]", "{}", 0 or false. The contact list, its visible subset, the update flag, the token
 * and hospital names are also held in static fields so later reads skip the preference lookup, so
 * writes must go through the matching save method to keep memory and storage in step. Passwords
 * are kept as a salted PBKDF2 digest.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.enums.DictType;
import com.landatro.tiantanmrb.doctor.vo.DoctorWrapper;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.home.vo.Patient;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.ReportType;
import com.landatro.tiantanmrb.others.vo.HospitalInfo;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 说明： 缓存工具类
 */

public class CacheUtils {
    //是否需要更新
    private static final String NEED_UPDATE_KEY = "isNeedUpdate";

    //通讯录
    private static final String ATTENTION_LIST_KEY = "ATTENTIONLIST";

    //选择的筛选疾病
    private static final String FILTER_LIST_DISEASES_KEY = "filterListDiseases";
    private static final String FILTER_CLASS_DISEASES_KEY = "filterClassDiseases";

    //分类拍照照片路径
    private static final String CLASSIFY_PHOTO_PATH_LIST_KEY = "classifyPhotoPathList";

    private static final String TAG = "CacheUtils";

    /**
     * Checked before the external cache directory is chosen; the string is the platform's
     * write-external-storage permission name.
     */
    private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static final String PARTNER_HOSPITAL_LIST_KEY = "PARTNERHOSPITALLIST";

    /**
     * In-memory copy of the last saved contact list. Null means nothing was saved in this process
     * or the list was cleared, so loadAttentionList falls back to preferences.
     */
    private static ArrayList<Attention> attentionList = null;
    /**
     * Subset of attentionList whose isShow equals 1. It is rebuilt on every non-null save and
     * cleared together with attentionList.
     */
    private static ArrayList<Attention> visibleAttentionList = null;
    /**
     * Boxed so that null can mean the flag has not yet been read from preferences in this process.
     */
    private static Boolean needUpdate;
    /**
     * Lazy lookup from hospital number to name, filled from the database on first use by
     * getHospitalName.
     */
    private static Map<String, String> hospitalNameMap;
    /**
     * Only touched inside saveClassifyPhotoPathList, which sets it back to null before returning,
     * so it holds nothing between calls.
     */
    private static ArrayList<String> classifyPhotoPathList = null;

    /**
     * Returns the internal files directory. When getFilesDir gives null it builds the
     * /data/data/<package>/files/ path instead; that fallback File is not created on disk.
     */
    public static File getAppFilesDir(Context context) {
        File appCacheDir = context.getFilesDir();
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }
    /**
     * Tries three sources in order. First comes the external folder for filePath, used only when
     * preferExternal is set, storage is mounted and write permission is granted. Next comes the
     * internal getCacheDir, and last a hand-built /data/data/<package>/cache/ path. filePath only
     * applies on the external branch, so the internal results ignore it.
     */
    public static File getCacheDir(Context context, boolean preferExternal, String filePath) {
        File appCacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context, filePath);
        }
        // Also reached when getExternalCacheDir returned null because mkdirs failed, so a failed
        // external attempt falls back to internal storage.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Builds <external root>/Charismatic_yichang/data/<package>/cache/<filePath> and creates it
     * with all parents if it is absent. Returns null only when mkdirs fails.
     */
    public static File getExternalCacheDir(Context context, String filePath) {
        //SDCard_ info path
        File filesPath = new File(Environment.getExternalStorageDirectory(), "Charismatic_yichang");
        //SDCard_Data path
        File dataPath = new File(filesPath, "data");
        //SDCard_PackageName path
        File packagePath = new File(dataPath, context.getPackageName());
        //SDCard_cache path
        File cachePath = new File(packagePath, "cache");
        //SDCard_cache_file path
        File dataDir = new File(cachePath, filePath);
        if (!dataDir.exists()) {
            if (!dataDir.mkdirs()) {
                Log.w(TAG, "Unable to create external cache directory");
                return null;
            }
            // The .nomedia marker is written only when the directory is first created. Failing to
            // write it is logged, and the directory is still returned.
            try {
                // An empty .nomedia file tells the Android media scanner to skip this folder.
                new File(dataDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return dataDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission covers both this process and any IPC caller; only
        // PERMISSION_GRANTED counts as allowed.
        int perm = context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 保存通讯录
     */
    public static void saveAttentionList(Context context, ArrayList<Attention> attentions) {
        // Null clears both memory caches and stores an empty string, which loadAttentionList reads
        // as no list and so returns null.
        if (attentions == null) {
            attentionList = null;
            visibleAttentionList = null;
            SharedPreferencesUtils.put(context, ATTENTION_LIST_KEY, "");
        } else {
            // The caller's list is kept by reference, so later changes by the caller show up
            // through loadAttentionList until the next save. The stored JSON stays as it was at
            // save time.
            attentionList = attentions;
            String attentionStrs = JSON.toJSONString(attentions);
            SharedPreferencesUtils.put(context, ATTENTION_LIST_KEY, attentionStrs);

            // Keeps only entries with isShow == 1; for example, flags 1, 0, 1 give two visible
            // entries. An empty input gives an empty visible list, not null.
            visibleAttentionList = new ArrayList<Attention>();
            for (Attention attention : attentions) {
                if (attention.getIsShow() == 1) {
                    visibleAttentionList.add(attention);
                }
            }
        }
    }
    public static ArrayList<Attention> loadAttentionList(Context context) {
        ArrayList<Attention> attentions;
        // The parsed result below is not written back into attentionList or visibleAttentionList.
        // Until the next save, each call parses again and returns a new list, or null when nothing
        // is stored.
        if (attentionList != null) {
            attentions = attentionList;
        } else {
            String attentionStrs = (String) SharedPreferencesUtils.get(context, ATTENTION_LIST_KEY, "");
            if (!TextUtils.isEmpty(attentionStrs)) {
                attentions = (ArrayList<Attention>) JSON.parseArray(attentionStrs, Attention.class);
            } else {
                attentions = null;
            }
        }
        return attentions;
    }

    /**
     * Nothing is cached in memory here. Null stores an empty string, which loadPartnerHospitalList
     * turns into null.
     */
    public static void savePartnerHospitalList(ArrayList<HospitalInfo> partnerHospitalList) {
        if (partnerHospitalList == null) {
            SharedPreferencesUtils.put(MainApplication.getAppContext(), PARTNER_HOSPITAL_LIST_KEY, "");
        } else {
            String s = JSON.toJSONString(partnerHospitalList);
            SharedPreferencesUtils.put(MainApplication.getAppContext(), PARTNER_HOSPITAL_LIST_KEY, s);
        }
    }

    public static ArrayList<HospitalInfo> loadPartnerHospitalList() {
        String partnerHospitalList = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), PARTNER_HOSPITAL_LIST_KEY, "");
        // Parses the stored JSON on every call; an absent or empty value returns null rather than
        // an empty list.
        if (!TextUtils.isEmpty(partnerHospitalList)) {
            return (ArrayList<HospitalInfo>) JSON.parseArray(partnerHospitalList, HospitalInfo.class);
        } else {
            return null;
        }
    }

    public static String getHospitalName(Context context, final String hospitalNo) {
        String hospitalName;
        // An empty or null number returns "" without touching the database.
        if (TextUtils.isEmpty(hospitalNo)) {
            hospitalName = "";
        } else {
            // Built on the first call that finds the map null or empty. If the table has no rows
            // the map stays empty and the database is queried again on the next call. Once filled,
            // nothing in this class clears it.
            if (hospitalNameMap == null || hospitalNameMap.isEmpty()) {
                hospitalNameMap = new HashMap<>();
                List<HospitalInfo> hospitalInfoList = DbManager.getInstance(context).getAllHospitalInfos();
                if (hospitalInfoList != null && !hospitalInfoList.isEmpty()) {
                    for (HospitalInfo hospital : hospitalInfoList) {
                        // A repeated hospital number overwrites the earlier entry, so the last row
                        // read wins.
                        hospitalNameMap.put(hospital.getHospitalNo(), hospital.getHospitalName());
                    }
                }
            }
            hospitalName = hospitalNameMap.get(hospitalNo);
            // An unknown number gives "" rather than null, so callers can show the result
            // directly.
            if (hospitalName == null) {
                hospitalName = "";
            }
        }
        return hospitalName;
    }

    public static void saveSyncTime(Context context, DictType dictType, long timeStamp) {
        // The key is the dict code followed by SYNC_DATA; a code of A, for example, gives
        // ASYNC_DATA. saveDictSyncTime writes the same key.
        SharedPreferencesUtils.put(context, dictType.getDictCode() + "SYNC_DATA", timeStamp);
    }

    public static long getSyncTime(Context context, DictType dictType) {
        // A null context or dict type returns 0, the same value a type that was never synced or
        // was cleared returns.
        if (context == null || dictType == null) {
            return 0L;
        }
        return (long) SharedPreferencesUtils.get(context, dictType.getDictCode() + "SYNC_DATA", 0L);
    }

    public static void clearSyncTimes(Context context) {
        DictType[] dictTypes = DictType.values();
        for (int i = 0; i < dictTypes.length; i++) {
            // Each DictType's time is set to 0 rather than removed, so getSyncTime reads 0 for
            // every type afterwards.
            SharedPreferencesUtils.put(context, dictTypes[i].getDictCode() + "SYNC_DATA", 0L);
        }
    }

    /**
     * 保存需要更新状态
     */
    public static void saveNeedUpdate(Context context, boolean needUpdate) {
        // The static copy is set first so isNeedUpdate returns the new value without reading
        // preferences.
        CacheUtils.needUpdate = needUpdate;
        SharedPreferencesUtils.put(context, NEED_UPDATE_KEY, CacheUtils.needUpdate);
    }

    public static boolean isNeedUpdate(Context context) {
        // Preferences are read at most once per process. After that the static value is returned,
        // so a value written to the same key without saveNeedUpdate is not seen.
        if (needUpdate == null) {
            needUpdate = (boolean) SharedPreferencesUtils.get(context, NEED_UPDATE_KEY, false);
        }
        return needUpdate;
    }


    /**
     * 保存密码：只存加盐的 PBKDF2 摘要，格式为 盐:摘要
     */
    public static void savePassword(String password) {
        // A new 16-byte random salt is made on each save, so saving the same password twice gives
        // different stored strings. The stored form is 32 hex salt characters, a colon, then the
        // 64-hex-character digest.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltHex = toHex(salt);
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "password", saltHex + ":" + hashPassword(password, saltHex));
    }

    /**
     * 校验密码是否与 savePassword 保存的摘要一致
     */
    public static boolean checkPassword(String password) {
        // getPassword returns the stored salt:digest text, or "" when nothing is saved.
        String saved = getPassword();
        int colon = saved.indexOf(':');
        // An empty store gives indexOf -1 and a leading colon gives 0; colon > 0 rejects both
        // before any hashing. Otherwise the text before the colon is reused as salt and the
        // input's digest is compared with the text after it.
        return colon > 0 && saved.substring(colon + 1).equals(hashPassword(password, saved.substring(0, colon)));
    }

    private static String hashPassword(String password, String saltHex) {
        try {
            // The salt fed to PBKDF2 is the UTF-8 bytes of the hex text, not the raw random bytes,
            // so save and check must both pass the hex form. With 10000 HMAC-SHA1 iterations and a
            // 256-bit length, the key is 32 bytes, which toHex turns into 64 characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), saltHex.getBytes("UTF-8"), 10000, 256);
            return toHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            // Any failure, including a null password reaching toCharArray, is rethrown unchecked.
            // Callers of savePassword and checkPassword therefore get a runtime exception, not a
            // false result.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints ff. %02x
            // pads, so byte 10 prints 0a and each byte always yields two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 获取密码
     */
    public static String getPassword() {
        String password = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "password", "");

        // Also turns a null stored value into "", so the indexOf call in checkPassword never meets
        // null.
        return (TextUtils.isEmpty(password) ? "" : password);
    }

    /**
     * 保存账号
     */
    public static void saveAccount(String account) {
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "account", account);
    }

    /**
     * 获取账号
     */
    public static String getAccount() {
        String account = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "account", "");

        return (TextUtils.isEmpty(account) ? "" : account);
    }


    /**
     * Memory copy of the token. An empty or null value makes getToken read preferences again.
     */
    private static String token;

    /**
     * 获取token
     */
    public static String getToken() {
        // Only a non-empty cached token skips the lookup. While it is empty, every call reads
        // preferences until a non-empty token is saved.
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        token = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "TOKEN", "");
        return token;
    }

    /**
     * 保存token
     */
    public static void saveToken(String tokenValue) {
        // Memory is updated before preferences so getToken sees the value at once. Saving "" makes
        // later getToken calls read from storage again.
        token = tokenValue;
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "TOKEN", token);
    }

    /**
     * 获取筛选条件 类型
     */
    public static ArrayList<String> getFilterClassDiseases(Context context) {
        String s = (String) SharedPreferencesUtils.get(context, FILTER_CLASS_DISEASES_KEY, "");
        // A missing value becomes "[]" so the result is an empty list rather than null.
        if (TextUtils.isEmpty(s)) {
            s = "[]";
        }
        ArrayList<String> list = (ArrayList<String>) JSON.parseArray(s, String.class);
        return list;
    }

    /**
     * 保存 字典同步时间
     */
    public static void saveDictSyncTime(Context context, DictType dictType, long timeStamp) {
        // Writes the same key as saveSyncTime, so getSyncTime reads a value stored by either
        // method.
        SharedPreferencesUtils.put(context, dictType.getDictCode() + "SYNC_DATA", timeStamp);
    }

    /**
     * 保存分类拍照照片路径
     */
    public static void saveClassifyPhotoPathList(Context context, ArrayList<String> photoPathList) {
        // Null stores an empty string, which loadClassifyPhotoPathList reads as an empty list.
        if (photoPathList == null) {
            classifyPhotoPathList = null;
            SharedPreferencesUtils.put(context, CLASSIFY_PHOTO_PATH_LIST_KEY, "");
        } else {
            // The paths pass through the static field, which is set back to null on the next
            // lines. After the call only the stored JSON of photoPathList remains, and it replaces
            // any earlier stored list instead of adding to it.
            if (classifyPhotoPathList == null) {
                classifyPhotoPathList = new ArrayList<>();
            }
            classifyPhotoPathList.addAll(photoPathList);
            String s = JSON.toJSONString(photoPathList);
            SharedPreferencesUtils.put(context, CLASSIFY_PHOTO_PATH_LIST_KEY, s);
            classifyPhotoPathList = null;
        }
    }

    /**
     * 获取分类拍照照片路径
     */
    public static ArrayList<String> loadClassifyPhotoPathList(Context context) {

        String s = (String) SharedPreferencesUtils.get(context, CLASSIFY_PHOTO_PATH_LIST_KEY, "");
        if (TextUtils.isEmpty(s)) {
            s = "[]";
        }
        // Missing data parses from "[]" into an empty list.
        ArrayList<String> list = (ArrayList<String>) JSON.parseArray(s, String.class);
        // Read-once: the key is blanked right after parsing, so a second call with no save in
        // between returns an empty list.
        SharedPreferencesUtils.put(context, CLASSIFY_PHOTO_PATH_LIST_KEY, "");
        return list;
    }

    /**
     * 保存patient
     */
    public static void savePatient(Patient patient) {
        String patientStr = JSON.toJSONString(patient);
        // Uses the appContext field directly, so it needs the application object to have set that
        // field first.
        SharedPreferencesUtils.put(MainApplication.appContext, "patient", patientStr);
    }

    /**
     * 获取patient
     */
    public static Patient loadPatient() {
        // The "{}" default parses into a Patient with default field values rather than null.
        String patientStr = (String) SharedPreferencesUtils.get(MainApplication.appContext, "patient", "{}");
        Patient patient = JSON.parseObject(patientStr, Patient.class);
        return patient;
    }

    /**
     * 保存院内就诊记录
     */
    public static void saveVisitRecordList(ArrayList<ClinicVisitRecord> visitRecordList) {
        // Only an IndexOutOfBoundsException during serialization is caught and logged, and the
        // earlier stored value is then left as it was. Other exceptions reach the caller.
        try {
            String visitRecordListStr = JSON.toJSONString(visitRecordList);
            SharedPreferencesUtils.put(MainApplication.appContext, "visitRecordList", visitRecordListStr);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("！！！捕获到异常！！！");
        }
    }

    /**
     * 获取院内就诊记录
     */
    public static ArrayList<ClinicVisitRecord> loadVisitRecordList() {
        // The "[]" default gives an empty list when nothing has been saved.
        String visitRecordListStr = (String) SharedPreferencesUtils.get(MainApplication.appContext, "visitRecordList", "[]");
        ArrayList<ClinicVisitRecord> clinicVisitRecords = (ArrayList<ClinicVisitRecord>) JSON.parseArray(visitRecordListStr, ClinicVisitRecord.class);
        return clinicVisitRecords;
    }

    /**
     * 保存当前就诊ReportType列表的数据集合数
     */
    public static void saveCurrentVisitTagDataCount(int dataCount) {
        // Read back by getCurrentVisitTagDataCount, whose int cast matches the int written here.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitTagDataCount", dataCount);
    }

    /**
     * 获取当前就诊ReportType列表的数据集合数
     */
    public static int getCurrentVisitTagDataCount() {
        int currentVisitTagDataCount = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitTagDataCount", 0);
        return currentVisitTagDataCount;
    }

    /**
     * 保存当前就诊ReportType列表网络请求参数
     */
    public static void saveCurrentVisitTagNetParams(String json) {
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitTagNetParams", json);
    }

    /**
     * 获取当前就诊ReportType列表网络请求参数
     */
    public static String getCurrentVisitTagNetParams() {
        // Returns raw JSON text, "{}" when unset, so callers can parse it without a null check.
        String currentVisitTagNetParams = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitTagNetParams", "{}");
        return currentVisitTagNetParams;
    }

    /**
     * 保存 ReportType 列表
     */
    public static void saveReportTypeList(ArrayList<ReportType> reportTypeList) {
        // Same catch-and-log pattern as saveVisitRecordList; a failed serialization keeps the
        // previous list.
        try {
            String reportTypeListStr = JSON.toJSONString(reportTypeList);
            SharedPreferencesUtils.put(MainApplication.appContext, "reportTypeList", reportTypeListStr);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("！！！捕获到异常！！！");
        }
    }

    /**
     * 获取 ReportType 列表
     */
    public static ArrayList<ReportType> loadReportTypeList() {
        // The "[]" default yields an empty list.
        String reportTypeListStr = (String) SharedPreferencesUtils.get(MainApplication.appContext, "reportTypeList", "[]");
        ArrayList<ReportType> reportTypeList = (ArrayList<ReportType>) JSON.parseArray(reportTypeListStr, ReportType.class);
        return reportTypeList;
    }

    /**
     * 保存 DoctorWrapper 对象
     */
    public static void saveDoctorWrapper(DoctorWrapper doctorWrapper) {
        try {
            String doctorWrapperStr = JSON.toJSONString(doctorWrapper);
            SharedPreferencesUtils.put(MainApplication.appContext, "doctorWrapper", doctorWrapperStr);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("！！！捕获到异常！！！");
        }
    }

    /**
     * 获取 DoctorWrapper 对象
     */
    public static DoctorWrapper loadDoctorWrapper() {
        // The "{}" default parses into a DoctorWrapper with default fields rather than null.
        String doctorWrapperStr = (String) SharedPreferencesUtils.get(MainApplication.appContext, "doctorWrapper", "{}");
        DoctorWrapper doctorWrapper = JSON.parseObject(doctorWrapperStr, DoctorWrapper.class);
        return doctorWrapper;
    }

    /**
     * 保存 滑动 ReportType  列表
     */
    public static void saveReportTypeSlideList(ArrayList<DocIndex> visitRecordList) {
        try {
            // Stored as JSON text; getReportTypeSlideList hands back that text unparsed, so
            // callers convert it to DocIndex themselves.
            String docIndexList = JSON.toJSONString(visitRecordList);
            SharedPreferencesUtils.put(MainApplication.appContext, "reportTypeSlideList", docIndexList);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("！！！捕获到异常！！！");
        }
    }

    /**
     * 获取 滑动 ReportType  列表
     */
    public static String getReportTypeSlideList() {
        // "[]" when unset, so parsing the result is still valid.
        String docIndexList = (String) SharedPreferencesUtils.get(MainApplication.appContext, "reportTypeSlideList", "[]");
        return docIndexList;
    }

    /**
     * 保存当前就诊滑动页面网络请求参数
     */
    public static void saveCurrentVisitSlideNetParams(String json) {
        // Read back by getCurrentVisitSlideNetParams with a "{}" default.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitSlideNetParams", json);
    }

    /**
     * 获取当前就诊滑动页面网络请求参数
     */
    public static String getCurrentVisitSlideNetParams() {
        String currentVisitSlideNetParams = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitSlideNetParams", "{}");
        return currentVisitSlideNetParams;
    }

    /**
     * 保存当前就诊滑动页面列表的数据集合数
     */
    public static void saveCurrentVisitSlideDataCount(int dataCount) {
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitSlideDataCount", dataCount);
    }

    /**
     * 获取当前就诊滑动页面列表的数据集合数
     */
    public static int getCurrentVisitSlideDataCount() {
        int currentVisitSlideDataCount = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitSlideDataCount", 0);
        return currentVisitSlideDataCount;
    }

    /**
     * 保存当前就诊滑动页面位置
     */
    public static void saveCurrentVisitSlidePosition(int position) {
        // Read back with a default of 0, so an unset position means the first page.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitSlidePosition", position);
    }

    /**
     * 获取当前就诊滑动页面位置
     */
    public static int getCurrentVisitSlidePosition() {
        int currentVisitSlidePosition = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitSlidePosition", 0);
        return currentVisitSlidePosition;
    }

    /**
     * 保存当前就诊详情页面列表的数据集合数
     */
    public static void saveCurrentVisitDetailDataCount(int dataCount) {
        // Read by getCurrentVisitDetailDataCount with a default of 0.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitDetailDataCount", dataCount);
    }

    /**
     * 获取当前就诊详情页面列表的数据集合数
     */
    public static int getCurrentVisitDetailDataCount() {
        int currentVisitSlideDataCount = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitDetailDataCount", 0);
        return currentVisitSlideDataCount;
    }

    /**
     * 保存当前就诊详情页面位置
     */
    public static void saveCurrentVisitDetailPosition(int position) {
        // Read back by getCurrentVisitDetailPosition, default 0.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitDetailPosition", position);
    }

    /**
     * 获取当前就诊详情页面位置
     */
    public static int getCurrentVisitDetailPosition() {
        int currentVisitSlidePosition = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitDetailPosition", 0);
        return currentVisitSlidePosition;
    }

    /**
     * 保存 详情ReportType  列表
     */
    public static void saveReportTypeDetailList(ArrayList<DocIndex> visitRecordList) {
        try {
            // Uses its own key, separate from the slide list, so the two lists do not overwrite
            // each other.
            String docIndexList = JSON.toJSONString(visitRecordList);
            SharedPreferencesUtils.put(MainApplication.appContext, "reportTypeDetailList", docIndexList);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("！！！捕获到异常！！！");
        }
    }

    /**
     * 获取 详情ReportType  列表
     */
    public static String getReportTypeDetailList() {
        // Raw JSON text, "[]" when unset.
        String docIndexList = (String) SharedPreferencesUtils.get(MainApplication.appContext, "reportTypeDetailList", "[]");
        return docIndexList;
    }

    /**
     * 保存 RecentDrug  列表
     */
    public static void saveReportTypeRecentDrugList(ArrayList<DocIndex> visitRecordList) {
        try {
            // Stored under its own key; getReportTypeRecentDrugList returns the JSON text
            // unparsed.
            String docIndexList = JSON.toJSONString(visitRecordList);
            SharedPreferencesUtils.put(MainApplication.appContext, "reportTypeRecentDrugList", docIndexList);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("！！！捕获到异常！！！");
        }
    }

    /**
     * 获取 RecentDrug  列表
     */
    public static String getReportTypeRecentDrugList() {
        String docIndexList = (String) SharedPreferencesUtils.get(MainApplication.appContext, "reportTypeRecentDrugList", "[]");
        return docIndexList;
    }

    /**
     * 保存当前就诊正在用药滑动页面列表的数据集合数
     */
    public static void saveCurrentVisitRecentDrugDataCount(int dataCount) {
        // Writes the same currentVisitRecentDrugDataCount key as saveRecentDrugCount. Either save
        // overwrites the other, and both getters return the same number.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitRecentDrugDataCount", dataCount);
    }

    /**
     * 获取当前就诊正在用药滑动页面列表的数据集合数
     */
    public static int getCurrentVisitRecentDrugDataCount() {
        int currentVisitSlideDataCount = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitRecentDrugDataCount", 0);
        return currentVisitSlideDataCount;
    }


    /**
     * 保存当前 正在用药 的条数
     */
    public static void saveRecentDrugCount(int dataCount) {
        // Same key as saveCurrentVisitRecentDrugDataCount, so this count and that one are one
        // stored value.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitRecentDrugDataCount", dataCount);
    }

    /**
     * 获取当前 正在用药 的条数
     */
    public static int getRecentDrugCount() {
        // Reads the shared key, default 0.
        int currentVisitSlideDataCount = (int) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitRecentDrugDataCount", 0);
        return currentVisitSlideDataCount;
    }

    /**
     * 保存当前就诊医生个性化页面网络请求参数
     */
    public static void saveCurrentVisitDoctorNetParams(String json) {
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "currentVisitDoctorNetParams", json);
    }

    /**
     * 获取当前就诊医生个性化页面网络请求参数
     */
    public static String getCurrentVisitDoctorNetParams() {
        // "{}" when unset, like the other request-parameter getters.
        String currentVisitTagNetParams = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "currentVisitDoctorNetParams", "{}");
        return currentVisitTagNetParams;
    }

    /**
     * 保存 addSatisfactionParams
     */
    public static void saveAddSatisfactionParams(String json) {
        // Read back by getAddSatisfactionParams with a "{}" default.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "addSatisfactionParams", json);
    }

    /**
     * 获取 addSatisfactionParams
     */
    public static String getAddSatisfactionParams() {
        String addSatisfactionParams = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "addSatisfactionParams", "{}");
        return addSatisfactionParams;
    }

    /**
     * 保存点击系统通知栏消息
     */
    public static void saveNotifyFromAppKilled(Context context, String json) {
        // Writes through the passed context, while getNotifyFromAppKilled reads through the
        // application context.
        SharedPreferencesUtils.put(context, "notifyfromappkilled", json);
    }

    /**
     * 获取点击系统通知栏消息
     */
    public static String getNotifyFromAppKilled() {
        // The default is an empty string, not "{}" as in the other JSON getters, so callers should
        // check for empty before parsing.
        String addSatisfactionParams = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "notifyfromappkilled", "");
        return addSatisfactionParams;
    }
}
