/*
 * Static helpers that ClientActivity's native-command handler calls to open links, share text to a
 * messaging app, read and write the clipboard, report device facts, and pick, crop and save a
 * photo. The photo path runs across three calls that share the static m_PhotoName. OpenPhoto sets
 * the name and starts the gallery with request 1000. The picked image then goes to startPhotoZoom
 * with request 1001. The cropped bitmap goes to SaveBitmap, which writes the file under that name
 * and reports its path to the game as CMD_PHOTO_RESULT. A second OpenPhoto before the save changes
 * the name that the save uses.
 */
package com.zenbevio.u3d;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Device helpers behind the commands of ClientActivity.OnCallNative.
 */
public class Device {

    // File name the next saved photo gets; set by OpenPhoto.
    static String m_PhotoName = "photo.png";

    public static void StartAction(Activity activity, String szUrl) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl)));
    }

    public static void ClipDataToClipboard(Activity activity, String szText) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only a description of the clip; the clip holds the text as plain
        // text.
        cm.setPrimaryClip(ClipData.newPlainText("text", szText));
    }

    public static String GetTextFromClipboard(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // With no clip or an empty clip, the method returns "" so the caller never gets null.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText turns a non-text item, such as a URI, into text; the null check still
        // guards the result.
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text == null ? "" : text.toString();
    }

    public static String GetOSVersion() {
        // This is the user-visible release string, not the numeric SDK_INT.
        return Build.VERSION.RELEASE;
    }

    /**
     * The IMEI where READ_PHONE_STATE is granted and the phone gives it, else ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        // szId stays null without the permission, so the code falls through to ANDROID_ID.
        String szId = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                szId = tm.getDeviceId();
            } catch (Exception e) {
                // Since API 29 only privileged apps may read it.
                Log.i("Client", "getDeviceId: " + e);
            }
        }
        // isEmpty covers both null and "". A missing permission, a thrown call and a phone with no
        // device id all end in ANDROID_ID.
        if (TextUtils.isEmpty(szId)) {
            szId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return szId;
    }

    public static String getLanguageCode() {
        // This is the ISO language code of the default locale, for example "pt" for a pt_BR
        // locale.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        // This is the country part of the default locale, for example "BR". It is "" when the
        // locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static void OpenWhatsApp(Activity activity, String szText) {
        try {
            // Uri.encode percent-encodes the text so that spaces and "&" cannot break the query.
            // For example, "join room 7 & win" becomes "join%20room%207%20%26%20win".
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=" + Uri.encode(szText))));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the scheme, the user sees a short toast instead of an
            // exception.
            ClientActivity.showToast("WhatsApp is not installed", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the gallery (request 1000); ClientActivity.onActivityResult then crops and saves.
     * An empty name means photo.png.
     */
    public static void OpenPhoto(String szName) {
        // The name is stored now because the file is only written later, in SaveBitmap, after the
        // pick and crop results come back.
        m_PhotoName = TextUtils.isEmpty(szName) ? "photo.png" : szName;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ClientActivity.getInstance().startActivityForResult(intent, 1000);
    }

    public static void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // This lets the cropping app read the picked content URI, which it could not otherwise
        // open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX and aspectY of 1 ask for a square selection, and the next two extras scale the
        // result to 256 by 256 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        // return-data asks the cropper to return the bitmap in the result's "data" extra instead
        // of writing a file.
        intent.putExtra("return-data", true);
        ClientActivity.getInstance().startActivityForResult(intent, 1001);
    }

    public static void SaveBitmap(Bitmap bitmap) throws IOException {
        // The path is inside the app's private files directory, and a file that already has this
        // name is overwritten.
        File file = new File(ClientActivity.getInstance().getFilesDir(), m_PhotoName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is sent only after try-with-resources has closed the stream, so the game never
        // reads a partly written file.
        NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, file.getAbsolutePath());
    }
}
