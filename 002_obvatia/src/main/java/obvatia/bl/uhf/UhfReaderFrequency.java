/*
 * A serializable value for one frequency of a reader, not a PersistentObject: an active flag plus
 * a channel index and a frequency, both typed as Object.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

public class UhfReaderFrequency implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Object channelIndex;
	private Object frequency;

	public UhfReaderFrequency() {
	}

	public boolean isActive() {
		return active;
	}

	public Object getChannelIndex() {
		return channelIndex;
	}

	public Object getFrequency() {
		return frequency;
	}
}
