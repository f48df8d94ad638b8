package obvatia.scan;

import javax.swing.JLabel;

/**
 * Label placed before an ID code field of the scan forms, in the ID code font.
 */
public class JIDCodeLabel extends JLabel {

	public JIDCodeLabel() {
		setFont(ABSScanSettings.IDCODE_FONT);
	}
}
