// ActivityManager: the activity stack.
package com.bratero.otkal.utils

import android.app.Activity
import java.util.Stack

/**
 * The live activities in start order: the bottom is the first pushed, the top the last.
 */
class ActivityManager private constructor() {

    private val activityStack = Stack<Activity>()

    companion object {
        private val instance = ActivityManager()

        fun get(): ActivityManager = instance
    }

    /** Activities of an earlier Application (a test host's previous app) are forgotten first. */
    fun pushActivity(activity: Activity) {
        activityStack.removeAll { it.application !== activity.application }
        activityStack.add(activity)
    }

    /**
     * Only forgets the activity; it is not finished.
     */
    fun popActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun currentActivity(): Activity? {
        return if (activityStack.isEmpty()) null else activityStack.lastElement()
    }

    /**
     * Finishes every activity above the bottom one.
     */
    fun popAllActivityToOne() {
        while (activityStack.size > 1) {
            activityStack.removeAt(activityStack.size - 1).finish()
        }
    }

    fun isExistActivity(clazz: Class<*>): Boolean {
        return activityStack.any { it.javaClass == clazz }
    }

    /**
     * Finishes and forgets the bottom activity.
     */
    fun endFirstActivity() {
        if (activityStack.isNotEmpty()) {
            activityStack.removeAt(0).finish()
        }
    }
}
