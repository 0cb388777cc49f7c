package mobi.almenex.voicecallchanger.tool.AppContent.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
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

    private final List<Played> played = new CopyOnWriteArrayList<>();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private File root;

    static short tone(int n) {
        return (short) (Math.sin(n * 2 * Math.PI * 440 / 11025) * 8000);
    }

    @Before
    public void setUp() {
        // The microphone: a 440 Hz tone, delivered in real time.
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = tone(n++);
                }
                try {
                    Thread.sleep(size * 1000L / 11025);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(new Played(format.getSampleRate(), data)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        root = new File(Environment.getExternalStorageDirectory(), "VoiceChanger");
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Records for the given time on the app's clock, stops, and waits for the first playback. */
    private MainActivity record(long millis) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.togel_Btn);
        toggle.performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        toggle.performClick();
        waitFor(() -> !played.isEmpty());
        return activity;
    }

    private static short[] readBigEndian(File file) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.BIG_ENDIAN);
        short[] samples = new short[buffer.remaining() / 2];
        buffer.asShortBuffer().get(samples);
        return samples;
    }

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
        record(300);

        File[] temp = new File(root, "TempFile").listFiles();
        assertEquals(1, temp.length);
        short[] recorded = readBigEndian(temp[0]);
        assertTrue(recorded.length > 0);
        for (int i = 0; i < recorded.length; i++) {
            assertEquals(tone(i), recorded[i]);
        }
        assertEquals(1, played.size());
        assertEquals(8000, played.get(0).rate);
        assertArrayEquals(recorded, readNative(played.get(0).data));
    }
}
