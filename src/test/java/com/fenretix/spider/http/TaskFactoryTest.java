/*
 * Runs requests through TaskFactory tasks and checks on which thread they run and what reaches the
 * caller. With TaskType kind 2, executeTask runs off the main thread and the answer comes back on
 * it. With kind 3 the request goes to BackgroundService, which holds its queue while offline,
 * drops a request whose key it already holds and retries failures. Request records the thread and
 * retryCount of each run and answers from its list; Response records each result or error as text
 * and the thread it arrived on.
 */
package com.fenretix.spider.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.enmu.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFactoryTest {

    /** A caller's request: answers from the list in turn (the last one from then on), noting each run. */
    private static class Request extends TaskInter.TaskRequest {
        final List<Integer> retryCounts = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        private final String key;
        private final Object[] answers;

        Request(String key, Object... answers) {
            // The base constructor gets null; key and context come from the overrides below.
            super(null);
            this.key = key;
            this.answers = answers;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public Context getContext() {
            return BaseApplication.getApplication();
        }

        @Override
        public Object executeTask() {
            threads.add(Thread.currentThread());
            retryCounts.add(retryCount());
            // Run n returns answers[min(n, length) - 1]: with three answers, runs 1, 2 and 3 get
            // entries 0, 1 and 2, and any later run the last one.
            return answers[Math.min(retryCounts.size(), answers.length) - 1];
        }

        /**
         * Left empty; retries are read from retryCounts instead.
         */
        @Override
        public void onRetryFailed() {
        }
    }

    /** Notes what reaches the caller and on which thread. */
    private static class Response implements TaskInter.TaskResponse {
        final List<Object> results = new CopyOnWriteArrayList<>();
        Thread thread;

        @Override
        public void onSuccess(Object... result) {
            thread = Thread.currentThread();
            // Only the first value passed on is kept.
            results.add(result[0]);
        }

        @Override
        public void onFailure(ErrorCode error) {
            thread = Thread.currentThread();
            // A failure becomes its code and message joined by one space, so it compares as a
            // single string.
            results.add(error.code + " " + error.msg);
        }

        @Override
        public void onNetworkError(Context context, ErrorType errorType) {
        }
    }

    @Test
    public void foregroundTaskRunsAwayFromTheMainThreadAndAnswersOnIt() throws Exception {
        Request request = new Request("fg", "结果");
        Response response = new Response();
        TaskFactory.getInstance().newTask(new TaskType(2, "test", "fg")).execute(request, response);
        MainLooper.await(() -> response.results.size() == 1);
        assertEquals("结果", response.results.get(0));
        // executeTask ran on a worker thread, yet the answer arrived on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), request.threads.get(0));
        assertSame(Looper.getMainLooper().getThread(), response.thread);

        Response failed = new Response();
        // An ErrorType returned from executeTask counts as a failure and reaches onFailure as its
        // code and message.
        TaskFactory.getInstance().newTask(new TaskType(2, "test", "fg")).execute(new Request("fg", ErrorType.HTTP_TIME_OUT), failed);
        MainLooper.await(() -> failed.results.size() == 1);
        assertEquals("1000 网络超时", failed.results.get(0));
    }

    @Test
    public void backgroundServiceRunsQueuedRequestsWhileOnlineAndRetriesFailures() throws Exception {
        Context app = BaseApplication.getApplication();
        // The service is created directly and its binder registered, so a bindService for this
        // component connects to this very instance.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(BaseApplication.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(new Intent(app, BackgroundService.class)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected wifi network makes the service hold its queue; the original info is kept
        // in online for later.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        // Two failures (one only asking to retry), then success; the same key again is dropped.
        Request upload = new Request("upload", ErrorType.HTTP_TIME_OUT, ErrorType.HTTP_NETWORK_RETRY, "ok");
        Request again = new Request("upload", "ok");
        Request next = new Request("next", "ok");
        // No response object: only the request side is watched in this test.
        TaskFactory.getInstance().newTask(new TaskType(3, "test", "bg1")).execute(upload, null);
        // The task binds the service and hands the request over once connected, however late.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // again shares upload's key and is expected to be dropped; next has a key of its own.
        service.processCommand(again);
        service.processCommand(next);
        // Offline, nothing in the queue has run yet.
        assertTrue(upload.retryCounts.isEmpty());

        // Restoring the network lets the queue run.
        shadowOf(cm).setActiveNetworkInfo(online);
        MainLooper.await(() -> next.retryCounts.size() == 1);
        // retryCount at each run: 3 at first, 2 after the timeout, still 2 after the retry-only
        // error, so HTTP_NETWORK_RETRY retries without using up a count.
        assertEquals("[3, 2, 2]", upload.retryCounts.toString());
        assertTrue(again.retryCounts.isEmpty());
        // By the time next has run once, upload has run all three times.
        assertEquals(1, next.retryCounts.size());
    }
}
