package com.evdanix.stouandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.stouandroid.Login.Activity_login;
import com.evdanix.stouandroid.Save.Fragment_history_register;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

    /** The order the server stored last. */
    protected JSONObject newest() throws Exception {
        JSONArray orders = api.list("regisOrders");
        return orders.getJSONObject(orders.length() - 1);
    }

    /** The student's order of this register type on the server (null: none). */
    protected JSONObject orderOf(String studentId, int typeId) throws Exception {
        JSONArray orders = api.list("regisOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("studentId").equals(studentId) && order.getJSONObject("regisType").getInt("id") == typeId) return order;
        }
        return null;
    }

    /** Each line of the order as "code/buyBook/price". */
    protected static List<String> lineSummaries(JSONObject order) throws Exception {
        List<String> codes = new ArrayList<>();
        JSONArray lines = order.getJSONArray("register");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            codes.add(line.getJSONObject("course").getString("code") + "/" + line.getString("buyBook") + "/" + line.getInt("price"));
        }
        return codes;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen as Android does and lets what it posted run. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.settle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** The intent of the screen started next, which must be of this type. */
    protected static Intent next(Activity from, Class<?> expected) {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The login screen, the code and password typed and sent. */
    protected static Activity_login logIn(String code, String password) {
        Activity_login login = start(Activity_login.class);
        type(login, R.id.loginAc_user, code);
        type(login, R.id.loginAc_pass, password);
        click(login, R.id.loginAc_btnLogin);
        return login;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view of the list's row at this position, as its adapter makes it. */
    protected static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The visibility of the view. */
    protected static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types as the keyboard does, through the field's key listener (nothing is settled after). */
    protected static void typeKeys(EditText field, String keys) {
        field.requestFocus();
        for (char c : keys.toCharArray()) {
            int code = Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.settle();
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        Host.settle();
    }

    protected static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    protected static void select(Spinner spinner, String item) {
        spinner.setSelection(items(spinner).indexOf(item));
        Host.settle();
    }

    protected static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        Host.settle();
    }

    /** Lays the list out at this size, which holds every row, so that each can be tapped. */
    protected static RecyclerView laidOut(RecyclerView list, int width, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        return list;
    }

    /** The message of the latest android.app alert dialog. */
    protected static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks the button of the latest android.app alert dialog. */
    protected static void answerAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.settle();
    }

    /** Picks the item of the dialog's list that the app shows last (payment choices, plans). */
    protected static void choose(int item) {
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        Host.settle();
    }

    /** Opens the history as the app does and taps a row: the intent of the screen it starts. */
    protected static Intent fromHistory(int row) {
        return nextStarted(tapHistory(row));
    }

    /** The same, the screen checked to be of this type. */
    protected static Intent fromHistory(int row, Class<?> expected) {
        return next(tapHistory(row), expected);
    }

    private static Fragment_history_register tapHistory(int row) {
        Fragment_history_register history = start(Fragment_history_register.class);
        ListView list = history.findViewById(R.id.show_history_register);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        return history;
    }
}
