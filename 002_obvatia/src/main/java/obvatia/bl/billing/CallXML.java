/*
 * Serializable bean that pairs a call number with the raw bytes of a voice message.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class CallXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callNumber;
	private byte[] voiceMessage;

	public CallXML() {
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	/**
	 * Returns the stored array itself, so a caller's changes show in this object.
	 */
	public byte[] getVoiceMessage() {
		return voiceMessage;
	}

	public void setVoiceMessage(byte[] voiceMessage) {
		this.voiceMessage = voiceMessage;
	}
}
