/*
 * Declares the hook a component implements to fill the injected fields of MineSubActivity.
 */
package com.brivirio.billiard.feature.mine.ui.activity;

public interface MineSubActivity_GeneratedInjector {
  void injectMineSubActivity(MineSubActivity mineSubActivity);
}
