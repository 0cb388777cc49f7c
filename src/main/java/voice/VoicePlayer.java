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
     * started. The track's buffer holds the whole recording, so the write does not wait for it to
     * play.
     */
    public void run() {
        ByteBuffer data = ByteBuffer.allocate(sampleCount * 2).order(ByteOrder.nativeOrder());
        data.asShortBuffer().put(samples, 0, sampleCount);
        int bufferSize = Math.max(sampleCount * 2, AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        durationSeconds = (double) sampleCount / sampleRate;
        track.write(data, sampleCount * 2, AudioTrack.WRITE_BLOCKING);
        track.play();
        playing = true;
    }

    /** Whether the track still has samples of this playback to play. */
    public boolean isPlaying() {
        AudioTrack current = track;
        return current != null && current.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                && current.getPlaybackHeadPosition() < sampleCount;
    }
}
