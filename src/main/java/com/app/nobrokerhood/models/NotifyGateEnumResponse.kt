/*
 * Extends Response by adding only a list of NotifyGateRemoteConfig entries.
 */
package com.app.nobrokerhood.models

class NotifyGateEnumResponse(
    var data: List<NotifyGateRemoteConfig>
): Response()
