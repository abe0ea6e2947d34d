/*
 * Stand-in for TakePhoto's InvokeListener (org.devio.takephoto, not served): asked before each call on
 * TakePhoto whether its permissions are there (GRANTED / NOT_NEED: the call runs; WAIT: it is held back).
 */
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
