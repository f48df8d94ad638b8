package obvatia.util;

import java.io.Serializable;

/**
 * A file sent to the server: its name, time of last change, size and bytes.
 */
public class ABSFileContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final long lastModified;
	private int size;
	private byte[] data;

	public ABSFileContent(String name, long lastModified) {
		this.name = name;
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public long getLastModified() {
		return lastModified;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
