// Stand-in for the MoEngage in-app module's device storage (nothing is stored on the device here).
package com.moengage.inapp.repository.storage;

public class DefaultStorage {
}
