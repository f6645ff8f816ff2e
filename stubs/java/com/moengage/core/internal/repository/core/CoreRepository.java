// Stand-in for the MoEngage SDK's core repository: joins the core remote and local sources.
package com.moengage.core.internal.repository.core;

import com.moengage.core.SdkConfig;
import com.moengage.core.internal.repository.core.local.LocalDataSource;
import com.moengage.core.internal.repository.core.remote.RemoteDataSource;

public class CoreRepository {
    public final RemoteDataSource remoteSource;
    public final LocalDataSource localSource;
    public final SdkConfig config;

    public CoreRepository(RemoteDataSource remoteSource, LocalDataSource localSource, SdkConfig config) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
        this.config = config;
    }
}
