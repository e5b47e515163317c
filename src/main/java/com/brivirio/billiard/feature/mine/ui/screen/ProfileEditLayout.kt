package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 个人信息编辑布局常量。 */
internal object ProfileEditLayout {
    val PageSidePadding: Dp = 16.dp
    val AvatarTopSpacing: Dp = 32.dp
    val AvatarSize: Dp = 72.dp
    val AvatarLabelHeight: Dp = 28.dp
    val AvatarLabelBackground: Color = Color(0xFF000000)
    val AvatarLabelColor: Color = Color(0xFFE2E8E6)
    val AvatarSourceDialogMaxWidth: Dp = 360.dp
    val AvatarRotateButtonSize: Dp = 48.dp
    /**
     * Alpha values in this object range from 0 to 1.
     */
    const val AvatarRotateButtonBackgroundAlpha: Float = 0.32f
    const val AvatarUploadingScrimAlpha: Float = 0.55f
    /**
     * Rotation step in degrees. Four steps make a full turn (4 × 90 = 360).
     */
    const val AvatarRotationDegrees: Int = 90
    /**
     * Maximum crop zoom factor relative to the starting scale.
     */
    const val AvatarCropMaxZoom: Int = 6

    val FormTopSpacing: Dp = 40.dp
    val UsernameFieldHeight: Dp = 50.dp
    val UsernameFieldRadius: Dp = 8.dp
    val UsernameFieldHorizontalPadding: Dp = 16.dp
    val UsernameLabelGap: Dp = 12.dp
    val UsernameDividerWidth: Dp = 1.dp
    val UsernameDividerHeight: Dp = 16.dp
    val UsernameDividerColor: Color = Color(0xFFE0E0E0)

    /**
     * Outer height minus inner height leaves 8dp (52 − 44) around the inner field.
     */
    val InputOuterHeight: Dp = 52.dp
    val InputInnerHeight: Dp = 44.dp
    val InputHorizontalPadding: Dp = 16.dp
    val InputTopPadding: Dp = 4.dp
    val InputTextPadding: Dp = 8.dp
    val InputBorderWidth: Dp = 1.dp
    val InputBorderColor: Color = Color(0xFFE7E7E7)
    val InputRadius: Dp = 12.dp
    val SectionDividerTop: Dp = 8.dp
    val DividerColor: Color = Color(0xFFE7E7E7)

    val MobileSectionTop: Dp = 28.dp
    /**
     * Fixed width rather than fill width, with SaveButtonHeight matching SmsButton-free rows at
     * 44dp.
     */
    val SaveButtonWidth: Dp = 284.dp
    val SaveButtonHeight: Dp = 44.dp
    val SaveButtonBottomPadding: Dp = 16.dp
    val SaveButtonRadius: Dp = 8.dp
    val ProgressStrokeWidth: Dp = 2.dp
    val DisabledAlpha: Float = 0.45f
    val ErrorBackgroundAlpha: Float = 0.08f
    val SmsButtonWidth: Dp = 96.dp
    /**
     * Zero end padding keeps the SMS button flush with the field's end edge.
     */
    val SmsButtonEndPadding: Dp = 0.dp
    val SmsButtonColor: Color = Color(0xFF3BA86B)
}
