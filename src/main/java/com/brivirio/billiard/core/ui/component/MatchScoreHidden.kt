/*
 * Reads the hide-ended-score setting and the set of revealed match ids from repository flows as
 * Compose state, then combines them with a caller's wouldHide flag into a MatchScoreRevealControl.
 * The reveal callback records a trimmed match id through the mine repository, and the hidden state
 * clears once the revealed-ids flow includes that id. The icon draws the hidden-score marker.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette

/** 设置「隐藏比赛结束后的比分」开关。 */
@Composable
fun rememberHideEndedMatchScoreEnabled(initial: Boolean = true): Boolean {
    // Remembering the flow keeps one instance across recompositions, so collection does not
    // restart.
    val flow = remember { RepositoryProvider.hideEndedMatchScoreFlow }
    // Until the flow emits, this returns initial, which defaults to true, so scores start hidden.
    return flow.collectAsState(initial = initial).value
}

/**
 * 已结束比赛在「隐藏已结束比分」开启时默认隐藏；用户点图标后该场比分显示。
 */
@Composable
fun rememberMatchScoreRevealControl(
    wouldHide: Boolean,
    matchId: String,
): MatchScoreRevealControl {
    val revealedIds = remember { RepositoryProvider.revealedEndedMatchScoreIdsFlow }
        .collectAsState(initial = emptySet()).value
    // Trimming makes " 42" and "42" the same key; a blank id is never revealed, and its onReveal
    // does nothing.
    val id = matchId.trim()
    val revealed = id.isNotEmpty() && id in revealedIds
    // Example: wouldHide true and "42" absent gives hidden true; once the set holds "42", hidden
    // becomes false.
    val hidden = wouldHide && !revealed
    // Keyed on the trimmed id, so the callback is rebuilt only when that id changes.
    val onReveal: () -> Unit = remember(id) {
        {
            if (id.isNotEmpty()) {
                RepositoryProvider.mineRepository.markEndedMatchScoreRevealed(id)
            }
        }
    }
    return MatchScoreRevealControl(hidden = hidden, onReveal = onReveal)
}

/** 比分隐藏图标；传入 onClick 时可点击。 */
@Composable
fun HiddenMatchScoreIcon(
    modifier: Modifier = Modifier,
    size: Dp = 18.dp,
    tint: Color = BilliardPalette.gray999,
    onClick: (() -> Unit)? = null,
) {
    Image(
        painter = painterResource(R.drawable.ic_score_hidden),
        contentDescription = null,
        modifier = modifier
            .size(size)
            .then(
                if (onClick != null) {
                    // Without onClick, the plain Modifier adds nothing, so the icon is not
                    // clickable.
                    Modifier.clickable(role = Role.Button, onClick = onClick)
                } else {
                    Modifier
                },
            ),
        colorFilter = ColorFilter.tint(tint),
    )
}
