package obvatia.forms.garment;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A picture shown in a scroll pane at its own size: it scrolls by 10 pixels per step and by the
 * visible area less 10 pixels per page.
 */
public class JABSScrollablePicture extends JLabel implements Scrollable {

	private static final int UNIT = 10;

	/** @param icon the picture, null for none yet */
	public JABSScrollablePicture(ImageIcon icon) {
		super(icon);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
		setAutoscrolls(true);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return UNIT;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		int visible = orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
		return Math.max(UNIT, visible - UNIT);
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
