package voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays the recorded samples as mono 16-bit PCM at sampleRate. The recording is 11025 Hz, so a
 * lower rate sounds slower and deeper and a higher one faster and higher. The track and the
 * playing flag are shared, so the screen can stop whatever is playing.
 */
public class VoicePlayer {
    public static AudioTrack track;
    public static boolean playing;
    /** Length of the last playback in seconds: sampleCount / sampleRate. */
    public static double durationSeconds;

    public int sampleRate;
    public int sampleCount;
    public short[] samples;

    /**
     * Starts playing samples[0..sampleCount) on the music stream and returns once playback has
     * started; the samples are fed to the track from a thread of their own. Stopping the track
     * ends that feed.
     */
    public void run() {
        // Two bytes per sample in native order, as AudioTrack reads 16-bit PCM: 11025 samples take
        // 22050 bytes.
        final ByteBuffer data = ByteBuffer.allocate(sampleCount * 2).order(ByteOrder.nativeOrder());
        data.asShortBuffer().put(samples, 0, sampleCount);
        // The buffer is only the minimum size, so stream mode with the blocking write below feeds
        // the samples in over time.
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
        // Replaces whatever track the shared field held, so the screen can only stop the newest
        // playback.
        track = audioTrack;
        // For example, 11025 samples at 8000 Hz last about 1.38 s.
        durationSeconds = (double) sampleCount / sampleRate;
        audioTrack.play();
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioTrack.write(data, data.remaining(), AudioTrack.WRITE_BLOCKING);
            }
        }).start();
    }

    /** Whether the track has samples of this playback still to play. */
    public boolean isPlaying() {
        AudioTrack current = track;
        // The head position counts frames, and mono makes them equal to samples. The shared track
        // is compared against this player's sampleCount.
        return current != null && current.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                && current.getPlaybackHeadPosition() < sampleCount;
    }
}
