// Stand-in for the Tasker library (not served): called on the main thread after the tasks, with
// the exceptions they threw (empty when none).
package com.torveno.tasker;

import java.util.List;

public interface TaskFinisher {
    void finished(List<Exception> errors);
}
