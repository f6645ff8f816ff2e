/*
 * Response subclass whose nested Data carries a list of RfidListModel entries.
 */
package com.app.nobrokerhood.models

import java.util.ArrayList

class VehicleLogModel(var data: Data) : Response() {
    /**
     * offset is a plain constructor parameter with no val or var, so it is not kept as a property.
     */
    class Data(offset: Int, var rfidUsageAuditList: ArrayList<RfidListModel>)
}
