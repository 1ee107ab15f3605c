/*
 * Shows the native alert dialog through AlertViewHandler and checks four things: its title,
 * message and button texts, that touching outside it or pressing back leaves it open, and that
 * each button reports its press to the engine along with the context string it was shown with.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.prilefen.bead16.damru.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {

    /**
     * Idles so the posted dialog appears, then returns the most recent dialog, which is the one
     * just shown.
     */
    private static AlertDialog show(String context) {
        AlertViewHandler.showNativeDialog(context, "Leave?", "Sure?", "Yes", "No");
        AppRunner.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void buttonsAnswerNativeAndNothingElseDismisses() {
        AppRunner.launch();
        AlertDialog dialog = show("ctx1");
        assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
        assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The down and up pair at -50,-50 falls outside the dialog's window.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
        dialog.onBackPressed();
        AppRunner.idle();
        // The dialog is still showing after the outside touch and the back press, so neither
        // cancels it.
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertFalse(dialog.isShowing());
        show("ctx2").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        // Only the last two engine calls are compared, so calls made during launch don't matter.
        // Each call carries the context passed to its show().
        assertEquals(Arrays.asList("nativeOnPositiveButtonPressed(ctx1)", "nativeOnNegativeButtonPressed(ctx2)"),
                AppRunner.engine().subList(AppRunner.engine().size() - 2, AppRunner.engine().size()));
    }
}
