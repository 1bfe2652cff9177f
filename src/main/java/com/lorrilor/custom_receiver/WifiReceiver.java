/*
 * Handles a broadcast that carries a NetworkInfo extra and, when that network is connected and
 * either fully connected or still obtaining an address, reads the current Wi-Fi connection info
 * from the system WifiManager.
 */
package com.lorrilor.custom_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // An intent without the extra yields null and is ignored, as is a network that is not
        // connected.
        if (netInfo != null && netInfo.isConnected()) {

            NetworkInfo.DetailedState state = netInfo.getDetailedState();

            // OBTAINING_IPADDR is accepted too, so the check passes before an address has been
            // assigned.
            if (state == NetworkInfo
                    .DetailedState.CONNECTED || state == NetworkInfo
                    .DetailedState.OBTAINING_IPADDR) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo info = wifiManager.getConnectionInfo();

                // SSID is read but not used further
                info.getSSID();
            }
        }
    }
}
