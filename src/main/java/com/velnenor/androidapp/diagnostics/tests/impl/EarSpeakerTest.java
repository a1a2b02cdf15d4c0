/*
 * Plays a tune meant for the ear speaker and asks the user whether it was heard. The class reuses
 * the SpeakerTest flow and overrides only the layout, the icon and texts, the speaker choice and
 * the audio stream. Playback starts from bindView as soon as the views are filled in.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

import java.util.Calendar;

/**
 * This {@link Test} verifies the ear speaker of the device.<br>
 * The user will listen to a tune played on the ear speaker and confirm if it
 * was heard or not.
 *
 */
public class EarSpeakerTest extends SpeakerTest {

    private ImageView mTypeImage;
    private TextView mText1TextView;
    private TextView mText2TextView;

    /**
     * Constructor for an EarSpeakerTest.
     *
     * @param parent
     *        the activity hosting the test
     */
    protected EarSpeakerTest(DetailViewActivity parent, TestResources testResources) {
        super(parent, testResources);
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context,view);

        mTypeImage = (ImageView) view.findViewById(R.id.testTypeImage);
        // The drawable resource must be a LayerDrawable, or this cast throws ClassCastException.
        mTypeImage.setImageDrawable(Colorize.colorizeBackground((LayerDrawable)mParentActivity
                .getResources().getDrawable(R.drawable.ear_speaker_large_multilayer),
                mParentActivity));

        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);

        mText1TextView.setText(mParentActivity.getResources().getString(R.string.playing));
        mText2TextView.setText(mParentActivity.getResources().getString(R.string.can_you_hear_the_sound));

        // The start time is the current wall-clock time in milliseconds, handed to the inherited
        // playTune along with the hosting activity.
        long startPlaying = Calendar.getInstance().getTimeInMillis();
        playTune(mParentActivity, startPlaying);
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_ear_speaker);
    }

    /**
     * The parent is told not to use the speaker, and getTestAudioStream below selects
     * STREAM_VOICE_CALL, the stream Android uses for phone calls.
     */
    @Override
    protected boolean useSpeaker() {
        return false;
    }


    @Override
    protected int getTestAudioStream() {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
