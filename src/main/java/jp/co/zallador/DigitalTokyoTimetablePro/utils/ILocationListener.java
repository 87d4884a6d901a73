/*
 * Callback pair for a location lookup: coordinates, or a timeout.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.utils;

public interface ILocationListener {
    void onLocationChanged(double latitude, double longitude);
    void onTimeout();
}
