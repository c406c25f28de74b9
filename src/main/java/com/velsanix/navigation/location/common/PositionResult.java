package com.velsanix.navigation.location.common;

/**
 * One position fix: filled from the evaluator's JSON by PositionResultParser, or handed over
 * directly by LocationEvaluator.getLocalizationResult. error 0 means a valid fix.
 */
public class PositionResult
{
    public int buildingId;
    public int floorId;
    public double x;
    public double y;
    public int accuracy;
    public long timestamp;
    public int environmentState;
    public int error;
    public String message;
}
