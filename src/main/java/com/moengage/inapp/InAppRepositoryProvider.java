/*
 * Hands out one InAppRepository, built lazily on first request from a LocalDataSource, a
 * DefaultStorage and a MemoryCache, through a lazily created singleton provider.
 */
package com.moengage.inapp;

import android.content.Context;

import com.moengage.inapp.repository.InAppRepository;
import com.moengage.inapp.repository.LocalDataSource;
import com.moengage.inapp.repository.MemoryCache;
import com.moengage.inapp.repository.storage.DefaultStorage;

/**
 * Utility class for providing the in-app repository
 */

public class InAppRepositoryProvider {

    private static InAppRepositoryProvider instance;

    private InAppRepository repository;

    private InAppRepositoryProvider() {

    }

    public static InAppRepositoryProvider getInstance() {

        if (instance == null) {
            synchronized (InAppRepositoryProvider.class) {
                if (instance == null) {
                    instance = new InAppRepositoryProvider();
                }
            }
        }
        return instance;
    }

    /**
     * The context is used only on the first call, to build the LocalDataSource; later calls return
     * the same repository whatever context they pass.
     */
    public InAppRepository getRepository(Context context) {
        if (repository == null) {
            LocalDataSource localData = new LocalDataSource(context);
            DefaultStorage deviceData = new DefaultStorage();
            MemoryCache memoryCache = new MemoryCache();
            repository = new InAppRepository(localData, deviceData, memoryCache);
        }
        return repository;
    }

}
