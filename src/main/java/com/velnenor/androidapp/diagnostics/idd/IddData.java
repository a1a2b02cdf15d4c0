/*
 * Reads the files that IddPrivate exposes for this client id, unpacks gzip files, and decodes
 * protobuf events into reboot, subsystem-restart, dropped-call, crash and ANR collections held in
 * fields. analyseIDD resets all collections and flags, walks fileIteratorNext/fileGet and passes
 * each file it reads to decodeFile. decodeFile dispatches on the event name to the crash,
 * log-event and dropped-call helpers, mostly keeping only events from the last ten days. Crash and
 * ANR entries are kept only for installed packages and grouped by the app's display label. Callers
 * run analyseIDD first and then read the results through the getters, which return the live field
 * objects.
 */
package com.velnenor.androidapp.diagnostics.idd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sonyericsson.idd.api.IddPrivate;
import com.sonyericsson.idd.probe.android.crashmonitor.Crash;
import com.sonyericsson.idd.probe.android.devicemonitor.powerstat.Powerstat;
import com.sonyericsson.idd.probe.android.idd.system_logging.IddSystemLogging;
import com.sonyericsson.idd.protos.Common;
import com.velnenor.androidapp.diagnostics.event.ApplicationTimeEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class IddData {
    private Context mContext;

    private static final int CLIENT_ID = 750; // Client id used for IDD file access

    private ArrayList<Long> mSystemRebootsRestartsTimeList;
    private ArrayList<Long> mSubSystemRestartsTimeList;
    private ArrayList<Long> mDroppedCallsTimeList;
    private HashMap<String, ApplicationTimeEvent> mAnrList;
    private HashMap<String, ApplicationTimeEvent> mAppCrashList;
    /**
     * Set by a BootComplete event and cleared by ShutDown. It carries across events and across
     * files within one analyseIDD run, so two BootComplete events with no ShutDown between them
     * count as one reboot.
     */
    private boolean mLastWasBootComplete = false;

    /**
     * True when the most recent non-null file passed to decodeFile parsed into an Events message;
     * each such call overwrites it.
     */
    private boolean mIddDataAvailable;
    /**
     * False only when reading through IddPrivate threw; analyseIDD sets it back to true at the
     * start of each run.
     */
    private boolean mIddAvailable;

    public IddData(Context context) {
        mContext = context;
        mSystemRebootsRestartsTimeList = new ArrayList<>();
        mSubSystemRestartsTimeList = new ArrayList<>();
        mDroppedCallsTimeList = new ArrayList<>();
        mAnrList = new HashMap<>();
        mAppCrashList = new HashMap<>();
    }

    /**
     * Walks the file iterator starting from id 0, reading the result code after each IddPrivate
     * call. The loop stops when the iterator returns a negative id or reports a non-zero result.
     * Any error thrown, including a missing native library, marks both flags false, and entries
     * decoded before the error stay in the collections.
     */
    public IddResult analyseIDD() {
        // clear() empties the same objects the getters already returned, so references that
        // callers kept from an earlier run are emptied too.
        mSystemRebootsRestartsTimeList.clear();
        mSubSystemRestartsTimeList.clear();
        mDroppedCallsTimeList.clear();
        mAnrList.clear();
        mAppCrashList.clear();
        mLastWasBootComplete = false;
        mIddDataAvailable = false;
        mIddAvailable = true; //Assume available
        try {
            int fileId = IddPrivate.fileIteratorNext(CLIENT_ID, 0);
            int latestResult = IddPrivate.getLatestResult();

            while (fileId > -1 && latestResult == 0) {
                byte[] iddFile = IddPrivate.fileGet(CLIENT_ID, fileId);
                latestResult = IddPrivate.getLatestResult();
                // A failed fileGet only skips decoding; the iterator call below still runs, and
                // its own result code decides whether the loop continues.
                if (latestResult == 0) {
                    if (isGZipFile(iddFile)) {
                        iddFile = unGZipFile(iddFile);
                    }
                    // unGZipFile returns null on a decompression error, and decodeFile ignores
                    // null, leaving the data flag as it was.
                    decodeFile(iddFile);
                }
                fileId = IddPrivate.fileIteratorNext(CLIENT_ID, fileId);
                latestResult = IddPrivate.getLatestResult();
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("CLIENT", "UnsatisfiedLinkError in reading idd", e);
            mIddDataAvailable = false;
            mIddAvailable = false;
        } catch (Exception e) {
            Log.e("CLIENT", "Exception in reading idd", e);
            mIddDataAvailable = false;
            mIddAvailable = false;
        } catch (Throwable t) {
            Log.e("CLIENT", "Throwable exception in reading idd", t);
            mIddDataAvailable = false;
            mIddAvailable = false;
        }
        return new IddResult(mIddAvailable, mIddDataAvailable);
    }

    public ArrayList<Long> getSystemRebootsRestartsTimeList() {
        return mSystemRebootsRestartsTimeList;
    }

    public ArrayList<Long> getSubSystemRestartsTimeList() {
        return mSubSystemRestartsTimeList;
    }

    public ArrayList<Long> getDroppedCallsTimeList() {
        return mDroppedCallsTimeList;
    }

    public HashMap<String, ApplicationTimeEvent> getAnrList() {
        return mAnrList;
    }

    public HashMap<String, ApplicationTimeEvent> getAppCrashList() {
        return mAppCrashList;
    }

    /**
     * Log and crash events outside the ten-day window are skipped, but ShutDown and BootComplete
     * are processed at any age so the boot state stays correct. A failed parse of a nested payload
     * ends decoding of this file with the data flag false; entries added before it remain.
     */
    private void decodeFile(byte[] file) {
        if (file != null) {
            long nbrOfDays = 10L;
            // Ten days gives 24*10*60 = 14,400 minutes, so 14,400*60*1000 = 864,000,000 ms are
            // subtracted from the current time.
            long nbrOfMinutes = 24L*nbrOfDays*60L;
            long nbrOfMilliseconds = nbrOfMinutes*60L*1000L;
            long oldestDate = System.currentTimeMillis() - nbrOfMilliseconds;
            Common.Events events = null;
            try {
                try {
                    // A failure of the outer parse is only logged. events then stays null, which
                    // skips the loop and sets the data flag false below.
                    events = Common.Events.parseFrom(file);
                } catch (Throwable t) {
                    Log.v("CLIENT", "error; ", t);
                }
                if (events != null) {
                    List<Common.Event> eventList = events.getEventsList();
                    for (int i = 0; i < events.getEventsCount(); i++) {
                        Common.Event event = eventList.get(i);
                        if (event.hasTimestamp()) {
                            long timestamp = event.getTimestamp();
                            if (event.hasName()) {
                                String name = event.getName();
                                // Names are compared exactly; events with any other name are
                                // ignored.
                                if (name.contentEquals("LogMessage")) {
                                    if (timestamp > oldestDate) {
                                        IddSystemLogging.LogMessage logMessage =
                                                IddSystemLogging.LogMessage.parseFrom(event.getPayload());
                                        if (logMessage != null && logMessage.hasLog()) {
                                            IddSystemLogging.LogMessage.Log log = logMessage.getLog();

                                            switch (log) {
                                                case EVENTS:
                                                    if (logMessage.hasTag()) {
                                                        decodeEventMessage(timestamp, logMessage);
                                                    }
                                                    break;

                                                case RADIO:
                                                    if (logMessage.hasMsg()) {
                                                        String message = logMessage.getMsg();
                                                        if (isDroppedCall(message)) {
                                                            // Each match is inserted at index 0, so events
                                                            // decoded later come first; the reboot and subsystem
                                                            // lists are filled the same way.
                                                            mDroppedCallsTimeList.add(
                                                                    0, timestamp);
                                                        }
                                                    }
                                                    break;

                                                default:
                                                    //Do nothing
                                            }
                                        }
                                    }
                                } else if (name.contentEquals("CrashInfoCompact")) {
                                    if (timestamp > oldestDate) {
                                        decodeCrashInfoCompactEvent(event);
                                    }
                                } else if (name.contentEquals("ShutDown")) {
                                    // Only a non-null result is needed here, and that result
                                    // simply clears the boot flag.
                                    Powerstat.ShutDown shutDown = Powerstat.ShutDown.parseFrom(event.toByteArray());
                                    if (shutDown != null) {
                                        mLastWasBootComplete = false;
                                    }
                                } else if (name.contentEquals("BootComplete")) {
                                    Powerstat.BootComplete bootComplete =
                                            Powerstat.BootComplete.parseFrom(event.toByteArray());
                                    if (bootComplete != null) {
                                        // Example: BootComplete, BootComplete records one reboot
                                        // at the second timestamp; BootComplete, ShutDown,
                                        // BootComplete records none, because ShutDown cleared the
                                        // flag in between.
                                        if (mLastWasBootComplete && timestamp
                                                 > oldestDate) {
                                            mSystemRebootsRestartsTimeList.add(
                                                    0, timestamp);
                                        }
                                        mLastWasBootComplete = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only if every nested parse in this file succeeded.
                mIddDataAvailable = events != null;
            } catch (InvalidProtocolBufferException e) {
                Log.e("CLIENT", "Exception in decoding idd file", e);
                mIddDataAvailable = false;
            }
        }
    }

    /**
     * getPackageInfo throws PackageManager.NameNotFoundException, declared here as Exception, when
     * the package is not installed.
     */
    public String getAnyDataDir(Context context, String packageName) throws Exception {
        return context.getPackageManager().getPackageInfo(packageName, 0)
                .applicationInfo.dataDir;
    }

    /**
     * The crash time starts as the event timestamp, or 0 if it has none, and is replaced by the
     * CrashInfoCompact timestamp when that is set. System restarts go to the reboot list and
     * subsystem crashes to the capped subsystem list. Native and both Java app sources go to the
     * crash map, JAVA_ANR goes to the ANR map, and other sources are dropped. The process name
     * defaults to an empty string.
     */
    private void decodeCrashInfoCompactEvent(Common.Event event) throws InvalidProtocolBufferException {
        Crash.CrashInfoCompact crashInfoCompact = Crash.CrashInfoCompact.parseFrom(event.getPayload());
        long crashTimeStamp = 0;
        if (event.hasTimestamp()) {
            crashTimeStamp = event.getTimestamp();
        }
        String crashProcessName = "";
        if (crashInfoCompact != null) {
            if (crashInfoCompact.hasTimestamp()) {
                crashTimeStamp = crashInfoCompact.getTimestamp();
            }
            if (crashInfoCompact.hasProcessName()) {
                crashProcessName = crashInfoCompact.getProcessName();
            }
            Crash.CrashSource crashSource = crashInfoCompact.getSource();
            switch (crashSource) {
                case SYSTEM_RESTART:
                    mSystemRebootsRestartsTimeList.add(0, crashTimeStamp);
                    break;
                case SUBSYSTEM:
                    addSubsystemCrashToList(crashTimeStamp);
                    break;
                case NATIVE_APP:
                    addApplicationToList(crashTimeStamp, crashProcessName,
                            mAppCrashList);
                    break;
                case JAVA_SYSTEM_APP:
                    addApplicationToList(crashTimeStamp, crashProcessName,
                            mAppCrashList);
                    break;
                case JAVA_DATA_APP:
                    addApplicationToList(crashTimeStamp, crashProcessName,
                            mAppCrashList);
                    break;
                case JAVA_ANR:
                    addApplicationToList(crashTimeStamp, crashProcessName, mAnrList);
                    break;
                default:
                    //Do Nothing
                    break;
            }
        }
    }

    /**
     * When ten entries are already stored, the element at index 9 is removed before prepending, so
     * the size stays at 10 and the new time becomes index 0.
     */
    private void addSubsystemCrashToList(long time) {
        //Keep at most 10 entries, newest first.
        if (mSubSystemRestartsTimeList.size() < 10) {
            mSubSystemRestartsTimeList.add(0, time);
        } else {
            mSubSystemRestartsTimeList.remove(9);
            mSubSystemRestartsTimeList.add(0, time);
        }
    }

    /**
     * Expects the cause code between the first "{" and first "}"; matching is exact text, so
     * "{34}" matches but "{ 34}" does not. Without a "}" after the "{" it is no dropped call.
     */
    private boolean isDroppedCall(String message) {
        // For "LAST_CALL_FAIL_CAUSE {41}" the substring between the braces is "41", which is in
        // the set below, so the message counts as a dropped call.
        if (message.contains("LAST_CALL_FAIL_CAUSE")
                && message.indexOf("}") > message.indexOf("{")) {
            String causeCode = message.substring(message.indexOf("{") + 1,
                    message.indexOf("}"));
            if (causeCode.contentEquals("34")
                    || causeCode.contentEquals("41")
                    || causeCode.contentEquals("42")
                    || causeCode.contentEquals("44")
                    || causeCode.contentEquals("49")
                    || causeCode.contentEquals("58")
                    || causeCode.contentEquals("111")) { //LAST_CALL_FAIL_CAUSE
                return true;
            }
        }

        return false;
    }

    /**
     * Only the am_crash and am_anr tags are used. The package comes from the message's field list,
     * with "Unknown app" as the fallback.
     */
    private void decodeEventMessage(long timestamp, IddSystemLogging.LogMessage message) {
        if (message.hasTag()) {
            String tag = message.getTag();
            if (tag.contentEquals("am_crash")) {
                addApplicationToList(timestamp, getApplicationPackageName(message),
                        mAppCrashList);
            } else if (tag.contentEquals("am_anr")) {
                addApplicationToList(timestamp, getApplicationPackageName(message),
                        mAnrList);
            }
        }
    }

    /**
     * Map keys are display labels, not package names, so two packages with the same label share
     * one entry, which keeps the package name of the first one added. Events for packages that are
     * not installed are dropped without logging.
     */
    private void addApplicationToList(long timestamp, String packageName,
            HashMap<String, ApplicationTimeEvent> list) {
        if (packageExists(packageName)) {
            String applicationName = resolveApplicationName(packageName);
            if (list.containsKey(applicationName)) {
                ApplicationTimeEvent timeEventList = list.get(applicationName);
                // The ApplicationTimeEvent is changed in place, so put stores the same object
                // again.
                timeEventList.addTime(timestamp);
                list.put(applicationName, timeEventList);
            } else {
                ApplicationTimeEvent timeEventList = new ApplicationTimeEvent(timestamp);
                timeEventList.setPackageName(packageName);
                list.put(applicationName, timeEventList);
            }
        }
    }

    /**
     * Scans the whole installed-application list on every call, so each crash or ANR entry costs
     * one PackageManager query.
     */
    public boolean packageExists(String targetPackage) {
        boolean found = false;
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Searches exactly two levels: top-level fields that hold a list, and inside those, fields
     * named "Process Name" or "Package Name" that carry a string value. The first such value found
     * wins.
     */
    private String getApplicationPackageName(IddSystemLogging.LogMessage message) {
        if (message.hasList()) {
            IddSystemLogging.List list = message.getList();
            List<IddSystemLogging.Field> fieldList = list.getFieldsList();
            for (IddSystemLogging.Field field : fieldList) {
                if (field.hasList()) {
                    IddSystemLogging.List nestedList = field.getList();
                    List<IddSystemLogging.Field> nestedFields = nestedList.getFieldsList();
                    for (IddSystemLogging.Field nestedField : nestedFields) {
                        if (nestedField.hasName()) {
                            if (nestedField.getName().
                                    contentEquals("Process Name")
                                    || nestedField.getName().
                                    contentEquals("Package Name")) {
                                if (nestedField.hasStringValue()) {
                                    return nestedField.getStringValue();
                                }
                            }
                        }
                    }
                }
            }
        }
        return "Unknown app";
    }

    private boolean isGZipFile(byte[] file) {
        // Arrays of two bytes or fewer are treated as not gzip.
        return (file.length > 2 && file[0] == 31 && file[1] == (byte)0x8b); //Check for gzip file
    }

    /**
     * Inflates into memory in 8 KiB chunks. Any IOException, such as truncated data, prints the
     * stack trace and yields null.
     */
    private byte[] unGZipFile(byte[] file) {
        ByteArrayInputStream memstream = new ByteArrayInputStream(file);

        try (GZIPInputStream gzin = new GZIPInputStream(memstream)) {
            int buffSize = 8192;
            byte[] tempBuffer = new byte[buffSize];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int size = 0;
            while ((size = gzin.read(tempBuffer, 0, buffSize)) != -1) {
                baos.write(tempBuffer, 0, size);
            }

            byte[] buffer = baos.toByteArray();
            baos.close();

            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String resolveApplicationName(String packageName) {
        final PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            //Do nothing
        }
        // Falls back to the package name when the package cannot be found.
        return (String)(ai != null ? pm.getApplicationLabel(ai) : packageName);
    }

    /**
     * Lets a caller preset the boot flag before analyzeIddForTestFile, which does not reset it.
     */
    public void setLastWasBootComplete(boolean lastWasBootComplete) {
        mLastWasBootComplete = lastWasBootComplete;
    }

    /**
     * The list passed in becomes the field itself, so analyseIDD later clears it and decoding
     * prepends to it.
     */
    public void setSystemRebootsRestartsTimeList(ArrayList<Long> systemRebootsRestartsTimeList) {
        mSystemRebootsRestartsTimeList = systemRebootsRestartsTimeList;
    }

    public void setDroppedCallsTimeList(ArrayList<Long> droppedCallsTimeList) {
        mDroppedCallsTimeList = droppedCallsTimeList;
    }

    public void setAnrList(HashMap<String, ApplicationTimeEvent> anrList) {
        mAnrList = anrList;
    }

    public void setAppCrashList(HashMap<String, ApplicationTimeEvent> appCrashList) {
        mAppCrashList = appCrashList;
    }

    //TEST METHODS
    public void copyTestFileFromApp(int src, String inputFile, String outputPath) {
        // Copies a raw resource to outputPath + inputFile by plain string concatenation, so
        // outputPath must end with its own separator. Errors are only logged, and both streams are
        // closed in finally.
        InputStream inStream = null;
        FileOutputStream out = null;

        try {
            inStream = mContext.getResources().openRawResource(src);
            byte[] buffer = new byte[131072];
            out = new FileOutputStream(outputPath + inputFile);
            int count = -1;
            while ((count = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Throwable t) {
            Log.v("CLIENT", "error:", t);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e("CLIENT", "Exception when closing inStream in "
                            + "IddData:copyTestFileFromApp", e);
                }
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e("CLIENT", "Exception when closing out in "
                            + "IddData:copyTestFileFromApp", e);
                }
            }
        }
    }

    /**
     * Decodes the bytes directly, with no gzip check and without clearing the collections or
     * flags, so the results add to whatever the fields already hold.
     */
    public void analyzeIddForTestFile(ByteArrayOutputStream out) {
        try {
            decodeFile(out.toByteArray());
        } catch (Throwable t) {
            Log.v("CLIENT", "Analyze IDD file error: ", t);
        }
    }
}
