package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Registers the chosen file with MediaStore, flagged as ringtone, notification, alarm and music,
 * and makes it the default phone ringtone.
 */
class ConfirmRingtoneListener implements DialogInterface.OnClickListener {
    final SetRingtoneListener setRingtoneListener;

    ConfirmRingtoneListener(SetRingtoneListener setRingtoneListener) {
        this.setRingtoneListener = setRingtoneListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        File file = new File(this.setRingtoneListener.adapter.filePaths.get(this.setRingtoneListener.position));
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", file.getName());
        // The duration is a fixed value and is not read from the file.
        values.put("_size", Long.valueOf(file.length()));
        values.put("mime_type", "audio/*");
        values.put("duration", Integer.valueOf(230));
        values.put("is_ringtone", Boolean.valueOf(true));
        values.put("is_notification", Boolean.valueOf(true));
        values.put("is_alarm", Boolean.valueOf(true));
        values.put("is_music", Boolean.valueOf(true));

        Uri newUri = Uri.parse(setRingtoneListener.adapter.filePaths.get(setRingtoneListener.position));
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // Removes any existing MediaStore row for the same path first, so the insert does not
        // create a duplicate entry.
        this.setRingtoneListener.adapter.context.getContentResolver().delete(uri, "_data=?", new String[]{file.getAbsolutePath()});

        Uri newUri2 = this.setRingtoneListener.adapter.context.getContentResolver().insert(uri, values);

        // Type 1 is RingtoneManager.TYPE_RINGTONE. If the insert returned null, the default is
        // left as it was.
        if (newUri2 != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this.setRingtoneListener.adapter.context, 1, newUri2);
            Toast.makeText(this.setRingtoneListener.adapter.context, "Ringtone Changed", 0).show();
        }
    }

}
