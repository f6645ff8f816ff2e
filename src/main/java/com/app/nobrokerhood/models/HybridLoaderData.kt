/*
 * Holds a mutable url and text pair, both defaulting to empty strings.
 */
package com.app.nobrokerhood.models

class HybridLoaderData(var url: String = "", var text: String = "")
