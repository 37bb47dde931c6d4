// Stand-in for the in-app billing service (not rebuilt here): it always answers unpaid.
package com.zenvifen.snaptime.billing;

// Told when billing setup has finished.
public interface InventoryCallback {

    void onInventoryResult(InventoryResult result);
}
