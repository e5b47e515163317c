/*
 * Holds one composable lambda that renders MatchLiveScoreStrip from a sample MatchDetail, built
 * once as a property of a single object and then reused.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchSupport

// Shared composable lambdas for the live score strip preview.
internal object `ComposableSingletons$MatchLiveScoreStripKt` {
    /**
     * The sample has two players with ids, nicknames, short names and flagUrl values, scores of 1
     * and 2, a rule text and a default MatchSupport. onLeftScoreAdd does nothing, so tapping to
     * add to the left score leaves the strip unchanged. fillMaxWidth stretches the strip across
     * its parent's width.
     */
    internal val `lambda$24278717`: @Composable () -> Unit = {
        MatchLiveScoreStrip(
            detail = MatchDetail(
                matchId = "preview-match-1",
                matchTitle = "张三 vs 李四",
                matchContent = "",
                leftPlayer = MatchPlayerProfile(
                    athleteId = "p1", nickname = "张三", shortName = "张", flagUrl = "USA",
                ),
                rightPlayer = MatchPlayerProfile(
                    athleteId = "p2", nickname = "李四", shortName = "李", flagUrl = "CHN",
                ),
                scoreA = 1, scoreB = 2, ruleDesc = "7局4胜",
                support = MatchSupport(),
            ),
            onLeftScoreAdd = { },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
