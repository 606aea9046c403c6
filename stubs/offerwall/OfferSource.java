// Stand-in for the offer network whose offers the offer wall lists (an outside service the app
// pays nothing through here): no network is reachable, so every page is empty and nothing is paid.
package offerwall;

import java.util.Collections;
import java.util.List;

/** Pages of offers from the offer network. */
public final class OfferSource {

    private OfferSource() {
    }

    /** One page of offers (each a JSON object text); none are available here. */
    public static List<String> fetchPage(String userId, int page) {
        return Collections.emptyList();
    }

    /** The network's help page for a missing reward; none here. */
    public static String helpUrl() {
        return null;
    }
}
