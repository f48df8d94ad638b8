/*
 * A persistent label print engine with a description. Its ID can be given only at construction,
 * and a LabelPrinter refers to one.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LabelPrintEngine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	public LabelPrintEngine(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
