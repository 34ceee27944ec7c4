package com.oblania.hgtconverteren;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
