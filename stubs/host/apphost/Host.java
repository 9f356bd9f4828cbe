// The host's part of running the app under Robolectric (Android itself is not on these machines):
// the stand-in API server on a loopback port with the app's setting pointed at it, the content
// providers that the manifest declares, OkHttp's
// Android-like HttpURLConnection (the app's POST and PUT calls never set doOutput, which Android
// accepts and the JVM's own connection refuses), and waiting until the app's AsyncTasks and the
// main looper have nothing left to do.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.evdanix.stouandroid.all_url_api;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public final class Host {
    private static ApiServer api;
    private static boolean httpInstalled;
    /** AsyncTask's default executor runs one task at a time; so does this one. */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final AtomicInteger pending = new AtomicInteger();

    private Host() {
    }

    /** Starts the stand-in server once, points the app at it and routes AsyncTasks through here. */
    public static synchronized ApiServer start() throws Exception {
        if (!httpInstalled) {
            try {
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            } catch (Error alreadySetInThisJvm) {
                // another sandbox of this JVM installed it
            }
            httpInstalled = true;
        }
        if (api == null) api = new ApiServer(Paths.get("stubs/seed.json")).start(0);
        System.setProperty(all_url_api.BASE_SETTING, api.base());
        installContentProviders();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        return api;
    }

    /** What Android does for the providers that the manifest declares, and Robolectric leaves out. */
    @SuppressWarnings("unchecked")
    private static void installContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Runs the main looper until no AsyncTask is pending and nothing is left to run on it. */
    public static void settle() {
        waitUntil(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = condition.getAsBoolean() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not settle");
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
