// Stand-in for TakePhoto's permission hook: asked before each picker call.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
