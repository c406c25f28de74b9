/*
 * Runs LocalizationHandler through initialize, launch and start. It feeds one accelerometer sample
 * and a two-beacon scan and idles the handler's own looper. It then checks the evaluator state and
 * the first dispatched position. Creating LocationEvaluationService and advancing the main looper
 * by two update intervals must add two more positions. destory must then end the handler thread.
 * Positions are collected in a CopyOnWriteArrayList through the ResultDispatcher subscription,
 * since they may arrive from the handler thread.
 */
package com.velsanix.navigation.location.services.main.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.dispatch.ResultDispatcher;
import com.velsanix.navigation.location.services.LogConfig;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;
import com.velsanix.navigation.sensordata.SensorSampleBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {
    @Test
    public void handlerFeedsEvaluatorAndServiceDispatchesPositions() throws Exception {
        List<PositionResult> got = new CopyOnWriteArrayList<>();
        ResultDispatcher.getInstance().subscribe(got::add);

        LocalizationHandler.initialize("/data/navi/offline.cfg");
        LocalizationHandler.launch();
        LocalizationHandler.start();
        LocalizationHandler.putSensorData(new float[] {0.5f, 9.8f, 1f}, LocalizationHandler.MSG_PUT_SENSORS_ACCELEROMETER);
        ArrayList<BeaconMacRssRecord> scan = new ArrayList<>();
        scan.add(beacon("AA:01", 7, 3, -80));
        scan.add(beacon("AA:02", 7, 4, -55));
        LocalizationHandler.putBeaconScanData(scan);
        // The sensor and beacon messages are handled on the handler's own looper, so they are
        // processed only when that looper is idled.
        Looper looper = LocalizationHandler.getInstance().getLooper();
        shadowOf(looper).idle();

        assertEquals(LocalizationHandler.RUNTIME_STARTED, LocalizationHandler.mRuntimeState);
        assertEquals("main", LocationEvaluator.mode);
        // The evaluator stores accelerometer data as a serialized SensorSampleBatch, read back
        // through its generated root accessor; y is the second value passed in, checked with zero
        // tolerance.
        SensorSampleBatch batch = SensorSampleBatch.getRootAsSensorSampleBatch(ByteBuffer.wrap(LocationEvaluator.sensorData.get(LocalizationHandler.ACCELEROMETER_TYPE)));
        assertEquals(9.8f, batch.samples(0).vector().y(), 0f);
        // The test expects the stronger beacon, AA:02 at -55 against -80, as the first position,
        // with its minor 4 as floorId.
        assertEquals("AA:02", got.get(0).message);
        assertEquals(4, got.get(0).floorId);

        Robolectric.buildService(LocationEvaluationService.class).create();
        // Two update intervals on the main looper must add two positions, taking the count from 1
        // to 3, with building id 7 from the beacons' major.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * LogConfig.updateInterval));
        assertEquals(3, got.size());
        assertEquals(7, got.get(2).buildingId);
        assertTrue(LocationEvaluator.positionRequest.endsWith("</OfflineRequest>"));

        LocalizationHandler.destory();
        // Waits at most 2000 ms for the handler thread to end after destory, then requires it to
        // be dead.
        looper.getThread().join(2000);
        assertFalse(looper.getThread().isAlive());
    }

    private static BeaconMacRssRecord beacon(String mac, int major, int minor, int rss) {
        BeaconMacRssRecord b = new BeaconMacRssRecord();
        b.mac = mac;
        b.major = major;
        b.minor = minor;
        b.rss = rss;
        return b;
    }
}
