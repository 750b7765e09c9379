// Stand-in for the StartApp ad SDK, which is not rebuilt here: an ad with no content.
package com.startapp.sdk.adsbase;

public class Ad {
}
