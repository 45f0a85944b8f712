/*
 * Keeps, by key, the latest task made for each TaskType and the HTTP client registered for each
 * handler, so a new task cancels its predecessor and a handler can abort its requests.
 */
package com.fenretix.spider.http;

import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

/**
 * @className: TaskFactory
 * @classDescription: 任务工厂类
 */
public class TaskFactory {
	
	private HashMap<String, TaskInter> asyncMap = new HashMap<String, TaskInter>();
	
	private HashMap<String, AsyncHttpClient> asyncClientMap = new HashMap<String, AsyncHttpClient>();
	
	private static TaskFactory instance = new TaskFactory();
	
	public static TaskFactory getInstance() {
		return instance;
	}
	
	public TaskInter newTask(TaskType taskType){
		if(asyncMap.get(taskType.makeKey()) != null){
			asyncMap.get(taskType.makeKey()).cancel(false);
		}
		TaskInter task = null;
		// Type 2 builds a foreground TaskImpl and type 3 a BackgroundTaskImpl; any other type,
		// such as the 1 that handlers use, stores and returns null.
		if(taskType.getType() == 2){
			task = new TaskImpl();
		}else if(taskType.getType() == 3){
			task = new BackgroundTaskImpl();
		}
		asyncMap.put(taskType.makeKey(), task);
		return task;
	}
	
	public void registerTask(String key, AsyncHttpClient client) {
		asyncClientMap.put(key, client);
	}

	public void cancelTask(String key) {
		if (null != key && asyncClientMap.get(key) != null) {
			asyncClientMap.get(key).cancelAllRequests(true);
			asyncClientMap.remove(key);
		}

	}
	
}
