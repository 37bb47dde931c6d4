/*
 * Forwards the inventory query result to the settings screen's purchase-finished listener. An
 * already owned purchase is therefore applied by the same code as one that has just completed.
 */
package com.zenvifen.snaptime;

import com.zenvifen.snaptime.billing.InAppPurchaseListener;
import com.zenvifen.snaptime.billing.InventoryResult;
import com.zenvifen.snaptime.billing.Purchase;

/**
 * Restores the "advanced" purchase from the inventory answer, in the same way as a finished
 * purchase.
 */
class AdvancedPurchaseListener implements InAppPurchaseListener
{
    final UserSettingActivity activity;

    AdvancedPurchaseListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    // purchase is the owned "advanced" purchase, or null
    @Override
    public void onQueryInventoryFinished(InventoryResult result, Purchase purchase) {
        activity.purchaseFinishedListener.onInAppStateChanged(result, purchase);
    }
}
