package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter;

/**
 * A keyboard guide was closed.
 */
public interface GuideExitListener {
    /**
     * Carries no data; the listener knows by itself which guide it watches.
     */
    void onGuideExit();
}
