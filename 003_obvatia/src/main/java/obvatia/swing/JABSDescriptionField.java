package obvatia.swing;

import obvatia.bl.DescriptionObject;

/**
 * Text field for the description of an object in the user's language (or one line of a
 * description of several lines). It hands back the description object with the typed text, new
 * ones flagged 'I' and changed ones 'U', so the object saves them.
 */
public class JABSDescriptionField extends JABSStringTextField {

	private DescriptionObject descriptionObject;
	/** the line of the description shown, -1 for the whole description */
	private int line = -1;

	public JABSDescriptionField() {
		super();
	}

	public void setDescriptionObject(DescriptionObject descriptionObject) {
		this.descriptionObject = descriptionObject;
		this.line = -1;
		setText(descriptionObject == null ? "" : descriptionObject.getDescription());
	}

	/**
	 * Shows one line of a description of several lines.
	 */
	public void setDescriptionObjectFromList(DescriptionObject descriptionObject, int line) {
		this.descriptionObject = descriptionObject;
		this.line = line;
		String text = "";
		if (descriptionObject != null && descriptionObject.getDescriptionList() != null
				&& line < descriptionObject.getDescriptionList().size()) {
			text = descriptionObject.getDescriptionList().get(line);
		}
		setText(text);
	}

	/**
	 * @return the description with the typed text, in the user's language when it is new
	 */
	public DescriptionObject getDescriptionObject() {
		String text = getText();
		if (descriptionObject == null) {
			descriptionObject = line < 0
					? new DescriptionObject('I', ABSSettings.getCurrentLanguage(), text)
					: new DescriptionObject('I', ABSSettings.getCurrentLanguage(), new java.util.ArrayList<String>());
		}
		String old = line < 0 ? descriptionObject.getDescription()
				: (descriptionObject.getDescriptionList() != null && line < descriptionObject.getDescriptionList().size()
						? descriptionObject.getDescriptionList().get(line) : null);
		if (line < 0) {
			descriptionObject.setDescription(text);
		} else {
			descriptionObject.setDescriptionListAtPos(text, line);
		}
		if (descriptionObject.getDbFlag() != 'I' && !text.equals(old == null ? "" : old)) {
			descriptionObject.setDbFlag('U');
		}
		return descriptionObject;
	}

	/**
	 * @return the description with the typed text, in the given language when it is new
	 */
	public DescriptionObject getDescriptionObject(obvatia.bl.customer.Language language) {
		if (descriptionObject == null) {
			descriptionObject = line < 0 ? new DescriptionObject('I', language, getText())
					: new DescriptionObject('I', language, new java.util.ArrayList<String>());
		}
		return getDescriptionObject();
	}

	public void clearField() {
		descriptionObject = null;
		super.clearField();
	}
}
