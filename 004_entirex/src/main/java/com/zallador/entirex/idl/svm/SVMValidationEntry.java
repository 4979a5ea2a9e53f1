package com.zallador.entirex.idl.svm;

/**
 * Provided for storing SVM validation messages.
 */
public class SVMValidationEntry {

    /**
     * Error type.
     */
    public static final int ERROR = 0;

    /**
     * Warning type.
     */
    public static final int WARNING = 1;

    /**
     * Information type.
     */
    public static final int INFO = 2;

    private static final String EMPTY = ""; //$NON-NLS-1$

    private final int type;

    private final String text;

    private int line;

    private String location;

    /**
     * Constructor.
     *
     * @param messageType the message type
     * @param message the message
     */
    public SVMValidationEntry(int messageType, String message) {
        type = messageType;
        text = message;
        // Line -1 and an empty location mean the message is not tied to a position.
        setLine(-1);
        setLocation(EMPTY);
    }

    /**
     * Get the type.
     * @return the type.
     */
    public int getType() {
        return type;
    }

    /**
     * Get the text.
     * @return the text.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the line.
     * @return the line.
     */
    public int getLine() {
        return line;
    }

    /**
     * Set the line.
     * @param value the line to set.
     */
    public void setLine(int value) {
        line = value;
    }

    /**
     * Get the location
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Set the location.
     * @param value the location to set
     */
    public void setLocation(String value) {
        location = value;
    }

    /**
     * Get the message string.
     * @return the message string.
     */
    public String getMessageString() {
        // Unknown types return the plain text without a type prefix.
        String typeText = getText();

        switch (getType()) {
            case ERROR:
                typeText = Messages.getString("SVMValidationEntry.error", getText()); //$NON-NLS-1$
                break;

            case WARNING:
                typeText = Messages.getString("SVMValidationEntry.warning", getText()); //$NON-NLS-1$
                break;

            case INFO:
                typeText = Messages.getString("SVMValidationEntry.info", getText()); //$NON-NLS-1$
                break;

            default:
                break;
        }

        return typeText;
    }

}
