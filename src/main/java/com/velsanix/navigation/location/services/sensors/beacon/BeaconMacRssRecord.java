package com.velsanix.navigation.location.services.sensors.beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One beacon seen in a scan: its MAC, iBeacon major and minor, and received signal strength (dBm).
 * Parcelable, so that a scan list travels in a Message's Bundle.
 */
public class BeaconMacRssRecord implements Parcelable
{
    public String mac;
    public int major;
    public int minor;
    public int rss;

    public BeaconMacRssRecord()
    {
    }

    protected BeaconMacRssRecord(Parcel in)
    {
        mac = in.readString();
        major = in.readInt();
        minor = in.readInt();
        rss = in.readInt();
    }

    public static final Creator<BeaconMacRssRecord> CREATOR = new Creator<BeaconMacRssRecord>()
    {
        public BeaconMacRssRecord createFromParcel(Parcel in)
        {
            return new BeaconMacRssRecord(in);
        }

        public BeaconMacRssRecord[] newArray(int size)
        {
            return new BeaconMacRssRecord[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mac);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(rss);
    }
}
