/*
 * Runs one background looper thread through which all calls into LocationEvaluator are serialized.
 * Static entry points post messages to a singleton handler, and handleMessage routes them on that
 * thread either to lifecycle steps or to sensor and beacon paths that encode samples as
 * FlatBuffers bytes before passing them on. A static runtime state moves through initialized,
 * launched, started, stopped, shutdown and finalized. Launch acts only after initialize, and
 * shutdown only after stop. Sensor data and result fetches are dropped unless the state is
 * started. initialize must run first, because the static senders that check the singleton do
 * nothing while it is null.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import com.google.flatbuffers.FlatBufferBuilder;
import com.velsanix.navigation.sensordata.SensorSampleBatch;
import com.velsanix.navigation.sensordata.SensorSampleTable;
import com.velsanix.navigation.sensordata.SensorVectorTable;
import com.velsanix.navigation.location.dispatch.ResultDispatcher;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;
import com.velsanix.navigation.records.Sample;
import com.velsanix.navigation.records.SampleList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class LocalizationHandler extends Handler
{
    public static final String TAG = "LocalizationHandler";
    /**
     * Singleton assigned on the looper thread and read by the static senders from any thread. quit
     * clears it, and so does the thread after its loop ends or fails.
     */
    public static LocalizationHandler mLocalizationHandler = null;
    public Looper mLooper = null;
    /**
     * Sensor type codes embedded in the encoded buffers and passed to LocationEvaluator. They
     * differ from the message codes: accelerometer data arrives as message 5 but is tagged 1.
     */
    public static int ACCELEROMETER_TYPE = 1;
    public static int BEACON_TYPE = 2;
    public static int ORIENTATION_TYPE = 3;
    public static int PRESSURE_TYPE = 4;
    public static int MAGNETIC_TYPE = 5;
    public static final int MSG_RUNTIME_INITIALIZE = 1;
    public static final int MSG_RUNTIME_START = 2;
    public static final int MSG_RUNTIME_STOP = 3;
    public static final int MSG_RUNTIME_DESTORY = 4;
    public static final int MSG_PUT_SENSORS_ACCELEROMETER = 5;
    public static final int MSG_PUT_SENSORS_PRESSURE = 6;
    public static final int MSG_PUT_SENSORS_ORIENTATION = 7;
    public static final int MSG_PUT_SENSORS_MAGNETICS = 8;
    public static final int MSG_PUT_BEACONS = 9;
    public static final int MSG_GET_LOCALIZATION_RESULT = 10;
    public static final int MSG_RUNTIME_LAUNCH = 11;
    public static final int MSG_RUNTIME_SHUTDOWN = 12;
    public static final int MSG_RUNTIME_RELOCATION = 110;
    public static final int MSG_LOCATION_UPDATE = 14;
    /**
     * Runtime states. Only the looper thread writes mRuntimeState, but onLocalizationUpdated reads
     * it from whatever thread calls it.
     */
    public static int RUNTIME_UNINITIALIZED = 0;
    public static int RUNTIME_INITIALIZED = 1;
    public static int RUNTIME_LAUNCHED = 2;
    public static int RUNTIME_STARTED = 3;
    public static int RUNTIME_STOPED = 4;
    public static int RUNTIME_SHUTDOWN = 5;
    public static int RUNTIME_FINALIZED = 6;
    public static int mRuntimeState = RUNTIME_UNINITIALIZED;

    LocalizationHandler()
    {
    }

    /**
     * Only queues the destroy message; teardown happens later on the looper thread.
     */
    public static void destory()
    {
        quit();
    }

    public static LocalizationHandler getInstance()
    {
        return mLocalizationHandler;
    }

    private void getLocalizationResult(Message msg)
    {
        // Asks the evaluator for its result with argument 0 and forwards it to the dispatcher only
        // while started.
        if(mRuntimeState == RUNTIME_STARTED)
        {
            PositionResult rslt = LocationEvaluator.getLocalizationResult(0);
            ResultDispatcher.getInstance().dispatch(rslt);
        }
    }

    /**
     * The first call spawns the looper thread and blocks until the handler exists. Later calls
     * only resend the initialize message with the new config path to the existing handler.
     */
    public static void initialize(final String configPath)
    {
        if(mLocalizationHandler == null) {
            final ConditionVariable variable = new ConditionVariable();
            // Starts closed so that block at 115 waits for the thread to call open.
            variable.close();
            // Runs the handler on its own looper thread; the caller waits until the handler exists.
            (new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        LocalizationHandler.mLocalizationHandler = new LocalizationHandler();
                        // Opening before setLooper is fine: the handler is already bound to this
                        // thread's looper, so early messages queue up. setLooper still runs before
                        // any message is handled.
                        variable.open();
                        LocalizationHandler.mLocalizationHandler.setLooper(Looper.myLooper());
                        Looper.loop();
                        // Reached only after onDestory quits the looper. The singleton is cleared
                        // only if it is still this thread's handler, so the next initialize builds
                        // a fresh thread.
                        LocalizationHandler current = LocalizationHandler.mLocalizationHandler;
                        if(current != null && current.getLooper() == Looper.myLooper())
                        {
                            LocalizationHandler.mLocalizationHandler = null;
                        }
                    } catch (Throwable e) {
                        // Any failure on the thread, including one thrown while handling a
                        // message, stops and destroys the evaluator and drops the singleton.
                        LocationEvaluator.stop();
                        LocationEvaluator.destory();
                        LocalizationHandler.mLocalizationHandler = null;
                        Log.d(TAG, e.toString());
                        e.printStackTrace();
                    }
                }

            }).start();
            // Waits until the singleton is assigned, so the send at 121 cannot see null.
            variable.block();
            Message msg = new Message();
            msg.what = MSG_RUNTIME_INITIALIZE;
            Bundle bundle = new Bundle();
            bundle.putString("config_path", configPath);
            msg.setData(bundle);
            mLocalizationHandler.sendMessage(msg);
        }
        else
        {
            Message msg = new Message();
            msg.what = MSG_RUNTIME_INITIALIZE;
            Bundle bundle = new Bundle();
            bundle.putString("config_path", configPath);
            msg.setData(bundle);
            mLocalizationHandler.sendMessage(msg);
        }
    }

    public static void launch()
    {
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.sendEmptyMessage(MSG_RUNTIME_LAUNCH);
        }
    }

    private void onDestory(Message message)
    {
        // A null looper makes a repeated destroy message a no-op after the first one.
        if(mLooper != null)
        {
            Log.d(TAG, String.format("Thread %d destoried", new Object[] {
                Long.valueOf(Thread.currentThread().getId())
            }));
            LocationEvaluator.destory();
            // Quitting ends Looper.loop on the handler thread, which then runs the singleton
            // cleanup after the loop.
            mLooper.quit();
            mLooper = null;
            mRuntimeState = RUNTIME_FINALIZED;
        }
    }

    private void onInitialized(Message message)
    {
        Log.d(TAG, String.format("Thread %d initialized", new Object[] {
            Long.valueOf(Thread.currentThread().getId())
        }));
        LocationEvaluator.initialize(this, message.getData().getString("config_path"));
        mRuntimeState = RUNTIME_INITIALIZED;
    }

    private void onLaunch(Message message)
    {
        if(mRuntimeState == RUNTIME_INITIALIZED)
        {
            LocationEvaluator.launch("main");
            mRuntimeState = RUNTIME_LAUNCHED;
        }
    }

    /**
     * Callable from outside the looper thread. It posts the localization result only while the
     * state is started.
     */
    public static void onLocalizationUpdated()
    {
        if(mRuntimeState == RUNTIME_STARTED)
        {
            LocationEvaluationService.postLocalizationResult();
        }
    }

    private void onRelocation(Message message)
    {
        LocationEvaluator.relocation();
    }

    private void onShutdown(Message message)
    {
        if(mRuntimeState == RUNTIME_STOPED)
        {
            LocationEvaluator.shutdown();
            mRuntimeState = RUNTIME_SHUTDOWN;
        }
    }

    private void onStart(Message message)
    {
        Log.d(TAG, String.format("Thread %d started", new Object[] {
            Long.valueOf(Thread.currentThread().getId())
        }));
        LocationEvaluator.start();
        mRuntimeState = RUNTIME_STARTED;
    }

    private void onStop(Message message)
    {
        Log.d(TAG, String.format("Thread %d stopped", new Object[] {
            Long.valueOf(Thread.currentThread().getId())
        }));
        LocationEvaluator.stop();
        mRuntimeState = RUNTIME_STOPED;
    }

    public static boolean putBeaconScanData(ArrayList<BeaconMacRssRecord> records)
    {
        // The "beacons" key must match the one putForBeaconsScan reads back.
        return sendParcelableArray(MSG_PUT_BEACONS, "beacons", records);
    }

    private void putForAccelerometer(Message msg)
    {
        if(mRuntimeState == RUNTIME_STARTED)
        {
            // The "Floats" key matches the bundle key written by sendFloatArray.
            byte bytes[] = toByteArray(getFloatArray("Floats", msg), ACCELEROMETER_TYPE);
            LocationEvaluator.putSensorData(ACCELEROMETER_TYPE, 1, bytes);
        }
    }

    private void putForBeaconsScan(Message msg)
    {
        if(mRuntimeState == RUNTIME_STARTED)
        {
            // A null result means the scan list was empty, so empty scans never reach the
            // evaluator.
            byte bytes[] = toByteArray(getParcelableArray("beacons", msg));
            if(bytes != null)
            {
                LocationEvaluator.putBeaconScan(1, bytes);
            }
        }
    }

    private void putForMagnetics(Message msg)
    {
        if(mRuntimeState == RUNTIME_STARTED)
        {
            byte bytes[] = toByteArray(getFloatArray("Floats", msg), MAGNETIC_TYPE);
            LocationEvaluator.putSensorData(MAGNETIC_TYPE, 1, bytes);
        }
    }

    private void putForOrientation(Message msg)
    {
        if(mRuntimeState == RUNTIME_STARTED)
        {
            byte bytes[] = toByteArray(getFloatArray("Floats", msg), ORIENTATION_TYPE);
            LocationEvaluator.putSensorData(ORIENTATION_TYPE, 1, bytes);
        }
    }

    private void putForPressure(Message msg)
    {
        if(mRuntimeState == RUNTIME_STARTED)
        {
            byte bytes[] = toByteArray(getFloatArray("Floats", msg), PRESSURE_TYPE);
            LocationEvaluator.putSensorData(PRESSURE_TYPE, 1, bytes);
        }
    }

    /**
     * i becomes the message code, so callers pass one of MSG_PUT_SENSORS_* (5 to 8), not a sensor
     * type code. Passing 1, for example, would be handled as an initialize message.
     */
    public static boolean putSensorData(float values[], int i)
    {
        return sendFloatArray(values, i);
    }

    static void quit()
    {
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.sendEmptyMessage(MSG_RUNTIME_DESTORY);
            // The singleton is cleared right after posting, so later static calls become no-ops
            // while the queued destroy still runs on the old handler.
            mLocalizationHandler = null;
        }
    }

    public static void relocation()
    {
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.sendEmptyMessage(MSG_RUNTIME_RELOCATION);
        }
    }

    /**
     * Returns false when there is no handler or when sendMessage refuses the message, for example
     * after the looper has quit.
     */
    public static boolean sendFloatArray(float values[], int i)
    {
        boolean sent = false;
        if(mLocalizationHandler != null)
        {
            Message msg = mLocalizationHandler.obtainMessage(i);
            Bundle bundle = new Bundle();
            bundle.putFloatArray("Floats", values);
            msg.setData(bundle);
            sent = mLocalizationHandler.sendMessage(msg);
        }
        return sent;
    }

    public static boolean sendParcelableArray(int i, String s, ArrayList<? extends Parcelable> list)
    {
        boolean sent = false;
        Message msg;
        Bundle bundle;
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.obtainMessage(i);
            bundle = new Bundle();
            bundle.putParcelableArrayList(s, list);
            msg = mLocalizationHandler.obtainMessage(i);
            msg.setData(bundle);
            sent = mLocalizationHandler.sendMessage(msg);
        }
        return sent;
    }

    public static void shutdown()
    {
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.sendEmptyMessage(MSG_RUNTIME_SHUTDOWN);
        }
    }

    public static void start()
    {
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.sendEmptyMessage(MSG_RUNTIME_START);
        }
    }

    public static void stop()
    {
        if(mLocalizationHandler != null)
        {
            mLocalizationHandler.sendEmptyMessage(MSG_RUNTIME_STOP);
        }
    }

    /**
     * Sorts the caller's list in place, then writes one Sample per record into a SampleList tagged
     * BEACON_TYPE with an uptime-based timestamp. The float path uses wall-clock time instead.
     * Returns null for an empty list.
     */
    private byte[] toByteArray(ArrayList<BeaconMacRssRecord> records)
    {
        Object result = null;
        // An initial size of 1 only seeds the builder, which grows as data is added.
        FlatBufferBuilder fbb_offline = new FlatBufferBuilder(1);
        if(records.size() != 0)
        {
            Collections.sort(records, new BeaconRecordComparator(this));
            int mSampleSize = records.size();
            int mSamples[] = new int[mSampleSize];
            int mSamplesOffset = 0;
            for(int i = 0; i < mSampleSize; i++)
            {
                BeaconMacRssRecord beaconMacRssRecord = records.get(i);
                // The MAC string must be built before createSample, because FlatBuffers cannot
                // build one object while another is open.
                int macOffset = fbb_offline.createString(beaconMacRssRecord.mac);
                mSamples[i] = Sample.createSample(fbb_offline, beaconMacRssRecord.minor, beaconMacRssRecord.major, macOffset, beaconMacRssRecord.rss);
            }

            mSamplesOffset = SampleList.createItemsVector(fbb_offline, mSamples);
            int sampleList = SampleList.createSampleList(fbb_offline, SystemClock.uptimeMillis(), BEACON_TYPE, mSamplesOffset);
            SampleList.finish(fbb_offline, sampleList);
            ByteBuffer buffer = fbb_offline.dataBuffer();
            // offset() is the number of bytes written, and dataBuffer is positioned at their
            // start, so this copies exactly the finished buffer.
            byte[] bytes = new byte[fbb_offline.offset()];
            buffer.get(bytes, 0, fbb_offline.offset());
            result = bytes;
        }
        return ((byte []) (result));
    }

    /**
     * Reads values[0] to values[2] only, so the array needs at least three elements and any extra
     * ones are ignored. It produces a batch holding one sample, tagged with sensor type i and the
     * same millisecond timestamp as that sample.
     */
    private byte[] toByteArray(float values[], int i)
    {
        FlatBufferBuilder fbb_offline = new FlatBufferBuilder(1);
        long timestamp = System.currentTimeMillis();
        // The vector table is finished before startSensorSampleTable, since nested construction is
        // not allowed.
        int v = SensorVectorTable.createSensorVectorTable(fbb_offline, values[0], values[1], values[2]);
        SensorSampleTable.startSensorSampleTable(fbb_offline);
        SensorSampleTable.addTimestamp(fbb_offline, timestamp);
        SensorSampleTable.addVector(fbb_offline, v);
        // endSensorSampleTable runs inside the array initializer, closing the sample table before
        // the samples vector is started.
        int offset = SensorSampleBatch.createSamplesVector(fbb_offline, new int[] {
            SensorSampleTable.endSensorSampleTable(fbb_offline)
        });
        offset = SensorSampleBatch.createSensorSampleBatch(fbb_offline, timestamp, i, offset);
        SensorSampleBatch.finish(fbb_offline, offset);
        ByteBuffer buffer = fbb_offline.dataBuffer();
        byte bytes[] = new byte[fbb_offline.offset()];
        buffer.get(bytes, 0, fbb_offline.offset());
        return bytes;
    }

    /**
     * Runs on the looper thread for MSG_LOCATION_UPDATE. handleMessage ignores the returned code.
     */
    public static int updateForLocationPosition()
    {
        return LocationEvaluator.updatePositionResult();
    }

    public static boolean updateLocationPosition()
    {
        return mLocalizationHandler.sendEmptyMessage(MSG_LOCATION_UPDATE);
    }

    float[] getFloatArray(String s, Message message)
    {
        return message.getData().getFloatArray(s);
    }

    <T extends Parcelable> ArrayList<T> getParcelableArray(String s, Message message)
    {
        return message.getData().getParcelableArrayList(s);
    }

    public void handleMessage(Message message)
    {
        // Codes with no case are silently ignored.
        switch(message.what)
        {
        case MSG_RUNTIME_INITIALIZE:
            onInitialized(message);
            break;

        case MSG_RUNTIME_START:
            onStart(message);
            break;

        case MSG_RUNTIME_STOP:
            onStop(message);
            break;

        case MSG_RUNTIME_DESTORY:
            onDestory(message);
            break;

        case MSG_PUT_SENSORS_ACCELEROMETER:
            putForAccelerometer(message);
            break;

        case MSG_PUT_SENSORS_PRESSURE:
            putForPressure(message);
            break;

        case MSG_PUT_SENSORS_ORIENTATION:
            putForOrientation(message);
            break;

        case MSG_PUT_SENSORS_MAGNETICS:
            putForMagnetics(message);
            break;

        case MSG_PUT_BEACONS:
            putForBeaconsScan(message);
            break;

        case MSG_GET_LOCALIZATION_RESULT:
            getLocalizationResult(message);
            break;

        case MSG_RUNTIME_LAUNCH:
            onLaunch(message);
            break;

        case MSG_RUNTIME_SHUTDOWN:
            onShutdown(message);
            break;

        case MSG_RUNTIME_RELOCATION:
            onRelocation(message);
            break;

        case MSG_LOCATION_UPDATE:
            updateForLocationPosition();
            break;
        }
    }

    /**
     * onDestory needs the stored looper to quit it; while it is null, destroy does nothing.
     */
    void setLooper(Looper looper)
    {
        mLooper = looper;
    }
}
