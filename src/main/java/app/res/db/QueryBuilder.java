package app.res.db;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.task.TaskExecutorFactory;
import app.util.DebugFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs one ContentResolver query off the main thread. Each row of the cursor is turned into an
 * entity by the RowReader, and the whole list is handed to the LoadCallback on the main thread
 * together with the load id given to create.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class QueryBuilder<E> {

    /**
     * Turns the cursor's current row into one entity. index is the row's position in the result.
     */
    public interface RowReader<E> {
        E readRow(int index, Cursor cursor);
    }

    /**
     * Receives the rows of a finished load on the main thread. A cancelled load calls nothing.
     */
    public interface LoadCallback<T> {
        void onLoaded(int loadId, T data);
    }

    private final ContentResolver resolver;

    private LoadCallback<List<E>> callback;

    private RowReader<E> dao;

    private ProgressDialog dialog;

    public QueryBuilder(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void setCallback(LoadCallback<List<E>> callback) {
        this.callback = callback;
    }

    public void setDao(RowReader<E> dao) {
        this.dao = dao;
    }

    /**
     * Shown while the query runs and dismissed when it ends or is cancelled. Null shows nothing.
     */
    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builds the query task and starts it at once, on executor, or on the shared task pool when
     * executor is null. The returned task can be cancelled; its rows then reach no callback.
     */
    public AsyncTask<Void, Integer, List<E>> create(int loadId, Executor executor, Uri uri,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryTask<E> task = new QueryTask<E>(resolver, dao, callback, dialog, loadId, uri,
                projection, selection, selectionArgs, sortOrder);
        if (executor != null) {
            return task.executeOnExecutor(executor);
        }
        return TaskExecutorFactory.create(task).execute();
    }

    private static class QueryTask<E> extends AsyncTask<Void, Integer, List<E>> {

        private final ContentResolver resolver;
        private final RowReader<E> reader;
        private final LoadCallback<List<E>> callback;
        private final ProgressDialog dialog;
        private final int loadId;
        private final Uri uri;
        private final String[] projection;
        private final String selection;
        private final String[] selectionArgs;
        private final String sortOrder;

        QueryTask(ContentResolver resolver, RowReader<E> reader, LoadCallback<List<E>> callback,
                ProgressDialog dialog, int loadId, Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            this.resolver = resolver;
            this.reader = reader;
            this.callback = callback;
            this.dialog = dialog;
            this.loadId = loadId;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        protected List<E> doInBackground(Void... params) {
            List<E> rows = new ArrayList<E>();
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                // A null cursor gives an empty list, so callbacks never get null.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = 0;
                    do {
                        if (isCancelled()) {
                            break;
                        }
                        rows.add(reader.readRow(index++, cursor));
                    } while (cursor.moveToNext());
                }
            } catch (RuntimeException e) {
                // The rows read before the failure are still delivered.
                if (DebugFlags.isDebugEnabled()) {
                    Log.d("r2core", "Failed to query " + uri, e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<E> rows) {
            dismissDialog();
            if (callback != null) {
                callback.onLoaded(loadId, rows);
            }
        }

        @Override
        protected void onCancelled() {
            dismissDialog();
        }

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
