/*
 * Runs a one-tap phone-number login through the JVerification SDK and builds the custom dialog
 * page that the SDK shows. prepare runs init and then preLogin inside the preparation coordinator.
 * loginAuth suspends until the first of several outcomes resumes it: the SDK result, the close
 * button, the alternative phone option, a newer session replacing it, or completeWechatLogin
 * called from outside. Each callback-based SDK call is wrapped in suspendCancellableCoroutine and
 * resumes only while its coroutine is still active. The UI half derives size and position metrics
 * per orientation from the screen size, then places custom views and an agreement-confirmation
 * dialog on the page.
 */
package com.brivirio.billiard.core.social.jverification

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.PrivacyBean
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jiguang.verifysdk.api.VerifyListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

object JVerificationAuthManager {
    private const val DEFAULT_TIMEOUT_MS = 10000
    private const val PRE_LOGIN_TIMEOUT_MS = 5001
    private const val AUTH_TIMEOUT_MS = 15000
    private const val INIT_SUCCESS_CODE = 8000
    private const val PRE_LOGIN_SUCCESS_CODE = 7000
    private const val LOGIN_AUTH_SUCCESS_CODE = 6000
    private const val LOGIN_AUTH_CANCEL_CODE = 6002
    private const val AUTH_DIALOG_DIM_AMOUNT = 0.6f
    private const val AUTH_DIALOG_BACKGROUND = "bg_jverification_auth_dialog"
    private const val AUTH_PRIMARY_BUTTON_BACKGROUND = "bg_jverification_auth_primary"
    private const val AUTH_SECONDARY_BUTTON_BACKGROUND = "bg_jverification_auth_secondary"
    private const val AUTH_PRIVACY_UNCHECKED = "ic_jverification_privacy_unchecked"
    private const val AUTH_PRIVACY_CHECKED = "ic_jverification_privacy_checked"
    private const val AUTH_BUTTON_CORNER_DP = 12
    private const val AUTH_LANDSCAPE_HEIGHT_DP = 344
    private const val AUTH_PORTRAIT_HEIGHT_DP = 415
    private const val AUTH_HORIZONTAL_PADDING_DP = 16
    private const val AUTH_ACTION_HEIGHT_DP = 48
    private const val AUTH_ACTION_MAX_WIDTH_DP = 358
    private const val AUTH_CLOSE_SIZE_DP = 24
    private const val AUTH_CLOSE_TOP_DP = 16
    private const val AUTH_WECHAT_SIZE_DP = 48
    private const val AUTH_PRIVACY_CHECKBOX_SIZE_DP = 16
    private const val AGREEMENT_DIALOG_WIDTH_DP = 312
    private const val AGREEMENT_DIALOG_RADIUS_DP = 12
    private const val AGREEMENT_DIALOG_HORIZONTAL_PADDING_DP = 16
    private const val AGREEMENT_DIALOG_VERTICAL_PADDING_DP = 24
    private const val AGREEMENT_TITLE_MESSAGE_SPACING_DP = 16
    private const val AGREEMENT_MESSAGE_ACTIONS_SPACING_DP = 24
    private const val AGREEMENT_BUTTON_HEIGHT_DP = 44
    private const val AGREEMENT_BUTTON_RADIUS_DP = 8
    private const val AGREEMENT_BUTTON_SPACING_DP = 8
    private const val AGREEMENT_DIALOG_BOTTOM_EXTRA_SPACING_DP = 16
    private const val COLOR_PRIMARY_TEXT = 0xFF061A1A.toInt()
    private const val COLOR_NUMBER_TEXT = 0xFF000000.toInt()
    private const val COLOR_SECONDARY_TEXT = 0xFF98A6A3.toInt()
    private const val COLOR_TIP_TEXT = 0xFF999999.toInt()
    private const val AGREEMENT_SCRIM_COLOR = 0x4D000000
    private const val COLOR_SECONDARY_BUTTON = 0xFFF6F6F6.toInt()
    private const val COLOR_INNER_BORDER = 0xFFE1E7E5.toInt()
    private const val COLOR_PRIMARY_GREEN = 0xFF1F8C44.toInt()
    private const val COLOR_AGREEMENT_LINK_GREEN = 0xFF12B978.toInt()
    private const val AGREEMENT_TITLE_TEXT_SP = 16f
    private const val AGREEMENT_MESSAGE_TEXT_SP = 14f
    private const val AGREEMENT_BUTTON_TEXT_SP = 16f

