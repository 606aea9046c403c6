package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServerTestCase;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What the start sets up for every screen (the storage folders) and the distance labels the lists
 * show.
 */
public class StartAndLocationTest extends ServerTestCase {

    @Test
    public void appStartMakesTheStorageFolders() {
        RuntimeEnvironment.getApplication();
        for (String dir : new String[]{AppConfig.baseDir, AppConfig.cacheDir, AppConfig.recDir, AppConfig.picDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(AppConfig.picDir.endsWith("/SayHi/pic/"));
    }

    @Test
    public void distanceLabels() {
        assertEquals("<0.1km", LocationUtils.formatDistance(52.52, 13.40, 52.52, 13.4001));
        assertEquals(">999km", LocationUtils.formatDistance(52.52, 13.40, 40.71, -74.0));
        // under 10 km: two decimals at most
        assertTrue(LocationUtils.formatDistance(52.52, 13.40, 52.54, 13.40).matches("\\d\\.\\d{1,2}km"));
        // from 10 km: one decimal, or none when it is .0
        assertTrue(LocationUtils.formatDistance(52.52, 13.40, 52.70, 13.40).matches("\\d\\d(\\.\\d)?km"));
    }
}
