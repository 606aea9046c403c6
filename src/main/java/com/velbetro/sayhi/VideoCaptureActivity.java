package com.velbetro.sayhi;

/**
 * The video capture screen ActivityHelper opens on devices before API 21; the Camera2 screen
 * (VideoCaptureApi21Activity) does its work, with the same extras and results.
 */
public class VideoCaptureActivity extends VideoCaptureApi21Activity {
}
