/*
 * Names the two kinds of entry, Comment and Reply, used as MyRepliedComment's type.
 */
package com.brivirio.billiard.core.data.repository

enum class MyCommentType {
    Comment,
    Reply,
}
