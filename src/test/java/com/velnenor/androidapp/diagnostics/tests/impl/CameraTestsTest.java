/*
 * Robolectric tests of the camera and front-camera tests on a phone declared to have both cameras.
 * setUp registers camera 0 facing back and camera 1 facing front with ShadowCamera, makes every
 * media source 200 ms long, and keeps the shadow of each MediaPlayer the app creates. Each test
 * starts through TestRun and checks which camera id was opened. The first test also follows how
 * the views change after a picture; both end on a verdict button and check the stored verdict.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.velnenor.androidapp.diagnostics.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The camera and front camera tests on a phone with a back and a front camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTestsTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestRun.features(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT);
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The source lasts 200 ms and needs no preparation delay, so a player the app starts can
        // report playing at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Shadows are added in creation order, so index 0 is the first player the app made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // The id given here is the value getLastOpenedCameraId reports when the app opens this
        // camera.
        ShadowCamera.addCameraInfo(id, info);
    }

    @After
    public void tearDown() {
        TestRun.tearDown();
    }

    @Test
    public void cameraTakesAPictureThenAsksAboutIt() {
        TestRun run = TestRun.start(R.id.test_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The verdict buttons stay hidden until a picture has been taken.
        assertEquals(View.GONE, run.view(R.id.buttonBarHolder).getVisibility());

        run.click(R.id.button_take_picture);
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(View.VISIBLE, run.view(R.id.imageResult).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.buttonBarHolder).getVisibility());
        // After the shot, the still image is shown and the live preview is hidden.
        assertEquals(View.GONE, run.view(R.id.cameraPreviewSurface).getVisibility());

        run.click(R.id.testOk);
        run.assertVerdict("test_camera", true);
    }

    @Test
    public void frontCameraUsesTheCameraFacingTheUser() {
        TestRun run = TestRun.start(R.id.test_front_camera);
        // Id 1 was registered facing front, so the app picked the camera by the way it faces.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        run.click(R.id.button_take_picture);
        run.click(R.id.testFailed);
        run.assertVerdict("test_front_camera", false);
    }
}
