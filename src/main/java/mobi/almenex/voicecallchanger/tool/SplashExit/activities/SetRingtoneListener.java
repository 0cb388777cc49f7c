/*
 * Asks the user to confirm before changing the ringtone. YES hands over to
 * ConfirmRingtoneListener, which reads adapter and position from this object, and NO just closes
 * the dialog.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class SetRingtoneListener implements View.OnClickListener {
    final AudioListAdapter adapter;
    final int position;

    SetRingtoneListener(AudioListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
        builder.setMessage("Are you sure you want set this sound as your ringtone?");
        builder.setPositiveButton("YES", new ConfirmRingtoneListener(this));
        // NO cancels the dialog and changes nothing.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
