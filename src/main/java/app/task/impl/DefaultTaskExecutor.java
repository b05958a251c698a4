/*
 * Starts the wrapped AsyncTask with its plain execute call, and the factory uses it below
 * Honeycomb. The task is fixed at construction, and an AsyncTask instance can be executed only
 * once.
 */
package app.task.impl;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import app.task.TaskExecutor;

@TargetApi(Build.VERSION_CODES.DONUT)
public class DefaultTaskExecutor<Params, Progress, Result> implements TaskExecutor<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> task;

    public DefaultTaskExecutor(AsyncTask<Params, Progress, Result> task) {

        this.task = task;

    }

    @Override
    public AsyncTask<Params, Progress, Result> execute(Params... params) {

        return this.task.execute(params);

    }
}
