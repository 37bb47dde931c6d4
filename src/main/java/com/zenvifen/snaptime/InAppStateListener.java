/*
 * Applies an in-app purchase state change to the settings screen. A verified purchase records
 * whether the advanced item is owned and calls showPlusOptions to match. The pro or get-pro
 * category is then shown according to proUnlocked.
 */
package com.zenvifen.snaptime;

import com.zenvifen.snaptime.billing.InventoryListener;
import com.zenvifen.snaptime.billing.InventoryResult;
import com.zenvifen.snaptime.billing.Purchase;

class InAppStateListener implements InventoryListener
{

	final UserSettingActivity activity;

	InAppStateListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInAppStateChanged(InventoryResult result, Purchase purchase) {
		// Nothing at all happens once billingHelper is null.
		if (activity.billingHelper != null) {
			SecurePrefs secPref = new SecurePrefs(activity.getApplicationContext(), "snaptimegoogleinapp", "YOUR_PREFS_KEY", true);
			if (purchase != null) {
				// Failed or unverified purchases return early, so the category swap below is
				// skipped too.
				if (result.isFailure() || !activity.checkPurchase(purchase))
					return;

				// Only the sku "advanced" enables; any other sku stores "disabled" and passes
				// false to showPlusOptions.
				if (purchase.getSku().equals("advanced")) {
					secPref.put("<InAppAdvanced>", "enabled");
					activity.showPlusOptions(true);
				} else {
					secPref.put("<InAppAdvanced>", "disabled");
					activity.showPlusOptions(false);
				}
			}
			// Show the pro settings category when unlocked, otherwise the get-pro category.
			if (activity.proUnlocked) {
				activity.prefScreen.removePreference(activity.getProCategory);
				activity.prefScreen.addPreference(activity.proSettingsCategory);
			} else {
				activity.prefScreen.removePreference(activity.proSettingsCategory);
				activity.prefScreen.addPreference(activity.getProCategory);
			}
		}
	}

}
