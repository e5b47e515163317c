package com.brivirio.billiard.feature.data.api;

/**
 * feature-data 模块的资源引用入口。
 *
 * 这里暂时没有资源，只保留一个不可实例化的 R 类。
 */
public final class R {

    private R() {
        // R 不允许实例化
    }
}
