/*
 * Time windows the log list can be narrowed to, or none.
 */
package com.xp36.xpush.ui.logs

enum class LogFilter {
    ALL,
    TODAY,
    WEEK,
}
