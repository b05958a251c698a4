package testsupport;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The device's job scheduler for JobIntentService work (androidx enqueueWork on API 26+). Robolectric's
 * own scheduler keeps the JobInfo and drops the work item; this one keeps both, and {@link #runAll()}
 * does what the system does: it creates each job's service and hands it the enqueued intents, in order.
 * It stands for every test (src/test/resources/robolectric.properties): androidx keeps the scheduler it first
 * got in a static, so one shadow for the whole run.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class DeviceJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> queue = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(new Object[] {job, work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Runs the queued work (and the work it queues) until none is left; returns the actions run. */
    public static List<String> runAll() throws Exception {
        List<String> ran = new ArrayList<>();
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (true) {
            Object[] next;
            synchronized (queue) {
                if (queue.isEmpty()) return ran;
                next = queue.remove(0);
            }
            JobInfo job = (JobInfo) next[0];
            Intent intent = (Intent) next[1];
            Class<? extends Service> cls = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
            try {
                handle.invoke(service.get(), intent);
            } finally {
                service.destroy();
            }
            ran.add(intent.getAction());
        }
    }

    @Resetter
    public static void reset() {
        synchronized (queue) {
            queue.clear();
        }
    }
}
