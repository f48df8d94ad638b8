package obvatia.swing;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Read-only field that shows a number with a given number of decimals, right aligned.
 */
public class JABSRealRedisplayField extends JABSRealTextField {

	public JABSRealRedisplayField() {
		super();
		init();
	}

	public JABSRealRedisplayField(int columns, int decimals) {
		super(columns, decimals);
		init();
	}

	private void init() {
		setEditable(false);
		setFocusable(false);
		setHorizontalAlignment(JTextField.RIGHT);
		setDisabledTextColor(UIManager.getColor("TextField.foreground"));
	}
}
