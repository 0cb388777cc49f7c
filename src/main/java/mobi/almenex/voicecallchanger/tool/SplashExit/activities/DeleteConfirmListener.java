/*
 * Handles YES in the delete dialog. It deletes the row's file from disk, drops its path from the
 * adapter's list, refreshes the list, and shows the activity's empty view once the last entry is
 * gone.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final PopupMenuItemListener popupItemListener;

    DeleteConfirmListener(PopupMenuItemListener popupItemListener) {
        this.popupItemListener = popupItemListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        File file = new File(this.popupItemListener.moreButtonListener.adapter.filePaths.get(this.popupItemListener.moreButtonListener.position));
        // A missing file is skipped, but its path is still removed from the list below.
        if (file.exists()) {
            file.delete();
        }
        this.popupItemListener.moreButtonListener.adapter.filePaths.remove(this.popupItemListener.moreButtonListener.position);
        // A full refresh rebinds every row, so each row gets new listeners holding its shifted
        // position.
        this.popupItemListener.moreButtonListener.adapter.notifyDataSetChanged();
        if (this.popupItemListener.moreButtonListener.adapter.filePaths.size() == 0) {
            // emptyView is a static field on MyCreationActivity.
            MyCreationActivity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
