package com.belrolin.apputility;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider onCreate runs before Application.onCreate. This is how the utilities get the
 * application without any call from app code.
 */
public class AppUtilityInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {

        // Uses the application context because the utilities keep it in static fields.
        Application application = (Application) getContext().getApplicationContext();

        AppUtility.Initialize(application);
        // Registering the lifecycle observer has to happen on the main thread, where provider
        // onCreate runs.
        AppStateListener.Initialize();
        ActivityUtility.Initialize(application);
        ScreenUtility.Initialize(application);
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Implement this to handle requests to delete one or more rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // TODO: Implement this to handle requests to insert a new row.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // TODO: Implement this to handle query requests from clients.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        // Implement this to handle requests to update one or more rows.
        return 0;
    }

}
