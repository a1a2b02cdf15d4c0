package com.velnenor.androidapp.diagnostics.report;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Utility class that loads an SSL certificate and allows them to check SSL certificates
 */
public class SSLCertificateUtils {

    /**
     * Map containing pairs of <certificate_name, SSLContext>.
     */
    private static Map<String, SSLContext> mSSLContextMap = new HashMap<String, SSLContext>();

    private SSLCertificateUtils() {
        // Cannot create an instance of this class. Do nothing
    }

    /**
     * Get an SSL context that trusts the given certificate.
     *
     * @param certificateName Name of the certificate as saved in the assets folder.
     * @param assetManager    AssetManager used to open the certificate.
     * @return SSLContext trusting the certificate, null if it could not be created.
     */
    public static synchronized SSLContext getSSLContext(final String certificateName,
                                                        final AssetManager assetManager) {
        // Contexts are cached per certificate name for the life of the process. The method is
        // synchronized so concurrent first calls neither race on the HashMap nor build the same
        // context twice.
        if (certificateName == null || assetManager == null) {
            throw new IllegalArgumentException("param is null");
        }

        SSLContext sslContext = mSSLContextMap.get(certificateName);

        if (sslContext == null) {
            // The stream is closed inside createCertificate. A missing asset makes open throw
            // IOException, which leads to a null return.
            InputStream inputStream = null;
            try {
                // Open file from assets
                inputStream = assetManager.open(certificateName);
                // create using cache certificate file
                sslContext = createSSLContext(inputStream);
            } catch (IOException e) {
                Log.e("SSLCertificate", "get SSLContext, IOexception = ", e);
            }

            // Failures are not cached, so the next call opens and parses the asset again.
            if (sslContext == null) {
                return null;
            }
            // save sslContext
            mSSLContextMap.put(certificateName, sslContext);
        }
        return sslContext;
    }

    /**
     * Method that creates an SSL context of type "TLS" with a trust manager factory trusting the given CA certificate.
     *
     * @param inputStream The inputstream containing the CA certificate(s).
     * @return SSLContext if request is successful, null otherwise.
     */
    private static SSLContext createSSLContext(final InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("inputStream is null");
        }
        SSLContext sslContext = null;
        try {
            // A null from any helper ends the chain with a null context instead of an exception.
            Certificate certificate = createCertificate(inputStream);
            if (certificate == null) {
                return null;
            }
            KeyStore keyStore = createKeyStore(certificate);
            if (keyStore == null) {
                return null;
            }

            TrustManagerFactory tmf = createTrustManagerFactory(keyStore);
            if (tmf == null) {
                return null;
            }
            sslContext = SSLContext.getInstance("TLS");

            // No key managers are given, so no client certificate is offered; null selects the
            // default SecureRandom. The trust managers come only from the keystore holding the one
            // bundled certificate.
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException nsae) {
            Log.e("SSLCertificate", "createSSLContext, NoSuchAlgorithmException = ", nsae);
        } catch (KeyManagementException kme) {
            Log.e("SSLCertificate", "createSSLContext, keyManagementException = ", kme);
        }
        return sslContext;
    }

    /**
     * Creates and returns and X.509 certificate created from the param inputStream.
     *
     * @param inputStream InputStream to get X.509 certificate from.
     * @return Certificate if request is successful, null otherwise.
     */
    private static Certificate createCertificate(final InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("param is null");
        }

        BufferedInputStream bufferedInputStream = null;
        Certificate certificate = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // generateCertificate reads a single certificate from the stream.
            certificate = cf.generateCertificate(bufferedInputStream);
        } catch (CertificateException ce) {
            Log.e("SSLCertificate", "createCertificatet, CertificateException = ", ce);
        } finally {
            // Close stream
            if (bufferedInputStream != null) {
                try {
                    // Closing the buffered wrapper also closes the underlying asset stream. The
                    // else branch runs only if wrapping never happened.
                    bufferedInputStream.close();
                } catch (IOException ioe) {
                    Log.e("SSLCertificate", "createCertificatet, IOException = ", ioe);
                }
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Log.e("SSLCertificate", "createCertificatet, IOException = ", ioe);
                }
            }
        }

        return certificate;
    }

    /**
     * Returns a keystore containing the certificate passed to it.
     *
     * @param certificate The certificate that is going to be stored in the keystore.
     * @return KeyStore if request is successful, null otherwise
     */
    private static KeyStore createKeyStore(final Certificate certificate) {
        if (certificate == null) {
            throw new IllegalArgumentException("ca is null");
        }

        try {
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initializes an empty keystore; without it setCertificateEntry
            // throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            return keyStore;
        } catch (KeyStoreException kse) {
            Log.e("SSLCertificate", "createKeyStore, KeyStoreException = ", kse);
        } catch (NoSuchAlgorithmException nsae) {
            Log.e("SSLCertificate", "createKeyStore, NoSuchAlgorithmException = ", nsae);
        } catch (CertificateException ce) {
            Log.e("SSLCertificate", "createKeyStore, CertificateException = ", ce);
        } catch (IOException ioe) {
            Log.e("SSLCertificate", "createKeyStore, IOException = ", ioe);
        }

        return null;
    }

    /**
     * Returns a trust manager factory contining the keyStore CA passed to it
     *
     * @param keyStore The key store to be stored in the TrustManagerFactory.
     * @return TrustManagerFactory If request is successful, null otherwise.
     */
    private static TrustManagerFactory createTrustManagerFactory(final KeyStore keyStore) {
        if (keyStore == null) {
            throw new IllegalArgumentException("keyStore is null");
        }

        try {
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            // Initialized from this keystore only, so the platform's default trusted CAs are not
            // consulted for these connections.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory;
        } catch (NoSuchAlgorithmException nsae) {
            Log.e("SSLCertificate", "createTrustManagerFactory, NoSuchAlgorithmException = ", nsae);
        } catch (KeyStoreException kse) {
            Log.e("SSLCertificate", "createTrustManagerFactory, keyStoreException = ", kse);
        }

        return null;
    }

}
