// Part of the stand-in for the app's backend server (see StubServer.kt): news/video content, comments
// and replies (one id space), likes, favourites, view history, read tracking and share records.
package stubserver

import kotlinx.serialization.json.JsonObject

class Content(val o: JsonObject) {
    val id = o.s("contentId"); val time = o.s("publishTime"); val video = o.i("contentType") != 0
    var read = o.i("readCount"); var like = o.i("likeCount"); var fav = o.i("favoriteCount"); var share = o.i("shareCount")
    fun matches(type: Int?, category: String?) = (type == null || (if (type == 0) !video else video)) && (category == null || o.s("categoryId") == category)
}

class Comment(val id: Long, val contentId: String, val userId: String, val text: String, val time: String, val rootId: Long, val parentId: Long, val targetUserId: String, val baseLikes: Int = 0) {
    val likers = HashSet<String>()
    val likeCount get() = baseLikes + likers.size
}

fun Store.repliesToMe(u: User) = comments.values.filter { it.rootId != 0L && it.targetUserId == u.id && it.userId != u.id }.sortedByDescending { it.id }

/** Newest first (publishTime, then id). */
fun Store.contentList(type: Int?, category: String?) =
    contents.values.filter { it.matches(type, category) }.sortedWith(compareByDescending<Content> { it.time }.thenByDescending { it.id })

fun Store.contentItem(c: Content, u: User?): JsonObject = c.o.merge(
    "covers" to (c.o["covers"] ?: listOf(obj("coverUrl" to c.o.s("coverUrl"), "coverWidth" to c.o.i("coverWidth"), "coverHeight" to c.o.i("coverHeight"), "sortOrder" to 0))),
    "authorUserId" to c.o.s("authorUserId"), "commentCount" to comments.values.count { it.contentId == c.id },
    "readCount" to c.read, "likeCount" to c.like, "favoriteCount" to c.fav, "shareCount" to c.share,
    "liked" to (u?.likes?.contains(c.id) == true), "favorited" to (u?.favorites?.containsKey(c.id) == true),
    "viewTime" to u?.history?.get(c.id).orEmpty(), "favoriteTime" to u?.favorites?.get(c.id).orEmpty(), "isTop" to c.o.i("isTop"),
    drop = setOf("contentHtml", "mediaList"),
)

private fun Store.commentItem(c: Comment, u: User?) = users[c.userId].let { a ->
    obj("commentId" to c.id.toString(), "contentId" to c.contentId, "userId" to c.userId, "nickname" to a?.nickname.orEmpty(), "avatarUrl" to a?.avatarUrl.orEmpty(),
        "content" to c.text, "createTime" to c.time, "likeCount" to c.likeCount, "replyCount" to comments.values.count { it.rootId == c.id },
        "liked" to (u != null && u.id in c.likers))
}

private fun sortComments(list: List<Comment>, sortType: Int): List<Comment> = when (sortType) {
    2 -> list.sortedBy { it.id }
    3 -> list.sortedWith(compareByDescending<Comment> { it.likeCount }.thenByDescending { it.id })
    else -> list.sortedByDescending { it.id }
}

private fun Store.content(id: String) = contents[id.trim()] ?: fail("内容不存在", 404)

private fun Store.comment(id: String) = id.trim().toLongOrNull()?.let { comments[it] } ?: fail("评论不存在", 404)

