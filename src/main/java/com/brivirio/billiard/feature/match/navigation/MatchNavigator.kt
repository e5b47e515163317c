/*
 * Opens match detail only after the privacy-consent and login gates pass, by starting the
 * admission activity for the destination match id with no transition animation. A shared launch
 * guard must be acquired before starting, which drops overlapping requests.
 */
package com.brivirio.billiard.feature.match.navigation

import android.app.Activity
import android.content.Context

import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.PrivacyConsentGate
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntry
import com.brivirio.billiard.feature.match.ui.activity.MatchDetailAdmissionActivity

/** Match feature public entry implementation. */
object MatchNavigator : MatchEntry {
    override fun openDetail(context: Context, args: MatchDetailArgs, options: NavOptions) {
        PrivacyConsentGate.requireAccepted(context) {
            LoginGate.requireLogin(context) {
                // Another launch already holds the guard, so this request ends silently without
                // starting anything.
                if (!MatchDetailAdmissionLaunchGuard.tryAcquire()) return@requireLogin
                try {
                    context.startActivity(
                        MatchDetailAdmissionActivity.createIntent(
                            context = context,
                            matchId = args.destinationMatchId(),
                            hasLive = null,
                            autoPlayReplay = args.autoPlayReplay,
                            autoPlayLive = args.autoPlayLive,
                            options = options,
                        ),
                    )
                    (context as? Activity)?.overridePendingTransition(0, 0)
                } catch (throwable: RuntimeException) {
                    // Releasing before rethrowing keeps a failed startActivity from blocking every
                    // later openDetail call.
                    MatchDetailAdmissionLaunchGuard.release()
                    throw throwable
                }
            }
        }
    }
}
