/*
 * Checks ResourceCache against a list kept in the Firebase database under cached_files/hybrid and
 * a file served by the stub backend. observeCachedFiles reads that list, downloads each listed URL
 * into getCacheDirectory and keeps an index file there; findResource maps a URL to its
 * NbWebResource. Tests write the list or the index directly to steer that flow.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.models.NbWebResource;
import com.app.nobrokerhood.utilities.ResourceCache;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** Files listed under cached_files are downloaded to the cache and found by URL; unlisted ones are dropped. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // The backend serves this record's body at web/app.js, the URL listed below.
        server.store().insert("webFiles", Store.rec("name", "app.js", "body", "var ready = true;"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cachesListedFilesAndDropsThemWhenUnlisted() throws Exception {
        String url = server.url() + "web/app.js";
        // One group pairs a content type with the URLs cached under it, stored as a one-item list
        // under cached_files/hybrid.
        Map<String, Object> group = new HashMap<>();
        group.put("content_type", "application/javascript");
        group.put("files", Collections.singletonList(url));
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("cached_files").child("hybrid");
        list.setValue(Collections.singletonList(group));

        ResourceCache.observeCachedFiles();
        // Downloading is asynchronous, so the test polls until the URL resolves.
        TestSupport.waitFor(() -> ResourceCache.findResource(url) != null);
        NbWebResource cached = ResourceCache.findResource(url);
        assertEquals("application/javascript", cached.getMimeType());
        // The cached copy sits in the cache directory under the resource's file name and must hold
        // the served body.
        File file = new File(ResourceCache.getCacheDirectory(), cached.getFileName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("var ready = true;"));

        // Clearing the list and observing again must delete the file and forget the URL.
        list.setValue(null);
        ResourceCache.observeCachedFiles();
        TestSupport.waitFor(() -> !file.exists());
        assertNull(ResourceCache.findResource(url));
        assertFalse(file.exists());
    }

    @Test
    public void truncatedIndexIsRebuiltOnTheNextListing() throws Exception {
        // The index is cut off mid-JSON, so it cannot be parsed; the next listing must still cache
        // the file.
        Files.write(new File(ResourceCache.getCacheDirectory(), "index").toPath(), "[{\"url\":\"http".getBytes("UTF-8"));
        String url = server.url() + "web/app.js";
        Map<String, Object> group = new HashMap<>();
        group.put("content_type", "application/javascript");
        group.put("files", Collections.singletonList(url));
        FirebaseDatabase.getInstance().getReference("cached_files").child("hybrid").setValue(Collections.singletonList(group));

        ResourceCache.observeCachedFiles();
        TestSupport.waitFor(() -> ResourceCache.findResource(url) != null);
    }

    @Test
    public void siteRootIsNotServedAnotherCachedPage() throws Exception {
        // An index with two entries on one host, each given as url, encoding, MIME type and file
        // name.
        Files.write(new File(ResourceCache.getCacheDirectory(), "index").toPath(), new Gson().toJson(Arrays.asList(
                new NbWebResource("https://www.example.com/app.js", "UTF-8", "application/javascript", "app"),
                new NbWebResource("https://www.example.com/web/Pets", "UTF-8", "text/html", "pets"))).getBytes("UTF-8"));
        // The bare site root must match neither entry, while a query string on a cached page is
        // ignored.
        assertNull(ResourceCache.findResource("https://www.example.com/"));
        assertEquals("pets", ResourceCache.findResource("https://www.example.com/web/Pets?tab=1").getFileName());
    }
}
