package com.app.nobrokerhood.callbacks;

/**
 * Marker for rows shown in the maintenance list.
 */
public interface MaintenanceItem {
}
