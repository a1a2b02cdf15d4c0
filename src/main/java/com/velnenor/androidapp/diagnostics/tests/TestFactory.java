/*
 * Lists the diagnostic tests this device can run and builds test objects for them on request.
 * listAllTests probes hardware through the *IsSupported methods, checks the app's granted
 * permissions for each test, reads each test's newest result and completion time from the
 * testResult table, and keeps only entries whose permission check passed. A lazily created
 * singleton turns the ids of the first such list into a cached map of TestResources produced by
 * collectTestResources. createTest looks an id up in that map and instantiates the named class
 * from the impl subpackage through its (DetailViewActivity, TestResources) constructor, so the map
 * must be built from a Context before any lookup.
 */
package com.velnenor.androidapp.diagnostics.tests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.persistence.AiddaDBHelper;
import com.velnenor.androidapp.diagnostics.utilities.CTA;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that has a list of all the available test and detail about those.
 */
public final class TestFactory {

    /**
     * Created by the first getInstance call and returned by every later one; the cached resources
     * map lives on this object, so it lasts as long as the class stays loaded.
     */
    private static TestFactory sInstance;

    /**
     * An instance field. It is built once from listAllTests and never rebuilt,
     * so it keeps the hardware support and permission state seen on the first build. A test absent
     * then stays absent for the life of the singleton.
     */
    private Map<Integer, TestResources> mTestResourcesMap;

    /**
     * Private so that getInstance is the only way to obtain an instance, which is what lets
     * getTestResourcesMap treat getInstance() and this as the same object.
     */
    private TestFactory() {

    }

    /**
     * @return A TestFactory instance
     */
    public static TestFactory getInstance() {
        // Once the first call has assigned sInstance, later calls skip the constructor and return
        // that same object.
        if (sInstance == null) {
            sInstance = new TestFactory();
        }
        return sInstance;
    }

    /**
     * Builds the id-to-TestResources map on the first call and returns the cached map afterwards;
     * the context is used only during that first build and ignored later. The keys come from
     * listAllTests, so only tests that passed the hardware probes and the permission check at that
     * moment get an entry. Every id that listAllTests can add has a case in collectTestResources,
     * so the build does not reach its IllegalArgumentException.
     */
    private Map<Integer, TestResources> getTestResourcesMap(Context context) {
        if (mTestResourcesMap == null) {
            // The field is assigned before it is filled, so if listAllTests or
            // collectTestResources throws, later calls see a non-null map holding whatever was put
            // so far and do not run the build again.
            mTestResourcesMap =  new HashMap<>();
            // getInstance() returns this same object here, since the constructor is private.
            // listAllTests also runs two database reads, for result and end time, for each test it
            // lists; only getTestId of each entry is used when building the map.
            List<TestInfo> tests = getInstance().listAllTests(context);
            int testId;
            for (TestInfo test : tests) {
                testId = test.getTestId();
                // Each id appears at most once in the list from listAllTests, so no entry is
                // overwritten; for example, a device with a camera and with CAMERA and
                // WRITE_EXTERNAL_STORAGE granted gets the key R.id.test_camera mapped to the
                // CameraTest resources.
                mTestResourcesMap.put(testId, collectTestResources(testId));
            }
        }
        return mTestResourcesMap;
    }

    /**
     * Creates a test using reflection.
     * @param parent the activity where the test will be shown in
     * @param testId the resource id of the test
     * @param isCameraPositionTablet whether the camera position is the tablet one
     * @return the test with the testId, null if the contents of the map create a ClassNotFoundException
     * or testId is not among the allowed test ids or the test is not
     * found (should never happen).
     */
    public AbstractTest createTest(DetailViewActivity parent, final int testId,
            final boolean isCameraPositionTablet) {
        // The activity is passed where getTestResourcesMap expects a Context, so the first
        // createTest call can build the map; the return value is not needed because the method
        // also stores the map in mTestResourcesMap.
        if (mTestResourcesMap == null) {
            getTestResourcesMap(parent);
        }
        // Null for any id that was absent at the first build: hardware reported unsupported, a
        // required permission not granted at that time, or an id listAllTests never adds, such as
        // R.id.test_compass.
        TestResources testResource = mTestResourcesMap.get(testId);
        AbstractTest test = null;

        if (testResource != null) {
            // The flag is written onto the cached TestResources shared with getTestResources, so
            // it stays set for that id until the next createTest call for the same id overwrites
            // it.
            testResource.setIsCameraPositionTablet(isCameraPositionTablet);
            test = createTest(parent, testResource);
        }

        return test;
    }

