/*
 * Sorts beacon records by descending rss, strongest signal first.
 */
package com.velsanix.navigation.location.services.main.offline;

import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;

import java.util.Comparator;

/**
 * Orders a beacon scan strongest first (highest rss).
 */
public class BeaconRecordComparator implements Comparator<BeaconMacRssRecord>
{
    /**
     * The handler argument is ignored.
     */
    public BeaconRecordComparator(LocalizationHandler handler)
    {
    }

    public int compare(BeaconMacRssRecord a, BeaconMacRssRecord b)
    {
        // Arguments are swapped for descending order, so rss -60 sorts before -80.
        return Integer.compare(b.rss, a.rss);
    }
}
