// Stand-in for the in-app billing service (not rebuilt here): it always answers unpaid.
package com.zenvifen.snaptime.billing;

// Told when a purchase flow has finished; purchase is null when nothing was bought.
public interface InventoryListener {

    void onInAppStateChanged(InventoryResult result, Purchase purchase);
}
