package obvatia.scan.multiread.view.processinfopanel;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * The Abstract class GenericProcessScanInfoPanel
 */
public abstract class GenericProcessScanInfoPanel extends JPanel {

	/**
	 * Creates a new instance of GenericProcessScanInfoPanel.
	 */
	public GenericProcessScanInfoPanel() {
		// Subclasses set their own layout and contents; this base class adds none.
		super();
	}

	/**
	 * Sets the percentage value.
	 *
	 * @param percentage the new percentage value
	 */
	public abstract void setPercentageValue(int percentage);

	/**
	 * Sets the rejected value.
	 *
	 * @param rejected the new rejected value
	 */
	public abstract void setRejectedValue(long rejected);

	/**
	 * Sets the approved value.
	 *
	 * @param approved the new approved value
	 */
	public abstract void setApprovedValue(long approved);

	/**
	 * Sets the background color.
	 *
	 * @param color the new background color
	 */
	public abstract void setBackgroundColor(Color color);

	/**
	 * Sets the labels foreground.
	 *
	 * @param color the new labels foreground
	 */
	public abstract void setLabelsForeground(Color color);

	/**
	 * Clear panel.
	 */
	public abstract void clearPanel();

}
