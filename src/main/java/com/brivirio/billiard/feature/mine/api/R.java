package com.brivirio.billiard.feature.mine.api;

public final class R {
  private R() {
  }
}
