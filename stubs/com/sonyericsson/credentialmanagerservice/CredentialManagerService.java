/*
 * Stand-in for the phone's credential-manager service (a system service outside the app). It holds
 * the credentials that its host gives it and answers getCredential over ICredentialManagerIpcService:
 * 0 with the credential, or 13 when it holds none under the name asked for. The host registers its
 * binder for the bind intent (action ICredentialManagerIpcService, package PACKAGE).
 */
package com.sonyericsson.credentialmanagerservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class CredentialManagerService extends Service {

    /** The package the app restricts its bind intent to. */
    public static final String PACKAGE = "com.sonyericsson.credentialmanagerservice";

    static final int RESULT_OK = 0;

    static final int RESULT_NOT_GRANTED = 13;

    private final Map<String, String> mCredentials = new HashMap<String, String>();

    private final ICredentialManagerIpcService.Stub mBinder = new ICredentialManagerIpcService.Stub() {
        @Override
        public int getCredential(String name, String[] credentialsOut) {
            String credential;
            synchronized (mCredentials) {
                credential = mCredentials.get(name);
            }
            if (credential == null || credentialsOut == null || credentialsOut.length == 0) {
                return RESULT_NOT_GRANTED;
            }
            credentialsOut[0] = credential;
            return RESULT_OK;
        }
    };

    /** Grants a credential under a name (the host's part). */
    public void putCredential(String name, String credential) {
        synchronized (mCredentials) {
            mCredentials.put(name, credential);
        }
    }

    /** The intent the app binds with. */
    public static Intent bindIntent() {
        return new Intent(ICredentialManagerIpcService.class.getName()).setPackage(PACKAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
