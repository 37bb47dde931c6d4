/*
 * When the inventory call reports success and billingHelper still exists, queries the inventory
 * with the activity's setupListener; on failure nothing happens.
 */
package com.zenvifen.snaptime;

import com.zenvifen.snaptime.billing.InventoryCallback;
import com.zenvifen.snaptime.billing.InventoryResult;

class InventoryCallbackListener implements InventoryCallback
{

	final UserSettingActivity activity;

	InventoryCallbackListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryResult(InventoryResult result) {
		if (result.isSuccess() == true && activity.billingHelper != null) {
			activity.billingHelper.queryInventory(activity.setupListener);
		}
	}
}
