package com.brivirio.billiard.core.im;

/**
 * 占位 R 类。
 */
public final class R {
    private R() {
    }
}
