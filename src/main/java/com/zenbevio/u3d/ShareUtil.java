package com.zenbevio.u3d;

import android.content.Intent;

public class ShareUtil {

    /**
     * Opens the system share chooser for the text.
     */
    public static void OnShare(String szText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, szText);
        // A null title lets the system chooser use its default heading.
        ClientActivity.getInstance().startActivity(Intent.createChooser(intent, null));
    }
}
