/*
 * Stand-in for the game's native core (libgame.so, loaded by Cocos2dxActivity through
 * System.loadLibrary("game")). It implements every `native` method the Java code declares,
 * and each one only logs its call as `name(arg1, arg2, ...)` with android.util.Log.d under
 * the tag "engine". Strings are logged as their text (null as "null"), ints and longs in
 * decimal, booleans as true/false.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libgame.so engine.c
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* One log line under construction: "name(arg, arg, ...)". */
typedef struct {
    char text[16384];
    size_t len;
    int args;
} Line;

/* Appends s, cut at a UTF-8 character boundary if it does not fit (room is kept for ")"). */
static void put(Line *l, const char *s)
{
    size_t room = sizeof l->text - 2 - l->len;
    size_t n = strlen(s);
    if (n > room) {
        n = room;
        while (n > 0 && (s[n] & 0xC0) == 0x80)
            n--;
    }
    memcpy(l->text + l->len, s, n);
    l->len += n;
    l->text[l->len] = '\0';
}

static void begin(Line *l, const char *name)
{
    l->len = 0;
    l->args = 0;
    l->text[0] = '\0';
    put(l, name);
    put(l, "(");
}

static void arg(Line *l, const char *text)
{
    if (l->args++ > 0)
        put(l, ", ");
    put(l, text);
}

