package com.velnenor.androidapp.diagnostics.uep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.utilities.SystemPropertiesProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to connect to the UEP server and ask if any software updates are
 * available.
 */
public class UEPSoftwareUpdateHelper {
    private Context context;
    private int mServerStatus = 2;
    private String shortSwVersion = null;
    private boolean swUpdated = false;
    private String mAvailableSoftwareVersion;

    /**
     * UEPSoftwareUpdateHelper Constructor Sets the context.
     *
     * @param context
     */
    public UEPSoftwareUpdateHelper(Context context) {
        this.context = context;
    }

    /**
     * First collect software information about the system. Then get if there is
     * a update available for this software information. Last, update the
     * configuration about the latest software update if the service detected a
     * software update.
     *
     * @return True if the system software changed since the last check.
     */
    public boolean checkSWUpdate() {
        try {
            UEPRequest request = collectSWInformation();
            checkUpdateAvailable(request);

            updateConfigurationData();

        } catch (SecurityException ex) {
            Log.e("CLIENT", "SequrityException", ex);
        }

        return swUpdated;
    }

    /**
     * Collect software information about the system.
     *
     * @return Information about the software of the system.
     */
    public UEPRequest collectSWInformation() {
        UEPRequest ret = null;

        final String cdfId = SystemPropertiesProxy.get(context,
                "ro.semc.version.cust");
        final String cdfVer = SystemPropertiesProxy.get(context,
                "ro.semc.version.cust_revision");
        final String swId = SystemPropertiesProxy.get(context,
                "ro.semc.version.sw");
        final String swRevision = SystemPropertiesProxy.get(context,
                "ro.semc.version.sw_revision");
        final String swType = SystemPropertiesProxy.get(context,
                "ro.semc.version.sw_type");
        final String swVer = Build.ID;
        final String fsVariant = SystemPropertiesProxy.get(context,
                "ro.semc.version.fs");
        final String fsRevision = SystemPropertiesProxy.get(context,
                "ro.semc.version.fs_revision");

        final String model = Build.MODEL;
        TelephonyManager tManager =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        final String imei = tManager.getDeviceId();

        // Devices whose imei starts with 0044 use a test certificate,
        // all others a live certificate.
        String clientCertType = "live";
        if (imei != null && imei.startsWith("0044")) {
            clientCertType = "test";
        }

        final String lc = Locale.getDefault().getLanguage().toLowerCase();
        final String cc = Locale.getDefault().getCountry().toLowerCase();

        if (imei != null && imei.length() > 7) {
            ret = new UEPRequest(UEPConstants.PROTOCOL_REVISION_VALUE, model,
                    imei, swId, swRevision, cdfId, cdfVer, null, null, fsRevision,
                    fsVariant, swType, null, null, null, null, null, null,
                    clientCertType, imei.substring(0, 8),
                    lc, cc, null, null);
        }
        // Save the shortVersion of current FW version to be able to compare.
        shortSwVersion = swId + swVer + cdfId + cdfVer + fsVariant;

        return ret;
    }

    /**
     * Get server result and then analyze it.
     *
     * @param request
     *            To be sent to server
     * @return boolean which tells if a software update is available or not
     */
    private boolean checkUpdateAvailable(UEPRequest request){
        String result = getServerResult(request);
        return anlyzeServerResult(result);

    }

