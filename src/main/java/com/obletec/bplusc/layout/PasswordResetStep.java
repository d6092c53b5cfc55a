/*
 * Ordinals follow declaration order: INPUT_PHONE_NUMBER is 0 and RESET_PASSWORD is 2.
 */
package com.obletec.bplusc.layout;

/**
 * 短信找回密码的步骤：输入号码、输入验证码、设置新密码
 */
enum PasswordResetStep {
    INPUT_PHONE_NUMBER,
    VERIFICATION_CODE,
    RESET_PASSWORD
}
