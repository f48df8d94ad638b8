/*
 * Constructors chain down to the seven-argument one, which hands message and original message to
 * the base class; shorter forms fill a work order number of 0 and null codes. The date is the only
 * field set after construction.
 */
package obvatia.exceptions;

import java.util.Date;

/**
 * Confirming a mounting or dismounting order failed. The message type tells why; the work order
 * number, the product, size and finishing method codes and the date name what failed.
 */
public class ConfirmMountingOrderException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int messageType;
    private final long workOrderNumber;
    private final String productCode;
    private final String sizeCode;
    private final String finMethCode;
    /**
     * Not final and set by no constructor; null until setDate is called.
     */
    private Date date;

    /**
     * Work order number passed as 0, so getWorkOrderNumber returns 0 for this form.
     */
    public ConfirmMountingOrderException(String message, String originalMessage, int messageType) {
        this(message, originalMessage, messageType, 0);
    }

    /**
     * Product, size and finishing method codes go in as null, and their getters return null.
     */
    public ConfirmMountingOrderException(String message, String originalMessage, int messageType, long workOrderNumber) {
        this(message, originalMessage, messageType, workOrderNumber, null, null, null);
    }

    public ConfirmMountingOrderException(String message, String originalMessage, int messageType, long workOrderNumber,
            String productCode, String sizeCode, String finMethCode) {
        super(message, originalMessage);
        this.messageType = messageType;
        this.workOrderNumber = workOrderNumber;
        this.productCode = productCode;
        this.sizeCode = sizeCode;
        this.finMethCode = finMethCode;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getWorkOrderNumber() {
        return workOrderNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSizeCode() {
        return sizeCode;
    }

    public String getFinMethCode() {
        return finMethCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
