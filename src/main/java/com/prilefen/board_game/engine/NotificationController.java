/*
 * Singleton bridge that hands notification, referral, invite and gift events from Java to native
 * methods. Each native call is posted to the GL thread through gold._staticInstance.runOnGLThread.
 * The static entry points pushNotifAction and showChipsGiftPopup call through
 * _notificationInstance, so getInstance must have created it before their runnables execute. The
 * WhatsApp referral handlers also record a stats count and store their code in Cocos2dx
 * preferences before the native call.
 */
package com.prilefen.board_game.engine;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NotificationController {

    private final static String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Notification type codes passed on to native code as notifType. No code 20 is defined between
     * 19 and 21.
     */
    public static int PUSH_NOTIF_GLOBAL = 1;
    public static int PUSH_NOTIF_INVITE = 2;
    public static int PUSH_NOTIF_PISS_OFF = 3;
    public static int PUSH_NOTIF_WIN = 4;
    public static int PUSH_NOTIF_INSTALL = 5;
    public static int PUSH_NOTIF_GAMEPLAY_TURN = 6;
    public static int PUSH_NOTIF_GAMEPLAYSELF_TURN = 7;
    public static int PUSH_NOTIF_GAMEPLAY_WIN = 8;
    public static int PUSH_NOTIF_GAMEPLAYSELF_WIN = 9;
    public static int PUSH_NOTIF_GAMEPLAY_PACK = 10;
    public static int PUSH_NOTIF_GAMEPLAYSELF_PACK = 11;
    public static int PUSH_NOTIF_BANK_ROBBERY = 12;
    public static int PUSH_NOTIF_JOIN_SPECIFIC_TABLE_TYPE = 13;
    public static int PUSH_NOTIF_DAILY_BONUS = 14;
    public static int PUSH_NOTIF_LEADERBOARD = 15;
    public static int PUSH_NOTIF_PICTORIAL_PROMO = 16;
    public static int PUSH_NOTIF_TEXT_PROMO = 17;
    public static int PUSH_NOTIF_TWOFRIENDS = 18;
    public static int PUSH_NOTIF_CHIPS_GIFT = 19;
    public static int PUSH_NOTIF_GUESS_UNLOCK = 21;
    public static int PUSH_NOTIF_GUESS_LOCK = 22;
    public static int PUSH_NOTIF_SEE_RESULTS = 23;
    public static int PUSH_NOTIF_REWARD_EXPIRE = 24;
    public static int PUSH_NOTIF_MISSING_OUT = 25;

    /**
     * Source codes that pushNotifAction recognises: 1 for push, 3 for messenger.
     */
    public static int NOTIF_SOURCE_MESSENGER =3 ;
    public static int NOTIF_SOURCE_PUSH = 1;

    /**
     * Created lazily by getInstance. The static methods dereference it directly inside their
     * runnables.
     */
    protected static NotificationController _notificationInstance = null;

    protected NotificationController() {

    }

    /**
     * Creates the instance on the first call without locking. Later calls return that same object.
     */
    public static NotificationController getInstance()
    {
        if(_notificationInstance == null)
        {
            _notificationInstance = new NotificationController();
        }
        return _notificationInstance;
    }

    public void initialize() {
    }

    public static void pushNotifAction(final int source,final int notifType, final int lgid, final int loginTime,
                                       final String message, final String sound, final String deepLinkData) {
        // An unknown source is only logged. The event is still forwarded with that source value.
        if(source != NOTIF_SOURCE_PUSH && source !=NOTIF_SOURCE_MESSENGER){
            Log.e("Humus", "Unknown pushNotification Source");
        }
        gold._staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the GL thread and reads _notificationInstance at that moment.
                _notificationInstance.nativeOnPushNotifAction(source,notifType, lgid, loginTime,
                        message, sound, deepLinkData);
            }
        });
    }

    public String getRegistrationId(Context context)
    {
        return "";
    }

    public static void queueLocalNotif(int type, String message, String ticker,  int seconds_from_now) {
    }

    public static void queueDailyBonusLocalNotif(int type, long delta_millis,int days, String message,String ticker,int optionNumber,boolean showNotIfPresent,int interval_from_today) {
    }

    /**
     * Null or empty codes are dropped before any stats, storage or native call.
     */
    public void onWhatsAppLuckyCard(final String luckyCode) {
        if (luckyCode == null || luckyCode.isEmpty())
            return;
        StatsHandler.statsCount("luckycard", 1, "whatsapp", "android","","","");
        // Same preference key that ReferrerCatcher writes for an lc_token referral, so either path
        // leaves the latest code there.
        Cocos2dxHelper.setStringForKey("mf:t:luckycard_referral_code", luckyCode);

        gold._staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NotificationController.this.nativeOnWhatsAppLuckyCard(luckyCode);
            }
        });
    }

    public void onWhatsAppReferral(final String code) {
        if (code == null || code.isEmpty())
            return;
        StatsHandler.statsCount("invite", 1, "whatsapp", "android","","","");
        // Same key that ReferrerCatcher writes for a referrer_id value.
        Cocos2dxHelper.setStringForKey("mf:t:referral_code", code);
        gold._staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NotificationController.this.nativeOnWhatsAppReferral(code);
            }
        });
    }

    /**
     * The type is passed through to native code without any check.
     */
    public void onLocalNotification(final int localNotifType)
    {
        gold._staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NotificationController.this.nativeOnLocalNotifAction(localNotifType);
            }
        });
    }

    private native void nativeOnWhatsAppLuckyCard(String luckyCode);

    private native void nativeOnWhatsAppReferral(String code);

    private native void nativeOnLocalNotifAction(final int type);

    private native void nativeOnWhatsAppInvite(String deepLinkData);

    private native void nativeOnPushNotifAction(final int source,final int type, final int lgid, final int loginTime,
                                                final String pushData, final String sound, final String deepLinkData);

    private native void  nativeShowChipsGiftPopup(String txid,String sender_pid,long chips,int item_type);

    /**
     * Unlike the other WhatsApp handlers, deepLinkData is not checked for null or empty, and
     * nothing is counted or stored.
     */
    public void onWhatsAppInvite(final String deepLinkData) {
        gold._staticInstance.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                NotificationController.this.nativeOnWhatsAppInvite(deepLinkData);
            }
        });
    }

    /**
     * Every value arrives as a string. The popup is shown only when the stored user pid equals
     * receiver_pid, with chips parsed to long and item_type to int.
     */
    public static void showChipsGiftPopup(final String receiver_pid,final String txid, final String sender_pid, final String chips, final String item_type) {

        gold._staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Read on the GL thread at run time. The empty default stands for no stored pid.
                final String pid = Cocos2dxHelper.getStringForKey("mf:t:user_configuration_pid",  "");
                if(pid != "" && pid.equals(receiver_pid)) {
                    try {
                        // A non-numeric chips or item_type throws NumberFormatException, which is
                        // swallowed, so no popup appears. For example, chips "500" and item_type
                        // "2" become 500L and 2.
                        _notificationInstance.nativeShowChipsGiftPopup(txid,sender_pid,Long.parseLong(chips),Integer.parseInt(item_type));
                    } catch (NumberFormatException ex) {

                    }
                }
            }
        });
    }
}
