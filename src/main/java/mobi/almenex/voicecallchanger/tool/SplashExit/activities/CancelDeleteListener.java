/*
 * Dismisses the delete confirmation dialog when NO is pressed. The constructor argument is not
 * stored.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    CancelDeleteListener(PopupMenuItemListener popupItemListener) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
