/*
 * Runs a record-then-replay check of the microphone across three screens chosen by mGUIState: a
 * prompt, a recording phase and a did-it-play question. bindView switches on mGUIState, and each
 * screen advances by changing it and calling bindView again. A Timer ticking every 15 ms drives
 * the progress wheel and posts recorder and player work to the UI thread at its first and last
 * tick. The separate field state tracks whether the recorder or player is active, and onClick,
 * guiDidItPlayState, onPause and cleanup consult it. Playback forces the music stream to its
 * maximum volume, which cleanup restores.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.views.ProgressWheel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Microphone test
 */
public class MicrophoneTest extends AbstractTest implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * INITIAL and RECORDING are mGUIState values, and MICTEST_STATE_DIDITPLAY is its third value;
     * MICTEST_STATE_INIT, MICTEST_STATE_RECORDING and PLAYING are values of state.
     */
    private static final int MICTEST_STATE_INIT = 0;
    private static final int MICTEST_STATE_RECORDING = 1;
    private static final int MICTEST_STATE_DIDITPLAY = 2;
    /**
     * Period of both progress timers; at 360 ticks per wheel turn this gives about 5.4 seconds per
     * phase, longer if ticks run late.
     */
    private static final int MICTEST_OUTPUT_TIMEOUT_MILLIS = 15;
    private static final int INITIAL = 0;
    private static final int RECORDING = 1;
    /**
     * Value 3 keeps it distinct from MICTEST_STATE_DIDITPLAY (2), which guiDidItPlayState checks
     * alongside state.
     */
    private static final int PLAYING = 3;
    /**
     * Static, so it is shared by every instance; guiInitialState sets it before any recording or
     * playback.
     */
    private static String mFileName = null;

    private ImageView mImageView;
    private TextView mText1TextView;
    private TextView mText2TextView;
    private ProgressWheel mProgressWheel;

    private Button mNextButton;
    private Button mReplayButton;
    private View mButtonBar;
    private LinearLayout mNextLayout;

    private MediaRecorder mMediaRecorder = null;
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
    /**
     * Recorder/player activity: MICTEST_STATE_INIT, MICTEST_STATE_RECORDING or PLAYING.
     */
    private int state;
    /**
     * Which screen bindView draws; here it only moves forward, from INITIAL to RECORDING on Next
     * and to MICTEST_STATE_DIDITPLAY when recording ends, unless setGUIState changes it.
     */
    private int mGUIState = INITIAL;
    /**
     * The task and timer of whichever wheel loop started last; onPause cancels them.
     */
    private TimerTask mPbTask = null;
    private Timer mPbTimer = null;
    /**
     * Stream volume saved by the first playRecording after a cleanup, and restored by cleanup.
     */
    private int mOriginalVolume = 0;

    /**
     * Constructor of the microphone test
     *
     * @param parent    Parent activity.
     * @param resources Resources used by the test.
     */
    protected MicrophoneTest(DetailViewActivity parent, TestResources resources) {
        super(parent, resources);
    }

    @Override
    public boolean isOneView() {
        return false;
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_microphone;
    }

    @Override
    public boolean showDescriptionText() {
        return false;
    }

    /**
     * Methode called to know if the test container should show the NextButtonBar.
     *
     * @return True if the NextButtonBar should be shown.
     */
    @Override
    public boolean showNextButtonBar() {
        return true;
    }

    /**
     * Methode called to know if the test container should show the NormalButtonBar.
     *
     * @return True if the NormalButtonBar should be shown.
     */
    @Override
    public boolean showNormalButtonBar() {
        return true;
    }

    @Override
    public void bindView(final Context context, final View view) {
        super.bindView(context, view);

        mImageView = ((ImageView) view.findViewById(R.id.testTypeImage));
        mText1TextView = ((TextView) view.findViewById(R.id.testText1TextView));
        mText2TextView = ((TextView) view.findViewById(R.id.testText2TextView));
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        mProgressWheel.setSrcImageId(R.drawable.microphone_multilayer_large);

        mProgressWheel.setBarColor(Colorize.getAccentColor(mParentActivity));
        // These three are looked up in the parent activity rather than in the test's view.
        mNextLayout = (LinearLayout) mParentActivity.findViewById(R.id.testDisplayButtonBar);
        mNextButton = (Button) mParentActivity.findViewById(R.id.testButtonNext);
        mButtonBar = mParentActivity.findViewById(R.id.buttonBar);

        mReplayButton = (Button) view.findViewById(R.id.startStopRecording);

        mImageView.setImageDrawable(Colorize.colorizeBackground(
                (LayerDrawable) context.getResources()
                        .getDrawable(R.drawable.microphone_multilayer_large), context));

        // The Next listener set in guiInitialState and the recording loop's runPost advance
        // mGUIState and call bindView again, so each redraw starts from this switch. A value
        // matching no case leaves only the image set up above.
        switch (mGUIState) {
            case INITIAL:
                guiInitialState(context, view);
                break;
            case RECORDING:
                guiRecordingState(context, view);
                break;
            case MICTEST_STATE_DIDITPLAY:
                guiDidItPlayState(context, view);
                break;
            default:
                break;
        }
    }

    private void guiInitialState(final Context context, final View view) {
        mText1TextView.setTextAppearance(mParentActivity, android.R.style.TextAppearance_Large);
        mText1TextView.setText(mParentActivity.getString(R.string.press_next_and_speak_into_the_microphone));

        mImageView.setVisibility(View.VISIBLE);
        mButtonBar.setVisibility(View.INVISIBLE);
        mText2TextView.setVisibility(View.INVISIBLE);
        mNextButton.setText(mParentActivity.getString(R.string.next));
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGUIState = RECORDING;
                bindView(context, view);
            }
        });
        // The path is a static field shared by every instance, so all instances record to and play
        // from the same file in external storage; it is set only on this screen, before recording
        // can start.
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/audiorecordtest.3gp";
    }

    private void guiRecordingState(final Context context, final View view) {
        // The replay button gets its listener here, so onClick handles it only once the recording
        // screen has been shown.
        mReplayButton.setOnClickListener(this);
        mImageView.setVisibility(View.GONE);
        mText1TextView.setVisibility(View.GONE);
        mNextLayout.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.setProgress(0);
        mText2TextView.setVisibility(View.VISIBLE);
        mText2TextView.setText(mParentActivity.getResources().getString(R.string.recording));
        mText2TextView.setTextAppearance(mParentActivity, android.R.style.TextAppearance_Large);

        loopPWRecord(context, view);
    }

    private void loopPWRecord(final Context context, final View view) {
        // A new Timer, and so a new background thread, is made for each loop; the task cancels it
        // itself after the last tick.
        final Timer timer = new Timer();
        mPbTimer = timer;
        mPbTask = new TimerTask() {
            private boolean started = false;

            @Override
            public void run() {
                // Recording and the reset to zero are posted to the UI thread, so they may run
                // after the wheel has already advanced a few ticks; the reset then restarts the
                // count from there.
                if (!this.started) { // start tasks only once
                    runPre();
                    this.started = true;
                }
                // The wheel advances one step per tick up to 360; the tick that finds 360 ends the
                // loop instead of advancing.
                if (mProgressWheel.getProgress() < 360) {
                    mProgressWheel.incrementProgress();
                } else {
                    // going to cancel the timer
                    runPost();
                    // Cancelling from inside run is allowed and lets the current run finish; purge
                    // drops the cancelled task from the timer's queue.
                    timer.cancel();
                    timer.purge();
                }
            }

            private void runPre() {
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressWheel.setProgress(0);
                        startRecording();
                    }
                });
            }

            private void runPost() {
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        // Reset before playRecording, which sets PLAYING. guiDidItPlayState then
                        // sees PLAYING and starts the playback wheel.
                        state = MICTEST_STATE_INIT;

                        // play recording
                        playRecording();

                        // On this redraw guiDidItPlayState also disables replay during playback
                        // and calls onTestEnded(true).
                        mGUIState = MICTEST_STATE_DIDITPLAY;
                        bindView(context, view);
                    }
                });
            }
        };
        // A delay of 0 runs the first tick at once; the period is fixed-delay, counted from each
        // previous run.
        timer.schedule(mPbTask, 0, MICTEST_OUTPUT_TIMEOUT_MILLIS);
    }

    private void guiDidItPlayState(final Context context, final View view) {
        mText2TextView.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        mNextLayout.setVisibility(View.VISIBLE);

        // Only the idle and playing states show the question; if state is still
        // MICTEST_STATE_RECORDING, the view settings above are all that change.
        if (state == PLAYING || state == MICTEST_STATE_INIT) {
            mText2TextView.setVisibility(View.VISIBLE);
            mText2TextView.setText(mParentActivity.getResources().getString(R.string.did_you_hear_the_recording));
            mProgressWheel.setVisibility(View.VISIBLE);
            mReplayButton.setVisibility(View.VISIBLE);
            // Idle on the last screen, for example after onResume has reset state, enables replay;
            // during playback it stays disabled until onCompletion re-enables it.
            if (state != PLAYING && mGUIState == MICTEST_STATE_DIDITPLAY) {
                mReplayButton.setEnabled(true);
            } else if (state == PLAYING) {
                mReplayButton.setEnabled(false);
            }
            mImageView.setVisibility(View.GONE);
            mNextLayout.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.VISIBLE);

            // The wheel is shown full, and loopPWPlay resets it to zero when playback is running.
            mProgressWheel.setProgress(360);
            onTestEnded(true);
            if (state == PLAYING) {
                loopPWPlay();
            }
        }
    }

    private void loopPWPlay() {
        // Unlike the recording loop, this one has no start step; callers start playback
        // themselves, onClick right after this call and the record loop before it.
        mProgressWheel.setProgress(0);
        final Timer timer = new Timer();
        mPbTimer = timer;

        mPbTask = new TimerTask() {
            @Override
            public void run() {
                // The wheel runs a fixed 360 ticks whatever the clip's length; a longer playback
                // is stopped at the last tick, and a shorter one ends earlier through
                // onCompletion.
                if (mProgressWheel.getProgress() < 360) {
                    mProgressWheel.incrementProgress();
                } else {
                    // going to cancel the timer
                    runPost();
                    timer.cancel();
                    timer.purge();
                }
            }

            private void runPost() {
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopPlaying();
                        mProgressWheel.stopSpinning();
                    }
                });
            }
        };
        timer.schedule(mPbTask, 0, MICTEST_OUTPUT_TIMEOUT_MILLIS);
    }

    /**
     * Returns the audio stream that is used for the test
     *
     * @return The audiostreamType that the tests needs
     */
    protected int getTestAudioStream() {
        // Protected so a subclass can pick another stream; saving, raising and restoring the
        // volume and playback itself all use this value.
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public void resetTest() {
        // Only the recorder/player state is reset; mGUIState and the current screen stay as they
        // are.
        this.state = MICTEST_STATE_INIT;
    }

    @Override
    protected void onTestEnded(boolean timeoutExpired) {
        // Shows the button bar before the parent's handling of the test's end.
        mButtonBar.setVisibility(View.VISIBLE);
        super.onTestEnded(timeoutExpired);
    }

    private void startRecording() {
        // A call while state is not idle does nothing, so only one recorder is created per idle
        // period.
        if (state == MICTEST_STATE_INIT) {
            try {
                // MediaRecorder needs this order: source, then output format, then file and
                // encoder, then prepare and start; a step out of order throws
                // IllegalStateException.
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.reset();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setOutputFile(mFileName);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            } catch (Exception e) {
                Log.e("XD", "prepare() failed: ", e);
            }

            // state becomes MICTEST_STATE_RECORDING even when setup throws, so stopRecording may
            // later meet a recorder that never started; its stop throws and the catch releases it.
            state = MICTEST_STATE_RECORDING;
        }
    }

    private void stopRecording() {
        // state is cleared first, so a failing stop still leaves the test idle.
        state = MICTEST_STATE_INIT;
        try {
            if (mMediaRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // such as right after start; the recorder is then released in the catch.
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (RuntimeException e) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void playRecording() {
        try {
            // Saves the current volume before forcing the maximum, on the first playback only, as
            // a replay finds the maximum already set; cleanup restores this value.
            if (mAudioManager == null) {
                mAudioManager = ((AudioManager) mParentActivity.getSystemService(Context.AUDIO_SERVICE));
                mOriginalVolume = mAudioManager.getStreamVolume(getTestAudioStream());
            }
            mAudioManager.setStreamVolume(getTestAudioStream(), mAudioManager
                    .getStreamMaxVolume(getTestAudioStream()), 0);
            // A replay releases the player of the previous playback.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(getTestAudioStream());
            mMediaPlayer.setDataSource(mFileName);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("XD", "prepare() failed: ", e);
            // A player that could not be prepared can be neither started nor stopped.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        // Set even when setup failed; the play loop's runPost then calls stopPlaying, which puts
        // state back to idle.
        state = PLAYING;

    }

    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_mic);
    }

    private void cleanup() {
        // Called from onPause; the wheel and replay button are shown again only when a screen is
        // redrawn.
        mProgressWheel.setVisibility(View.GONE);
        mReplayButton.setVisibility(View.GONE);
        if (state == MICTEST_STATE_RECORDING) {
            stopRecording();
        } else if (state == PLAYING) {
            stopPlaying();
        }

        // Whatever remains is released even after the stop calls above, since stopPlaying does not
        // release the player.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Restored only when playRecording saved the volume and set mAudioManager.
        if (mAudioManager != null) {
            // Puts back the volume saved by the first playback, then clears the manager so the
            // next playback saves the volume again.
            mAudioManager.setStreamVolume(getTestAudioStream(), mOriginalVolume, 0);
            mAudioManager = null;
        }
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.startStopRecording:
                // Ignored while recording or playing; otherwise the wheel restarts and the saved
                // file plays again at full volume.
                if (state != MICTEST_STATE_RECORDING && state != PLAYING) {
                    stopPlaying();
                    mReplayButton.setEnabled(false);
                    // The wheel loop starts before playback, so its 360 ticks count from the click
                    // rather than from when the audio starts.
                    loopPWPlay();
                    playRecording();
                }
                break;
            default:
                super.onClick(src);
                break;
        }
    }

    private void stopPlaying() {
        state = MICTEST_STATE_INIT;
        // The player is stopped but kept; playRecording or cleanup releases it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Prevents further ticks from posting recorder or player work after pause, and ends the
        // timer's thread.
        if (mPbTask != null) {
            // mPbTimer is assigned together with mPbTask, so it is non-null here too.
            mPbTask.cancel();
            mPbTimer.cancel();
        }
        // Stops by state first; cleanup then releases the recorder, player and volume whatever the
        // state.
        if (state == MICTEST_STATE_RECORDING) {
            stopRecording();
        } else if (state == PLAYING) {
            stopPlaying();
        }
        cleanup();
    }

    @Override
    public void onResume(Context context, long startTime) {
        super.onResume(context, startTime);
        // After a pause in the final stage, guiDidItPlayState shows the replay prompt with the
        // button enabled.
        if (mGUIState == MICTEST_STATE_DIDITPLAY) {
            state = MICTEST_STATE_INIT;
        }
    }

    @Override
    public int getGUIState() {
        // Lets the stage be read and set from outside; bindView draws whatever value mGUIState
        // holds.
        return mGUIState;
    }

    @Override
    public void setGUIState(int state) {
        mGUIState = state;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fires when the clip reaches its end; the replay button is enabled again even if the play
        // wheel is still turning.
        stopPlaying();
        mReplayButton.setVisibility(View.VISIBLE);
        mReplayButton.setEnabled(true);

    }
}
