package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import mobi.almenex.voicecallchanger.tool.AppContent.activity.MainActivity;
import mobi.almenex.voicecallchanger.tool.R;

/**
 * Shown after a save with the saved file's path in extra "path". Share sends the file; play
 * reopens it on the voice screen, which reads the voice, effect and length back from its name.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // A missing "path" extra makes new File throw NullPointerException.
        file = new File(getIntent().getStringExtra("path"));
        ((TextView) findViewById(R.id.tv_share_name)).setText(file.getName());
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                // The share text carries the store page of this app's own package.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured roots.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "mobi.almenex.voicecallchanger.tool.provider", file));
                // Without this grant the receiving app cannot open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Audio using"));
                break;
            case R.id.btn_play:
                // MainActivity parses "<stamp>#<voice>!<effect>_<ms>" from the name without ".mp3".
                intent = new Intent(this, MainActivity.class);
                // Activityflag true makes MainActivity replay the named recording instead of
                // starting empty.
                intent.putExtra("Activityflag", true);
                // The pattern is anchored, so only a final ".mp3" goes: "x#robot!fire_1500.mp3"
                // becomes "x#robot!fire_1500".
                intent.putExtra("filename", file.getName().replaceFirst("\\.mp3$", ""));
                startActivity(intent);
                break;
        }
    }
}
