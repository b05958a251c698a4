/*
 * Maps each RegistrationState ordinal to a branch number: ERROR_REGISTER gives 1, ERROR_UNREGISTER
 * gives 2, and every other state keeps 0.
 */
package calvizo.pusna.push;

// RegistrationState から switch の分岐番号への対応表
public final class StatusSwitchMap {
    public static final int[] $SwitchMap$calvizo$pusna$rs$RegistrationState = new int[RegistrationState.values().length];

    static {
        $SwitchMap$calvizo$pusna$rs$RegistrationState[RegistrationState.ERROR_REGISTER.ordinal()] = 1;
        $SwitchMap$calvizo$pusna$rs$RegistrationState[RegistrationState.ERROR_UNREGISTER.ordinal()] = 2;
    }
}
