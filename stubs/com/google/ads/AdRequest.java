/*
 * Stand-in for the AdMob SDK's AdRequest, written for this project: no ad service is reached.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private final List<String> mTestDevices = new ArrayList<String>();

	public AdRequest addTestDevice(String device) {
		mTestDevices.add(device);
		return this;
	}
}
