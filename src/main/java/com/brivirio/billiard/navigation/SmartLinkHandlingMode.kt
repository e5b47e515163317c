/*
 * The three ways an incoming link can be treated, chosen from consent.
 */
package com.brivirio.billiard.navigation

internal enum class SmartLinkHandlingMode {
    Queue,
    LocalOnly,
    Umeng,
}
