// Stand-in for the MoEngage SDK's core remote source (its calls go through RestUtils).
package com.moengage.core.internal.repository.core.remote;

public class RemoteDataSource {
}
