package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prilefen.board_game.engine.NotificationController;
import com.prilefen.board_game.engine.gold;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** A fresh process has no token controller yet; other tests' launches leave one with its token. */
    @Before
    public void freshTokenController() throws Exception {
        Field instance = NotificationController.class.getDeclaredField("_notificationInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void launchInitialisesEngineAndSyncsDeviceToken() throws Exception {
        ActivityController<Callbreak> app = AppRunner.launch();

        assertSame(app.get(), gold._staticInstance);
        assertSame(app.get(), Callbreak._cbStaticInstance);
        assertTrue(gold.is_app_on_foreground);
        assertTrue(AppRunner.engine().contains("nativeInitControllers()"));
        assertEquals("nativeSyncDeviceToken(" + FirebaseInstanceId.getInstance().getToken() + ")",
                AppRunner.awaitEngine("nativeSyncDeviceToken("));

        app.pause();
        assertTrue(gold.is_app_on_background);
        assertFalse(gold.is_app_on_foreground);
    }
}
