package com.brivirio.billiard.core.media

/**
 * Pure planning logic.
 * No Android dependency — only data types and the planner.
 */
object FeedSlotPlanner {
    /**
     * Recompute which slots keep / create / release given the currently held
     * tokens, the list of categories, active tab, and vertical neighbors.
     *
     * Preference order for [activeTab]:
     *   1. Reuse exact content held by a CATEGORY slot.
     *   2. If no exact match exists, fall back to a VERTICAL slot with the same (tabKey, contentId, url).
     *   3. If still not held, fall back to any CATEGORY slot with the same tabKey.
     *   4. Otherwise create a new slot.
     *
     * For other tabs:
     *   1. Reuse exact content held by a CATEGORY slot.
     *   2. If still not held, fall back to any CATEGORY slot with the same tabKey.
     *   3. Otherwise create a new slot.
     *
     * For vertical neighbors:
     *   1. Reuse exact (tabKey + page + contentId + url) held slot.
     *   2. If still not held, fall back to any slot with same (tabKey, contentId, url).
     *   3. Otherwise create a new slot.
     *
     * Vertical neighbors on the active tab that share the same page as the
     * active category are skipped.
     */
    fun plan(
        held: List<FeedSlotHeld>,
        categories: List<FeedSlotSpec>,
        activeTab: String,
        verticalNeighbors: List<FeedSlotSpec>,
    ): FeedSlotPlan {
        val keep = mutableListOf<Pair<Int, FeedSlotSpec>>()
        val create = mutableListOf<FeedSlotSpec>()
        // Every token a pass claims is removed from this map, so each held slot is reused at most
        // once. Whatever is left unclaimed afterwards is released.
        val heldByToken = held.associateBy { it.token }.toMutableMap()

        // Pass 1: active tab, current category.
        val activeCategory = categories.firstOrNull { it.tabKey == activeTab && it.url.isNotBlank() }
        // The active tab is planned first, so it gets first pick of held slots before other tabs'
        // same-tab fallbacks can claim them.
        if (activeCategory != null) {
            val token =
                takeHeld(heldByToken) {
                    it.kind == FeedSlotKind.CATEGORY && it.tabKey == activeCategory.tabKey &&
                        it.contentId == activeCategory.contentId && it.url == activeCategory.url
                }
                    ?: takeHeld(heldByToken) {
                        it.kind == FeedSlotKind.VERTICAL && it.tabKey == activeCategory.tabKey &&
                            it.contentId == activeCategory.contentId && it.url == activeCategory.url
                    }
                    ?: takeHeld(heldByToken) {
                        // This last fallback reuses a slot showing different content on the same
                        // tab, which then gets retargeted to this spec.
                        it.kind == FeedSlotKind.CATEGORY && it.tabKey == activeCategory.tabKey
                    }
            assignSpec(keep, create, activeCategory, token)
        }

        // Pass 2: other tabs.
        for (spec in categories) {
            // Only the first non-blank category of the active tab is planned, in pass 1. Every
            // other category of that tab is skipped here.
            if (spec.tabKey == activeTab) continue
            if (spec.url.isBlank()) continue
            val token =
                takeHeld(heldByToken) {
                    it.kind == FeedSlotKind.CATEGORY && it.tabKey == spec.tabKey &&
                        it.contentId == spec.contentId && it.url == spec.url
                }
                    ?: takeHeld(heldByToken) {
                        it.kind == FeedSlotKind.CATEGORY && it.tabKey == spec.tabKey
                    }
            assignSpec(keep, create, spec, token)
        }

        // Pass 3: vertical neighbors on active tab.
        for (spec in verticalNeighbors) {
            if (spec.url.isBlank()) continue
            if (spec.tabKey != activeTab) continue
            // Skip if this vertical neighbor targets the same page as the active category
            // (already covered by Pass 1).
            if (activeCategory != null && spec.page == activeCategory.page) continue
            // The kind is forced to VERTICAL whatever the neighbor spec carried.
            val vSpec = spec.copy(kind = FeedSlotKind.VERTICAL)
            val token =
                takeHeld(heldByToken) {
                    // No kind check here, so a CATEGORY slot not claimed in passes 1–2 can become
                    // a vertical slot.
                    it.tabKey == vSpec.tabKey && it.page == vSpec.page &&
                        it.contentId == vSpec.contentId && it.url == vSpec.url
                }
                    ?: takeHeld(heldByToken) {
                        it.tabKey == vSpec.tabKey && it.contentId == vSpec.contentId &&
                            it.url == vSpec.url
                    }
            assignSpec(keep, create, vSpec, token)
        }

        // Example: with held tokens 1, 2 and 3, if the passes claim 1 and 3, release is [2].
        val release = heldByToken.keys.toList()
        return FeedSlotPlan(keep = keep, create = create, release = release)
    }

    private fun takeHeld(
        heldByToken: MutableMap<Int, FeedSlotHeld>,
        predicate: (FeedSlotHeld) -> Boolean,
    ): Int? {
        // Matches are searched in the order of the held list.
        val entry = heldByToken.values.firstOrNull(predicate) ?: return null
        heldByToken.remove(entry.token)
        return entry.token
    }

    private fun assignSpec(
        keep: MutableList<Pair<Int, FeedSlotSpec>>,
        create: MutableList<FeedSlotSpec>,
        spec: FeedSlotSpec,
        token: Int?,
    ) {
        if (spec.url.isBlank()) return
        if (token != null) {
            keep.add(token to spec)
        } else {
            create.add(spec)
        }
    }
}
