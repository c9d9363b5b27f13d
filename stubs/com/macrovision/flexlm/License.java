package com.macrovision.flexlm;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HexFormat;

/**
 * Stand-in of the FlexLM library and its licence server (not their code). No licence server is
 * behind it: every check-out is refused with a FlexlmException saying so. It reads no key and
 * grants nothing; only the host ID is real.
 */
public class License {
    public License(VendorInfo vendor, String feature, String version, String source)
            throws FlexlmException {
        throw new FlexlmException(FlexlmConstants.NO_SERVER, "no licence server (FlexLM stand-in): "
                + vendor.getVendorName() + " " + feature + " " + version + " from " + source);
    }

    public void checkin() {
    }

    /**
     * The first hardware address of a network interface of this machine, else its host name.
     */
    public static String getHostID() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (address != null && address.length > 0) {
                    return HexFormat.of().formatHex(address);
                }
            }
        } catch (SocketException e) {
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }
}
