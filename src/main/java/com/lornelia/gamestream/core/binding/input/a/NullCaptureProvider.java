package com.lornelia.gamestream.core.binding.input.a;

/**
 * For devices with no way to capture the mouse.
 */
public class NullCaptureProvider extends CaptureProvider {
}
