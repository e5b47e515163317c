package com.brivirio.billiard.core.data.repository

// Orders comments by descending popularity: likes plus ten per reply.
internal class NewsCommentPopularityComparator : Comparator<NewsComment> {
  override fun compare(
    first: NewsComment,
    second: NewsComment,
  ): Int {
    val secondScore = second.likeCount + (second.replyCount * 10)
    val firstScore = first.likeCount + (first.replyCount * 10)
    // Comparing second to first gives descending order. For example, 5 likes and 2 replies score
    // 25.
    return secondScore.compareTo(firstScore)
  }
}
