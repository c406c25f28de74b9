/*
 * Keeps locally stored reference data in step with the server. checkDictUpdates fetches a list of
 * dictionary types with server timestamps, compares each with the time stored through CacheUtils,
 * and calls updateDict for every known type whose time differs. updateDict either downloads that
 * type's data and saves it through DbManager, or for some types only stores the new time. In the
 * download branches the sync time is written last, so an empty list leaves the old time and the
 * next check finds the difference again. The Context kept by the single shared instance is used
 * for all database and cache access.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.enums.DictType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.others.vo.Diagnosis;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.others.vo.Disease;
import com.landatro.tiantanmrb.others.vo.HospitalInfo;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import java.util.List;

public class DictSyncManager {

	private static DictSyncManager instance;

	private Context context;

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static DictSyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new DictSyncManager();
			instance.context = context;
		}
		return instance;
	}

	public void checkDictUpdates() {
		// The response data must be a JSON array of objects with dictType and timeStamp fields.
		String pushInfoUrl = ApiUrls.buildGetUrl("/app/dict/get_update_info##1.0.2##", new String[0], new String[0]);
		HttpHelper.getWithLog(pushInfoUrl, new JsonTokenResponseHandler() {
			@Override
			public void onEntry(BaseEntry baseEntry) {
				String data = baseEntry.getData();
				JSONArray array = JSON.parseArray(data);
				for (int i = 0; i < array.size(); i++) {
					String typeCode = array.getJSONObject(i).getString("dictType");
					String timeStamp = array.getJSONObject(i).getString("timeStamp");
					// The server's timeStamp must be in DATE_TIME_PATTERN form, since
					// parseDateTime returns null for anything else.
					long timeMillis = DateUtil.parseDateTime(timeStamp).getTime();
					// Types for which fromDictCode gives null are skipped.
					DictType dictType = DictType.fromDictCode(typeCode);
					if (dictType != null) {
						long cachedTime = CacheUtils.getSyncTime(context, dictType);
						// Inequality rather than later-than, so a server time older than the
						// stored one also triggers a refresh.
						if (timeMillis != cachedTime) {
							updateDict(dictType, timeMillis);
						}
					}
				}
				// Set after every entry has been checked, whether or not any update was started.
				SharedPreferencesUtils.put(MainApplication.getAppContext(), AppConstants.DICT_UPDATE_CHECKED, true);
			}
		});
	}

	/**
	 * Returns true once a request has been issued or a time stored; false for a null or unlisted
	 * type, or when an exception reaches the catch block.
	 */
	public Boolean updateDict(final DictType dictType, final long timeStamp) {
		try {
			if (dictType == null) {
				return false;
			}
			switch (dictType) {
			// Both tag types share one branch; the type code sent as the query parameter selects
			// which rows the server returns.
			case ALLERGIC_TAG:
			case MAIN_DISEASE_TAG:
				String dictUrl = ApiUrls.buildGetUrl("/app/dict/getDicts", new String[]{"type"},
						new String[]{dictType.getType()});
				HttpHelper.getWithLog(dictUrl, new JsonTokenResponseHandler() {
					@Override
					public void onEntry(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						JSONObject jsonObject = JSON.parseObject(data);
						JSONArray contentObj = jsonObject.getJSONArray("content");
						List<Dict> dicts = JSON.parseArray(contentObj.toString(), Dict.class);
						if (dicts == null || dicts.isEmpty()) {
							// An empty list returns before deleting, so this type's existing rows
							// stay and the sync time does not move.
							return;
						}
						DbManager dbService = DbManager.getInstance(context);
						// Old rows of the type are deleted before saving so rows from earlier
						// syncs do not remain beside the new ones.
						dbService.deleteDictByType(dictType.getType());
						dbService.saveDicts(dicts);
						// Saving the time last means an exception in either database call leaves
						// the old time for the next check to retry.
						CacheUtils.saveSyncTime(context, dictType, timeStamp);
					}
				});
				return true;
			// No data is fetched for this type; recording the time makes the next check see it as
			// current.
			case CUSTOMER_TAG:
				CacheUtils.saveSyncTime(context, dictType, timeStamp);
				return true;
			// Same fetch, replace and record steps as the tag branch, for department entries.
			case DEPT_DATA:
				String deptUrl = ApiUrls.buildGetUrl("/app/dict/getDicts", new String[]{"type"},
						new String[]{dictType.getType()});
				HttpHelper.getWithLog(deptUrl, new JsonTokenResponseHandler() {
					@Override
					public void onEntry(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						JSONObject jsonObject = JSON.parseObject(data);
						JSONArray contentObj = jsonObject.getJSONArray("content");
						List<Dict> dicts = JSON.parseArray(contentObj.toString(), Dict.class);
						if (dicts == null || dicts.isEmpty()) {
							return;
						}
						DbManager dbService = DbManager.getInstance(context);
						dbService.deleteDictByType(dictType.getType());
						dbService.saveDicts(dicts);
						CacheUtils.saveSyncTime(context, dictType, timeStamp);
					}
				});
				return true;
			case DIAGNOSIS_DATA:
				String diagnosisUrl = ApiUrls.buildGetUrl("/app/diagnosis/key_list", new String[0], new String[0]);
				HttpHelper.getWithLog(diagnosisUrl, new JsonTokenResponseHandler() {
					@Override
					public void onEntry(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						JSONArray jsonArray = JSON.parseArray(data);
						List<Diagnosis> diagnosises = JSON.parseArray(jsonArray.toString(), Diagnosis.class);
						if (diagnosises == null || diagnosises.isEmpty()) {
							return;
						}
						DbManager dbService = DbManager.getInstance(context);
						// Unlike the dictionary branches, nothing is deleted first; the whole list
						// is passed to saveDiagnoses.
						dbService.saveDiagnoses(diagnosises);
						CacheUtils.saveSyncTime(context, dictType, timeStamp);
					}
				});
				return true;
			case DISEASE_DATA:
				String diseaseUrl = ApiUrls.buildGetUrl("/app/disease/list", new String[0], new String[0]);
				HttpHelper.getWithLog(diseaseUrl, new JsonTokenResponseHandler() {
					@Override
					public void onEntry(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						JSONArray jsonArray = JSON.parseArray(data);
						List<Disease> diseases = JSON.parseArray(jsonArray.toString(), Disease.class);
						if (diseases == null || diseases.isEmpty()) {
							return;
						}
						DbManager dbService = DbManager.getInstance(context);
						dbService.saveDiseases(diseases);
						CacheUtils.saveSyncTime(context, dictType, timeStamp);
					}
				});
				return true;
			case HOSPITAL_DATA:
				String hospitalUrl = ApiUrls.buildGetUrl("/app/dict/hospital_list", new String[0], new String[0]);
				HttpHelper.getWithLog(hospitalUrl, new JsonTokenResponseHandler() {
					@Override
					public void onEntry(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						JSONArray jsonObj = JSON.parseArray(data);
						List<HospitalInfo> hospitalInfos = JSON.parseArray(jsonObj.toString(), HospitalInfo.class);
						if (hospitalInfos == null || hospitalInfos.isEmpty()) {
							return;
						}
						DbManager dbService = DbManager.getInstance(context);
						dbService.saveHospitalInfos(hospitalInfos);
						CacheUtils.saveSyncTime(context, dictType, timeStamp);
					}
				});
				return true;
			case USER_TAG:
				// USER_TAG and AD_UPDATE_FLAGE record their time with saveDictSyncTime rather than
				// saveSyncTime.
				CacheUtils.saveDictSyncTime(context, dictType, timeStamp);
				return true;
			case AD_UPDATE_FLAGE:
				CacheUtils.saveDictSyncTime(context, dictType, timeStamp);
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			Logger.d("");
			e.printStackTrace();
			return false;
		}
	}
}
