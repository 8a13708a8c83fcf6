/*
 * Callback receiving the adapter position of a chosen list or grid item.
 */
package com.calvitia.bluetoothmessenger.adapter;

public interface ItemSelectionListener {
    void onItemSelected(int position);
}
