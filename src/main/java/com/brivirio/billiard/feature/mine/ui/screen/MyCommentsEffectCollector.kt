/*
 * Consumes MyCommentsUiEffect values from a flow and acts on them with the held context. Toasts
 * are shown directly. Navigation effects are passed to the news feature's entry points.
 * NewsEntryProvider.find() is called again for each navigation, and a null result means that
 * navigation does nothing.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsNavigation
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiEffect
import com.brivirio.billiard.feature.news.api.NewsCommentRepliesArgs
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps only the context and no other state.
 */
internal class MyCommentEffectCollector(
    private val context: Context,
) : FlowCollector<MyCommentsUiEffect> {
    override suspend fun emit(value: MyCommentsUiEffect) {
        // A toast shows the effect's string resource id for a short duration. A Navigate effect
        // picks the news detail or the comment replies by its navigation type. Both pass newsId,
        // and replies also pass commentId and rootComment.
        when (value) {
            is MyCommentsUiEffect.ShowToast ->
                AppToast.makeText(context, value.messageResId, Toast.LENGTH_SHORT).show()
            is MyCommentsUiEffect.Navigate -> when (val navigation = value.navigation) {
                is MyCommentsNavigation.NewsDetail ->
                    NewsEntryProvider.find()?.openDetail(
                        context = context,
                        args = NewsDetailArgs(
                            newsId = navigation.newsId,
                        ),
                    )

                is MyCommentsNavigation.CommentReplies ->
                    NewsEntryProvider.find()?.openCommentReplies(
                        context = context,
                        args = NewsCommentRepliesArgs(
                            newsId = navigation.newsId,
                            commentId = navigation.commentId,
                            rootComment = navigation.rootComment,
                        ),
                    )
            }
        }
    }
}
