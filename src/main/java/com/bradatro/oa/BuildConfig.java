package com.bradatro.oa;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
