/*
 * Picks a TaskExecutor for a given AsyncTask by the running SDK level. Honeycomb and later get
 * PoolTaskExecutor, and earlier levels get DefaultTaskExecutor. Callers then start the task only
 * through the returned executor's execute.
 */
package app.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import app.task.impl.DefaultTaskExecutor;
import app.task.impl.PoolTaskExecutor;

@TargetApi(Build.VERSION_CODES.DONUT)
public class TaskExecutorFactory {

    public static <Params, Progress, Result> TaskExecutor<Params, Progress, Result> create(AsyncTask<Params, Progress, Result> task) {

        TaskExecutor<Params, Progress, Result> executor;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            executor = new PoolTaskExecutor<Params, Progress, Result>(task);

        } else {

            executor = new DefaultTaskExecutor<Params, Progress, Result>(task);

        }

        return executor;

    }

}