fun Store.contentRoutes() {
    seed.objs("contents").forEach { contents[it.s("contentId")] = Content(it) }
    seed.objs("comments").forEach {
        val id = it.s("commentId").toLong()
        comments[id] = Comment(id, it.s("contentId"), it.s("userId"), it.s("content"), it.s("createTime"), it.s("rootId").toLongOrNull() ?: 0,
            it.s("parentId").toLongOrNull() ?: 0, it.s("targetUserId"), it.i("likeCount"))
    }

    get("content/category/list") { c -> seed.objs("categories").filter { cat -> c.opt("contentType")?.toIntOrNull().let { it == null || (cat.i("contentType") != 0) == (it != 0) } } }
    get("content/cursor/page") { c ->
        val all = contentList(c.opt("contentType")?.toIntOrNull(), c.opt("categoryId"))
        val key = { x: Content -> x.time + "|" + x.id }
        val cursor = c.opt("cursorTime")?.let { it + "|" + c.s("cursorId") }
        val size = 10
        val list = when {
            cursor == null -> all.take(size)
            c.s("direction") == "up" -> all.filter { key(it) > cursor }.takeLast(size)
            else -> all.filter { key(it) < cursor }.take(size)
        }
        val first = list.firstOrNull()?.takeIf { f -> all.any { key(it) > key(f) } }
        val last = list.lastOrNull()?.takeIf { l -> all.any { key(it) < key(l) } }
        obj("records" to list.map { contentItem(it, c.user) }, "prevTime" to first?.time.orEmpty(), "prevId" to first?.id.orEmpty(),
            "nextTime" to last?.time.orEmpty(), "nextId" to last?.id.orEmpty())
    }
    get("content/recommend/page") { c ->
        val all = contentList(c.opt("contentType")?.toIntOrNull(), c.opt("categoryId")).sortedByDescending { it.o.i("isTop") }
        c.page(all) { contentItem(it, c.user) }
    }
    get("content/search/keyword") { c ->
        val k = c.s("keyword").trim()
        c.page(contentList(c.opt("contentType")?.toIntOrNull(), c.opt("categoryId")).filter { x -> k.isNotEmpty() && listOf("title", "topicTags", "authorNickname").any { x.o.s(it).contains(k, true) } }) { contentItem(it, c.user) }
    }
    get("content/video/feed/tabs") {
        listOf(obj("tabName" to "收藏", "tabType" to 0, "secondaryCategoryId" to null), obj("tabName" to "推荐", "tabType" to 1, "secondaryCategoryId" to null)) +
            seed.objs("categories").filter { it.i("contentType") != 0 && it.s("contentCategoryId").isNotEmpty() }.map { obj("tabName" to it.s("categoryName"), "tabType" to 2, "secondaryCategoryId" to it.s("contentCategoryId")) }
    }
    post("content/video/feed/cursor/page") { c ->
        val tab = c.n("tabType", 1)
        val exclude = c.list("excludeContentIds").toSet()
        val all = when (tab) {
            0 -> c.user?.favorites?.keys?.reversed()?.mapNotNull { contents[it] }?.filter { it.video }.orEmpty()
            2 -> contentList(1, c.opt("secondaryCategoryId"))
            else -> contentList(1, null)
        }.filter { it.id !in exclude }
        val from = c.n("nextCursor").coerceAtLeast(0)
        val size = c.n("pageSize", 10).coerceIn(1, 20)
        val next = (from + size).takeIf { it < all.size }
        obj("records" to all.drop(from).take(size).map { contentItem(it, c.user) }, "feedToken" to if (tab == 0) null else c.opt("feedToken") ?: nextId("feed-"),
            "nextCursor" to next, "hasMore" to (next != null))
    }
    get("content/detail") { c ->
        val x = contents[c.s("contentId").trim()] ?: return@get null
        contentItem(x, c.user).merge("contentHtml" to x.o.s("contentHtml"), "duration" to x.o.i("duration"), "mediaList" to (x.o["mediaList"] ?: emptyList<Any>()),
            drop = setOf("covers", "viewTime", "favoriteTime", "isTop", "coverWidth", "coverHeight"))
    }
    post("content/like") { c ->
        val u = c.me(); val x = content(c.s("contentId"))
        if (u.likes.remove(x.id)) x.like-- else { u.likes += x.id; x.like++ }
        obj("liked" to (x.id in u.likes), "likeCount" to x.like)
    }
    post("content/favorite") { c ->
        val u = c.me(); val x = content(c.s("contentId"))
        if (u.favorites.remove(x.id) != null) x.fav-- else { u.favorites[x.id] = nowTs(); x.fav++ }
        obj("favorited" to u.favorites.containsKey(x.id), "favoriteCount" to x.fav)
    }
    get("content/favoritePage") { c -> val u = c.me(); c.page(u.favorites.keys.reversed().mapNotNull { contents[it] }) { contentItem(it, u) } }
    get("content/history/viewed") { c -> val u = c.me(); c.page(u.history.keys.reversed().mapNotNull { contents[it] }) { contentItem(it, u) } }
    post("content/history/viewed/delete") { c -> val u = c.me(); c.list("contentIds").map { it.trim() }.distinct().count { u.history.remove(it) != null } }
    post("content/video/favoriteAndHistory/page") { c ->
        val u = c.me()
        val source = c.s("sourceType").trim().lowercase()
        val map = when (source) { "favorite" -> u.favorites; "history" -> u.history; else -> fail("sourceType 不正确") }
        val all = map.keys.reversed().mapNotNull { contents[it] }.filter { it.video }
        val size = c.n("pageSize", 10).coerceIn(1, 20)
        val at = c.opt("contentId")?.let { id -> all.indexOfFirst { it.id == id } } ?: -1
        val (from, to) = when {
            at < 0 -> 0 to size
            c.s("direction") == "next" -> at + 1 to at + 1 + size
            c.s("direction") == "previous" -> (at - size).coerceAtLeast(0) to at
            else -> (at - size / 2).coerceAtLeast(0).let { it to it + size }
        }.let { (a, b) -> a.coerceAtMost(all.size) to b.coerceAtMost(all.size) }
        val window = all.subList(from, to)
        obj("sourceType" to source, "snapshotToken" to if (source == "history") c.opt("snapshotToken") ?: nextId("snap-") else null,
            "currentContentId" to c.opt("contentId"), "records" to window.map { contentItem(it, u) },
            "currentIndex" to window.indexOfFirst { it.id == c.opt("contentId") }.takeIf { it >= 0 }, "hasNext" to (to < all.size), "hasPrevious" to (from > 0))
    }

    post("content/comment/push") { c ->
        val u = c.me(); val x = content(c.s("contentId"))
        val text = c.s("content").trim()
        if (text.isEmpty() || text.length > 300) fail("评论内容需为1-300字")
        val rootId = c.s("commentId").trim().ifEmpty { "0" }
        val parentId = c.s("parentId").trim().ifEmpty { "0" }
        val id = nextId().toLong()
        comments[id] = if (rootId == "0") Comment(id, x.id, u.id, text, nowTs(), 0, 0, "") else {
            val root = comment(rootId).takeIf { it.rootId == 0L && it.contentId == x.id } ?: fail("评论不存在", 404)
            val parent = if (parentId == "0" || parentId == rootId) root else comment(parentId).takeIf { it.rootId == root.id } ?: fail("回复不存在", 404)
            Comment(id, x.id, u.id, text, nowTs(), root.id, parent.id, parent.userId)
        }
        obj("commentReplyId" to id.toString())
    }
    get("content/comment/page") { c ->
        val id = c.s("contentId").trim()
        val all = sortComments(comments.values.filter { it.contentId == id && it.rootId == 0L }, c.n("sortType", 1))
        obj("pageResult" to c.page(all) { commentItem(it, c.user) }, "commentCount" to comments.values.count { it.contentId == id })
    }
    get("content/comment/replyPage") { c ->
        val root = comment(c.s("commentId"))
        c.page(sortComments(comments.values.filter { it.rootId == root.id }, c.n("sortType", 1)), extra = mapOf("comment" to commentItem(root, c.user))) { r ->
            val parent = comments[r.parentId]
            obj("commentId" to root.id.toString(), "replyId" to r.id.toString(), "replyUserId" to r.userId, "replyNickname" to users[r.userId]?.nickname.orEmpty(),
                "replyAvatarUrl" to users[r.userId]?.avatarUrl.orEmpty(), "content" to r.text, "createTime" to r.time, "likeCount" to r.likeCount,
                "liked" to (c.user?.id?.let { it in r.likers } == true), "favorited" to false, "targetUserId" to r.targetUserId, "targetUserNickname" to users[r.targetUserId]?.nickname.orEmpty(),
                "targetId" to r.parentId.toString(), "targetContent" to parent?.text.orEmpty())
        }
    }
    post("content/comment/like") { c ->
        val u = c.me(); val x = comment(c.s("commentReplyId"))
        if (!x.likers.remove(u.id)) x.likers += u.id
        obj("liked" to (u.id in x.likers), "likeCount" to x.likeCount)
    }
    post("content/comment/delete") { c ->
        val u = c.me(); val x = comment(c.s("commentReplyId"))
        if (x.userId != u.id) fail("只能删除自己的评论", 403)
        comments.values.removeIf { it.id == x.id || it.rootId == x.id }
        null
    }
    get("content/comment/my/replied") { c ->
        val u = c.me()
        c.page(comments.values.filter { it.userId == u.id }.sortedByDescending { it.id }) { m ->
            val x = contents[m.contentId]; val parent = comments[m.parentId]
            obj("rootComment" to comments[m.rootId]?.let { commentItem(it, u) }, "commentId" to (if (m.rootId == 0L) m.id else m.rootId).toString(),
                "contentCommentReplyId" to m.id.toString(), "contentId" to m.contentId, "contentType" to x?.o.i("contentType"), "contentTitle" to x?.o.s("title").orEmpty(),
                "parentId" to m.parentId.toString(), "commentType" to if (m.rootId == 0L) 1 else 2, "replyToNickname" to users[m.targetUserId]?.nickname.orEmpty(),
                "parentCommentContent" to parent?.text.orEmpty(), "commentContent" to m.text, "createTime" to m.time)
        }
    }
    get("content/comment/my/repliedToMe") { c ->
        val u = c.me()
        val all = repliesToMe(u)
        if (c.n("pageNum", 1) <= 1) u.seenReplyId = maxOf(u.seenReplyId, all.firstOrNull()?.id ?: 0)
        c.page(all) { r ->
            val x = contents[r.contentId]; val mine = comments[r.parentId]
            obj("rootComment" to comments[r.rootId]?.let { commentItem(it, u) }, "commentId" to r.rootId.toString(), "replyId" to r.id.toString(), "contentId" to r.contentId,
                "contentType" to x?.o.i("contentType"), "contentTitle" to x?.o.s("title").orEmpty(), "myCommentId" to r.parentId.toString(),
                "myCommentContent" to mine?.text.orEmpty(), "replyUserId" to r.userId, "replyNickname" to users[r.userId]?.nickname.orEmpty(),
                "commentContent" to r.text, "createTime" to r.time)
        }
    }
    post("track/read") { c ->
        (c.body["records"] as? kotlinx.serialization.json.JsonArray).orEmpty().mapNotNull { it as? JsonObject }.forEach { r ->
            val x = contents[r.s("bizId").trim()] ?: return@forEach
            x.read++
            c.user?.let { u -> u.history.remove(x.id); u.history[x.id] = r.s("viewTime").ifBlank { nowTs() } }
        }
        c.user?.history?.let { h -> val sorted = h.entries.sortedBy { it.value }.map { it.key to it.value }; h.clear(); h.putAll(sorted) }
        true
    }
    post("share/addShareRecord") { c ->
        val x = content(c.s("bizId"))
        x.share++
        val id = nextId("SH")
        shares += obj("shareRecordId" to id, "bizId" to x.id, "bizType" to c.n("bizType"), "userId" to c.user?.id, "deviceId" to c.header("X-Device-Id"), "createTime" to nowTs())
        id
    }
}
