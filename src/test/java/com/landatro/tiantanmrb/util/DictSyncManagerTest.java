/*
 * Gives the server an update list for four dictionary types plus the dictionary and hospital
 * payloads. Disease's stored sync time is set equal to its server timestamp. checkDictUpdates then
 * runs, and the test waits until the other three types have non-zero sync times. It then checks
 * the rows in DbManager and the hospital sync time. It also checks that no disease list was
 * fetched and that DB_SYNC_FLAG_KEY is true.
 */
package com.landatro.tiantanmrb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.enums.DictType;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.server.ApiServer;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DictSyncManagerTest {

    @Test
    public void changedDictionariesAreFetchedIntoTheDb() {
        Context app = MainApplication.getAppContext();
        ApiServer server = TestApp.startServer();
        server.putData("/app/dict/get_update_info", "[{\"dictType\":\"allergic_tag\",\"timeStamp\":\"2024-05-01 10:00:00\"},"
                + "{\"dictType\":\"dept_data\",\"timeStamp\":\"2024-05-01 10:00:00\"},"
                + "{\"dictType\":\"hospital_data\",\"timeStamp\":\"2024-05-02 08:30:00\"},"
                + "{\"dictType\":\"disease\",\"timeStamp\":\"2024-04-01 00:00:00\"}]");
        // The assertions read these rows back with type "3".
        server.putData("/app/dict/getDicts?type=3", "{\"content\":[{\"dictId\":1,\"classCode\":\"3\",\"dictName\":\"青霉素\"}]}");
        // 心内科 has pid 10, pointing at 内科, so getDeptMap is expected to key it under its parent's
        // name.
        server.putData("/app/dict/getDicts?type=ks", "{\"content\":[{\"dictId\":10,\"classCode\":\"ks\",\"dictName\":\"内科\",\"dictOrderNo\":1},"
                + "{\"dictId\":11,\"pid\":10,\"classCode\":\"ks\",\"dictName\":\"心内科\",\"dictOrderNo\":2}]}");
        // Only H1 has isPartner 1, so getPartnerHospitalInfos must return one entry, while the
        // non-partner H2 is still found by name search.
        server.putData("/app/dict/hospital_list", "[{\"hospitalNo\":\"H1\",\"hospitalName\":\"天坛医院\",\"isPartner\":1},"
                + "{\"hospitalNo\":\"H2\",\"hospitalName\":\"协和医院\",\"isPartner\":0}]");
        // A stored time equal to the server's disease timestamp makes disease count as unchanged,
        // which is why no disease list request may follow.
        long diseaseTime = DateUtil.parseDateTime("2024-04-01 00:00:00").getTime();
        CacheUtils.saveSyncTime(app, DictType.DISEASE_DATA, diseaseTime);

        DictSyncManager.getInstance(app).checkDictUpdates();
        // Sync is asynchronous; a sync time of 0 is taken to mean the type has not been saved yet.
        TestApp.waitFor(() -> CacheUtils.getSyncTime(app, DictType.ALLERGIC_TAG) != 0
                && CacheUtils.getSyncTime(app, DictType.DEPT_DATA) != 0 && CacheUtils.getSyncTime(app, DictType.HOSPITAL_DATA) != 0);

        DbManager db = DbManager.getInstance(app);
        assertEquals("青霉素", db.getDictsByType("3").get(0).getDictName());
        Map<String, List<Dict>> depts = db.getDeptMap();
        assertEquals("心内科", depts.get("内科").get(0).getDictName());
        assertEquals(1, db.getPartnerHospitalInfos().size());
        assertEquals("协和医院", db.searchHospitalInfos("协和").get(0).getHospitalName());
        // The stored hospital time must be the server's timestamp, 2024-05-02 08:30:00, not the
        // time of the sync.
        assertEquals(DateUtil.parseDateTime("2024-05-02 08:30:00").getTime(), CacheUtils.getSyncTime(app, DictType.HOSPITAL_DATA));
        assertEquals(0, server.getRequests("/app/disease/list").size());
        assertTrue((Boolean) SharedPreferencesUtils.get(app, AppConstants.DB_SYNC_FLAG_KEY, false));
    }
}
