/*
 * Holds a set of timed notifications in memory and posts each once its delay has passed. A
 * StartCheckLoop intent supplies a start time and indexed entries, which onStartCommand copies
 * into notificationData while persisting the start time to the Time preferences. The first start
 * after onCreate also launches PostNotice on the Handler and creates the O+ channel. PostNotice
 * runs once a second, compares elapsed seconds with each entry's interval, calls Notice and
 * removes the entry's fields. onDestroy stops the loop.
 */
package com.fensaria.fish;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONObject;

public class NotificationService extends Service {

	private static final String TAG = "mylog";
	public static final String ServiceAction_StartCheckLoop = "com.fensaria.fish.StartCheckLoop";

	public NotificationService() {
		
	}

	public long startTime = 0;
	public boolean onCreate = false;
	public int Schedule = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		onCreate = true;
		// Restored from preferences so a recreated instance keeps the earlier start time; the
		// entries are not restored, so notificationIndex stays 0 until a new StartCheckLoop intent
		// arrives.
		startTime = GetStartTime();
		Schedule = GetSchedule();
		Log.v(TAG, "NotificationService onCreate");
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		int result = START_REDELIVER_INTENT;
		Log.v(TAG, "Service onStartCommand: "+i.toString());
		// A null action throws here and is caught below, so such a start still reaches the
		// loop-start block.
		try {
			if (i.getAction().equals(ServiceAction_StartCheckLoop)) {
				
				// Compared against System.currentTimeMillis in PostNotice; if missing, 0 makes
				// countTime roughly seconds since the epoch, so every positive interval is due on
				// the next tick.
				startTime = i.getLongExtra("TimeFromActivity", 0);		
				// The default of -1 makes both the copy loop and the check loop run zero times.
				// Extras are keyed field_index, e.g. title_0 or interval_0; the id is keyed by the index alone.
				notificationIndex = i.getIntExtra("NotificationIndex", -1);
				Log.v(TAG, "onStartCommand notificationIndex = "+notificationIndex);
				for(int index = 0;index < notificationIndex; index++)
				{
					// JSONObject.put with a null value removes the key, so an entry sent without a
					// title or body has no such field and reading it later throws in PostNotice.
					notificationData.put("id_"+index, i.getIntExtra(""+index, 0));
					notificationData.put("title_"+index, i.getStringExtra("title_"+index));
					notificationData.put("body_"+index, i.getStringExtra("body_"+index));
					notificationData.put("badge_"+index, i.getIntExtra("badge_"+index, 0));
					notificationData.put("dateStr_"+index, i.getStringExtra("dateStr_"+index));
					notificationData.put("interval_"+index, i.getLongExtra("interval_"+index, 0));
					notificationData.put("isRepeat_"+index, i.getBooleanExtra("isRepeat_"+index, false));
					Log.v(TAG, "onStartCommand id_ = "+i.getIntExtra(""+index, -1));
					Log.v(TAG, "onStartCommand title_ = "+i.getStringExtra("title_"+index));
					Log.v(TAG, "onStartCommand body_ = "+i.getStringExtra("body_"+index));
					Log.v(TAG, "onStartCommand badge_ = "+i.getIntExtra("badge_"+index, -1));
					Log.v(TAG, "onStartCommand dateStr_ = "+i.getStringExtra("dateStr_"+index));
					Log.v(TAG, "onStartCommand interval_ = "+i.getLongExtra("interval_"+index, -1));
					Log.v(TAG, "onStartCommand isRepeat_ = "+i.getBooleanExtra("isRepeat_"+index, false));
				}			
				Schedule = 0;
				SaveStartTime(startTime);	
				SaveSchedule(Schedule);
				Log.v(TAG, "onStartCommand startTime = "+startTime);
				
			}
		} catch (Exception e) {
			Log.v(TAG, "Exception :" + e.toString());
		}
		// True only for the first start after the instance is created, so the loop starts once per
		// instance and later starts only refresh the data the running loop reads.
		if(onCreate)
		{
			// Removing first keeps PostNotice from being queued twice; delay 0 runs it on the next
			// Handler turn.
			handler.removeCallbacks(PostNotice);
			handler.postDelayed(PostNotice, 0); 
			onCreate = false;			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) 
			{					
				// Id "0" must equal the channel id used by the O+ builder in Notice.
				String channel_id = "0";
				NotificationManager notificationManager = 
			                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					    // 新建一个Channel(消息通道)
				NotificationChannel notificationChannel = new NotificationChannel(channel_id, getPackageName(), NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableLights(true);                    // 为该通道开启闪光灯
				notificationChannel.setLightColor(Color.RED);              // 灯光颜色
				notificationChannel.setShowBadge(true);                    // 设置桌面图标显示角标
				notificationChannel.enableVibration(true);                 // 是否显示震动
				// Creating a channel whose id already exists does not reset settings the user
				// changed.
				notificationManager.createNotificationChannel(notificationChannel);             
			 }				
		}		
		
