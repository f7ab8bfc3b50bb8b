/*
 * Writes one error line as "E/tag: message" to standard error.
 */
package com.tencent.mm.sdk.platformtools

object Log {
    // 错误日志：一行写到标准错误
    fun e(tag: String, msg: String) {
        System.err.println("E/$tag: $msg")
    }
}
