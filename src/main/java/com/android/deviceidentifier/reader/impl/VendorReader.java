package com.android.deviceidentifier.reader.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.RemoteException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An id service that more than one package can provide: the first of the candidates that is
 * installed is used.
 */
public class VendorReader extends ServiceReader {
    public final String[] candidates;

    public VendorReader(int kind, String... candidates) {
        super(kind, null);
        this.candidates = candidates;
    }

    @Override
    public boolean isAvailable(Context context) {
        return resolvePackage(context) != null;
    }

    /** Picks and keeps the first installed candidate, or null when none is installed. */
    public String resolvePackage(Context context) {
        packageName = null;
        for (String candidate : candidates) {
            try {
                context.getPackageManager().getPackageInfo(candidate, 0);
                packageName = candidate;
                break;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return packageName;
    }

    /** Asks for the id by the app's package and its signing certificate's SHA-1. */
    public static String readId(VendorReader reader, Context context)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, RemoteException {
        String sha1 = "";
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures != null && signatures.length > 0) {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                sha1 += String.format("%02x", b & 0xff);
            }
        }
        return reader.connector.query(0, context.getPackageName(), sha1, "OUID");
    }
}