		Log.v(TAG, "onCreate");
		return result;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		handler.removeCallbacks(PostNotice);
		Log.i(TAG, "NotificationService destroy");
	}
	public void Notice(String title,String text,int id)
	{
		Log.v(TAG, "NotificationService Notice:" + title +", "+text);
		Notification notification = null;
		 NotificationManager notificationManager = 
	                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB){
			 
			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
				 Log.v(TAG, "onReceive 4");
				 notification = new Notification.Builder(this)
			                .setAutoCancel(true)
			                .setContentTitle(title)
			                .setContentText(text)
			                .setContentIntent(null)                              
			                .setSmallIcon(R.drawable.ic_notification)
			                .setWhen(System.currentTimeMillis())
			                .setDefaults(Notification.DEFAULT_ALL)
			                .build();
			 }
			 else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
				 Log.v(TAG, "onReceive 5");
				 notification = new Notification.Builder(this, "0")
			                .setSmallIcon(R.drawable.ic_notification)
			                .setContentText(text)
			                .setContentTitle(title)
			                .setWhen(System.currentTimeMillis())
			                .setVibrate(new long[] {1000L, 500L, 2000L})
			                .build();
			 }
		 }
		 Intent intent = new Intent(); 
		 // CLEAR_TOP with SINGLE_TOP brings an existing AppActivity forward and hands it this
		 // intent instead of stacking a new copy.
		 intent.setClassName(getPackageName(), "org.cocos2dx.cpp.AppActivity");//指定要启动的Activity 
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 
		 Log.v(TAG, "putExtra id = " + id);
		 intent.putExtra("NotifyId", id);
		 // Using the notification id as request code gives each id its own PendingIntent;
		 // FLAG_UPDATE_CURRENT refreshes the NotifyId extra when an id is reused.
		 PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);		 
		 
		 // Replaces the defaults set by the builder, so before O only vibration remains of
		 // DEFAULT_ALL.
		 notification.defaults = Notification.DEFAULT_VIBRATE;   //設置震動
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;       // 點選訊息後通知自動消失
		 notification.contentIntent = pendingIntent;               // 指定啟動的intent
		 notificationManager.notify(id, notification);             // 在通知欄上顯示新訊息
		
	}	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private Handler handler = new Handler(); 
	public long countTime = 0;
	public int notificationIndex = 0;
	public JSONObject notificationData = new JSONObject();
	public int counter = 0;
	private Runnable PostNotice = new Runnable() { 
		@Override
		public void run() 
		{	
			// Example: startTime 90,000 ms ago gives countTime 90, so an entry with interval 60
			// fires on this tick and one with interval 120 waits 30 more ticks.
			countTime = (System.currentTimeMillis() - startTime)/1000;
			Log.v(TAG, "count time = "+countTime);
			// post every notification whose interval has elapsed, then drop its data
			try {
			for(int index = 0;index < notificationIndex; index++)
			{					
				// isNull turns true once the entry was removed after posting, which stops it
				// firing again; an interval of 0 or less is never posted.
				if(!notificationData.isNull("interval_"+index) && notificationData.getInt("interval_"+index) > 0)
				{
					// The cast holds because the interval was stored with put(String, long), which
					// boxes it as Long.
					if(countTime >= (Long)notificationData.get("interval_"+index))
					{
						Notice(								
								notificationData.get("title_"+index).toString(), 
								notificationData.get("body_"+index).toString(),
								notificationData.getInt("id_"+index));
						
						notificationData.remove("id_"+index);
						notificationData.remove("title_"+index);
						notificationData.remove("body_"+index);
						notificationData.remove("badge_"+index);
						notificationData.remove("dateStr_"+index);
						notificationData.remove("interval_"+index);
						notificationData.remove("isRepeat_"+index);
					}					
				}			
			}
			} catch (Exception e) {
				Log.e(TAG, "PostNotice JSONObject failed!!"+ e.toString());				
			}
			// Outside the try, so an exception in the pass above, such as a missing title, ends
			// only that pass and the loop is still rescheduled one second later.
			SaveSchedule(Schedule);
			handler.postDelayed(this, 1000); 			
		} 
	}; 
	
	public boolean SaveStartTime(long value)
	{
		// MODE_MULTI_PROCESS rereads the file on access so other processes see updated values;
		// commit writes synchronously and reports success.
		SharedPreferences timeSP = getSharedPreferences("Time",MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = timeSP.edit();
		editor.putLong("StartTime", value);
		return editor.commit();		
	}
	
	public boolean SaveSchedule(int value)
	{
		SharedPreferences timeSP = getSharedPreferences("Time",MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = timeSP.edit();
		editor.putInt("Schedule", value);
		return editor.commit();		
	}
	
	public int GetSchedule()
	{
		SharedPreferences timeSP = getSharedPreferences("Time",MODE_MULTI_PROCESS);
		return timeSP.getInt("Schedule",0);
	}
	
	public long GetStartTime()
	{
		SharedPreferences timeSP = getSharedPreferences("Time",MODE_MULTI_PROCESS);		
		return timeSP.getLong("StartTime",0);
	}

}
