package unnamed;

/**
 * Replacement for the dialog library's button kinds (stubs/): which button was tapped.
 */
public enum DialogButton {
    POSITIVE, NEGATIVE
}
