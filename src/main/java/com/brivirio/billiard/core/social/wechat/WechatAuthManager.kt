/*
 * Wraps the WeChat open SDK for login and web-page sharing, and renders the 96px PNG thumbnails
 * that shares carry. configure must run with a non-blank app id before any other call, because
 * getOrCreateApi lazily builds one IWXAPI, registers it and caches it for the life of the process.
 * Login and share calls only hand a request to WeChat. Their outcomes come back later, when the
 * host passes WeChat's intent to handleIntent, whose eventHandler turns each response into an
 * event on authEvents or shareEvents. Thumbnails come from caller bytes, a Coil-loaded remote
 * image, two avatars or the app icon, each drawn onto a white square bitmap by the drawing helpers
 * below.
 */
package com.brivirio.billiard.core.social.wechat

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.util.Log

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Precision
import coil.size.Scale

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object WechatAuthManager {

    private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"

    private const val SCOPE_USER_INFO = "snsapi_userinfo"

    /**
     * Fixed value sent as the state of every login request.
     */
    private const val STATE_LOGIN = "billiard_wechat_login"
    private const val SHARE_TRANSACTION_PREFIX = "billiard_share_"

    private const val TAG = "WechatAuthManager"
    /**
     * Edge length used both for Coil's decode size and for every thumbnail bitmap, so loaded
     * images arrive already close to the canvas size.
     */
    private const val THUMB_SIZE_PX = 96

    /**
     * Circle radius as a fraction of the thumbnail edge. The three triangle ratios below are
     * fractions of that radius.
     */
    private const val PLAY_BUTTON_RADIUS_RATIO = 0.22f
    private const val PLAY_TRIANGLE_HEIGHT_RATIO = 0.85f
    private const val PLAY_TRIANGLE_LEFT_RATIO = 0.28f
    private const val PLAY_TRIANGLE_RIGHT_RATIO = 0.48f

    /**
     * Built on first use and then reused. A later configure call does not replace an api that
     * already exists.
     */
    private var api: IWXAPI? = null
    private var appId: String = ""

    /**
     * There is no replay, so an event emitted while nobody collects is lost. With a slow
     * collector, one extra event is buffered, and tryEmit drops any further event without
     * reporting it.
     */
    private val _authEvents = MutableSharedFlow<WechatAuthEvent>(extraBufferCapacity = 1)
    val authEvents: SharedFlow<WechatAuthEvent> = _authEvents.asSharedFlow()

    private val _shareEvents = MutableSharedFlow<WechatShareEvent>(extraBufferCapacity = 1)
    val shareEvents: SharedFlow<WechatShareEvent> = _shareEvents.asSharedFlow()

    /**
     * Responses are dispatched by command type. Any type other than auth and send-message is
     * ignored.
     */
    private val eventHandler = object : IWXAPIEventHandler {
        override fun onResp(resp: BaseResp?) {
            resp ?: return
            when (resp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> handleAuthResponse(resp)
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> handleShareResponse(resp)
            }
        }

        private fun handleAuthResponse(resp: BaseResp) {
            Log.i(TAG, "wechat auth response errCode=${resp.errCode}, errStr=${resp.errStr.orEmpty()}")
            val event = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // An OK status is still turned into an Error when the response is not a
                    // SendAuth.Resp or its code is blank, so a Success event always carries a
                    // usable code. That Error carries the OK error code itself.
                    val code = (resp as? SendAuth.Resp)?.code.orEmpty()
                    if (code.isBlank()) {
                        WechatAuthEvent.Error(
                            code = resp.errCode,
                            message = resp.errStr.orEmpty()
                        )
                    } else {
                        WechatAuthEvent.Success(code = code)
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> WechatAuthEvent.Cancel
                else -> WechatAuthEvent.Error(
                    code = resp.errCode,
                    message = resp.errStr.orEmpty()
                )
            }
            // The tryEmit result is ignored. If the buffer is full, the event is silently dropped.
            _authEvents.tryEmit(event)
        }

        private fun handleShareResponse(resp: BaseResp) {
            Log.i(
                TAG,
                "wechat share response errCode=${resp.errCode}, errStr=${resp.errStr.orEmpty()}"
            )
            val event = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> WechatShareEvent.Success
                BaseResp.ErrCode.ERR_USER_CANCEL -> WechatShareEvent.Cancel
                else -> WechatShareEvent.Error(
                    code = resp.errCode,
                    message = resp.errStr.orEmpty()
                )
            }
            _shareEvents.tryEmit(event)
        }

        // Requests that WeChat initiates toward this app are ignored.
        override fun onReq(req: BaseReq?) = Unit
    }

    fun configure(appId: String) {
        this.appId = appId
    }

    /**
     * Lets the host build and register the api early. It throws if configure has not supplied an
     * app id.
     */
    fun init(context: Context) {
        getOrCreateApi(context)
    }

    fun isWechatInstalled(context: Context): Boolean {
        val api = getOrCreateApi(context)
        // The SDK check is backed by a direct package lookup, so either one reporting WeChat
        // present is enough.
        return api.isWXAppInstalled || isWechatPackageInstalled(context)
    }

    fun startLogin(context: Context): Boolean {
        val api = getOrCreateApi(context)
        if (!isWechatInstalled(context)) {
            return false
        }

        val request = SendAuth.Req().apply {
            this.scope = SCOPE_USER_INFO
            this.state = STATE_LOGIN
        }
        // A true result only means WeChat accepted the request. The login outcome arrives later on
        // authEvents.
        return api.sendReq(request)
    }

    suspend fun shareWebPage(
        context: Context,
        title: String,
        description: String,
        url: String,
        scene: WechatShareScene,
        thumbnailUrl: String? = null,
        thumbnailData: ByteArray? = null,
        overlayPlayButton: Boolean = false
    ): Boolean {
        // A blank url returns false before the api is touched, so this path does not throw even
        // when configure has not run.
        if (url.isBlank()) {
            return false
        }

        val imageApi = getOrCreateApi(context)
        if (!isWechatInstalled(context)) {
            return false
        }

        // Caller bytes are used if validWechatThumbnailOrNull accepts them. Otherwise the unshown
        // resolver picks between the remote and app-icon loaders. If no thumbnail results, nothing
        // is sent and false is returned.
        val thumbData = thumbnailData.validWechatThumbnailOrNull()
            ?: resolveWechatThumbnailData(
                preferredImageUrl = thumbnailUrl,
                loadRemoteImage = { loadRemoteThumbnailData(context, it, overlayPlayButton) },
                loadAppIcon = { loadAppIconThumbnailData(context, overlayPlayButton) }
            ) ?: return false

        val webpage = WXWebpageObject().apply {
            this.webpageUrl = url
        }
        val message = WXMediaMessage(webpage).apply {
            // Title and description are truncated by character count before being handed to
            // WeChat.
            this.title = title.take(512)
            this.description = description.take(1024)
            this.thumbData = thumbData
        }
        val request = SendMessageToWX.Req().apply {
            // The transaction id is the prefix plus the current millisecond, so two shares started
            // in the same millisecond share an id.
            this.transaction = "$SHARE_TRANSACTION_PREFIX${System.currentTimeMillis()}"
            this.message = message
            this.scene = when (scene) {
                WechatShareScene.Session -> SendMessageToWX.Req.WXSceneSession
                WechatShareScene.Timeline -> SendMessageToWX.Req.WXSceneTimeline
            }
        }
        return imageApi.sendReq(request)
    }

    /**
     * Match share thumbnail: prefer two avatars when the strategy picks them; else event cover,
     * else app icon.
     */
    suspend fun resolveMatchShareThumbnailData(
        context: Context,
        leftAvatarUrl: String?,
        rightAvatarUrl: String?,
        eventCoverUrl: String
    ): ByteArray? {
        // Null avatar URLs become empty strings before the strategy sees them. If the dual-avatar
        // composite fails, control falls through to the cover and app-icon fallbacks instead of
        // returning null.
        if (resolveMatchShareThumbStrategy(leftAvatarUrl.orEmpty(), rightAvatarUrl.orEmpty(), eventCoverUrl) ==
            MatchShareThumbStrategy.DualAvatar
        ) {
            val left = usableMatchShareAvatarUrl(leftAvatarUrl.orEmpty())
            val right = usableMatchShareAvatarUrl(rightAvatarUrl.orEmpty())
            loadDualAvatarThumbnailData(context, left, right)?.let { return it }
        }
        // The cover URL is trimmed first. A blank cover skips the network entirely and goes
        // straight to the app icon. Cover and icon thumbnails always get the play overlay; the
        // dual-avatar composite never does.
        val coverUrl = eventCoverUrl.trim().takeIf { it.isNotEmpty() }
        if (coverUrl == null) {
            return loadAppIconThumbnailData(context, overlayPlayButton = true).validWechatThumbnailOrNull()
        }
        loadRemoteThumbnailData(context, coverUrl, overlayPlayButton = true)
            .validWechatThumbnailOrNull()
            ?.let { return it }
        return loadAppIconThumbnailData(context, overlayPlayButton = true).validWechatThumbnailOrNull()
    }

    fun handleIntent(intent: Intent): Boolean {
        // Returns false when no api has been created yet, in which case the response is never
        // delivered to eventHandler.
        return api?.handleIntent(intent, eventHandler) ?: false
    }

    private fun getOrCreateApi(context: Context): IWXAPI {
        api?.let { return it }

        val resolvedAppId = appId
        check(resolvedAppId.isNotBlank()) {
            "WechatAuthManager must be configured before use"
        }

        // The application context is stored, not the caller's, because the api lives as long as
        // this singleton.
        val newApi = WXAPIFactory.createWXAPI(context.applicationContext, resolvedAppId, true)
        newApi.registerApp(resolvedAppId)
        api = newApi
        return newApi
    }

    private fun isWechatPackageInstalled(context: Context): Boolean {
        return try {
            // API 33 added the PackageInfoFlags overload. Older releases use the int-flag form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    WECHAT_PACKAGE_NAME,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(WECHAT_PACKAGE_NAME, 0)
            }
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    private suspend fun loadRemoteThumbnailData(
        context: Context,
        imageUrl: String,
        overlayPlayButton: Boolean
    ): ByteArray? {
        return try {
            loadRemoteDrawable(context, imageUrl)?.let { createThumbData(it, overlayPlayButton) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Log.w(TAG, "Failed to load preferred share thumbnail; falling back to app icon", error)
            null
        }
    }

    /**
     * Loads the left avatar, then the right one, and composites a 96px thumbnail with two
     * circular cutouts side by side. Returns null if either load fails.
     */
    private suspend fun loadDualAvatarThumbnailData(
        context: Context,
        leftAvatarUrl: String?,
        rightAvatarUrl: String?
    ): ByteArray? {
        return try {
            // The loads run one after another. If the left avatar fails, the right one is never
            // requested.
            val left = loadRemoteDrawable(context, leftAvatarUrl) ?: return null
            val right = loadRemoteDrawable(context, rightAvatarUrl) ?: return null
            createDualAvatarThumbData(left, right)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Log.w(TAG, "Failed to compose dual-avatar share thumbnail", error)
            null
        }
    }

    private suspend fun loadRemoteDrawable(
        context: Context,
        imageUrl: String?
    ): Drawable? {
        val loader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .size(THUMB_SIZE_PX, THUMB_SIZE_PX)
            .scale(Scale.FILL)
            .precision(Precision.EXACT)
            .allowHardware(false)
            .build()
        val result = loader.execute(request)
        // A non-success result, such as an error result, becomes null. Exceptions thrown by
        // execute propagate to the caller's catch.
        val success = result as? SuccessResult ?: return null
        return success.drawable
    }

    /**
     * Not a suspend function. Any exception from the icon lookup or the rendering is logged and
     * yields null.
     */
    private fun loadAppIconThumbnailData(
        context: Context,
        overlayPlayButton: Boolean
    ): ByteArray? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = context.applicationInfo
            val icon = packageManager.getApplicationIcon(applicationInfo)
            createThumbData(icon, overlayPlayButton)
        } catch (error: Exception) {
            Log.e(TAG, "Failed to load application icon for share thumbnail", error)
            null
        }
    }

    private fun createThumbData(
        drawable: Drawable,
        overlayPlayButton: Boolean
    ): ByteArray {
        val bitmap = Bitmap.createBitmap(
            THUMB_SIZE_PX,
            THUMB_SIZE_PX,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Pre-filling with white means transparent parts of the source come out white in the PNG
        // instead of transparent.
        canvas.drawColor(Color.WHITE)

        try {
            if (drawable is AdaptiveIconDrawable) {
                drawAdaptiveIconFilled(canvas, drawable, THUMB_SIZE_PX)
            } else {
                // Legacy icons: scale to fill the square (center-crop).
                drawDrawableCenteredCrop(canvas, drawable, THUMB_SIZE_PX)
            }

            if (overlayPlayButton) {
                drawCenteredPlayButton(canvas, THUMB_SIZE_PX)
            }

            return ByteArrayOutputStream().use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.toByteArray()
            }
        } finally {
            // Recycling is safe at this point because the bytes were already copied out. The
            // finally also frees the bitmap if drawing throws.
            bitmap.recycle()
        }
    }

    private fun createDualAvatarThumbData(
        leftDrawable: Drawable,
        rightDrawable: Drawable
    ): ByteArray {
        val bitmap = Bitmap.createBitmap(
            THUMB_SIZE_PX,
            THUMB_SIZE_PX,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val size = THUMB_SIZE_PX
        // With radius 22.23, the left circle spans x 5.76 to 50.22 and the right one spans x 45.78
        // to 90.24. They share about 4.4px, and the right avatar, drawn second, covers that
        // overlap.
        val centerY = size / 2f
        // Two slightly overlapping avatar circles, centred vertically.
        val leftCx = 27.991581f
        val rightCx = 68.00842f
        val circleRadius = 22.23158f

        try {
            drawCircularDrawable(
                canvas = canvas,
                drawable = leftDrawable,
                cx = leftCx,
                cy = centerY,
                radius = circleRadius
            )
            drawCircularDrawable(
                canvas = canvas,
                drawable = rightDrawable,
                cx = rightCx,
                cy = centerY,
                radius = circleRadius
            )

            return ByteArrayOutputStream().use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.toByteArray()
            }
        } finally {
            bitmap.recycle()
        }
    }

    private fun drawCircularDrawable(
        canvas: Canvas,
        drawable: Drawable,
        cx: Float,
        cy: Float,
        radius: Float
    ) {
        // save and restoreToCount scope the circular clip to this call, so the second avatar is
        // not clipped to the first circle.
        val saveCount = canvas.save()
        try {
            val clipPath = Path().apply {
                addCircle(cx, cy, radius, Path.Direction.CW)
            }
            canvas.clipPath(clipPath)

            // For the left avatar: left = (27.99 − 22.23).toInt() = 5, top = (48 − 22.23).toInt()
            // = 25, diameter = 44.
            val left = (cx - radius).toInt()
            val top = (cy - radius).toInt()
            val diameter = (radius * 2f).toInt().coerceAtLeast(1)
            val previousBounds = Rect(drawable.bounds)
            try {
                // A non-positive intrinsic size, which drawables without one report, falls back to
                // the diameter, giving a scale of 1 on that axis.
                val intrinsicWidth = drawable.intrinsicWidth.takeIf { it > 0 } ?: diameter
                val intrinsicHeight = drawable.intrinsicHeight.takeIf { it > 0 } ?: diameter
                // Taking the larger ratio makes the image cover the whole circle. For example,
                // 200×100 gives scale max(0.22, 0.44) = 0.44, so 88×44, and scaledLeft = 5 + (44 −
                // 88)/2 = −17. The clip hides the overflow.
                val scale = maxOf(
                    diameter.toFloat() / intrinsicWidth.toFloat(),
                    diameter.toFloat() / intrinsicHeight.toFloat()
                )
                // coerceAtLeast stops toInt truncation from leaving an uncovered sliver inside the
                // circle.
                val scaledWidth = (intrinsicWidth * scale).toInt().coerceAtLeast(diameter)
                val scaledHeight = (intrinsicHeight * scale).toInt().coerceAtLeast(diameter)
                val scaledLeft = left + (diameter - scaledWidth) / 2
                val scaledTop = top + (diameter - scaledHeight) / 2
                drawable.setBounds(
                    scaledLeft,
                    scaledTop,
                    scaledLeft + scaledWidth,
                    scaledTop + scaledHeight
                )
                drawable.draw(canvas)
            } finally {
                // The bounds are restored so a drawable held elsewhere, for example by an image
                // cache, keeps its original layout.
                drawable.bounds = previousBounds
            }
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Both layers are stretched over the full square rather than cropped. The background goes
     * first, so the foreground draws on top of it.
     */
    private fun drawAdaptiveIconFilled(
        canvas: Canvas,
        adaptiveIcon: AdaptiveIconDrawable,
        sizePx: Int
    ) {
        val background = adaptiveIcon.background
        if (background != null) {
            drawDrawableExact(canvas, background, sizePx)
        } else {
            canvas.drawColor(Color.WHITE)
        }

        val foreground = adaptiveIcon.foreground ?: return
        val foregroundInner = unwrapInsetDrawable(foreground)
        drawDrawableExact(canvas, foregroundInner, sizePx)
    }

    /**
     * Peels nested InsetDrawable layers so their insets do not shrink the foreground. An inset
     * whose inner drawable is null is returned as is.
     */
    private fun unwrapInsetDrawable(drawable: Drawable): Drawable {
        var current = drawable
        while (current is InsetDrawable) {
            current = current.drawable ?: break
        }
        return current
    }

    /**
     * The drawable is stretched to the square regardless of its aspect ratio.
     */
    private fun drawDrawableExact(
        canvas: Canvas,
        drawable: Drawable,
        sizePx: Int
    ) {
        val previousBounds = Rect(drawable.bounds)
        try {
            drawable.setBounds(0, 0, sizePx, sizePx)
            drawable.draw(canvas)
        } finally {
            drawable.bounds = previousBounds
        }
    }

    private fun drawDrawableCenteredCrop(
        canvas: Canvas,
        drawable: Drawable,
        sizePx: Int
    ) {
        val previousBounds = Rect(drawable.bounds)
        try {
            val intrinsicWidth = drawable.intrinsicWidth.takeIf { it > 0 } ?: sizePx
            val intrinsicHeight = drawable.intrinsicHeight.takeIf { it > 0 } ?: sizePx
            // Center-crop: a 192×96 icon gives scale max(0.5, 1.0) = 1, so the bounds become −48,
            // 0, 144, 96, and the sides fall outside the bitmap.
            val scale = maxOf(
                sizePx.toFloat() / intrinsicWidth.toFloat(),
                sizePx.toFloat() / intrinsicHeight.toFloat()
            )
            val scaledWidth = (intrinsicWidth * scale).toInt().coerceAtLeast(sizePx)
            val scaledHeight = (intrinsicHeight * scale).toInt().coerceAtLeast(sizePx)
            val left = (sizePx - scaledWidth) / 2
            val top = (sizePx - scaledHeight) / 2
            drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight)
            drawable.draw(canvas)
        } finally {
            drawable.bounds = previousBounds
        }
    }

    private fun drawCenteredPlayButton(
        canvas: Canvas,
        sizePx: Int
    ) {
        val centerX = sizePx / 2f
        val centerY = sizePx / 2f
        // At 96px the radius is 21.12. The triangle's half height is 21.12 × 0.85 / 2 ≈ 8.98, and
        // it spans x ≈ 42.09 to 58.14, so it sits slightly right of center and points right.
        val radius = sizePx * PLAY_BUTTON_RADIUS_RATIO

        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Alpha 153 of 255 gives a 60% black disc, which keeps the white triangle readable
            // over any image.
            color = Color.argb(153, 0, 0, 0)
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerX, centerY, radius, circlePaint)

        val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val halfHeight = radius * PLAY_TRIANGLE_HEIGHT_RATIO / 2f
        val leftX = centerX - radius * PLAY_TRIANGLE_LEFT_RATIO
        val rightX = centerX + radius * PLAY_TRIANGLE_RIGHT_RATIO
        val path = Path().apply {
            moveTo(leftX, centerY - halfHeight)
            lineTo(leftX, centerY + halfHeight)
            lineTo(rightX, centerY)
            close()
        }
        canvas.drawPath(path, iconPaint)
    }
}
