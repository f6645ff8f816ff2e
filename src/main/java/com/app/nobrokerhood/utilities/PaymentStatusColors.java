/*
 * Maps a payment status string to one of three color resources: pending-like states, failure-like
 * states, and every other value, including unknown ones. Matching is exact and case-sensitive.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;

import com.app.nobrokerhood.R;

public final class PaymentStatusColors {
    public static int getStatusColor(Context context,String status) {
        if (status.equals("INITIATED") || status.equals("PENDING") || status.equals("PENDING_APPROVAL")) {
            return context.getResources().getColor(R.color.color_f5a623);
        }
        else  if (status.equals("FAILED") || status.equals("REVERTED") || status.equals("REJECTED")) {
            return context.getResources().getColor(R.color.color_e3324a);
        }
        else {
            return context.getResources().getColor(R.color.color_28a745);
        }
    }
}
