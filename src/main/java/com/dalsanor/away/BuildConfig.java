package com.dalsanor.away;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
