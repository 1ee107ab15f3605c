/*
 * Turns Firebase Cloud Messaging data messages into system notifications or in-app actions, and
 * passes refreshed registration tokens to gold.onDeviceTokenChange. onMessageReceived reads the
 * string map as JSON and derives a notification id from the "type" field. It builds a plain,
 * big-text or big-picture notification whose tap opens Callbreak with the whole payload encoded as
 * the intent data. It then records the id in the engine's preference file and reports display
 * stats. Finally it either posts the notification or, while the app is in front or a payment runs,
 * handles invite and verification types inside the app instead.
 */
package com.prilefen.bead16.damru;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilefen.board_game.engine.InviteManager;
import com.prilefen.board_game.engine.NotificationController;
import com.prilefen.board_game.engine.StatsHandler;
import com.prilefen.board_game.engine.gold;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessenger extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    /**
     * Static, so the manager and both builders are shared by every message; each call replaces
     * them before using them.
     */
    private static NotificationManager mManager;
    private static NotificationCompat.BigPictureStyle bigPictureBuilder;
    private static NotificationCompat.Builder builder;

    @Override
    public void onNewToken(String refreshedToken) {
        // Get updated InstanceID token.
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Only hands the token to gold; this class sends nothing itself.
     */
    private void sendRegistrationToServer (String token) {
        gold.onDeviceTokenChange(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        Boolean showBigPictureNotif = false;
        Boolean showBigTextNotif = false;
        // Base for the notification id; the numeric "type" is added to it, so messages of one type
        // share one id and replace each other in the tray, e.g. type "3" gives 103.
        int NOTIFID = 100;

        // Check if message contains a data payload.
        String title = "";
        String message = "";

        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "Data Content: " + remoteMessage.getData().toString());
        JSONObject dataContent = null;
        try {
            Map<String, String> params = remoteMessage.getData();
            // Every data entry becomes a string-valued JSON field, so numeric fields such as
            // "type" must be parsed explicitly.
            dataContent = new JSONObject(params);
            Log.i(TAG, "JSON_OBJECT " + dataContent.toString());
            String bigPictureURL = "";
            if (dataContent.has("type")) {
                // "type" must hold a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise, and the JSONException handler below does not
                // catch it.
                NOTIFID += Integer.parseInt(dataContent.getString("type"));
            }

            if (dataContent!=null) {

                if (dataContent.has("title")) {
                    title = dataContent.getString("title");
                }
                if (dataContent.has("body")) {
                    message = dataContent.getString("body");
                }


                // A message with neither title nor body produces no notification, no stored id and
                // no stats.
                if (!title.equals("") || !message.equals("")) {

                    String notificationContent = message;
                    if (dataContent.has("pic_url")) {
                        showBigPictureNotif = true;
                        bigPictureURL = dataContent.getString("pic_url");
                        Log.i(TAG, "Notification with big style at " + bigPictureURL);
                    }
                    // Only the exact lowercase string "true" enables the expanded text style.
                    if (dataContent.has("expandable") && dataContent.getString("expandable").equals("true")) {
                        showBigTextNotif = true;
                        Log.i(TAG, "Notification with big text");
                    }
                    // Expanded styles are switched off below Jelly Bean, leaving the plain title
                    // and text.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        showBigTextNotif = false;
                        showBigPictureNotif = false;
                    }

                    //build the notification
                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(title)
                            .setContentText(notificationContent);


                    Context context = getApplicationContext();
                    Intent appIntent = new Intent(context, Callbreak.class);
                    // The payload is enriched before encoding, so the opened activity finds title,
                    // text and the "push" origin next to the original fields.
                    dataContent.put("title", title);
                    dataContent.put("text", message);
                    dataContent.put("notifType", "push");
                    // The JSON text itself becomes the intent's data URI, so the activity reads
                    // the payload back from getData().
                    Uri data = Uri.parse(dataContent.toString());
                    appIntent.setData(data);
                    mManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    // Request code 5 is fixed; with FLAG_UPDATE_CURRENT an existing matching
                    // PendingIntent keeps its identity but takes this intent's extras.
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 5, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(pendingNotificationIntent);

                    //for bigpicture notification
                    Notification notification;
                    if (showBigPictureNotif) {
                        bigPictureBuilder = new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(notificationContent);
                        Log.d(TAG, "pic url " + bigPictureURL);
                        try {
                            URL url = new URL(bigPictureURL);
                            try {
                                // Downloads the image synchronously on the calling thread. If the
                                // URL is malformed or the read fails, the exception is printed and
                                // the big-picture style is still applied, just without a bitmap.
                                InputStream picture = (InputStream) url.getContent();
                                Bitmap bmp = BitmapFactory.decodeStream(picture);
                                picture.close();
                                bigPictureBuilder.bigPicture(bmp);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        notification = builder.setAutoCancel(true).setStyle(bigPictureBuilder).build();
                    } else if (showBigTextNotif) {
                        notification = builder.setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent).setBigContentTitle(title)).build();
                    } else
                        notification = builder.setAutoCancel(true).build();
                    // Known ids are kept as a comma-separated string in the engine preference
                    // file, e.g. "" becomes "101", then a type-3 message makes it "101,103". An id
                    // the helper reports as present is not appended twice. The id is recorded even
                    // when the notification ends up not being posted.
                    SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    String memString = settings.getString("mf:cr:notif_ids", "");
                    if (memString.isEmpty())
                        memString = Integer.toString(NOTIFID);
                    else if (CBNotificationController.ifNotifIdAlreadyPresent(memString, Integer.toString(NOTIFID)) == false) {
                        memString += ("," + Integer.toString(NOTIFID));
                    }
                    Log.i(TAG, "Adding notifId to memory: " + Integer.toString(NOTIFID));
                    editor.putString("mf:cr:notif_ids", memString);
                    editor.commit();

                    // Missing params default to empty strings, so the split and the stats calls
                    // below never receive null.
                    String param1, param2, param3, param4, param5, cta;
                    param1 = param2 = param3 = param4 = param5 = cta = "";
                    if (dataContent.has("param1")) param1 = dataContent.getString("param1");
                    if (dataContent.has("param2")) param2 = dataContent.getString("param2");
                    if (dataContent.has("param3")) param3 = dataContent.getString("param3");
                    if (dataContent.has("param4")) param4 = dataContent.getString("param4");
                    if (dataContent.has("param5")) param5 = dataContent.getString("param5");
                    if (dataContent.has("cta")) cta = dataContent.getString("cta");

                    // param3 is pipe-delimited. Stats are sent only when it has at least three
                    // segments, and the second segment is the push type, e.g. "a|gift|b" reports
                    // "gift".
                    String[] param3list = param3.split("\\|");
                    // Parsed again, separately from NOTIFID, to choose the in-app handling branch.
                    int type=0;
                    if (dataContent.has("type")) {
                        type = Integer.parseInt(dataContent.getString("type"));
                    }
                    Log.d("humus", "push notif display "+param3);
                    if(param3list.length >= 3) {
                        String pnType = param3list[1];
                        StatsHandler.statsCountBackground("push_notif", 1, "display", pnType, "success", param1, param2);
                        StatsHandler.statsCountBackground("push_notif_display", 1, pnType, "success", param1, param2, param3);
                        Log.d("Inderpal"," push_notif_display 2"+pnType+",success,"+param1+","+param2);
                    }

                    Log.e("Inderpal", "Notification Id: " + Integer.toString(NOTIFID) + " type: "+Integer.toString(type));
                    //check if app is in foreground or payment is in progress
                    if (gold.is_app_on_foreground || gold.is_payment_in_progress)
                    {
                        if(gold._staticInstance!=null) {
                            Log.e("Inderpal", "ads debug app not in background");
                            if (type == NotificationController.PUSH_NOTIF_CHIPS_GIFT) {
                                // A chips-gift param1 is expected as "x&a|b|c|d": the part after
                                // the first "&" is split on "|" and checked for at least four
                                // fields, which only leads to logging.
                                String[] ChipsUpdatetype = param1.split("&");
                                Log.e("Inderpal", "ads debug app not in background 1");
                                if (ChipsUpdatetype.length > 1) {
                                    Log.e("Inderpal", "ads debug app not in background 2");
                                    String[] param1list = ChipsUpdatetype[1].split("\\|");
                                    if (param1list.length >= 4) {
                                        Log.e("Inderpal", "ads debug app not in background 3");
                                    }
                                }
                            } else if (type == NotificationController.PUSH_NOTIF_INVITE && gold.is_payment_in_progress==false) {
                                Log.e("Inderpal", "processing notif " + param1 + " " + param2 + " " + param3 + " " + param4);
                                InviteManager.showInvite(param1, param2, param3);
                            } else if (type == CBNotificationController.PAYTM_NUMBER_VERIFICATION_STATUS) {
                                Log.d("humus", "number verified "+param1+" status "+param2+" msg "+param3);
                                // param2 must be an integer status string, or Integer.parseInt
                                // throws NumberFormatException here.
                                Callbreak._cbStaticInstance.onPaytmVerificationUpdate(param1, Integer.parseInt(param2), param3);
                            }
                            return;
                        }
                    }
                    else
                        mManager.notify(NOTIFID, notification);
                }
            }
        } catch (JSONException e) {
            Log.d("humus", "ERRRRRRR push notif");
            e.printStackTrace();
        }
    }
}
