package com.zenbevio.u3d;

import android.os.Build;

public class CheckAdopt {

    /**
     * "true" when any ABI the device supports is an x86 one, else "false".
     */
    public static String IsX86Support() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Prefix match, so both "x86" and "x86_64" count.
            if (abi.startsWith("x86")) {
                return "true";
            }
        }
        return "false";
    }

    /**
     * The first, most preferred ABI, e.g. "arm64-v8a".
     */
    public static String getCPUABI() {
        return Build.SUPPORTED_ABIS[0];
    }
}
