/*
 * Reads Honor's id by sending the bound service its first transaction with no arguments, and
 * stores the reply in the reader's id field.
 */
package com.android.deviceidentifier.reader.impl;

import android.os.RemoteException;

/**
 * Honor's id service.
 */
public class HonorReader extends ServiceReader {

    public HonorReader() {
        super(7, "com.hihonor.id");
    }

    public static void readIds(HonorReader reader) throws RemoteException {
        reader.id = reader.connector.query(0);
    }
}
