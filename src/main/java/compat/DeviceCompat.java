package compat;

/** What the device allows a video call: 0 camera and microphone usable. */
public final class DeviceCompat {

    public static int state;

    private DeviceCompat() {
    }
}
