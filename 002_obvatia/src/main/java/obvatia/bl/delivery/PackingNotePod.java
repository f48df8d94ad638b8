/*
 * Holds a document's binary content with its path and a size value, each set separately after
 * construction with an id; the size is not computed from the array, so the two can differ unless
 * callers keep them in step.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class PackingNotePod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private byte[] binaryContentData;
	private String documentPath;
	private long documentSize;

	public PackingNotePod(long id) {
		super(id);
	}

	public void setBinaryContentData(byte[] binaryContentData) {
		this.binaryContentData = binaryContentData;
	}

	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}

	public void setDocumentSize(long documentSize) {
		this.documentSize = documentSize;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getBinaryContentData() {
		return binaryContentData;
	}

	public String getDocumentPath() {
		return documentPath;
	}

	public long getDocumentSize() {
		return documentSize;
	}
}
