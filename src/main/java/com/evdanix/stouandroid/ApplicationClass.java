/*
 * Sets up push notifications through the OneSignal SDK at app start and registers a handler that
 * turns an opened notification's additional data into screen launches. The handler reads five
 * optional keys, and each key that is present starts its own screen independently, so a
 * notification carrying several keys starts several activities one after another. Because launches
 * come from the Application context, each Intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.evdanix.stouandroid;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.evdanix.stouandroid.Delivery.Fragment_more_status_document;
import com.evdanix.stouandroid.Homework.Fragment_more_homework_assignment;
import com.evdanix.stouandroid.News.Activity_general_news_detail;
import com.evdanix.stouandroid.News.Activity_person_news_detail;
import com.evdanix.stouandroid.TrainingSeminar.Fragment_more_semina_intense_subj;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2;
import com.evdanix.stouandroid.TrainingSeminar.Semina_intense_subj2_seleect;

import org.json.JSONObject;

public class ApplicationClass extends Application {
    /**
     * The app identifier passed to OneSignal.setAppId after initWithContext.
     */
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // Verbose logcat output, with no on-screen alert level.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.setNotificationOpenedHandler(new NotificationOpenHandler());
        // Asks the user for permission to show notifications.
        OneSignal.promptForPushNotifications();
    }

    class NotificationOpenHandler implements OneSignal.OSNotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {

            JSONObject data2 = result.getNotification().getAdditionalData();
            // A notification without additional data opens no screen.
            if (data2 == null) {
                return;
            }

            // The null fallback makes each of these null when its key is absent, and the checks
            // below test for that.
            String action_id = data2.optString("infoId", null);
            String action_infoType = data2.optString("infoType", null);

            String action_extraTraining = data2.optString("extraTrainingId", null);

            String action_activity = data2.optString("activity",null);

            String action_informSendReceive = data2.optString("informSendReceive",null);

            Log.i("OneSignal Result", "value: " + data2.toString());

            if (data2 != null) {

                Log.d("OneSignal Result infoId", "value: " + action_id);
                Log.d("OneSignal Result extraTrainingId", "value: " + action_extraTraining);
                Log.d("OneSignal Result activity", "value: " + action_activity);

                if (action_id != null) {
                    Intent dd;
                    // Without infoType the general news detail opens; with any infoType value the
                    // person news detail opens, both receiving infoId as ID_INFO.
                    if (action_infoType == null) {
                        dd = new Intent(getApplicationContext(), Activity_general_news_detail.class);

                    } else {
                        dd = new Intent(getApplicationContext(), Activity_person_news_detail.class);

                    }
                    dd.putExtra("ID_INFO", action_id);
                    // The "Notification_click" extra lets the detail screen tell that it was
                    // opened from a notification.
                    dd.putExtra("Notification_click", "notification");

                    dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dd);
                }
                if (action_activity != null) {
                    // "Special" opens the general news detail with infoId, which is null when that
                    // key is absent; when infoId is present this launch comes in addition to the
                    // one above.
                    if (action_activity.equals("Special")) {
                        Intent dd = new Intent(getApplicationContext(), Activity_general_news_detail.class);
                        dd.putExtra("ID_INFO", action_id);
                        dd.putExtra("Notification_click", "notification");
                        dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dd);

                    }if (action_activity.equals("Training")){
                        Intent dd = new Intent(getApplicationContext(), Fragment_more_semina_intense_subj.class);
                        dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dd);
                    }
                }
                if (action_extraTraining != null) {
                    // The training list screen is started first and the selected-training screen
                    // second, so the one with the trainingId extra is launched last.
                    Intent dd = new Intent(getApplicationContext(), Semina_intense_subj2.class);
                    dd.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dd);

                    Intent d2 = new Intent(getApplicationContext(), Semina_intense_subj2_seleect.class);
                    d2.putExtra("trainingId", action_extraTraining);
                    d2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(d2);
                }

                if(action_informSendReceive!=null){
                    // "sendDocument" opens the document status screen; any other value opens the
                    // homework assignment screen.
                    if(action_informSendReceive.equals("sendDocument")){
                        Intent dd = new Intent(getApplicationContext(), Fragment_more_status_document.class);
                        dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dd);
                    }else {
                        Intent dd = new Intent(getApplicationContext(), Fragment_more_homework_assignment.class);
                        dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dd);
                    }
                }
            }
        }
    }
}
