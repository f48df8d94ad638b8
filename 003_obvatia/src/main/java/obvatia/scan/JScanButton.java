package obvatia.scan;

import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Button of the scan forms that is also pressed by a key, usually a function key, so that the
 * operator can work with the scanner in one hand and the keyboard in the other. The key works
 * wherever the focus is inside the button's window, also in the ID code field.<br>
 * The key is watched through the keyboard focus manager, so the form must call
 * removeScanButtonListener when it is destroyed.
 */
public class JScanButton extends JButton {

	/** Margin the scan forms give their buttons. */
	public static final Insets BTN_MARGIN = new Insets(2, 2, 2, 2);

	private final int accelerator;

	private final int modifiers;

	private KeyEventDispatcher scanButtonListener;

	/**
	 * @param accelerator
	 *            key code that presses the button, 0 for none
	 * @param text
	 *            button text
	 * @param action
	 *            action performed when the button is pressed
	 */
	public JScanButton(int accelerator, String text, Action action) {
		this(accelerator, 0, text, action);
	}

	/**
	 * @param accelerator
	 *            key code that presses the button, 0 for none
	 * @param modifiers
	 *            modifiers (InputEvent masks) that must be held with the key, 0 for none
	 * @param text
	 *            button text
	 * @param action
	 *            action performed when the button is pressed
	 */
	public JScanButton(int accelerator, int modifiers, String text, Action action) {
		super(action);
		this.accelerator = accelerator;
		this.modifiers = modifiers;
		// The action has no name, so the text is set after it.
		setText(text);
		setFont(ABSScanSettings.BUTTON_FONT);
		setMargin(BTN_MARGIN);
		if (accelerator != 0) {
			setToolTipText(getKeyText() + (text == null ? "" : ": " + text));
			scanButtonListener = new KeyEventDispatcher() {

				public boolean dispatchKeyEvent(KeyEvent e) {
					return pressByKey(e);
				}
			};
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(scanButtonListener);
		}
	}

	/**
	 * Presses the button when its key goes down in the button's window, while the button is shown
	 * and enabled. Other keys go on to normal processing.
	 */
	private boolean pressByKey(KeyEvent e) {
		if (e.getID() != KeyEvent.KEY_PRESSED || e.getKeyCode() != accelerator
				|| (e.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)) != modifiers) {
			return false;
		}
		if (!isShowing() || !isEnabled()) {
			return false;
		}
		Window window = SwingUtilities.getWindowAncestor(this);
		Window keyWindow = SwingUtilities.getWindowAncestor(e.getComponent());
		if (e.getComponent() != window && keyWindow != window) {
			return false;
		}
		e.consume();
		doClick();
		return true;
	}

	private String getKeyText() {
		String keyText = KeyEvent.getKeyText(accelerator);
		return modifiers == 0 ? keyText : KeyEvent.getKeyModifiersText(modifiers) + "+" + keyText;
	}

	/**
	 * Stops watching the button's key. Called by the forms when they are destroyed.
	 */
	public void removeScanButtonListener() {
		if (scanButtonListener != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(scanButtonListener);
			scanButtonListener = null;
		}
	}
}
