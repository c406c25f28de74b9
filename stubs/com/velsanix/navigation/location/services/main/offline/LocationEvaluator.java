// Stand-in for the offline positioning engine (LocationEvaluator), which no registry serves.
// It keeps what it is given (config path, run state, sensor batches, beacon batches, request)
// and takes the position plainly from the last beacon batch: its strongest beacon, with the
// beacon's major as building, minor as floor and MAC as message (it has no beacon map, so X, Y
// and accuracy stay 0). Without a beacon batch it answers an error.
package com.velsanix.navigation.location.services.main.offline;

import android.util.SparseArray;

import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.records.Sample;
import com.velsanix.navigation.records.SampleList;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

public class LocationEvaluator
{
    public static final int ERROR_NO_BEACONS = 1;

    static LocalizationHandler handler;
    static String configPath;
    static String mode;
    static boolean running;
    static final SparseArray<byte[]> sensorData = new SparseArray<byte[]>();
    static byte[] beaconScan;
    static String positionRequest;
    static PositionResult position = noPosition();

    public static void initialize(LocalizationHandler h, String path)
    {
        handler = h;
        configPath = path;
    }

    public static void launch(String m) { mode = m; }

    public static void start() { running = true; }

    public static void stop() { running = false; }

    public static void shutdown() { mode = null; }

    public static void destory()
    {
        running = false;
        handler = null;
    }

    public static synchronized void relocation()
    {
        beaconScan = null;
        position = noPosition();
    }

    public static synchronized void putSensorData(int type, int count, byte[] data)
    {
        sensorData.put(type, data);
    }

    public static void putBeaconScan(int count, byte[] data)
    {
        synchronized (LocationEvaluator.class)
        {
            beaconScan = data;
            updatePositionResult();
        }
        LocalizationHandler.onLocalizationUpdated();
    }

    public static synchronized void setPositionRequest(String xml)
    {
        positionRequest = xml;
    }

    /** Evaluates the last beacon batch again; returns the error code of the new position. */
    public static synchronized int updatePositionResult()
    {
        if (beaconScan == null) return position.error;
        SampleList list = SampleList.getRootAsSampleList(ByteBuffer.wrap(beaconScan));
        Sample best = null;
        for (int i = 0; i < list.itemsLength(); i++)
        {
            Sample s = list.items(i);
            if (best == null || s.rss() > best.rss()) best = s;
        }
        PositionResult r = noPosition();
        if (best != null)
        {
            r.buildingId = best.major();
            r.floorId = best.minor();
            r.timestamp = list.timestamp();
            r.error = 0;
            r.message = best.mac();
        }
        position = r;
        return r.error;
    }

    public static synchronized PositionResult getLocalizationResult(int i)
    {
        return position;
    }

    /** The position as JSON, in the keys that LocationEvaluationService parses. */
    public static synchronized String getPositionResult(int i)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("BuildingId", position.buildingId).put("FloorId", position.floorId)
                    .put("X", position.x).put("Y", position.y).put("Accuracy", position.accuracy)
                    .put("Timestamp", position.timestamp).put("EnvironmentState", position.environmentState)
                    .put("Error", position.error).put("Message", position.message);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static PositionResult noPosition()
    {
        PositionResult r = new PositionResult();
        r.error = ERROR_NO_BEACONS;
        r.message = "no beacon scan";
        return r;
    }
}
