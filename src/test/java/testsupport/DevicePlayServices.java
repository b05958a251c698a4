package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Google Play services on the device, as play-services-basement's availability check
 * (GooglePlayServicesUtilLight) asks for it: the packages com.google.android.gms and
 * com.android.vending installed and enabled, both signed with the certificate the library trusts,
 * and Play services at least at the version the library was built against.
 */
public final class DevicePlayServices {
    private DevicePlayServices() {
    }

    public static void install(Context context) throws Exception {
        Signature google = new Signature(trustedCertificate());
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    /** The first certificate of the list the library's signature check compares against. */
    private static byte[] trustedCertificate() throws Exception {
        Field list = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        list.setAccessible(true);
        Object first = ((Object[]) list.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(first);
    }
}
