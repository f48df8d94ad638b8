package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

public class JABSUnmarkAllButton extends JABSButton {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

	/**
	 * Constructor.
	 */
	public JABSUnmarkAllButton() {
		super();
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param withinToolBar
	 *            Indicates weather this button is a part of a tool bar.
	 */
	public JABSUnmarkAllButton(boolean withinToolBar) {
		super(withinToolBar);
		init();
	}

	/**
	 * Gives this button its initial settings.
	 */
	public void init() {
		// Both the label and the tooltip come from the Buttons_Res bundle, so the text follows the
		// bundle's locale and the icon is loaded by classpath path.
		setText(res.getString("btnUnmark_all")); //$NON-NLS-1$
		setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/deselectall.gif")); //$NON-NLS-1$
		setToolTipText(res.getString("btnUnmark_all_ToolTipText"));
	}

}
