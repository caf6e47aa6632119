/*
 * Answers connectivity questions for a given Context through ConnectivityManager. isConnected
 * checks for an active, connected network. isReachableNetwork adds a URL check on top of that and
 * logs each outcome.
 */
package hu.daltavik.lungtumourfilter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.URL;

public class NetworkUtils {

    private final String LOG_TAG = getClass().getSimpleName();
    private Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns true when a network is connected and the URL parses; openConnection only creates the
     * URLConnection object and makes no request to the server.
     */
    public boolean isReachableNetwork(String urlEndPoint) {
        boolean isReachable = false;
        if (isConnected()) {
            try {
                // A malformed URL throws here and ends as false through the catch below.
                URL urlServer = new URL(urlEndPoint);
                urlServer.openConnection();
                isReachable = true;
            } catch (Exception e) {
                // treated as unreachable
            }
        }

        Log.d(LOG_TAG, "isReachableNetwork: " + isReachable);

        return isReachable;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no default network exists, which counts as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = (networkInfo != null && networkInfo.isConnected());

        Log.d(LOG_TAG, "isConnected: " + isConnected);

        return isConnected;
    }
}
