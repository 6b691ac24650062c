package com.lornelia.cloud.data.io.accountbinding;

import com.lornelia.cloud.mode.ApiResponse;

/**
 * Decrypted reply of a bind or unbind.
 */
public class AccountBindingRes extends ApiResponse<Object> {
}
