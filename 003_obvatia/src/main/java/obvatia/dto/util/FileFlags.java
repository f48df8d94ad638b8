/*
 * Serializable holder of two flags, whether a file is present and whether writing to it is
 * allowed, both false until set through their setters.
 */
package obvatia.dto.util;

import java.io.Serializable;

public class FileFlags implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean filePresent;
	private boolean writeAllowed;

	public FileFlags() {
	}

	public boolean isFilePresent() {
		return filePresent;
	}

	public void setFilePresent(boolean filePresent) {
		this.filePresent = filePresent;
	}

	public boolean isWriteAllowed() {
		return writeAllowed;
	}

	public void setWriteAllowed(boolean writeAllowed) {
		this.writeAllowed = writeAllowed;
	}
}
