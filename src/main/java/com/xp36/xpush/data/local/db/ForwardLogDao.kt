/*
 * Room queries on forward_logs: a live list of rows, newest first and capped at a given count, and
 * a delete of every row.
 */
package com.xp36.xpush.data.local.db

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ForwardLogDao {
    @Query("SELECT * FROM forward_logs ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentLogs(limit: Int): Flow<List<ForwardLogEntity>>

    @Query("DELETE FROM forward_logs")
    suspend fun clearAll()
}
