package com.example.dxmarketaide.custom;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.example.dxmarketaide.bean.ContentResolverBean;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the outcome of a dialed call: its call-log entries and its recording file.
 */
public class CallDurationUtilityClass {
    /**
     * How far a recording's last change may lie from the hang-up time.
     */
    private static final long RECORD_WINDOW = 10 * 1000;

    /**
     * The call-log entries of phone since lastCallTime ("yyyy-MM-dd HH:mm:ss"), newest first:
     * duration in seconds and date as "yyyy-MM-dd HH:mm:ss".
     */
    public static ArrayList<ContentResolverBean> getDataList(Context context, String phone, String lastCallTime) {
        ArrayList<ContentResolverBean> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long since;
        try {
            since = format.parse(lastCallTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return list;
        }
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DURATION, CallLog.Calls.DATE},
                CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.DATE + " >= ?",
                new String[]{phone, String.valueOf(since)}, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ContentResolverBean bean = new ContentResolverBean();
                bean.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
                bean.setDate(format.format(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)))));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The recording of a call in dir: the file last changed closest to endTime (the hang-up,
     * "yyyy-MM-dd HH:mm:ss"), within RECORD_WINDOW of it; null when there is none.
     */
    public static File getRecordFile(Context context, String dir, String endTime, String calledLong) {
        long end;
        try {
            end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        File found = null;
        long best = RECORD_WINDOW;
        for (File file : files) {
            long distance = Math.abs(file.lastModified() - end);
            if (file.isFile() && distance <= best) {
                found = file;
                best = distance;
            }
        }
        return found;
    }
}
