/*
 * Lists the two tabs the data screen can switch between via SelectTab.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class DataTab {
    Ranking89,
    Tournament
}
