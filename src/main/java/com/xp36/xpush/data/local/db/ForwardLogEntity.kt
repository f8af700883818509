/*
 * One row of forward_logs. An id of 0 lets Room assign the key on insert, and the DAO orders its
 * reads by timestamp.
 */
package com.xp36.xpush.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "forward_logs")
data class ForwardLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val packageName: String,
    val timestamp: Long,
    val chatTarget: String,
    val messageSummary: String,
)
