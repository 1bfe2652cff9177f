/*
 * Looks up the MAC address for an IP in the kernel's ARP table by reading /proc/net/arp line by
 * line. It returns null when the IP is null, is not listed, or the file cannot be read. It also
 * returns null when the matched row's hardware field is not six colon-separated pairs.
 */
package com.lorrilor.network;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class GetMACAddress {
    public String getMacFromArpCache(String ip) {
        if (ip == null)
            return null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Columns are separated by runs of spaces; the first is the IP address and the
                // fourth the hardware address.
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    // Basic sanity check
                    String device = splitted[0];
                    if (ip.equals(device)) {
                        String mac = splitted[3];
                        // The first row whose IP matches decides the result: a malformed address
                        // returns null instead of searching later rows.
                        if (mac.matches("..:..:..:..:..:..")) {
                            return mac;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
