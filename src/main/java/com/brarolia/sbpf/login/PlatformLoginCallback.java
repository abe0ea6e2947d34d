/*
 * Receives the login outcome: the platform name with its user data, an error, or a cancel.
 */
package com.brarolia.sbpf.login;

import java.util.HashMap;

public interface PlatformLoginCallback {
    boolean onSuccess(String platformName, HashMap<String, Object> userInfo);
    boolean onError();
    boolean onCancel();
}
