/*
 * Records the microphone as 16-bit mono PCM, reloads it into a sample array and replays it through
 * VoicePlayer at a preset rate per voice, optionally under a repeating background sound from a raw
 * resource. A record toggle tap runs RecordTask and then LoadPcmTask, which picks a default voice.
 * Voice taps go through setEffectAndIndex to EffectTask, and effect taps go through
 * ApplyEffectTask to applyEffect. Each replay also starts a MediaRecorder on recordingdata.mp3.
 * Saving renames that file to a stamp#voice!effect_millis name beside a PCM copy and opens
 * ShareActivity. Opened with the "Activityflag" extra, the screen parses such a name and replays
 * the saved PCM.
 */
package mobi.almenex.voicecallchanger.tool.AppContent.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import files.FileCopier;
import mobi.almenex.voicecallchanger.tool.R;
import mobi.almenex.voicecallchanger.tool.SplashExit.activities.ShareActivity;
import voice.VoicePlayer;

/**
 * One activity handles every button through onClick. The AnimationListener methods it implements
 * are empty, because the slide-down animation carries its own listener set in initViews.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Taken from the "Activityflag" extra. When true, the screen works on a PCM file under
     * VoiceChanger/pcmFile named by the opening intent rather than on a fresh recording in
     * TempFile. Starting a new recording or pressing back clears it.
     */
    private boolean playingFromFile = false;
    private File tempDir;
    private LinearLayout effectsPanel;
    /**
     * Number of whole 16-bit samples LoadPcmTask read, which is the file length divided by two.
     * runEffectTask hands it to effectProcessor together with samples.
     */
    private int sampleCount;
    /**
     * Filled by LoadPcmTask with one slot more than sampleCount. runEffectTask passes this array
     * reference itself to the processor, so a later load replaces what the next replay sees.
     */
    private short[] samples;
    private VoicePlayer effectProcessor = null;
    /**
     * Static reference set in onCreate. The toasts and LoadPcmTask's finishing check use it as
     * their context.
     */
    public static Activity currentActivity = null;
    /**
     * Static copy of the PCM file that LoadPcmTask loaded last, set on every load.
     */
    public static File lastPcmFile;
    /**
     * Countdown started by startEffectPlayback for the length of the voice while a background
     * effect plays. releaseAudio, stopEffectAudio and startEffectPlayback itself cancel it before
     * anything new starts.
     */
    private CountDownTimer effectTimer = null;
    private ToggleButton recordToggle;
    private String TAG = "MainActivity";
    private ImageView bubbleIcon;
    private ImageView fireIcon;
    private ImageView rainIcon;
    private ImageView evilIcon;
    private ImageView insectIcon;
    private ImageView ghostIcon;
    private ImageView cheersIcon;
    private ImageView fluteIcon;
    private File pcmFile;
    private long pcmFileLength;
    private File pcmFileCopy;
    private int bytesPerSample;
    /**
     * Countdown started by startPlaybackTimer for a voice replay without an effect. Its onFinish
     * stops playback. setEffectAndIndex cancels it, so the finish of an older replay cannot stop a
     * newer one.
     */
    private CountDownTimer recordTimer = null;
    private AudioRecord audioRecord = null;
    private ImageView firePlayIcon;
    private ImageView rainPlayIcon;
    private ImageView evilPlayIcon;
    private ImageView insectPlayIcon;
    private ImageView ghostPlayIcon;
    private ImageView cheersPlayIcon;
    private ImageView flutePlayIcon;
    private ImageView oldPersonIcon;
    private ImageView turtleIcon;
    private ImageView ladyIcon;
    private ImageView rabbitIcon;
    private ImageView littleBoyIcon;
    private ImageView littleGirlIcon;
    private ImageView echoIcon;
    private ImageView snailIcon;
    private ImageView ghostVoiceIcon;
    private ImageView robotIcon;
    private ImageView beeIcon;
    private ImageView giantIcon;
    /**
     * Voice to restore when the screen is opened from a file. onCreate parses it from the file
     * name and LoadPcmTask passes it to selectVoice.
     */
    private String voiceType = "oldperson";
    private ImageView oldPersonPlayIcon;
    private ImageView turtlePlayIcon;
    private ImageView ladyPlayIcon;
    private ImageView rabbitPlayIcon;
    private ImageView littleBoyPlayIcon;
    private ImageView littleGirlPlayIcon;
    private ImageView echoPlayIcon;
    private ImageView snailPlayIcon;
    private ImageView ghostVoicePlayIcon;
    private ImageView robotPlayIcon;
    private ImageView beePlayIcon;
    private ImageView giantPlayIcon;
    private ImageView bubblePlayIcon;
    private ImageView moreEffectsButton;
    private LinearLayout seekBarLayout;
    private SeekBar genderSeekBar;
    private SeekBar speedSeekBar;
    private Chronometer chronometer;
    private ImageView backButton;
    /**
     * yyyyMMdd_HHmmss stamp of the PCM file LoadPcmTask should read. recordAudio sets it for a
     * fresh recording, and LoadPcmTask copies recordingFileName into it when the screen was opened
     * from a file.
     */
    private String recordingStamp = "";
    /**
     * Set true by recordAudio once its read loop ends, and by showPlaybackControls. Each good read
     * clears it. Saving a fresh recording requires it, and onBackPressed uses it to decide between
     * leaving and stopping a live recording.
     */
    private boolean recordingStopped = false;
    private ImageView saveButton;
    /**
     * Armed when a recording or file finishes loading. The first save attempt clears it, so a
     * second tap on save reaches the "Already save" toast instead of renaming again.
     */
    private boolean savePending = false;
    /**
     * Name of the effect applyEffect started last. A play icon replays its effect only when its
     * name matches this value.
     */
    private String currentEffect = "";
    private MediaPlayer mediaPlayer = null;
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    private RelativeLayout mainLayout;
    /**
     * Set by each effect tile tap. While set, setEffectAndIndex and setEffectIndex replay the
     * voice without storing its index, then clear the flag.
     */
    private boolean effectSelectPending = false;
    /**
     * Set when a recording starts. The LoadPcmTask that follows uses it once to select the
     * old-person preset, then clears it.
     */
    private boolean playbackPending = false;
    private MediaRecorder mediaRecorder = null;
    /**
     * Tells prepareRecorder whether to start the MediaRecorder and tells the stop routines whether
     * to stop it. The stop routines reset it to false after stopping.
     */
    private boolean recording = true;
    /**
     * Loop condition of the read loop in recordAudio, which runs on a background thread. The UI
     * thread writes it, and volatile makes that write visible to the loop, so clearing it ends the
     * recording.
     */
    private volatile Boolean recordingActive = false;
    /**
     * VoicePlayer.durationSeconds converted to milliseconds. It sets the length of both countdown
     * timers and the delay before the record toggle is enabled again.
     */
    private long effectDurationMillis = 0;
    private int voiceSampleRate;
    /**
     * Path MediaRecorder writes to, set only when prepareRecorder builds a new recorder. Voice and
     * effect selection clear it.
     */
    private String outputPath;
    private String recordingFileName = "";
    /**
     * Offset that applyEffect seeks the effect player to. It is never changed from 0 in this
     * class, so effects start at their beginning.
     */
    private int seekPosition = 0;
    /**
     * Index of the last voice chosen outside pending mode. applyEffect passes it to setEffectIndex
     * so the voice replays under a new effect.
     */
    private int effectIndex;
    /**
     * True while a reopened file is first replayed. startPlaybackTimer dims the record toggle and
     * re-enables it after the replay's length.
     */
    private boolean buttonDisabled = false;
    /**
     * Set once a recording has been started. onBackPressed leaves straight away while it is false.
     */
    private boolean recordingInProgress = false;
    private String savedEffectName;
    private String lastVoice;
    /**
     * Full path of the last saved mp3, passed to ShareActivity as the "path" extra.
     */
    private String sharedFilePath;
    /**
     * Length in ms written into the saved name. It comes from the opened file name, or from
     * recordingDurationMs when a save happens.
     */
    private long recordedMillis;
    /**
     * Measured length of the recording in ms, set by recordAudio from elapsed time. Save refuses
     * anything up to 1000. A new recording resets it to 0 when it starts.
     */
    private int recordingDurationMs = 0;
    private InterstitialAd interstitialAd;
    /**
     * Effect part of the saved name. resetEffectViews sets it to null, and string concatenation
     * turns null into "null", so a save without an effect ends in "!null_4500.mp3", which onCreate
     * later reads as no effect.
     */
    private String effectName;
    /**
     * When true, EffectTask's onPostExecute skips startPlaybackTimer, because applyEffect already
     * runs its own timer through startEffectPlayback. Voice taps clear it, and effect taps and
     * applyEffect set it.
     */
    private boolean effectTileClicked = false;
    /**
     * Voice part of the saved name. Voice handlers set it, and onCreate sets it from an opened
     * file name.
     */
    private String selectedVoiceName = "";
    /**
     * Set when an opened file name carries an effect other than "null". LoadPcmTask applies that
     * effect once and then clears the flag.
     */
    private boolean hasVoiceEffect=false;

    /**
     * Builds the views and listeners, then checks whether the intent asks to reopen a saved
     * recording. For a reopened file it disables the record toggle, parses the name, shows the
     * length on the chronometer and starts LoadPcmTask, whose onPostExecute restores the voice and
     * effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentActivity = this;
        effectProcessor = new VoicePlayer();
        initViews();
        setupListeners();
        // A VmPolicy built with no detections replaces any VM policy set before, so no VM checks
        // are active for the process afterwards.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        createAppDirectories();

        Intent intent = getIntent();
        // The extra decides the whole mode of the screen. If it is missing, the default of false
        // gives the live recording flow.
        playingFromFile = intent.getBooleanExtra("Activityflag", false);

        // The record toggle is dimmed and disabled here. startPlaybackTimer enables it again once
        // the first replay ends.
        if (playingFromFile) {
            recording = true;
            recordToggle.setAlpha(0.1f);
            recordToggle.setEnabled(false);
            buttonDisabled = true;

            // The name is expected as stamp#voice!effect_millis. Parsing "STAMP#robot!fire_4500"
            // gives recordingFileName "STAMP", voice "robot", effect "fire" and 4500 ms. Each
            // split below indexes [1] without a length check.
            String receivedFileName = intent.getStringExtra("filename");
            // A recording opened from a file skips the live recorder, so this value is set just
            // above the 1000 ms minimum that the save button checks. A file name's own length,
            // parsed below, replaces it, so that a save keeps that length.
            recordingDurationMs = 1005;

            if (receivedFileName != null) {
                String[] fileParts = receivedFileName.split("#");
                recordingFileName = fileParts[0];

                // The second '#' part holds the voice and the rest. The voice goes to both
                // selectedVoiceName, for a later save, and voiceType, for selectVoice at load.
                String[] voiceParts = fileParts[1].split("!");
                this.selectedVoiceName = voiceType = voiceParts[0];

                // The effect and the length are split on '_', so an effect name containing '_'
                // would shift the length into the wrong part.
                String[] effectParts = voiceParts[1].split("_");
                savedEffectName = effectParts[0];
                effectName = savedEffectName;

                // An effect of "null" means the recording was saved without an effect. The check
                // ignores case.
                String voiceEffectFlag = effectParts[0];

                 if(!voiceEffectFlag.equalsIgnoreCase("null")) {
                    Log.e(TAG, "voiceeffectflag if condition--> ");
                    hasVoiceEffect=true;
                }else{
                     Log.e(TAG, "voiceeffectflag else condition--> ");
                     hasVoiceEffect=false;
                 }

                // Replaces the 1005 ms default with the saved length, so a re-save keeps the
                // original duration in its name.
                recordedMillis = Long.parseLong(effectParts[1]);
                recordingDurationMs = (int) recordedMillis;
            }
            savePending = true;
            // The long is narrowed to int through its decimal string. A value beyond int range
            // would throw NumberFormatException here.
            int totalMillis = Integer.parseInt(String.valueOf(recordedMillis));
            SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
            Date time = new Date(totalMillis);
            // Formatting in GMT treats the millisecond count as a duration with no zone offset.
            // For example, 4500 ms shows as "00:04" and 65000 ms shows as "01:05".
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String formattedTime = timeFormat.format(time);

            chronometer.setText(formattedTime);
            // Loads the PCM in the background. Voice and effect restoration happen in the task's
            // onPostExecute.
            new LoadPcmTask().execute();
        }
    }

    /**
     * A fresh interstitial is requested on every resume. The field is replaced, so an ad loaded
     * before the resume is dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd(this);
    }

    /**
     * After super.onDestroy, releaseAudio frees the track, recorder, timers and AudioRecord. The
     * player is released again here because releaseAudio only releases it while it is playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", "onDestroy");
        // Whatever still plays or records is released with the screen, the idle effect player too.
        releaseAudio();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Creates the three working folders under external storage. mkdirs returns false for folders
     * that already exist, and that result is ignored.
     */
    private void createAppDirectories() {
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile").mkdirs();
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/pcmFile").mkdirs();
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/TempFile").mkdirs();
    }

    /**
     * Looks up every view. The layout must contain each ID, or the matching field stays null and
     * setupListeners fails on it.
     */
    private void initViews() {
        //Media Player
        mediaPlayer = new MediaPlayer();
        //animation
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        // Hiding the panel waits for the slide to finish. Setting GONE at the start would cut the
        // animation off.
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The panel is hidden only when the slide-down animation finishes.
                effectsPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //Main view
        effectsPanel = (LinearLayout) findViewById(R.id.ll_custom_layout);
        saveButton = (ImageView) findViewById(R.id.audio_save);
        recordToggle = (ToggleButton) findViewById(R.id.togel_Btn);
        chronometer = findViewById(R.id.mChronometer);
        backButton = findViewById(R.id.iv_back);
        seekBarLayout = findViewById(R.id.ll_all_seekbar);
        genderSeekBar = findViewById(R.id.seekBarGender);
        // Both bars run from 0 to 100. The voice presets set their positions, and in this class
        // their changes only hide the effects panel.
        genderSeekBar.setProgress(0);
        genderSeekBar.setMax(100);
        speedSeekBar = findViewById(R.id.seekBarSpeed);
        speedSeekBar.setProgress(0);
        speedSeekBar.setMax(100);
        //voice filter main click button
        oldPersonIcon = (ImageView) findViewById(R.id.iv_oldperson);
        turtleIcon = (ImageView) findViewById(R.id.iv_turtlespeed);
        ladyIcon = (ImageView) findViewById(R.id.iv_lady);
        rabbitIcon = (ImageView) findViewById(R.id.iv_rabbit);
        littleBoyIcon = (ImageView) findViewById(R.id.iv_littleboy);
        littleGirlIcon = (ImageView) findViewById(R.id.iv_littlegirl);
        moreEffectsButton = findViewById(R.id.iv_more_effects);
        echoIcon = (ImageView) findViewById(R.id.iv_echo);
        snailIcon = (ImageView) findViewById(R.id.iv_snail);
        ghostVoiceIcon = (ImageView) findViewById(R.id.iv_ghost_voice);
        robotIcon = (ImageView) findViewById(R.id.iv_robot);
        beeIcon = (ImageView) findViewById(R.id.iv_bee);
        giantIcon = (ImageView) findViewById(R.id.iv_giant);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main_listner);
        //voice filter select play button
        oldPersonPlayIcon = (ImageView) findViewById(R.id.iv_oldperson_play);
        turtlePlayIcon = (ImageView) findViewById(R.id.iv_turtlespeed_play);
        ladyPlayIcon = (ImageView) findViewById(R.id.iv_lady_play);
        rabbitPlayIcon = (ImageView) findViewById(R.id.iv_rabbit_play);
        littleBoyPlayIcon = (ImageView) findViewById(R.id.iv_littleboy_play);
        littleGirlPlayIcon = (ImageView) findViewById(R.id.iv_littlegirl_play);
        echoPlayIcon = (ImageView) findViewById(R.id.iv_echo_play);
        snailPlayIcon = (ImageView) findViewById(R.id.iv_snail_play);
        ghostVoicePlayIcon = (ImageView) findViewById(R.id.iv_ghost_voice_play);
        robotPlayIcon = (ImageView) findViewById(R.id.iv_robot_play);
        beePlayIcon = (ImageView) findViewById(R.id.iv_bee_play);
        giantPlayIcon = (ImageView) findViewById(R.id.iv_giant_play);

        //sound effect buttons
        bubbleIcon = (ImageView) findViewById(R.id.btn_bubble);
        fireIcon = (ImageView) findViewById(R.id.btn_fire);
        rainIcon = (ImageView) findViewById(R.id.btn_rain);
        evilIcon = (ImageView) findViewById(R.id.btn_evil);
        insectIcon = (ImageView) findViewById(R.id.btn_insect);
        ghostIcon = (ImageView) findViewById(R.id.btn_ghost);
        cheersIcon = (ImageView) findViewById(R.id.btn_cheers);
        fluteIcon = (ImageView) findViewById(R.id.btn_flute);
        //sound effect play buttons
        bubblePlayIcon = (ImageView) findViewById(R.id.btn_bubble_play);
        firePlayIcon = (ImageView) findViewById(R.id.btn_fire_play);
        rainPlayIcon = (ImageView) findViewById(R.id.btn_rain_play);
        evilPlayIcon = (ImageView) findViewById(R.id.btn_evil_play);
        insectPlayIcon = (ImageView) findViewById(R.id.btn_insect_play);
        ghostPlayIcon = (ImageView) findViewById(R.id.btn_ghost_play);
        cheersPlayIcon = (ImageView) findViewById(R.id.btn_cheers_play);
        flutePlayIcon = (ImageView) findViewById(R.id.btn_flute_play);
    }

    /**
     * Every clickable view routes to onClick, which dispatches by view ID. An ID without a
     * listener here is never handled.
     */
    private void setupListeners() {
        //Main onclick
        recordToggle.setOnClickListener(this);
        moreEffectsButton.setOnClickListener(this);
        chronometer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        effectsPanel.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        //sound effect click
        bubbleIcon.setOnClickListener(this);
        fireIcon.setOnClickListener(this);
        rainIcon.setOnClickListener(this);
        evilIcon.setOnClickListener(this);
        insectIcon.setOnClickListener(this);
        ghostIcon.setOnClickListener(this);
        cheersIcon.setOnClickListener(this);
        fluteIcon.setOnClickListener(this);
        //sound effect play click
        bubblePlayIcon.setOnClickListener(this);
        firePlayIcon.setOnClickListener(this);
        rainPlayIcon.setOnClickListener(this);
        evilPlayIcon.setOnClickListener(this);
        insectPlayIcon.setOnClickListener(this);
        ghostPlayIcon.setOnClickListener(this);
        cheersPlayIcon.setOnClickListener(this);
        flutePlayIcon.setOnClickListener(this);
        //voice filter click
        oldPersonIcon.setOnClickListener(this);
        turtleIcon.setOnClickListener(this);
        ladyIcon.setOnClickListener(this);
        rabbitIcon.setOnClickListener(this);
        littleBoyIcon.setOnClickListener(this);
        littleGirlIcon.setOnClickListener(this);
        echoIcon.setOnClickListener(this);
        snailIcon.setOnClickListener(this);
        ghostVoiceIcon.setOnClickListener(this);
        robotIcon.setOnClickListener(this);
        beeIcon.setOnClickListener(this);
        giantIcon.setOnClickListener(this);
        //voice filter play click
        oldPersonPlayIcon.setOnClickListener(this);
        turtlePlayIcon.setOnClickListener(this);
        ladyPlayIcon.setOnClickListener(this);
        littleBoyPlayIcon.setOnClickListener(this);
        rabbitPlayIcon.setOnClickListener(this);
        littleGirlPlayIcon.setOnClickListener(this);
        echoPlayIcon.setOnClickListener(this);
        snailPlayIcon.setOnClickListener(this);
        ghostVoicePlayIcon.setOnClickListener(this);
        robotPlayIcon.setOnClickListener(this);
        beePlayIcon.setOnClickListener(this);
        giantPlayIcon.setOnClickListener(this);

        // Dragging either bar, or a preset moving it, only closes the effects panel.
        genderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hideEffectsPanel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hideEffectsPanel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * A visible effects panel is closed first and nothing else happens. Otherwise the audio is
     * released and the screen is left. While a recording is still running, the toggle is clicked
     * to stop it and the playback controls are shown instead.
     */
    @Override
    public void onBackPressed() {
        if (effectsPanel.getVisibility() == View.VISIBLE) {
            collapseEffectsPanel();
            return;
        }
        // Before any recording the activity finishes here, but the method continues and still
        // releases audio below.
        if (!recordingInProgress) {
            super.onBackPressed();
        }
        // The mode is captured before it is cleared, so the choice below uses the value it had on
        // entry.
        boolean wasPlayingFromFile = playingFromFile;
        releaseAudio();
        if (wasPlayingFromFile) {
            playingFromFile = false;
            super.onBackPressed();
        } else {
            try {
                playingFromFile = false;
                // With nothing recorded yet, the screen has already been left above.
                if (recordingStopped || !recordingInProgress) {
                    super.onBackPressed();
                } else {
                    // Marks playback as stopped before the toggle click, so the stop branch starts
                    // from a quiet state.
                    VoicePlayer.playing = false;
                    recording = false;
                    playbackPending = false;
                    // performClick flips the checked ToggleButton to unchecked and runs onClick's
                    // stop branch. That ends the read loop and queues LoadPcmTask, just as a user
                    // tap would.
                    recordToggle.performClick();
                    showPlaybackControls();
                    collapseEffectsPanel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Requests garbage collection after audio objects are dropped. The runtime may ignore both
        // calls.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Tears down every audio object this screen may hold. Each step has its own try, so one
     * failing release does not skip the rest.
     */
    private void releaseAudio() {
        try {
            if (VoicePlayer.track != null) {
                VoicePlayer.track.flush();
                VoicePlayer.track.stop();
                VoicePlayer.track.release();
                VoicePlayer.track = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The player is released only while it plays. Otherwise the field keeps its object,
            // which onDestroy releases.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timers are only cancelled and keep their references. Cancelling one that has already
        // finished has no effect.
        if (effectTimer != null) {
            effectTimer.cancel();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the back, panel, save and record buttons here. Every click, including these, is then
     * passed to handleVoiceClick and handleEffectClick, whose switches ignore IDs they do not
     * list.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();

        } else if (viewId == R.id.iv_more_effects) {
            // The button toggles the panel. Showing sets VISIBLE before sliding up, and the
            // slide-down listener repeats GONE once the slide ends.
            if (effectsPanel.getVisibility() == View.GONE) {
                effectsPanel.setVisibility(View.VISIBLE);
                effectsPanel.startAnimation(slideUpAnim);
            } else {
                // GONE is set before the slide starts here, unlike hideEffectsPanel, which leaves
                // it to the animation listener.
                effectsPanel.setVisibility(View.GONE);
                effectsPanel.startAnimation(slideDownAnim);
            }

        } else if (viewId == R.id.rl_main_listner) {
            hideEffectsPanel();

        } else if (viewId == R.id.audio_save) {
            File voicefile;
            String timestamp;
            // Saving needs a recording longer than 1 s, and a live AudioRecord and a finished
            // recording unless the screen was opened from a saved file. Each gate shows its own
            // toast.
            if (recordingDurationMs > 1000) {
                if (audioRecord == null && !playingFromFile) {
                    Toast.makeText(MainActivity.currentActivity, "Record first", Toast.LENGTH_SHORT).show();
                } else if (recordingStopped || playingFromFile) {
                    // Both branches do the same save. The second also requires that nothing is
                    // playing, so the VoicePlayer.playing value only picks which copy runs.
                    if(VoicePlayer.playing){
                        if (savePending) {
                            File copyToPath = null;
                            savePending = false;
                            // This is the file MediaRecorder wrote during the last replay. Saving
                            // moves it rather than encoding anything new.
                            voicefile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile/recordingdata.mp3");

                            // One stamp names both the PCM copy and the mp3, so the reopen path
                            // can find the PCM from the mp3's name.
                            String preTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                            try {
                                // The loaded PCM (TempFile after a recording, pcmFile for a reopened
                                // file) is copied under the new stamp. This keeps a reloadable
                                // source beside the encoded file.
                                FileCopier.copy(pcmFile, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/pcmFile/" + preTimestamp + ".pcm"));
                                recordedMillis = recordingDurationMs;
                                // With stamp S, voice "robot", effect "fire" and 4500 ms, this
                                // gives RecordFile/S#robot!fire_4500.mp3. The next line stores the
                                // same string for ShareActivity.
                                copyToPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile/" + preTimestamp + "#" + selectedVoiceName + "!" + effectName + "_" + recordedMillis + ".mp3");
                                sharedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile/" + preTimestamp + "#" + selectedVoiceName + "!" + effectName + "_" + recordedMillis + ".mp3";

                            } catch (IOException e) {
                                e.printStackTrace();
                                recordToggle.setEnabled(true);
                                handleVoiceClick(view);
                                handleEffectClick(view);
                            }
                            // renameTo reports failure by returning false rather than throwing.
                            // That is why success is judged by the file's existence below.
                            try {
                                voicefile.renameTo(copyToPath);
                            } catch (Exception exception) {
                            }
                            // Success is judged by the renamed file being there.
                            if (copyToPath != null && copyToPath.exists()) {
                                Toast.makeText(MainActivity.currentActivity, "Save Successfully", Toast.LENGTH_SHORT).show();
                                shareRecording();
                                return;
                            }
                            // The rename did not produce the file. The toggle is enabled and
                            // control falls through to the toast below.
                            recordToggle.setEnabled(true);
                        }
                    }else{
                        if (savePending && !VoicePlayer.playing) {
                            File path2 = null;
                            savePending = false;
                            voicefile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile/recordingdata.mp3");
                            timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            try {
                                // Same steps as the branch above, using a stamp taken at this
                                // moment.
                                FileCopier.copy(pcmFile, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/pcmFile/" + timestamp + ".pcm"));
                                recordedMillis = recordingDurationMs;
                                path2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile/" + timestamp + "#" + selectedVoiceName + "!" + effectName + "_" + recordedMillis + ".mp3");
                                sharedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/RecordFile/" + timestamp + "#" + selectedVoiceName + "!" + effectName + "_" + recordedMillis + ".mp3";
                            } catch (IOException e) {
                                e.printStackTrace();
                                recordToggle.setEnabled(true);
                                handleVoiceClick(view);
                                handleEffectClick(view);
                            }
                            try {
                                voicefile.renameTo(path2);
                            } catch (Exception exception) {
                            }
                            if (path2 != null && path2.exists()) {
                                Toast.makeText(MainActivity.currentActivity, "Save Successfully", Toast.LENGTH_SHORT).show();
                                shareRecording();
                                return;
                            }
                            recordToggle.setEnabled(true);
                        }
                    }
                    // Reached when savePending was already cleared, or when a save attempt did not
                    // produce the renamed file.
                    Toast.makeText(MainActivity.currentActivity, "Already save", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh recording exists but its read loop has not ended, so there is
                    // nothing finished to save.
                    Toast.makeText(MainActivity.currentActivity, "Please stop audio", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The duration check runs before every other gate, so a reopened file passes it
                // only through its 1005 ms default or its parsed length.
                Toast.makeText(MainActivity.currentActivity, "Recording must be atleast 00:01 second.", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.togel_Btn) {
            // isChecked already holds the state after the tap, so unchecked means the user has
            // just stopped recording.
            if (!recordToggle.isChecked()) {
                Log.e(TAG, "onClick: togel_Btn Else");
                // The load is queued before the loop is told to stop. AsyncTask.execute uses a
                // serial executor, so LoadPcmTask's background work waits until RecordTask's
                // recordAudio has left its loop and closed the file.
                new LoadPcmTask().execute();
                recordingActive = false;
                chronometer.setVisibility(View.VISIBLE);
                oldPersonIcon.setVisibility(View.VISIBLE);
                turtleIcon.setVisibility(View.VISIBLE);
                ladyIcon.setVisibility(View.VISIBLE);
                littleBoyIcon.setVisibility(View.VISIBLE);
                rabbitIcon.setVisibility(View.VISIBLE);
                littleGirlIcon.setVisibility(View.VISIBLE);
                echoIcon.setVisibility(View.VISIBLE);
                snailIcon.setVisibility(View.VISIBLE);
                moreEffectsButton.setVisibility(View.VISIBLE);
                ghostVoiceIcon.setVisibility(View.VISIBLE);
                robotIcon.setVisibility(View.VISIBLE);
                beeIcon.setVisibility(View.VISIBLE);
                giantIcon.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                chronometer.stop();
                Log.e(TAG, "click out--> ");
            } else {
                // Starting a recording resets the measured length, so the save gate fails until
                // recordAudio sets a new value.
                recordingDurationMs = 0;
                if(effectsPanel.getVisibility() == View.VISIBLE){
                    collapseEffectsPanel();
                }
                Log.e(TAG, "onClick: togel_Btn IF");
                chronometer.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                oldPersonIcon.setVisibility(View.GONE);
                turtleIcon.setVisibility(View.GONE);
                ladyIcon.setVisibility(View.GONE);
                littleBoyIcon.setVisibility(View.GONE);
                rabbitIcon.setVisibility(View.GONE);
                littleGirlIcon.setVisibility(View.GONE);
                echoIcon.setVisibility(View.GONE);
                snailIcon.setVisibility(View.GONE);
                moreEffectsButton.setVisibility(View.GONE);
                ghostVoiceIcon.setVisibility(View.GONE);
                robotIcon.setVisibility(View.GONE);
                beeIcon.setVisibility(View.GONE);
                giantIcon.setVisibility(View.GONE);

                oldPersonPlayIcon.setVisibility(View.GONE);
                turtlePlayIcon.setVisibility(View.GONE);
                ladyPlayIcon.setVisibility(View.GONE);
                littleBoyPlayIcon.setVisibility(View.GONE);
                rabbitPlayIcon.setVisibility(View.GONE);
                littleGirlPlayIcon.setVisibility(View.GONE);
                echoPlayIcon.setVisibility(View.GONE);
                snailPlayIcon.setVisibility(View.GONE);
                ghostVoicePlayIcon.setVisibility(View.GONE);
                robotPlayIcon.setVisibility(View.GONE);
                beePlayIcon.setVisibility(View.GONE);
                giantPlayIcon.setVisibility(View.GONE);

                seekBarLayout.setVisibility(View.INVISIBLE);
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                // Any voice still playing is stopped so it does not overlap the new recording.
                if (VoicePlayer.track != null) {
                    stopEffectAudio();
                }
                recordingActive = false;
                // Playing is marked true, so the next stopEffectAudio call runs its stop steps.
                VoicePlayer.playing = true;
                recording = true;
                // A new recording replaces any reopened file, so the next LoadPcmTask reads
                // TempFile under the new stamp.
                playingFromFile = false;
                playbackPending = true;
                recordingInProgress = true;
                // RecordTask's onPreExecute sets recordingActive true on the UI thread before
                // recordAudio starts its loop.
                new RecordTask().execute();
            }
        }
        // Each click reaches both handlers. Their switch cases decide whether the view is a voice
        // or an effect control.
        handleVoiceClick(view);
        handleEffectClick(view);
    }
    /**
     * Tile IDs start an effect through ApplyEffectTask. The matching play icons replay the effect
     * only when it is the current one and the processor has stopped.
     */
    private void handleEffectClick(View view) {
        switch (view.getId()) {
            // Both blocks below do the same thing. The first also clears outputPath when a fresh
            // recording exists, and its break keeps ApplyEffectTask from running twice. The task
            // runs only while the tile is visible and a player exists.
            case R.id.btn_bubble:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (bubbleIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("bubble").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (bubbleIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("bubble").execute();
                }
                break;
            // Tapping the shown play icon keeps it shown and the tile hidden through
            // showEffectIcon. It restarts the effect only if the processor is idle.
            case R.id.btn_bubble_play:
                effectTileClicked = true;
                // The play icon is tapped only while visible, which happens after applyEffect has
                // swapped it in.
                if (bubblePlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(bubbleIcon, bubblePlayIcon);
                    if ("bubble".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("bubble").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_fire:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (fireIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("fire").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (fireIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("fire").execute();
                }
                break;
            case R.id.btn_fire_play:
                effectTileClicked = true;
                if (firePlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(fireIcon, firePlayIcon);
                    if ("fire".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("fire").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_rain:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (rainIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("rain").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (rainIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("rain").execute();
                }
                break;
            case R.id.btn_rain_play:
                effectTileClicked = true;
                if (rainPlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(rainIcon, rainPlayIcon);
                    if ("rain".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("rain").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_evil:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (evilIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("evil").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (evilIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("evil").execute();
                }
                break;
            case R.id.btn_evil_play:
                effectTileClicked = false;
                if (evilPlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(evilIcon, evilPlayIcon);
                    if ("evil".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("evil").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_insect:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (insectIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("insect").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (insectIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("insect").execute();
                }
                break;
            case R.id.btn_insect_play:
                effectTileClicked = true;
                if (insectPlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(insectIcon, insectPlayIcon);
                    if ("insect".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("insect").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_ghost:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (ghostIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("ghost").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (ghostIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("ghost").execute();
                }
                break;
            case R.id.btn_ghost_play:
                effectTileClicked = true;
                if (ghostPlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(ghostIcon, ghostPlayIcon);
                    if ("ghost".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("ghost").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_cheers:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (cheersIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("cheers").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (cheersIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("cheers").execute();
                }
                break;
            case R.id.btn_cheers_play:
                effectTileClicked = true;
                if (cheersPlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(cheersIcon, cheersPlayIcon);
                    if ("cheers".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("cheers").execute();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_flute:
                effectTileClicked = true;
                if (!playingFromFile && audioRecord != null) {
                    if (outputPath != null) {
                        outputPath = null;
                    }
                    effectSelectPending = true;
                    if (fluteIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                        new ApplyEffectTask("flute").execute();
                        break;
                    }
                }
                effectSelectPending = true;
                if (fluteIcon.getVisibility() == View.VISIBLE && mediaPlayer != null) {
                    new ApplyEffectTask("flute").execute();
                }
                break;
            case R.id.btn_flute_play:
                effectTileClicked = true;
                if (flutePlayIcon.getVisibility() == View.VISIBLE) {
                    showEffectIcon(fluteIcon, flutePlayIcon);
                    if ("flute".equals(currentEffect)) {
                        if (!effectProcessor.isPlaying()) {
                            if (mediaPlayer != null) {
                                new ApplyEffectTask("flute").execute();
                            }
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Every voice case stops effect audio, clears the effect-tile flag, records the voice name and
     * resets the effect icons, which also sets effectName to null. A tile tap then swaps icons
     * and, for a fresh recording, replays through its preset. A play icon tap acts as a stop and
     * restores the tile.
     */
    private void handleVoiceClick(View view) {
        switch (view.getId()) {
            case R.id.iv_echo:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "echo";
                resetEffectViews();
                // For a reopened file this branch only swaps icons and starts no replay. A
                // reopened file's voice replays through selectVoice at load.
                if (playingFromFile) {
                    if (echoIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(echoIcon, echoPlayIcon);
                } else if (audioRecord != null && echoIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(echoIcon, echoPlayIcon);
                    // Each preset pairs a rate with an index that setEffectIndex maps back to the
                    // same rate. Echo pairs 25000 with 11, and the bars move to 40 and 38.
                    setEffectAndIndex(25000, 11);
                    genderSeekBar.setProgress(40);
                    speedSeekBar.setProgress(38);
                }
                break;
            // The play icon stands for the voice that is playing. stopEffectAudio has already
            // stopped it, and the swap brings back the tile.
            case R.id.iv_echo_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "echo";
                resetEffectViews();
                if (echoPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(echoPlayIcon, echoIcon);
                break;
            case R.id.iv_giant:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "giant";
                resetEffectViews();
                if (playingFromFile) {
                    if (giantIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(giantIcon, giantPlayIcon);
                } else if (audioRecord != null && giantIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(giantIcon, giantPlayIcon);
                    // Giant uses rate 30000 and index 9. setEffectIndex maps 9 to 30000 when an
                    // effect later replays this voice.
                    setEffectAndIndex(30000, 9);
                    genderSeekBar.setProgress(50);
                    speedSeekBar.setProgress(85);
                }
                break;
            case R.id.iv_giant_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "giant";
                resetEffectViews();
                if (giantPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(giantPlayIcon, giantIcon);
                break;
            case R.id.iv_bee:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "bee";
                resetEffectViews();
                if (playingFromFile) {
                    if (beeIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(beeIcon, beePlayIcon);
                } else if (audioRecord != null && beeIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(beeIcon, beePlayIcon);
                    setEffectAndIndex(47000, 8);
                    genderSeekBar.setProgress(10);
                    speedSeekBar.setProgress(98);
                }
                break;
            case R.id.iv_bee_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "bee";
                resetEffectViews();
                if (beePlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(beePlayIcon, beeIcon);
                break;
            case R.id.iv_robot:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "robot";
                resetEffectViews();
                if (playingFromFile) {
                    if (robotIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(robotIcon, robotPlayIcon);
                } else if (audioRecord != null && robotIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(robotIcon, robotPlayIcon);
                    setEffectAndIndex(9000, 5);
                    genderSeekBar.setProgress(30);
                    speedSeekBar.setProgress(40);
                }
                break;
            case R.id.iv_robot_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "robot";
                resetEffectViews();
                if (robotPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(robotPlayIcon, robotIcon);
                break;
            case R.id.iv_ghost_voice:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "ghostvoice";
                resetEffectViews();
                if (playingFromFile) {
                    if (ghostVoiceIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(ghostVoiceIcon, ghostVoicePlayIcon);
                } else if (audioRecord != null && ghostVoiceIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(ghostVoiceIcon, ghostVoicePlayIcon);
                    // Ghost voice has the lowest preset rate, 5100, paired with index 3.
                    setEffectAndIndex(5100, 3);
                    genderSeekBar.setProgress(30);
                    speedSeekBar.setProgress(20);
                }
                break;
            case R.id.iv_ghost_voice_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "ghostvoice";
                resetEffectViews();
                if (ghostVoicePlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(ghostVoicePlayIcon, ghostVoiceIcon);
                break;
            case R.id.iv_snail:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "snail";
                resetEffectViews();
                if (playingFromFile) {
                    if (snailIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(snailIcon, snailPlayIcon);
                } else if (audioRecord != null && snailIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(snailIcon, snailPlayIcon);
                    setEffectAndIndex(7000, 10);
                    genderSeekBar.setProgress(15);
                    speedSeekBar.setProgress(0);
                }
                break;
            case R.id.iv_snail_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "snail";
                resetEffectViews();
                if (snailPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(snailPlayIcon, snailIcon);
                break;
            case R.id.iv_littlegirl:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "littlegirl";
                resetEffectViews();
                if (playingFromFile) {
                    if (littleGirlIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(littleGirlIcon, littleGirlPlayIcon);
                } else if (audioRecord != null && littleGirlIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(littleGirlIcon, littleGirlPlayIcon);
                    setEffectAndIndex(19000, 0);
                    genderSeekBar.setProgress(90);
                    speedSeekBar.setProgress(30);
                }
                break;
            case R.id.iv_littlegirl_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "littlegirl";
                resetEffectViews();
                if (littleGirlPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(littleGirlPlayIcon, littleGirlIcon);
                break;
            case R.id.iv_littleboy:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "littleboy";
                resetEffectViews();
                if (playingFromFile) {
                    if (littleBoyIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(littleBoyIcon, littleBoyPlayIcon);
                } else if (audioRecord != null && littleBoyIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(littleBoyIcon, littleBoyPlayIcon);
                    setEffectAndIndex(15000, 7);
                    genderSeekBar.setProgress(40);
                    speedSeekBar.setProgress(30);
                }
                break;
            case R.id.iv_littleboy_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "littleboy";
                resetEffectViews();
                if (littleBoyPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(littleBoyPlayIcon, littleBoyIcon);
                break;
            case R.id.iv_rabbit:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "rabbit";
                resetEffectViews();
                if (playingFromFile) {
                    if (rabbitIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(rabbitIcon, rabbitPlayIcon);
                } else if (audioRecord != null && rabbitIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(rabbitIcon, rabbitPlayIcon);
                    setEffectAndIndex(22000, 1);
                    genderSeekBar.setProgress(50);
                    speedSeekBar.setProgress(90);
                }
                break;
            case R.id.iv_rabbit_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "rabbit";
                resetEffectViews();
                if (rabbitPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(rabbitPlayIcon, rabbitIcon);
                break;
            case R.id.iv_lady:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "lady";
                resetEffectViews();
                if (playingFromFile) {
                    if (ladyIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(ladyIcon, ladyPlayIcon);
                } else if (audioRecord != null && ladyIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(ladyIcon, ladyPlayIcon);
                    setEffectAndIndex(16000, 6);
                    genderSeekBar.setProgress(80);
                    speedSeekBar.setProgress(65);
                }
                break;
            case R.id.iv_lady_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "lady";
                resetEffectViews();
                if (ladyPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(ladyPlayIcon, ladyIcon);
                break;
            case R.id.iv_turtlespeed:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "turtle";
                resetEffectViews();
                if (playingFromFile) {
                    if (turtleIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(turtleIcon, turtlePlayIcon);
                } else if (audioRecord != null && turtleIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(turtleIcon, turtlePlayIcon);
                    setEffectAndIndex(6000, 4);
                    genderSeekBar.setProgress(20);
                    speedSeekBar.setProgress(5);
                }
                break;
            case R.id.iv_turtlespeed_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "turtle";
                resetEffectViews();
                if (turtlePlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(turtlePlayIcon, turtleIcon);
                break;
            case R.id.iv_oldperson:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "oldperson";
                resetEffectViews();
                if (playingFromFile) {
                    if (oldPersonIcon.getVisibility() != View.VISIBLE) return;
                    showPlayingIcon(oldPersonIcon, oldPersonPlayIcon);
                } else if (audioRecord != null && oldPersonIcon.getVisibility() == View.VISIBLE) {
                    showPlayingIcon(oldPersonIcon, oldPersonPlayIcon);
                    setEffectAndIndex(8000, 2);
                    genderSeekBar.setProgress(20);
                    speedSeekBar.setProgress(30);
                }
                break;
            case R.id.iv_oldperson_play:
                stopEffectAudio();
                effectTileClicked = false;
                selectedVoiceName = "oldperson";
                resetEffectViews();
                if (oldPersonPlayIcon.getVisibility() != View.VISIBLE) return;
                showPlayingIcon(oldPersonPlayIcon, oldPersonIcon);
                break;
            default:
        }
    }


    /**
     * Only starts the slide-down when the panel is showing. The animation listener sets GONE when
     * it ends.
     */
    private void hideEffectsPanel() {
        if (effectsPanel.getVisibility() == View.VISIBLE) {
            effectsPanel.startAnimation(slideDownAnim);
            effectsPanel.setEnabled(true);
        }
    }

    /**
     * Returns all eight effect controls to tile form and clears effectName, so a save made after
     * only a voice change writes "null" as its effect.
     */
    private void resetEffectViews() {
        effectName = null;
        bubbleIcon.setVisibility(View.VISIBLE);
        fireIcon.setVisibility(View.VISIBLE);
        rainIcon.setVisibility(View.VISIBLE);
        evilIcon.setVisibility(View.VISIBLE);
        insectIcon.setVisibility(View.VISIBLE);
        ghostIcon.setVisibility(View.VISIBLE);
        cheersIcon.setVisibility(View.VISIBLE);
        fluteIcon.setVisibility(View.VISIBLE);
        bubblePlayIcon.setVisibility(View.GONE);
        firePlayIcon.setVisibility(View.GONE);
        rainPlayIcon.setVisibility(View.GONE);
        evilPlayIcon.setVisibility(View.GONE);
        insectPlayIcon.setVisibility(View.GONE);
        ghostPlayIcon.setVisibility(View.GONE);
        cheersPlayIcon.setVisibility(View.GONE);
        flutePlayIcon.setVisibility(View.GONE);
    }

    /**
     * Copies the rate and the current sample data into the shared processor and starts EffectTask,
     * which calls its run() off the UI thread. The samples array is shared, not copied.
     */
    public void runEffectTask(int sampleRate) {
        effectProcessor.sampleRate = sampleRate;
        effectProcessor.sampleCount = sampleCount;
        effectProcessor.samples = samples;
        new EffectTask().execute();
    }

    public void applyEffect(String effect) {
        resetEffectViews();
        // Each case creates a new MediaPlayer from the raw resource and replaces the previous
        // reference, which is released first. stopAllAudio, run first by ApplyEffectTask, stops
        // the old player only if it is still playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        switch (effect) {
            // any other name plays the bubble effect
            case "bubble":
            default:
                Log.e(TAG, "buuble click");
                effectTileClicked = true;
                showEffectIcon(bubbleIcon, bubblePlayIcon);
                currentEffect = "bubble";
                effectName = "bubble";
                mediaPlayer = MediaPlayer.create(this, R.raw.bubble);
                break;
            case "fire":
                effectTileClicked = true;
                showEffectIcon(fireIcon, firePlayIcon);
                currentEffect = "fire";
                effectName = "fire";
                mediaPlayer = MediaPlayer.create(this, R.raw.fire);
                break;
            case "rain":
                effectTileClicked = true;
                showEffectIcon(rainIcon, rainPlayIcon);
                currentEffect = "rain";
                effectName = "rain";
                mediaPlayer = MediaPlayer.create(this, R.raw.rain);
                break;
            case "evil":
                effectTileClicked = true;
                showEffectIcon(evilIcon, evilPlayIcon);
                currentEffect = "evil";
                effectName = "evil";
                mediaPlayer = MediaPlayer.create(this, R.raw.evil);
                break;
            case "insect":
                effectTileClicked = true;
                showEffectIcon(insectIcon, insectPlayIcon);
                currentEffect = "insect";
                effectName = "insect";
                mediaPlayer = MediaPlayer.create(this, R.raw.insect);
                break;
            case "ghost":
                effectTileClicked = true;
                showEffectIcon(ghostIcon, ghostPlayIcon);
                currentEffect = "ghost";
                effectName = "ghost";
                mediaPlayer = MediaPlayer.create(this, R.raw.ghost);
                break;
            case "cheers":
                showEffectIcon(cheersIcon, cheersPlayIcon);
                currentEffect = "cheers";
                effectName = "cheers";
                showEffectIcon(cheersIcon, cheersPlayIcon);
                mediaPlayer = MediaPlayer.create(this, R.raw.cheers);
                break;
            case "flute":
                showEffectIcon(fluteIcon, flutePlayIcon);
                currentEffect = "flute";
                effectName = "flute";
                mediaPlayer = MediaPlayer.create(this, R.raw.flute);
                break;
        }
        // Because seekPosition stays 0, each effect starts from the beginning.
        mediaPlayer.seekTo(seekPosition);
        mediaPlayer.start();
        // Replays the stored voice under the new effect. After an effect tile tap,
        // effectSelectPending is set, so the pending branch replays the voice and clears the flag.
        setEffectIndex(effectIndex);
        // Starts the microphone recorder and the timer that keeps the effect going for the length
        // of the voice.
        startEffectPlayback();
    }

    /**
     * Each path starts MediaRecorder on recordingdata.mp3 and a countdown of the voice's length.
     * The countdown ticks call start() on the effect player, and its finish stops all audio. A
     * fresh recording needs a live AudioRecord, and a reopened file does not.
     */
    private void startEffectPlayback() {
        if (playingFromFile) {
            recording = true;
            prepareRecorder(true);
            Log.e(TAG, "CallEffect 2");
            if (effectTimer != null) {
                effectTimer.cancel();
            }
            // For example, a durationSeconds of 3.5 gives 3500 ms. The cast drops any fraction of
            // a millisecond.
            effectDurationMillis = (long) (VoicePlayer.durationSeconds * 1000);
            // A 1 ms interval asks for ticks as often as the main looper can deliver them. start()
            // does nothing while the effect plays and restarts it from the beginning after it
            // completes, so the sound repeats until the voice ends.
            effectTimer = new CountDownTimer(effectDurationMillis, 1) {

                @Override
                public void onFinish() {
                    stopAllAudio();
                    VoicePlayer.playing = false;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // A stop routine may have left the field null. A new player is put in its
                        // place so the call below has an object.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (audioRecord == null) {
            Toast.makeText(MainActivity.currentActivity, "Please record first", Toast.LENGTH_SHORT).show();
        } else {
            if (effectTimer != null) {
                effectTimer.cancel();
            }
            recording = true;
            prepareRecorder(true);
            Log.e(TAG, "CallEffect 2");
            try {
                effectDurationMillis = (long) (VoicePlayer.durationSeconds * 1000);
                effectTimer = new CountDownTimer(effectDurationMillis, 1) {
                    @Override
                    public void onFinish() {
                        Log.e("onFinish: ", "EffectPlaying finish");
                        stopAllAudio();
                        VoicePlayer.playing = false;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same icon reset as resetEffectViews, but effectName is kept. The slide starts whether or not
     * the panel is showing, and the listener then sets GONE.
     */
    private void collapseEffectsPanel() {
        bubbleIcon.setVisibility(View.VISIBLE);
        fireIcon.setVisibility(View.VISIBLE);
        rainIcon.setVisibility(View.VISIBLE);
        evilIcon.setVisibility(View.VISIBLE);
        insectIcon.setVisibility(View.VISIBLE);
        ghostIcon.setVisibility(View.VISIBLE);
        cheersIcon.setVisibility(View.VISIBLE);
        fluteIcon.setVisibility(View.VISIBLE);
        bubblePlayIcon.setVisibility(View.GONE);
        firePlayIcon.setVisibility(View.GONE);
        rainPlayIcon.setVisibility(View.GONE);
        evilPlayIcon.setVisibility(View.GONE);
        insectPlayIcon.setVisibility(View.GONE);
        ghostPlayIcon.setVisibility(View.GONE);
        cheersPlayIcon.setVisibility(View.GONE);
        flutePlayIcon.setVisibility(View.GONE);
        effectsPanel.startAnimation(slideDownAnim);
        effectsPanel.setEnabled(true);
    }

    /**
     * sampleRate is the playback rate for the chosen voice. index identifies the same
     * voice for setEffectIndex, so a later effect replay keeps the voice.
     */
    private void setEffectAndIndex(int sampleRate, int index) {
        // Clearing the path does not touch an existing recorder. prepareRecorder sets the path
        // again only when it builds a new one.
        if (outputPath != null) {
            outputPath = null;
        }
        try {
            if (VoicePlayer.track != null) {
                stopEffectAudio();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            // The branches differ only in bookkeeping. In pending mode the flag is cleared and the
            // index is not stored. Otherwise effectIndex keeps the index so a later effect replays
            // this voice.
            if (effectSelectPending) {
                voiceSampleRate = sampleRate;
                // Cancelling the old replay's countdown keeps its onFinish from stopping the
                // replay started next.
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                runEffectTask(voiceSampleRate);
                effectSelectPending = false;
            } else {
                voiceSampleRate = sampleRate;
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                runEffectTask(voiceSampleRate);
                effectIndex = index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This replays the voice last chosen, mapping its index back to the rate used on click. Index
     * 8 gives 47000, as for the bee voice.
     */
    public void setEffectIndex(int index) {
        int effectIndexValue;
        // In pending mode the index is turned into a rate and replayed once, then the flag is
        // cleared. An index outside 0 to 11 only clears the flag and returns with no replay.
        if (effectSelectPending) {
            switch (index) {
                case 0:
                    effectIndexValue = 19000;
                    break;
                case 1:
                    effectIndexValue = 22000;
                    break;
                case 2:
                    effectIndexValue = 8000;
                    break;
                case 3:
                    effectIndexValue = 5100;
                    break;
                case 4:
                    effectIndexValue = 6000;
                    break;
                case 5:
                    effectIndexValue = 9000;
                    break;
                case 6:
                    effectIndexValue = 16000;
                    break;
                case 7:
                    effectIndexValue = 15000;
                    break;
                case 8:
                    effectIndexValue = 47000;
                    break;
                case 9:
                    effectIndexValue = 30000;
                    break;
                case 10:
                    effectIndexValue = 7000;
                    break;
                case 11:
                    effectIndexValue = 25000;
                    break;
                default:
                    effectSelectPending = false;
                    return;
            }
            voiceSampleRate = effectIndexValue;
            runEffectTask(voiceSampleRate);
            effectSelectPending = false;
        } else {
            Log.e(TAG, "onClick:flag false ");
            switch (index) {
                case 0:
                    voiceSampleRate = 19000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 1:
                    voiceSampleRate = 22000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 2:
                    voiceSampleRate = 8000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 3:
                    voiceSampleRate = 5100;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 4:
                    voiceSampleRate = 6000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 5:
                    voiceSampleRate = 9000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 6:
                    voiceSampleRate = 16000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 7:
                    voiceSampleRate = 15000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 8:
                    voiceSampleRate = 47000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 9:
                    voiceSampleRate = 30000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 10:
                    voiceSampleRate = 7000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
                case 11:
                    voiceSampleRate = 25000;
                    runEffectTask(voiceSampleRate);
                    effectIndex = index;
                    break;
            }
        }
    }


    /**
     * Resets all twelve voice controls to tile form, then hides the first argument and shows the
     * second. Voice handlers pass the tile first to show its play icon, or the play icon first to
     * bring back the tile.
     */
    public void showPlayingIcon(View playingIconView, View pausedIconView) {
        oldPersonIcon.setVisibility(View.VISIBLE);
        turtleIcon.setVisibility(View.VISIBLE);
        echoIcon.setVisibility(View.VISIBLE);
        ladyIcon.setVisibility(View.VISIBLE);
        littleBoyIcon.setVisibility(View.VISIBLE);
        littleGirlIcon.setVisibility(View.VISIBLE);
        rabbitIcon.setVisibility(View.VISIBLE);
        snailIcon.setVisibility(View.VISIBLE);
        ghostVoiceIcon.setVisibility(View.VISIBLE);
        robotIcon.setVisibility(View.VISIBLE);
        beeIcon.setVisibility(View.VISIBLE);
        giantIcon.setVisibility(View.VISIBLE);
        oldPersonPlayIcon.setVisibility(View.GONE);
        turtlePlayIcon.setVisibility(View.GONE);
        echoPlayIcon.setVisibility(View.GONE);
        ladyPlayIcon.setVisibility(View.GONE);
        littleBoyPlayIcon.setVisibility(View.GONE);
        littleGirlPlayIcon.setVisibility(View.GONE);
        rabbitPlayIcon.setVisibility(View.GONE);
        snailPlayIcon.setVisibility(View.GONE);
        ghostVoicePlayIcon.setVisibility(View.GONE);
        robotPlayIcon.setVisibility(View.GONE);
        beePlayIcon.setVisibility(View.GONE);
        giantPlayIcon.setVisibility(View.GONE);
        playingIconView.setVisibility(View.GONE);
        pausedIconView.setVisibility(View.VISIBLE);
    }

    /**
     * Same scheme for the eight effect controls. The first argument is hidden and the second is
     * shown.
     */
    public void showEffectIcon(View playingIconView, View pausedIconView) {
        bubbleIcon.setVisibility(View.VISIBLE);
        fireIcon.setVisibility(View.VISIBLE);
        rainIcon.setVisibility(View.VISIBLE);
        evilIcon.setVisibility(View.VISIBLE);
        insectIcon.setVisibility(View.VISIBLE);
        ghostIcon.setVisibility(View.VISIBLE);
        cheersIcon.setVisibility(View.VISIBLE);
        fluteIcon.setVisibility(View.VISIBLE);
        bubblePlayIcon.setVisibility(View.GONE);
        firePlayIcon.setVisibility(View.GONE);
        rainPlayIcon.setVisibility(View.GONE);
        evilPlayIcon.setVisibility(View.GONE);
        insectPlayIcon.setVisibility(View.GONE);
        ghostPlayIcon.setVisibility(View.GONE);
        cheersPlayIcon.setVisibility(View.GONE);
        flutePlayIcon.setVisibility(View.GONE);
        playingIconView.setVisibility(View.GONE);
        pausedIconView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the screen into its after-recording state when back stops a live recording. It stops
     * the chronometer, marks the recording as stopped and shows every voice tile, the bars and
     * save.
     */
    private void showPlaybackControls() {
        recordingActive = false;
        chronometer.stop();
        // Set here as well as by recordAudio, so the save and back checks count the recording as
        // finished at once.
        recordingStopped = true;
        chronometer.setBase(SystemClock.elapsedRealtime());
        moreEffectsButton.setVisibility(View.VISIBLE);
        ghostVoiceIcon.setVisibility(View.VISIBLE);
        ladyIcon.setVisibility(View.VISIBLE);
        littleBoyIcon.setVisibility(View.VISIBLE);
        rabbitIcon.setVisibility(View.VISIBLE);
        littleGirlIcon.setVisibility(View.VISIBLE);
        echoIcon.setVisibility(View.VISIBLE);
        snailIcon.setVisibility(View.VISIBLE);
        robotIcon.setVisibility(View.VISIBLE);
        beeIcon.setVisibility(View.VISIBLE);
        giantIcon.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        oldPersonIcon.setVisibility(View.VISIBLE);
        turtleIcon.setVisibility(View.VISIBLE);
        oldPersonPlayIcon.setVisibility(View.GONE);
        turtlePlayIcon.setVisibility(View.GONE);
        ladyPlayIcon.setVisibility(View.GONE);
        littleBoyPlayIcon.setVisibility(View.GONE);
        littleGirlPlayIcon.setVisibility(View.GONE);
        rabbitPlayIcon.setVisibility(View.GONE);
        echoPlayIcon.setVisibility(View.GONE);
        snailPlayIcon.setVisibility(View.GONE);
        ghostVoicePlayIcon.setVisibility(View.GONE);
        robotPlayIcon.setVisibility(View.GONE);
        beePlayIcon.setVisibility(View.GONE);
        giantPlayIcon.setVisibility(View.GONE);
    }

    /**
     * Builds a recorder only when none exists, and starts it only when both the argument and the
     * recording flag are true. The stop routines and releaseAudio null the field, so a replay
     * after them gets a new recorder.
     */
    private void prepareRecorder(boolean startRecording) {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/VoiceChanger/RecordFile/recordingdata.mp3";
            // MediaRecorder needs the source, then the output format, then the encoder and output
            // file, all before prepare(). Changing this order makes the setters throw
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // HE_AAC needs API 16 and above, and earlier versions fall back to AAC. The file holds
            // an MPEG-4 stream despite its .mp3 name.
            mediaRecorder.setAudioEncoder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MediaRecorder.AudioEncoder.HE_AAC : MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputPath);
        }

        // prepare() and start() share one try, so a failure in either is only logged and the
        // replay goes on without capture.
        if (startRecording && recording) {
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after a voice replay that was started without an effect tile. It starts the microphone
     * recorder and a recordTimer that stops everything after the voice's length. A reopened file
     * also gets the record toggle locked for that time.
     */
    private void startPlaybackTimer() {
        try {
            if (playingFromFile) {
                recording = true;
                prepareRecorder(true);
                try {
                    effectDurationMillis = (long) (VoicePlayer.durationSeconds * 1000);
                    // buttonDisabled is true only from onCreate until the first replay of a
                    // reopened file ends. The delayed runnable and the timer's onFinish both clear
                    // it.
                    if (buttonDisabled) {
                        recordToggle.setAlpha(0.1f);
                        recordToggle.setEnabled(false);

                        // The Handler is created on the UI thread, so the runnable that re-enables
                        // the toggle runs there after effectDurationMillis.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                recordToggle.setEnabled(true);
                                recordToggle.setAlpha(1.0f);
                                buttonDisabled = false;
                            }
                        }, effectDurationMillis);
                    }
                    // Ticks are empty. Only onFinish acts, stopping the voice, player and recorder
                    // through stopEffectAudio.
                    recordTimer = new CountDownTimer(effectDurationMillis, 1) {

                        @Override
                        public void onFinish() {
                            stopEffectAudio();
                            buttonDisabled = false;
                            VoicePlayer.playing = false;
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a live AudioRecord no timer or recorder starts for a fresh recording.
                if (audioRecord == null) {
                    return;
                }
                recording = true;
                prepareRecorder(true);
                try {
                    effectDurationMillis = (long) (VoicePlayer.durationSeconds * 1000);
                    recordTimer = new CountDownTimer(effectDurationMillis, 1) {
                        @Override
                        public void onFinish() {
                            stopEffectAudio();
                            VoicePlayer.playing = false;
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops everything before a new effect or a share. It cancels recordTimer, stops the track
     * only while playing, and swaps in a new empty player when the old one was playing. It stops
     * the recorder only if the recording flag says it was started, then clears VoicePlayer.playing
     * in every case.
     */
    private void stopAllAudio() {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        try {
            // The track is torn down only while VoicePlayer.playing is true, so a track left after
            // playing was cleared elsewhere stays until releaseAudio.
            if (effectProcessor != null && VoicePlayer.playing && VoicePlayer.track != null) {
                VoicePlayer.track.flush();
                VoicePlayer.track.stop();
                VoicePlayer.track.release();
                VoicePlayer.track = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // There is no null check here. If the field is null, the resulting
            // NullPointerException is caught and only logged.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // MediaRecorder must stop before reset and release. If stop throws, the catch skips
            // the rest and the flag keeps its value.
            if (recording) {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                recording = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoicePlayer.playing = false;
    }

    /**
     * Runs on RecordTask's background thread. It writes samples to TempFile/<stamp>.pcm until
     * recordingActive turns false, then stores the elapsed time in recordingDurationMs. The file
     * format, big-endian 16-bit samples, is what LoadPcmTask reads back.
     */
    private void recordAudio() {
        DataOutputStream dos = null;
        try {
            // An AudioRecord left from a previous recording is released first, so the microphone
            // is free for the new one.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception ignored) {
        }
        try {
            tempDir = new File(Environment.getExternalStorageDirectory().getPath() + "/VoiceChanger/TempFile/");
            // The stamp is stored in recordingStamp, which is how LoadPcmTask finds this file
            // afterwards.
            String fileName = recordingStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File file = new File(tempDir, fileName + ".pcm");
            // DataOutputStream writes each short big-endian. LoadPcmTask's readShort reads the
            // same order.
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // Mono 16-bit PCM at 11025 Hz. The same buffer size is used for both the short array and the recorder, so one read
            // never fills more than the array holds.
            int minBufferSize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code when the format is unsupported. The
            // array allocation then throws, and control goes to the catch below.
            short[] buffer = new short[minBufferSize];
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 11025, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            // Timing starts before startRecording, so the measured length includes recorder
            // start-up.
            long startTime = System.nanoTime();
            // A zero size skips startRecording, and the reads below then return errors instead of
            // audio.
            if (minBufferSize > 0) {
                audioRecord.startRecording();
            }
            // Each read blocks until audio is available, so the loop checks the flag about once
            // per buffer.
            while (recordingActive) {
                int samplesRead = audioRecord.read(buffer, 0, minBufferSize);
                // Only ERROR_INVALID_OPERATION is logged. Any other negative result also writes
                // nothing, because the for loop does not run for a negative count.
                if (AudioRecord.ERROR_INVALID_OPERATION != samplesRead) {
                    recordingStopped = false;
                    // Each sample takes 2 bytes, so one second at 11025 Hz adds 22050 bytes to the
                    // file.
                    for (int i = 0; i < samplesRead; i++) {
                        dos.writeShort(buffer[i]);
                    }
                } else {
                    Log.e(TAG, "startRecord recorging fail ");
                }
            }
            audioRecord.stop();
            recordingStopped = true;
            long endTime = System.nanoTime();
            // Nanoseconds divided by 1e6 give ms, truncated by the cast. For example, 4.5e9 ns
            // gives 4500, which passes the save gate.
            recordingDurationMs = (int) ((endTime - startTime) / 1e6);
            try {
                dos.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            // A recorder that fails to start or a failed write closes the file and frees the
            // microphone. With no recorder left, save asks for a recording.
            e.printStackTrace();
            try {
                dos.close();
                audioRecord.release();
            } catch (Exception ignored) {
            }
            audioRecord = null;
        }
    }

    /**
     * Closes the effects panel, stops all audio, opens ShareActivity with the saved path and then
     * shows an interstitial if one has loaded.
     */
    public void shareRecording() {
        if (effectsPanel.getVisibility() == View.VISIBLE) {
            collapseEffectsPanel();
        }
        stopAllAudio();
        Intent intent = new Intent(MainActivity.this, ShareActivity.class);
        intent.putExtra("path", sharedFilePath);
        startActivity(intent);
        // The ad is shown after startActivity, and only when loadInterstitialAd has a loaded ad
        // that has not been closed or failed.
        showInterstitialAd();
    }

    /**
     * Requests a new interstitial under the unit ID from resources. Closing the ad or a failed
     * load nulls the field, so showInterstitialAd skips it until the next resume loads another.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * isLoaded is false while the request is still pending, so an early save shows no ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Empty callbacks. The slide-down animation uses its own listener from initViews.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Always cancels effectTimer. The track, player and recorder are stopped only while
     * VoicePlayer.playing is true. recordTimer is not cancelled here.
     */
    private void stopEffectAudio() {
        if (effectTimer != null) {
            effectTimer.cancel();
        }
        if (VoicePlayer.playing) {
            try {
                if (VoicePlayer.track != null) {
                    VoicePlayer.track.flush();
                    VoicePlayer.track.stop();
                    VoicePlayer.track.release();
                    VoicePlayer.track = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player is stopped and released, but the field keeps the released object.
            // applyEffect and stopAllAudio replace or handle it next.
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (recording) {
                    if (mediaRecorder != null) {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                    recording = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VoicePlayer.playing = false;
        }
    }

    //AsyncTask logic
    private class RecordTask extends AsyncTask<Void, Void, Void> {
        /**
         * recordAudio holds the background thread for the whole recording. While it does, later
         * tasks on the serial executor, such as LoadPcmTask, wait.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            recordAudio();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground, so the read loop sees true when it starts.
         * Clearing the flag before this point would be overwritten here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recordingActive = true;
        }
    }

    /**
     * Reads a 16-bit big-endian PCM file into samples behind a progress dialog, choosing
     * pcmFile/<name> for a reopened file or TempFile/<stamp> after a recording. Then on the UI
     * thread it restores the saved voice and effect, or picks the old-person preset after a fresh
     * recording.
     */
    private class LoadPcmTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            if (playingFromFile) {
                recordingStamp = recordingFileName;
                // For a reopened file the stamp comes from the parsed name, so the PCM must sit in
                // pcmFile under the same stamp as its mp3.
                pcmFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/VoiceChanger/pcmFile/" + recordingStamp + ".pcm");
                lastPcmFile = pcmFile;
                pcmFileLength = pcmFile.length();
                pcmFileCopy = pcmFile;
                bytesPerSample = 2;
                // Length divided by two gives whole samples, and an odd trailing byte is dropped.
                // A 44100-byte file gives 22050 samples in an array of 22051. A missing file has
                // length 0, so sampleCount is 0.
                sampleCount = (int) (pcmFile.length() / bytesPerSample);
                samples = new short[sampleCount + 1];
                try {
                    // A missing or shorter file throws here. The catch leaves the unread slots at
                    // 0.
                    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(pcmFile)));
                    for (int i = 0; i < sampleCount; i++) {
                        samples[i] = dis.readShort();
                    }
                    dis.close();
                } catch (Exception e) {
                    // A failed read of a reopened file clears the stored name. The voice is still
                    // restored afterwards.
                    recordingFileName = "";
                }
            } else {
                // Same read for a fresh recording, using the stamp recordAudio stored. Failures
                // are ignored.
                pcmFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/VoiceChanger/TempFile/" + recordingStamp + ".pcm");
                lastPcmFile = pcmFile;
                pcmFileLength = pcmFile.length();
                pcmFileCopy = pcmFile;
                bytesPerSample = 2;
                sampleCount = (int) (pcmFile.length() / bytesPerSample);
                samples = new short[sampleCount + 1];
                try {
                    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(pcmFile)));
                    for (int i = 0; i < sampleCount; i++) {
                        samples[i] = dis.readShort();
                    }
                    dis.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("REC", "onPostExecute:1 ");
            // For a reopened file, the ApplyEffectTask queued here runs its onPostExecute only
            // after this method returns. selectVoice therefore stores effectIndex first, and
            // applyEffect then replays that voice under the effect.
            if (playingFromFile) {
                if (hasVoiceEffect) {
                    new ApplyEffectTask(savedEffectName).execute();
                    selectVoice(voiceType);
                    hasVoiceEffect=false;
                }else{
                    selectVoice(voiceType);
                }
            } else if (playbackPending) {
                // The first load after a recording selects the old-person voice, rate 8000 and
                // index 2, and arms save.
                effectTileClicked = false;
                playbackPending = false;
                selectedVoiceName = "oldperson";
                showPlayingIcon(oldPersonIcon, oldPersonPlayIcon);
                lastVoice = "oldperson";
                setEffectAndIndex(8000, 2);
                genderSeekBar.setProgress(20);
                speedSeekBar.setProgress(30);
                savePending = true;
            }

            // Skips dismissal while the activity is finishing, so the dialog is not touched after
            // its window is gone.
            if (progressDialog != null && progressDialog.isShowing() && !MainActivity.currentActivity.isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("\tPlease wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Restores a voice by name with the same rates and indices as handleVoiceClick. It skips the
     * stop and reset steps, and some voices move fewer bars. Unknown names do nothing, and
     * selectedVoiceName is not changed here.
     */
    private void selectVoice(String voice) {
        switch (voice) {
            case "oldperson":
                effectTileClicked = false;
                showPlayingIcon(oldPersonIcon, oldPersonPlayIcon);
                setEffectAndIndex(8000, 2);
                genderSeekBar.setProgress(20);
                return;
            case "turtle":
                effectTileClicked = false;
                showPlayingIcon(turtleIcon, turtlePlayIcon);
                setEffectAndIndex(6000, 4);
                genderSeekBar.setProgress(20);
                speedSeekBar.setProgress(5);
                return;
            case "lady":
                effectTileClicked = false;
                showPlayingIcon(ladyIcon, ladyPlayIcon);
                setEffectAndIndex(16000, 6);
                genderSeekBar.setProgress(80);
                return;
            case "littleboy":
                effectTileClicked = false;
                showPlayingIcon(littleBoyIcon, littleBoyPlayIcon);
                setEffectAndIndex(15000, 7);
                return;
            case "rabbit":
                effectTileClicked = false;
                showPlayingIcon(rabbitIcon, rabbitPlayIcon);
                setEffectAndIndex(22000, 1);
                genderSeekBar.setProgress(50);
                return;
            case "littlegirl":
                effectTileClicked = false;
                showPlayingIcon(littleGirlIcon, littleGirlPlayIcon);
                setEffectAndIndex(19000, 0);
                return;
            case "echo":
                effectTileClicked = false;
                showPlayingIcon(echoIcon, echoPlayIcon);
                setEffectAndIndex(25000, 11);
                genderSeekBar.setProgress(40);
                return;
            case "snail":
                effectTileClicked = false;
                showPlayingIcon(snailIcon, snailPlayIcon);
                setEffectAndIndex(7000, 10);
                genderSeekBar.setProgress(15);
                speedSeekBar.setProgress(0);
                return;
            case "ghostvoice":
                effectTileClicked = false;
                showPlayingIcon(ghostVoiceIcon, ghostVoicePlayIcon);
                setEffectAndIndex(5100, 3);
                genderSeekBar.setProgress(30);
                speedSeekBar.setProgress(20);
                return;
            case "robot":
                effectTileClicked = false;
                showPlayingIcon(robotIcon, robotPlayIcon);
                setEffectAndIndex(9000, 5);
                genderSeekBar.setProgress(30);
                return;
            case "bee":
                effectTileClicked = false;
                showPlayingIcon(beeIcon, beePlayIcon);
                setEffectAndIndex(47000, 8);
                genderSeekBar.setProgress(10);
                return;
            case "giant":
                effectTileClicked = false;
                showPlayingIcon(giantIcon, giantPlayIcon);
                setEffectAndIndex(30000, 9);
                genderSeekBar.setProgress(50);
                return;
            default:
                return;
        }
    }
    /**
     * Runs effectProcessor.run() on a background thread. When it returns, the UI thread starts
     * startPlaybackTimer unless an effect tile started this replay.
     */
    private class EffectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            effectProcessor.run();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When an effect is involved, startEffectPlayback already runs the recorder and the
            // timer, so they are not started a second time here.
            if (!effectTileClicked) {
                startPlaybackTimer();
            }
        }
    }

    /**
     * Its background step is empty. The task exists to show a dialog and then, in onPostExecute on
     * the UI thread, stop all audio and apply the effect. On the serial executor it waits behind
     * any task queued earlier, such as an EffectTask still running.
     */
    private class ApplyEffectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Name of the effect to apply. This field hides the activity's effectName, which
         * applyEffect sets on the outer instance.
         */
        private String effectName;
        ProgressDialog progressDialog = null;

        public ApplyEffectTask(String effectName) {
            this.effectName = effectName;
            // The dialog is built in the constructor, so the task must be created on the UI
            // thread.
            progressDialog = new ProgressDialog(MainActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // All audio is stopped before the new effect starts, on the UI thread, which also uses
            // the players.
            stopAllAudio();
            applyEffect(effectName);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tPlease wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
