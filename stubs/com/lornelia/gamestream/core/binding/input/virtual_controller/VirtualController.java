// Stand-in for the on-screen game controller overlay: it adds no controls.
package com.lornelia.gamestream.core.binding.input.virtual_controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.lornelia.base.communication.nvstream.NvConnection;

public class VirtualController {

    public VirtualController(NvConnection conn, FrameLayout layout, Context context) {
    }

    public void refreshLayout() {
    }
}
