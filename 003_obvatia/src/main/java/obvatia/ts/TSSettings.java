package obvatia.ts;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts and colours of the touch screen forms: big buttons, and the highlight of a selected or
 * alarming line.
 */
public final class TSSettings {

	/** font of the big touch screen buttons */
	public static final Font BUTTON_BIG_FONT = new Font(Font.DIALOG, Font.BOLD, 20);
	/** background of a selected (or alarming) line */
	public static final Color TABLE_SEL_COL_BKCOLOR = new Color(200, 0, 0);
	/** text of a selected (or alarming) line */
	public static final Color TABLE_SEL_COL_COLOR = Color.white;

	private TSSettings() {
	}
}
