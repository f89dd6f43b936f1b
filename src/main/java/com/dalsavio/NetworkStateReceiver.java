/*
 * Reacts to a connectivity broadcast that carries extras. When the active network is connected and
 * a stored FCM token exists but is not yet marked as sent, it posts a local "token_send" broadcast
 * for any in-app receiver registered for that action. When there is no connection, it only logs.
 * Exceptions are printed and passed to ErrorLogger rather than thrown out of onReceive.
 */
package com.dalsavio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.HelperLib.SessionManage;

import common.util.logging.ErrorLogger;

public class NetworkStateReceiver extends BroadcastReceiver {

    SessionManage session;
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if(intent.getExtras() != null)
        {
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {

                    // A new SessionManage is built on each connected broadcast, so the field only
                    // holds the latest one.
                    session = new SessionManage(context);
                    // An empty token means there is nothing to send, so no broadcast goes out.
                    if (!session.getFcmToken().isEmpty()) {
                        if (!session.isTokenSent()) {

                            Intent tokenSendIntent = new Intent("token_send");
                            tokenSendIntent.putExtra("success_dialog", false);
                            tokenSendIntent.putExtra("progressNeed", false);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(tokenSendIntent);

                        }
                    }
                } else if (intent.getBooleanExtra("noConnectivity", false)) {
                    Log.d("NetworkStateReceiver", "There's no network connectivity");
                }
            }
            catch (NullPointerException ex) {
                ex.printStackTrace();
                ErrorLogger.logException(ex);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.logException(ex);
            }
        }
    }
}
