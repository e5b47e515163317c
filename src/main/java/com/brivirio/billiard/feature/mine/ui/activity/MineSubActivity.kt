/*
 * Hosts many sub-screens in one activity, choosing the screen from an entry-type name carried in
 * the launching intent. The companion builds those intents with the type name, a comments-badge
 * flag and, for agreements, a starting tab. The analytics name, navigation-bar padding and
 * rendered screen each parse that extra again through mineEntryType(). A missing or unknown type
 * yields no analytics name, applies navigation-bar padding and finishes the activity during
 * composition. The login-devices screen hands a device count back through the activity result,
 * which callers decode with loginDeviceCountFromResult.
 */
package com.brivirio.billiard.feature.mine.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.api.DataEntryProvider
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore
import com.brivirio.billiard.feature.mine.ui.screen.AboutUsScreen
import com.brivirio.billiard.feature.mine.ui.screen.AccountManagementScreen
import com.brivirio.billiard.feature.mine.ui.screen.AgreementPolicyScreen
import com.brivirio.billiard.feature.mine.ui.screen.BrowsingHistoryScreen
import com.brivirio.billiard.feature.mine.ui.screen.ChangePhoneScreen
import com.brivirio.billiard.feature.mine.ui.screen.FeedbackRecordsScreen
import com.brivirio.billiard.feature.mine.ui.screen.FeedbackScreen
import com.brivirio.billiard.feature.mine.ui.screen.HelpCenterScreen
import com.brivirio.billiard.feature.mine.ui.screen.InviteFriendsScreen
import com.brivirio.billiard.feature.mine.ui.screen.LoginDevicesScreen
import com.brivirio.billiard.feature.mine.ui.screen.MatchSettingsScreen
import com.brivirio.billiard.feature.mine.ui.screen.MyBookingRemindersScreen
import com.brivirio.billiard.feature.mine.ui.screen.MyCommentsScreen
import com.brivirio.billiard.feature.mine.ui.screen.MyFollowingScreen
import com.brivirio.billiard.feature.mine.ui.screen.PrivacySettingsScreen
import com.brivirio.billiard.feature.mine.ui.screen.ProfileEditScreen
import com.brivirio.billiard.feature.mine.ui.screen.PushSettingsScreen
import com.brivirio.billiard.feature.mine.ui.screen.ReadingSettingsScreen
import com.brivirio.billiard.feature.mine.ui.screen.SettingsScreen
import com.brivirio.billiard.feature.mine.ui.vm.AboutUsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.InstalledAppVersion
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The class extends the Hilt-generated base, which extends BaseComposeActivity. Injection fills
 * avatarImageStore during the base onCreate, so reading it before then throws
 * UninitializedPropertyAccessException.
 */
@AndroidEntryPoint(BaseComposeActivity::class)
class MineSubActivity : Hilt_MineSubActivity() {
    @Inject lateinit var avatarImageStore: AvatarImageStore

    /**
     * viewModels() is lazy, so each view model is created only when its screen's branch first
     * reads it. It is then kept across configuration changes.
     */
    private val aboutUsViewModel: AboutUsViewModel by viewModels()
    private val profileEditViewModel: ProfileEditViewModel by viewModels()
    private val inviteFriendsViewModel: InviteFriendsViewModel by viewModels()
    /**
     * Computed once per activity instance and only on first read from the About branch; NONE skips
     * locking because composition reads it on the main thread.
     */
    private val installedAppVersion by lazy(LazyThreadSafetyMode.NONE) { resolveInstalledAppVersion() }

    /**
     * History and Booking use names without the mine_ prefix, so analytics queries must match them
     * as written here.
     */
    override val analyticsPageName: String?
        get() = when (mineEntryType()) {
            MineEntryType.History -> "view_history"
            MineEntryType.Following -> "mine_following"
            MineEntryType.Booking -> "reminder_book"
            MineEntryType.Comments -> "mine_comments"
            MineEntryType.Invite -> "mine_invite"
            MineEntryType.Feedback -> "mine_feedback"
            MineEntryType.FeedbackRecords -> "mine_feedback_records"
            MineEntryType.Help -> "mine_help"
            MineEntryType.Settings -> "mine_settings"
            MineEntryType.Agreement -> "mine_agreement"
            MineEntryType.About -> "mine_about"
            MineEntryType.Privacy -> "mine_privacy"
            MineEntryType.Reading -> "mine_reading"
            MineEntryType.Notification -> "mine_notification"
            MineEntryType.MatchSettings -> "mine_match_settings"
            MineEntryType.EditProfile -> "mine_edit_profile"
            MineEntryType.AccountManagement -> "mine_account_management"
            MineEntryType.ChangePhone -> "mine_change_phone"
            MineEntryType.LoginDevices -> "mine_login_devices"
            null -> null
        }

