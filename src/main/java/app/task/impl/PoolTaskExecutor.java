/*
 * Starts the wrapped AsyncTask with executeOnExecutor on AsyncTask.THREAD_POOL_EXECUTOR. Both need
 * API 11, which is why the factory creates this executor only on Honeycomb or later, where tasks
 * can run in parallel.
 */
package app.task.impl;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import app.task.TaskExecutor;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PoolTaskExecutor<Params, Progress, Result> implements TaskExecutor<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> task;

    public PoolTaskExecutor(AsyncTask<Params, Progress, Result> task) {

        this.task = task;

    }

    @Override
    public AsyncTask<Params, Progress, Result> execute(Params... params) {

        return this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

    }

}
