package com.velnenor.androidapp.diagnostics.uep;

/**
 * Signature represents the signature of a manifest from the UEP server.
 */
public class Signature {
    private String algorithm;
    private String value;

    /**
     * Constructor for setting algorithm and value.
     * @param algorithm Name of the signature algorithm
     * @param value The signature, Base64 encoded
     */
    public Signature(String algorithm, String value) {
        this.algorithm = algorithm;
        this.value = value;
    }

    /**
     * @return The name of the signature algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * @return The signature, Base64 encoded.
     */
    public String getValue() {
        return value;
    }
}
