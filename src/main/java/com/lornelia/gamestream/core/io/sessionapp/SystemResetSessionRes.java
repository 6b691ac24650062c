/*
 * Adds nothing to the envelope; its data is read as an untyped Object.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

public class SystemResetSessionRes extends BaseIMRes<Object> {
}
