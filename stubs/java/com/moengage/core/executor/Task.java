// Stand-in for the MoEngage SDK's background task base class.
package com.moengage.core.executor;

import android.content.Context;

public abstract class Task {
    protected final Context context;
    protected final TaskResult taskResult = new TaskResult();

    protected Task(Context context) {
        this.context = context;
    }

    public abstract TaskResult execute();

    public abstract boolean isSyncTask();

    public abstract String getTaskTag();
}
