package com.velnenor.androidapp.diagnostics.uep;

/**
 * Class that represents installable elements.
 *
 */
public class InstallableElement {
    private FOTAPackage fOTAPackage;

    /**
     * A parameterized constructor to set a field of type FOTAPackage .
     * @param fOTAPackage
     */
    public InstallableElement(FOTAPackage fOTAPackage) {
        this.fOTAPackage = fOTAPackage;
    }

    /**
     * @return The element as a FOTAPackage.
     */
    public FOTAPackage getFOTAPackage() {
        return fOTAPackage;
    }
}