    /**
     * Every prepare call passes its init-then-preLogin block through this coordinator, so any
     * sequencing or sharing between concurrent prepare calls comes from that class.
     */
    private val preparationCoordinator = JVerificationPreparationCoordinator()
    /**
     * Holds the session of the loginAuth call that is currently waiting, or null. Completion and
     * cancellation clear it only with compareAndSet against their own session, so an older session
     * can never clear a newer one.
     */
    private val activeLoginSession = AtomicReference<ActiveLoginSession?>()

    /**
     * preLogin runs only when init returns Success. Any other init result is returned unchanged,
     * and preLogin is not attempted.
     */
    suspend fun prepare(context: Context): JVerificationResult<Unit> = preparationCoordinator.prepare {
        val applicationContext = context.applicationContext
        val initResult = init(applicationContext)
        if (initResult is JVerificationResult.Success) {
            preLogin(applicationContext)
        } else {
            initResult
        }
    }

    /**
     * The SDK options are applied on every call, before the already-initialized check. This means
     * a repeated prepare reconfigures the SDK without starting init again.
     */
    private suspend fun init(context: Context): JVerificationResult<Unit> {
        val applicationContext = context.applicationContext
        JVerificationInterface.setLocationEanable(applicationContext, false)
        JVerificationInterface.setSecureControl(applicationContext, false)
        JCollectionAuth.enableAutoWakeup(applicationContext, false)
        JVerificationInterface.setDebugMode(false)
        if (JVerificationInterface.isInitSuccess()) {
            // Marks the flag even on this fast path, because isInitialized requires both the flag
            // and the SDK's own success state.
            initStarted = true
            return JVerificationResult.Success(Unit)
        }

        // The flag is set before init is requested and is reset only in the failure branch. A
        // failed init therefore makes isInitialized false even if the SDK reports otherwise.
        return suspendCancellableCoroutine { continuation ->
            initStarted = true
            JVerificationInterface.init(
                applicationContext,
                DEFAULT_TIMEOUT_MS,
                RequestCallback { code, message ->
                    val result = if (code == INIT_SUCCESS_CODE) {
                        JVerificationResult.Success(Unit)
                    } else {
                        initStarted = false
                        JVerificationResult.Error(JVerificationStage.Init, code, message ?: "", true)
                    }
                    // The callback may arrive after the caller has cancelled. In that case the
                    // result is dropped instead of resuming a finished continuation.
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                },
            )
        }
    }

    /**
     * The checks run in order. If not initialized, it returns an Init Error with a null code. If
     * verification is unavailable, it returns Unsupported. If a valid cache exists, it returns
     * Success immediately. Only when all three pass is a real pre-login request made.
     */
    suspend fun preLogin(context: Context): JVerificationResult<Unit> {
        val applicationContext = context.applicationContext
        if (!isInitialized()) {
            return JVerificationResult.Error(
                JVerificationStage.Init,
                null,
                "JVerification is not initialized",
                true,
            )
        }
        if (!JVerificationInterface.checkVerifyEnable(applicationContext)) {
            return JVerificationResult.Unsupported(JVerificationStage.Environment)
        }
        if (JVerificationInterface.isValidePreloginCache(applicationContext)) {
            return JVerificationResult.Success(Unit)
        }

        return suspendCancellableCoroutine { continuation ->
            JVerificationInterface.preLogin(
                applicationContext,
                PRE_LOGIN_TIMEOUT_MS,
                object : PreLoginListener {
                    override fun onResult(code: Int, content: String?, operator: JSONObject?) {
                        // Any code other than PRE_LOGIN_SUCCESS_CODE becomes a PreLogin-stage
                        // Error, with a null content turned into an empty string.
                        val result = if (code == PRE_LOGIN_SUCCESS_CODE) {
                            JVerificationResult.Success(Unit)
                        } else {
                            JVerificationResult.Error(JVerificationStage.PreLogin, code, content ?: "", true)
                        }
                        if (continuation.isActive) {
                            continuation.resume(result)
                        }
                    }
                },
            )
        }
    }

