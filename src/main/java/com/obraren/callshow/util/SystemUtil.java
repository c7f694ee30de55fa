package com.obraren.callshow.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;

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
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        } catch (Exception e) {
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
            return context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                    ContactsContract.Contacts._ID + "=?", new String[]{contactId}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds the file to the media store as a ringtone, replacing an earlier entry for the same path.
     */
    private static Uri insertRingtone(Context context, String path) {
        File file = path == null ? null : new File(path);
        if (context == null || file == null || !file.isFile()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        return resolver.insert(contentUri, values);
    }
}
