package com.velnenor.androidapp.diagnostics.analysis;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.event.ApplicationTimeEvent;
import com.velnenor.androidapp.diagnostics.idd.IddData;
import com.velnenor.androidapp.diagnostics.idd.IddResult;
import com.velnenor.androidapp.diagnostics.list.InfoItem;
import com.velnenor.androidapp.diagnostics.report.DetailedDeviceFactBean;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AnalysisManager {

    private Context mContext;

    private String mAvailableSoftwareVersion;

    /** ANR events per application. */
    private HashMap<String, ApplicationTimeEvent> mAnrList = new HashMap<String, ApplicationTimeEvent>();

    /** Crash events per application. */
    private HashMap<String, ApplicationTimeEvent> mAppCrashList = new HashMap<String, ApplicationTimeEvent>();

    private ArrayList<Long> mDroppedCallsTimeList = new ArrayList<Long>();

    /**
     * A list containing all system restarts. This list is populated from IDD
     * file.
     */
    private ArrayList<Long> mSystemRebootsRestartsTimeList = new ArrayList<Long>();

    private ArrayList<Long> mSubSystemRebootsRestartsTimeList = new ArrayList<Long>();

    /**
     * '0' if no software update application was found, '1' if
     * 'com.sonyericsson.updatecenter' is installed, '2' if the Docomo software
     * update is available, '3' if the Redbend client is available.
     */
    private int updateCenterExists = Constants.SOFTWARE_UPDATE_DOES_NOT_EXIST;

    /** Package of the Redbend client. */
    public static final String COM_REDBEND_APP = "com.redbend.app";

    /** Startup activity of the Redbend client. */
    public static final String COM_REDBEND_CLIENT_STARTUP_ACTIVITY = "com.redbend.client.StartupActivity";

    /**
     * An intent that can be called from all docomo devices to start software
     * update.
     */
    public static final String COM_NTTDOCOMO_ANDROID_FOTA_FOTA_SETTINGS = "com.nttdocomo.android.fota.FOTA_SETTINGS";

    /**
     * Package name of Update Center.
     */
    public static final String COM_SONYERICSSON_UPDATECENTER = "com.sonyericsson.updatecenter";

    private IddData mIdd = null;

    /**
     * Indicates whether the IDD data has been sucessfully parsed or not,
     * initially set to false.
     */
    private boolean iddDataAvailable = false;

    /**
     * This variable Indicates whether the IDD Analyzer service is avialable or
     * not.
     */
    private boolean iddAvailable = true;

    private static AnalysisManager mInstance = null;

    private int mSoftwareUpdateStatus = Constants.SOFTWARE_UPDATE_AVAILABLE_UNKNOWN;

    private boolean mApplicationNotRespondingClickable;

    private boolean mSystemIncidentsClickable;

    private boolean mSubSystemIncidentsClickable;

    private boolean mApplicationIncidentsClickable;

    public static final int[] EVENT_LIST = {Constants.EVENT_ID_APPLICATION_NOT_RESPONDING,
            Constants.EVENT_ID_APPLICATION_ERROR, Constants.EVENT_ID_DROPPED_CALL};

    /** Free RAM (getAvailableRam reports bytes) below this is low: 500 MB. */
    private static final long MIN_AVAILABLE_RAM = 500L * 1024 * 1024;

    private boolean mTimerTaskShouldRun = true;

    private Thread mSamplerThread;

    private AudioRecord mRecorder;

    private AudioTrack mTrack;

    /** The status for the ANR summary. */
    private int mAnrSummaryStatus;

    /** The status for the Application crashes summary. */
    private int mApplicationIncidentsSummaryStatus;

    private ArrayList<Short> mRecording;

    /**
     * The highest number of system restarts on a single calendar day.
     */
    private int mMaxSystemIncidentsCountPerDay;

    /**
     * This variable stores the total numebr of ANRs.
     */
    private int mTotalNumberOfApplicationNotResponding;

    /**
     * This variable stores the total number of application incidents or
     * Application crashes within given time period.
     */
    private int mTotalNumberOfApplicationIncidents;

    /**
     * This variable stores the total number of System crashes.
     */
    private int mTotalNumberOfSystemIncidents;

    /** This variable stores the total number of SubSystem incidents. */
    private int mTotalNumberOfSubSystemIncidents;

    private int mTotalNumberOfDroppedCalls;

    private AnalysisManager(Context context) {
        mContext = context;
        mIdd = new IddData(mContext);
    }

    public static synchronized AnalysisManager getInstance(Context context) {
        // The first Context passed is kept for the life of the process, and contexts passed on
        // later calls are ignored.
        if (null == mInstance) {
            mInstance = new AnalysisManager(context);
        }
        return mInstance;
    }

    /**
     * @return the mSamplerThread
     */
    public Thread getSamplerThread() {
        return mSamplerThread;
    }

    /**
     * @param sampler the mSamplerThread to set
     */
    public void setSamplerThread(Thread sampler) {
        mSamplerThread = sampler;
    }

    /**
     * @return the mRecorder
     */
    public AudioRecord getRecorder() {
        return mRecorder;
    }

    public void setRecorder(AudioRecord mRecorder) {
        this.mRecorder = mRecorder;
    }

    /**
     * @return the mTrack
     */
    public AudioTrack getTrack() {
        return mTrack;
    }

    /**
     * @param mTrack the mTrack to set
     */
    public void setTrack(AudioTrack mTrack) {
        this.mTrack = mTrack;
    }

    /**
     * Start method for analyzing IddData.
     */
    public void iddAnalyze() {
        IddResult result = mIdd.analyseIDD();
        iddDataAvailable = result.getIddDataAvailable();
        iddAvailable = result.getIddAvailable();

        // Every list and derived value below is replaced only when parsing succeeded. If it did
        // not, all fields keep the values from the previous run.
        if (iddDataAvailable) {

            mAnrList = mIdd.getAnrList();
            mAppCrashList = mIdd.getAppCrashList();
            mDroppedCallsTimeList = mIdd.getDroppedCallsTimeList();

            /* Get the list of system restarts from IddData. */
            mSystemRebootsRestartsTimeList = mIdd.getSystemRebootsRestartsTimeList();

            /* Get the list of SubSystem restarts from IddData. */
            mSubSystemRebootsRestartsTimeList = mIdd.getSubSystemRestartsTimeList();

            /* Calculate the ANRs status. */
            calculateApplicationStatus(mAnrList);

            /* Calculate the Application Crashes status. */
            calculateApplicationStatus(mAppCrashList);

            /* Get the total number of Application Crashes. */
            mTotalNumberOfApplicationIncidents = getTotalCount(mAppCrashList);

            /* Get the total number of ANRs. */
            mTotalNumberOfApplicationNotResponding = getTotalCount(mAnrList);

            /* Total number of system restarts. */
            mTotalNumberOfSystemIncidents = mSystemRebootsRestartsTimeList.size();

            /* Total number of SubSystems restarts. */
            mTotalNumberOfSubSystemIncidents = mSubSystemRebootsRestartsTimeList.size();

            /* Total number of dropped calls. */
            mTotalNumberOfDroppedCalls = mDroppedCallsTimeList.size();

            /* calculate max system restarts per day. */
            mMaxSystemIncidentsCountPerDay = getMaxSystemRestartsCountPerDay(mSystemRebootsRestartsTimeList);

            /* calculate ANR summary button status. */
            mAnrSummaryStatus = calculateAnrSummaryStatus();

            /* calculate application crashes summary button status. */
            mApplicationIncidentsSummaryStatus = calculateApplicationIncidentsSummaryStatus();

            /* status whether ANR summary button should be clickable or not. */
            mApplicationNotRespondingClickable = calculateApplicationNotRespondingClickable();

            /* status whether app crashes summary button should be clickable or not. */
            mApplicationIncidentsClickable = calculateApplicationCrashesClickable();

            /* status whether System incidents summary button should be clickable or not. */
            mSystemIncidentsClickable = calculateSystemIncidentsClickable();

            /* status whether SubSystem incidents summary button should be clickable or not. */
            mSubSystemIncidentsClickable = calculateSubSystemIncidentsClickable();
        }
    }

    public boolean getIddAvailable() {
        return iddAvailable;
    }

    public boolean getIddDataAvailable() {
        return iddDataAvailable;
    }

    public void setIddDataAvailable(boolean isDataAvailable) {
        iddDataAvailable = isDataAvailable;
    }

    public ArrayList<Long> getDroppedCallsTimeList() {
        // This is the live list, not a copy. Changes made by callers show up here and in later
        // setData merges.
        return mDroppedCallsTimeList;
    }

    public ArrayList<Long> getSystemRebootsRestartsTimeList() {
        return mSystemRebootsRestartsTimeList;
    }

    public ArrayList<Long> getSubSystemRestartsTimeList() {
        return mSubSystemRebootsRestartsTimeList;
    }

    /**
     * Returns the number of calls dropped during given period.
     * 
     * @return mTotalNumberOfDroppedCalls
     */
    public int getDroppedCallCount() {
        return mTotalNumberOfDroppedCalls;
    }

    /**
     * Returns the total number of ANRs.
     * 
     * @return mTotalNumberOfApplicationNotResponding
     */
    public int getTotalAnr() {
        return mTotalNumberOfApplicationNotResponding;
    }

    /**
     * Returns the total number of application incidents within given time
     * period.
     * 
     * @return mTotalNumberOfApplicationIncidents
     */
    public int getTotalApplicationCrashes() {
        return mTotalNumberOfApplicationIncidents;
    }

    /**
     * This method calculates the status for ANR summary.
     * 
     * @return 0 if any application has status 0, otherwise 2
     */
    private int calculateAnrSummaryStatus() {
        // A single red application makes the whole summary red. An empty or null map gives green.
        if (mAnrList != null) {
            Set<String> apps = mAnrList.keySet();
            Iterator<String> itr = apps.iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (mAnrList.get(key).getStatus() == 0) {
                    return 0;
                }
            }
            return 2;
        } else {
            return 2;
        }
    }

    /**
     * This method gets the status for ANR summary.
     * 
     * @return 0 if any application has status 0, otherwise 2
     */
    public int getAnrSummaryStatus() {
        return mAnrSummaryStatus;
    }

    /**
     * This method calculates the status for Application crashes summary.
     * 
     * @return 0 if any application has status 0, otherwise 2
     */
    private int calculateApplicationIncidentsSummaryStatus() {
        // Same rule as the ANR summary: any red crash entry makes the summary red.
        if (mAppCrashList != null) {
            Set<String> apps = mAppCrashList.keySet();
            Iterator<String> itr = apps.iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (mAppCrashList.get(key).getStatus() == 0) {
                    return 0;
                }
            }
            return 2;
        } else {
            return 2;
        }
    }

    /**
     * This method gets the status for Application crashes summary.
     * 
     * @return 0 if any application has status 0, otherwise 2
     */
    public int getApplicationSummaryCrashStatus() {
        return mApplicationIncidentsSummaryStatus;
    }

    /**
     * Formats a size in bytes with US number symbols and a unit suffix.
     * 
     * @param memory
     */
    public static String nonLocalizedFileSize(long memory) {
        String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
        // Zero or negative sizes return the plain string "0" with no unit.
        String size = "0";
        // The exponent is the number of whole 1024 steps. Example: 1536 gives
        // log10(1536)/log10(1024) ≈ 1.06, so 1, and the result is "1.5 KB". For 0 or a negative
        // value this cast yields an unusable index, but the memory > 0 guard below stops it from
        // being used. Only sizes below 1024^5 map to an entry in units.
        int digitGroups = (int)(Math.log10(memory) / Math.log10(1024));
        if (memory > 0) {
            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            // US symbols fix the decimal point and the grouping comma regardless of the device
            // locale. One fractional digit is kept.
            DecimalFormat format = new DecimalFormat("#,##0.#", symbols);
            size = format.format(memory / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return size;
    }

    /**
     * Returns the total memory on data folder.
     * 
     * @return total memory on data partition in String.
     */
    public String getTotalMemoryOnData() {
        return getTotalMemory(Environment.getDataDirectory());
    }

    /**
     * Returns the total memory on data folder.
     * 
     * @return total memory on data partition in bytes.
     */
    public long getTotalMemoryOnDataValue() {
        return getTotalMemoryValue(Environment.getDataDirectory());
    }

    /**
     * Returns the total memory on data folder.
     * 
     * @return total memory on data partition in String.
     */
    public String getTotalMemoryOnDataNonLocalized() {
        return nonLocalizedFileSize(
                getTotalMemoryNonFormatted(Environment.getDataDirectory()));
    }

    /**
     * Returns the used memory on data folder.
     * 
     * @return used memory on data partition in String.
     */
    public String getUsedMemoryOnData() {
        return getUsedMemory(Environment.getDataDirectory());
    }

    /**
     * Returns the used memory on data folder.
     * 
     * @return used memory on data partition in bytes.
     */
    public long getUsedMemoryOnDataValue() {
        return getUsedMemoryNonFormatted(Environment
                .getDataDirectory());
    }

    /**
     * Returns the used memory on data folder.
     * 
     * @return used memory on data partition in String.
     */
    public String getUsedMemoryOnDataNonLocalized() {
        return nonLocalizedFileSize(
                getUsedMemoryNonFormatted(Environment.getDataDirectory()));
    }

    /**
     * Returns the total memory on external sdcard1.
     * 
     * @return total memory on sdcard1 in String.
     */
    public String getTotalMemoryOnSDCard() {
        // Returns null, not "0", when the card path is missing or is not a directory.
        File sdcard1 = new File("/storage/sdcard1");
        if (sdcard1.exists()) {
            if (sdcard1.isDirectory()) {
                return Formatter.formatFileSize(mContext, sdcard1.getTotalSpace());
            }
        }
        return null;
    }

    /**
     * Returns the total memory on external sdcard1.
     * 
     * @return total memory on sdcard1 in String.
     */
    public String getTotalMemoryOnSDCardNonLocalized() {
        return nonLocalizedFileSize(getTotalMemoryOnSDCardValue());
    }

    /**
     * Returns the used memory on external sdcard1.
     * 
     * @return used memory on sdcard1 in long
     */
    public long getUsedMemoryOnSDCardValue() {
        // A missing card gives 0 for both total and available space, so the used value is 0 rather
        // than negative.
        return getTotalMemoryOnSDCardValue() - getAvailableMemoryOnSDCard();
    }

    /**
     * Returns the used memory on external sdcard1.
     * 
     * @return used memory on sdcard1 in String.
     */
    public String getUsedMemoryOnSDCard() {
        File sdcard1 = new File("/storage/sdcard1");
        if (sdcard1.exists()) {
            if (sdcard1.isDirectory()) {
                return Formatter.formatFileSize(mContext,
                        getTotalMemoryOnSDCardValue() - getAvailableMemoryOnSDCard());
            }
        }
        return null;
    }

    /**
     * Returns the used memory on external sdcard1.
     * 
     * @return used memory on sdcard1 in String.
     */
    public String getUsedMemoryOnSDCardNonLocalized() {
        File sdcard1 = new File("/storage/sdcard1");
        if (sdcard1.exists()) {
            if (sdcard1.isDirectory()) {
                return nonLocalizedFileSize(getTotalMemoryOnSDCardValue() - getAvailableMemoryOnSDCard());
            }
        }
        return null;
    }

    /**
     * Returns the total Ram.
     * 
     * @return total RAM
     */
    public synchronized long getTotalRam() {
        long totalKb = 1000;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line of /proc/meminfo is read. It is expected to look like "MemTotal:
            // 2843648 kB". Splitting on " kB" and then on spaces leaves the number as the last
            // token.
            String line = reader.readLine();

            // Get the Number value from the string
            String[] parts = line.split(" kB");
            parts = parts[0].split(" ");
            totalKb = Long.parseLong(parts[parts.length - 1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // meminfo reports kB, so the value is converted to bytes. If the read fails, the fallback
        // of 1000 becomes 1,024,000 bytes.
        return totalKb * 1024;
    }

    /**
     * Returns the total Ram.
     * 
     * @return total RAM
     */
    public String getTotalRamAsString() {
        return Formatter.formatFileSize(mContext,
                getTotalRam());
    }

    /**
     * Returns the total Ram.
     * 
     * @return total RAM
     */
    public String getTotalRamNonLocalized() {
        return nonLocalizedFileSize(
                getTotalRam());
    }

    /**
     * Returns the Used Ram.
     * 
     * @return Used Ram
     */
    public long getUsedRam() {
        return getTotalRam() - getAvailableRam();
    }

    /**
     * Returns the Used Ram.
     * 
     * @return Used Ram
     */
    public String getUsedRamAsString() {
        return Formatter.formatFileSize(mContext, getUsedRam());
    }

    /**
     * Returns the Used Ram.
     * 
     * @return Used Ram
     */
    public String getUsedRamNonLocalized() {
        return nonLocalizedFileSize(getUsedRam());
    }

    /**
     * 0 - Red, 2 - Green.
     * 
     * @return status
     */
    public int getRamMemoryStatus() {
        int status = 0;
        if (getAvailableRam() >= MIN_AVAILABLE_RAM) {
            status = 2;
        }
        return status;
    }

    /**
     * Returns the actual running time in minutes, adding the previously saved
     * running time to the current uptime.
     * 
     * @return time
     */
    public int getActualRuntime() {
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        long arSavedUptime = settings.getLong("arSavedUptimeMillis", 0);
        long arPreviousRunningTime = settings.getLong("arRunningTime", 0);
        long time;
        // Uptime restarts from zero on boot. A saved uptime larger than the current one means the
        // device rebooted since it was saved, so the saved uptime is also counted.
        if (arSavedUptime > SystemClock.uptimeMillis()) {
            time = arPreviousRunningTime + arSavedUptime + SystemClock.uptimeMillis();
        } else {
            time = arPreviousRunningTime + SystemClock.uptimeMillis();
        }
        // Milliseconds to whole minutes, truncated. Example: a previous 120000 ms plus an uptime
        // of 180000 ms gives 5.
        return (int)(time / DateUtils.MINUTE_IN_MILLIS);
    }

    public int getMaxUstopCountPerDay() {
        return mMaxSystemIncidentsCountPerDay;
    }

    /**
     * Gets total number of system restarts.
     * 
     * @return total number of system restarts.
     */
    public int getTotalSystemRebootsRestarts() {
        return mTotalNumberOfSystemIncidents;
    }

    /**
     * Gets Number of Subsystem reboots.
     * 
     * @return number of Subsystem restarts.
     */
    public int getTotalSubSystemRestarts() {
        return mTotalNumberOfSubSystemIncidents;
    }

    public void setSoftwareUpdateStatus(int status) {
        mSoftwareUpdateStatus = status;
    }

    public int getSoftwareUpdateValue() {
        return mSoftwareUpdateStatus;
    }

    public void setAvailableSoftwareVersion(String availableSoftwareVersion) {
        mAvailableSoftwareVersion = availableSoftwareVersion;
    }

    public String getAvailableSoftwareVersion() {
        return mAvailableSoftwareVersion;
    }

    public ArrayList<InfoItem> getData() {
        // The ANR heading comes first, then its installed apps, then the crash heading and its
        // installed apps. The headings use level 1 and the app rows use level 2.
        ArrayList<InfoItem> data = new ArrayList<InfoItem>();
        data.add(new InfoItem(mContext.getString(R.string.anr_heading_text), "",
                getAnrSummaryStatus(), 1, null, false, false)
                );
        data.addAll(addDetails(mAnrList, false));
        data.add(new InfoItem(mContext.getString(R.string.application_crashes), "",
                getApplicationSummaryCrashStatus(), 1, null, true, false)
                );
        data.addAll(addDetails(mAppCrashList, true));
        return data;
    }

    /**
     * True if the package is located in /data/.
     * 
     * @param pkg
     * @return true for deletable apps
     */
    private boolean isAppDeletable(String pkg) {
        boolean deletable = false;
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getPackageInfo(pkg, 0)
                    .applicationInfo;
            // An app whose source path contains "/data/" is treated as deletable. Preinstalled
            // apps outside /data/ and unknown packages give false.
            deletable = info.sourceDir.contains("/data/");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return deletable;
    }

    public ArrayList<InfoItem> getApplicationNotRespondingData() {
        ArrayList<InfoItem> data = new ArrayList<InfoItem>();
        data.addAll(addDetails(mAnrList, false));
        return data;
    }

    public ArrayList<InfoItem> getApplicationCrashData() {
        ArrayList<InfoItem> data = new ArrayList<InfoItem>();
        data.addAll(addDetails(mAppCrashList, true));
        return data;
    }

    public HashMap<String, ApplicationTimeEvent> getANRList() {
        // Returns the live map, whose statuses calculateApplicationStatus changes in place.
        return mAnrList;
    }

    public HashMap<String, ApplicationTimeEvent> getApplicationCrashes() {
        return mAppCrashList;
    }

    /**
     * Resets the "arRunningTime" and the "arSavedUptimeMillis" both of which
     * are used by the method getActualRuntime().
     */
    public void resetCounters() {
        SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong("arRunningTime", 0);
        edit.putLong("arSavedUptimeMillis", 0);
        // commit writes synchronously, so the next getActualRuntime call already sees the zeros.
        edit.commit();
    }

    /**
     * Checks which software update application is available and stores the
     * result in updateCenterExists.
     */
    public void checkAndSetIfUpdateCenterExists() {
        Intent startReDBendService = new Intent();
        startReDBendService.setClassName(COM_REDBEND_APP, COM_REDBEND_CLIENT_STARTUP_ACTIVITY);
        // Checks run in a fixed priority order, Redbend, then Docomo, then Update Center, and the
        // first match decides the value. If more than one is present, Redbend wins.
        if (!checkIfReceiverExist(startReDBendService, mContext)) {
            /*
             * Intent we used for docomo devices to start developer specific
             * software update application.
             */
            Intent startDocomoService = new Intent(COM_NTTDOCOMO_ANDROID_FOTA_FOTA_SETTINGS);
            if (!checkIfReceiverExist(startDocomoService, mContext)) {
                if (!checkIfUpdateCenterExists()) {
                    updateCenterExists = Constants.SOFTWARE_UPDATE_DOES_NOT_EXIST;
                } else {
                    updateCenterExists = Constants.SOFTWARE_UPDATE_UPDATE_CENTER_EXIST;
                }
            } else {
                updateCenterExists = Constants.SOFTWARE_UPDATE_DOCOMO_UPDATE_EXIST;
            }
        } else {
            updateCenterExists = Constants.SOFTWARE_UPDATE_VERIZON_UPDATE_EXIST;
        }
    }

    /**
     * Used to check if "com.sonyericsson.updatecenter" is installed or not.
     * 
     * @return true if installed else false.
     */
    private boolean checkIfUpdateCenterExists() {
        boolean updateCenterExist = false;
        List<PackageInfo> appListInfo = mContext.getPackageManager().getInstalledPackages(0);
        if (appListInfo != null) {
            for (PackageInfo p : appListInfo) {
                if (p.packageName.contains("com.sony") || p.packageName.contains("com.android")) {
                    // Only an exact package-name match counts. The prefix filter above cannot
                    // admit anything this test would reject.
                    if (p.packageName.contentEquals(COM_SONYERICSSON_UPDATECENTER)) {
                        updateCenterExist = true;
                        break;
                    }
                }
            }
        }
        return updateCenterExist;
    }

    /**
     * Returns which software update application is available.
     * 
     * @return 0 if none, 1 for Update Center, 2 for Docomo, 3 for Redbend.
     */
    public int getUpdateCenterExists() {
        return updateCenterExists;
    }

    /**
     * Returns the total memory on external sdcard1.
     * 
     * @return total memory on sdcard1 in long.
     */
    public long getTotalMemoryOnSDCardValue() {
        File sdcard1 = new File("/storage/sdcard1");
        if (sdcard1.exists()) {
            if (sdcard1.isDirectory()) {
                return sdcard1.getTotalSpace();
            }
        }
        return 0;
    }

    /**
     * 0 - Red, 2 - Green.
     * 
     * @return status
     */
    public int getInternalDataMemoryStatus() {
        int status = 0;
        // getAvailableMemoryOnData reports kilobytes, so the threshold applies to kilobytes here.
        if (getAvailableMemoryOnData() >= 500L) {
            status = 2;
        }
        return status;
    }

    /**
     * 0 - Red, 2 - Green.
     * 
     * @return status
     */
    public int getInternalSDCardMemoryStatus() {
        int status = 0;
        if (getAvailableMemoryOnSDCard() >= 500L) {
            status = 2;
        }
        return status;
    }

    /**
     * 0 - Red, 2 - Green.
     * 
     * @return status
     */
    public int getAvailableMemoryStatus() {
        int status = 0;
        // Green when RAM and SD card both reach the threshold, or when the data partition alone
        // does. Note that the grouping differs from enoughMemoryToPerformTest.
        if ((getAvailableRam() >= MIN_AVAILABLE_RAM && getAvailableMemoryOnSDCard() >= 500L) ||
                getAvailableMemoryOnData() >= 500L) {
            status = 2;
        }
        return status;
    }

    /**
     * Return true if
     *  - available RAM is at least 500 MB
     *  - && (SD card free space is at least 500
     *  - || data partition free space is at least 500)
     * 
     * @return status
     */
    public boolean enoughMemoryToPerformTest() {
        boolean status = false;
        // RAM is required in every case, and then either the SD card or the data partition must
        // reach the threshold.
        if (getAvailableRam() >= MIN_AVAILABLE_RAM
                && (getAvailableMemoryOnSDCard() >= 500L ||
                        getAvailableMemoryOnData() >= 500L)) {
            status = true;
        }
        return status;
    }

    private boolean calculateApplicationNotRespondingClickable() {
        return !mAnrList.isEmpty();
    }

    public boolean getApplicationNotRespondingClickable() {
        return mApplicationNotRespondingClickable;
    }

    /**
     * This method helps to decide Application crash summary button need to be
     * clickable or not.
     * 
     * @return true if clickable else false.
     */
    private boolean calculateApplicationCrashesClickable() {
        return !mAppCrashList.isEmpty();
    }

    /**
     * Decides if the summary button should be clickable, i.e. if at least one
     * system restart happened on a day.
     * 
     * @return true if clickable else false.
     */
    private boolean calculateSystemIncidentsClickable() {
        // Equivalent to the restart list being non-empty, because any restart counts at least once
        // on its day.
        return (getMaxUstopCountPerDay() > 0);
    }

    public boolean getSystemIncidentsClickable() {
        return mSystemIncidentsClickable;
    }

    /**
     * Decides whether the clicked button should respond or not based on
     * whether any SubSystem restarts were found.
     * 
     * @return true if the list of SubSystem restarts is not empty.
     */
    private boolean calculateSubSystemIncidentsClickable() {
        return (mSubSystemRebootsRestartsTimeList.size() > 0);
    }

    public boolean getSubSystemIncidentsClickable() {
        return mSubSystemIncidentsClickable;
    }

    public boolean getApplicationCrashesClickable() {
        return mApplicationIncidentsClickable;
    }

    public boolean getTimerTaskShouldRun() {
        return mTimerTaskShouldRun;
    }

    public void setTimerTaskShouldRun(boolean shouldRun) {
        mTimerTaskShouldRun = shouldRun;
    }

    public void setRecording(ArrayList<Short> arr) {
        mRecording = arr;
    }

    public ArrayList<Short> getRecording() {
        return mRecording;
    }

    /**
     * Get the details list for System restarts. The same structure can be used
     * while saving data on SD card.
     */
    public ArrayList<DetailedDeviceFactBean> getSystemRestartsDetailsList() {
        // Returns null rather than an empty list when there are no restarts, so callers must check
        // for null. The whole restart list becomes a single entry.
        ArrayList<DetailedDeviceFactBean> systemRestartsDetailsList = null;
        if (mSystemRebootsRestartsTimeList != null && !mSystemRebootsRestartsTimeList.isEmpty()) {
            systemRestartsDetailsList = new ArrayList<DetailedDeviceFactBean>();
            if (!mSystemRebootsRestartsTimeList.isEmpty()) {
                systemRestartsDetailsList.add(
                        new DetailedDeviceFactBean(
                                "system_crash",
                                "system_restarts",
                                mSystemRebootsRestartsTimeList)
                    );

            }
        }
        return systemRestartsDetailsList;
    }

    /**
     * Get the details list for SubSystem restarts. The same structure can be
     * used while saving data on SD card.
     */
    public ArrayList<DetailedDeviceFactBean> getSubsystemRestartsDetailsList() {
        ArrayList<DetailedDeviceFactBean> subsystemRestartsDetailsList = null;
        if (mSubSystemRebootsRestartsTimeList != null && !mSubSystemRebootsRestartsTimeList.isEmpty()) {
            subsystemRestartsDetailsList = new ArrayList<DetailedDeviceFactBean>();
            if (!mSubSystemRebootsRestartsTimeList.isEmpty()) {
                subsystemRestartsDetailsList.add(
                        new DetailedDeviceFactBean(
                                "system_crash",
                                "subsystem_restarts",
                                mSubSystemRebootsRestartsTimeList)
                );
            }
        }
        return subsystemRestartsDetailsList;
    }

    /**
     * Get the details list for Application crashes. The same structure can be
     * used while saving data on SD card.
     */
    public ArrayList<DetailedDeviceFactBean> getApplicationCrashesDetailsList() {
        // Returns null when there are no crashes. There is one entry per map key. When the key
        // differs from the event's package name, the label becomes "packageName(key)" so entries
        // that share a package stay distinguishable.
        ArrayList<DetailedDeviceFactBean> applicationCrashesDetailsList = null;
        if (mAppCrashList != null && !mAppCrashList.isEmpty()) {
            applicationCrashesDetailsList = new ArrayList<DetailedDeviceFactBean>();
            Set<String> apps = mAppCrashList.keySet();

            Iterator<String> itr = apps.iterator();
            while (itr.hasNext()) {

                String key = itr.next();

                String packageName = mAppCrashList.get(key).getPackageName();
                if (!packageName.contentEquals(key)) {
                    packageName = packageName + "(" + key + ")";
                }

                applicationCrashesDetailsList.add(new DetailedDeviceFactBean(
                        "app_crash", packageName,
                        mAppCrashList.get(key).getTimeList()));
            }
        }
        return applicationCrashesDetailsList;
    }
    /**
     * Get the details list for Application not responding. The same structure
     * can be used while saving data on SD card.
     */
    public ArrayList<DetailedDeviceFactBean> getApplicationNotRespondingDetailsList() {
        // Returns null when there are no ANRs. Labelling follows the same packageName(key) rule as
        // the crash list.
        ArrayList<DetailedDeviceFactBean> notRespondingDetailsList = null;

        if (mAnrList != null && !mAnrList.isEmpty()) {
            notRespondingDetailsList = new ArrayList<DetailedDeviceFactBean>();
            Set<String> anrKeys = mAnrList.keySet();

            Iterator<String> itr = anrKeys.iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                String packageName = mAnrList.get(key).getPackageName();
                if (!packageName.contentEquals(key)) {
                    packageName = packageName + "(" + key + ")";
                }

                notRespondingDetailsList
                        .add(new DetailedDeviceFactBean("anr",
                                packageName,
                                mAnrList.get(key).getTimeList()));
            }
        }
        return notRespondingDetailsList;
    }

    /**
     * Get the details list for dropped calls. The same structure can be used
     * while saving data on SD card.
     */
    public ArrayList<DetailedDeviceFactBean> getDroppedCallsDetailsList() {
        // Returns null when there are no dropped calls. Otherwise all dropped calls go into a
        // single entry.
        ArrayList<DetailedDeviceFactBean> droppedCallsDetailsList = null;
        if (mDroppedCallsTimeList != null && !mDroppedCallsTimeList.isEmpty()) {
            droppedCallsDetailsList = new ArrayList<DetailedDeviceFactBean>();
            droppedCallsDetailsList.add(new DetailedDeviceFactBean(
                    "dropped_call",
                    "dropped_call", mDroppedCallsTimeList));
        }
        return droppedCallsDetailsList;
    }

    /**
     * Returns the highest number of restarts on any single local calendar day, or 0 for a null or
     * empty list. If the list changes during iteration, the exception is logged and whatever
     * maximum was reached so far is returned, which is 0 if the change happens while counting.
     */
    private int getMaxSystemRestartsCountPerDay(ArrayList<Long> systemRestarts) {
        int max = 0;
        if (systemRestarts != null) {
            try {
                HashMap<String, Integer> timeMap = new HashMap<String, Integer>();
                Calendar calendar = Calendar.getInstance();
                Iterator<Long> itr = systemRestarts.iterator();
                while (itr.hasNext()) {
                    // Days are keyed by calendar year, zero-based month and day of month in the
                    // default time zone, so two events count on the same day only if they fall on
                    // the same local date. Example: three timestamps on one local day and one on
                    // the next give counts 3 and 1, so the result is 3.
                    long time = itr.next();
                    calendar.setTimeInMillis(time);
                    String dateString = "" + calendar.get(Calendar.YEAR) + "-"
                            + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DATE);
                    if (timeMap.containsKey(dateString)) {
                        timeMap.put(dateString, timeMap.get(dateString) + 1);
                    } else {
                        timeMap.put(dateString, 1);
                    }
                }
                Set<String> entries = timeMap.keySet();
                Iterator<String> entryItr = entries.iterator();
                while (entryItr.hasNext()) {
                    int currentMax = timeMap.get(entryItr.next());
                    if (max < currentMax) {
                        max = currentMax;
                    }
                }
            }catch (ConcurrentModificationException e) {
                Log.e("CLIENT", "exception in getMaxCountPerDay", e);
            }

        }
        return max;
    }

    /**
     * Same day-bucketing rule as getMaxSystemRestartsCountPerDay, for any list of event times.
     * Null or empty input gives 0.
     */
    public int getMaxCountPerDay(ArrayList<Long> timeList) {
        int max = 0;
        if (timeList != null) {
            try {
                HashMap<String, Integer> timeMap = new HashMap<String, Integer>();
                Calendar calendar = Calendar.getInstance();
                Iterator<Long> itr = timeList.iterator();
                while (itr.hasNext()) {
                    long time = itr.next();
                    calendar.setTimeInMillis(time);
                    String dateString = "" + calendar.get(Calendar.YEAR) + "-"
                            + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DATE);
                    if (timeMap.containsKey(dateString)) {
                        timeMap.put(dateString, timeMap.get(dateString) + 1);
                    } else {
                        timeMap.put(dateString, 1);
                    }
                }
                Set<String> entries = timeMap.keySet();
                Iterator<String> entryItr = entries.iterator();
                while (entryItr.hasNext()) {
                    int currentMax = timeMap.get(entryItr.next());
                    if (max < currentMax) {
                        max = currentMax;
                    }
                }
            }catch (ConcurrentModificationException e) {
                Log.e("CLIENT", "exception in getMaxCountPerDay", e);
            }

        }
        return max;
    }

    @SuppressLint("NewApi")
    private long getTotalMemoryValue(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        // The long getters exist from API 18 onward. Older devices fall back to the int getters,
        // whose results are widened here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        // The product is taken in long. 4096-byte blocks times 8,000,000 blocks is 32,768,000,000,
        // which would overflow an int.
        return totalBlocks * blockSize;
    }

    /**
     * Lists only events whose package is still installed, so the result can be shorter than the
     * map. Each item carries the event's status, its time list and whether the app sits under
     * /data/.
     */
    private ArrayList<InfoItem> addDetails(
            HashMap<String, ApplicationTimeEvent> appList, boolean appCrash) {
        ArrayList<InfoItem> data = new ArrayList<InfoItem>();
        Set<String> apps = appList.keySet();

        Iterator<String> itr = apps.iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            String packageName = appList.get(key).getPackageName();
            // Entries for uninstalled packages are left out, so no item points to an application
            // that no longer exists.
            if (packageExists(packageName)) {
                data.add(new InfoItem(key, packageName,
                        appList.get(key).getStatus(), 2,
                        appList.get(key).getTimeList(),
                        appCrash, isAppDeletable(appList.get(key).getPackageName()
                        )));
            }
        }
        return data;
    }

    /**
     * Returns true if the given app is installed, else false.
     * 
     * @param targetPackage
     * @return
     */
    private boolean packageExists(String targetPackage) {
        boolean exists = false;
        try {
            // The inner catch handles an unknown package. The outer catch turns any runtime
            // failure from the package manager into false as well.
            try {
                mContext.getPackageManager().getPackageInfo(targetPackage,
                        PackageManager.GET_META_DATA);
                exists = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("CLIENT", "exception in getting packageExists", e);
            }
        } catch (RuntimeException ex) {
            Log.e("CLIENT", "exception in getting packageExists", ex);
        }
        return exists;
    }

    /**
     * Returns the available RAM reported by the activity manager.
     * 
     * @return available RAM in bytes
     */
    public long getAvailableRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // In bytes.
        return mi.availMem;
    }

    private long getAvailableMemoryOnSDCard() {
        File sdcard = new File("/storage/sdcard1");
        if (sdcard.exists()) {
            if (sdcard.isDirectory()) {
                // This result is in bytes, as reported by File.getUsableSpace. It is 0 when
                // /storage/sdcard1 is missing or is not a directory.
                return sdcard.getUsableSpace();
            }
        }
        return 0;
    }

    @SuppressLint("NewApi")
    private long getAvailableMemory(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize, availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Unlike the other StatFs helpers, this result is in kilobytes, not bytes. Example: 1000
        // free blocks of 4096 bytes give 4000.
        return blockSize * availableBlocks / 1024;
    }

    private long getAvailableMemoryOnData() {
        return getAvailableMemory(Environment.getDataDirectory());
    }

    /* Counts all events of all applications in the given map. */
    private int getTotalCount(HashMap<String, ApplicationTimeEvent> finalList) {
        // Counts events, not applications. Three apps with 2, 1 and 4 events give 7.
        int count = 0;
        if (finalList != null) {
            Iterator<Map.Entry<String, ApplicationTimeEvent>> iter = finalList
                    .entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ApplicationTimeEvent> entry = iter.next();
                count += entry.getValue().getTimeList().size();
            }
        }
        return count;
    }

    /**
     * Sets each application's status to 0 (red) or 2 (green), following the 0/2 convention used by
     * the summary getters. Red if the average events per day over number_of_rate_days is strictly
     * greater than application_crash_day_rate, or if the busiest single day strictly exceeds
     * application_crash_day_max_rate. Example: 14 events over 7 rate days give an average of 2.0,
     * which stays green against a rate of 2.
     */
    private void calculateApplicationStatus(HashMap<String, ApplicationTimeEvent> finalList) {
        if (finalList != null) {
            Set<String> keySet = finalList.keySet();
            Iterator<String> iter = keySet.iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                int max = getMaxCountPerDay(finalList.get(key).getTimeList());
                // The float cast comes before the division, so 10 events over 7 days give about
                // 1.43 rather than the integer 1.
                float calculatedAverage = (float) finalList.get(key).getTimeList().size() /
                        mContext.getResources().getInteger(R.integer.number_of_rate_days);
                if (calculatedAverage > mContext
                        .getResources()
                        .getInteger(R.integer.application_crash_day_rate)) {
                    finalList.get(key).setStatus(0);
                } else if (max > mContext
                                .getResources()
                                .getInteger(R.integer.application_crash_day_max_rate)) {
                        finalList.get(key).setStatus(0);
                } else {
                    finalList.get(key).setStatus(2);
                }
            }
        }
    }

    /**
     * Returns the total memory on the given partition.
     * 
     * @param path
     * @return
     */
    @SuppressLint("NewApi")
    private long getTotalMemoryNonFormatted(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;
    }

    /**
     * Returns the total memory on the given partition in String.
     * 
     * @param path
     * @return
     */
    private String getTotalMemory(File path) {
        return Formatter.formatFileSize(mContext, getTotalMemoryNonFormatted(path));
    }

    /**
     * Returns the used memory on data partition.
     * 
     * @param path
     * @return
     */
    @SuppressLint("NewApi")
    private long getUsedMemoryNonFormatted(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize, usedBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            // Used space is the total minus the blocks available to apps, so blocks reserved by
            // the file system count as used.
            usedBlocks = stat.getBlockCountLong() - stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            usedBlocks = stat.getBlockCount() - stat.getAvailableBlocks();
        }
        return usedBlocks * blockSize;
    }

    /**
     * Returns the used memory on data partition in String.
     * 
     * @param path
     * @return
     */
    private String getUsedMemory(File path) {
        return Formatter.formatFileSize(mContext, getUsedMemoryNonFormatted(path));
    }

    /**
     * Used to check if there is any Application/Service to handle the given
     * intent.
     * 
     * @param intent
     * @param context
     * @return true if there is any service handle else false.
     */
    private boolean checkIfReceiverExist(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // Only activities are resolved, so a service or receiver for the intent does not count.
        if (activities.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public Intent getSoftwareUpdateServiceIntent(Context context) {
        Intent intent;
        // Depends on checkAndSetIfUpdateCenterExists having run first. Before that,
        // updateCenterExists is 0 and the result is null.
        switch (updateCenterExists) {
            case Constants.SOFTWARE_UPDATE_UPDATE_CENTER_EXIST:
                intent = new Intent("com.sonyericsson.updatecenter.action.START");
                break;
            case Constants.SOFTWARE_UPDATE_DOCOMO_UPDATE_EXIST:
                intent = new Intent(COM_NTTDOCOMO_ANDROID_FOTA_FOTA_SETTINGS);
                break;
            case Constants.SOFTWARE_UPDATE_VERIZON_UPDATE_EXIST:
                // A failure while building the intent is logged and gives null, the same result as
                // having no update application.
                try {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(COM_REDBEND_APP,
                            COM_REDBEND_CLIENT_STARTUP_ACTIVITY));
                } catch (Exception e) {
                    intent = null;
                    Log.e("CLIENT", "Exception in starting Redbend", e);
                }
                break;
            default:
                // null when no software update application was found
                intent = null;
        }
        return intent;
    }

    /**
     * Merges the given Idd Data into the ANR, application crash, dropped call
     * and system restart lists.
     * 
     * @param data the data to set.
     */
    public void setData(IddData data) {

        Iterator<Map.Entry<String, ApplicationTimeEvent>> iter;

        // Map entries are merged by key, so an incoming event replaces any existing event for the
        // same key, and null values are skipped. Totals, statuses and clickable flags are not
        // recomputed here.
        if (!data.getAnrList().isEmpty()) {
            iter = data.getAnrList().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ApplicationTimeEvent> entry = iter.next();
                if (entry.getValue() != null) {
                    mAnrList.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!data.getAppCrashList().isEmpty()) {
            iter = data.getAppCrashList().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ApplicationTimeEvent> entry = iter.next();
                if (entry.getValue() != null) {
                    mAppCrashList.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!data.getDroppedCallsTimeList().isEmpty()) {
            Iterator<Long> i = data.getDroppedCallsTimeList().iterator();
            while (i.hasNext()) {
                Long time = i.next();
                if (time != null) {
                    // Time lists act as sets: an equal timestamp already present is not added
                    // again. Each contains call scans the whole list.
                    if (!mDroppedCallsTimeList.contains(time)) {
                        mDroppedCallsTimeList.add(time);
                    }
                }
            }
        }

        if (!data.getSystemRebootsRestartsTimeList().isEmpty()) {
            Iterator<Long> i = data.getSystemRebootsRestartsTimeList().iterator();
            while (i.hasNext()) {
                Long time = i.next();
                if (time != null) {
                    if (!mSystemRebootsRestartsTimeList.contains(time)) {
                        mSystemRebootsRestartsTimeList.add(time);
                    }
                }
            }
        }
    }

    /**
     * Calculates the status of the entries in mAnrList and mAppCrashList,
     * e.g. after they were filled with setData().
     */
    public void iddAnalyzeTest() {
        // Only the per-application statuses are recalculated. Summary statuses, totals and
        // clickable flags keep their previous values.
        calculateApplicationStatus(mAnrList);
        calculateApplicationStatus(mAppCrashList);
    }

    public void clearData() {
        // Only these four lists are emptied. Counters, statuses and the SubSystem list keep their
        // current contents.
        mAnrList.clear();
        mAppCrashList.clear();
        mDroppedCallsTimeList.clear();
        mSystemRebootsRestartsTimeList.clear();
    }
}
