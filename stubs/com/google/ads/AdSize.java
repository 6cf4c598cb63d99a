/*
 * Stand-in for the AdMob SDK's AdSize, written for this project: no ad service is reached.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
