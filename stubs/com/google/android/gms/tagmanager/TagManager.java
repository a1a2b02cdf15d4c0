/*
 * Stand-in for Google Tag Manager (not served by the registries here): it loads the app's bundled
 * default container from its raw resource and keeps the data layer in memory; nothing is sent.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

public class TagManager {

    private static final String TAG = "TagManager";
    private static TagManager sInstance;

    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();
    private boolean mVerbose;

    private TagManager(Context context) {
        mContext = context;
    }

    /** One instance per application: a new application (a new process) gets an empty data layer. */
    public static synchronized TagManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new TagManager(app);
        }
        return sInstance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        mVerbose = enable;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * No server is reached here, so the bundled default container is what loads; a missing or
     * unreadable resource gives a failed status, as the real call would.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        ContainerHolder holder;
        try {
            InputStream in = mContext.getResources().openRawResource(defaultContainerResourceId);
            try {
                while (in.read() != -1) {
                    // read the whole container
                }
            } finally {
                in.close();
            }
            holder = new ContainerHolder(new Status(true), new Container(true));
        } catch (Resources.NotFoundException | IOException e) {
            Log.e(TAG, "cannot load container " + containerId, e);
            holder = new ContainerHolder(new Status(false), null);
        }
        if (mVerbose) {
            Log.v(TAG, "container " + containerId + " loaded: " + holder.getStatus().isSuccess());
        }
        return new PendingResult<ContainerHolder>(holder);
    }
}
