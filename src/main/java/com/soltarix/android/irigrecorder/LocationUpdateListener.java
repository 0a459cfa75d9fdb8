package com.soltarix.android.irigrecorder;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
    final IRRActivity activity;

    LocationUpdateListener( final IRRActivity activity ) {
        this.activity = activity;
    }

    /**
     * Stores the new location and starts a reverse geocode lookup.
     */
    @Override
    public final void onLocationChanged( final Location location ) {
        // Stored before the lookup starts so the task reads this location. Every update starts a
        // new lookup task.
        activity.lastLocation = location;
        new IRRActivity.ReverseGeocodeLookupTask( activity ).execute();
    }

    /**
     * Required if we implement LocationListener.
     */
    @Override
    public final void onStatusChanged( final String status, final int extras,
                                   final Bundle bundle ) {}

    /**
     * Required if we implement LocationListener.
     */
    @Override
    public final void onProviderEnabled( final String provider ) {}

    /**
     * Required if we implement LocationListener.
     */
    @Override
    public final void onProviderDisabled( final String provider ) {}
}
