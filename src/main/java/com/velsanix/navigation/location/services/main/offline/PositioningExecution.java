package com.velsanix.navigation.location.services.main.offline;

import com.velsanix.navigation.location.services.LogConfig;

/**
 * The service's periodic job: one position request and result, then the next run after
 * LogConfig.updateInterval.
 */
public class PositioningExecution implements Runnable
{
    private final LocationEvaluationService mService;

    public PositioningExecution(LocationEvaluationService service)
    {
        mService = service;
    }

    public void run()
    {
        LocationEvaluationService.execute();
        mService.mExecutionHandler.postDelayed(this, LogConfig.updateInterval);
    }
}
