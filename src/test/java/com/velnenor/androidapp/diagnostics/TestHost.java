package com.velnenor.androidapp.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.sonyericsson.credentialmanagerservice.CredentialManagerService;
import com.velnenor.androidapp.diagnostics.report.APIKeyService;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The host's part that the tests share: app statics set afresh, the credential manager, the background work. */
public final class TestHost {

    private TestHost() {
    }

    /** Clears a static of the app (a singleton's instance, a cached key) so the next use starts afresh. */
    public static void resetSingleton(Class<?> owner, String field) {
        setStatic(owner, field, null);
    }

    /** Sets a static field of the app, private or not. */
    public static void setStatic(Class<?> owner, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The credential-manager stand-in, holding the key (none if null) under the app's credential name. */
    public static void registerCredentialManager(Application app, String key) {
        CredentialManagerService credentialManager = new CredentialManagerService();
        if (key != null) {
            credentialManager.putCredential(new String(APIKeyService.pKeyLive), key);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(CredentialManagerService.bindIntent(),
                new ComponentName(CredentialManagerService.PACKAGE, CredentialManagerService.class.getName()),
                credentialManager.onBind(CredentialManagerService.bindIntent()));
    }

    /** Installs the CTA package, which turns on the app's CTA dialogs. */
    public static void installCta(Application app) {
        PackageInfo cta = new PackageInfo();
        cta.packageName = "com.velnenor.cta";
        cta.applicationInfo = new ApplicationInfo();
        cta.applicationInfo.packageName = cta.packageName;
        shadowOf(app.getPackageManager()).installPackage(cta);
    }

    /**
     * Idles the main looper (a dialog's button reaches its listener there; the uploads wait for
     * the bind callbacks there) until the background tasks queued so far are done, then once more
     * to deliver their results.
     */
    public static void finishUploads() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        for (int i = 0; i < 3000 && queued.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            queued.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, queued.getCount());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
