/*
 * Lets ViewModelProvider build DashboardViewModel with its two dependencies, which the default
 * no-argument factory cannot supply.
 */
package com.xp36.xpush.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.xp36.xpush.data.local.PreferencesManager
import com.xp36.xpush.data.repository.AppRepository

class DashboardViewModelFactory(
    private val prefsManager: PreferencesManager,
    private val repository: AppRepository
) : ViewModelProvider.Factory {
    /**
     * The cast to the generic T cannot be checked at runtime, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DashboardViewModel(prefsManager, repository) as T
    }
}
