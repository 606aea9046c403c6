package contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

/**
 * What a screen is started with for a result, and how its result is read back: the Intent for an
 * input, and the output made of the result code and data.
 */
public abstract class ResultContract<I, O> {

    public abstract Intent createIntent(ComponentActivity context, Object input);

    public abstract Object parseResult(Intent intent, int resultCode);
}
