/*
 * Maps route strings to the four bottom tabs.
 */
package com.brivirio.billiard

/**
 * 底部主导航路由表。
 */
enum class MainTabDestination(val route: String) {
    News("news"),
    Match("match"),
    Data("data"),
    Mine("mine");

    companion object {
        /**
         * The exact tournament template, or any "data/tournament/" route, gives Data. Unknown or
         * null routes fall back to News.
         */
        fun fromRoute(route: String?): MainTabDestination {
            if (route == "data/tournament/{tournamentId}?seriesId={seriesId}&isFinished={isFinished}&tabs={tabs}") return Data
            if (route?.startsWith("data/tournament/") == true) return Data
            return entries.firstOrNull { it.route == route } ?: News
        }
    }
}
