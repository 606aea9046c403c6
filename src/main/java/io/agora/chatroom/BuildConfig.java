package io.agora.chatroom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velbetro.sayhi";
  public static final String BUILD_TYPE = "release";
}
