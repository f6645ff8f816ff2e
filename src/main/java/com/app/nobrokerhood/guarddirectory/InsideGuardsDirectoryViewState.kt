/*
 * Holds the inside directory screen's flags and a list of areas, each followed by its guards.
 */
package com.app.nobrokerhood.guarddirectory

data class InsideGuardsDirectoryViewState(
    val shimmerLoading: Boolean = false,
    val showErrorView: Boolean = false,
    val showContentView: Boolean = false,
    val showEmptyView: Boolean = false,
    val isLoading: Boolean = false,
    val guardsList: List<Any?>? = null,
)