static void arg_str(JNIEnv *env, Line *l, jstring s)
{
    if (s == NULL) {
        arg(l, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    arg(l, chars != NULL ? chars : "null");
    if (chars != NULL)
        (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void arg_long(Line *l, jlong v)
{
    char buf[32];
    snprintf(buf, sizeof buf, "%lld", (long long) v);
    arg(l, buf);
}

static void arg_bool(Line *l, jboolean v)
{
    arg(l, v ? "true" : "false");
}

/* Closes the line and passes it to android.util.Log.d("engine", line). The class is looked up
 * on every call (not cached): each Robolectric sandbox has its own android.util.Log. */
static void end(JNIEnv *env, Line *l)
{
    l->text[l->len++] = ')';
    l->text[l->len] = '\0';
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = log != NULL
            ? (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
    if (d == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "engine: %s\n", l->text);
        return;
    }
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring msg = (*env)->NewStringUTF(env, l->text);
    if (tag != NULL && msg != NULL)
        (*env)->CallStaticIntMethod(env, log, d, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* ---- com.prilefen.board_game.engine.gold ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_gold_nativeSyncDeviceToken(
        JNIEnv *env, jclass cls, jstring token)
{
    Line l;
    begin(&l, "nativeSyncDeviceToken");
    arg_str(env, &l, token);
    end(env, &l);
}

/* ---- com.prilefen.bead16.damru.Callbreak ---- */

JNIEXPORT void JNICALL Java_com_prilefen_bead16_damru_Callbreak_nativeInitControllers(
        JNIEnv *env, jobject self)
{
    Line l;
    begin(&l, "nativeInitControllers");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_bead16_damru_Callbreak_nativePhoneNoVerificationSuccess(
        JNIEnv *env, jobject self, jstring phNo, jstring userToken, jboolean success)
{
    Line l;
    begin(&l, "nativePhoneNoVerificationSuccess");
    arg_str(env, &l, phNo);
    arg_str(env, &l, userToken);
    arg_bool(&l, success);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_bead16_damru_Callbreak_nativePhoneNoVerificationFaliure(
        JNIEnv *env, jobject self, jstring errMsg)
{
    Line l;
    begin(&l, "nativePhoneNoVerificationFaliure");
    arg_str(env, &l, errMsg);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_bead16_damru_Callbreak_nativePaytmVerificationUpdate(
        JNIEnv *env, jobject self, jstring phNo, jint status, jstring message)
{
    Line l;
    begin(&l, "nativePaytmVerificationUpdate");
    arg_str(env, &l, phNo);
    arg_long(&l, status);
    arg_str(env, &l, message);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_bead16_damru_Callbreak_nativeOnOTPSent(
        JNIEnv *env, jobject self)
{
    Line l;
    begin(&l, "nativeOnOTPSent");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_bead16_damru_Callbreak_nativeOnPrivateInvite(
        JNIEnv *env, jobject self, jstring code)
{
    Line l;
    begin(&l, "nativeOnPrivateInvite");
    arg_str(env, &l, code);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.InviteManager ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_InviteManager_nativeShowInvite(
        JNIEnv *env, jobject self, jstring roomId, jstring liveServer, jstring tableName)
{
    Line l;
    begin(&l, "nativeShowInvite");
    arg_str(env, &l, roomId);
    arg_str(env, &l, liveServer);
    arg_str(env, &l, tableName);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.NotificationController ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NotificationController_nativeOnWhatsAppLuckyCard(
        JNIEnv *env, jobject self, jstring luckyCode)
{
    Line l;
    begin(&l, "nativeOnWhatsAppLuckyCard");
    arg_str(env, &l, luckyCode);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NotificationController_nativeOnWhatsAppReferral(
        JNIEnv *env, jobject self, jstring code)
{
    Line l;
    begin(&l, "nativeOnWhatsAppReferral");
    arg_str(env, &l, code);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NotificationController_nativeOnLocalNotifAction(
        JNIEnv *env, jobject self, jint type)
{
    Line l;
    begin(&l, "nativeOnLocalNotifAction");
    arg_long(&l, type);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NotificationController_nativeOnWhatsAppInvite(
        JNIEnv *env, jobject self, jstring deepLinkData)
{
    Line l;
    begin(&l, "nativeOnWhatsAppInvite");
    arg_str(env, &l, deepLinkData);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NotificationController_nativeOnPushNotifAction(
        JNIEnv *env, jobject self, jint source, jint type, jint lgid, jint loginTime,
        jstring pushData, jstring sound, jstring deepLinkData)
{
    Line l;
    begin(&l, "nativeOnPushNotifAction");
    arg_long(&l, source);
    arg_long(&l, type);
    arg_long(&l, lgid);
    arg_long(&l, loginTime);
    arg_str(env, &l, pushData);
    arg_str(env, &l, sound);
    arg_str(env, &l, deepLinkData);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NotificationController_nativeShowChipsGiftPopup(
        JNIEnv *env, jobject self, jstring txid, jstring senderPid, jlong chips, jint itemType)
{
    Line l;
    begin(&l, "nativeShowChipsGiftPopup");
    arg_str(env, &l, txid);
    arg_str(env, &l, senderPid);
    arg_long(&l, chips);
    arg_long(&l, itemType);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.AdsInterface ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_AdsInterface_nativeChangeVisibilityOfFreeChipsButton(
        JNIEnv *env, jobject self, jboolean visible)
{
    Line l;
    begin(&l, "nativeChangeVisibilityOfFreeChipsButton");
    arg_bool(&l, visible);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.NetworkInterface ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_NetworkInterface_nativeSetConnectionType(
        JNIEnv *env, jobject self, jint networkState)
{
    Line l;
    begin(&l, "nativeSetConnectionType");
    arg_long(&l, networkState);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.GameServicesHelper (static methods) ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_GameServicesHelper_nativeGPlayLogoutSuccess(
        JNIEnv *env, jclass cls)
{
    Line l;
    begin(&l, "nativeGPlayLogoutSuccess");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_GameServicesHelper_nativeGPlayLoginSuccess(
        JNIEnv *env, jclass cls, jstring message)
{
    Line l;
    begin(&l, "nativeGPlayLoginSuccess");
    arg_str(env, &l, message);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_GameServicesHelper_nativeGPlayCallback(
        JNIEnv *env, jclass cls, jstring message)
{
    Line l;
    begin(&l, "nativeGPlayCallback");
    arg_str(env, &l, message);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.FacebookInterface ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeSetSimpleFBData(
        JNIEnv *env, jobject self, jboolean fromConfig, jstring accessToken)
{
    Line l;
    begin(&l, "nativeSetSimpleFBData");
    arg_bool(&l, fromConfig);
    arg_str(env, &l, accessToken);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeSetPersonalizedFBData(
        JNIEnv *env, jobject self, jboolean fromConfig, jint source, jstring accessToken,
        jstring firstname, jstring lastname, jstring shortnameid, jstring longnameid,
        jstring email, jstring perms)
{
    Line l;
    begin(&l, "nativeSetPersonalizedFBData");
    arg_bool(&l, fromConfig);
    arg_long(&l, source);
    arg_str(env, &l, accessToken);
    arg_str(env, &l, firstname);
    arg_str(env, &l, lastname);
    arg_str(env, &l, shortnameid);
    arg_str(env, &l, longnameid);
    arg_str(env, &l, email);
    arg_str(env, &l, perms);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeLoginError(
        JNIEnv *env, jobject self, jstring error)
{
    Line l;
    begin(&l, "nativeLoginError");
    arg_str(env, &l, error);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeAccessFriendList(
        JNIEnv *env, jobject self)
{
    Line l;
    begin(&l, "nativeAccessFriendList");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeSetRequestInProgress(
        JNIEnv *env, jobject self, jboolean isProgress)
{
    Line l;
    begin(&l, "nativeSetRequestInProgress");
    arg_bool(&l, isProgress);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeSetFriendListUpdated(
        JNIEnv *env, jobject self, jboolean isUpdated)
{
    Line l;
    begin(&l, "nativeSetFriendListUpdated");
    arg_bool(&l, isUpdated);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeSetInvitableFriendListUpdated(
        JNIEnv *env, jobject self, jboolean isUpdated)
{
    Line l;
    begin(&l, "nativeSetInvitableFriendListUpdated");
    arg_bool(&l, isUpdated);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeProcessViral(
        JNIEnv *env, jobject self, jstring vid)
{
    Line l;
    begin(&l, "nativeProcessViral");
    arg_str(env, &l, vid);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeOnViralRequestCancel(
        JNIEnv *env, jobject self, jstring vid)
{
    Line l;
    begin(&l, "nativeOnViralRequestCancel");
    arg_str(env, &l, vid);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_FacebookInterface_nativeOnViralRequestSuccess(
        JNIEnv *env, jobject self, jstring vid, jstring to)
{
    Line l;
    begin(&l, "nativeOnViralRequestSuccess");
    arg_str(env, &l, vid);
    arg_str(env, &l, to);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.AlertViewHandler ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_AlertViewHandler_nativeOnNegativeButtonPressed(
        JNIEnv *env, jobject self, jstring contextStr)
{
    Line l;
    begin(&l, "nativeOnNegativeButtonPressed");
    arg_str(env, &l, contextStr);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_AlertViewHandler_nativeOnPositiveButtonPressed(
        JNIEnv *env, jobject self, jstring contextStr)
{
    Line l;
    begin(&l, "nativeOnPositiveButtonPressed");
    arg_str(env, &l, contextStr);
    end(env, &l);
}

/* ---- com.prilefen.board_game.engine.DeviceInfo ---- */

JNIEXPORT void JNICALL Java_com_prilefen_board_1game_engine_DeviceInfo_nativeAndroidLollipop(
        JNIEnv *env, jobject self)
{
    Line l;
    begin(&l, "nativeAndroidLollipop");
    end(env, &l);
}
