package com.zalvidor.shentu.quick.test;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
