// Stand-in for the MoEngage in-app module's repository: the local store and the caches.
package com.moengage.inapp.repository;

import com.moengage.inapp.repository.storage.DefaultStorage;

public class InAppRepository {
    public final LocalDataSource localRepository;
    public final DefaultStorage deviceStorage;
    public final MemoryCache memoryCache;

    public InAppRepository(LocalDataSource localRepository, DefaultStorage deviceStorage, MemoryCache memoryCache) {
        this.localRepository = localRepository;
        this.deviceStorage = deviceStorage;
        this.memoryCache = memoryCache;
    }

    /** Nothing is held open by the in-memory store. */
    public void close() {
    }
}
