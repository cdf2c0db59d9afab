package com.oblafen.breather.plugins.clipboardpatterns;

public final class R {
  private R() {}
}
