/*
 * Holds a map from String keys to ConsentFirebaseObject entries, set at construction.
 */
package com.app.nobrokerhood.models

class ConsentFirebaseData(
    var consent_map: Map<String, ConsentFirebaseObject>
)
