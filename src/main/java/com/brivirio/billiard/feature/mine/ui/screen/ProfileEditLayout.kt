/*
 * Collects the fixed sizes, colors, alphas and counts for the profile edit screen. They cover the
 * avatar and its crop and source dialogs, the username field, text inputs, the save button and the
 * SMS button. Every member is a constant value, so the object holds no state.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 个人信息编辑布局常量。 */
internal object ProfileEditLayout {
    val pageSidePadding: Dp = 16.dp
    val avatarTopSpacing: Dp = 32.dp
    val avatarSize: Dp = 72.dp
    val avatarLabelHeight: Dp = 28.dp
    val avatarLabelBackground: Color = Color(0xFF000000)
    val avatarLabelColor: Color = Color(0xFFE2E8E6)
    val avatarSourceDialogMaxWidth: Dp = 360.dp
    val avatarRotateButtonSize: Dp = 48.dp
    /**
     * The alpha values here are fractions from 0 to 1.
     */
    const val avatarRotateButtonBackgroundAlpha: Float = 0.32f
    const val avatarUploadingScrimAlpha: Float = 0.55f
    /**
     * Applying 90 degrees four times gives 360, which brings an image back to its starting
     * orientation.
     */
    const val avatarRotationDegrees: Int = 90
    const val avatarCropMaxZoom: Int = 6

    val formTopSpacing: Dp = 40.dp
    val usernameFieldHeight: Dp = 50.dp
    val usernameFieldRadius: Dp = 8.dp
    val usernameFieldHorizontalPadding: Dp = 16.dp
    val usernameLabelGap: Dp = 12.dp
    val usernameDividerWidth: Dp = 1.dp
    val usernameDividerHeight: Dp = 16.dp
    val usernameDividerColor: Color = Color(0xFFE0E0E0)

    /**
     * The 52dp outer height minus the 44dp inner height leaves 8dp of room around the inner box.
     */
    val inputOuterHeight: Dp = 52.dp
    val inputInnerHeight: Dp = 44.dp
    val inputHorizontalPadding: Dp = 16.dp
    val inputTopPadding: Dp = 4.dp
    val inputTextPadding: Dp = 8.dp
    val inputBorderWidth: Dp = 1.dp
    val inputBorderColor: Color = Color(0xFFE7E7E7)
    val inputRadius: Dp = 12.dp
    val sectionDividerTop: Dp = 8.dp
    val dividerColor: Color = Color(0xFFE7E7E7)

    val mobileSectionTop: Dp = 28.dp
    /**
     * Fixed width rather than fill width, with saveButtonHeight matching SmsButton-free rows at
     * 44dp.
     */
    val saveButtonWidth: Dp = 284.dp
    val saveButtonHeight: Dp = 44.dp
    val saveButtonBottomPadding: Dp = 16.dp
    val saveButtonRadius: Dp = 8.dp
    val progressStrokeWidth: Dp = 2.dp
    /**
     * These two are Float values like the alphas above, but they are plain vals rather than const.
     */
    val disabledAlpha: Float = 0.45f
    val errorBackgroundAlpha: Float = 0.08f
    val smsButtonWidth: Dp = 96.dp
    val smsButtonEndPadding: Dp = 0.dp
    val smsButtonColor: Color = Color(0xFF3BA86B)
    /**
     * The types of the values from here on are inferred: Dp from dp and TextUnit from sp.
     */
    val dialogWidth = 280.dp
    val dialogHorizontalPadding = 16.dp
    val dialogVerticalPadding = 20.dp
    val dialogTitleFontSize = 16.sp
    val sourceRowHorizontalPadding = 16.dp
    val sourceRowVerticalPadding = 12.dp
    val fieldFontSize = 14.sp
}
