// Stand-in for the Tasker library (not served): one unit of work; Tasker calls run().
package com.torveno.tasker;

public abstract class DefaultTask<T> {
    public abstract T run();
}
