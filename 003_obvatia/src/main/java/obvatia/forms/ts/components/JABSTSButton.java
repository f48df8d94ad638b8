package obvatia.forms.ts.components;

import obvatia.forms.ts.TSUtils;
import obvatia.swing.button.JABSButton;

import java.awt.Dimension;

/**
 * Button of the touch screen client: large, with the touch screen font, so it can be pressed with
 * a finger.
 */
public class JABSTSButton extends JABSButton {

	private static final long serialVersionUID = 1L;

	public static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(200, 60);

	public JABSTSButton() {
		this("");
	}

	public JABSTSButton(String text) {
		super(text);
		setPreferredSize(BUTTON_PREFERRED_SIZE);
		setFont(TSUtils.FIELD_PREFERRED_FONT);
		setFocusable(false);
	}
}
