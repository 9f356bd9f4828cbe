package com.evdanix.stouandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apphost.Host;

/** Runs each test against the stand-in API server, reset to its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = Host.start();
        api.reset();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** UserLogin as logging in leaves it for this seeded student. */
    protected static void loggedInAs(String code, String id, String eduCode, String name) {
        prefs("UserLogin").edit().putBoolean("statusR", false).putString("DATA_CODE", code).putString("DATA_ID", id)
                .putString("EDU_CODE", eduCode).putString("DATA_NAME", name).putString("KEY_LOGIN", "KEY_LOGIN").commit();
    }

    /** The requests the server answered whose "METHOD /path" starts with the prefix. */
    protected List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (api.log) {
            for (String line : api.log) if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
