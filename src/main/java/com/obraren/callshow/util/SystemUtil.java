/*
 * Sets an audio file as the device's default ringtone or as one contact's ringtone. Both paths
 * first register the file in MediaStore through insertRingtone and then use the content URI it
 * returns. That URI goes either to the system setting through RingtoneManager or to the contact's
 * CUSTOM_RINGTONE column. Any exception is printed and turned into false.
 */
package com.obraren.callshow.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemUtil {

    /**
     * 把音频文件设为系统来电铃声；没有修改系统设置权限或文件不存在时返回 false
     */
    public static boolean setSystemRingtone(Context context, String path) {
        try {
            Uri uri = insertRingtone(context, path);
            if (uri == null) {
                return false;
            }
            // TYPE_RINGTONE changes only the incoming-call ringtone; notification and alarm sounds
            // stay as they are.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把音频文件设为联系人的来电铃声
     */
    public static boolean setRingtoneToContact(String contactId, String path, Context context) {
        try {
            Uri uri = insertRingtone(context, path);
            if (uri == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            // The contact is matched by _ID, and the URI is stored in its string form. An unknown
            // id updates no rows, so the method returns false.
            return context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                    ContactsContract.Contacts._ID + "=?", new String[]{contactId}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the file to the media store as a ringtone: from Android 10 a copy under Ringtones/, before
     * it the file itself, replacing an earlier entry for the same path.
     */
    private static Uri insertRingtone(Context context, String path) throws IOException {
        File file = path == null ? null : new File(path);
        // A null context, a null path, a directory or a missing file all give null, which both
        // callers report as false.
        if (context == null || file == null || !file.isFile()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // IS_RINGTONE marks the entry as a ringtone in MediaStore.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // From Android 10 a new entry is created under Ringtones/ through RELATIVE_PATH, and the
        // file's bytes are copied into it. No existing path is pointed at.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            Uri uri = resolver.insert(contentUri, values);
            if (uri != null) {
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                    // android.os.FileUtils.copy exists only from API 29, which this branch
                    // guarantees. An IOException here goes up to the caller, whose catch returns
                    // false.
                    FileUtils.copy(in, out);
                }
            }
            return uri;
        }
        // Any row for the same absolute path is deleted first, so setting the same file again does
        // not add a second entry.
        resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // Before Android 10 the DATA column points the entry at the file where it lies, so no copy
        // is made.
        return resolver.insert(contentUri, values);
    }
}
