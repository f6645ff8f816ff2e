/*
 * Response envelope for maintenance dues: msg and sts sit beside a nested Data object that carries
 * the processing fee, a total count and the list of Invoice entries. All fields start at null or
 * zero and are filled only through the setters.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class MaintenanceDuesWrapper {

    private Data data;
    private String msg;
    private int sts;

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getSts() {
        return sts;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSts(int sts) {
        this.sts = sts;
    }

    public static class Data {

        private float processingFee;
        /**
         * Stored as a separate value; nothing here ties it to the size of invoices.
         */
        private int totalCount;
        private List<Invoice> invoices;

        public float getProcessingFee() {
            return processingFee;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public List<Invoice> getInvoices() {
            return invoices;
        }

        public void setProcessingFee(float processingFee) {
            this.processingFee = processingFee;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setInvoices(List<Invoice> invoices) {
            this.invoices = invoices;
        }
    }
}
