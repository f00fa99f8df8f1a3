/*
 * Keeps one shared instance that connects once to the install referrer service. It copies the
 * referrer and its timestamps into fields and then closes the connection. getInfoEx reports those
 * fields as JSON. The fields are filled in asynchronously, so a call to getInfoEx before the
 * callback runs returns code -1, an empty referrer, zero times and false.
 */
package com.zenbevio.u3d;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Reads the Play Store's install referrer once per start.
 */
public class GoogleReferrerHelper {

    private static GoogleReferrerHelper sIns;

    // "" until the referrer is known.
    public String referrerUrl = "";
    /**
     * -1 means setup has not answered yet; after setup this holds the InstallReferrerResponse
     * code.
     */
    int m_ResponseCode = -1;
    long m_ClickTime;
    long m_InstallTime;
    boolean m_Instant;

    public static GoogleReferrerHelper getIns() {
        if (sIns == null) {
            sIns = new GoogleReferrerHelper();
        }
        return sIns;
    }

    public void start(Context context) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                m_ResponseCode = responseCode;
                // Details are read only on OK. Any other code leaves the fields at their defaults,
                // except that the code itself is stored.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        referrerUrl = details.getInstallReferrer();
                        // Both timestamps are in seconds, as their getter names say.
                        m_ClickTime = details.getReferrerClickTimestampSeconds();
                        m_InstallTime = details.getInstallBeginTimestampSeconds();
                        m_Instant = details.getGooglePlayInstantParam();
                    } catch (RemoteException e) {
                        // A failed read is only logged, and the fields keep their defaults.
                        Log.e("Client", "install referrer: " + e);
                    }
                }
                // The connection is ended on every setup answer, successful or not, so it is used
                // for this one read only.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * {code, referrer, clickTime, installTime, instant}.
     */
    public String getInfoEx() {
        return GoogleHelp.json("code", m_ResponseCode, "referrer", referrerUrl,
                "clickTime", m_ClickTime, "installTime", m_InstallTime, "instant", m_Instant).toString();
    }
}
