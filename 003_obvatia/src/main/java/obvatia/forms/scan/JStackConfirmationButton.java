package obvatia.forms.scan;

import obvatia.swing.button.JABSButton;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Large button of the stack check screen that confirms or restarts a stack: it shows its colour
 * while it can be pressed and the usual button colour while it is disabled.
 */
public class JStackConfirmationButton extends JABSButton {

	private static final long serialVersionUID = 1L;

	private final Color color;

	public JStackConfirmationButton(String text, Color color) {
		super(text);
		this.color = color;
		setOpaque(true);
		setFocusable(false);
		setEnabled(isEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// the colour is set once the constructor has stored it
		if (color != null) {
			setBackground(enabled ? color : UIManager.getColor("Button.background"));
		}
	}
}
