/*
 * Robolectric tests of the vibrator, speaker, ear speaker, flash and microphone tests. setUp makes
 * every media source 10 s long and keeps the shadow of each MediaPlayer the app creates, so tests
 * can see what is playing and from which source. The test's AudioManager is read during a run and
 * again after close, to check that volume, speakerphone and mode are changed for the test and put
 * back afterwards. Flash is covered two ways: through Camera parameters when a torch mode is
 * offered, and otherwise through the CameraManager torch of the camera that reports a flash. The
 * microphone cases share recordAndPlay, which records, waits for the question and leaves the run
 * open.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.TestDoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The vibrator, speaker, ear speaker, flash and microphone tests. */
@RunWith(RobolectricTestRunner.class)
public class OutputTestsTest {

    /**
     * Shadows in creation order, so the last entry is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Taken from the same application the tests run in, so it sees the volumes and modes the app
     * changes.
     */
    private final AudioManager audio =
            (AudioManager) TestRun.app().getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        // Every sound plays for 10 s; the players the app makes are kept to look at.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        TestRun.tearDown();
    }

    @Test
    public void vibratorRunsUntilTheVerdictAndRedoStartsItAgain() {
        TestRun run = TestRun.start(R.id.test_vibrator);
        // Vibration is already on as soon as the test has started.
        assertTrue(TestRun.vibrator().isVibrating());
        assertEquals(TestRun.app().getString(R.string.can_you_feel_the_vibration),
                run.text(R.id.testText2TextView));

        run.click(R.id.testOk);
        // assertVerdict returns the done screen shown after the verdict.
        TestDoneActivity done = run.assertVerdict("test_vibrator", true);
        // The vibration is checked only after close, and by then it has stopped.
        run.close();
        assertFalse(TestRun.vibrator().isVibrating());

        done.findViewById(R.id.redoText).performClick();
        // Redo starts DetailViewActivity again with the same test id, and the done screen
        // finishes.
        Intent redo = shadowOf(done).getNextStartedActivity();
        assertEquals(DetailViewActivity.class.getName(), redo.getComponent().getClassName());
        assertEquals(R.id.test_vibrator, redo.getIntExtra("testIdArgument", 0));
        assertTrue(done.isFinishing());
    }

    @Test
    public void speakerPlaysTheRingtoneLoudThenPutsTheVolumeBack() {
        TestRun.features(PackageManager.FEATURE_AUDIO_OUTPUT);
        // Volume 3 is the value that must come back after close.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        TestRun run = TestRun.start(R.id.test_speaker);
        // await polls until the first player is playing, rather than assuming playback began
        // inside start.
        TestRun.await(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
        assertEquals(DataSource.toDataSource(TestRun.app(), Settings.System.DEFAULT_RINGTONE_URI),
                players.get(0).getDataSource());
        // While the test runs, the music stream is at its maximum and the speakerphone is on.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isSpeakerphoneOn());

        run.click(R.id.testOk);
        run.assertVerdict("test_speaker", true);
        run.close();
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void earSpeakerPlaysInCallModeWithoutTheSpeaker() {
        TestRun.features(PackageManager.FEATURE_TELEPHONY);
        TestRun run = TestRun.start(R.id.test_ear_speaker);
        TestRun.await(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
        // In-call mode with the speakerphone off sends the sound to the earpiece, here at full
        // voice-call volume.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        run.click(R.id.testFailed);
        run.assertVerdict("test_ear_speaker", false);
        run.close();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void flashUsesTheCameraTorchAndTurnsItOffAfterwards() {
        // A torch mode is on offer, so the app switches the torch through the Camera parameters.
        cameraFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        TestRun run = TestRun.start(R.id.test_flash);
        // cameraParameters opens camera 0 again to read the flash mode that is set.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cameraParameters().getFlashMode());

        run.click(R.id.testOk);
        run.assertVerdict("test_flash", true);
        run.close();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cameraParameters().getFlashMode());
    }

    @Test
    public void flashWithoutATorchModeSwitchesTheTorchThroughTheCameraServiceOnAndOff() {
        // Only FLASH_MODE_ON is offered and no torch mode, so the Camera-parameter path cannot be
        // used.
        cameraFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON);
        CameraManager cameras = (CameraManager) TestRun.app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 reports no flash and camera 1 does, so the torch must be switched on camera 1
        // rather than the first camera.
        shadowOf(cameras).addCamera("0", noFlash);
        shadowOf(cameras).addCamera("1", flash);
        TestRun run = TestRun.start(R.id.test_flash);
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        run.click(R.id.testOk);
        run.assertVerdict("test_flash", true);
        run.close();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
    }

    /** The phone has a flash, and its camera offers these flash modes. */
    private static void cameraFlashModes(String... modes) {
        TestRun.features(PackageManager.FEATURE_CAMERA_FLASH);
        // The camera is released straight after the modes are set, so the test under run can open
        // it itself.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes(modes);
        camera.release();
    }

    private static Camera.Parameters cameraParameters() {
        Camera camera = Camera.open(0);
        // The parameters are taken before release and returned after it.
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    @Test
    public void microphoneRecordsThenPlaysTheRecordingBack() {
        TestRun run = recordAndPlay();
        // The last player made is the one playing the recording.
        ShadowMediaPlayer playback = players.get(players.size() - 1);
        // Its source is the file the microphone test recorded to.
        assertTrue(playback.getDataSource().equals(recording()));
        assertTrue(playback.isReallyPlaying());

        run.click(R.id.testOk);
        run.assertVerdict("test_microphone", true);
    }

    @Test
    public void microphoneReplayedThenLeftPutsTheVolumeBack() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        TestRun run = recordAndPlay();
        // Idling for the full 10 s length lets the first playback end before the replay.
        TestRun.idleFor(10000);
        int made = players.size();
        // startStopRecording after playback creates exactly one new player, which replays the
        // recording.
        run.click(R.id.startStopRecording);
        assertEquals(made + 1, players.size());
        run.close();
        // Even after a replay, close puts the volume back to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void microphoneLeftBeforeItPlaysLeavesTheVolumeAlone() {
        TestRun.features(PackageManager.FEATURE_MICROPHONE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The test is started and closed at once, before anything plays, so the volume must still
        // be 3.
        TestRun.start(R.id.test_microphone).close();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void microphoneWhoseRecordingCannotBePlayedStillAsks() {
        // Setting the recording as a data source throws IOException, so the recording cannot be
        // played.
        ShadowMediaPlayer.addException(recording(), new IOException("empty"));
        // As on a phone, a player refuses the calls that its state does not allow.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // The question text still appears, since recordAndPlay waits for it, and a verdict can
        // still be given.
        TestRun run = recordAndPlay();
        run.click(R.id.testFailed);
        run.assertVerdict("test_microphone", false);
    }

    /** Where the microphone test keeps its recording. */
    private static DataSource recording() {
        return DataSource.toDataSource(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecordtest.3gp");
    }

    /** The microphone test records for a while, then plays the recording and asks about it. */
    private static TestRun recordAndPlay() {
        // The microphone feature is declared here, so callers need not declare it.
        TestRun.features(PackageManager.FEATURE_MICROPHONE);
        TestRun run = TestRun.start(R.id.test_microphone);
        assertEquals(TestRun.app().getString(R.string.press_next_and_speak_into_the_microphone),
                run.text(R.id.testText1TextView));

        // Next starts recording, and the recording text shows at once.
        run.click(R.id.testButtonNext);
        assertEquals(TestRun.app().getString(R.string.recording), run.text(R.id.testText2TextView));
        // await polls until the text turns into the question, and by then the recording is being
        // played back, as the first microphone test checks.
        TestRun.await(() -> run.text(R.id.testText2TextView)
                .equals(TestRun.app().getString(R.string.did_you_hear_the_recording)));
        return run;
    }
}
