package obvatia.comm;

/**
 * One code read by a device (a barcode or a tag's ID code). An event is valid until a filter
 * marks it otherwise and says why in its message. An event without a barcode carries the
 * device's status instead of a code.
 */
public class MultiReadScanEvent {

	private final String barcode;
	private boolean valid = true;
	private String message;
	private boolean containerTag;

	public MultiReadScanEvent(String barcode) {
		this.barcode = barcode;
	}

	public String getBarcode() {
		return barcode;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/** @return why the event is not valid, null while nobody said */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** @return whether the code is a container's tag (set by the tag filter that matched it) */
	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}

	@Override
	public String toString() {
		return barcode + (valid ? "" : " (" + message + ")");
	}
}
