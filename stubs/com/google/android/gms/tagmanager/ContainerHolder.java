/*
 * Stand-in for Google Tag Manager's ContainerHolder (not served by the registries here).
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

    private final Status mStatus;
    private final Container mContainer;

    ContainerHolder(Status status, Container container) {
        mStatus = status;
        mContainer = container;
    }

    public Status getStatus() {
        return mStatus;
    }

    /** Null when the load failed. */
    public Container getContainer() {
        return mContainer;
    }
}
