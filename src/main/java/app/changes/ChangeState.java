/*
 * Declares three constants, CAN_NOT, WHITH_CHANGES and WITHOUT_CHANGES, with no fields or methods.
 */
package app.changes;

public enum ChangeState {
    CAN_NOT,
    WHITH_CHANGES,
    WITHOUT_CHANGES
}
