/*
 * Android service that, on create, schedules PositioningExecution once on a handler after
 * LogConfig.updateInterval and removes it on destroy. Static helpers build an XML-tagged request
 * from LogConfig and a timestamp, hand it to LocationEvaluator, then parse its JSON reply into a
 * PositionResult for ResultDispatcher. The RuntimeListener callbacks return 0 without acting, and
 * onBind returns null.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.common.RuntimeListener;
import com.velsanix.navigation.location.dispatch.ResultDispatcher;
import com.velsanix.navigation.location.services.LogConfig;
import com.velsanix.navigation.location.services.timing.TimestampProvider;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class LocationEvaluationService extends Service
        implements RuntimeListener
{
    public LocalizationHandler mLocalizationHandler = null;
    public static final String TAG = "LocationEvaluationService";
    /**
     * Created during field initialization, so it binds to the looper of the thread that constructs
     * the service.
     */
    Handler mExecutionHandler = new Handler();
    PositioningExecution mExecution = new PositioningExecution(this);

    public LocationEvaluationService()
    {
    }

    public static void execute()
    {
        String requestData = makePositionRequest();
        // The literal tags make the request non-empty, so setPositionRequest is always called
        // before the result is fetched.
        if(!requestData.isEmpty())
            LocationEvaluator.setPositionRequest(requestData);
        postPositionResult();
    }

    public static String makePositionRequest()
    {
        String s = "<OfflineRequest><ver>"
                + LogConfig.version + "</ver><u>"
                + LogConfig.user + "</u><k>"
                + LogConfig.key + "</k><t>"+TimestampProvider.getTimestamp()+"</t></OfflineRequest>";
        return s;
    }

    public static void postLocalizationResult()
    {
        // Argument 0 returns a result object directly, while postPositionResult uses argument 1
        // and parses a JSON string.
        PositionResult rslt = LocationEvaluator.getLocalizationResult(0);
        ResultDispatcher.getInstance().dispatch(rslt);
    }

    public static void postPositionResult()
    {
        PositionResult rslt = PositionResultParser.parse(LocationEvaluator.getPositionResult(1));
        ResultDispatcher.getInstance().dispatch(rslt);
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        onCreateService();
    }

    public int onCreateService()
    {
        mExecutionHandler.postDelayed(mExecution, LogConfig.updateInterval);
        return 0;
    }

    public int onDestoryService()
    {
        mExecutionHandler.removeCallbacks(mExecution);
        return 0;
    }

    public void onDestroy()
    {
        super.onDestroy();
        onDestoryService();
    }

    public int onRuntimeInitialized(Context context, Handler handler)
    {
        return 0;
    }

    public int onRuntimeStart()
    {
        return 0;
    }

    public int onRuntimeStop()
    {
        return 0;
    }

    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int i, int j)
    {
        return super.onStartCommand(intent, i, j);
    }

    public static class PositionResultParser
    {
        protected PositionResultParser()
        {
        }

        /**
         * Counts every parse call, successful or not, and labels failure messages with that count.
         */
        public static long mCount = 0;

        /**
         * Every key is required. A missing key or malformed text throws JSONException: fields
         * already read are kept, error becomes LogConfig.parseErrorCode, and message holds the
         * count and raw text. For example, a third call given "oops" yields "Exception: 3 oops".
         */
        public static PositionResult parse(String result)
        {
            PositionResult rslt = new PositionResult();
            mCount++;
            try
            {
                JSONObject jobj = new JSONObject(result);
                rslt.buildingId = jobj.getInt("BuildingId");
                rslt.floorId = jobj.getInt("FloorId");
                rslt.x = jobj.getDouble("X");
                rslt.y = jobj.getDouble("Y");
                rslt.accuracy = jobj.getInt("Accuracy");
                rslt.timestamp = jobj.getLong("Timestamp");
                rslt.environmentState = jobj.getInt("EnvironmentState");
                rslt.error = jobj.getInt("Error");
                rslt.message = jobj.getString("Message");
            }
            catch(JSONException e)
            {
                rslt.error = LogConfig.parseErrorCode;
                rslt.message = (new StringBuilder("Exception: ")).append(mCount).append(" ").append(result).toString();
            }
            return rslt;
        }
    }
}
