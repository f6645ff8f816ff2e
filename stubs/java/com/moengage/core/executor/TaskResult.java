// Stand-in for the MoEngage SDK's task result.
package com.moengage.core.executor;

public class TaskResult {
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
