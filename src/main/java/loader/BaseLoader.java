package loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/** A cursor loader over one content address with the given columns, all rows in stored order. */
public class BaseLoader extends CursorLoader {
    public BaseLoader(Context context, Uri uri, String[] projection) {
        super(context, uri, projection, null, null, null);
    }
}
