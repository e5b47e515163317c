/*
 * Saves each guide group's done flag and current step in one private SharedPreferences file, under
 * the group's prefsKey plus a suffix.
 */
package com.brivirio.billiard.core.ui.featureguide

import android.content.Context
import android.content.SharedPreferences

object FeatureGuideStore {
    private const val PREFS = "feature_guide"
    private const val SUFFIX_DONE = "_done"
    private const val SUFFIX_STEP = "_step"

    fun isCompleted(context: Context, key: FeatureGuideKey): Boolean =
        prefs(context).getBoolean(key.prefsKey + SUFFIX_DONE, false)

    fun markCompleted(context: Context, key: FeatureGuideKey) {
        prefs(context).edit()
            .putBoolean(key.prefsKey + SUFFIX_DONE, true)
            .remove(key.prefsKey + SUFFIX_STEP)
            .apply()
    }

    fun currentStep(context: Context, key: FeatureGuideKey): Int {
        // Returns -1 for a finished group; otherwise a stored negative value reads as 0.
        if (isCompleted(context, key)) return -1
        return prefs(context).getInt(key.prefsKey + SUFFIX_STEP, 0).coerceAtLeast(0)
    }

    fun setStep(context: Context, key: FeatureGuideKey, step: Int) {
        // A negative step is saved as 0.
        prefs(context).edit()
            .putInt(key.prefsKey + SUFFIX_STEP, step.coerceAtLeast(0))
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
