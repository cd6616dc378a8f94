/*
 * Stand-in for the ad SDK's AdRequest, written for this project: an empty request, as
 * MainActivity.loadAds builds it. No ad service is reached.
 */
package com.google.ads;

public class AdRequest {
}
