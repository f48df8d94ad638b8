package obvatia.util;

import java.awt.Color;

/**
 * The colours of the program's look: status colours of fields and labels, table colours and the
 * gradients of the side bar.
 */
public final class ABSStyleProperties {

	public static final Color NEW_GREEN_COLOR = new Color(0x8F, 0xD1, 0x7E);
	public static final Color NEW_RED_COLOR = new Color(0xF2, 0x7B, 0x74);
	public static final Color NEW_YELLOW_COLOR = new Color(0xFF, 0xE8, 0x7C);
	public static final Color NEW_CARROT_COLOR = new Color(0xF3, 0x9C, 0x4A);
	public static final Color NEW_PURPLE_COLOR = new Color(0xB3, 0x8B, 0xD9);
	public static final Color MULTIREAD_GREEN = new Color(0x5C, 0xB8, 0x5C);
	public static final Color BACKGROUND_GREY = new Color(0xEE, 0xEE, 0xEE);
	public static final Color DARK_GREY = new Color(0x60, 0x60, 0x60);
	public static final Color freshBlue = new Color(0x3A, 0x8F, 0xD9);
	public static final Color freshGrey = new Color(0xD6, 0xD9, 0xDC);
	public static final Color tableAlternateColor = new Color(0xF2, 0xF6, 0xFA);
	public static final Color tableGridColor = new Color(0xD0, 0xD0, 0xD0);
	public static final Color tableRejectFromCustomerColor = new Color(0xFF, 0xD2, 0xD2);

	private ABSStyleProperties() {
	}

	public static Color getGradientStartColor() {
		return new Color(0xFA, 0xFB, 0xFC);
	}

	public static Color getGradientEndColor() {
		return new Color(0xD9, 0xE2, 0xEC);
	}

	/** The colour a fading label starts from. */
	public static Color getFaddingBaseColor() {
		return freshBlue;
	}
}
