/*
 * Room list screen delivered as a dynamic feature split, installed through SplitCompat like the
 * room screen. onCreate always replaces the RoomState delegate before the base onCreate runs.
 * loadNativeLibrary loads Agora's native libraries through SplitInstallHelper, which can locate
 * libraries shipped inside an installed split. Three core libraries load without protection, while
 * optional extensions are each attempted separately.
 */
package com.dorraro.voice;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import io.agora.rtc.internal.Logging;

import room.RoomActivityDelegate;
import room.RoomState;

public class ChatRoomListDynamicActivity extends BaseChatRoomListActivity {

    @Override
    protected final void attachBaseContext(final Context baseContext) {
        super.attachBaseContext(baseContext);
        SplitCompat.install(this);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        // Unlike ChatRoomDynamicActivity, this replaces any existing delegate with one bound to
        // this activity.
        RoomState.setDelegate(new RoomActivityDelegate(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void loadNativeLibrary(@NonNull final Context ctx) {
        // These three loads are not wrapped in a try, so a failure here propagates out of
        // loadNativeLibrary.
        SplitInstallHelper.loadLibrary(ctx, "agora-core");
        SplitInstallHelper.loadLibrary(ctx, "agora-soundtouch");
        SplitInstallHelper.loadLibrary(ctx, "agora-rtc-sdk");
        // Each optional extension gets its own try so that one absent library does not stop the
        // rest. Throwable is caught because a failed native load raises UnsatisfiedLinkError, an
        // Error rather than an Exception.
        try {
            SplitInstallHelper.loadLibrary(ctx, "agora_mpg123");
            Logging.i("RtcEngine", "agora mpg123 module loaded.");
        }
        catch (Throwable e) {}

        try {
            SplitInstallHelper.loadLibrary(ctx, "agora_ai_denoise_extension");
            Logging.i("RtcEngine", "AgoraAI Denoise module loaded.");
        }
        catch (Throwable e) {}

        try {
            SplitInstallHelper.loadLibrary(ctx, "agora_fdkaac");
            Logging.i("RtcEngine", "AgoraFdkaac module loaded.");
        }
        catch (Throwable e) {}

        try {
            SplitInstallHelper.loadLibrary(ctx, "agora_jnd_extension");
            Logging.i("RtcEngine", "libagora_jnd_extension module loaded.");
        }
        catch (Throwable e) {}

        try {
            SplitInstallHelper.loadLibrary(ctx, "agora_dav1d_extension");
            Logging.i("RtcEngine", "AgoraDav1d module loaded.");
        }
        catch (Throwable e) {}

        try {
            SplitInstallHelper.loadLibrary(ctx, "agora_video_process_extension");
            Logging.i("RtcEngine", "AgoraVideoProcess module loaded.");
        }
        catch (Throwable e) {
            // Only this extension logs a load failure; the earlier optional ones fail silently.
            Logging.e("RtcEngine", "AgoraVideoProcess module load failed.");
        }
    }
}
