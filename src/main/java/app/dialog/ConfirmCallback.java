package app.dialog;

/**
 * The two answers of AgreementDialog: agree (onConfirm) and refuse (onCancel).
 */
public interface ConfirmCallback {
    void onConfirm();
    void onCancel();
}
