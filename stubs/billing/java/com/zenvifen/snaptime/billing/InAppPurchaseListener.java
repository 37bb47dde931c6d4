// Stand-in for the in-app billing service (not rebuilt here): it always answers unpaid.
package com.zenvifen.snaptime.billing;

// Told the inventory answer; purchase is the owned purchase, or null.
public interface InAppPurchaseListener {

    void onQueryInventoryFinished(InventoryResult result, Purchase purchase);
}
