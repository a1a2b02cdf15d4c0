/*
 * Builds the ordered list of PhoneFact rows for a diagnostics screen from device build fields,
 * system services, system properties and the AnalysisManager singleton. getPhoneFacts walks an
 * integer array from resources and, for each id it recognises, appends either a category headline
 * or a fact built by one of the getPhoneFact helpers, so the array order is the row order. Some
 * rows are gated: incident rows need a positive software update value, network rows need
 * telephony, identifier rows need the personal-data flag, and address rows need granted
 * permissions. When Idd data is missing, incident rows show a not-available text and are made
 * clickable only when usage info is off and Idd is available. createDialog separately builds a
 * dialog that opens an external settings activity, or returns null when none resolves.
 */
package com.velnenor.androidapp.diagnostics.utilities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only static helpers, and the private constructor blocks instances. Each
 * AnalysisManager-backed helper calls AnalysisManager.getInstance(context) itself, so any helper
 * can be called on its own with just a Context and in any order.
 */
public class PhoneFactsCollector {

    /**
     * Fixed English text stored as the second, non-localized value of rows whose data is missing,
     * while the displayed first value comes from the information_not_available string resource.
     * The field is not final, so code in this package can reassign it.
     */
    static String INFORMATION_NOT_AVAILABLE = "Information not available";

    private PhoneFactsCollector() {

    }

