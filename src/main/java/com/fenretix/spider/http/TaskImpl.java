/*
 * Runs the request's executeTask on a new thread and hands the result to a Handler, which calls
 * the response's onFailure or onSuccess on the Handler's thread. Starting again interrupts the
 * earlier thread, which then drops its result.
 */
package com.fenretix.spider.http;

import android.os.Handler;
import android.os.Message;

import com.fenretix.spider.enmu.ErrorType;

/**
 * -----@className: TaskImpl
* -----@classDescription: 前台执行任务类
 *
 */
public class TaskImpl extends TaskInter{

	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_CANCEL = 3;
	
	private TaskThread thread;
	/**
	 * Bound to the looper of the thread that constructs the task, which must have one; ErrorType
	 * results are turned into an ErrorCode with the same code and message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch (msg.what) {			
			// Failure and cancel messages are received but trigger no callback.
			case MSG_FAILED:break;		
			case MSG_SUCCESS:
				if(msg.obj instanceof ErrorCode){				
					response.onFailure((ErrorCode)msg.obj);
				}else if(msg.obj instanceof ErrorType){
					response.onFailure(new ErrorCode(((ErrorType)msg.obj).getCode(), ((ErrorType)msg.obj).getMsg()));
				}else{
					response.onSuccess(msg.obj);
				}
				break;
			case MSG_CANCEL:break;
			}
		}
	};
	
	public class TaskThread extends Thread{
		@Override
		public void run() {			
			Object resVal = request.executeTask();
			// a cancelled or replaced run delivers nothing
			if (!isInterrupted()) {
				handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, resVal));
			}
		}
		@Override
		public void interrupt() {
			super.interrupt();
		}
	}

	@Override
	public void cancel(boolean notifyed) {
		try{
			if(thread != null){
				thread.interrupt();
			}
		}catch(Exception e){}
		if(notifyed){
			handler.sendEmptyMessage(MSG_CANCEL);
		}
	}

	@Override
	public void execute() {
		cancel(false);
		thread = new TaskThread();
		thread.start();
	}
	
	protected TaskImpl(){}

}
