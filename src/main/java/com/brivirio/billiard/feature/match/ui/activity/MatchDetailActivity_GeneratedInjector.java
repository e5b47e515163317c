/*
 * Declares the hook through which a component injects fields into a MatchDetailActivity.
 */
package com.brivirio.billiard.feature.match.ui.activity;

public interface MatchDetailActivity_GeneratedInjector {
  void injectMatchDetailActivity(MatchDetailActivity matchDetailActivity);
}
