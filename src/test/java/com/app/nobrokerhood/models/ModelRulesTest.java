/*
 * Checks rules kept inside the model classes: which fields decide equality for web resources and
 * cab companies, how mention suggestions match typed text, and that thread details come back whole
 * after a round trip through their stored JSON string.
 */
package com.app.nobrokerhood.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the models themselves hold. */
public class ModelRulesTest {

    @Test
    public void cachedResourceIsTheListedOneWhenTheUrlMatches() {
        NbWebResource cached = new NbWebResource("https://h/app.js", "UTF-8", "text/javascript", "f1");
        List<NbWebResource> listed = Arrays.asList(new NbWebResource("https://h/app.js", "UTF-8", "text/javascript", ""));
        // The listed entry differs from the cached one only in its fourth argument, so contains
        // succeeding means equality ignores that field and rests on the URL.
        assertTrue(listed.contains(cached));
        assertFalse(listed.contains(new NbWebResource("https://h/other.js", "UTF-8", "text/javascript", "f1")));
    }

    @Test
    public void cabCompanyIsFoundByNameWhateverItsId() {
        List<NotifyCabDeliveryItem> items = Arrays.asList(new NotifyCabDeliveryItem("7", "Uber"));
        // A different id with the same name still matches, while the same id with another name
        // does not, so equality rests on the name alone.
        assertTrue(items.contains(new NotifyCabDeliveryItem("abc", "Uber")));
        assertFalse(items.contains(new NotifyCabDeliveryItem("7", "Ola")));
    }

    @Test
    public void mentionSuggestionsAreTheNamesHoldingTheTypedText() {
        UsersMentionModel asha = new UsersMentionModel("u1", "Asha Rao", null);
        UsersMentionModel ravi = new UsersMentionModel("u2", "Ravi", null);
        List<UsersMentionModel> found = new UsersMentionModel.NamesMentionModelLoader(Arrays.asList(asha, ravi))
                .getSuggestions(new QueryToken("@RA", '@'));
        // The typed @RA finds Asha Rao through Rao and Ravi through its start, so matching ignores
        // case and looks anywhere in the name, while @sh finds only Asha.
        assertEquals(Arrays.asList(asha, ravi), found);
        assertEquals(Arrays.asList(asha), new UsersMentionModel.NamesMentionModelLoader(Arrays.asList(asha, ravi))
                .getSuggestions(new QueryToken("@sh", '@')));
    }

    @Test
    public void threadDetailsComeBackFromTheirStoredJson() {
        ThreadDetails thread = new ThreadDetails();
        ThreadDetails.Details details = new ThreadDetails.Details();
        details.setName("Tower A");
        thread.setDetails(details);
        ThreadDetails.Users user = new ThreadDetails.Users();
        user.setUserId("u1");
        thread.setUsersList(new ArrayList<>(Arrays.asList(user)));
        // createJsonString has to run before the fields are cleared, since mapJsonStringToModel
        // then rebuilds the details and users from that stored string alone.
        thread.createJsonString();
        thread.setDetails(null);
        thread.setUsersList(null);
        thread.mapJsonStringToModel();
        assertEquals("Tower A", thread.getDetails().getName());
        assertEquals("u1", thread.getUsersList().get(0).getUserId());
    }
}
