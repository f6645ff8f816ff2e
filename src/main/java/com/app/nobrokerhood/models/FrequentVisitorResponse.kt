/*
 * Wraps one GetFrequentData payload, which must be supplied when the object is built and cannot be
 * null.
 */
package com.app.nobrokerhood.models

class FrequentVisitorResponse {
    constructor(data: GetFrequentData) {
        this.data = data
    }

    var data: GetFrequentData
}
