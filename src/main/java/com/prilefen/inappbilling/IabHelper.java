/*
 * Binds the Play Store in-app billing service and keeps its interface in mService for subclasses.
 * startSetup starts the bind, and the ServiceConnection sets mService when the service connects
 * and clears it on disconnect. mService is therefore null until the connection arrives and again
 * after it drops.
 */
package com.prilefen.inappbilling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Binds the Play Store billing service and keeps its interface in mService for subclasses that
 * query it.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * The application context, so the binding is not tied to the lifetime of one activity.
     */
    protected Context mContext;
    protected IInAppBillingService mService;
    /**
     * True only after bindService succeeded; a failed bind leaves it false, so startSetup can try
     * again.
     */
    private boolean mBound = false;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Billing service connected: " + name);
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Billing service disconnected: " + name);
            mService = null;
        }
    };

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /** Binds the billing service; mService is set once the connection reports it. */
    public void startSetup() {
        if (mBound) {
            Log.d(TAG, "startSetup: already bound");
            return;
        }
        Intent serviceIntent = new Intent(BIND_ACTION);
        // Setting the package makes the intent explicit, and newer Android releases reject
        // implicit intents in bindService.
        serviceIntent.setPackage(STORE_PACKAGE);
        mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "startSetup: bindService returned " + mBound);
    }
}
