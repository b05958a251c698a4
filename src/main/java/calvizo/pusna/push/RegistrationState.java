/*
 * Lists the persisted registration states that PushRegistrar.initialize dispatches on; each state
 * carries a label that is used only in toString.
 */
package calvizo.pusna.push;

/**
 * Push Networkへの登録状態を示すフラグ。
 */
public enum RegistrationState {
    NONE("初期状態"),
    REGISTERING("登録中"),
    REGISTERED("登録済み"),
    UNREGISTERING("削除中"),
    UNREGISTERED("削除済み"),
    ERROR_REGISTER("登録エラー"),
    ERROR_UNREGISTER("削除エラー");

    private final String label;

    private RegistrationState(String label) {
        this.label = label;
    }

    /**
     * Gives, for example, REGISTERED(登録済み) for logs.
     */
    public String toString() {
        return this.name() + "(" + this.label + ")";
    }
}
