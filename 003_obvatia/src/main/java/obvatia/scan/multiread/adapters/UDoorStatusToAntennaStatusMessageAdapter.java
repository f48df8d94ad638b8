/*
 * Turns the U-Door fields of one TCPMultiReadScanEvent into display text and foreground and
 * background colors for an antenna status. The constructor copies the type, additional message and
 * side once. The three public getters then branch on the type (INFO, WARNING, ERROR, matched
 * case-insensitively) and give the four connection-state messages no text and no color.
 */
package obvatia.scan.multiread.adapters;

import obvatia.scan.multiread.events.TCPMultiReadScanEvent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;

public class UDoorStatusToAntennaStatusMessageAdapter {

    /**
     * The bundle keys are the additional-message and side strings themselves, and the message
     * helpers look both up here.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
    private final String UDoorType;
    private final String UDoorAdditionalMessage;
    private final String UDoorSide;

    public UDoorStatusToAntennaStatusMessageAdapter(TCPMultiReadScanEvent multiReadScanEvent) {
        UDoorType = multiReadScanEvent.getUdMessageType();
        UDoorAdditionalMessage = multiReadScanEvent.getUdAdditionalMessage();
        UDoorSide = multiReadScanEvent.getUdSide();
    }

    public String getAntennaStatus(){
        // Any other type, or a null one, returns the raw additional message without a bundle
        // lookup. Example: type "warning", message "OBSTACLE_DETECTED" and side "LEFT" give the
        // bundle text for OBSTACLE_DETECTED, a space, then the text for LEFT.
        if ("INFO".equalsIgnoreCase(UDoorType)) {
            return getUDInfoMessage();
        } else if ("WARNING".equalsIgnoreCase(UDoorType)) {
            return getUDWarningMessage();
        } else if ("ERROR".equalsIgnoreCase(UDoorType)) {
            return getUDErrorMessage();
        } else {
            return UDoorAdditionalMessage;
        }
    }

    public Color getBackgroundColor(){
        // Connection-state messages return null, so the caller gets no color for them. The message
        // is dereferenced directly, so it must be non-null here.
        if (UDoorAdditionalMessage.equalsIgnoreCase("CONNECTING")
                || UDoorAdditionalMessage.equalsIgnoreCase("DISCONNECTING")
                || UDoorAdditionalMessage.equalsIgnoreCase("DISCONNECTED")
                || UDoorAdditionalMessage.equalsIgnoreCase("CONNECTED")) {
            return null;
        } else {
            if ("INFO".equalsIgnoreCase(UDoorType)) {
                return ABSStyleProperties.NEW_GREEN_COLOR;
            } else if ("WARNING".equalsIgnoreCase(UDoorType)) {
                return ABSStyleProperties.NEW_YELLOW_COLOR;
            } else if ("ERROR".equalsIgnoreCase(UDoorType)) {
                return ABSStyleProperties.NEW_RED_COLOR;
            } else {
                // Unrecognised types get the same red as ERROR.
                return ABSStyleProperties.NEW_RED_COLOR;
            }
        }
    }

    public Color getForegroundColor(){
        if (UDoorAdditionalMessage.equalsIgnoreCase("CONNECTING")
                || UDoorAdditionalMessage.equalsIgnoreCase("DISCONNECTING")
                || UDoorAdditionalMessage.equalsIgnoreCase("DISCONNECTED")
                || UDoorAdditionalMessage.equalsIgnoreCase("CONNECTED")) {
            return null;
        } else {
            if ("INFO".equalsIgnoreCase(UDoorType)) {
                return Color.WHITE;
            } else if ("WARNING".equalsIgnoreCase(UDoorType)) {
                // Black text goes with the yellow WARNING background, and white goes with the
                // green and red ones.
                return Color.BLACK;
            } else if ("ERROR".equalsIgnoreCase(UDoorType)) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }
        }
    }

    private String getUDInfoMessage() {
        if (UDoorAdditionalMessage.equalsIgnoreCase("CONNECTING")
                || UDoorAdditionalMessage.equalsIgnoreCase("DISCONNECTING")
                || UDoorAdditionalMessage.equalsIgnoreCase("DISCONNECTED")
                || UDoorAdditionalMessage.equalsIgnoreCase("CONNECTED")) {
            return null;
        } else if (UDoorSide != null && !UDoorSide.trim().equals("")
                && (UDoorAdditionalMessage.equalsIgnoreCase("READING_COMPLETED")
                || UDoorAdditionalMessage.equalsIgnoreCase("READING_STARTED"))) {
            return res.getString(UDoorAdditionalMessage) + " " + res.getString(UDoorSide);
        } else {
            return res.getString(UDoorAdditionalMessage);
        }
    }

    private String getUDWarningMessage() {
        // Unlike INFO, WARNING and ERROR check the side only for null, not for blank.
        if (UDoorSide != null && (UDoorAdditionalMessage.equalsIgnoreCase("OBSTACLE_DETECTED") ||
                UDoorAdditionalMessage.equalsIgnoreCase("OBSTACLE_REMOVED"))) {
            return res.getString(UDoorAdditionalMessage) + " " + res.getString(UDoorSide);
        } else {
            return res.getString(UDoorAdditionalMessage);
        }
    }

    private String getUDErrorMessage() {
        if (UDoorSide != null && (UDoorAdditionalMessage.equalsIgnoreCase("DOOR_ALARM") ||
                UDoorAdditionalMessage.equalsIgnoreCase("DOOR_OPERATION_TIMEOUT"))) {
            return res.getString(UDoorAdditionalMessage) + " " + res.getString(UDoorSide);
        } else {
            return res.getString(UDoorAdditionalMessage);
        }
    }
}
