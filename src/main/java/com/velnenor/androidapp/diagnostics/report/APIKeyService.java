/*
 * Obtains an API key from an external credential manager service and returns it Base64-encoded. A
 * caller uses getCredentialManagerAPIKey, which binds to this service in its own process, calls
 * getAPIKey with a latch-backed listener and blocks for up to WAIT_FOR_APPLICATION_ID_TIME.
 * getAPIKey binds to the credential manager, asks for the live credential and then the test one,
 * and stores the first granted value in the static sCredentialManagerAPIKey. Because that field is
 * static, once it holds a non-empty key, later calls skip both bindings.
 */
package com.velnenor.androidapp.diagnostics.report;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class APIKeyService extends Service {

    /**
     * The credential intent is restricted to this package, so only that app's service can take the
     * bind.
     */
    private static final String CREDENTIAL_MANAGER_PACKAGE = "com.sonyericsson.credentialmanagerservice";

    /**
     * Created lazily on the first bind and cleared on unbind, so the next onBind creates a new
     * binder.
     */
    private IBinder mBinder;

    /** Credential manager API key. */
    /* package */static volatile String sCredentialManagerAPIKey;

    /**
     * How long, in milliseconds, getCredentialManagerAPIKey waits for the key request: 20 seconds.
     */
    public static final long WAIT_FOR_APPLICATION_ID_TIME = 20000L;

    /**
     * Characters of the credential name requested first; each new connection turns them into a
     * String.
     */
    public static final char[] pKeyLive = {};

    /**
     * Characters of the fallback credential name, requested only when the first request does not
     * return 0.
     */
    public static final char[] pKeyTest = {};

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new APIKeyBinder();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBinder = null;
        // Returning false means onRebind is not called; the next client gets a fresh binder from
        // onBind.
        return false;
    }

    /**
     * A local binder: a client in the same process casts the IBinder to this class to reach the
     * service object directly.
     */
    public class APIKeyBinder extends Binder {
        public APIKeyService getService() {
            return APIKeyService.this;
        }
    }

    /**
     * @return <strong>API-KEY</strong> used to identify the application.
     */
    public static String getAPIKey() {
        // Returns the cached key as received, or null before any successful request; unlike
        // getCredentialManagerAPIKey, it does not encode the key.
        return sCredentialManagerAPIKey;
    }

    /* package */interface APIKeyListener {
        /**
         * Called when a request ends, whether or not a key was stored, so callers must check the
         * key themselves.
         */
        void onAPIKeyAvailable();

        /**
         * Called only on non-user build types; on user builds, failures are only logged.
         */
        void onException(RuntimeException e);
    }

    /**
     * Binds to the credential manager only when no key is cached; the request itself runs in
     * onServiceConnected once the asynchronous bind completes.
     */
    public void getAPIKey(final APIKeyListener apiKeyListener) {
        if (TextUtils.isEmpty(sCredentialManagerAPIKey)) {
            ServiceConnection conn = new ServiceConnection() {
                private final String LIVE_CREDENTIAL_KEY = new String(pKeyLive);

                private final String TEST_CREDENTIAL_KEY = new String(pKeyTest);

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // 0 means success, 13 is used when no credentials were granted
                    int result = 13;
                    try {
                        ICredentialManagerIpcService credentialManager = ICredentialManagerIpcService.Stub
                                .asInterface(service);
                        // Order matters: the test credential is tried only if the live one fails.
                        // receivedCredentials is the one-slot array the service fills.
                        String[] requestedCredentials = new String[] {
                                LIVE_CREDENTIAL_KEY,
                                TEST_CREDENTIAL_KEY
                        };
                        String[] receivedCredentials = new String[1];
                        // If no interface is obtained, no request is made and result stays 13.
                        if (credentialManager != null) {
                            // Each non-zero code is logged and the next name is tried. For
                            // example, if live returns 13 and test returns 0, the test credential
                            // is kept.
                            for (String request : requestedCredentials) {
                                result = credentialManager.getCredential(request, receivedCredentials);
                                if (0 == result) {
                                    break;
                                } else {
                                    Log.i("CLIENT", "getCredential, result = " + result);
                                }
                            }
                        }
                        if (0 == result) {
                            // Full access granted!
                            if (receivedCredentials[0] != null) {
                                sCredentialManagerAPIKey = receivedCredentials[0];
                            } else {
                                Log.i("CLIENT",
                                        "Credential status OK, but no credentials received!");
                                // A success code with no value is turned into a failure, so the
                                // failure branch below runs.
                                result = 13;
                            }
                        } else {
                            // No credentials granted
                            Log.i("CLIENT", "Credential status Not OK!.... result = " + result);
                        }
                    } catch (RemoteException e) {
                        // result keeps the last non-zero code from the loop, or 13 if the first
                        // call throws.
                        Log.e("CLIENT", "Remote exception while getting the credentials", e);
                    } catch (SecurityException e) {
                        Log.e("CLIENT", "Security exception while getting the credentials", e);
                        result = 13;
                    } finally {
                        // Runs on every path, releasing the binding and signalling completion; any
                        // onException call follows after this.
                        unbindService(this);
                        apiKeyListener.onAPIKeyAvailable();
                    }

                    // On user builds a failure is only logged and the key stays unset; other
                    // builds report it to the listener.
                    if (result != 0) {
                        if (android.os.Build.TYPE.equals("user")) {
                            Log.i("CLIENT", "Credential status Not OK!");
                        } else {
                            apiKeyListener.onException(new RuntimeException(
                                    "Could not get APIKey."));
                        }
                    }
                }
            };

            // The action is the interface's class name, and setPackage below limits which app can
            // resolve it.
            Intent intent = new Intent(ICredentialManagerIpcService.class.getName());
            intent.putExtra("callingClass",
                    "com.velnenor.androidapp.diagnostics.StartupActivity");
            intent.putExtra("callingPackage", "com.velnenor.androidapp.diagnostics");

            // Restrict the intent to the credential manager package
            intent.setPackage(CREDENTIAL_MANAGER_PACKAGE);

            // Bind to remote service
            try {
                // A SecurityException here is logged on user builds and passed to the listener on
                // other builds.
                bindService(intent, conn, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                if (android.os.Build.TYPE.equals("user")) {
                    Log.e("CLIENT", "Not allowed to bind to credential manager", e);
                } else {
                    apiKeyListener.onException(e);
                }
            }
        } else {
            // A key is already cached, so availability is reported without binding.
            apiKeyListener.onAPIKeyAvailable();
        }
    }

    /**
     * Binds to the Credentials manager IPC service and obtains the APIKey for this application.
     * 
     * @param context the Context to bind via
     * @return The APIKey
     * @throws RuntimeException if the APIKey could not be obtained
     */
    public static synchronized String getCredentialManagerAPIKey(final Context context) {
        // The method is synchronized on the class, so concurrent callers run one at a time and a
        // later caller finds any key the first one stored.
        String appId = APIKeyService.getAPIKey();
        // This one-element array lets the anonymous listener hand an exception back to the waiting
        // thread.
        final RuntimeException[] exception = new RuntimeException[1];
        if (appId == null || appId.isEmpty()) {
            final CountDownLatch latch = new CountDownLatch(1);
            // Releases the latch once the key request has finished or failed.
            final APIKeyListener applicationIdListener = new APIKeyListener() {
                @Override
                public void onAPIKeyAvailable() {
                    latch.countDown();
                }

                @Override
                public void onException(RuntimeException e) {
                    exception[0] = e;
                    latch.countDown();
                }
            };
            // Connection requesting the API key from the bound service.
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    // This cast works only because APIKeyService runs in the caller's process and
                    // onBind returns an APIKeyBinder.
                    APIKeyBinder binder = (APIKeyBinder)iBinder;
                    APIKeyService service = binder.getService();
                    service.getAPIKey(applicationIdListener);
                }
            };
            Intent intent = new Intent(context, APIKeyService.class);
            // Bind to the APIKeyService
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Log.i("CLIENT", "bindService = " + bound);
            try {
                // A timeout or interrupt is only logged; the method then goes on with whatever key
                // is cached, possibly null.
                boolean released = latch.await(WAIT_FOR_APPLICATION_ID_TIME, TimeUnit.MILLISECONDS);
                Log.i("CLIENT", "await = " + released);
            } catch (InterruptedException e) {
                Log.e("CLIENT", "InterruptedException in latch await", e);
            }
            // Unbind to the service.
            context.unbindService(connection);
            // Throw the RuntimeException if not-authorized
            if (exception[0] != null) {
                // Callers see a RuntimeException whose cause is the listener's exception.
                throw new RuntimeException(exception[0]);
            }
            // The key is read again because it arrives through the static field, not through the
            // listener.
            appId = APIKeyService.getAPIKey();
        }
        // Hex-encode the key characters and return the resulting bytes as Base64.
        if (appId != null) {
            // For the key "AB", encodeToHex gives "4142", convertToByteArray gives the bytes 0x41
            // 0x42, and Base64 gives "QUI=".
            String hexAPI = APIKeyService.encodeToHex(appId);
            byte[] bytesAPI = APIKeyService.convertToByteArray(hexAPI);
            appId = new String(Base64.encodeToString(bytesAPI, Base64.NO_WRAP));
        }
        return appId;
    }

    /**
     * Writes each character's code as lowercase hex, padded to two digits (a tab, 9, becomes
     * "09"); the first character seeds the result and the loop appends the rest. Null or empty
     * input is logged and returns null.
     */
    private static String encodeToHex(String beforeEncode) {
        String afterEncode = null;
        String duringEncode = null;
        if (beforeEncode != null && !beforeEncode.equals("")) {
            afterEncode = Integer.toHexString((int)beforeEncode.charAt(0));
            if (afterEncode.length() < 2) {
                afterEncode = "0" + afterEncode;
            }
            for (int i = 0; i < beforeEncode.length() - 1; i++) {
                duringEncode = Integer.toHexString((int)beforeEncode.charAt(i + 1));
                if (duringEncode.length() < 2) {
                    duringEncode = "0" + duringEncode;
                }
                afterEncode = afterEncode.concat(duringEncode);
            }
        } else {
            Log.e("CLIENT", "parameter error!");
        }
        return afterEncode;
    }

    /**
     * Converts the hex string representation to a byte array
     * 
     * @param hex the string to be converted
     * @return the byte[] output representation
     */
    private static byte[] convertToByteArray(String hex) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byte[] convertedByteArray = null;
        // Input must be non-empty and of even length, or null is returned. Each pair, e.g. "4a",
        // is parsed in base 16 and written as one byte (74).
        if (hex != null && !hex.equals("") && ((hex.length() % 2) == 0)) {
            try {
                for (int i = 0; i < hex.length(); i += 2) {
                    String getBits = hex.substring(i, i + 2);
                    int intChar = Integer.parseInt(getBits, 16);
                    byteOutputStream.write(intChar);
                }
                convertedByteArray = byteOutputStream.toByteArray();
            } catch (NumberFormatException e) {
                // Any pair that is not hex, such as "zz", makes the whole result null rather than
                // a partial array.
                return null;
            }
        }
        return convertedByteArray;
    }
}
