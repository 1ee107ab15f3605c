/*
 * Shows a modal two-button alert over the gold activity and reports the user's choice back to
 * native code. The dialog is built on the UI thread, while each answer is forwarded on the GL
 * thread through native callbacks. Each callback carries the caller's context string, so the
 * native side can tell dialogs apart. If no dialog can be created, the negative callback runs as
 * if the user had cancelled.
 */
package com.prilefen.board_game.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;

public class AlertViewHandler {
    /**
     * Receiver for the native callbacks; the dialogs themselves are not kept.
     */
    private static AlertViewHandler _alertViewInstance = new AlertViewHandler();

    public static void showNativeDialog (final String context, final String title, final String message, final String confirmText, final String cancelText){
        // Returns without showing anything when there is no activity, so neither callback fires.
        if (gold._staticInstance == null || _alertViewInstance == null || gold._staticInstance.getApplicationContext() == null)
            return;
        gold._staticInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //alert dialog here
                AlertDialog alertDialog;
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder;
                try {
                    // The themed constructor is tried first; where it does not exist, the
                    // NoSuchMethodError falls back to the default theme.
                    builder = new AlertDialog.Builder(gold._staticInstance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                }
                catch(java.lang.NoSuchMethodError e )
                {
                    builder = new AlertDialog.Builder(gold._staticInstance);
                }

                builder.setMessage(message)
                        .setTitle(title)
                        .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                gold._staticInstance.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        _alertViewInstance.nativeOnNegativeButtonPressed(context);
                                    }
                                });
                            }
                        })
                        .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gold._staticInstance.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Log.e("Inderpal", context);
                                        _alertViewInstance.nativeOnPositiveButtonPressed(context);
                                    }
                                });
                            }
                        });
                // Create the AlertDialog object
                alertDialog = builder.create();
                if(alertDialog != null)
                {
                    // Neither the back key nor an outside touch closes the dialog, so only the two
                    // buttons end it.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    // The buttons exist only after show(), so the red colouring is applied in the
                    // show listener.
                    alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {

                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);

                        }
                    });
                    alertDialog.show();
                }
                else
                {
                    // A dialog that could not be created is reported to the native side as a
                    // negative answer.
                    gold._staticInstance.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _alertViewInstance.nativeOnNegativeButtonPressed(context);
                        }
                    });
                }
            }
        });
    }

    private native void nativeOnNegativeButtonPressed (String contextStr);
    private native void nativeOnPositiveButtonPressed (String contextStr);
}
