/*
 * An 80 by 80 touch screen button with the page-up icon and the big button font.
 */
package obvatia.ts;

import obvatia.util.ABSIconProvider;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Big touch screen button that pages up.
 */
public class ButtonUp extends JButton {

	public ButtonUp() {
		setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
		setFont(TSSettings.BUTTON_BIG_FONT);
		setPreferredSize(new Dimension(80, 80));
		// Clicking it leaves keyboard focus where it was.
		setFocusable(false);
	}
}
