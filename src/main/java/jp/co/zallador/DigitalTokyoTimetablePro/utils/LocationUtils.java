/*
 * Runs a one-shot current-location lookup through a shared instance. It picks an enabled provider,
 * shows a progress dialog, starts a 15-second timeout and registers a listener. It then reports
 * either the coordinates or a timeout through ILocationListener. The fields remember the latest
 * request, so starting a new one first cancels the previous timer, listener and dialog.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.core.app.ActivityCompat;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class LocationUtils {
    private static LocationUtils instance;
    private CountDownTimer countTimeOut;
    /**
     * These three fields are set together on each request. So pendingManager is non-null whenever
     * pendingListener is, which the removeUpdates call below relies on.
     */
    private LocationManager pendingManager;
    private LocationListener pendingListener;
    private ProgressDialog pendingDialog;

    private LocationUtils() { }

    public static LocationUtils getInstance() {
        if(instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public void requestCurrentLocation(final Context context, final ILocationListener listener) {
        final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        String locProvider = getProviderLocation(locationManager);
        // When no provider is enabled, no dialog or timer is created and only an error message
        // appears.
        if(locProvider != null) {
            final ProgressDialog loadingDialog = DialogUtils.showProgressDialog(context);
            // Tear down the previous request before wiring up the new one, so a stale timer or
            // listener cannot fire during this lookup.
            if(countTimeOut != null) {
                countTimeOut.cancel();
            }
            if(pendingListener != null) {
                pendingManager.removeUpdates(pendingListener);
            }
            if(pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Stopping the timer and removing this listener make the first fix the only
                    // one delivered, and keep the timeout path from running afterwards.
                    countTimeOut.cancel();
                    locationManager.removeUpdates(this);
                    listener.onLocationChanged(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };

            pendingManager = locationManager;
            pendingListener = locationListener;
            pendingDialog = loadingDialog;

            // onFinish fires once after 15000 ms, and the 1000 ms ticks do nothing. For example,
            // if no fix arrives within 15 s, the caller gets onTimeout and then the M0074 error
            // message.
            countTimeOut = new CountDownTimer(15000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    listener.onTimeout();
                    locationManager.removeUpdates(locationListener);

                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommonUtility.showErrorMessage(context, R.string.Message_M0074);
                }
            }.start();

            // The dialog and timer are already running at this point. Without either location
            // permission the method returns here, and the lookup ends through the timeout.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }

            // A minimum time and distance of zero deliver updates as soon as the provider has
            // them.
            locationManager.requestLocationUpdates(locProvider, 0, 0, locationListener);
        } else {
            CommonUtility.showErrorMessage(context, R.string.Message_M0073);
        }
    }

    /**
     * Network is checked first, so GPS is used only when network location is off. Null means
     * neither provider is enabled.
     */
    private String getProviderLocation(LocationManager service) {
        if (service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        } else {
            return null;
        }
    }
}
