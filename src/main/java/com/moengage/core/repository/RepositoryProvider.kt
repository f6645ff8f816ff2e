/*
 * Lazily creates and then shares one CoreRepository and one LocalRepository. Each getter checks
 * its field, then checks again inside a lock on the class, so concurrent first calls build a
 * single instance. The context and config of the first call are kept, and later arguments are
 * ignored.
 */
package com.moengage.core.repository

import android.content.Context
import com.moengage.core.SdkConfig
import com.moengage.core.internal.repository.core.CoreRepository
import com.moengage.core.internal.repository.core.local.LocalDataSource
import com.moengage.core.internal.repository.core.remote.RemoteDataSource
import com.moengage.core.internal.repository.local.LocalRepository

internal object RepositoryProvider {

  private var repository: CoreRepository? = null

  private var localRepository: LocalRepository? = null

  fun getRepository(context: Context, config: SdkConfig): CoreRepository {
    if (repository == null) {
      synchronized(RepositoryProvider::class.java) {
        if (repository == null) {
          repository = CoreRepository(RemoteDataSource(), LocalDataSource(context, config), config)
        }
      }
    }
    return repository!!
  }

  fun getLocalRepository(context: Context, config: SdkConfig): LocalRepository {
    if (localRepository == null) {
      synchronized(RepositoryProvider::class.java) {
        if (localRepository == null) {
          localRepository = LocalRepository(context, config)
        }
      }
    }
    return localRepository!!
  }
}
