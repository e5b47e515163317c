/*
 * Enumerates the four main in-app pages; declaration order fixes each ordinal.
 */
package com.brivirio.billiard.core.navigation

enum class InAppMainPage { NEWS, MATCH, DATA, MINE }
