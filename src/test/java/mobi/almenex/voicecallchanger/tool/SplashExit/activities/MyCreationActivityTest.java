/*
 * These tests open MyCreationActivity over recordings in VoiceChanger/RecordFile on external
 * storage. setUp writes two recordings whose last-modified times differ, plus a file named
 * recordingdata.mp3 that the list must leave out. Every MediaPlayer source is given a fixed
 * duration, so the list can prepare a player for each row it binds. Ringtone tests register an
 * in-test ContentProvider under the "media" authority, so the activity's MediaStore calls land in
 * a map the test can read. Helpers open the screen and idle the looper, reach views inside bound
 * rows, pick popup menu entries by title and press dialog buttons.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.almenex.voicecallchanger.tool.R;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private File folder;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots across tests; each test has a new external storage folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Every data source reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        folder = new File(Environment.getExternalStorageDirectory(), "VoiceChanger/RecordFile");
        folder.mkdirs();
        older = new File(folder, "20261201_100000#robot!fire_1500.mp3");
        newer = new File(folder, "20261202_100000#bee!null_2500.mp3");
        // The one-byte contents, 1 for older and 2 for newer, let the play and share tests tell by
        // the first byte read which file came through.
        Files.write(older.toPath(), new byte[]{1});
        Files.write(newer.toPath(), new byte[]{2});
        // Byte 3 is never expected: this file must not appear as a row.
        Files.write(new File(folder, "recordingdata.mp3").toPath(), new byte[]{3});
        // Newer is 100,000,000,000 ms later, so newest-first order puts it at position 0 and older
        // at position 1.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_100_000_000_000L);
    }

    private MyCreationActivity open() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView list(MyCreationActivity activity) {
        return activity.findViewById(R.id.rv_creations);
    }

    private View row(MyCreationActivity activity, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // callers use rows already bound after open.
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Picks an item of the row's more-menu popup by its title. */
    private void pickMenuItem(MyCreationActivity activity, int position, String title) {
        row(activity, position, R.id.ivShare).performClick();
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // The loop does not break, so every entry with a matching title is clicked; the
                // position is also passed as the id.
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSavedRecordingsNewestFirstWithoutTheWorkingFile() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every player as it is made, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyCreationActivity activity = open();

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(newer.getName(), ((TextView) row(activity, 0, R.id.tv_file_name)).getText().toString());
        assertEquals(older.getName(), ((TextView) row(activity, 1, R.id.tv_file_name)).getText().toString());
        assertEquals(View.GONE, MyCreationActivity.emptyView.getVisibility());
        // Each bind releases the player of the bind before it.
        assertEquals(2, players.size());
        // END is the state a player enters after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        older.delete();
        newer.delete();

        MyCreationActivity activity = open();

        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, MyCreationActivity.emptyView.getVisibility());
    }

    @Test
    public void playOpensTheFileThroughTheProvider() throws Exception {
        MyCreationActivity activity = open();

        row(activity, 1, R.id.icon_audio_play).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        // First byte 1 proves that row 1 is the older file.
        assertEquals(1, activity.getContentResolver().openInputStream(view.getData()).read());
    }

    /**
     * MediaStore as a device gives it to an app that targets API 22, which may name a row's file by
     * its path; Robolectric's own stands for the later API that refuses that.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Keyed by the id that insert hands out; each stored row is a copy of the values given.
         */
        final Map<Long, ContentValues> rows = new HashMap<>();
        long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.put(nextId, new ContentValues(values));
            // The first insert gets id 1, the next id 2, and so on; the returned URI carries that
            // id.
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // Matches rows whose _data equals the first selection argument; the selection string
            // itself is never read.
            rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString("_data")));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            // Gives the row's mime_type, or null for an unknown id.
            return row == null ? null : row.getAsString("mime_type");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void ringtoneYesSetsTheDefaultRingtoneAndNoLeavesIt() {
        // "media" is the authority of MediaStore URIs, so the activity's inserts and deletes reach
        // this provider.
        LegacyMediaStore media = Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        ContentValues scanned = new ContentValues();
        scanned.put("_data", newer.getAbsolutePath());
        // Pre-inserts the newer file's path as id 1, as a media scan would have.
        media.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, scanned);
        MyCreationActivity activity = open();

        row(activity, 0, R.id.icon_setRingTone).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        row(activity, 0, R.id.icon_setRingTone).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // After Yes, one row remains, with id 2: the row with id 1 for the path was deleted and a
        // new row inserted. The default ringtone URI ends in that id.
        assertEquals(1, media.rows.size());
        ContentValues row = media.rows.get(2L);
        assertEquals(newer.getAbsolutePath(), row.getAsString("_data"));
        assertTrue(row.getAsBoolean("is_ringtone"));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertEquals(2, ContentUris.parseId(ringtone));
        assertEquals("Ringtone Changed", ShadowToast.getTextOfLatestToast());
    }

    /** A MediaStore whose insert fails. */
    public static class RefusingMediaStore extends LegacyMediaStore {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void ringtoneYesKeepsTheDefaultWhenTheMediaStoreRefusesTheFile() {
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        MyCreationActivity activity = open();
        // An existing default, which must survive the refused insert unchanged.
        Uri before = Uri.parse("content://media/internal/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, before);

        row(activity, 0, R.id.icon_setRingTone).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // No toast at all, so the "Ringtone Changed" message only follows a successful insert.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheMoreMenuSendsTheFile() throws Exception {
        MyCreationActivity activity = open();

        // Row 0 is the newer file, whose content byte is 2.
        pickMenuItem(activity, 0, "Share");

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(2, activity.getContentResolver().openInputStream(stream).read());
    }

    @Test
    public void deleteYesRemovesTheFileAndRowAndTheLastShowsTheEmptyView() {
        MyCreationActivity activity = open();

        pickMenuItem(activity, 0, "Delete");
        // No closes the dialog and keeps the file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());

        pickMenuItem(activity, 0, "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, MyCreationActivity.emptyView.getVisibility());

        // After the first delete, row 0 is the older file, the last one left.
        pickMenuItem(activity, 0, "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, MyCreationActivity.emptyView.getVisibility());
    }
}
