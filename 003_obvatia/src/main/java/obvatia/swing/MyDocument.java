package obvatia.swing;

import java.awt.event.KeyEvent;

import javax.swing.text.PlainDocument;

/**
 * Document of the ObvaTia text fields; subclasses filter what may be typed.
 */
public class MyDocument extends PlainDocument {

	public MyDocument() {
		super();
	}

	/**
	 * @return whether the key may change the text; the plain document accepts every key
	 */
	public boolean isKeyValid(KeyEvent key) {
		return true;
	}
}
