/*
 * Pairs one Button with the ProviderAdapter that owns this holder.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.widget.Button;

final class ButtonHolder {
	final ProviderAdapter parent;
	Button button;

	ButtonHolder(ProviderAdapter adapter) {
		this.parent = adapter;
	}
}
