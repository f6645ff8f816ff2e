/*
 * MaintenanceItem type with no members; its instances carry no data.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.MaintenanceItem;

public class MaintenanceInvoiceHeaderView implements MaintenanceItem {
}
