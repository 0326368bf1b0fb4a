package jp.co.velbemex.android.mimamopli.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;

import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoLocation;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;

/**
 * Reports this phone's position to the server (registrationAreaHistory) every
 * UserSettingTable.getTimeUpdate() minutes, started by an alarm, and checks it against my areas
 * (check-in/out).
 */
public class RequestAreaService extends Service {

    /**
     * Stops the periodic report.
     */
    public static void actionCancel(Context context) {
        alarmManager(context).cancel(reportIntent(context));
    }

    /**
     * Schedules the periodic report at the stored interval; nothing is scheduled while nobody is
     * logged in (interval 0).
     */
    public static void actionReschedule(Context context) {
        int minutes = MimamoDb.getUserSettingTable().getTimeUpdate();
        if (minutes > 0) {
            long interval = minutes * 60 * 1000L;
            alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, reportIntent(context));
        }
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent reportIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, RequestAreaService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * One report: the current position goes to the server and to my areas' check-in/out; the
     * service stops when the server has answered.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        LatLng position = MimamoLocation.getInstance().getCurrentLatLgn();
        if (position == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        MimamoUser mySelt = MimamoFamily.getInstance().getMySelt();
        if (mySelt != null) {
            mySelt.setPosition(position);
            MimamoFamily.getInstance().doCheckMeWithAllCircle(null);
        }
        CallServerAPI.registrationAreaHistory(position.latitude, position.longitude, new OnFinish() {
            @Override
            public void onSuccess(Object obj) {
                stopSelf(startId);
            }

            @Override
            public void onFaild(Object obj) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
