/*
 * Runs queued TaskRequests one at a time, in arrival order, on a Timer thread. Callers enqueue
 * through putTaskRequest, usually after binding and calling getService. A request leaves the queue
 * only when executeTask returns something other than an ErrorType. A failing request is therefore
 * run again from the head every 200 ms while the network is up, and the requests behind it wait.
 */
package com.fenretix.spider.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.http.TaskInter.TaskRequest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * -----@className: BackgroundService
* -----@classDescription: 后台任务执行服务
 *
 */
@SuppressLint("NewApi")
public class BackgroundService extends Service {
	
	private boolean taskStarted = false;
	private Timer timer = new Timer();
	/**
	 * Shared between the worker loop and callers; every read or change of it happens while holding
	 * its own monitor.
	 */
	private LinkedList<TaskRequest> taskRequests;
	
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			try {
				// Loops until an exception escapes, so the 1000030 ms period given in onCreate
				// only matters after run has returned.
				while (true) {
					if (getApplicationContext() != null) {
						if (ResUtils.isNetworkAvailable(getApplicationContext())) {
							TaskRequest taskRequest;
							synchronized (taskRequests) {
								taskRequest = taskRequests.peek();
							}
							if (taskRequest != null) {
								// Executed outside the lock so putTaskRequest is not blocked for
								// the length of a request.
								Object rst = taskRequest.executeTask();
								if (rst instanceof ErrorType) {
									// HTTP_NETWORK_RETRY failures are retried without touching the
									// count; other ErrorType results lower it by one, e.g. 3
									// becomes 2.
									if(((ErrorType) rst).getCode() != ErrorType.HTTP_NETWORK_RETRY.getCode()){
										taskRequest.setRetryCount(taskRequest.retryCount() - 1);
									}
								}else{
									synchronized (taskRequests) {
										// Only this loop removes entries and it peeked this same
										// head, so index 0 is the request just run.
										taskRequests.remove(0);
									}
								}
							
							}	
						
						}
					}			
					Thread.sleep(200);		
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	};
	
	public class MBinder extends Binder {
		
		public BackgroundService getService(){
			return BackgroundService.this;
		}
	}
	
	public BackgroundService() {
		taskRequests = new LinkedList<TaskInter.TaskRequest>();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new MBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(!taskStarted){
			timer.schedule(timerTask, 0, 1000030L);
			taskStarted = true;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void processCommand(TaskRequest task){		
		if (task != null) {
			putTaskRequest(task);
		}
	}
	
	@Override
	@TargetApi(14)
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Linear scan by key with no lock of its own, so callers must hold the taskRequests monitor,
	 * as putTaskRequest does.
	 */
	private boolean checkKey(String key){
		boolean isFound = false;
		Iterator<TaskRequest> it = taskRequests.iterator();
		while(it.hasNext()){
			if(it.next().getKey().equals(key)){
				isFound = true;
				break;
			}
		}
		return isFound;
	}
	
	public void putTaskRequest(TaskRequest taskRequest){
		/*
		 * Avoid repeated request
		 */
		synchronized (taskRequests) {
			if(!checkKey(taskRequest.getKey())){
				taskRequests.add(taskRequest);
			}
		}
	
	}
	
}