    /**
     * onAuthPageShown runs right after the SDK login request is issued, inside the suspend block,
     * before any result arrives. The coroutine stays suspended until one of the completion paths
     * below resumes it.
     */
    suspend fun loginAuth(
        context: Context,
        pageConfig: JVerificationAuthPageConfig,
        launchWechatLogin: () -> Boolean,
        onAuthPageShown: () -> Unit = {},
    ): JVerificationResult<JVerificationLoginToken> {
        // Unlike preLogin, a missing initialization here is reported as Unsupported(Environment),
        // not as an Init Error.
        if (!isInitialized() || !JVerificationInterface.checkVerifyEnable(context.applicationContext)) {
            return JVerificationResult.Unsupported(JVerificationStage.Environment)
        }

        return suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)
            // Declared lateinit because complete refers to the session, while the session itself
            // is constructed from complete.
            lateinit var session: ActiveLoginSession

            // Returns true only when this call actually resumed the caller. It returns false if
            // another outcome already won, or if the coroutine was cancelled in the meantime.
            fun complete(result: JVerificationResult<JVerificationLoginToken>): Boolean {
                if (!completed.compareAndSet(false, true)) {
                    return false
                }
                // Clears the shared reference only if it still points at this session, so a newer
                // loginAuth stays registered.
                activeLoginSession.compareAndSet(session, null)
                return if (continuation.isActive) {
                    continuation.resume(result)
                    true
                } else {
                    false
                }
            }

            session = ActiveLoginSession(::complete)
            // Installing the new session finishes any previous one with Cancelled. For example, if
            // call A is waiting and call B starts, A resumes with Cancelled and the reference
            // holds B. A's compareAndSet then fails, so B is left in place.
            activeLoginSession.getAndSet(session)?.complete(JVerificationResult.Cancelled)
            // Cancellation only unregisters the session. A later outcome still sets completed, but
            // complete then sees an inactive continuation and returns false.
            continuation.invokeOnCancellation {
                activeLoginSession.compareAndSet(session, null)
            }

            // The privacy flag is read from the page's checkbox at the moment the alternative is
            // tapped, and is forwarded unchanged.
            val onAlternativeSelected: (JVerificationAlternative, Boolean) -> Unit = { alternative, privacyChecked ->
                complete(JVerificationResult.Alternative(alternative, privacyChecked))
            }
            val onClose: () -> Unit = {
                complete(JVerificationResult.Cancelled)
            }

