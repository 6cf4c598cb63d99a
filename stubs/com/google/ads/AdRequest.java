/*
 * Stand-in for the AdMob SDK's AdRequest, written for this project: no ad service is reached.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	public AdRequest addTestDevice(String device) {
		return this;
	}
}
