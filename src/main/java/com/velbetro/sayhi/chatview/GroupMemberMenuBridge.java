package com.velbetro.sayhi.chatview;

/**
 * The token GroupMenuHelper hands to the popup-menu listeners it creates; they need nothing from it.
 */
final class GroupMemberMenuBridge {
}
