/*
 * Records an uncaught exception to a file as key:value header lines followed by the stack trace.
 * On the next install it parses that file and posts it to a report endpoint. installHandler is the
 * entry point: it first queues any leftover report through sendPendingReport, then creates one
 * process-wide instance and puts it in front of the previous default handler. When a thread dies,
 * uncaughtException writes the report with writeCrashReport and passes the throwable on to the
 * handler it replaced. The writer and the parser share the file format, so a key or its order
 * changed in one must be changed in the other.
 */
package app.abtest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.task.TaskExecutorFactory;
import app.util.DebugFlags;
import app.util.InstallId;
import app.key.ReportSender;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;

public class CrashHandler implements UncaughtExceptionHandler {
    /**
     * Single process-wide handler. It is volatile so that the unsynchronized null check in
     * installHandler sees a fully constructed instance published by another thread.
     */
    private static volatile CrashHandler instance;
    Context context;
    /**
     * Default handler that was in place before this one. uncaughtException delegates to it after
     * writing the report; when it is null, nothing further runs.
     */
    UncaughtExceptionHandler previousHandler;
    /**
     * When non-null, getServerUrl returns this value instead of the manifest meta-data entry or
     * the built-in default.
     */
    private static String serverUrl;
    /**
     * Report location. Each crash overwrites it, so at most one unsent report is kept.
     */
    File reportFile;
    private String versionName;
    /**
     * Zero means the version is unknown, both when no PackageInfo could be read and in the check
     * in writeCrashReport.
     */
    private int versionCode;

    public CrashHandler(Context context, File reportFile) {
        this.context = context;
        this.reportFile = reportFile;
        // Reads the version now; writeCrashReport tries again later if this found nothing.
        this.loadAppVersion(context);
    }

    @Deprecated
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null instead of throwing when the package lookup fails, so callers must null-check.
     * loadAppVersion then leaves the version fields at null and 0.
     */
    protected static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolution order is the static override, then the manifest meta-data entry, then the
     * built-in default. A missing package throws NameNotFoundException to the caller;
     * sendPendingReport swallows it, so no report is sent.
     */
    private static String getServerUrl(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        String url = serverUrl;
        if (url != null) {
            return url;
        }
        String metaUrl = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("R2_SDS_SERVER_URL");
        return metaUrl == null ? "https://dev.sds-server.example/sds-api" : metaUrl;
    }

    /**
     * Uses the app-private file R2EXCEPTION.txt, resolved by getFileStreamPath, as the report
     * location.
     */
    public static void install(Context context) {
        installHandler(context, context.getFileStreamPath("R2EXCEPTION.txt"));
    }

