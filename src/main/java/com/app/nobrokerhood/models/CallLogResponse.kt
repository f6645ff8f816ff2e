/*
 * Response subclass that carries a mutable list of call log entries.
 */
package com.app.nobrokerhood.models

import java.util.ArrayList

class CallLogResponse(var data: ArrayList<CallLogData>) : Response()
