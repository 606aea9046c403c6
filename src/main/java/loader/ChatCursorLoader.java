package loader;

import android.content.Context;
import android.net.Uri;

/** Loads one chat's messages (the provider's title/ID address) for the bubble chat. */
public class ChatCursorLoader extends BaseLoader {
    public ChatCursorLoader(Context context, Uri uri, String[] projection) {
        super(context, uri, projection);
    }
}
