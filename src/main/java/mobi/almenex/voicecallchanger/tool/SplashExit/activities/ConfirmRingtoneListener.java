/*
 * Handles YES in the ringtone dialog by registering the row's file in the MediaStore audio table
 * and making it the default phone ringtone. It first deletes any row with the same _data path and
 * then inserts a fresh one, so repeating this on one file does not pile up entries. The URI
 * returned by the insert is what becomes the default. Adapter and position are read through
 * SetRingtoneListener.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

class ConfirmRingtoneListener implements DialogInterface.OnClickListener {
    final SetRingtoneListener setRingtoneListener;

    ConfirmRingtoneListener(SetRingtoneListener setRingtoneListener) {
        this.setRingtoneListener = setRingtoneListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        File file = new File(this.setRingtoneListener.adapter.filePaths.get(this.setRingtoneListener.position));
        ContentValues values = new ContentValues();
        // _data holds the absolute path, and the same string is the key for the delete below.
        values.put("_data", file.getAbsolutePath());
        values.put("title", file.getName());
        // The duration is a fixed value and is not read from the file.
        values.put("_size", file.length());
        values.put("mime_type", "audio/*");
        values.put("duration", 230);
        // These flags make the entry selectable as a ringtone, notification, alarm and music.
        values.put("is_ringtone", true);
        values.put("is_notification", true);
        values.put("is_alarm", true);
        values.put("is_music", true);

        // Picks the audio content URI that matches the storage the path lies on.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // Clears an earlier entry for this path so that the insert does not create a duplicate.
        this.setRingtoneListener.adapter.context.getContentResolver().delete(uri, "_data=?", new String[]{file.getAbsolutePath()});

        Uri insertedUri = this.setRingtoneListener.adapter.context.getContentResolver().insert(uri, values);

        // If the insert returned null, the default is left as it was.
        if (insertedUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this.setRingtoneListener.adapter.context, RingtoneManager.TYPE_RINGTONE, insertedUri);
            Toast.makeText(this.setRingtoneListener.adapter.context, "Ringtone Changed", Toast.LENGTH_SHORT).show();
        }
    }

}
