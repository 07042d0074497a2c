/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** One weekly slot of the live stream, in the time zone it names. */
public class LiveStreamingDayPart {
    String day = "";
    int dayOfWeek;
    String fromTime = "00:00";
    String toTime = "00:00";
    String gmt = "GMT";

    public String getDay() {
        return day;
    }

    /** 1 is Sunday, as in java.util.Calendar. */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getFromTimeStr() {
        return fromTime;
    }

    public int getFromHours() {
        return part(fromTime, 0);
    }

    public int getFromMinutes() {
        return part(fromTime, 1);
    }

    public String getToTimeStr() {
        return toTime;
    }

    public int getToHours() {
        return part(toTime, 0);
    }

    public int getToMinutes() {
        return part(toTime, 1);
    }

    /** A time zone id such as "GMT-05:00". */
    public String getGmString() {
        return gmt;
    }

    /** The hours (0) or minutes (1) of "HH:mm". */
    private static int part(String time, int index) {
        return Integer.parseInt(time.split(":")[index].trim());
    }
}
