// Stand-in for the one-tap sign-in SDK (not served by any registry): only what the app calls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Called when a view registered on the login page is tapped. */
public interface CustomInterface {
    void onClick(Context context);
}
