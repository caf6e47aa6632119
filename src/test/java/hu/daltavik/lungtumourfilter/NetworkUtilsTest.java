/*
 * Checks the network helper against the local backend server that the shared setup starts. With
 * Robolectric's default active network, the helper reports a connection and can reach the
 * backend's URL, but not a malformed address. With the active network cleared, both checks fail.
 */
package hu.daltavik.lungtumourfilter;

import android.content.Context;
import android.net.ConnectivityManager;

import hu.daltavik.lungtumourfilter.utils.NetworkUtils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetworkUtilsTest extends AppTestSupport {

    @Test
    public void connectedNetworkReachesAWellFormedAddressOnly() {
        NetworkUtils utils = new NetworkUtils(context());
        assertTrue(utils.isConnected());
        assertTrue(utils.isReachableNetwork(backend.getUrl()));
        assertFalse(utils.isReachableNetwork("no address"));
    }

    @Test
    public void withoutANetworkNothingIsReachable() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnected turns false, and the same backend URL that passes in
        // the test above is reported unreachable.
        shadowOf(manager).setActiveNetworkInfo(null);
        NetworkUtils utils = new NetworkUtils(context());
        assertFalse(utils.isConnected());
        assertFalse(utils.isReachableNetwork(backend.getUrl()));
    }
}
