/*
 * Stand-in for Google Play in-app billing's purchase (see IabHelper). The stand-in never completes a
 * purchase, so none is made; only the payload check's member is here.
 */
package com.tortevo.wallpaper.billing.util;

public class Purchase {
    private String developerPayload;

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
