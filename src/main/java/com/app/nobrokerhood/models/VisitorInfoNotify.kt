/*
 * Carries company and pickup strings and renders them as a short text.
 */
package com.app.nobrokerhood.models

class VisitorInfoNotify(var company: String = "", var pickup: String = "") {

    /**
     * Values are inserted unescaped, so company A and pickup B give {company:'A', pickup:'B'}.
     */
    override fun toString(): String {
        return "{company:'$company', pickup:'$pickup'}"
    }
}
