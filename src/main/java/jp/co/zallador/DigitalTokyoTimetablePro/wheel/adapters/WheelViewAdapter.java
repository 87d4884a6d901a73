package jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered
     * via {@link #registerDataSetObserver}
     * @param observer the observer to remove
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns the count of items in the data set
     * @return the items count
     */
    int getItemsCount();

    /**
     * Returns a view corresponds to the data at the specified position.
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns a view that indicates no data for a specified position.
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