    /**
     * Reads the address from the current Wi-Fi connection info. It is only reached from
     * getPhoneFactWLANMacAddress after that method's permission check, which calls it twice, once
     * for each value slot of the row.
     */
    private static String getWLANMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    /**
     * Returns null when BluetoothAdapter.getDefaultAdapter gives no adapter, and otherwise
     * whatever address the adapter reports. getPhoneFactBluetoothMacAddress treats null as a
     * reason to leave the row out.
     */
    public static String getBluetoothMacAddress() {
        String bluetoothAddress = null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAddress = bluetoothAdapter.getAddress();
        }
        return bluetoothAddress;
    }

    /**
     * Availability of Idd itself, as opposed to its data. The incident and dropped-call builders
     * branch on the data flag first and consult this one only when data is missing, to decide
     * whether the not-available row is clickable.
     */
    private static boolean getAnalysisManagerIddAvailable(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getIddAvailable();
    }

    /**
     * Selects between the two branches of every incident and dropped-call builder: true gives a
     * row with counts and status from AnalysisManager, and false gives the not-available row.
     */
    private static boolean getAnalysisManagerIddDataAvailable(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getIddDataAvailable();
    }

    /**
     * Turns the runtime, counted in minutes, into a localized string: whole days with the singular
     * or plural resource, or raw minutes when less than a day has passed.
     */
    public static String getAnalysisManagerActualRuntime(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);

        int actualRuntime = analysisManager.getActualRuntime();
        // Integer division by the 1440 minutes in a day truncates, so 2879 minutes gives 1 day and
        // the x_day string, while 2880 gives 2 days and the x_days string.
        long actualRuntimeDays = actualRuntime / 1440;

        if (actualRuntimeDays == 1) {
            return context.getResources()
                            .getString(R.string.x_day, actualRuntimeDays);
        } else if (actualRuntimeDays > 1) {
            return context.getResources()
                            .getString(R.string.x_days, actualRuntimeDays);

        } else {
            // Reached when the day count is zero or below, so any runtime under 1440 minutes,
            // including zero or a negative count, is shown as minutes. For example, 900 gives "900
            // " followed by the localized minutes string.
            return String.valueOf(analysisManager.getActualRuntime()) + " " + context
                            .getString(R.string.minutes);
        }
    }

    /**
     * English counterpart of getAnalysisManagerActualRuntime that always reports minutes and never
     * days. For example, 2900 gives "2900 minutes", while the localized form gives 2 days.
     * getPhoneFactActualRunningTime passes both strings to the same row.
     */
    public static String getAnalysisManagerActualRuntimeNonLocalized(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);

        return String.valueOf(analysisManager.getActualRuntime()) + " minutes";
    }

    /**
     * Answers whether the installed software is the latest: an available update means it is not,
     * so the "no" string is used; no available update gives "yes". Any other status value,
     * including an undetermined one, gives the "unknown" string.
     */
    public static String getAnalysisManagerLatestSoftware(Context context, int softwareUpdate) {

        if (softwareUpdate == Constants.SOFTWARE_UPDATE_AVAILABLE) {
            return context.getString(R.string.software_update_latest_no);
        } else if (softwareUpdate == Constants.SOFTWARE_UPDATE_NOT_AVAILABLE) {
            return context.getString(R.string.software_update_latest_yes);
        } else {
            return context.getString(R.string.software_update_latest_unknown);
        }
    }

    public static int getAnalysisManagerDroppedCalls(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getDroppedCallCount();
    }

    /**
     * The status for the ANR row comes straight from the AnalysisManager summary and is passed to
     * PhoneFact unchanged; this class does not interpret its value.
     */
    public static int getAnalysisManagerApplicationNotRespondingStatus(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getAnrSummaryStatus();
    }

    public static int getAnalysisManagerTotalCountApplicationNotResponding(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getTotalAnr();
    }

    public static int getAnalysisManagerApplicationCrashesStatus(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getApplicationSummaryCrashStatus();
    }

    public static int getAnalysisManagerTotalApplicationCrashes(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getTotalApplicationCrashes();
    }

    /**
     * The clickable flags for ANR, crashes, system and sub-system rows are decided inside
     * AnalysisManager. These private helpers are used only in the data-available branches of the
     * matching getPhoneFact builders.
     */
    private static boolean getAnalysisManagerApplicationNotRespondingIsClickable(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getApplicationNotRespondingClickable();
    }

    private static boolean getAnalysisManagerApplicationCrashesIsClickable(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getApplicationCrashesClickable();
    }

    private static boolean getAnalysisManagerSystemIncidentsClickable(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getSystemIncidentsClickable();
    }

    private static boolean getAnalysisManagerSubSystemIncidentsClickable(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getSubSystemIncidentsClickable();
    }

    /**
     * The system-incident row displays the total reboot and restart count as a string. Its status,
     * from getAnalysisManagerSystemRebootsRestartsStatus, is judged on the highest count in a
     * single day, which is a separate figure.
     */
    public static String getAnalysisManagerSystemRebootsRestartsValue(Context context) {
        return Integer.toString(getAnalysisManagerTotalSystemRebootsRestarts(context));
    }

    public static String getAnalysisManagerSubSystemRestartsValue(Context context) {
        return Integer.toString(getAnalysisManagerTotalSubSystemRestarts(context));
    }

    /**
     * Returns 0 when the highest reboot count on any single day is above the
     * system_restarts_crash_day_rate integer resource, and 2 otherwise. A count equal to the limit
     * still gives 2. For example, with a limit of 3, a worst day of 4 gives 0 and a worst day of 3
     * gives 2.
     */
    public static int getAnalysisManagerSystemRebootsRestartsStatus(Context context) {
        return getAnalysisManagerSystemRebootsRestarts(context) > context.getResources()
                .getInteger(R.integer.system_restarts_crash_day_rate) ? 0 : 2;
    }

    public static int getAnalysisManagerSubSystemRestartsStatus(Context context) {
        return 2;
    }

    /**
     * Per-day maximum, not a total: this is what the status rule compares against the day-rate
     * resource.
     */
    public static int getAnalysisManagerSystemRebootsRestarts(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getMaxUstopCountPerDay();
    }

    /**
     * Counts the entries in the sub-system restart time list. This comes from a different
     * AnalysisManager source than getAnalysisManagerTotalSubSystemRestarts, which supplies the
     * value the sub-system row displays.
     */
    public static int getAnalysisManagerSubSystemRestarts(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getSubSystemRestartsTimeList().size();
    }

    public static int getAnalysisManagerTotalSystemRebootsRestarts(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getTotalSystemRebootsRestarts();
    }

    public static int getAnalysisManagerTotalSubSystemRestarts(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getTotalSubSystemRestarts();
    }

    /**
     * Joins two system properties, read through SystemPropertiesProxy, with a single space. When
     * both are empty, the result is exactly " ", which is the case getPhoneFactCustomizationID
     * screens out.
     */
    public static String getProductSoftwareId(Context context) {
        String cdfId = SystemPropertiesProxy.get(context, "ro.semc.version.cust");

        String cdfVer = SystemPropertiesProxy.get(context, "ro.semc.version.cust_revision");
        return cdfId + " " + cdfVer;
    }

    public static int getAvailableMemoryStatus(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getAvailableMemoryStatus();
    }

    public static int getRamMemoryStatus(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getRamMemoryStatus();
    }

    public static int getInternalDataMemoryStatus(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getInternalDataMemoryStatus();
    }

    public static int getInternalSDCardMemoryStatus(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getInternalSDCardMemoryStatus();
    }

    /**
     * Builds the used figure followed by the total in parentheses: used "A" and total "B" give "A
     * (B)". The NonLocalized, internal-data and SD card variants below build the same shape from
     * the matching AnalysisManager strings.
     */
    public static String getRamMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getUsedRamAsString() + " (" + analysisManager.getTotalRamAsString()
                + ")";
    }

    public static String getNonLocalizedRamMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getUsedRamNonLocalized() + " (" + analysisManager
                .getTotalRamNonLocalized() + ")";
    }

    public static String getInternalMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getUsedMemoryOnData() + " (" + analysisManager.getTotalMemoryOnData()
                + ")";
    }

    public static String getTotalInternalMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getTotalMemoryOnData();
    }

    public static String getNonLocalizedInternalMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        String used = analysisManager.getUsedMemoryOnDataNonLocalized();
        String total = analysisManager.getTotalMemoryOnDataNonLocalized();
        return used + " (" + total + ")";
    }

    public static String getInternalSDCardMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getUsedMemoryOnSDCard() + " (" + analysisManager
                .getTotalMemoryOnSDCard() + ")";
    }

    public static String getNonLocalizedInternalSDCardMemory(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        return analysisManager.getUsedMemoryOnSDCardNonLocalized() + " (" + analysisManager
                .getTotalMemoryOnSDCardNonLocalized() + ")";
    }

    /**
     * Delegates with runAsync false and getPersonalData true, so the IMEI row, or the IDID
     * fallback, is included whenever the resource array lists it.
     */
    public static List<PhoneFact> getPhoneFactsAsync(Context context,
            boolean usageInfoEnabled) {
        return getPhoneFacts(context, false, true, usageInfoEnabled);
    }

    /**
     * Utilities.getImeiNumber is called once for the display value and once for the non-localized
     * value. A null result still yields a PhoneFact object, so getPhoneFacts inspects getValue to
     * decide whether to add it or fall back to IDID.
     */
    private static PhoneFact getPhoneFactImeiNumber(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.imei), "imei_number", Utilities.getImeiNumber(
                context), Utilities.getImeiNumber(context), false, false, true);
    }

    /**
     * Fallback identifier row, used by getPhoneFacts only when the IMEI row's value is null. It is
     * built the same way, with Utilities.getIDID filling both value slots.
     */
    private static PhoneFact getPhoneFactIDID(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.idid), "idid", Utilities.getIDID(
                context), Utilities.getIDID(context), false, false, true);
    }

    /**
     * Builds the row only when this package holds CHANGE_WIFI_STATE, checked through
     * PackageManager.checkPermission. Otherwise it returns null, which getPhoneFacts skips.
     */
    private static PhoneFact getPhoneFactWLANMacAddress(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(android.Manifest.permission.CHANGE_WIFI_STATE, context
                .getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.wlan_mac_address), "wlan_mac_adress",
                    getWLANMacAddress(context), getWLANMacAddress(context), false, false, false);
        } else {
            return null;
        }
    }

    /**
     * Needs both the BLUETOOTH permission and a non-null adapter address; either one missing
     * leaves phoneFact null, and getPhoneFacts then adds nothing. The address is read once and
     * used for both value slots.
     */
    private static PhoneFact getPhoneFactBluetoothMacAddress(Context context) {
        PhoneFact phoneFact = null;
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(android.Manifest.permission.BLUETOOTH, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            String address = getBluetoothMacAddress();
            if (address != null) {
                phoneFact = new PhoneFact(
                        context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                        context.getString(R.string.bluetooth_address), "bluetooth_mac_adress",
                        address, address, false, false, false);
            }
        }
        return phoneFact;
    }

    public static PhoneFact getPhoneFactPhoneModel(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.model), "phone_model", Build.MODEL, Build.MODEL, false,
                false, true);
    }

    public static PhoneFact getPhoneFactSoftwareVersion(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.label_build_id), "build_id", Build.ID, Build.ID,
                false, false, true);
    }

    /**
     * Prefixes the localized version label to Build.ID for display, while the second value keeps
     * the bare ID. For example, label "V" and ID "X" give "V: X" and "X". getPhoneFacts uses this
     * form for the software version item instead of getPhoneFactSoftwareVersion.
     */
    public static PhoneFact getPhoneFactExtendedSoftwareVersion(Context context) {

        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.current_software_version),
                "software_version",
                context.getString(R.string.version) + ": " + Build.ID,
                Build.ID,
                false,
                false,
                true);
    }

    /**
     * Chooses headline, message and flags from the software update status. The available case
     * shows a headline with empty values; the up-to-date case shows the label with Build.ID; any
     * other status shows the not-available text, and INFORMATION_NOT_AVAILABLE is its
     * non-localized value. All three branches use the software-update item type and pass
     * swUpdateStatus through as the status.
     */
    public static PhoneFact getAvailableSoftwareVersion(Context context, int swUpdateStatus) {
        PhoneFact pf;
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        analysisManager.getAvailableSoftwareVersion();
        if (swUpdateStatus == Constants.SOFTWARE_UPDATE_AVAILABLE) {
            String headline = context.getString(R.string.new_software_available);
            pf = new PhoneFact(
                    context.getResources()
                            .getInteger(R.integer.phone_fact_item_type_software_update_available),
                    headline,
                    "available_software_version",
                    "",
                    "",
                    swUpdateStatus,
                    false,
                    true,
                    true);
        } else if (swUpdateStatus == Constants.SOFTWARE_UPDATE_NOT_AVAILABLE) {
            String headline = context.getString(R.string.software_up_to_date);
            String version = Build.ID;
            String message = context.getString(R.string.version) + ": " + version;
            pf = new PhoneFact(
                    context.getResources()
                            .getInteger(R.integer.phone_fact_item_type_software_update_available),
                    headline,
                    "available_software_version",
                    message,
                    version,
                    swUpdateStatus,
                    false,
                    false,
                    true);
        } else {
            String headline = context.getString(R.string.latest_software);
            String message = context.getString(R.string.information_not_available);
            pf = new PhoneFact(
                    context.getResources()
                            .getInteger(R.integer.phone_fact_item_type_software_update_available),
                    headline,
                    "available_software_version",
                    message,
                    INFORMATION_NOT_AVAILABLE,
                    swUpdateStatus,
                    false,
                    false,
                    false);
        }

        return pf;
    }

    /**
     * Returns null, so that getPhoneFacts adds no row, when the combined property string is null,
     * empty, or just the single space that two empty properties produce.
     */
    public static PhoneFact getPhoneFactCustomizationID(Context context) {
        PhoneFact pf;
        String customization = getProductSoftwareId(context);

        // The " " comparison matters because getProductSoftwareId always inserts a space: for two
        // empty properties the string is not empty, so isEmpty alone would let a blank row
        // through.
        if (customization == null || customization.isEmpty() || customization.contentEquals(" ")) {
            pf = null;
        } else {
            pf = new PhoneFact(
                    context.getResources()
                            .getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.customization),
                    "customization",
                    getProductSoftwareId(context),
                    getProductSoftwareId(context),
                    false,
                    false,
                    true);
        }
        return pf;
    }

    public static PhoneFact getPhoneFactAndroidVersion(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.label_android_version), "android_version",
                Build.VERSION.RELEASE, Build.VERSION.RELEASE, false, false, true);
    }

    public static PhoneFact getPhoneFactApiLevel(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.label_android_api_level),
                "api_level",
                String.valueOf(Build.VERSION.SDK_INT),
                String.valueOf(Build.VERSION.SDK_INT),
                false,
                false,
                true);
    }

    /**
     * With Idd data, the row shows the dropped call count as both values. Without data, it shows
     * the not-available text, and its clickability depends on usageInfoEnabled and Idd
     * availability.
     */
    public static PhoneFact getPhoneFactDroppedCalls(Context context,
            boolean usageInfoEnabled) {
        PhoneFact pf;

        if (getAnalysisManagerIddDataAvailable(context)) {

            int droppedCallCount = getAnalysisManagerDroppedCalls(context);

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.dropped_call_header), "dropped_call",
                    String.valueOf(droppedCallCount), String.valueOf(droppedCallCount), true,
                    false, true);

            // Only a positive count makes the row clickable; a count of zero leaves it at whatever
            // the constructor set.
            if (droppedCallCount > 0) {
                pf.setClickable(true);
            }
        } else {
            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.dropped_call_header), "dropped_call",
                    context.getString(R.string.information_not_available),
                    INFORMATION_NOT_AVAILABLE, false, false, false);
            // The ternary works out to (not usageInfoEnabled) and Idd available. For example,
            // usage info off with Idd available gives true, while usage info on, or Idd missing,
            // gives false. The ANR, crash, system and sub-system builders use the same rule.
            pf.setClickable(usageInfoEnabled || !getAnalysisManagerIddAvailable(context) ? false
                    : true);
        }
        return pf;
    }

    public static PhoneFact getPhoneFactActualRunningTime(Context context) {
        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.label_actual_running_time),
                "actual_running_time",
                getAnalysisManagerActualRuntime(context),
                getAnalysisManagerActualRuntimeNonLocalized(context),
                false,
                false,
                true);
    }

    /**
     * Maps the update status to a row status: an available update is STATUS_BAD, no update is
     * STATUS_GOOD, and anything else stays STATUS_UNDEF. The displayed text comes from
     * getAnalysisManagerLatestSoftware.
     */
    public static PhoneFact getPhoneFactLatestSoftware(Context context, int swUpdateStatus) {
        String value = getAnalysisManagerLatestSoftware(context, swUpdateStatus);
        int status = Constants.STATUS_UNDEF;

        if (swUpdateStatus == Constants.SOFTWARE_UPDATE_AVAILABLE) {
            status = Constants.STATUS_BAD;
        } else if (swUpdateStatus == Constants.SOFTWARE_UPDATE_NOT_AVAILABLE) {
            status = Constants.STATUS_GOOD;
        }

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.software_update_text), "latest_software", value, value,
                status, false, false, true);

        // Only the up-to-date status leaves the row non-clickable. An available update and an
        // unknown status both make it clickable.
        if (swUpdateStatus != Constants.SOFTWARE_UPDATE_NOT_AVAILABLE) {
            pf.setClickable(true);
        }
        return pf;
    }

    /**
     * With Idd data, the row shows the total ANR count, with status and clickability taken from
     * AnalysisManager. Without data, it falls back to the shared not-available row and
     * clickability rule.
     */
    public static PhoneFact getPhoneFactApplicationNotResponding(Context context,
            boolean usageInfoEnabled) {

        PhoneFact pf;

        if (getAnalysisManagerIddDataAvailable(context)) {

            String text = context.getString(R.string.anr_heading_text);
            String value = Integer.toString(getAnalysisManagerTotalCountApplicationNotResponding(
                    context));
            int status = getAnalysisManagerApplicationNotRespondingStatus(context);

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact), text,
                    "application_not_responding", value, value, status, true, false, true);
            pf.setClickable(getAnalysisManagerApplicationNotRespondingIsClickable(context));
        } else {

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.anr_heading_text),
                    "application_not_responding", context.getString(R.string.information_not_available),
                    INFORMATION_NOT_AVAILABLE, false, false, false);
            pf.setClickable((usageInfoEnabled || !getAnalysisManagerIddAvailable(context)) ? false
                    : true);
        }
        return pf;
    }

    /**
     * Same structure as the ANR builder, using the total application crash count, the crash
     * summary status and the crash clickable flag from AnalysisManager.
     */
    public static PhoneFact getPhoneFactApplicationCrashes(Context context,
            boolean usageInfoEnabled) {

        PhoneFact pf;

        if (getAnalysisManagerIddDataAvailable(context)) {

            String text = context.getString(R.string.application_incidents);
            String value = Integer.toString(getAnalysisManagerTotalApplicationCrashes(context));
            int status = getAnalysisManagerApplicationCrashesStatus(context);

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact), text,
                    "application_crashes", value, value, status, true, false, true);
            pf.setClickable(getAnalysisManagerApplicationCrashesIsClickable(context));
        } else {

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.application_incidents), "application_crashes",
                    context.getString(R.string.information_not_available),
                    INFORMATION_NOT_AVAILABLE, false, false, false);

            pf.setClickable((usageInfoEnabled || !getAnalysisManagerIddAvailable(context)) ? false
                    : true);
        }
        return pf;
    }

    public static PhoneFact getPhoneFactSystem(Context context, boolean usageInfoEnabled) {

        PhoneFact pf;

        // The value helper is called twice, filling the display and non-localized slots with the
        // same total count string. The status comes from the per-day threshold rule.
        if (getAnalysisManagerIddDataAvailable(context)) {
            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.system_incidents), "system_restarts",
                    getAnalysisManagerSystemRebootsRestartsValue(context),
                    getAnalysisManagerSystemRebootsRestartsValue(context),
                    getAnalysisManagerSystemRebootsRestartsStatus(context), true, false, true);
            pf.setClickable(getAnalysisManagerSystemIncidentsClickable(context));
        } else {

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.system_incidents), "system_restarts",
                    context.getString(R.string.information_not_available),
                    INFORMATION_NOT_AVAILABLE, false, false, false);

            pf.setClickable((usageInfoEnabled || !getAnalysisManagerIddAvailable(context)) ? false
                    : true);
        }
        return pf;
    }

    public static PhoneFact getPhoneFactSubSystem(Context context, boolean usageInfoEnabled) {

        PhoneFact pf;

        // The sub-system status helper returns 2 for any input, so in this branch only the
        // displayed total and the clickable flag vary.
        if (getAnalysisManagerIddDataAvailable(context)) {
            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.sub_system_incidents), "sub_system_restarts",
                    getAnalysisManagerSubSystemRestartsValue(context),
                    getAnalysisManagerSubSystemRestartsValue(context),
                    getAnalysisManagerSubSystemRestartsStatus(context), true, false, true);
            pf.setClickable(getAnalysisManagerSubSystemIncidentsClickable(context));
        } else {

            pf = new PhoneFact(
                    context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                    context.getString(R.string.sub_system_incidents), "sub_system_restarts",
                    context.getString(R.string.information_not_available),
                    INFORMATION_NOT_AVAILABLE, false, false, false);

            pf.setClickable(
                    (usageInfoEnabled || !getAnalysisManagerIddAvailable(context)) ? false : true);
        }
        return pf;
    }

    /**
     * The row value is the current date and time, formatted with the default locale's date-time
     * style, rather than a memory figure; only the status comes from AnalysisManager. Clickability
     * is forced off.
     */
    public static PhoneFact getPhoneFactAvailableMemory(Context context) {

        Calendar cal = Calendar.getInstance();
        DateFormat df = DateFormat.getDateTimeInstance();
        String value = df.format(cal.getTime());

        int status = getAvailableMemoryStatus(context);

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.memory_status), "memory_status", value, value, status,
                false, false, true);
        pf.setClickable(false);
        return pf;
    }

    /**
     * Plain fact-type RAM row, showing "used (total)" with a non-localized counterpart.
     * getPhoneFacts builds the progress variant below instead.
     */
    public static PhoneFact getPhoneFactRamMemory(Context context) {
        String value = getRamMemory(context);
        String nonFormattedValue = getNonLocalizedRamMemory(context);
        int status = getRamMemoryStatus(context);

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.ram), "memory_RAM", value, nonFormattedValue, status,
                false, false, true);

        pf.setClickable(false);
        return pf;
    }

    /**
     * Percentage of used over total, rounded to the nearest whole number. For example, 3 of 4
     * gives 75, and 1 of 3 gives 33.33, which rounds to 33.
     */
    private static int calculateProgress(long usedValue, long totalValue) {
        double progress = Math.round(((double)usedValue / (double)totalValue) * 100);
        return (int)progress;
    }

    /**
     * Memory-type row that carries the used and total display strings separately, the rounded
     * percentage, the combined non-localized string and the status. It is always non-clickable.
     */
    public static PhoneFact getPhoneFactRamMemoryProgress(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);

        String usedValue = analysisManager.getUsedRamAsString();
        String totalValue = analysisManager.getTotalRamAsString();
        String nonFormattedValue = getNonLocalizedRamMemory(context);
        int status = getRamMemoryStatus(context);
        // The percentage is computed from the numeric byte counts, while the display strings come
        // from the AnalysisManager formatted getters, so both must describe the same snapshot.
        int progress = calculateProgress(analysisManager.getUsedRam(), analysisManager.getTotalRam());

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_memory),
                context.getString(R.string.ram),
                "memory_RAM",
                usedValue,
                totalValue,
                progress,
                nonFormattedValue,
                status,
                true);

        pf.setClickable(false);
        return pf;
    }

    /**
     * Internal data variant of the progress row, pairing the data-partition strings with
     * getUsedMemoryOnDataValue and getTotalMemoryOnDataValue for the percentage.
     */
    public static PhoneFact getPhoneFactInternalMemoryProgress(Context context) {
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);

        String usedValue = analysisManager.getUsedMemoryOnData();
        String totalValue = analysisManager.getTotalMemoryOnData();
        String nonFormattedValue = getNonLocalizedInternalMemory(context);
        int status = getInternalDataMemoryStatus(context);
        int progress = calculateProgress(analysisManager.getUsedMemoryOnDataValue(),
                analysisManager.getTotalMemoryOnDataValue());

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_memory),
                context.getString(R.string.internal_data),
                "memory_internal_data",
                usedValue,
                totalValue,
                progress,
                nonFormattedValue,
                status,
                true);

        pf.setClickable(false);
        return pf;
    }

    /**
     * SD card variant of the progress row. getPhoneFacts calls it only after
     * sdCardMemoryShouldBeAdded returns true, so the card is known to have a positive total.
     */
    public static PhoneFact getPhoneFactInternalSDCardMemoryProgress(Context context) {

        AnalysisManager analysisManager = AnalysisManager.getInstance(context);

        String usedValue = analysisManager.getUsedMemoryOnSDCard();
        String totalValue = analysisManager.getTotalMemoryOnSDCard();
        String nonFormattedValue = getNonLocalizedInternalSDCardMemory(context);
        int status = getInternalSDCardMemoryStatus(context);
        int progress = calculateProgress(analysisManager.getUsedMemoryOnSDCardValue(),
                analysisManager.getTotalMemoryOnSDCardValue());

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_memory),
                context.getString(R.string.internal_sdcard),
                "memory_internal_sdcard",
                usedValue,
                totalValue,
                progress,
                nonFormattedValue,
                status,
                true);

        pf.setClickable(false);
        return pf;
    }

    /**
     * Fact-type internal data row built from getInternalMemory and its non-localized form, with
     * the internal data status.
     */
    public static PhoneFact getPhoneFactInternalMemory(Context context) {
        String value = getInternalMemory(context);
        String nonFormattedValue = getNonLocalizedInternalMemory(context);
        int status = getInternalDataMemoryStatus(context);

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.internal_data), "memory_internal_data", value,
                nonFormattedValue, status,
                false, false, true);

        pf.setClickable(false);
        return pf;
    }

    /**
     * Fact-type SD card row, built the same way from the SD card strings and status.
     */
    public static PhoneFact getPhoneFactInternalSDCardMemory(Context context) {
        String value = getInternalSDCardMemory(context);
        String nonFormattedValue = getNonLocalizedInternalSDCardMemory(context);
        int status = getInternalSDCardMemoryStatus(context);

        PhoneFact pf = new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.internal_sdcard), "memory_internal_sdcard", value,
                nonFormattedValue, status, false, false, true);

        pf.setClickable(false);
        return pf;
    }

    public static boolean sdCardMemoryShouldBeAdded(Context context) {

        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        boolean addSdCard;
        // The display strings drive the duplicate-storage test, and the numeric total drives the
        // empty-card test in the condition below.
        String memSDCardTotal = analysisManager.getTotalMemoryOnSDCard();
        String memSDCardUsed = analysisManager.getUsedMemoryOnSDCard();

        String memDataTotal = analysisManager.getTotalMemoryOnData();
        String memDataUsed = analysisManager.getUsedMemoryOnData();

        // The && binds tighter than ||. The SD card row is hidden when its used and total strings
        // both match the internal data strings, since that is taken as the same storage reported
        // twice. It is also hidden when there is no card (null total) or its numeric total is zero
        // or negative.
        if (memSDCardTotal == null
                || memSDCardTotal.contentEquals(memDataTotal) && memSDCardUsed.contentEquals(memDataUsed)
                || analysisManager.getTotalMemoryOnSDCardValue() <= 0) {
            addSdCard = false;
        } else {
            addSdCard = true;
        }
        return addSdCard;
    }

    /**
     * True for any radio type other than PHONE_TYPE_NONE. It gates the network headline and the
     * dropped calls row.
     */
    private static boolean hasPhoneAbility(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a dialog asking the user to enable sending usage info, whose Settings button opens an
     * external settings activity. Returns null when neither of the two target activities resolves,
     * so callers must handle null before showing it.
     */
    public static AlertDialog createDialog(final Fragment fragment) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(fragment.getString(R.string.enable_sending_of_usage_info_title));
        builder.setMessage(fragment.getString(R.string.enable_sending_of_usage_info_message));

        // The explicit component is tried first; the same Intent object is then retargeted for the
        // fallback and captured by the button listener, so the listener always launches whichever
        // target passed the check.
        final Intent intent = new Intent();
        intent.setAction("com.sonyericsson.intent.action.GET_PREFERENCE");
        intent.setClassName("com.sonyericsson.idd.agent",
                "com.sonyericsson.idd.agent.ui.IDDSettingsActivity");

        // Points the Intent at the second settings component only when the first one resolves to
        // no activity.
        if (!checkIfReceiverExist(intent, fragment.getActivity()
                .getApplicationContext())) {
            intent.setAction("com.sonyericsson.intent.action.GET_PREFERENCE");
            intent.setClassName("com.velnenor.anondata",
                    "com.velnenor.anondata.ui.Settings");

            if (!checkIfReceiverExist(intent, fragment.getActivity()
                    .getApplicationContext())) {
                return null;
            }
        }
        builder.setPositiveButton(fragment.getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A failed launch, whether no activity or a missing permission, is caught
                        // so the click cannot crash the app. The dialog is dismissed whether or
                        // not the launch succeeds.
                        try {
                            fragment.getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException | SecurityException e) {
                            dialog.dismiss();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNeutralButton(fragment.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Resolves the Intent with PackageManager.queryIntentActivities and no flags; a non-empty
     * result list means at least one activity can handle it.
     */
    private static boolean checkIfReceiverExist(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, 0);
        return activities.size() > 0;
    }

    /**
     * Calculates the time since last reboot
     * @param context application context
     */
    public static PhoneFact getPhoneFactTimeSinceLastRestart(Context context) {

        // elapsedRealtime counts milliseconds since boot, including deep sleep, and integer
        // division by one day truncates. For example, 36 hours gives 1 day and 47 hours still
        // gives 1.
        long daysSinceReboot = SystemClock.elapsedRealtime() / DateUtils.DAY_IN_MILLIS;
        String value;
        String valueNonLocalized;
        int status = 0;

        // Exactly one day uses the singular resource and " day". Every other count, including 0,
        // uses the plural resource and " days", for example "0 days".
        if (daysSinceReboot == 1) {
            value = context.getResources().getString(R.string.x_day, daysSinceReboot);
            valueNonLocalized = daysSinceReboot + " day";
        } else {
            value = context.getResources().getString(R.string.x_days, daysSinceReboot);
            valueNonLocalized = daysSinceReboot + " days";
        }

        // Status becomes 2 while the uptime in days is below the time_since_last_restart_treshold
        // resource, and stays 0 from that many days onward.
        if (daysSinceReboot < context.getResources()
                .getInteger(R.integer.time_since_last_restart_treshold)) {
            status = 2;
        }

        return new PhoneFact(
                context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                context.getString(R.string.time_since_last_restart), "time_since_last_restart",
                value,
                valueNonLocalized,
                status,
                false,
                false,
                true);
    }

    /**
     * Produces the rows in the order of the phone_facts_items array. Each entry is tested against
     * the resource ids in the if-else chain below, and the first true condition adds at most one
     * row. An entry whose condition fails falls through to the later tests; if none of them
     * matches, nothing is added.
     */
    public static List<PhoneFact> getPhoneFacts(Context context, boolean runAsync,
            boolean getPersonalData, boolean usageInfoEnabled) {

        boolean showSWInformation = false;
        AnalysisManager analysisManager = AnalysisManager.getInstance(context);
        // A software update value above zero enables the applications headline and the ANR, crash,
        // system and sub-system rows. Zero or a negative value hides all of them.
        int swUpdateStatus = analysisManager.getSoftwareUpdateValue();
        if (swUpdateStatus > 0) {
            showSWInformation = true;
        }
        ArrayList<PhoneFact> phoneFacts = new ArrayList<PhoneFact>();

        // Get a list of all type of facts to generate
        final int[] phoneFactItems = context.getResources().getIntArray(R.array.phone_facts_items);

        Resources res = context.getResources();
        if (res != null) {
            // Get magic number for category type
            int categoryItem = res.getInteger(R.integer.phone_fact_item_type_category);

            // headline and the fact rows both draw on the same categoryItem type read once above,
            // so every headline gets the category type regardless of which headline id matched.
            for (int phoneFactItem : phoneFactItems) {
                if (phoneFactItem == res.getInteger(R.integer.phone_fact_headline_device)) {
                    phoneFacts
                            .add(new PhoneFact(categoryItem, res.getString(R.string.device)));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_headline_system)) {
                    phoneFacts.add(new PhoneFact(categoryItem, res
                            .getString(R.string.system_heading_text)));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_headline_memory)) {
                    phoneFacts.add(new PhoneFact(categoryItem, res
                            .getString(R.string.memory)));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_headline_software)) {
                    phoneFacts
                            .add(new PhoneFact(categoryItem, res.getString(R.string.software)));
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_headline_applications)
                        && showSWInformation) {
                    phoneFacts.add(new PhoneFact(categoryItem, res
                            .getString(R.string.application_heading_text)));
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_headline_network)
                        && hasPhoneAbility(context)) {
                    // The network headline is added only on devices with telephony, matching the
                    // telephony requirement on the dropped calls row.
                    phoneFacts
                            .add(new PhoneFact(categoryItem, res.getString(R.string.network_heading_text)));
                } else if (getPersonalData &&
                        phoneFactItem == res.getInteger(R.integer.phone_fact_ime_number)) {
                    // The IMEI row is tried first. When its value is null, the IDID row is tried,
                    // and when that value is also null, the entry adds nothing. Without
                    // getPersonalData this branch is skipped entirely.
                    PhoneFact pF = getPhoneFactImeiNumber(context);
                    if (pF != null &&
                            pF.getValue() != null) {
                        phoneFacts.add(pF);
                    } else {
                        pF = getPhoneFactIDID(context);
                        if (pF != null &&
                                pF.getValue() != null) {
                            phoneFacts.add(pF);
                        }
                    }
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_phone_model)) {
                    phoneFacts.add(getPhoneFactPhoneModel(context));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_software_version)) {
                    phoneFacts.add(getPhoneFactExtendedSoftwareVersion(context));
                } else if (phoneFactItem == res.getInteger(R.integer
                        .phone_fact_software_available)) {
                    // getAvailableSoftwareVersion builds a row in each of its three branches; the
                    // null check keeps the list free of nulls if that ever changes.
                    PhoneFact pf = getAvailableSoftwareVersion(context, swUpdateStatus);
                    if (pf != null) {
                        phoneFacts.add(pf);
                    }
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_customization)) {
                    PhoneFact pf = getPhoneFactCustomizationID(context);
                    if (pf != null) {
                        phoneFacts.add(pf);
                    }
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_android_version)) {
                    phoneFacts.add(getPhoneFactAndroidVersion(context));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_api_level)) {
                    phoneFacts.add(getPhoneFactApiLevel(context));
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_dropped_calls)
                        && hasPhoneAbility(context)) {
                    // The dropped calls fact needs telephony and a non-null IMEI value. The IMEI
                    // fact is only used as a gate here and is never added to the list. This check
                    // runs whatever the value of getPersonalData.
                    PhoneFact pF = getPhoneFactImeiNumber(context);
                    if (pF != null &&
                            pF.getValue() != null) {
                        // usageInfoEnabled reaches the dropped calls builder only to decide
                        // clickability when Idd data is missing.
                        phoneFacts.add(getPhoneFactDroppedCalls(context, usageInfoEnabled));
                    }
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_actual_running_time)) {
                    phoneFacts.add(getPhoneFactActualRunningTime(context));
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_latest_software)) {
                    // The latest software row is not gated by showSWInformation, so it appears
                    // even when the incident rows are hidden. It uses the same swUpdateStatus read
                    // at the start.
                    phoneFacts.add(getPhoneFactLatestSoftware(context, swUpdateStatus));
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_application_not_responding)
                        && showSWInformation) {
                    phoneFacts.add(getPhoneFactApplicationNotResponding(context, usageInfoEnabled));
                } else if (phoneFactItem ==
                        res.getInteger(R.integer.phone_fact_application_crashes)
                        && showSWInformation) {
                    phoneFacts.add(getPhoneFactApplicationCrashes(context, usageInfoEnabled));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_system)
                        && showSWInformation) {
                    phoneFacts.add(getPhoneFactSystem(context, usageInfoEnabled));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_sub_system)
                        && showSWInformation) {
                    phoneFacts.add(getPhoneFactSubSystem(context, usageInfoEnabled));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_memory_status)) {
                    phoneFacts.add(getPhoneFactAvailableMemory(context));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_ram)) {
                    // For RAM and internal data, the memory-type progress rows are used rather
                    // than the fact-type variants.
                    phoneFacts.add(getPhoneFactRamMemoryProgress(context));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_internal)) {
                    phoneFacts.add(getPhoneFactInternalMemoryProgress(context));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_sdcard)) {
                    // The SD card row appears only for a card with a positive total whose strings
                    // are not identical to the internal data strings.
                    if (sdCardMemoryShouldBeAdded(context)) {
                        phoneFacts.add(getPhoneFactInternalSDCardMemoryProgress(context));
                    }
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_time_since_last_restart)) {
                    phoneFacts.add(getPhoneFactTimeSinceLastRestart(context));
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_wlan_mac_address)) {
                    // Both address rows may come back null when a permission or address is
                    // missing, so each is checked before adding.
                    PhoneFact fact = getPhoneFactWLANMacAddress(context);
                    if (fact != null) {
                        phoneFacts.add(fact);
                    }
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_bluetooth_address)) {
                    PhoneFact fact = getPhoneFactBluetoothMacAddress(context);
                    if (fact != null) {
                        phoneFacts.add(fact);
                    }
                } else if (phoneFactItem == res.getInteger(R.integer.phone_fact_radio_reception)) {
                    // Radio reception is a fact-type row with empty values in both slots, always
                    // clickable, and added with no permission or telephony check.
                    PhoneFact fact = new PhoneFact(
                            context.getResources().getInteger(R.integer.phone_fact_item_type_fact),
                            context.getString(R.string.radio_reception), "radio_reception", "", "",
                            false, true, true);
                    fact.setClickable(true);
                    phoneFacts.add(fact);
                }
            }
        }

        // Empty when the array has no recognised ids or the Resources lookup returned null; the
        // caller receives a fresh ArrayList on every call.
        return phoneFacts;
    }
}
