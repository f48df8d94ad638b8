/*
 * An 80 by 80 touch screen button with the Cancel icon and the big button font.
 */
package obvatia.ts;

import obvatia.util.ABSIconProvider;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Big touch screen button that cancels.
 */
public class ButtonCancel extends JButton {

	public ButtonCancel() {
		setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		setFont(TSSettings.BUTTON_BIG_FONT);
		setPreferredSize(new Dimension(80, 80));
		// Clicking it leaves keyboard focus where it was.
		setFocusable(false);
	}
}
