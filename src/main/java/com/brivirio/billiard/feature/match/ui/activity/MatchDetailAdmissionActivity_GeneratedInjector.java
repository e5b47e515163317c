/*
 * Declares the hook through which a component injects fields into a MatchDetailAdmissionActivity.
 */
package com.brivirio.billiard.feature.match.ui.activity;

public interface MatchDetailAdmissionActivity_GeneratedInjector {
  void injectMatchDetailAdmissionActivity(MatchDetailAdmissionActivity matchDetailAdmissionActivity);
}
