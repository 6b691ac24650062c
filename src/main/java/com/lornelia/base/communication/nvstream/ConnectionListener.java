package com.lornelia.base.communication.nvstream;

import android.graphics.Bitmap;

/**
 * What a streaming connection reports to the stream screen: its stages, start and end, and the
 * host's notices.
 */
public interface ConnectionListener {

    /**
     * The stages a connection walks through, in order.
     */
    enum ConnectionStage {
        /**
         * Constants are listed in the order the stages run, and ordinal follows that order.
         */
        CONTROL_START("控制连接"),
        VIDEO_START("视频流"),
        AUDIO_START("音频流"),
        INPUT_START("输入连接"),
        MOUSE_START("鼠标流");

        private final String name;

        ConnectionStage(String name) {
            this.name = name;
        }

        /**
         * Returns the label text given above, not the constant's name.
         */
        public String getName() {
            return name;
        }
    }

    void stageStarting(ConnectionStage stage);

    void stageComplete(ConnectionStage stage);

    /**
     * message describes why that stage failed.
     */
    void stageFailed(ConnectionStage stage, String message);

    void connectionStarted();

    void connectionTerminated(Exception e);

    void displayMessage(String message);

    void displayTransientMessage(String message);

    void notifyPoorNetworkConnection();

    void notifyNetworkDelay(int time);

    void notifyMessage(int type, int value);

    void notifyMouseMode(boolean mode);

    void notifyDiscountPeriod(String msg, boolean isDiscountAboutToEnd);

    /**
     * hotX and hotY give the cursor's click point within the bitmap.
     */
    void notifyMouseCursor(Bitmap cursor, int hotX, int hotY, int type);
}
