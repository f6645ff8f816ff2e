/*
 * Holds one mutable TagData reference and nothing else.
 */
package com.app.nobrokerhood.models

class VehicleRfid(var tagData: TagData)
