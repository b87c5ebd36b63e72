package com.torveno.tasker;

public final class R {
    private R () {}
}
