/*
 * Abstracts how an AsyncTask is started with varargs parameters, returning the started task.
 */
package app.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public interface TaskExecutor<Params, Progress, Result> {

    AsyncTask<Params, Progress, Result> execute(Params... params);

}
