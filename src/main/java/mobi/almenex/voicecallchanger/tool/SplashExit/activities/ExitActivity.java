package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AppListAdapter2;
import config.AppConfig;
import mobi.almenex.voicecallchanger.tool.R;

/**
 * Opened by back on the home screen. It shows the more-apps list and asks to exit: Yes returns
 * RESULT_OK, which makes the home screen finish too; No only closes this screen.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_exit_apps);
        // Three tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Shows the static list as it is now. It stays empty until the more-apps answer has been
        // put into it.
        recyclerView.setAdapter(new AppListAdapter2(this, AppConfig.moreAppList));
        findViewById(R.id.btn_exit_yes).setOnClickListener(this);
        findViewById(R.id.btn_exit_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_exit_yes) {
            // Only Yes sets a result. No and back leave RESULT_CANCELED, so the home screen stays
            // open.
            setResult(RESULT_OK);
        }
        finish();
    }
}