    /**
     * This reads the raw extra rather than mineEntryType(), so an entry with no type extra still
     * gets light status bars.
     */
    override val isLightStatusBars: Boolean get() = intent.getStringExtra(EXTRA_TYPE) != MineEntryType.Help.name

    /**
     * Only Privacy, Reading and a missing or unknown type get the padding; every other screen gets
     * false.
     */
    override val applyNavigationBarsPadding: Boolean
        get() = when (mineEntryType()) {
            MineEntryType.Privacy,
            MineEntryType.Reading,
            null -> true
            else -> false
        }

    /**
     * Each branch wires back navigation to finish(), so closing a sub-screen always ends this
     * activity rather than popping a screen inside it.
     */
    @Composable
    override fun renderContent() {
        when (mineEntryType()) {
            MineEntryType.History -> BrowsingHistoryScreen(onBack = { finish() })
            // If DataEntryProvider.find() returns null, tapping a player silently does nothing.
            MineEntryType.Following -> MyFollowingScreen(
                onBack = { finish() },
                onOpenPlayerProfile = { playerId -> DataEntryProvider.find()?.openPlayerProfile(this, playerId) }
            )
            MineEntryType.Booking -> MyBookingRemindersScreen(
                onBack = { finish() },
                repository = RepositoryProvider.matchRepository,
            )
            // The badge flag falls back to false when the extra is absent, as with intents that
            // did not come from createIntent.
            MineEntryType.Comments -> MyCommentsScreen(
                onBack = { finish() },
                showBadge = intent.getBooleanExtra(EXTRA_SHOW_COMMENTS_BADGE, false),
            )
            MineEntryType.Invite -> InviteFriendsScreen(
                onBack = { finish() },
                viewModel = inviteFriendsViewModel,
            )
            MineEntryType.Feedback -> FeedbackScreen(onBack = { finish() })
            MineEntryType.FeedbackRecords -> FeedbackRecordsScreen(onBack = { finish() })
            MineEntryType.Help -> HelpCenterScreen(onBack = { finish() })
            // Back and logout both just finish; any cleanup after logout happens inside
            // SettingsScreen.
            MineEntryType.Settings -> SettingsScreen(
                onBack = { finish() },
                onLogoutComplete = { finish() },
            )
            // The tab is parsed on every recomposition of this branch, so it always follows the
            // current intent extra.
            MineEntryType.Agreement -> {
                val tab = agreementPolicyTab()
                AgreementPolicyScreen(initialTab = tab, onBack = { finish() })
            }
            MineEntryType.About -> AboutUsScreen(
                installedVersion = installedAppVersion,
                viewModel = aboutUsViewModel,
                onBack = { finish() },
                onOpenAppMarket = { openAppMarket() },
            )
            MineEntryType.Privacy -> PrivacySettingsScreen(onBack = { finish() })
            MineEntryType.Reading -> ReadingSettingsScreen(onBack = { finish() })
            MineEntryType.Notification -> PushSettingsScreen(onBack = { finish() })
            MineEntryType.MatchSettings -> MatchSettingsScreen(onBack = { finish() })
            MineEntryType.EditProfile -> ProfileEditScreen(
                onBack = { finish() },
                viewModel = profileEditViewModel,
                avatarImageStore = avatarImageStore,
            )
            // Starts a second instance of this same activity for ChangePhone, leaving account
            // management beneath it in the back stack.
            MineEntryType.AccountManagement -> AccountManagementScreen(
                onBack = { finish() },
                onOpenChangePhone = {
                    startActivity(createIntent(this, MineEntryType.ChangePhone))
                },
            )
            MineEntryType.ChangePhone -> ChangePhoneScreen(onBack = { finish() })
            // With a count of 3, the result is RESULT_OK plus extra 3, which
            // loginDeviceCountFromResult turns back into 3. A null count sets no result, so the
            // caller gets the default cancelled result with no data.
            MineEntryType.LoginDevices -> LoginDevicesScreen(
                onBack = { deviceCount ->
                    if (deviceCount != null) {
                        setResult(
                            RESULT_OK,
                            Intent().putExtra(EXTRA_LOGIN_DEVICE_COUNT, deviceCount),
                        )
                    }
                    finish()
                },
                onFinishAfterLogout = { finish() },
            )
            // With no valid type there is nothing to show, so the activity closes from inside
            // composition.
            null -> finish()
        }
    }