            // Both orientation layouts are built up front from the same callbacks, so whichever
            // one is shown reports into the same completion.
            JVerificationInterface.setCustomUIWithConfig(
                buildAuthPageUi(
                    context,
                    pageConfig,
                    AuthDialogOrientation.Portrait,
                    onAlternativeSelected,
                    launchWechatLogin,
                    onClose
                ),
                buildAuthPageUi(
                    context,
                    pageConfig,
                    AuthDialogOrientation.Landscape,
                    onAlternativeSelected,
                    launchWechatLogin,
                    onClose
                ),
            )
            // The SDK is given AUTH_TIMEOUT_MS, 15000 ms, for the authorization step.
            val settings = LoginSettings().apply {
                isAutoFinish = true
                timeout = AUTH_TIMEOUT_MS
            }
            JVerificationInterface.loginAuth(context, settings, object : VerifyListener {
                override fun onResult(code: Int, content: String?, operator: String?, operatorReturn: JSONObject?) {
                    val result = when {
                        // A success code alone is not enough: a blank or null token falls through
                        // to the Authorization Error branch. A null operator becomes an empty
                        // string.
                        code == LOGIN_AUTH_SUCCESS_CODE && !content.isNullOrBlank() -> {
                            JVerificationResult.Success(JVerificationLoginToken(content, operator.orEmpty()))
                        }

                        // LOGIN_AUTH_CANCEL_CODE is reported as Cancelled, the same result the
                        // close button produces.
                        code == LOGIN_AUTH_CANCEL_CODE -> {
                            JVerificationResult.Cancelled
                        }

                        else -> {
                            JVerificationResult.Error(
                                JVerificationStage.Authorization,
                                code,
                                content ?: "",
                                true,
                            )
                        }
                    }
                    // If close, an alternative or WeChat has already finished the session, this
                    // SDK result is ignored.
                    complete(result)
                }
            })
            onAuthPageShown()
        }
    }

    /**
     * Lets code outside the page finish the waiting login as a WeChat alternative, with privacy
     * treated as accepted. It returns false when no session is registered or when another outcome
     * already won.
     */
    fun completeWechatLogin(): Boolean {
        val session = activeLoginSession.get() ?: return false
        return session.complete(JVerificationResult.Alternative(JVerificationAlternative.Wechat, true))
            .also { completed ->
                if (completed) {
                    // The SDK's login page is dismissed only when this call won the completion, so
                    // a session finished by another path is left alone.
                    JVerificationInterface.dismissLoginAuthActivity()
                }
            }
    }

    /**
     * Both the local flag and the SDK state must agree. The flag becomes false after a failed init
     * callback even while an earlier SDK state remains.
     */
    private fun isInitialized(): Boolean = initStarted && JVerificationInterface.isInitSuccess()

    /**
     * Builds the page configuration for one orientation. Every vertical position comes from
     * dialogMetrics, and the number field, login button and phone option all share actionWidthDp.
     */
    private fun buildAuthPageUi(
        context: Context,
        config: JVerificationAuthPageConfig,
        orientation: AuthDialogOrientation,
        onAlternativeSelected: (JVerificationAlternative, Boolean) -> Unit,
        launchWechatLogin: () -> Boolean,
        onClose: () -> Unit,
    ): JVerifyUIConfig {
        // The same metrics object supplies the dialog size passed to setDialogTheme and the
        // offsets of all built-in and custom elements.
        val metrics = dialogMetrics(context, orientation)
        val builder = JVerifyUIConfig.Builder()
            .setDialogTheme(
                metrics.widthDp,
                metrics.heightDp,
                0,
                0,
                true,
            )
            .setDimAmount(AUTH_DIALOG_DIM_AMOUNT)
            .setAuthBGImgPath(AUTH_DIALOG_BACKGROUND)
            .setNavColor(Color.WHITE)
            .setNavText("")
            .setNavTransparent(true)
            .setNavReturnBtnHidden(true)
            .setLogoHidden(true)
            .setStatusBarTransparent(true)
            .setVirtualButtonTransparent(true)
            .setNumberColor(COLOR_NUMBER_TEXT)
            .setNumberSize(18)
            .setNumberTextBold(false)
            .setNumFieldOffsetY(metrics.numberTopDp)
            .setNumberFieldWidth(metrics.actionWidthDp)
            .setNumberFieldHeight(24)
            .setSloganHidden(true)
            .setLogBtnText(config.loginButtonText)
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnTextSize(16)
            .setLogBtnTextBold(true)
            .setLogBtnWidth(metrics.actionWidthDp)
            .setLogBtnHeight(AUTH_ACTION_HEIGHT_DP)
            .setLogBtnOffsetY(metrics.loginTopDp)
            .setLogBtnImgPath(AUTH_PRIMARY_BUTTON_BACKGROUND)
            .setPrivacyNameAndUrlBeanList(privacyBeans(config))
            .setPrivacyWithBookTitleMark(true)
            .setAppPrivacyColor(COLOR_SECONDARY_TEXT, COLOR_AGREEMENT_LINK_GREEN)
            .setPrivacyTextSize(11)
            .setPrivacyState(false)
            .setUncheckedImgPath(AUTH_PRIVACY_UNCHECKED)
            .setCheckedImgPath(AUTH_PRIVACY_CHECKED)
            .setPrivacyCheckboxSize(AUTH_PRIVACY_CHECKBOX_SIZE_DP)
            .setPrivacyCheckboxInCenter(true)
            .setPrivacyMarginL(26)
            .setPrivacyMarginR(26)
            .setPrivacyTopOffsetY(metrics.privacyTopDp)
            .setOpenPrivacyInBrowser(true)
            .setNeedStartAnim(false)
            .setNeedCloseAnim(false)
            .enableHintToast(false, null)
            .enablePrivacyCheckDialog(false)
            .setLoginActionListener { _, activity, _, callback ->
                val privacyCheckBox = activity.window.decorView.findPrivacyCheckBox()
                // On a login action the agreement dialog is always shown. Confirming ticks the
                // first CheckBox in the activity's view tree, if there is one, and then continues
                // login through the SDK callback. Cancelling or tapping the scrim leaves login
                // unstarted.
                showAgreementCheckDialog(activity, config) {
                    privacyCheckBox?.isChecked = true
                    callback.login()
                }
            }

        // The tip and "other method" label are display-only, so they get empty click handlers. The
        // boolean passed to addCustomView differs between views and is kept as given.
        builder.addCustomView(
            loginTipView(context, config, metrics.actionWidthDp, metrics.tipTopDp),
            false,
        ) { _, _ -> }
        // Reports the Phone alternative together with the state of the first CheckBox found under
        // this view's root.
        builder.addCustomView(
            alternativePhoneView(context, config, metrics.actionWidthDp, metrics.phoneTopDp),
            true,
        ) { _, view ->
            val checked = view.isPrivacyAgreementChecked()
            onAlternativeSelected(JVerificationAlternative.Phone, checked)
        }
        builder.addCustomView(
            otherMethodLabel(context, config, metrics.actionWidthDp, metrics.otherMethodTopDp),
            false,
        ) { _, _ -> }
        // With the box already ticked, WeChat launches at once. Otherwise the agreement dialog is
        // shown first, and confirming ticks the box and then launches. The session itself is
        // finished later through completeWechatLogin.
        builder.addCustomView(
            wechatView(context, config, metrics.wechatTopDp),
            false,
        ) { _, view ->
            if (view.isPrivacyAgreementChecked()) {
                launchWechatLogin()
            } else {
                showAgreementCheckDialog(view.rootView.context, config) {
                    view.rootView.findPrivacyCheckBox()?.isChecked = true
                    launchWechatLogin()
                }
            }
        }
        // The close icon completes the session with Cancelled. Its horizontal position is derived
        // from the dialog width.
        builder.addCustomView(
            closeView(context, config, metrics.widthDp),
            true,
        ) { _, _ -> onClose() }

        return builder.build()
    }

    /**
     * The window is a full-screen translucent dialog. Its frame paints the scrim and dismisses on
     * tap, and the card is centred in it at a fixed width.
     */
    private fun showAgreementCheckDialog(
        context: Context,
        config: JVerificationAuthPageConfig,
        onAgree: () -> Unit,
    ) {
        Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply dialog@{
            setContentView(FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(AGREEMENT_SCRIM_COLOR)
                // Tapping the scrim dismisses without calling onAgree, which acts the same as the
                // cancel button.
                setOnClickListener { dismiss() }
                addView(
                    agreementDialogCard(context, config, this@dialog, onAgree),
                    FrameLayout.LayoutParams(
                        context.dp(AGREEMENT_DIALOG_WIDTH_DP),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER,
                    ),
                )
            })
            // Outside-touch cancelling is turned off. The full-window frame's own click listener
            // decides when a tap dismisses.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * The card is clickable so that taps inside it are consumed and do not reach the scrim's
     * dismiss listener. Its bottom padding is 24 + 16 = 40 dp, against 24 dp at the top.
     */
    private fun agreementDialogCard(
        context: Context,
        config: JVerificationAuthPageConfig,
        dialog: Dialog,
        onAgree: () -> Unit,
    ): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        isClickable = true
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.dp(AGREEMENT_DIALOG_RADIUS_DP).toFloat()
            setColor(Color.WHITE)
        }
        setPadding(
            context.dp(AGREEMENT_DIALOG_HORIZONTAL_PADDING_DP),
            context.dp(AGREEMENT_DIALOG_VERTICAL_PADDING_DP),
            context.dp(AGREEMENT_DIALOG_HORIZONTAL_PADDING_DP),
            context.dp(AGREEMENT_DIALOG_VERTICAL_PADDING_DP + AGREEMENT_DIALOG_BOTTOM_EXTRA_SPACING_DP),
        )
        addView(
            TextView(context).apply {
                text = config.agreementRequiredTitle
                textSize = AGREEMENT_TITLE_TEXT_SP
                setTextColor(COLOR_PRIMARY_TEXT)
                gravity = Gravity.CENTER
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ),
        )
        addView(
            TextView(context).apply {
                text = config.agreementRequiredMessage
                textSize = AGREEMENT_MESSAGE_TEXT_SP
                setTextColor(COLOR_SECONDARY_TEXT)
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = context.dp(AGREEMENT_TITLE_MESSAGE_SPACING_DP) },
        )
        addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                // Both buttons have zero width and weight 1, so they split the row equally around
                // the 8 dp spacer. With a 312 dp card and 16 dp side padding, 280 − 8 = 272 dp
                // leaves each button 136 dp wide.
                addView(
                    agreementDialogButton(
                        context = context,
                        text = config.agreementCancelText,
                        backgroundColor = COLOR_INNER_BORDER,
                        textColor = COLOR_PRIMARY_TEXT,
                        onClick = { dialog.dismiss() },
                    ),
                    LinearLayout.LayoutParams(
                        0,
                        context.dp(AGREEMENT_BUTTON_HEIGHT_DP),
                        1f,
                    ),
                )
                addView(
                    View(context),
                    LinearLayout.LayoutParams(context.dp(AGREEMENT_BUTTON_SPACING_DP), ViewGroup.LayoutParams.MATCH_PARENT),
                )
                addView(
                    agreementDialogButton(
                        context = context,
                        text = config.agreementRequiredConfirm,
                        backgroundColor = COLOR_PRIMARY_GREEN,
                        textColor = Color.WHITE,
                        onClick = {
                            dialog.dismiss()
                            onAgree()
                        },
                    ),
                    LinearLayout.LayoutParams(
                        0,
                        context.dp(AGREEMENT_BUTTON_HEIGHT_DP),
                        1f,
                    ),
                )
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = context.dp(AGREEMENT_MESSAGE_ACTIONS_SPACING_DP) },
        )
    }

    /**
     * Builds a rounded, centred text button. The background colour and the click action are the
     * only things that differ between the two callers.
     */
    private fun agreementDialogButton(
        context: Context,
        text: String,
        backgroundColor: Int,
        textColor: Int,
        onClick: () -> Unit,
    ): TextView = TextView(context).apply {
        this.text = text
        textSize = AGREEMENT_BUTTON_TEXT_SP
        setTextColor(textColor)
        gravity = Gravity.CENTER
        isClickable = true
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.dp(AGREEMENT_BUTTON_RADIUS_DP).toFloat()
            setColor(backgroundColor)
        }
        setOnClickListener { onClick() }
    }

    /**
     * Returns false when no CheckBox exists anywhere under the root, the same as an unticked box.
     */
    private fun View.isPrivacyAgreementChecked(): Boolean =
        rootView.findPrivacyCheckBox()?.isChecked == true

    /**
     * The search is depth-first in child order and checks the view itself first. It returns the
     * first CheckBox reached, so any later checkboxes are never consulted.
     */
    private fun View.findPrivacyCheckBox(): CheckBox? = when (this) {
        is CheckBox -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { index ->
            getChildAt(index).findPrivacyCheckBox()
        }

        else -> null
    }

    /**
     * The user agreement comes first with an empty third argument. The privacy policy comes second
     * and carries the configured separator.
     */
    private fun privacyBeans(config: JVerificationAuthPageConfig): ArrayList<PrivacyBean> =
        arrayListOf(
            PrivacyBean(config.userAgreementText, config.userAgreementUrl, ""),
            PrivacyBean(config.privacyPolicyText, config.privacyPolicyUrl, config.agreementSeparator),
        )

    /**
     * The icon is looked up by drawable name at runtime. A lookup result of 0 means no such
     * drawable, in which case no image is set but the view is still placed and clickable.
     */
    private fun closeView(
        context: Context,
        config: JVerificationAuthPageConfig,
        dialogWidthDp: Int,
    ): ImageView = ImageView(context).apply {
        contentDescription = config.closeContentDescription
        val closeIconId = context.resources.getIdentifier(
            config.closeDrawableName,
            "drawable",
            context.packageName,
        )
        if (closeIconId != 0) {
            setImageResource(closeIconId)
        }
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        layoutParams = RelativeLayout.LayoutParams(
            context.dp(AUTH_CLOSE_SIZE_DP),
            context.dp(AUTH_CLOSE_SIZE_DP),
        ).apply {
            topMargin = context.dp(AUTH_CLOSE_TOP_DP)
            // The left margin puts the icon's right edge 16 dp from the dialog edge. For example,
            // with a 360 dp dialog, 360 − 16 − 24 = 320 dp.
            leftMargin = context.dp(dialogWidthDp - AUTH_HORIZONTAL_PADDING_DP - AUTH_CLOSE_SIZE_DP)
        }
    }

    /**
     * A centred, non-clickable line of tip text with a fixed 20 dp height, placed at the given top
     * offset.
     */
    private fun loginTipView(
        context: Context,
        config: JVerificationAuthPageConfig,
        widthDp: Int,
        topDp: Int,
    ): TextView = TextView(context).apply {
        text = config.loginTipText
        textSize = 14f
        setTextColor(COLOR_TIP_TEXT)
        gravity = Gravity.CENTER
        layoutParams = centeredParams(context, widthDp, 20, topDp)
        isClickable = false
    }

    /**
     * Uses the named secondary-button drawable when it resolves. Otherwise it falls back to a
     * rounded rectangle built in code, with the shared button corner radius.
     */
    private fun alternativePhoneView(
        context: Context,
        config: JVerificationAuthPageConfig,
        widthDp: Int,
        topDp: Int,
    ): TextView = TextView(context).apply {
        text = config.otherPhoneLoginText
        textSize = 16f
        paint.isFakeBoldText = true
        setTextColor(COLOR_NUMBER_TEXT)
        gravity = Gravity.CENTER
        val backgroundId = context.resources.getIdentifier(
            AUTH_SECONDARY_BUTTON_BACKGROUND,
            "drawable",
            context.packageName,
        )
        if (backgroundId != 0) {
            setBackgroundResource(backgroundId)
        } else {
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = context.dp(AUTH_BUTTON_CORNER_DP).toFloat()
                setColor(COLOR_SECONDARY_BUTTON)
            }
        }
        layoutParams = centeredParams(context, widthDp, AUTH_ACTION_HEIGHT_DP, topDp)
    }

    private fun otherMethodLabel(
        context: Context,
        config: JVerificationAuthPageConfig,
        widthDp: Int,
        topDp: Int,
    ): TextView = TextView(context).apply {
        text = config.otherLoginMethodText

        textSize = 12f
        setTextColor(COLOR_TIP_TEXT)
        gravity = Gravity.CENTER
        layoutParams = centeredParams(context, widthDp, 20, topDp)
        isClickable = false
    }

    /**
     * The icon comes from a resource id in the config rather than from a name lookup, and sits in
     * a 48 dp square centred horizontally.
     */
    private fun wechatView(
        context: Context,
        config: JVerificationAuthPageConfig,
        topDp: Int,
    ): ImageView = ImageView(context).apply {
        contentDescription = config.wechatLoginText
        setImageResource(config.wechatIconResId)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        layoutParams = centeredParams(context, AUTH_WECHAT_SIZE_DP, AUTH_WECHAT_SIZE_DP, topDp)
    }

    /**
     * Turns dp sizes into pixels and centres the view horizontally. The top margin alone sets its
     * vertical position within the page.
     */
    private fun centeredParams(
        context: Context,
        widthDp: Int,
        heightDp: Int,
        topDp: Int,
    ): RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
        context.dp(widthDp),
        context.dp(heightDp),
    ).apply {
        addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        topMargin = context.dp(topDp)
    }

    /**
     * Screen size is read in dp, and min/max give a short and a long side regardless of how the
     * device is currently held. For example, 1080×2400 px at density 3 gives 360×800 dp. Portrait
     * is then 360 wide, min(415, 800) = 415 high, with action width min(358, 328) = 328. Landscape
     * is 800 wide, min(344, 360) = 344 high, with action width min(358, 768) = 358.
     */
    private fun dialogMetrics(context: Context, orientation: AuthDialogOrientation): AuthDialogMetrics {
        val density = context.resources.displayMetrics.density
        val widthDp = (context.resources.displayMetrics.widthPixels / density).roundToInt()
        val heightDp = (context.resources.displayMetrics.heightPixels / density).roundToInt()
        val portraitWidthDp = min(widthDp, heightDp)
        val portraitHeightDp = max(widthDp, heightDp)

        // Remaining arguments are the top offsets of the page elements.
        return when (orientation) {
            AuthDialogOrientation.Portrait -> {
                AuthDialogMetrics(
                    portraitWidthDp,
                    min(AUTH_PORTRAIT_HEIGHT_DP, portraitHeightDp),
                    min(
                        AUTH_ACTION_MAX_WIDTH_DP,
                        portraitWidthDp - AUTH_HORIZONTAL_PADDING_DP - AUTH_HORIZONTAL_PADDING_DP,
                    ),
                    20,
                    72,
                    106,
                    166,
                    246,
                    270,
                    350,
                )
            }

            AuthDialogOrientation.Landscape -> {
                AuthDialogMetrics(
                    portraitHeightDp,
                    min(AUTH_LANDSCAPE_HEIGHT_DP, portraitWidthDp),
                    min(
                        AUTH_ACTION_MAX_WIDTH_DP,
                        portraitHeightDp - AUTH_HORIZONTAL_PADDING_DP - AUTH_HORIZONTAL_PADDING_DP,
                    ),
                    12,
                    48,
                    78,
                    134,
                    198,
                    220,
                    286,
                )
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 12 dp at density 2.75 gives 33 px.
     */
    private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    /**
     * Wraps one loginAuth call's completion function. The instance identity is what the
     * compareAndSet calls on activeLoginSession compare against.
     */
    private class ActiveLoginSession(
        val complete: (JVerificationResult<JVerificationLoginToken>) -> Boolean,
    )

    /**
     * Volatile so that a write made inside an SDK callback is visible to later isInitialized reads
     * on other threads.
     */
    @Volatile
    private var initStarted = false
}

/**
 * Selects which set of sizes and offsets dialogMetrics returns.
 */
private enum class AuthDialogOrientation { Portrait, Landscape }

/**
 * All values are in dp. The fields from numberTopDp onward are the vertical offsets handed to the
 * builder and to centeredParams for each element.
 */
private class AuthDialogMetrics(
    val widthDp: Int,
    val heightDp: Int,
    val actionWidthDp: Int,
    val numberTopDp: Int,
    val tipTopDp: Int,
    val loginTopDp: Int,
    val phoneTopDp: Int,
    val otherMethodTopDp: Int,
    val wechatTopDp: Int,
    val privacyTopDp: Int,
)
