package com.velnenor.androidapp.diagnostics.utilities;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnenor.androidapp.diagnostics.R;

public class Utilities {
    private static final String PROPERTY_IDID = "ro.boot.idid";

    /**
     * Get IMEI number of phone if permission is granted.
     *
     * @param context
     *            for retrieving resources
     * @return IMEI number of phone or not available text if no permission is
     *         set
     */
    public static String getImeiNumber(Context context) {
        String imeiNumber;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imeiNumber = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Log.e("CLIENT", "Lacking ReadPhone permission", e);
            // Without the phone-state permission the fallback text is returned instead of an ID.
            imeiNumber = context.getString(R.string.information_not_available);
        }
        return imeiNumber;
    }

    /**
     * Get the IDID from the system properties and calculate the check digit
     *
     * @param context
     * @return IDID and check digit
     */
    public static String getIDID(Context context) {
        // Only a 14-character value gets a check digit; any other value, including null, is
        // returned as read.
        String idid = SystemPropertiesProxy.get(context, PROPERTY_IDID);
        if (idid != null && idid.trim().length() == 14) {
            // Add check digit
            idid += String.format("%d", getIDIDCheckDigit(idid));
        }
        return idid;
    }

    /**
     * Algorithm to calculate the IDID check digit according to Luhn algorithm
     *
     * @param idid
     * @return check digit
     */
    private static int getIDIDCheckDigit(String idid) throws IllegalArgumentException {

        int sum = 0;

        // Check if the length of idid is correct
        if (idid.length() != 14) {
            throw new IllegalArgumentException("IDID calculate check digit, wrong length of idid");
        }

        // Luhn from the left: odd indices 1, 3, ..., 13 are doubled, so the digit just before the
        // appended check digit is doubled, as Luhn requires.
        for (int i = 0; i < idid.length(); i++) {

            int num = Character.digit(idid.charAt(i), 10);

            // For every second number
            if (i % 2 != 0) {
                // A doubled 9 gives 18, which counts as 1 + 8 = 9.
                num *= 2;
            }

            // If result has two digits, split up in two numbers and sum them
            sum += (num / 10) + (num % 10);
        }

        // mod 10 of the sum
        int checkDigit = sum % 10;

        // If result is not zero, subtract result from 10
        if (checkDigit != 0) {
            // A sum of 67 gives 7 and a check digit of 3, so all 15 digits pass the Luhn check.
            checkDigit = 10 - checkDigit;
        }

        return checkDigit;
    }

    /**
     * Returns boolean value, true if MCC is equal to 234
     *
     */
    public static boolean getIsMcc234(Context context) {
        boolean isMcc234 = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operatorCode = tm.getNetworkOperator();
        if (operatorCode != null && operatorCode.length() > 2) {
            try {
                // The first three digits of the operator code are the MCC; a non-numeric prefix
                // leaves the result false.
                int mcc = Integer.parseInt(operatorCode.substring(0, 3));
                if (mcc == 234) {
                    isMcc234 = true;
                }
            } catch (NumberFormatException e) {
            }
        }

        return isMcc234;
    }
}
