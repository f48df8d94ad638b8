/*
 * Persistent supplier document holding the file content as a byte array, together with its name, a
 * type number, a start date and the owning supplier's ID as a plain long rather than a Supplier
 * reference.
 */
package obvatia.bl.product;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class SupplierDocument extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The array itself is stored and returned, not copied, so edits made through getDocument
	 * change this object's content.
	 */
	private byte[] document;
	private String documentName;
	private int documentType;
	private Date startDate;
	private long supplierID;

	public SupplierDocument() {
	}

	public byte[] getDocument() {
		return document;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public long getSupplierID() {
		return supplierID;
	}

	/** reads the document file into this document */
	public void buidDocumentFromFile(File file) throws IOException {
		// Reads the whole file into a new array and replaces any earlier content; if the read
		// throws IOException, the old content stays.
		document = Files.readAllBytes(file.toPath());
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}
}
