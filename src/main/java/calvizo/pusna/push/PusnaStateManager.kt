/*
 * Tracks the push registration state, keeping the current value and one previous value in
 * companion fields that every instance in the process shares. The current value is persisted
 * through PusnaPreferences and, on each change or rollback, sent as a job to every service found
 * for the UPDATED_STATE action. init() converts an older integer state once and then loads the
 * saved state.
 */
package calvizo.pusna.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import logging.core.Logger
import calvizo.pusna.push.service.PushEnvironment

class PusnaStateManager(private val context: Context) {
    private val facade = PushEnvironment(context)

    /**
     * A null state is ignored. Only one step of history is kept, so the old current value replaces
     * whatever previousState held.
     */
    fun setState(state: RegistrationState?) {
        if (null != state) {
            previousState = newState
            newState = state
            Logger.tag("R2PusnaRs").log(
                "[state] change: $previousState -> $newState"
            )
            PusnaPreferences.saveNewState(context, state)
            notifyStateChanged()
        }
    }

    fun getState(): RegistrationState {
        if (null == newState) {
            newState = PusnaPreferences.getNewState(context)
        }
        return newState as RegistrationState
    }

    /**
     * Undoes one setState: after A -> B, rollback restores A and clears previousState, so a second
     * rollback does nothing.
     */
    fun rollback() {
        if (null != previousState) {
            Logger.tag("R2PusnaRs").log(
                "[state] rollback: $newState -> $previousState"
            )
            newState = previousState
            previousState = null
            PusnaPreferences.saveNewState(context, newState!!)
            notifyStateChanged()
        }
    }

    /**
     * Treats the legacy integer as an ordinal of RegistrationState. A value outside that range throws.
     */
    fun init() {
        val state = PusnaPreferences.getState(context)
        // 999 marks the old integer state as already converted
        if (999 != state) {
            // This local shadows the companion field, so here only the stored value changes.
            // Example: a legacy 0 becomes the first constant and is saved, and the integer state
            // is set to 999.
            val newState = RegistrationState.values()[state]
            Logger.tag("R2PusnaRs").log("[state] convert: $state -> ${newState.name}")
            PusnaPreferences.saveNewState(context, newState)
            PusnaPreferences.saveState(context, 999)
        }
        // getState() reads the saved value only if no instance in this process has loaded one yet.
        newState = getState()
        Logger.tag("R2PusnaRs").log("[state] init: $newState")
    }

    private fun notifyStateChanged() {
        val intent = Intent("calvizo.pusna.rs.action.UPDATED_STATE")
            .putExtra("pusnaState", newState)
        val receivers = facade.queryServices(
            "calvizo.pusna.rs.action.UPDATED_STATE"
        )
        var index = 0
        for (receiver in receivers) {
            // Each service gets job id 2000 plus its position, so the ids differ within one
            // notification.
            val name = ComponentName(receiver.packageName, receiver.name)
            JobIntentService.enqueueWork(
                context,
                name,
                2000 + index,
                intent
            )
            index += 1
        }
    }

    companion object {
        /**
         * Current registration state.
         */
        private var newState: RegistrationState? = null

        /**
         * Previous registration state.
         */
        private var previousState: RegistrationState? = null
    }
}
