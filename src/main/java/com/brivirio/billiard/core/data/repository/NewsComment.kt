/*
 * Holds one comment with its author, counts, like state and optional reply context, and implements
 * Parcelable by hand. writeToParcel writes all thirteen fields in declaration order, and the
 * Parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * lets the platform rebuild instances through that constructor.
 */
package com.brivirio.billiard.core.data.repository

import android.os.Parcel
import android.os.Parcelable

data class NewsComment(
    val id: String,
    val userId: String,
    val nickname: String,
    val avatarUrl: String,
    val content: String,
    val publishTime: String,
    val likeCount: Int,
    val replyCount: Int,
    val liked: Boolean,
    val parentId: String? = null,
    val isDirectReply: Boolean = true,
    val replyToNickname: String? = null,
    val quotedContent: String? = null,
) : Parcelable {
    /**
     * The first six strings use !!, so a null in those slots throws, while the last three nullable
     * strings may come back as null. Booleans are read as ints, where any nonzero value means
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(userId)
        dest.writeString(nickname)
        dest.writeString(avatarUrl)
        dest.writeString(content)
        dest.writeString(publishTime)
        dest.writeInt(likeCount)
        dest.writeInt(replyCount)
        dest.writeInt(if (liked) 1 else 0)
        dest.writeString(parentId)
        dest.writeInt(if (isDirectReply) 1 else 0)
        dest.writeString(replyToNickname)
        dest.writeString(quotedContent)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion must be named CREATOR for the Parcelable framework to find it.
     */
    companion object CREATOR : Parcelable.Creator<NewsComment> {
        override fun createFromParcel(parcel: Parcel): NewsComment = NewsComment(parcel)

        override fun newArray(size: Int): Array<NewsComment?> = arrayOfNulls(size)
    }
}