    /**
     * Resolves the class by name and hands it to the public overload. Each of the six caught
     * exception types is printed to standard error and ends in the shared null return, so a caller
     * cannot tell a class that cannot be found from a constructor that threw. A ClassCastException
     * from the public overload is not caught here and reaches the caller.
     */
    private AbstractTest createTest(DetailViewActivity parent, final TestResources testResource) {
        try {
            // The test class must live in the "impl" subpackage of this package. For example,
            // "CameraTest" resolves to
            // com.velnenor.androidapp.diagnostics.tests.impl.CameraTest. Renaming or moving a
            // test class without updating the name in collectTestResources makes the lookup fail
            // and createTest return null.
            Class<?> cls =
                    Class.forName(
                            getClass().getPackage().getName() + ".impl." + testResource.getTestClassName());
            return createTest(parent, cls, testResource);
        } catch (ClassNotFoundException e) {
            // Printing the stack trace is the only handling in all six catch blocks; none logs
            // through android.util.Log and none rethrows.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the test's own constructor threw; the
            // printed trace shows that exception as its cause.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached only after one of the catch blocks; a successful lookup returns from inside the
        // try.
        return null;
    }

    /**
     * Create a test object with its constructor with reflection.
     * @param parent the activity
     * @param cls the test class
     * @param testResource the resources of the test
     * @return the created object
     * @throws NoSuchMethodException the constructor is not found
     * @throws InvocationTargetException if the test constructor throws
     * @throws IllegalAccessException should not happen as we set the constructor accessible.
     * @throws InstantiationException if we made a wrong test class.
     */
    public AbstractTest createTest(DetailViewActivity parent, Class<?> cls,
            final TestResources testResource)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException,
            InstantiationException {
        // getDeclaredConstructor matches parameter types exactly and also finds non-public
        // constructors, so each test class in the impl subpackage needs a constructor declared
        // with precisely (DetailViewActivity, TestResources) in that order; otherwise
        // NoSuchMethodException is thrown.
        Constructor<?> constructor =
                cls.getDeclaredConstructor(DetailViewActivity.class, TestResources.class);
        // Lets a private or package-private constructor found above be invoked; without it such a
        // constructor would fail with IllegalAccessException.
        constructor.setAccessible(true);
        // The new object is cast to AbstractTest; a class that has the right constructor but does
        // not extend AbstractTest throws ClassCastException, which is not among the declared
        // exceptions.
        return (AbstractTest) constructor.newInstance(parent, testResource);
    }

    /**
     * Builds a fresh list on every call, unlike the cached map, so it reflects the current
     * permissions, memory state and stored results. Entries appear in the order of the calls
     * below; the compass is never added here. The list can be empty if no test passes its
     * permission check.
     */
    public List<TestInfo> listAllTests(Context context) {

        ArrayList<TestInfo> tests = new ArrayList<TestInfo>();
        // The memory check feeds the clickable argument only for the camera, front camera and
        // microphone entries; every other entry passes true, so they stay clickable whatever the
        // memory state.
        boolean enoughMemoryToPerformTest = false;

        if (AnalysisManager.getInstance(context).enoughMemoryToPerformTest()) {
            enoughMemoryToPerformTest = true;
        }

        // showCTA is passed as controlledByCTAAlwaysShow for the Wi-Fi and Bluetooth entries and
        // as controlledByCTAShowIfNotAgreed for the camera, front camera, microphone and GPS
        // entries; every other entry gets false for both.
        boolean showCTA = CTA.getInstance(context).showCTADialog();

        // A hardware probe that returns false skips the whole addIfRequired call, so that test
        // gets no TestInfo, no map entry and no createTest object. Entries outside an if block,
        // such as the touch screen or Wi-Fi, depend only on the permission check.
        if (cameraIsSupported()) {
            // The sixth to ninth arguments are positional booleans: clickable, correctPermissions,
            // the always-show CTA flag and the show-if-not-agreed CTA flag. The string passed to
            // the two database reads is the testName stored in the testResult table; it is written
            // out separately from the R.id value, so renaming one does not rename the other.
            addIfRequired(tests,
                    R.id.category_camera,
                    R.id.test_camera,
                    getLatestTestResult(context, "test_camera"),
                    getLatestTestEndTime(context, "test_camera"),
                    enoughMemoryToPerformTest,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_camera),
                    false,
                    showCTA);
        }
        if (frontCameraIsSupported()) {
            addIfRequired(tests,
                    R.id.category_camera,
                    R.id.test_front_camera,
                    getLatestTestResult(context, "test_front_camera"),
                    getLatestTestEndTime(context, "test_front_camera"),
                    enoughMemoryToPerformTest,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_front_camera),
                    false,
                    showCTA);
        }
        // Flash and camera button are grouped under category_camera but, unlike the two camera
        // entries, ignore the memory check and the CTA flag.
        if (flashIsSupported()) {
            addIfRequired(tests,
                    R.id.category_camera,
                    R.id.test_flash,
                    getLatestTestResult(context, "test_flash"),
                    getLatestTestEndTime(context, "test_flash"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_flash),
                    false,
                    false);
        }
        if (cameraButtonIsSupported()) {
            addIfRequired(tests,
                    R.id.category_camera,
                    R.id.test_camera_button,
                    getLatestTestResult(context, "test_camera_button"),
                    getLatestTestEndTime(context, "test_camera_button"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_camera_button),
                    false,
                    false);
        }
        // The touch screen, display and light sensor entries have no hardware probe, and
        // hasAppTheCorrectPermissionForTheTest has no case for these three ids, so all three are
        // included on every call.
        addIfRequired(tests,
                R.id.category_screen,
                R.id.test_touch_screen,
                getLatestTestResult(context, "test_touch_screen"),
                getLatestTestEndTime(context, "test_touch_screen"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_touch_screen),
                false,
                false);
        addIfRequired(tests,
                R.id.category_screen,
                R.id.test_display,
                getLatestTestResult(context, "test_display"),
                getLatestTestEndTime(context, "test_display"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_display),
                false,
                false);
        addIfRequired(tests,
                R.id.category_screen,
                R.id.test_light_sensor,
                getLatestTestResult(context, "test_light_sensor"),
                getLatestTestEndTime(context, "test_light_sensor"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_light_sensor),
                false,
                false);
        // The proximity entry is grouped under category_sound_and_calls.
        if (proximitySensorIsSupported()) {
            addIfRequired(tests,
                    R.id.category_sound_and_calls,
                    R.id.test_proximity,
                    getLatestTestResult(context, "test_proximity"),
                    getLatestTestEndTime(context, "test_proximity"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_proximity),
                    false,
                    false);
        }
        if (loudSpeakerIsSupported()) {
            addIfRequired(tests,
                    R.id.category_sound_and_calls,
                    R.id.test_speaker,
                    getLatestTestResult(context, "test_speaker"),
                    getLatestTestEndTime(context, "test_speaker"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_speaker),
                    false,
                    false);
        }
        if (earSpeakerIsSupported()) {
            addIfRequired(tests,
                    R.id.category_sound_and_calls,
                    R.id.test_ear_speaker,
                    getLatestTestResult(context, "test_ear_speaker"),
                    getLatestTestEndTime(context, "test_ear_speaker"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_ear_speaker),
                    false,
                    false);
        }
        // The microphone gets the same memory and CTA handling as the two camera entries.
        if (microphoneIsSupported()) {
            addIfRequired(tests,
                    R.id.category_sound_and_calls,
                    R.id.test_microphone,
                    getLatestTestResult(context, "test_microphone"),
                    getLatestTestEndTime(context, "test_microphone"),
                    enoughMemoryToPerformTest,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_microphone),
                    false,
                    showCTA);
        }
        if (vibratorIsSupported()) {
            addIfRequired(tests,
                    R.id.category_sound_and_calls,
                    R.id.test_vibrator,
                    getLatestTestResult(context, "test_vibrator"),
                    getLatestTestEndTime(context, "test_vibrator"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_vibrator),
                    false,
                    false);
        }
        // Both volume button entries are listed under category_sound_and_calls; no entry built
        // here uses category_buttons or category_sound, although getCategoryDisplayNameResource
        // maps both.
        addIfRequired(tests,
                R.id.category_sound_and_calls,
                R.id.test_volume_up_button,
                getLatestTestResult(context, "test_volume_up_button"),
                getLatestTestEndTime(context, "test_volume_up_button"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_volume_up_button),
                false,
                false);
        addIfRequired(tests,
                R.id.category_sound_and_calls,
                R.id.test_volume_down_button,
                getLatestTestResult(context, "test_volume_down_button"),
                getLatestTestEndTime(context, "test_volume_down_button"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_volume_down_button),
                false,
                false);
        // Wi-Fi and Bluetooth are the only entries that pass showCTA in the eighth position, the
        // always-show flag.
        addIfRequired(tests,
                R.id.category_wireless,
                R.id.test_wifi,
                getLatestTestResult(context, "test_wifi"),
                getLatestTestEndTime(context, "test_wifi"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_wifi),
                showCTA,
                false);
        addIfRequired(tests,
                R.id.category_wireless,
                R.id.test_bluetooth,
                getLatestTestResult(context, "test_bluetooth"),
                getLatestTestEndTime(context, "test_bluetooth"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_bluetooth),
                showCTA,
                false);
        // NFC has no hardware probe; it is added whenever the NFC permission is granted.
        addIfRequired(tests,
                R.id.category_wireless,
                R.id.test_nfc,
                getLatestTestResult(context, "test_nfc"),
                getLatestTestEndTime(context, "test_nfc"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_nfc),
                false,
                false);
        // GPS passes showCTA in the ninth position, the show-if-not-agreed flag, while keeping
        // clickable true.
        addIfRequired(tests,
                R.id.category_wireless,
                R.id.test_gps,
                getLatestTestResult(context, "test_gps"),
                getLatestTestEndTime(context, "test_gps"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_gps),
                false,
                showCTA);
        // The charger has no case in the permission switch, so it is listed on every call, under
        // category_connection.
        addIfRequired(tests,
                R.id.category_connection,
                R.id.test_charger,
                getLatestTestResult(context, "test_charger"),
                getLatestTestEndTime(context, "test_charger"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_charger),
                false,
                false);
        // The accelerometer is listed whenever VIBRATE is granted, without a hardware probe.
        addIfRequired(tests,
                R.id.category_orientation,
                R.id.test_accelerometer,
                getLatestTestResult(context, "test_accelerometer"),
                getLatestTestEndTime(context, "test_accelerometer"),
                true,
                hasAppTheCorrectPermissionForTheTest(context, R.id.test_accelerometer),
                false,
                false);

        // The gyroscope is the last entry, so when supported it is the final element of the
        // returned list; its permission check falls to the default case and passes.
        if(gyroscopeIsSupported()) {
            addIfRequired(tests,
                    R.id.category_orientation,
                    R.id.test_gyroscope,
                    getLatestTestResult(context, "test_gyroscope"),
                    getLatestTestEndTime(context, "test_gyroscope"),
                    true,
                    hasAppTheCorrectPermissionForTheTest(context, R.id.test_gyroscope),
                    false,
                    false);
        }

        // A new ArrayList is created per call, so the caller may change it without affecting later
        // calls or the cached map.
        return tests;
    }

    /**
     * Pattern shared by all the *IsSupported methods. The com.velnenor.servicemenu.Device static
     * check is tried first. If that class is absent at runtime (NoClassDefFoundError) or lacks the
     * method (NoSuchMethodError), the same-named check on this package's Device is used instead.
     * Any other error propagates. The fallback Device is constructed even when it is not needed.
     */
    private boolean cameraIsSupported() {
        boolean isCameraSupported = false;

        Device deviceFeature = new Device();
        try {
            // NoClassDefFoundError is raised when the servicemenu Device class cannot be loaded,
            // and NoSuchMethodError when it loads but lacks this static method; both branches then
            // run the same local check.
            if (com.velnenor.servicemenu.Device.hasCamera()) {
                isCameraSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasCamera()) {
                isCameraSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasCamera()) {
                isCameraSupported = true;
            }
        }
        return isCameraSupported;
    }

    /**
     * Gates only the test_front_camera entry in listAllTests.
     */
    private boolean frontCameraIsSupported() {
        boolean isFrontCameraSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasFrontCamera()) {
                isFrontCameraSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasFrontCamera()) {
                isFrontCameraSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasFrontCamera()) {
                isFrontCameraSupported = true;
            }
        }
        return isFrontCameraSupported;
    }

    /**
     * Gates only the test_flash entry in listAllTests.
     */
    private boolean flashIsSupported() {
        boolean isFlashSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasFlash()) {
                isFlashSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasFlash()) {
                isFlashSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasFlash()) {
                isFlashSupported = true;
            }
        }
        return isFlashSupported;
    }

    /**
     * Gates only the test_camera_button entry in listAllTests.
     */
    private boolean cameraButtonIsSupported() {
        boolean isCameraButtonSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasCameraButton()) {
                isCameraButtonSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasCameraButton()) {
                isCameraButtonSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasCameraButton()) {
                isCameraButtonSupported = true;
            }
        }
        return isCameraButtonSupported;
    }

    /**
     * Gates only the test_proximity entry. The fallback calls hasEarProximitySensor on the local
     * Device, a differently named method from the hasProximitySensor tried first.
     */
    private boolean proximitySensorIsSupported() {
        boolean isProximitySensorSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasProximitySensor()) {
                isProximitySensorSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasEarProximitySensor()) {
                isProximitySensorSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasEarProximitySensor()) {
                isProximitySensorSupported = true;
            }
        }
        return isProximitySensorSupported;
    }

    /**
     * Gates only the test_speaker entry in listAllTests.
     */
    private boolean loudSpeakerIsSupported() {
        boolean isLoudSpeakerSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasLoudSpeaker()) {
                isLoudSpeakerSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasLoudSpeaker()) {
                isLoudSpeakerSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasLoudSpeaker()) {
                isLoudSpeakerSupported = true;
            }
        }
        return isLoudSpeakerSupported;
    }

    /**
     * Gates only the test_ear_speaker entry in listAllTests.
     */
    private boolean earSpeakerIsSupported() {
        boolean isEarSpeakerSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasEarSpeaker()) {
                isEarSpeakerSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasEarSpeaker()) {
                isEarSpeakerSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasEarSpeaker()) {
                isEarSpeakerSupported = true;
            }
        }
        return isEarSpeakerSupported;
    }

    /**
     * Gates only the test_microphone entry in listAllTests.
     */
    private boolean microphoneIsSupported() {
        boolean isMicrophoneSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasMicrophone()) {
                isMicrophoneSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasMicrophone()) {
                isMicrophoneSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasMicrophone()) {
                isMicrophoneSupported = true;
            }
        }

        return isMicrophoneSupported;
    }

    /**
     * Gates only the test_vibrator entry in listAllTests.
     */
    private boolean vibratorIsSupported() {
        boolean isVibratorSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasVibrator()) {
                isVibratorSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasVibrator()) {
                isVibratorSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasVibrator()) {
                isVibratorSupported = true;
            }
        }
        return isVibratorSupported;
    }

    /**
     * Gates only the test_gyroscope entry in listAllTests.
     */
    private boolean gyroscopeIsSupported() {
        boolean isGyroscopeSupported = false;

        Device deviceFeature = new Device();
        try {
            if (com.velnenor.servicemenu.Device.hasGyroscope()) {
                isGyroscopeSupported = true;
            }
        } catch (NoClassDefFoundError e) {
            if (deviceFeature.hasGyroscope()) {
                isGyroscopeSupported = true;
            }
        } catch (NoSuchMethodError e) {
            if (deviceFeature.hasGyroscope()) {
                isGyroscopeSupported = true;
            }
        }
        return isGyroscopeSupported;
    }

    /**
     * Starts from true and only the listed cases can turn it false, so any id without a case, such
     * as touch screen, display, light sensor, charger or gyroscope, passes. Each check asks
     * PackageManager whether this app's own package holds the permission; for two-permission cases
     * both must be granted, e.g. Bluetooth with BLUETOOTH granted but BLUETOOTH_ADMIN denied
     * returns false.
     */
    private boolean hasAppTheCorrectPermissionForTheTest(
            final Context context,
            final int test_id) {

        PackageManager pm = context.getPackageManager();
        boolean hasPermission = true;
        switch (test_id) {
           // VIBRATE is the permission checked for the accelerometer, camera button, proximity,
           // vibrator and both volume button tests.
           case R.id.test_accelerometer:
               if (pm.checkPermission(android.Manifest.permission.VIBRATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           // The compass fails this check on every call with no permission looked up, so
           // addIfRequired would never list it.
           case R.id.test_compass:
               hasPermission = false;
               break;
           case R.id.test_bluetooth:
               if ((pm.checkPermission(android.Manifest.permission.BLUETOOTH,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) ||
                       (pm.checkPermission(android.Manifest.permission.BLUETOOTH_ADMIN,
                               context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
                   hasPermission = false;
               }
               break;
           // Camera and front camera both need CAMERA and WRITE_EXTERNAL_STORAGE; the ||
           // short-circuits, so storage is checked only when CAMERA is granted.
           case R.id.test_camera:
               if ((pm.checkPermission(android.Manifest.permission.CAMERA,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) ||
                       (pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                               context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
                   hasPermission = false;
               }
               break;
           case R.id.test_front_camera:
               if ((pm.checkPermission(android.Manifest.permission.CAMERA,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) ||
                       (pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                               context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
                   hasPermission = false;
               }
               break;
           case R.id.test_flash:
               if (pm.checkPermission(android.Manifest.permission.FLASHLIGHT,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_gps:
               if (pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
                }
               break;
           case R.id.test_camera_button:
               if (pm.checkPermission(android.Manifest.permission.VIBRATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_microphone:
               if (pm.checkPermission(android.Manifest.permission.RECORD_AUDIO,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_nfc:
               if (pm.checkPermission(android.Manifest.permission.NFC,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_proximity:
               if (pm.checkPermission(android.Manifest.permission.VIBRATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           // The loudspeaker and ear speaker tests both depend on MODIFY_AUDIO_SETTINGS.
           case R.id.test_speaker:
               if (pm.checkPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_ear_speaker:
               if (pm.checkPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_vibrator:
               if (pm.checkPermission(android.Manifest.permission.VIBRATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_volume_down_button:
               if (pm.checkPermission(android.Manifest.permission.VIBRATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           case R.id.test_volume_up_button:
               if (pm.checkPermission(android.Manifest.permission.VIBRATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           // Wi-Fi needs both CHANGE_WIFI_STATE and ACCESS_WIFI_STATE; denial of either returns
           // false.
           case R.id.test_wifi:
               if ((pm.checkPermission(android.Manifest.permission.CHANGE_WIFI_STATE,
                       context.getPackageName()) != PackageManager.PERMISSION_GRANTED) ||
                       pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
                               context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                   hasPermission = false;
               }
               break;
           // Ids with no case reach here and keep the initial true.
           default:
               // Do nothing
        }
        return hasPermission;
    }

    /**
     * Adds a TestInfo only when correctPermissions is true, so every entry in the list carries
     * true for that field; all other arguments are passed through unchanged. For example, a camera
     * test whose CAMERA permission is denied is dropped here, which also keeps it out of the
     * resources map and makes createTest return null for it.
     */
    private void addIfRequired(
            List<TestInfo> tests,
            final  int category_id,
            final  int test_id,
            final  int testSuccessful,
            final  long testCompletedAt,
            final  boolean clickable,
            final  boolean correctPermissions,
            final  boolean controlledByCTAAlwaysShow,
            final  boolean controlledByCTAShowIfNotAgreed) {
        if (correctPermissions) {
            tests.add(new TestInfo(category_id,
                    test_id,
                    testSuccessful,
                    testCompletedAt,
                    clickable,
                    correctPermissions,
                    controlledByCTAAlwaysShow,
                    controlledByCTAShowIfNotAgreed));
        }
    }

    /**
     * Maps a test id to its class name and resource ids without touching any state. The class
     * name, display name and timeout must be set in every case, which Java's definite-assignment
     * rule enforces at compile time; description and conclusion fall back to the not-set strings.
     * Adding a test needs a case here, a matching class in the impl subpackage and an entry in
     * listAllTests.
     */
    private static TestResources collectTestResources(final int testId) {
        String testClassName;
        int testDisplayNameResId;
        // Defaults for cases that don't set these: Bluetooth, Wi-Fi and NFC set neither, so each
        // gets both the not-set description and the not-set conclusion.
        int testDescriptionResId = R.string.test_description_not_set;
        int testConclusionOptionsResId = R.string.test_conclusion_not_set;
        int testTimeoutResId;

        switch (testId) {
            case R.id.test_accelerometer:
                // createTest appends this string to the impl package name, so it must equal the
                // test class's simple name exactly, including case.
                testClassName = "AccelerometerTest";
                testDisplayNameResId = R.string.accelerometer;
                testConclusionOptionsResId = R.string.was_the_movement_regeistered;
                // Accelerometer, Wi-Fi and compass share test_timeout_default, so changing that
                // integer resource changes all three.
                testTimeoutResId = R.integer.test_timeout_default;
                break;
            case R.id.test_bluetooth:
                testClassName = "BluetoothTest";
                testDisplayNameResId = R.string.bluetooth;
                testTimeoutResId = R.integer.test_timeout_bluetooth;
                break;
            case R.id.test_camera:
                testClassName = "CameraTest";
                testDisplayNameResId = R.string.test_displayname_camera;
                testDescriptionResId = R.string.test_description_camera;
                testConclusionOptionsResId = R.string.test_conclusion_camera;
                testTimeoutResId = R.integer.test_timeout_camera;
                break;
            case R.id.test_front_camera:
                testClassName = "FrontCameraTest";
                testDisplayNameResId = R.string.test_displayname_camera_front;
                testDescriptionResId = R.string.test_description_camera_front;
                testConclusionOptionsResId = R.string.test_conclusion_camera_front;
                testTimeoutResId = R.integer.test_timeout_camera_front;
                break;
            case R.id.test_flash:
                testClassName = "FlashTest";
                testDisplayNameResId = R.string.test_displayname_flash;
                testConclusionOptionsResId = R.string.test_conclusion_flash;
                testTimeoutResId = R.integer.test_timeout_flash;
                break;
            case R.id.test_camera_button:
                testClassName = "CameraButtonTest";
                testDisplayNameResId = R.string.camera_button;
                testConclusionOptionsResId = R.string.press_the_camera_button;
                // The camera button and both volume buttons share test_timeout_button.
                testTimeoutResId = R.integer.test_timeout_button;
                break;
            case R.id.test_microphone:
                testClassName = "MicrophoneTest";
                testDisplayNameResId = R.string.test_displayname_mic;
                testConclusionOptionsResId = R.string.test_mic_conclusion;
                testTimeoutResId = R.integer.test_timeout_mic;
                break;
            case R.id.test_speaker:
                testClassName = "SpeakerTest";
                testDisplayNameResId = R.string.test_displayname_speaker;
                testConclusionOptionsResId = R.string.test_conclusion_speaker;
                testTimeoutResId = R.integer.test_timeout_speaker;
                break;
            case R.id.test_ear_speaker:
                testClassName = "EarSpeakerTest";
                testDisplayNameResId = R.string.test_displayname_ear_speaker;
                testConclusionOptionsResId = R.string.test_conclusion_ear_speaker;
                testTimeoutResId = R.integer.test_timeout_ear_speaker;
                break;
            case R.id.test_display:
                testClassName = "DisplayTest";
                testDisplayNameResId = R.string.test_displayname_display;
                testDescriptionResId = R.string.test_description_display;
                testConclusionOptionsResId = R.string.test_conclusion_display;
                testTimeoutResId = R.integer.test_timeout_display;
                break;
            case R.id.test_light_sensor:
                testClassName = "LightSensorTest";
                testDisplayNameResId = R.string.light_sensor;
                testDescriptionResId = R.string.test_light_sensor_instruction;
                testConclusionOptionsResId = R.string.did_the_image_opacity_change;
                // The light sensor reads its timeout from test_timeout_proximity_sensor, the same
                // resource as the proximity test, so both timeouts change together.
                testTimeoutResId = R.integer.test_timeout_proximity_sensor;
                break;
            case R.id.test_touch_screen:
                testClassName = "TouchScreenTest";
                testDisplayNameResId = R.string.test_displayname_touchscreen;
                testDescriptionResId = R.string.test_description_touchscreen;
                testConclusionOptionsResId = R.string.test_conclusion_touchscreen;
                testTimeoutResId = R.integer.test_timeout_touchscreen;
                break;
            case R.id.test_proximity:
                testClassName = "ProximitySensorTest";
                testDisplayNameResId = R.string.test_displayname_proximity_sensor;
                testConclusionOptionsResId = R.string.test_conclusion_proximity_sensor;
                testTimeoutResId = R.integer.test_timeout_proximity_sensor;
                break;
            case R.id.test_vibrator:
                testClassName = "VibratorTest";
                testDisplayNameResId = R.string.test_displayname_vibrator;
                testConclusionOptionsResId = R.string.test_conclusion_vibrator;
                testTimeoutResId = R.integer.test_timeout_vibrator;
                break;
            case R.id.test_wifi:
                testClassName = "WifiTest";
                testDisplayNameResId = R.string.wlan_wi_fi;
                testTimeoutResId = R.integer.test_timeout_default;
                break;
            case R.id.test_gps:
                testClassName = "GPSLocationTest";
                testDisplayNameResId = R.string.gps;
                testConclusionOptionsResId = R.string.test_gps_result_passed;
                testTimeoutResId = R.integer.test_timeout_gps;
                break;
            case R.id.test_nfc:
                testClassName = "NfcTest";
                testDisplayNameResId = R.string.nfc;
                testTimeoutResId = R.integer.test_timeout_nfc;
                break;
            case R.id.test_charger:
                testClassName = "ChargingTest";
                testDisplayNameResId = R.string.test_displayname_charging;
                testConclusionOptionsResId = R.string.test_conclusion_charging;
                testTimeoutResId = R.integer.test_timeout_charging;
                break;
            case R.id.test_volume_down_button:
                testClassName = "VolumeDownButtonTest";
                testDisplayNameResId = R.string.volume_down_button;
                testConclusionOptionsResId = R.string.tap_the_volume_down_button;
                testTimeoutResId = R.integer.test_timeout_button;
                break;
            case R.id.test_volume_up_button:
                testClassName = "VolumeUpButtonTest";
                testDisplayNameResId = R.string.volume_up_button;
                testConclusionOptionsResId = R.string.tap_the_volume_up_button;
                testTimeoutResId = R.integer.test_timeout_button;
                break;
            case R.id.test_compass:
                testClassName = "CompassTest";
                testDisplayNameResId = R.string.compass;
                testDescriptionResId = R.string.test_compass_calibrate_instruction;
                testConclusionOptionsResId = R.string.is_the_compass_accurate;
                testTimeoutResId = R.integer.test_timeout_default;
                break;

            case R.id.test_gyroscope:
                testClassName = "GyroscopeTest";
                testDisplayNameResId = R.string.gyroscope;
                // The gyroscope uses R.string.gyroscope for both its display name and its
                // conclusion text.
                testConclusionOptionsResId = R.string.gyroscope;
                testTimeoutResId = R.integer.test_timeout_gyroscope;
                break;

            default:
                // No id that listAllTests adds reaches this branch, so the map build does not
                // throw.
                throw new IllegalArgumentException("Unknown test id");
        }
        // isCameraPositionTablet is not set here; createTest sets it on this object later.
        return new TestResources(testClassName,
                testDisplayNameResId,
                testDescriptionResId,
                testConclusionOptionsResId,
                testTimeoutResId);
    }

    /**
     * Static, so it works without the singleton or any Context. Ids without a case, including 0,
     * return test_category_not_found instead of throwing.
     */
    public static int getCategoryDisplayNameResource(int categoryId) {
        int nameResId;

        switch (categoryId) {
            case R.id.category_camera:
                nameResId = R.string.test_category_camera;
                break;
            case R.id.category_screen:
                nameResId = R.string.test_category_screen;
                break;
            case R.id.category_sound:
                nameResId = R.string.test_category_sound;
                break;
            case R.id.category_sound_and_calls:
                nameResId = R.string.test_category_sound_and_calls;
                break;
            case R.id.category_wireless:
                nameResId = R.string.wireless;
                break;
            case R.id.category_connection:
                nameResId = R.string.test_category_connection;
                break;
            case R.id.category_buttons:
                nameResId = R.string.test_category_buttons;
                break;
            case R.id.category_orientation:
                nameResId = R.string.orientation;
                break;
            default:
                nameResId = R.string.test_category_not_found;
        }
        return nameResId;
    }

    /**
     * Builds the map first if needed, then returns the cached object for the id, or null if the id
     * was absent at the first build. The returned object is the same instance createTest modifies,
     * so it carries the last isCameraPositionTablet value set for that id.
     */
    public TestResources getTestResources(Context context, int testId) {
        return getTestResourcesMap(context).get(testId);
    }

    /**
     * Returns the result of a test
     * @param context
     * @param testName the name of the test e.g. "test_camera"
     * @return the test result. 0 means that the test failed, 1 means that the test was successful and 99
     * means that there is no test result available.
     */
    private int getLatestTestResult(Context context, String testName) {
        // Stays at TEST_RESULT_UNKNOWN when the helper could not be obtained, the query returned
        // no cursor, or no row exists for the name.
        int testSuccessful = Constants.TEST_RESULT_UNKNOWN;
        String[] projection = {"testSuccessful"};
        String where = "testName = ?";
        String[] idlist = {testName};
        String sortOrder = "testCompletedAt DESC";

        AiddaDBHelper dbHelper = null;

        // Any exception while getting the helper is logged under the tag "CLIENT" and leaves
        // dbHelper null, so the method returns the unknown result instead of failing; exceptions
        // from the query itself are not caught.
        try {
            dbHelper = AiddaDBHelper.getInstance(context);
        } catch (Exception e) {
            Log.e("CLIENT", "Error in TestFactory:getLatestTestResult", e);
        }

        if (dbHelper != null) {
            // Selects only testSuccessful for rows whose testName equals the bound argument,
            // newest testCompletedAt first, limited to one row. For example, with "test_camera"
            // rows completed at 1000 with result 0 and at 2000 with result 1, the method returns
            // 1.
            Cursor cursor = dbHelper.query(
                    "testResult",   // The table to query
                    projection,     // The columns to return
                    where,          // The columns for the WHERE clause
                    idlist,         // The values for the WHERE clause
                    null,           // don't group the rows
                    sortOrder,      // The sort order
                    "1");           // gives us the last test performed of type testName

            if (cursor != null) {
                int colindex = cursor.getColumnIndex("testSuccessful");

                // moveToFirst is false on an empty result, leaving the unknown default.
                if (cursor.moveToFirst()) {
                    // internal representation of true is "1" therefore getInt...
                    testSuccessful = cursor.getInt(colindex);
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }

        // return the test result as testSuccessful
        return testSuccessful;
    }

    /**
     * Returns the timestamp of a test
     * @param context
     * @param testName the name of the test e.g. "test_camera"
     * @return the test end time. 99 if no test is available.
     */
    private long getLatestTestEndTime(Context context, String testName) {
        // Returned as is when there is no helper, no cursor or no row for this name; listAllTests
        // passes it straight into TestInfo as testCompletedAt.
        long testCompletedAt = 99;
        String[] projection = {"testCompletedAt"};
        String where = "testName = ?";
        String[] idlist = {testName};
        String sortOrder = "testCompletedAt DESC";

        AiddaDBHelper dbHelper = null;

        // Same handling as in getLatestTestResult: a failure is logged under "CLIENT" and the
        // default is returned.
        try {
            dbHelper = AiddaDBHelper.getInstance(context);
        } catch (Exception e) {
            Log.e("CLIENT", "Error in TestFactory:getLatestTestEndTime", e);
        }

        if (dbHelper != null) {
            // Same query shape as getLatestTestResult but projecting testCompletedAt; because the
            // sort column is the returned column, the single row holds the largest testCompletedAt
            // for the name, e.g. 2000 for rows at 1000 and 2000.
            Cursor cursor = dbHelper.query(
                    "testResult",   // The table to query
                    projection,     // The columns to return
                    where,          // The columns for the WHERE clause
                    idlist,         // The values for the WHERE clause
                    null,           // don't group the rows
                    sortOrder,      // The sort order
                    "1");           // gives us the last test performed of type testName

            if (cursor != null) {
                int colindex = cursor.getColumnIndex("testCompletedAt");

                // Moves to the first row only if one exists; with no row the default stays.
                if (cursor != null && cursor.moveToFirst()) {
                    testCompletedAt = cursor.getLong(colindex);
                }
                // Closed on both the found and not-found paths.
                cursor.close();
            }
        }

        // return the latest test result as testCompletedAt timestamp
        return testCompletedAt;
    }

}
