/*
 * Binds a BillingListener to the activity; it declares no methods of its own.
 */
package com.zenvifen.snaptime;

import com.zenvifen.snaptime.billing.BillingListener;

class SetupCallbackHolder implements BillingListener
{

	final UserSettingActivity activity;

	SetupCallbackHolder(UserSettingActivity activity) {
		this.activity = activity;
	}
}
