// Stand-in for the Tasker library (not served): runs the added tasks in order on the main thread,
// then hands the errors they threw to the finisher there.
package com.torveno.tasker;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Tasker {
    private final List<DefaultTask> mUITasks = new ArrayList<>();
    private TaskFinisher mFinisher;

    public static Tasker create() {
        return new Tasker();
    }

    public Tasker addUITask(DefaultTask task) {
        mUITasks.add(task);
        return this;
    }

    public Tasker addFinisher(TaskFinisher finisher) {
        mFinisher = finisher;
        return this;
    }

    /** Queues the tasks on the main looper; returns at once. */
    public boolean run() {
        return new Handler(Looper.getMainLooper()).post(() -> {
            List<Exception> errors = new ArrayList<>();
            for (DefaultTask task : mUITasks) {
                try {
                    task.run();
                } catch (Exception e) {
                    errors.add(e);
                }
            }
            if (mFinisher != null) {
                mFinisher.finished(errors);
            }
        });
    }
}
