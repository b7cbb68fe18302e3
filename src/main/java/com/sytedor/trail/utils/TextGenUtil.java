/*
 * Formats counts, timestamps, durations and distances as display text. getDateAsString,
 * getDateWithTime and getRelativeDate compare a timestamp with the current time and step down a
 * ladder: seconds, minutes or hours ago (or today), then yesterday, then month and day within the
 * same year, then a full date. Words come from string resources through the context, and
 * getDateWithTime adds times through getMonths and getTimeString. A timestamp at or after now
 * gives an empty string. Dates use the default locale and time zone.
 */
package com.sytedor.trail.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.sytedor.trail.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TextGenUtil {

    /**
     * Picks the first tier the count reaches. 2,500,000 gives "2M" because integer division drops
     * the half; 120,000 gives "0.1M"; 25,000 gives "25K"; 2,500 gives "2.5K"; 999 gives "999".
     * Values of 100,000 and up never show as K, and negative counts print unchanged.
     */
    public static String getDisplayCount(long count) {

        if (count >= 1000000) {
            return String.format("%dM", count / 1000000);
        }
        if (count >= 100000) {
            return String.format("%.1fM", count / 1000000.0);
        }
        if (count >= 10000) {
            // count is cast to int before dividing; this tier only sees values below 100,000, so
            // the cast keeps the value.
            return String.format("%dK", (int) count / 1000);
        }
        if (count >= 1000) {
            return String.format("%.1fK", count / 1000.0);
        }

        return Long.toString(count);
    }

    /**
     * Relative text for a past timestamp. A gap of 90,000 ms is not under 60,000 but is under
     * 3,600,000, and 90,000 / 60,000 = 1 picks the singular minute word. Counts are truncated and
     * only counts above 1 take plural words, so a 500 ms gap gives 0 with the singular word.
     */
    public static String getDateAsString(long mTimeStamp, Context context) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();
        c.setTimeInMillis(mTimeStamp);
        String dateString = "";
        // A timestamp equal to or later than now lands in this empty branch, and the result stays
        // empty.
        if (c1.getTimeInMillis() <= c.getTimeInMillis()) {

        } else {
            long delay = c1.getTimeInMillis() - c.getTimeInMillis();

            if (delay < 60 * 1000) {
                dateString = String.format(
                        "%d "
                                + (delay / 1000 > 1 ? context
                                        .getString(R.string.secs) : context
                                        .getString(R.string.sec)) + " "
                                + context.getString(R.string.ago),
                        delay / 1000);
            } else {
                delay = c1.getTimeInMillis() - c.getTimeInMillis();
                if (delay < 60 * 60 * 1000) {

                    dateString = String
                            .format("%d "
                                    + (delay / (60 * 1000) > 1 ? context
                                            .getString(R.string.mins)
                                            : context.getString(R.string.min))
                                    + " " + context.getString(R.string.ago),
                                    delay / (60 * 1000));
                } else {
                    delay = c1.getTimeInMillis() - c.getTimeInMillis();
                    if (delay < 24 * 60 * 60 * 1000) {
                        dateString = String.format(
                                "%d "
                                        + (delay / (60 * 60 * 1000) > 1 ? context
                                                .getString(R.string.hours)
                                                : context
                                                        .getString(R.string.hour))
                                        + " "
                                        + context.getString(R.string.ago),
                                delay / (60 * 60 * 1000));
                    } else {
                        // Reached only for gaps of 24 hours or more. Yesterday needs the same year
                        // and month with days of month one apart, so the day before the first of a
                        // month falls through to the dated forms.
                        if (((c1.get(Calendar.YEAR) - c.get(Calendar.YEAR)) == 0)
                                && ((c1.get(Calendar.MONTH) - c
                                        .get(Calendar.MONTH)) == 0)
                                && ((c1.get(Calendar.DAY_OF_MONTH) - c
                                        .get(Calendar.DAY_OF_MONTH)) == 1)) {
                            dateString = context.getString(R.string.yesterday);
                        } else {

                            if ((c1.get(Calendar.YEAR) - c.get(Calendar.YEAR))

                            == 0) {
                                // Same year: the resource word followed by the " MMM d" pattern,
                                // which carries its own leading space. Other years get a space and
                                // dd MMM yyyy.
                                dateString = context.getString(R.string.on)
                                        + new SimpleDateFormat(" MMM d")
                                                .format(c.getTime());
                            } else {
                                dateString = context.getString(R.string.on)
                                        + " " + dateFormat.format(c.getTime());
                            }
                        }
                    }
                }
            }
        }
        return dateString;
    }

    public static String getLocmodeString(int noOfSnaps) {

        return noOfSnaps + " events available";
    }

    /**
     * noOfSnaps of -1 selects a generic sentence. Otherwise 0 gives "no event", 1 gives "1 event"
     * and larger counts give "N events", each followed by " around " and the hour label.
     */
    public static String getTimemodeString(int noOfSnaps,int hour) {
    	String timeStr="",hrsStr="";
    	// hour is 0 to 23, shown on a 12-hour clock: 0 gives "12am", 9 gives "9am", 12 gives
    	// "12pm" and 15 gives "3pm".
    	hrsStr=hour<12?hour==0?String.valueOf(12)+"am":String.valueOf(hour)+"am":(hour-12==0?String.valueOf(12)+"pm":String.valueOf(hour-12)+"pm");
    	if (noOfSnaps==-1){
    		timeStr="following events happened around "+hrsStr;
    	}else{

    		timeStr=(noOfSnaps>1?noOfSnaps+" events":(noOfSnaps==0?"no event":noOfSnaps+" event"))+" around "+hrsStr;
    	}

        return timeStr;
    }

    /**
     * Splits seconds into hours, minutes and seconds, omitting zero parts and padding each number
     * to width two. 3725 gives " 1 hrs  2 mins  5 secs", 3600 gives " 1 hrs " with a trailing
     * space, and 0 gives an empty string.
     */
    public static String getRelativeTimeFrom(long seconds) {

        String durationStr = "";

        if (0 != (seconds / 3600)) {
            durationStr += String.format("%2d hrs ", seconds / 3600);
        }

        if (0 != (seconds % 3600) / 60) {
            durationStr += String.format("%2d mins ", (seconds % 3600) / 60);
        }

        if (0 != seconds % 60) {
            durationStr += String.format("%2d secs", seconds % 60);
        }

        return durationStr;
    }

    /**
     * Same ladder as getDateAsString, but yesterday and same-year results end with " at " and the
     * time from getTimeString, and the same-year month name comes from getMonths. Other years show
     * the date only.
     */
    public static String getDateWithTime(long mTimeStamp, Context context) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();
        c.setTimeInMillis(mTimeStamp);
        String dateString = "";
        if (c1.getTimeInMillis() <= c.getTimeInMillis()) {

        } else {
            long delay = c1.getTimeInMillis() - c.getTimeInMillis();

            if (delay < 60 * 1000) {
                dateString = String.format(
                        "%d "
                                + (delay / 1000 > 1 ? context
                                        .getString(R.string.secs) : context
                                        .getString(R.string.sec)) + " "
                                + context.getString(R.string.ago),
                        delay / 1000);
            } else {
                delay = c1.getTimeInMillis() - c.getTimeInMillis();
                if (delay < 60 * 60 * 1000) {

                    dateString = String
                            .format("%d "
                                    + (delay / (60 * 1000) > 1 ? context
                                            .getString(R.string.mins)
                                            : context.getString(R.string.min))
                                    + " " + context.getString(R.string.ago),
                                    delay / (60 * 1000));
                } else {
                    delay = c1.getTimeInMillis() - c.getTimeInMillis();
                    if (delay < 24 * 60 * 60 * 1000) {
                        dateString = String.format(
                                "%d "
                                        + (delay / (60 * 60 * 1000) > 1 ? context
                                                .getString(R.string.hours)
                                                : context
                                                        .getString(R.string.hour))
                                        + " "
                                        + context.getString(R.string.ago),
                                delay / (60 * 60 * 1000));
                    } else {
                        if (((c1.get(Calendar.YEAR) - c.get(Calendar.YEAR)) == 0)
                                && ((c1.get(Calendar.MONTH) - c
                                        .get(Calendar.MONTH)) == 0)
                                && ((c1.get(Calendar.DAY_OF_MONTH) - c
                                        .get(Calendar.DAY_OF_MONTH)) == 1)) {

                            dateString = context.getString(R.string.yesterday)
                                    + " at " + getTimeString(mTimeStamp);

                        } else {

                            if ((c1.get(Calendar.YEAR) - c.get(Calendar.YEAR))

                            == 0) {

                                // A timestamp on day 5 of month index 2 at 21:05 gives the on
                                // word, the month resource at index 2 and " 5 at 9:05 PM" in an
                                // English locale.
                                dateString = context.getString(R.string.on)
                                        + " "
                                        + String.format(
                                                "%s %d",
                                                getMonths(
                                                        c.get(Calendar.MONTH),
                                                        context),
                                                c.get(Calendar.DATE))
                                        + " at "
                                        + getTimeString(mTimeStamp);

                            } else {
                                dateString = context.getString(R.string.on)
                                        + " " + dateFormat.format(c.getTime());
                            }
                        }
                    }
                }
            }
        }
        return dateString;
    }

    /**
     * Coarser than the others: any gap under 24 hours reads as today, even across midnight, so
     * 23:00 viewed at 01:00 the next day is today. Beyond that come yesterday, then month and day
     * without a time in the same year, then dd MMM yyyy.
     */
    public static String getRelativeDate(long mTimeStamp, Context context) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();
        c.setTimeInMillis(mTimeStamp);
        String dateString = "";
        if (c1.getTimeInMillis() <= c.getTimeInMillis()) {

        } else {
            long delay = c1.getTimeInMillis() - c.getTimeInMillis();

            if (delay < 60 * 60 * 24 * 1000) {
                dateString = context.getString(R.string.today);
            } else {
                if (((c1.get(Calendar.YEAR) - c.get(Calendar.YEAR)) == 0)
                        && ((c1.get(Calendar.MONTH) - c.get(Calendar.MONTH)) == 0)
                        && ((c1.get(Calendar.DAY_OF_MONTH) - c
                                .get(Calendar.DAY_OF_MONTH)) == 1)) {

                    dateString = context.getString(R.string.yesterday);

                } else {
                    if ((c1.get(Calendar.YEAR) - c.get(Calendar.YEAR)) == 0) {

                        dateString = String.format(
                                "%s %d",
                                getMonths(c.get(Calendar.MONTH), context),
                                c.get(Calendar.DATE));

                    } else {
                        dateString = dateFormat.format(c.getTime());
                    }
                }

            }
        }
        return dateString;

    }

    public static String getDateString(Calendar cale) {

        return (String) DateFormat.format("dd/MM/yy", cale.getTime());
    }

    public static String getDateString(long timestamp) {

        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(timestamp);

        return DateFormat.format("EEE, dd MMM `yy", cale.getTime()).toString();
    }

    public static String getTimeString(Calendar cale) {

        return (String) DateFormat.format("hh:mm a", cale.getTime());
    }

    /**
     * Drops the leading zero when Calendar.HOUR is 9 or less: 21:05 gives "9:05 PM" and 22:05
     * gives "10:05 PM". HOUR is 0 at noon and midnight, and the h pattern prints that as 12.
     */
    public static String getTimeString(long timestamp) {

        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(timestamp);
        if (cale.get(Calendar.HOUR) > 9) {
            return (String) DateFormat.format("hh:mm a", cale.getTime());
        } else {
            return (String) DateFormat.format("h:mm a", cale.getTime());
        }
    }

    /**
     * Builds an hour-range label, or an empty string if either time is 0. Different 12-hour hours
     * give "9AM-11AM", and the same hour in different halves gives "3AM-3PM". The same hour and
     * half gives only the end time with minutes, such as "3:07 PM". Hour 0 prints as 12, and start
     * minutes and calendar dates are not compared.
     */
    public static String getTimeLimit(long starttime, long endtime) {
        if (starttime != 0 && endtime != 0) {

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTimeInMillis(starttime);
            end.setTimeInMillis(endtime);
            int startHr = start.get(Calendar.HOUR);
            int endHr = end.get(Calendar.HOUR);
            // Pads end minutes below 10 with a zero, so 7 becomes "07".
            String minute = end.get(Calendar.MINUTE) < 10 ? "0"
                    + end.get(Calendar.MINUTE) : "" + end.get(Calendar.MINUTE);
            String start_AM_PM = null;
            String end_AM_PM = null;
            if (start.get(Calendar.AM_PM) == 0) {
                start_AM_PM = "AM";
            } else if (start.get(Calendar.AM_PM) == 1) {
                start_AM_PM = "PM";
            }

            if (end.get(Calendar.AM_PM) == 0) {
                end_AM_PM = "AM";
            } else if (end.get(Calendar.AM_PM) == 1) {
                end_AM_PM = "PM";
            }
            if (startHr != endHr) {

                return (startHr == 0 ? "12" : startHr) + start_AM_PM + "-"
                        + (endHr == 0 ? "12" : endHr) + end_AM_PM;

            } else {
                if (start_AM_PM.compareTo(end_AM_PM) != 0) {

                    return (startHr == 0 ? "12" : startHr) + start_AM_PM
                            + "-" + (endHr == 0 ? "12" : endHr) + end_AM_PM;

                } else {
                    if ((startHr == endHr)
                            && (start_AM_PM.compareTo(end_AM_PM) == 0)) {
                        return endHr == 0 ? "12:" + minute + " "
                                + end_AM_PM : endHr + ":" + minute + " "
                                + end_AM_PM;
                    }
                }
            }

        }
        return "";
    }

    /**
     * month is the 0-based Calendar.MONTH value, with 0 mapping to the first resource; values
     * outside 0 to 11 throw ArrayIndexOutOfBoundsException. All twelve strings are looked up on
     * every call.
     */
    public static String getMonths(int month, Context context) {
        final String[] MONTHS = new String[] {
                context.getString(R.string.jan), context.getString(R.string.feb),
                context.getString(R.string.mar), context.getString(R.string.apr),
                context.getString(R.string.may), context.getString(R.string.jun),
                context.getString(R.string.jul), context.getString(R.string.aug),
                context.getString(R.string.sep), context.getString(R.string.oct),
                context.getString(R.string.nov), context.getString(R.string.dec)
        };

        return MONTHS[month];
    }

    public static String getNoOfSnaps(Context context, long mTimeStamp) {

        return "";
    }

    /**
     * units 1 gives kilometres, 2 gives miles and anything else metres. Kilometres and miles are
     * rounded to whole numbers, so 1500 gives "2 km" (1.5 rounds up) or "1 mi" (0.93 rounds to 1),
     * and 400 gives "0 km".
     */
    public static  String convertMetersToString(int distance,int units) {       
          switch (units) {
            case 1:
                return String.valueOf(Math.round(distance/1000.0))+" km";

            case 2:
                return String.valueOf(Math.round(distance*0.000621371))+" mi";
        
            case 3:
                return String.valueOf(distance)+" m";

            default:
                return String.valueOf(distance)+" m";
        }
    }

}
