package com.android.deviceidentifier.reader.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import callback.ConnectionCallback;
import checks.SdkCheck;
import checks.ServiceConnector;

/**
 * Reads the advertising id from one vendor's id service, bound through a ServiceConnectionHandler
 * of the given kind.
 */
public class ServiceReader extends SdkCheck {
    /** How long a read waits for the service to answer. */
    public static final long TIMEOUT_MILLIS = 3000;

    public final int kind;
    public String packageName;
    public ServiceConnector connector;
    public String id;

    public ServiceReader(int kind, String packageName) {
        this.kind = kind;
        this.packageName = packageName;
    }

    @Override
    public String getName() {
        return packageName;
    }

    /** The vendor's service package is installed. */
    @Override
    public boolean isAvailable(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0) != null;
    }

    /** Binds, and waits a bounded time for the connection callbacks to finish the read. */
    @Override
    public void execute(Context context) {
        ConnectionCallback read = new ConnectionCallback(0);
        new ServiceConnectionHandler(kind, this, context).bindService(read);
        try {
            if (!read.await(TIMEOUT_MILLIS)) {
                label = "timed out";
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            status = 3;
            error = e;
        }
    }
}