    /**
     * Double-checked locking lets only the first call install a handler; later calls, even with a
     * different file, return at once. The order matters: a report left by the previous run is
     * queued for upload before the new handler exists, and the previous default handler is
     * captured before it is replaced so the chain is kept. If construction fails, instance stays
     * null and a later call tries again.
     */
    public static void installHandler(Context context, File file) {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    try {
                        if (file != null && file.exists()) {
                            sendPendingReport(context, file);
                        }
                        // The instance is held in a static field for the life of the process, so
                        // it keeps the application context rather than the caller's context, which
                        // might be an Activity.
                        instance = new CrashHandler(context.getApplicationContext(), file);
                        instance.setPreviousHandler(Thread.getDefaultUncaughtExceptionHandler());
                        Thread.setDefaultUncaughtExceptionHandler(instance);
                    } catch (Exception e) {
                        if (DebugFlags.isDebugEnabled()) {
                            Log.d("r2core", "Failed to initialize R2ExceptionHanderl.", e);
                        }
                    }
                }
            }
        }
    }

    private void loadAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            this.versionName = info.versionName;
            this.versionCode = info.versionCode;
        }
    }

    /**
     * Parses a report written by writeCrashReport into request parameters and hands them, with the
     * file, to a background ReportTask. Fixed fields (package name, install id, API and SDK
     * version) are added first. Any failure, including a missing file or missing meta-data, ends
     * the method silently with nothing sent.
     */
    public static void sendPendingReport(Context context, File file) {
        BufferedReader reader = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            if (packageManager == null || packageName == null) {
                return;
            }
            // The endpoint is the server URL with the report/ path segment appended.
            String url = Uri.withAppendedPath(Uri.parse(getServerUrl(packageManager, packageName)), "report/").toString();
            HashMap<String, String> params = new HashMap<>(9);
            params.put("appIdText", packageName);
            params.put("deviceId", InstallId.getInstallId(context));
            params.put("apiVersion", "1.0");
            params.put("sdkVersion", "1.0.30");
            reader = new BufferedReader(new FileReader(file), 8192);

            StringBuilder stackTrace = new StringBuilder(255);
            // header lines are "key:value"; everything after the error line is the stack trace
            boolean inStackTrace = false;
            boolean locationFound = false;
            // Reads while the reader reports input ready. Lines before the error line that match
            // no known key are ignored.
            while (reader.ready()) {
                String line = reader.readLine();
                if (!inStackTrace) {
                    // Each header value is the rest of the line after its key and colon, so the
                    // substring offset is the key length plus one: versionName:3.2 is read from
                    // offset 12 and gives 3.2, and osReleaseVersion values start at offset 17.
                    if (line.startsWith("versionName")) {
                        params.put("versionName", line.substring(12));
                    } else if (line.startsWith("versionCode")) {
                        params.put("versionCode", line.substring(12));
                    } else if (line.startsWith("deviceName")) {
                        params.put("deviceName", line.substring(11));
                    } else if (line.startsWith("modelName")) {
                        params.put("modelName", line.substring(10));
                    } else if (line.startsWith("osVersion")) {
                        params.put("osVersion", line.substring(10));
                    } else if (line.startsWith("osReleaseVersion")) {
                        params.put("osReleaseVersion", line.substring(17));
                    } else if (line.startsWith("vmVersion")) {
                        params.put("vmVersion", line.substring(10));
                    } else if (line.startsWith("date")) {
                        params.put("date", line.substring(5));
                    } else if (line.startsWith("exceptionType")) {
                        params.put("exceptionType", line.substring(14));
                    } else if (line.startsWith("stackTrace")) {
                        params.put("errorName", line.substring(line.indexOf(':') + 1));
                        inStackTrace = true;
                    } else if (line.contains("Exception:") || line.contains("Error:")) {
                        params.put("errorName", line.substring(0, line.indexOf(':')));
                        inStackTrace = true;
                    }
                } else {
                    // Only the first trace line, trimmed, becomes errorLocation; for a file from
                    // writeCrashReport, that is the first line printStackTrace writes. Every trace
                    // line, including that one, is also appended to stackTrace with a newline.
                    if (!locationFound) {
                        params.put("errorLocation", line.trim());
                        locationFound = true;
                    }
                    stackTrace.append(line);
                    stackTrace.append('\n');
                }
            }
            params.put("stackTrace", stackTrace.toString());
            // The upload runs off the calling thread. The parsed map and the file go to
            // ReportTask, which passes them to ReportSender.
            TaskExecutorFactory.create(new ReportTask<>(url, params, file)).execute(new Void[0]);
        } catch (Exception e) {
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Writes the key:value header that sendPendingReport expects, ending with the stackTrace line,
     * then the full trace. FileOutputStream without append replaces any older report. Errors are
     * only logged, and only in debug builds, so a failed write leaves no report and
     * uncaughtException still continues to the previous handler.
     */
    protected void writeCrashReport(Thread thread, Throwable throwable) {
        PrintWriter writer = null;
        try {
            // Creates missing parent directories so that opening the stream does not fail when the
            // directory is absent.
            if (!this.reportFile.getParentFile().exists()) {
                this.reportFile.getParentFile().mkdirs();
            }
            writer = new PrintWriter(new FileOutputStream(this.reportFile));
            // Repeats the package lookup if the constructor found no version. versionName and
            // versionCode are written only when both are known.
            if (this.versionName == null || this.versionCode == 0) {
                this.loadAppVersion(this.context);
            }
            if (this.versionName != null && this.versionCode != 0) {
                writer.write("versionName");
                writer.write(':');
                writer.write(this.versionName);
                writer.write('\n');
                writer.write("versionCode");
                writer.write(':');
                writer.write(String.valueOf(this.versionCode));
                writer.write('\n');
            }
            writer.write("deviceName");
            writer.write(':');
            writer.write(Build.DEVICE);
            writer.write('\n');
            writer.write("modelName");
            writer.write(':');
            writer.write(Build.MODEL);
            writer.write('\n');
            writer.write("osVersion");
            writer.write(':');
            writer.write(String.valueOf(Build.VERSION.SDK_INT));
            writer.write('\n');
            writer.write("osReleaseVersion");
            writer.write(':');
            writer.write(Build.VERSION.RELEASE);
            writer.write('\n');
            writer.write("vmVersion");
            writer.write(':');
            writer.write(ReportSender.getVmVersion());
            writer.write('\n');
            writer.write("date");
            writer.write(':');
            // Milliseconds since the epoch; sendPendingReport passes the value on unchanged as the
            // date parameter.
            writer.write(String.valueOf(System.currentTimeMillis()));
            writer.write('\n');
            writer.write("exceptionType");
            writer.write(':');
            // Always 0 here; the parser forwards it as exceptionType.
            writer.write("0");
            writer.write('\n');
            // Must be the last header line, because the parser switches to trace mode on it.
            writer.write("stackTrace");
            writer.write(':');
            writer.write(throwable.getClass().getName());
            writer.write('\n');
            // printStackTrace writes the exception line and its frames, including any causes,
            // after the header.
            throwable.printStackTrace(writer);
            writer.flush();
        } catch (Exception e) {
            if (DebugFlags.isDebugEnabled()) {
                Log.w("r2core", e);
            }
        } finally {
            closeQuietly(writer);
        }
    }

    public void setPreviousHandler(UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    /**
     * Writes the report before delegating, because the previous handler may end the process, and
     * nothing after that call would run.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        this.writeCrashReport(thread, throwable);
        UncaughtExceptionHandler handler = this.previousHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Background upload. The generic parameters are unused and doInBackground always returns null.
     * Any exception from ReportSender is swallowed, so a failed upload is silent.
     */
    private static class ReportTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        private final HashMap<String, String> params;
        private final String url;
        private final File file;

        public ReportTask(String url, HashMap<String, String> params, File file) {
            super();
            this.url = url;
            this.params = params;
            this.file = file;
        }

        @Override
        protected Result doInBackground(Params... paramVarArgs) {
            try {
                final String url = this.url;
                final HashMap<String, String> params = this.params;
                final File file = this.file;
                ReportSender.sendReport(url, params, file);
            } catch (Exception e) {

            }
            return null;
        }
    }
}
