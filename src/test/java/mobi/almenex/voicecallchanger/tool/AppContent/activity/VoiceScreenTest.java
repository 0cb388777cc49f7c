/*
 * Robolectric tests that drive the voice screen and the share screen end to end. setUp replaces
 * the microphone with a generated 440 Hz tone, records every AudioTrack write with its sample
 * rate, and records every MediaPlayer created together with the thread it was created on. Tests
 * record through the toggle, then check the PCM files in TempFile and pcmFile, the playback rate
 * for each voice, the effect players, the saved name pattern, and replay from the Activityflag and
 * filename extras. Because playback runs on worker threads, waitFor polls while idling the main
 * looper.
 */
package mobi.almenex.voicecallchanger.tool.AppContent.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mobi.almenex.voicecallchanger.tool.R;
import mobi.almenex.voicecallchanger.tool.SplashExit.activities.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceScreenTest {
    /** One AudioTrack playback: its rate and the bytes written to it. */
    static final class Played {
        final int rate;
        final byte[] data;

        Played(int rate, byte[] data) {
            this.rate = rate;
            this.data = data;
        }
    }

    /**
     * CopyOnWriteArrayList because AudioTrack writes, and so these additions, come from worker
     * threads while the test thread reads the list.
     */
    private final List<Played> played = new CopyOnWriteArrayList<>();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * The thread on which each MediaPlayer was created, compared with the main thread in the
     * effect test.
     */
    private final List<Thread> playerThreads = new CopyOnWriteArrayList<>();
    /**
     * The same VoiceChanger folder the app writes to, resolved against Robolectric's external
     * storage for each test.
     */
    private File root;

    /**
     * Sample n of a 440 Hz sine sampled at 11025 Hz with amplitude 8000, well inside the short
     * range. For example n=0 gives 0, and n=1 gives sin(0.2508)·8000, about 1985. Being
     * deterministic, it lets a test check a recording sample by sample.
     */
    static short tone(int n) {
        return (short) (Math.sin(n * 2 * Math.PI * 440 / 11025) * 8000);
    }

    @Before
    public void setUp() {
        // FileProvider keeps its roots across tests; each test has a new external storage folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The microphone: a 440 Hz tone, delivered in real time in short reads of at most 256.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample index shared across reads, so consecutive reads continue one tone; it
            // starts at 0 for each test because setUp installs a new source.
            int n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // At most 256 samples per read, however large the request.
                int count = Math.min(size, 256);
                for (int i = 0; i < count; i++) {
                    data[offset + i] = tone(n++);
                }
                try {
                    // Sleeps for the real playing time of the samples returned, for example 256
                    // samples give 256000/11025, about 23 ms, so the amount recorded follows the
                    // wall-clock time of the test.
                    Thread.sleep(count * 1000L / 11025);
                } catch (InterruptedException e) {
                    // Keeps the interrupt status set for the caller instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
                return count;
            }
        });
        // Each AudioTrack write becomes one Played entry; the tests count these entries as
        // playbacks.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(new Played(format.getSampleRate(), data)));
        // Every media source reports a 1000 ms duration and no preparation delay, so effect
        // players can prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(shadow);
            playerThreads.add(Thread.currentThread());
        });
        root = new File(Environment.getExternalStorageDirectory(), "VoiceChanger");
    }

    /**
     * Polls up to 500 times every 20 ms, about 10 seconds in all, idling the main looper each
     * round so callbacks posted from worker threads run; a condition still false at the end fails
     * with "timed out".
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Records for the given time, stops, and waits for the first playback. */
    private MainActivity record(long millis) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.togel_Btn);
        // The first click starts recording; the real sleep lets the tone source deliver samples,
        // and idleFor advances the main looper's clock by the same time so timed UI work sees it.
        toggle.performClick();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The second click stops recording; stopping starts a playback on its own, which the wait
        // below relies on.
        toggle.performClick();
        waitFor(() -> !played.isEmpty());
        return activity;
    }

    /**
     * Saved PCM files hold big-endian shorts, the order DataOutputStream writes; an odd trailing
     * byte would be dropped.
     */
    private static short[] readBigEndian(File file) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.BIG_ENDIAN);
        short[] samples = new short[buffer.remaining() / 2];
        buffer.asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Bytes given to AudioTrack are in native order, so they are read back that way.
     */
    private static short[] readNative(byte[] data) {
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        return samples;
    }

    private Played last() {
        return played.get(played.size() - 1);
    }

    @Test
    public void recordThenStopSavesTheToneAndPlaysItAsTheOldPerson() throws Exception {
        record(200);

        File[] temp = new File(root, "TempFile").listFiles();
        // Exactly one raw recording is kept per session.
        assertEquals(1, temp.length);
        short[] recorded = readBigEndian(temp[0]);
        assertTrue(recorded.length > 0);
        // Comparing each index with tone(i) shows no sample was lost, repeated or reordered from
        // the first read on.
        for (int i = 0; i < recorded.length; i++) {
            assertEquals(tone(i), recorded[i]);
        }
        assertEquals(1, played.size());
        // The playback after stopping, before any voice is chosen, runs at 8000 Hz.
        assertEquals(8000, played.get(0).rate);
        assertArrayEquals(recorded, readNative(played.get(0).data));
    }

    @Test
    public void voiceClickReplaysAtItsRateAndSwapsItsIcons() throws Exception {
        MainActivity activity = record(200);

        activity.findViewById(R.id.iv_robot).performClick();
        waitFor(() -> played.size() == 2);

        // The robot voice plays the same bytes at 9000 Hz; only the rate differs.
        assertEquals(9000, last().rate);
        assertArrayEquals(played.get(0).data, last().data);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_robot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_robot_play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_oldperson).getVisibility());
    }

    /**
     * True when any player created from that raw resource is currently started.
     */
    private boolean effectStarted(int raw) {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == raw && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void effectTileStartsItsSoundAndReplaysTheVoiceAtTheVoicesRate() throws Exception {
        MainActivity activity = record(200);
        activity.findViewById(R.id.iv_robot).performClick();
        waitFor(() -> played.size() == 2);

        // The effect tile starts its sound and replays the voice at the chosen voice's rate.
        activity.findViewById(R.id.btn_fire).performClick();
        waitFor(() -> played.size() == 3);

        assertTrue(effectStarted(R.raw.fire));
        assertEquals(9000, last().rate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fire_play).getVisibility());

        // Its playing icon, once the voice has played out, plays the effect and the voice again.
        activity.findViewById(R.id.btn_fire_play).performClick();
        waitFor(() -> played.size() == 4);
        // A second fire player exists, so each replay creates a new effect player rather than
        // restarting the old one.
        assertEquals(2, players.stream().filter(player -> player.getSourceResId() == R.raw.fire).count());
        assertEquals(9000, last().rate);
        // The effect that was still playing is replaced on the main thread, not from a worker.
        for (Thread thread : playerThreads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void backBeforeRecordingLeavesWithoutStartingTheMicrophone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Back before any recording finishes the screen and leaves the toggle unchecked.
        activity.findViewById(R.id.iv_back).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(((ToggleButton) activity.findViewById(R.id.togel_Btn)).isChecked());
    }

    @Test
    public void beeVoiceKeepsItsRateWhenAnEffectIsAdded() throws Exception {
        MainActivity activity = record(200);
        activity.findViewById(R.id.iv_bee).performClick();
        waitFor(() -> played.size() == 2);
        // The bee voice plays at 47000 Hz, and adding the rain effect keeps that rate.
        assertEquals(47000, last().rate);

        activity.findViewById(R.id.btn_rain).performClick();
        waitFor(() -> played.size() == 3);

        assertEquals(47000, last().rate);
    }

    @Test
    public void saveCopiesThePcmAndOpensTheShareScreenOnce() throws Exception {
        // 1500 ms is past the one-second minimum that saving requires.
        MainActivity activity = record(1500);
        activity.findViewById(R.id.iv_robot).performClick();
        activity.findViewById(R.id.btn_fire).performClick();
        waitFor(() -> played.size() == 3);
        // What the MediaRecorder captured while the voice played.
        Files.write(new File(root, "RecordFile/recordingdata.mp3").toPath(), new byte[]{7});

        activity.findViewById(R.id.audio_save).performClick();

        // One PCM copy, byte-identical to the TempFile recording; its name without ".pcm" is the
        // stamp that starts the mp3 name.
        File[] saved = new File(root, "pcmFile").listFiles();
        assertEquals(1, saved.length);
        File[] temp = new File(root, "TempFile").listFiles();
        assertArrayEquals(Files.readAllBytes(temp[0].toPath()), Files.readAllBytes(saved[0].toPath()));
        String stamp = saved[0].getName().replace(".pcm", "");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("path");
        assertTrue(path, path.startsWith(root.getAbsolutePath() + "/RecordFile/" + stamp + "#robot!fire_"));
        // The length sits between the last '_' and the ".mp3" suffix (length minus 4); for example
        // "..._1523.mp3" gives 1523, which must be at least the 1500 ms recorded.
        long ms = Long.parseLong(path.substring(path.lastIndexOf('_') + 1, path.length() - 4));
        assertTrue(String.valueOf(ms), ms >= 1500);

        // A second save of the same recording is refused with a toast.
        activity.findViewById(R.id.audio_save).performClick();
        assertEquals("Already save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveOfARecordingUnderASecondIsRefused() throws Exception {
        MainActivity activity = record(200);

        activity.findViewById(R.id.audio_save).performClick();

        assertEquals("Recording must be atleast 00:01 second.", ShadowToast.getTextOfLatestToast());
        // listFiles returns null for a missing folder, so this also requires pcmFile to exist
        // after recording, even though the save was refused.
        assertEquals(0, new File(root, "pcmFile").listFiles().length);
    }

    /**
     * Writes the samples as big-endian shorts under the stamp used in the filenames below, then
     * opens the voice screen with the same extras the share screen's play button sends.
     */
    private MainActivity replay(String filename, short[] samples) throws Exception {
        new File(root, "pcmFile").mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (short sample : samples) {
            out.writeShort(sample);
        }
        try (FileOutputStream file = new FileOutputStream(new File(root, "pcmFile/20261212_101010.pcm"))) {
            file.write(bytes.toByteArray());
        }
        Intent intent = new Intent().putExtra("Activityflag", true).putExtra("filename", filename);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void savedRecordingReplaysWithItsVoiceAndEffect() throws Exception {
        short[] samples = new short[11025];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = tone(i);
        }
        // Voice lady, effect cheers, stored length 65000 ms.
        MainActivity activity = replay("20261212_101010#lady!cheers_65000", samples);
        waitFor(() -> played.size() == 2 && effectStarted(R.raw.cheers));

        // 65000 ms is 65 seconds, one minute and five seconds, shown as 01:05.
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.mChronometer)).getText().toString());
        for (Played playback : played) {
            // Every playback uses lady's 16000 Hz and the unchanged samples.
            assertEquals(16000, playback.rate);
            assertArrayEquals(samples, readNative(playback.data));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_lady_play).getVisibility());
    }

    @Test
    public void savedRecordingSavesAgainUnderANewStampWithItsLength() throws Exception {
        short[] samples = new short[11025];
        MainActivity activity = replay("20261212_101010#lady!cheers_65000", samples);
        waitFor(() -> played.size() == 2 && effectStarted(R.raw.cheers));
        Files.write(new File(root, "RecordFile/recordingdata.mp3").toPath(), new byte[]{7});

        activity.findViewById(R.id.audio_save).performClick();

        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("path");
        // The new stamp is the text between the last '/' and the '#'.
        String stamp = path.substring(path.lastIndexOf('/') + 1, path.indexOf('#'));
        // The new name keeps the voice, the effect and the stored 65000 ms length rather than
        // measuring the replay.
        assertEquals(root.getAbsolutePath() + "/RecordFile/" + stamp + "#lady!cheers_65000.mp3", path);
        // The saved mp3 holds the single byte written to recordingdata.mp3 before saving.
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(path).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(root, "pcmFile/20261212_101010.pcm").toPath()),
                Files.readAllBytes(new File(root, "pcmFile/" + stamp + ".pcm").toPath()));
    }

    @Test
    public void savedRecordingWithoutEffectReplaysTheVoiceAlone() throws Exception {
        // An effect of "null" means no effect is played.
        replay("20261212_101010#giant!null_2000", new short[11025]);
        waitFor(() -> played.size() == 1);
        // One more idle gives any late effect player a chance to appear before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The giant voice plays once at 30000 Hz, and no player has a raw resource (0 means none).
        assertEquals(30000, played.get(0).rate);
        assertEquals(1, played.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(0, player.getSourceResId());
        }
    }

    @Test
    public void shareScreenSendsTheFileAndReopensItForReplay() throws Exception {
        File saved = new File(root, "RecordFile/20261212_101010#robot!fire_1500.mp3");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", saved.getAbsolutePath())).setup().get();
        assertEquals(saved.getName(), ((TextView) activity.findViewById(R.id.tv_share_name)).getText().toString());

        activity.findViewById(R.id.btn_share).performClick();
        // The chooser intent carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading the content URI back through the resolver shows the provider maps it to the
        // saved file.
        assertArrayEquals(new byte[]{1, 2, 3}, activity.getContentResolver().openInputStream(uri).readAllBytes());

        activity.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("Activityflag", false));
        // The replay name is the file name without ".mp3".
        assertEquals("20261212_101010#robot!fire_1500", play.getStringExtra("filename"));
    }
}
