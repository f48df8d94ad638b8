/*
 * Persistent audio clip: raw bytes in sound, the format values encoding, sample rate, sample size,
 * channels, frame size, frame rate and byte order, and a file name. Each value is stored and
 * returned as given, with no check that the format matches the bytes.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class Sound extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int frameLength;

	private boolean bigEndian;
	private int channels;
	/**
	 * An int code; this class does not map it to any audio format object.
	 */
	private int encoding;
	private String fileName;
	private float frameRate;
	private int frameSize;
	private float sampleRate;
	private int sampleSizeInBits;
	/**
	 * Shared with the caller both ways: setSound and getSound pass the same array instance, so
	 * later writes to it show in this object.
	 */
	private byte[] sound;

	public Sound() {
	}

	public Sound(long id) {
		super(id);
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public String getFileName() {
		return fileName;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public float getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(float sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}

	public void setSampleSizeInBits(int sampleSizeInBits) {
		this.sampleSizeInBits = sampleSizeInBits;
	}

	public byte[] getSound() {
		return sound;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSound(byte[] sound) {
		this.sound = sound;
	}

	public void setFrameLength(int frameLength) {
		this.frameLength = frameLength;
	}
}
