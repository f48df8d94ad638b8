package obvatia.scan.multiread.view.infopanel;

import java.awt.Dimension;
import java.awt.Font;

/**
 * The fonts and panel sizes of the information panels of the multi-read screens: plain captions
 * and large bold values that can be read from a distance.
 */
public class MultiReadLabelsFont {

	private static final String FAMILY = "Dialog";

	public Font getLabelFont() {
		return new Font(FAMILY, Font.PLAIN, 18);
	}

	public Font getProgressLabelValueFont() {
		return new Font(FAMILY, Font.BOLD, 48);
	}

	public Font getLabelApprovedRejectedValueFont() {
		return new Font(FAMILY, Font.BOLD, 28);
	}

	public Font getTagsScannedLabelFont() {
		return new Font(FAMILY, Font.PLAIN, 18);
	}

	public Font getTagsScannedValueLabelFont() {
		return new Font(FAMILY, Font.BOLD, 48);
	}

	public Font getreaderStatusFont() {
		return new Font(FAMILY, Font.BOLD, 22);
	}

	public Font getStackCheckProcessInfoLabelFontFont() {
		return new Font(FAMILY, Font.PLAIN, 18);
	}

	public Dimension getProcessScanInfoPanelPreferredDimension() {
		return new Dimension(320, 220);
	}

	public Dimension getProcessScanInfoStackCheckPanelPreferredDimension() {
		return new Dimension(320, 400);
	}

	public Dimension getReaderScanInfoPanelDimension() {
		return new Dimension(320, 180);
	}
}
