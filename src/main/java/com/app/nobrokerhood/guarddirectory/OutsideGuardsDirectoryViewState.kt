/*
 * Holds the outside directory screen's loading, error, empty and content flags and the guards
 * exactly as returned.
 */
package com.app.nobrokerhood.guarddirectory

import com.app.nobrokerhood.models.GuardOutside

data class OutsideGuardsDirectoryViewState(
    val shimmerLoading: Boolean = false,
    val showErrorView: Boolean = false,
    val showContentView: Boolean = false,
    val showEmptyView: Boolean = false,
    val isLoading: Boolean = false,
    val guardsList: List<GuardOutside>? = null,
)