    /**
     * Connect to the UEP server and return the response body.
     *
     * @param request
     *            To be sent to server.
     * @return To be analyzed. The xml as a string. Or null if something went
     *         wrong.
     */
    public String getServerResult(UEPRequest request) {

        URL url = null;
        HttpURLConnection urlConnection = null;
        String result = null;
        if (request != null) {
            try {
                StringBuffer sb = new StringBuffer();
                String manifestUrl = request.getUrl() + request.toUrl();
                url = new URL(manifestUrl);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection
                            .getInputStream();
                    int bytesread = 0;
                    byte[] b = new byte[1024];

                    while ((bytesread = inputStream.read(b)) > 0) {
                        sb.append(new String(b, 0, bytesread, "UTF-8"));
                    }
                    // Response from server
                    result = sb.toString();

                    sb.setLength(0);
                    urlConnection.disconnect();
                    inputStream.close();
                }
            } catch (MalformedURLException e) {
                Log.d("CLIENT", "Could not construct URL", e);
            } catch (IOException e) {
                Log.d("CLIENT", "IO Problem: ", e);
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Analyzes the result from the prasing of the response xml file from the
     * UEP server.
     *
     * @param result
     *            The xml as a string from the UEP server.
     * @return A boolean value which tells if a software update value. True if a
     *         software update is available. Otherwise false.
     */
    public boolean anlyzeServerResult(String result) {
        // Result from parsed response from server
        boolean newFWExists = false;

        if (result != null) {
            ResponseXmlParser parser = new ResponseXmlParser();
            try {
                SignedManifest newSignedManifest = parser.parse(result);

                // Check that newManifest is still valid
                if (isManifestStillValid(newSignedManifest.getManifest()
                        .getExpires())) {
                    newFWExists = analyzeNewManifest(newSignedManifest);
                } else {
                    mServerStatus = 1;
                }

            } catch (XmlPullParserException e) {
                Log.i("CLIENT", "Xml parser Problem: ", e);
            } catch (IOException e) {
                Log.i("CLIENT", "IO Problem: ", e);
            }
        }
        return newFWExists;
    }

    /**
     * Saves the checksum of the new manifest and analyzes if new firmware is
     * available.
     *
     * @param newSignedManifest
     * @return A boolean value which tells if a software update value. True if a
     *         software update is available. Otherwise false.
     */
    private boolean analyzeNewManifest(SignedManifest newSignedManifest) {
        boolean newFWExists = false;
        // Save the new checksum for future check-ups
        saveChecksum(newSignedManifest.getChecksum());

        // Check if new firmware and forward result to caller
        newFWExists = newFirmware(newSignedManifest);
        return newFWExists;
    }

    /**
     * Check for new firmware and updates the internal variable mServerStatus
     * with the result.
     *
     * @param newSignedManifest
     * @return A boolean value which tells if a software update value. True if a
     *         software update is available. Otherwise false.
     */
    public boolean newFirmware(SignedManifest newSignedManifest) {
        boolean newFWExists = false;

        if (newSignedManifest != null && newSignedManifest.getManifest() != null
                && newSignedManifest.getManifest().getFirmware() != null) {
            Firmware firmware = newSignedManifest.getManifest().getFirmware();
            mAvailableSoftwareVersion = firmware.getVersion();
            mServerStatus = 0;
            newFWExists = true;
        } else { // No new firmware available
            mServerStatus = 1;
        }

        return newFWExists;
    }

    /**
     * Compare old stored checksum with new checksum.
     *
     * @param newChecksum
     *            Checksum saved when firmware is retrieved.
     * @return if the new checksum is equals the old checksum.
     */
    public boolean checksumEqualOldChecksum(String newChecksum) {
        // Check if the new checksum is the same as we already have
        SharedPreferences configData = context.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        String checksum = configData.getString("uepChecksum", "");

        return checksum.equals(newChecksum);
    }

    /**
     * Save the new checksum in configuration data.
     *
     * @param newChecksum
     */
    public void saveChecksum(String newChecksum) {
        // Save the new checksum for future check-ups
        SharedPreferences configData = context.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = configData.edit();
        edit.putString("uepChecksum", newChecksum);
        edit.commit();
    }

    /**
     * Check the expire date for the new manifest. If it has expired, return FALSE.
     *
     * @param expires
     *            The date to check if it has expired or not.
     * @return True if the new manifest hasn't expired. Otherwise false.
     */
    public boolean isManifestStillValid(String expires) {
        long expireInMilliseconds = Long.MAX_VALUE;

        // Expires can be empty. if so the xml hasn't any expire date and never expires
        // Check that expires contain any of its data
        if (expires.length() > 15) {
            Calendar calExpire = GregorianCalendar.getInstance();

            Integer year = Integer.valueOf(expires.substring(0, 4))
                    .intValue();
            Integer month = Integer.valueOf(expires.substring(5, 7))
                    .intValue() - 1;
            Integer day = Integer.valueOf(expires.substring(8, 10))
                    .intValue();

            Integer hour = Integer.valueOf(expires.substring(11, 13))
                    .intValue();
            Integer minute = Integer.valueOf(expires.substring(14, 16))
                    .intValue();

            calExpire.set(year, month, day, hour, minute);
            expireInMilliseconds = calExpire.getTimeInMillis();
        }

        Calendar calNow = GregorianCalendar.getInstance();
        long nowInMilliseconds = calNow.getTimeInMillis();

        return expireInMilliseconds > nowInMilliseconds;
    }

    /**
     * Return the status about the server of this helper.
     *
     * @return The status of the server: 0 = new software available 1 = No new
     *         software available 2 = Default value of the server status. No
     *         check have been made yet.
     */
    public int getServerStatus() {
        return mServerStatus;
    }

    /**
     * @return The firmware version offered by the server, or null if none.
     */
    public String getAvailableSoftwareVersion() {
        return mAvailableSoftwareVersion;
    }

    /**
     * Get previous software version and compares with the current software
     * version. If different, stores the current version and the current time
     * as latest software update. Always stores the server status.
     */
    private void updateConfigurationData() {
        SharedPreferences configData = context.getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = configData.edit();

        String storedVersion = configData.getString("systemSWVersion", "");
        if (!storedVersion.equals(shortSwVersion)) {
            // Save the current version of the Software
            edit.putString("systemSWVersion", shortSwVersion);

            // Save the latest date that we know what we have the latest version
            // of software on the system
            edit.putLong("latestSoftwareUpdate", System.currentTimeMillis());
            // tells upper layer that this manifest is newly received and not
            // notified earlier
            this.swUpdated = true;
        }

        // Save the status of the latest server check
        edit.putInt("softwareUpdate", mServerStatus);
        edit.commit();
    }
}
