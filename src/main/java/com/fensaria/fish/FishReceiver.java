/*
 * Drives a periodic wake-up for NotificationService through the alarm service. An OnStartService
 * broadcast registers a repeating alarm whose PendingIntent sends AlarmStartService back to this
 * same receiver, and each such delivery starts NotificationService with the checkAlive action.
 * OnStopService looks that PendingIntent up again and cancels the alarm. Start and stop must build
 * an identical intent (this class, AlarmStartService action, request code 1) so both refer to the
 * same PendingIntent.
 */
package com.fensaria.fish;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class FishReceiver extends BroadcastReceiver {
	public final short AlarmServiceRequestCode = 1;
	public static final String ReceiveAction_AlarmStartService = "com.fensaria.fish.action.AlarmStartService";
	public static final String ReceiveAction_OnStartService = "com.fensaria.fish.action.OnStartService";
	public static final String ReceiveAction_OnStopService = "com.fensaria.fish.action.OnStopService";
	/**
	 * 4 h is 14,400,000 ms, the alarm repeat period.
	 */
	public long hr4MilliSecond = 4*60*60*1000;
	
	public FishReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.v("mylog", "Recevier");
        // start Alarm
        if (intent.getAction().equals(ReceiveAction_OnStartService)) {
        	Log.v("mylog", "Start alarm");
        	 Intent alarmIntent = new Intent(context, FishReceiver.class);
        	 alarmIntent.setAction(ReceiveAction_AlarmStartService);
             PendingIntent broadcast = PendingIntent.getBroadcast(context, AlarmServiceRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             long firstWake = SystemClock.elapsedRealtime();
             AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
             // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first
             // alarm is due at once, then every four hours. Registering again with a matching
             // PendingIntent replaces the earlier alarm instead of adding one.
             alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, firstWake, hr4MilliSecond, broadcast);
        } else if (intent.getAction().equals(ReceiveAction_OnStopService)) {
        	// cancel Alarm
        	Log.v("mylog", "cancel alarm");
        	Intent alarmIntent = new Intent(context, FishReceiver.class);
        	alarmIntent.setAction(ReceiveAction_AlarmStartService);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a stop without
            // a prior start cancels nothing.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, AlarmServiceRequestCode, alarmIntent, PendingIntent.FLAG_NO_CREATE);
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(broadcast != null) {
            	Log.v("mylog", "cancel alarm real");
            	alarm.cancel(broadcast);                   
            }               
        } else if (intent.getAction().equals(ReceiveAction_AlarmStartService)) {
        		Log.v("mylog", " alarm StartServices");               
        		Intent fishService = new Intent();             
        		fishService.setAction("com.fensaria.fish.checkAlive");
        		fishService.setClass(context, NotificationService.class);
        		context.startService(fishService);            	
        } 
    }
}
