/*
 * Makes a new PPLogger on every call; the callers shown keep theirs in a static field.
 */
package com.brareno.base.manager;

import com.brareno.base.util.PPLogger;

public class PPLoggerManager {

    /**
     * The logger's tag is the class's simple name.
     */
    public static PPLogger getLogger(Class<?> clazz) {
        return new PPLogger(clazz.getSimpleName());
    }
}
