/*
 * Stand-in for the credential-manager service's AIDL interface (outside the app), written as the
 * aidl tool would generate it from:
 *     interface ICredentialManagerIpcService { int getCredential(String name, out String[] credentialsOut); }
 */
package com.sonyericsson.credentialmanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICredentialManagerIpcService extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ICredentialManagerIpcService {
        private static final String DESCRIPTOR = "com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService";

        static final int TRANSACTION_getCredential = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an IBinder into the interface, generating a proxy if needed. */
        public static ICredentialManagerIpcService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICredentialManagerIpcService) {
                return (ICredentialManagerIpcService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCredential:
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    int length = data.readInt();
                    String[] credentialsOut = length < 0 ? null : new String[length];
                    int result = this.getCredential(name, credentialsOut);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeStringArray(credentialsOut);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICredentialManagerIpcService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getCredential(String name, String[] credentialsOut) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(credentialsOut == null ? -1 : credentialsOut.length);
                    mRemote.transact(TRANSACTION_getCredential, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (credentialsOut != null) {
                        reply.readStringArray(credentialsOut);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Looks up the credential held under a name.
     *
     * @param name the credential's name
     * @param credentialsOut receives the credential in its first element
     * @return 0 on success, 13 when no credential is granted for that name
     */
    int getCredential(String name, String[] credentialsOut) throws RemoteException;
}
