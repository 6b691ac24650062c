// Stand-in for the vendor gamepad SDK: mapped key events.
package com.gamepad.sdk.api;

import java.util.ArrayList;

public interface GamepadKeyMapListener {
    void keyBoardMouseEventHandler(ArrayList<KeyEventMap> keyEventMapList);
}
