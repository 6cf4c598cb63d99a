/*
 * Stand-in for the AdMob SDK's Ad, written for this project: no ad service is reached.
 */
package com.google.ads;

public interface Ad {
}
