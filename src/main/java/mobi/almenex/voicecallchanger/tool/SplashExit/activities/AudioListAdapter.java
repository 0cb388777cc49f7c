/*
 * Shows audio files as a RecyclerView list, one row per path, with the file name and three
 * buttons. Play opens the file in another app through a VIEW intent. The ringtone button goes
 * through SetRingtoneListener to a confirm dialog. The share icon opens a popup through
 * MoreButtonListener. Those listeners keep a reference to this adapter and read its
 * package-visible context and filePaths, and DeleteConfirmListener edits that list in place.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.almenex.voicecallchanger.tool.R;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    /**
     * Used by the listeners to start activities, build dialogs and reach the content resolver.
     */
    Context context;
    ArrayList<String> checkedItems = new ArrayList<>();
    /**
     * Paths indexed by adapter position. This is the caller's own list object, so removals made by
     * DeleteConfirmListener change it for the caller too.
     */
    ArrayList<String> filePaths;
    /**
     * Keeps only the player from the latest bind so that the next bind can release it.
     */
    private MediaPlayer player;

    public AudioListAdapter(Context context, ArrayList<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_item,parent,false);
        return new AudioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {

        // A new MediaPlayer is created and prepared on every bind and replaces the previous one in
        // the field, which is released. It is set to loop but is never started here.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // If the path cannot be opened, the exception is only printed and binding carries on.
        try {
            player.setDataSource(filePaths.get(position));
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setLooping(true);

        holder.fileNameView.setSelected(true);
        // Only the last path segment is shown, so "/a/b/clip.mp3" displays as "clip.mp3".
        holder.fileNameView.setText(new File(filePaths.get(position)).getName());
        holder.playButton.setImageResource(R.drawable.icon_video_play);

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                File file = new File(filePaths.get(position));

                Uri audioUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    audioUri = FileProvider.getUriForFile(
                            context,
                            "mobi.almenex.voicecallchanger.tool.provider", file);
                } else {
                    audioUri = Uri.fromFile(file);
                }

                intent.setDataAndType(audioUri,"audio/*");
                // Lets the receiving app read the content URI for this one intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });

        // Each listener captures the position this row was bound at and looks up the path again
        // when clicked.
        holder.ringtoneButton.setOnClickListener(new SetRingtoneListener(this, position));

        holder.shareButton.setOnClickListener(new MoreButtonListener(this, holder, position));
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    /**
     * Caches the row's views. The share icon also anchors the popup menu.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder{
        ImageView shareButton;
        TextView fileNameView;

        ImageView playButton;

        ImageView ringtoneButton;

        public AudioViewHolder(View itemView) {
            super(itemView);
            shareButton =  (ImageView) itemView.findViewById(R.id.ivShare);
            fileNameView = (TextView) itemView.findViewById(R.id.tv_file_name);
            playButton = (ImageView) itemView.findViewById(R.id.icon_audio_play);
            ringtoneButton = (ImageView) itemView.findViewById(R.id.icon_setRingTone);
        }
    }
}
