/*
 * Marker with no fields, used as the default argument for opening the mine root.
 */
package com.brivirio.billiard.feature.mine.api

data object MineOpenArgs
