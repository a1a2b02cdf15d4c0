package com.velnenor.androidapp.diagnostics.uep;

/**
 * Param represents a named parameter of a manifest or a firmware.
 */
public class Param {
    private String name;
    private String value;

    /**
     * Constructor for setting name and value.
     * @param name
     * @param value
     */
    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return The name of the parameter.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The value of the parameter.
     */
    public String getValue() {
        return value;
    }
}
