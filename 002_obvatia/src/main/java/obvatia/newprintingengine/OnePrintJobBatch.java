package obvatia.newprintingengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A batch whose reports are collected while they are printed and then sent to its printer as
 * one print job, so that no other job comes between them.
 */
public class OnePrintJobBatch extends AbstractPrintBatch {

	private final String printerName;
	private final String dialogCode;
	private final List<String> documents = new ArrayList<String>();

	public OnePrintJobBatch(String printerName, String dialogCode) {
		super(Collections.singleton(printerName));
		this.printerName = printerName;
		this.dialogCode = dialogCode;
	}

	public String getPrinterName() {
		return printerName;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	void addDocument(String document) {
		documents.add(document);
	}

	List<String> getDocuments() {
		return documents;
	}
}
