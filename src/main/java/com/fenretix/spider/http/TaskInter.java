/*
 * Defines the contract for running one unit of work: a serializable request that carries a payload
 * object, a key, a context and a retry budget, plus a response callback with separate success,
 * server-failure and network-failure paths. Callers pass both to execute(request, response), which
 * stores them in protected fields and then runs the subclass's execute(), so the subclass reads
 * them from there. Cancelling is left to each subclass.
 */
package com.fenretix.spider.http;

import android.content.Context;

import com.fenretix.spider.enmu.ErrorType;

import java.io.Serializable;

public abstract class TaskInter {

    /**
     * 任务请求
     */
    public static abstract class TaskRequest implements Serializable {

        private static final long serialVersionUID = -758153401430565961L;

        /**
         * Defaults to 3. setRetryCount stores any value as given, with no range check, so zero or
         * a negative count is kept unchanged.
         */
        private int retryCount = 3;

        /**
         * 任务对象
         */
        public Object obj;

        /**
         * The payload is kept in a public field, and subclasses read it through obj.
         */
        public TaskRequest(Object obj) {
            this.obj = obj;
        }

        /**
         * 落地后，重试次数
         *
         * @return
         */
        public int retryCount() {
            return retryCount;
        }

        /**
         * 设置重试次数
         *
         * @param retryCount 重试次数
         */
        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        /**
         * 获取任务KEY
         *
         * @return
         */
        abstract public String getKey();

        /**
         * 获取上下文
         *
         * @return
         */
        public abstract Context getContext();

        /**
         * 实现具体任务
         * <p/>
         * 执行异步任务
         * <p/>
         * 如果以同步方式执行，直接返回结果即可
         * <p/>
         * 如果以异步方式执行，请编写异步代码，执行完毕后返回null
         * <p/>
         * 在异步任务中，返回结果请通过{@link TaskResponse}对象处理
         *
         * @return 可以同步返回结果，异步任务请返回null
         */
        public abstract Object executeTask();

        /**
         * 如果落地后，且重试次数已经使用完毕，执行任务失败后的操作
         */
        public abstract void onRetryFailed();
    }

    /**
     * 任务响应
     */
    public static interface TaskResponse {

        /**
         * 任务执行成功结果
         *
         * @param result
         */
        public void onSuccess(Object... result);

        /**
         * 任务执行服务器端失败结果
         *
         * @param error
         */
        public void onFailure(ErrorCode error);

        /**
         * 任务执行网络失败结果
         */
        public void onNetworkError(Context context, ErrorType errorType);
    }

    protected TaskRequest request;

    protected TaskResponse response;

    /**
     * The fields must be assigned before execute() runs, because the subclass reads request and
     * response inside it. Each call overwrites the previous pair, so one instance only ever holds
     * the latest request and response.
     */
    public void execute(TaskRequest request, TaskResponse response) {
        this.request = request;
        this.response = response;
        execute();
    }

    /**
     * 取消
     *
     * @param interrupt 是否可以中断
     */
    public abstract void cancel(boolean interrupt);

    /**
     * 执行异步任务
     * <p/>
     * 在异步任务中，返回结果请通过{@link TaskResponse}对象处理
     *
     */
    protected abstract void execute();

}
