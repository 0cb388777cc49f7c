/*
 * Binds a list of AppInfo entries to RecyclerView tiles: each tile is inflated from app_item,
 * shows the entry's name, and on tap starts an ACTION_VIEW intent for the entry's store link. The
 * list is stored as passed, not copied, and the activity is started from the constructor's
 * context.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mobi.almenex.voicecallchanger.tool.R;
import model.AppInfo;

/**
 * Shows one tile per promoted app with its name. A tap opens the app's store page.
 */
public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppViewHolder> {
    /**
     * Used to start the store page, so taps go through the context given at construction rather
     * than the tile's view.
     */
    private final Context context;
    private final ArrayList<AppInfo> apps;

    public AppListAdapter2(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Final so the click listener captures this position's entry; the listener is replaced on
        // every bind, so a recycled holder opens the link of the entry it now shows.
        final AppInfo app = apps.get(position);
        holder.nameView.setText(app.getAppName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getStoreLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            // The app_item layout must contain a TextView with id tv_app_name, or the cast or a
            // later setText fails.
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }
}
