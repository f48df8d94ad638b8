package obvatia.exceptions;

import obvatia.bl.POUpdateInfo;

/**
 * The record was changed by another user since it was read; carries who changed it and when.
 */
public class RecordChangedException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final POUpdateInfo poUpdateInfo;

    public RecordChangedException(POUpdateInfo poUpdateInfo) {
        this(poUpdateInfo, "");
    }

    public RecordChangedException(POUpdateInfo poUpdateInfo, String message) {
        super(message, String.valueOf(poUpdateInfo));
        this.poUpdateInfo = poUpdateInfo;
    }

    public POUpdateInfo getPOUpdateInfo() {
        return poUpdateInfo;
    }
}
