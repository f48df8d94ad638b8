package obvatia.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field that calls {@link #postRemoveOrInsert()} after each change of its text, e.g. to
 * enable a button while the field is filled.
 */
public class JABSStringTextFieldPRI extends JABSStringTextField {

	public JABSStringTextFieldPRI() {
		super();
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				postRemoveOrInsert();
			}

			public void removeUpdate(DocumentEvent e) {
				postRemoveOrInsert();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** hook: the text was changed */
	public void postRemoveOrInsert() {
	}
}
