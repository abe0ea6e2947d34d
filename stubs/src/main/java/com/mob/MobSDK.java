/*
 * Stand-in for MobTech's MobSDK (com.mob), the base of ShareSDK, which the registry does not serve. The real one
 * registers the app with MobTech's service and records the user's privacy-policy grant there; there is no such
 * service here, so both calls do nothing. Only the members that the app calls.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
