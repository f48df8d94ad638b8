package obvatia.scan.multiread.view.scanbuttons;

import java.awt.Dimension;
import java.awt.Font;

/**
 * The size and font of the large buttons of the multi-read screens, made to be pressed on a
 * touch screen.
 */
public class ScanButtonsDimensionsFactory {

	private static final ScanButtonsDimension SCAN_BUTTONS_DIMENSION = new ScanButtonsDimension(new Dimension(200, 60),
			new Font("Dialog", Font.BOLD, 18));

	private ScanButtonsDimensionsFactory() {
	}

	public static ScanButtonsDimension getScanButtonsDimension() {
		return SCAN_BUTTONS_DIMENSION;
	}

	/**
	 * One button size and font.
	 */
	public static class ScanButtonsDimension {

		private final Dimension scanButtonsDimension;
		private final Font scanButtonsFont;

		public ScanButtonsDimension(Dimension scanButtonsDimension, Font scanButtonsFont) {
			this.scanButtonsDimension = scanButtonsDimension;
			this.scanButtonsFont = scanButtonsFont;
		}

		public Dimension getScanButtonsDimension() {
			return new Dimension(scanButtonsDimension);
		}

		public Font getScanButtonsFont() {
			return scanButtonsFont;
		}
	}
}
