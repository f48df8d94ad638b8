package obvatia.swing;

import javax.swing.JLabel;

/**
 * Label of the ObvaTia forms; an access right of 2 (hidden) keeps it invisible.
 */
public class JABSLabel extends JLabel {

	/** 0 full access, 1 read only, 2 hidden; null when no right is set */
	protected Integer accessRight;

	public JABSLabel() {
		super();
	}

	public JABSLabel(String text) {
		super(text);
	}

	public void setAccessRights(Integer accessRight) {
		this.accessRight = accessRight;
	}

	public void setVisible(boolean aFlag) {
		if (accessRight != null) {
			aFlag = aFlag && accessRight.intValue() != 2;
		}
		super.setVisible(aFlag);
	}
}
