// Stand-in for the in-app billing service (not rebuilt here): it always answers unpaid.
package com.zenvifen.snaptime.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Answers at once: setup succeeds, the inventory owns nothing and every purchase fails.
public class BillingHelper {

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(InventoryCallback listener) {
        listener.onInventoryResult(new InventoryResult(0, "Setup successful"));
    }

    public void queryInventory(InAppPurchaseListener listener) {
        listener.onQueryInventoryFinished(new InventoryResult(0, "Inventory refreshed"), null);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, InventoryListener listener, String payload) {
        listener.onInAppStateChanged(new InventoryResult(3, "Billing unavailable"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
