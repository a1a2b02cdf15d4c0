package com.velnenor.androidapp.diagnostics.uep;

/**
 * Class that represents installable elements.
 *
 */
public class InstallableElement {
    private FOTAPackage fotaPackage;

    /**
     * A parameterized constructor to set a field of type FOTAPackage .
     * @param fotaPackage
     */
    public InstallableElement(FOTAPackage fotaPackage) {
        this.fotaPackage = fotaPackage;
    }

    /**
     * @return The element as a FOTAPackage.
     */
    public FOTAPackage getFOTAPackage() {
        return fotaPackage;
    }
}
