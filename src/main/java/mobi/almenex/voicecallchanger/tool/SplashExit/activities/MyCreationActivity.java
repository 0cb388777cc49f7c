/*
 * Scans VoiceChanger/RecordFile under external storage for .mp3 recordings, sorts them by
 * modification time, and hands their absolute paths to AudioListAdapter in a vertical list. The
 * static emptyView is reassigned on every onCreate, so it always points at the most recently
 * created screen's view.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import mobi.almenex.voicecallchanger.tool.R;

/**
 * Lists the saved recordings, newest first. The recorder's working file recordingdata.mp3 in the
 * same folder is left out.
 */
public class MyCreationActivity extends AppCompatActivity {
    /** Shown while there is nothing to list; DeleteConfirmListener shows it after the last delete. */
    public static View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Must be assigned before the adapter is built, since the delete listener reaches the view
        // through this static field.
        emptyView = findViewById(R.id.tv_empty);
        ArrayList<String> filePaths = listRecordings();
        emptyView.setVisibility(filePaths.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_creations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AudioListAdapter(this, filePaths));
    }

    private ArrayList<String> listRecordings() {
        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile").listFiles();
        ArrayList<File> recordings = new ArrayList<>();
        // A null result is treated as an empty folder, which leaves the list empty and the empty
        // view visible.
        for (File file : files == null ? new File[0] : files) {
            // The suffix check is case sensitive, so a file ending in ".MP3" is not listed.
            if (file.getName().endsWith(".mp3") && !file.getName().equals("recordingdata.mp3")) {
                recordings.add(file);
            }
        }
        Collections.sort(recordings, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Comparing second against first puts the larger timestamp first; Long.compare
                // avoids the overflow that subtracting two longs and casting to int could give.
                // Files with equal times keep their listing order, since Collections.sort is
                // stable.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        ArrayList<String> filePaths = new ArrayList<>();
        for (File recording : recordings) {
            filePaths.add(recording.getAbsolutePath());
        }
        return filePaths;
    }
}