    /**
     * With no app to handle the market URI, startActivity throws ActivityNotFoundException. The
     * catch covers any Exception and shows a short toast instead of crashing.
     */
    private fun openAppMarket() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}")))
        } catch (e: Exception) {
            AppToast.makeText(this, getString(R.string.mine_about_open_market_failed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun agreementPolicyTab(): AgreementPolicyTab {
        // The tab resolves from the explicit extra, else USER_AGREEMENT; agreement deep links go
        // to AgreementPolicyActivity. A stale or unknown tab name falls through instead of
        // throwing.
        return runCatching { AgreementPolicyTab.valueOf(intent.getStringExtra(EXTRA_AGREEMENT_TAB) ?: "") }
            .getOrNull()
            ?: AgreementPolicyTab.USER_AGREEMENT
    }

    /**
     * The extra is parsed on every call rather than cached, so all callers see the same value
     * while the intent is unchanged.
     */
    private fun mineEntryType(): MineEntryType? {
        // valueOf throws on a missing, empty or unknown name; runCatching turns that into null.
        return runCatching { MineEntryType.valueOf(intent.getStringExtra(EXTRA_TYPE) ?: "") }.getOrNull()
    }

    /**
     * Any failure in the lookup, such as NameNotFoundException, yields the default-constructed
     * InstalledAppVersion.
     */
    private fun resolveInstalledAppVersion(): InstalledAppVersion {
        return runCatching {
            // Android 13 and later use the PackageInfoFlags overload; older releases only have the
            // int-flags form.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            // longVersionCode, on Android 9 and later, packs versionCodeMajor into the upper 32
            // bits. Older releases only expose the int versionCode, widened here to Long.
            val buildNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            // A null or blank versionName is shown as "--" rather than an empty string.
            InstalledAppVersion(
                versionName = packageInfo.versionName.orEmpty().ifBlank { UNKNOWN_VERSION_NAME },
                versionCode = buildNumber,
            )
        }.getOrDefault(InstalledAppVersion())
    }

    companion object {
        /**
         * Private, so a type can only be set through createIntent; callers cannot pass a raw name.
         */
        private const val EXTRA_TYPE = "extra_type"
        /**
         * Public so result handlers can refer to it. loginDeviceCountFromResult is the intended
         * way to read it.
         */
        const val EXTRA_LOGIN_DEVICE_COUNT = "extra_login_device_count"
        private const val EXTRA_SHOW_COMMENTS_BADGE = "extra_show_comments_badge"
        /**
         * Fallback for getIntExtra. Being negative, it is filtered out and never reported as a
         * real count.
         */
        private const val NO_DEVICE_COUNT = -1
        private const val UNKNOWN_VERSION_NAME = "--"
        private const val EXTRA_AGREEMENT_TAB = "extra_agreement_tab"

        /**
         * The type is stored by enum name, which mineEntryType() reverses with valueOf. Renaming
         * an enum constant therefore breaks intents that are already pending. The badge flag is
         * always written, false by default.
         */
        fun createIntent(
            context: Context,
            type: MineEntryType,
            showCommentsBadge: Boolean = false,
        ): Intent {
            return Intent(context, MineSubActivity::class.java).apply {
                putExtra(EXTRA_TYPE, type.name)
                putExtra(EXTRA_SHOW_COMMENTS_BADGE, showCommentsBadge)
            }
        }

        /**
         * Reuses createIntent, so the badge flag is false, then adds the tab's enum name for
         * agreementPolicyTab() to parse.
         */
        fun createAgreementIntent(
            context: Context,
            initialTab: AgreementPolicyTab,
        ): Intent {
            return createIntent(
                context = context,
                type = MineEntryType.Agreement,
            ).apply {
                putExtra(EXTRA_AGREEMENT_TAB, initialTab.name)
            }
        }

        /**
         * Returns null when there is no data or no count extra. It also returns null for a
         * negative count, which includes the -1 fallback when the extra holds a non-int value. For
         * example, -5 gives null and 0 gives 0.
         */
        fun loginDeviceCountFromResult(data: Intent?): Int? {
            if (data == null || !data.hasExtra(EXTRA_LOGIN_DEVICE_COUNT)) return null
            return data.getIntExtra(EXTRA_LOGIN_DEVICE_COUNT, NO_DEVICE_COUNT).takeIf { it >= 0 }
        }
    }
}
