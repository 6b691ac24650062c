/*
 * Holds the settings of one streaming session. Fields are set only through the nested Builder, and
 * the connection code reads them through the getters. A field the builder leaves unset keeps
 * Java's default: zero for sizes, rate, bitrate, formats and audio configuration, false for the
 * flags, and null for the app.
 */
package com.lornelia.base.communication.nvstream;

import com.lornelia.base.communication.nvstream.http.NvApp;

/**
 * What the client asks of the host for one session: size, rate, bitrate, formats and audio.
 */
public class StreamConfiguration {
    /**
     * Set separately from displayWidth and displayHeight, so the two pairs need not match.
     */
    private int width, height;
    private int displayWidth, displayHeight;
    private int refreshRate;
    /**
     * The host app to start; null unless setApp is called.
     */
    private NvApp app;
    private int bitrate;
    private boolean enableSops;
    private boolean directSubmit;
    private boolean playLocalAudio;
    private int supportedVideoFormats;
    private boolean remote;
    private boolean hevcSupported;
    private int audioConfiguration;

    /**
     * Plain accessors. No value is range-checked, either here or in the builder.
     */
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getDisplayWidth() { return displayWidth; }
    public int getDisplayHeight() { return displayHeight; }
    public int getRefreshRate() { return refreshRate; }
    public NvApp getApp() { return app; }
    public int getBitrate() { return bitrate; }
    public boolean getEnableSops() { return enableSops; }
    public boolean getDirectSubmit() { return directSubmit; }
    public boolean getPlayLocalAudio() { return playLocalAudio; }
    public int getSupportedVideoFormats() { return supportedVideoFormats; }
    public boolean getRemote() { return remote; }
    public boolean getHevcSupported() { return hevcSupported; }
    public int getAudioConfiguration() { return audioConfiguration; }

    /**
     * Writes straight into the one StreamConfiguration it creates up front. Each setter returns
     * the builder so calls can be chained in any order, and a later call to the same setter
     * overwrites the earlier value.
     */
    public static class Builder {
        private final StreamConfiguration config = new StreamConfiguration();

        public Builder setResolution(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public Builder setDisplaySize(int width, int height) {
            config.displayWidth = width;
            config.displayHeight = height;
            return this;
        }

        public Builder setRefreshRate(int refreshRate) {
            config.refreshRate = refreshRate;
            return this;
        }

        public Builder setApp(NvApp app) {
            config.app = app;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            config.bitrate = bitrate;
            return this;
        }

        public Builder setEnableSops(boolean enableSops) {
            config.enableSops = enableSops;
            return this;
        }

        public Builder setDirectSubmit(boolean directSubmit) {
            config.directSubmit = directSubmit;
            return this;
        }

        public Builder setPlayLocalAudio(boolean playLocalAudio) {
            config.playLocalAudio = playLocalAudio;
            return this;
        }

        public Builder setSupportedVideoFormats(int formats) {
            config.supportedVideoFormats = formats;
            return this;
        }

        public Builder setRemote(boolean remote) {
            config.remote = remote;
            return this;
        }

        public Builder setHevcSupported(boolean hevcSupported) {
            config.hevcSupported = hevcSupported;
            return this;
        }

        public Builder setAudioConfiguration(int audioConfiguration) {
            config.audioConfiguration = audioConfiguration;
            return this;
        }

        /**
         * Returns that same instance, not a copy. A setter called after build therefore changes
         * the configuration already handed out, and repeated build calls return one shared object.
         */
        public StreamConfiguration build() {
            return config;
        }
    }
}
