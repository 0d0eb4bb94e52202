/*
 * Holds one policy setting: a label, type, value, wipe threshold and minimum length, plus public
 * frequency and signature fields. Every number starts at -1 and both strings start empty until a
 * setter or a direct assignment changes them.
 */
package com.galmeren.eas.account;

public final class PolicyValues {

	private String label;
	private int policyType;
	private int policyValue;
	private int wipeThreshold;
	private int minPassLength;
	/**
	 * frequencyType, frequencyValue and signature have no accessors, so callers read and assign
	 * them directly.
	 */
	public int frequencyType;
	public int frequencyValue;
	public String signature;

	public PolicyValues() {
		label = "";
		policyType = -1;
		policyValue = -1;
		wipeThreshold = -1;
		minPassLength = -1;
		frequencyType = -1;
		frequencyValue = -1;
		signature = "";
	}

	public final String getLabel() {
		return label;
	}

	public final void setPolicyType(int i) {
		policyType = i;
	}

	public final void setLabel(String s) {
		label = s;
	}

	public final int getPolicyType() {
		return policyType;
	}

	public final void setPolicyValue(int i) {
		policyValue = i;
	}

	public final int getPolicyValue() {
		return policyValue;
	}

	public final void setWipeThreshold(int i) {
		wipeThreshold = i;
	}

	public final int getWipeThreshold() {
		return wipeThreshold;
	}

	public final void setMinPassLength(int i) {
		minPassLength = i;
	}

	public final int getMinPassLength() {
		return minPassLength;
	}
}
