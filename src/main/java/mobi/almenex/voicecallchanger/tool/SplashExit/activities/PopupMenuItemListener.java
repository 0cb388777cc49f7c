/*
 * Acts on the popup's items by matching their titles. "Delete" opens a YES/NO dialog wired to
 * DeleteConfirmListener and CancelDeleteListener, and "Share" sends the row's file through a
 * chooser. Both titles are compared to literal strings, so the menu resource must use exactly this
 * text. Every click returns true, marking it as consumed.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import java.io.File;

import mobi.almenex.voicecallchanger.tool.R;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final MoreButtonListener moreButtonListener;

    PopupMenuItemListener(MoreButtonListener moreButtonListener) {
        this.moreButtonListener = moreButtonListener;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // Matches only when the item's title equals this exact text.
        if (item.getTitle().equals("Delete")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.moreButtonListener.adapter.context);
            builder.setMessage("Are you sure you want delete this?");
            builder.setPositiveButton("YES", new DeleteConfirmListener(this));
            builder.setNegativeButton("NO", new CancelDeleteListener(this));
            builder.show();
        }
        if (item.getTitle().equals("Share")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            // The text extra is the app name followed by the app's store-listing address, built
            // from its package name.
            intent.putExtra(Intent.EXTRA_TEXT, this.moreButtonListener.adapter.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + this.moreButtonListener.adapter.context.getPackageName());

            File audioFile;
            Uri audioUri;
            // From Android 6.0 (M) a FileProvider content URI is shared, and earlier versions
            // share a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioFile = new File(this.moreButtonListener.adapter.filePaths.get(this.moreButtonListener.position));
                audioUri = FileProvider.getUriForFile(this.moreButtonListener.adapter.context, "mobi.almenex.voicecallchanger.tool.provider", audioFile);
            } else {
                audioUri = Uri.fromFile(new File(this.moreButtonListener.adapter.filePaths.get(this.moreButtonListener.position)));
            }

            // The audio travels as EXTRA_STREAM, alongside the text extra.
            intent.putExtra(Intent.EXTRA_STREAM, audioUri);
            // A chooser lets the user pick the target app on every share.
            this.moreButtonListener.adapter.context.startActivity(Intent.createChooser(intent, "Share Image using"));
        }
        return true;
    }
}
