/*
 * Passes a task's request to BackgroundService from a new thread: the first run binds the service
 * and the connection callback enqueues the request, and later runs enqueue it directly.
 */
package com.fenretix.spider.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenretix.spider.constant.CDLog;

public class BackgroundTaskImpl extends TaskInter{

	/**
	 * Each instance binds with its own connection; when it connects, the service is stored for all
	 * instances and this instance's request is queued.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bs = ((BackgroundService.MBinder)service).getService();
			bs.processCommand(request);
		}
	};
	
	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_CANCEL = 3;
	
	private TaskThread thread;
	
	/**
	 * Static so one completed binding serves every later task; volatile because it is written in
	 * the connection callback and read on task threads.
	 */
	private static volatile BackgroundService bs;
	
	@Override
	public void cancel(boolean notifyed) {
		try{
			if(thread != null){
				thread.interrupt();
			}
		}catch(Exception e){}
	}

	@Override
	public void execute() {
		cancel(false);
		thread = new TaskThread();
		thread.start();
	}
	
	public class TaskThread extends Thread{
		@Override
		public void run() {			
			if(bs == null){
			    CDLog.e("BackgroundTaskImpl run");
				request.getContext().bindService(new Intent(request.getContext(),
								BackgroundService.class), conn, Context.BIND_AUTO_CREATE);
				// onServiceConnected hands the request on once the service is bound
				return;
			}
			if(bs != null){
				CDLog.debug("BackgroundTaskImpl process");
				bs.processCommand(request);
			}
		}
		@Override
		public void interrupt() {
			super.interrupt();
		}
	}

}
