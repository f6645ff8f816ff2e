/*
 * Checks that the DeeplinkScreenMapper from getInstance turns web path links, bare internal names
 * and app-scheme links into screen names, and gives an empty string for links it does not know.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;

import com.app.nobrokerhood.utilities.DeeplinkScreenMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links to screen names: path links first, then internal names, longer names before their prefixes. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkScreenMapperTest {
    private static String screen(String link) {
        return DeeplinkScreenMapper.getInstance().resolveScreenName(link);
    }

    @Test
    public void mapsPathLinksAndInternalNames() {
        // The query text after the path, here ?x=1, is expected to leave the match unchanged.
        assertEquals("VISITOR_UPCOMING", screen("https://link.example/visitor/upcoming?x=1"));
        assertEquals("COMPLAINTS_TICKETS", screen("https://link.example/st/updated/42"));
        assertEquals("SELF_DAILY_HELP", screen("https://link.example/self/dialyhelps"));
        assertEquals("MAINTENANCE", screen("maintenance"));
        assertEquals("classes-unsubscribe", screen("app://classes-unsubscribe?id=7"));
        assertEquals("classes", screen("app://classes?id=7"));
    }

    @Test
    public void unknownOrNullTextMapsToNoScreen() {
        assertEquals("", screen("https://elsewhere.example/page"));
        // The four-letter text null, not a null reference, is passed here and is expected to give
        // an empty name.
        assertEquals("", screen("null"));
    }
}
