package b.d.a.c.request;

import app.request.SetOptionsRequest;

import com.velbetro.sayhi.ServiceStub;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

/**
 * Hides (1) or shows (0) my location to others, saved with my options ("hl"); once the server
 * took it, the hide-location bit of ServiceStub.score follows it.
 */
public class ApplyFlagRequest extends SetOptionsRequest {

    private static final long HIDE_LOCATION = 0x2000000000L;
    private final int value;

    public ApplyFlagRequest(int value) throws UnsupportedEncodingException {
        super(ServiceStub.hiNo, Collections.singletonList("hl"), Collections.singletonList(String.valueOf(value)));
        this.value = value;
    }

    @Override
    public int execute() {
        final int result = super.execute();
        if (result == 0) {
            ServiceStub.score = value == 1 ? (ServiceStub.score | HIDE_LOCATION) : (ServiceStub.score & ~HIDE_LOCATION);
        }
        return result;
    }
}
