/*
 * Keeps one boolean, the ticket toggle state, in its own private preferences file, shared through
 * a single per-process instance from getInstance.
 */
package via.rider.repository

import android.content.Context
import android.content.SharedPreferences

/**
 * Whether the rider has the ticket (concession) toggle on the map switched on.
 */
class TicketToggleSharedPrefs private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(TICKET_TOGGLE_PREFS, Context.MODE_PRIVATE)

    fun isChecked(): Boolean = preferences.getBoolean(CHECKED, false)

    fun setChecked(checked: Boolean) {
        preferences.edit().putBoolean(CHECKED, checked).apply()
    }

    fun drop() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val TICKET_TOGGLE_PREFS = "via.rider.repository.TICKET_TOGGLE_PREFS"
        private const val CHECKED = "via.rider.repository.TICKET_TOGGLE_CHECKED"

        @Volatile
        private var instance: TicketToggleSharedPrefs? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside the lock stops two threads from each building one. The
         * application context is kept so that no activity is held.
         */
        fun getInstance(context: Context): TicketToggleSharedPrefs =
            instance ?: synchronized(this) {
                instance ?: TicketToggleSharedPrefs(context.applicationContext).also { instance = it }
            }
    }
}
