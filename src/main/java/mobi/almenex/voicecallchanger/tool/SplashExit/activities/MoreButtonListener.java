/*
 * Opens the per-row popup menu anchored on the row's share icon. Item clicks go to
 * PopupMenuItemListener, which reads adapter, holder and position back from this object.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import mobi.almenex.voicecallchanger.tool.R;

class MoreButtonListener implements View.OnClickListener {
    final AudioListAdapter adapter;
    final AudioListAdapter.AudioViewHolder holder;
    final int position;

    MoreButtonListener(AudioListAdapter adapter, AudioListAdapter.AudioViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @SuppressLint("RestrictedApi")
    public void onClick(View v) {
        // This PopupMenu is never shown itself. It only inflates the menu and holds the item
        // listener.
        PopupMenu itemMenu = new PopupMenu(this.adapter.context, this.holder.shareButton);
        itemMenu.getMenuInflater().inflate(R.menu.creation_popup_menu, itemMenu.getMenu());
        itemMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this));

        // MenuPopupHelper is a restricted appcompat class, which is why the lint warning is
        // suppressed. It displays the same MenuBuilder with forced icons, which a plain PopupMenu
        // does not offer.
        MenuPopupHelper popup = new MenuPopupHelper(this.adapter.context, (MenuBuilder) itemMenu.getMenu(), this.holder.shareButton);
        popup.setForceShowIcon(true);
        popup.show();
    }
}
