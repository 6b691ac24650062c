package com.lornelia.gamestream.core.config;

/**
 * Settings and states shared by the stream screen and its keyboards.
 */
public class AppConfig {
    /**
     * The screen size in pixels, filled when the stream screen opens.
     */
    public static int screenWidth;
    /**
     * Both are 0 until the stream screen fills them in. Don't divide by them before that.
     */
    public static int screenHeight;
    /**
     * A keyboard (custom or official) is on screen.
     */
    public static boolean keyboardShowing;
    /**
     * The custom keyboard is being edited: text-keyboard keys are added to it, not sent.
     */
    public static boolean customKeyboardEditing;
    /**
     * Custom keyboard keys can be moved and resized (edit mode) instead of sending input.
     */
    public static boolean needMove;
    public static boolean editMode;
    /**
     * The text keyboard shows labels only: modifier keys don't latch.
     */
    public static boolean keyLabelMode;
    /**
     * Guide lines report their touches.
     */
    public static boolean eventEnabled = true;
    /**
     * Key transparency 0..255, as stored under key_trans_num.
     */
    public static int transNum = 128;
    /**
     * Starts at the same 128 as transNum.
     */
    public static int keyTransparency = 128;
    /**
     * The size guide images are decoded to.
     */
    public static int decodeWidth = 1280;
    /**
     * Guide images decode at 1280 x 720 unless these are changed.
     */
    public static int decodeHeight = 720;
    /**
     * The signed-in user, who owns the custom keyboards.
     */
    public static String userName;
    public static String realName;
}
