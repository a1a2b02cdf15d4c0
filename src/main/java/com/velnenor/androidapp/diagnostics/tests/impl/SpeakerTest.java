package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

import java.io.IOException;
import java.util.Calendar;

/**
 * Type SPEAKER Tester for the loudspeaker.
 */
public class SpeakerTest extends AbstractTest {

    protected Thread mPlayerThread;

    /**
     * Guards both playTune and stopTune. A repeated resume never overwrites the saved settings,
     * and a pause without a start restores nothing.
     */
    protected boolean mTuneStarted = false;

    protected BackgroundPlayer mBackgroundPlayer;

    private ImageView mTypeImage;

    private TextView mText1TextView;

    private TextView mText2TextView;

    private AudioManager mAudioManager;

    private boolean mBackupSpeakerPhoneOn;

    private int mBackupStreamVolume;

    private int mBackupMode;

    private int mBackupRingerMode;


    /**
     * @see AbstractTest#AbstractTest
     */
    protected SpeakerTest(final DetailViewActivity parentActivity,
            final TestResources testResources) {
        super(parentActivity, testResources);
    }

    @Override
    public boolean showDescriptionText() {
        return false;
    }

    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped after the base pause, and the saved audio settings are restored.
        stopTune();
    }

    /**
     * Stop playing the file, kill the player.
     */
    protected void stopTune() {
        if (mTuneStarted) {
            if (mPlayerThread != null) {
                mPlayerThread.interrupt();
                mPlayerThread = null;
            }
            if (mBackgroundPlayer != null) {
                mBackgroundPlayer.reset();
                mBackgroundPlayer = null;
            }
            if (mAudioManager != null) {
                // Puts back the values saved in playTune on the same stream that was changed.
                mAudioManager.setMode(mBackupMode);
                mAudioManager.setRingerMode(mBackupRingerMode);
                mAudioManager.setStreamVolume(getTestAudioStream(),
                        mBackupStreamVolume, 0);
                mAudioManager.setSpeakerphoneOn(mBackupSpeakerPhoneOn);
                mAudioManager = null;
            }
            mTuneStarted = false;
        }
    }

    @Override
    public void onResume(final Context context, final long startTime) {
        super.onResume(context, startTime);
        playTune(context, startTime);
    }

    /**
     * Launch a player, the Player will run in an other Runnable call. The player
     * will get configured and started
     *
     * @param context
     *            The context of the application
     * @param startTime
     *            The time the test was started
     */
    protected void playTune(final Context context, final long startTime) {
        if (!mTuneStarted) {
            // Falls back from ringtone to notification to alarm sound. The result can still be
            // null; the player then has no MediaPlayer and plays nothing.
            Uri resource =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (resource == null) {
                resource =
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (resource == null) {
                    resource =
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
            }
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // These values must be saved before any setter below changes them, or stopTune would
            // restore the test's own settings.
            mBackupRingerMode = mAudioManager.getRingerMode();
            mBackupMode = mAudioManager.getMode();
            mBackupStreamVolume = mAudioManager.getStreamVolume(getTestAudioStream());
            mBackupSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();

            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // When the speaker is not used, in-call mode is set so audio takes the call route.
            if (!useSpeaker()) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            // Sets the test stream to its maximum volume. The third argument 0 means no volume UI
            // or sound is shown.
            mAudioManager.setStreamVolume(getTestAudioStream(),
                    mAudioManager.getStreamMaxVolume(getTestAudioStream()),
                    0);
            mAudioManager.setSpeakerphoneOn(useSpeaker());
            try {
                mBackgroundPlayer =
                        new BackgroundPlayer(context, resource,
                                getTimeSinceStart(startTime), getTestAudioStream());
                mPlayerThread = new Thread(mBackgroundPlayer);
                mPlayerThread.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set even when player creation failed, so stopTune still restores the audio settings
            // already changed above.
            mTuneStarted = true;
        }
    }

    /**
     * Which audio stream to be used when playing the tune
     */
    protected int getTestAudioStream() {
        return AudioManager.STREAM_MUSIC;
    }

    /**
     * Sub-classes should override this to return "if the speaker should be used".
     * Different to getTestAudioStream, this will determine the AudioManager
     * mode The default implementation always returns true, i.e. the speaker is
     * used
     *
     * @see getTestAudioStream
     */
    protected boolean useSpeaker() {
        return true;
    }

    /**
     * Milliseconds since startTime, never negative. For example, a start 1500 ms ago gives 1500,
     * and a startTime in the future gives 0.
     */
    private int getTimeSinceStart(final long startTime) {
        final long timeSinceStart =
                Calendar.getInstance().getTimeInMillis() - startTime;
        return (int) (timeSinceStart > 0 ? timeSinceStart : 0);
    }

    @Override
    public boolean showTestNameInMainFragment() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#getTestContentViewResourceId
     * (android.content.Context)
     */
    @Override
    public int getTestContentViewResourceId(final Context context) {
        return R.layout.test_default;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.androidapp.diagnostics.tests.AbstractTest#bindView(android
     * .content.Context, android.view.View)
     */
    @Override
    public void bindView(final Context context, final View view) {
        super.bindView(context, view);
        mTypeImage = (ImageView) view.findViewById(R.id.testTypeImage);

        Drawable draw = mParentActivity.getResources().getDrawable(R.drawable.loudspeaker_multilayer_large);
        draw = Colorize.colorizeBackground((LayerDrawable)draw, context);
        mTypeImage.setImageDrawable(draw);

        mText1TextView =
                (TextView) view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(context.getResources().getString(R.string.playing));
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);
        mText2TextView.setText(context.getResources().getString(
                R.string.can_you_hear_the_sound));
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.androidapp.diagnostics.tests.ITest#getName()
     */
    @Override
    public String getName() {
        return mParentActivity.getResources().getString(
                R.string.test_displayname_speaker);
    }

    /**
     * Class that implement the Runnable interface, it will start the music and
     * reset the player if needed.
     */
    protected static class BackgroundPlayer implements Runnable,
    OnPreparedListener {

        private Context mContext;

        private Uri mMedia;

        private MediaPlayer mPlayer;

        private int mStartPosition;

        /**
         * Constructor of the class, it creates a looping player for the media
         *
         * @param context
         *            The context of the application
         * @param media
         *            The uri to document
         * @param startPosition
         *            the position on the file where it should start play
         * @throws IOException
         */
        public BackgroundPlayer(final Context context, final Uri media,
                final int startPosition, final int audioStream) throws IOException {
            mContext = context;
            mMedia = media;
            mStartPosition = startPosition;
            // MediaPlayer.create returns a prepared player, or null on failure. Every later use
            // checks for null.
            mPlayer = MediaPlayer.create(mContext, mMedia);
            if (mPlayer != null) {
                mPlayer.setLooping(true);
            }
        }

        /**
         * Run the player
         */
        @Override
        public void run() {
            // If stopTune interrupted the thread before it ran, the player is not started.
            if (!Thread.interrupted()) {
                try {
                    final MediaPlayer player = mPlayer;
                    if (player != null) {
                        // Synchronised with reset so that start and release do not interleave on
                        // the same player. A reset that held the lock first has released the
                        // player and cleared mPlayer, so it is not started.
                        synchronized (player) {
                            if (mPlayer != null) {
                                player.start();
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Dispose of the media player
         */
        public void reset() {
            mContext = null;
            if (mPlayer != null) {
                synchronized (mPlayer) {
                    // Stopped, reset and then released. After release the player is nulled so it
                    // is not used again.
                    mPlayer.stop();
                    mPlayer.reset();
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mPlayer != null) {
                mPlayer.start();
                // Seeks to the start offset given to the constructor, that is, the time elapsed
                // since the test began.
                mPlayer.seekTo(mStartPosition);
            }
        }

    }
}
