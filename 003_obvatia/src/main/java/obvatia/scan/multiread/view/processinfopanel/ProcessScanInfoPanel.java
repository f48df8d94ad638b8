package obvatia.scan.multiread.view.processinfopanel;

import obvatia.scan.multiread.view.infopanel.MultiReadLabelsFont;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class ProcessScanInfoPanel.
 */
public class ProcessScanInfoPanel extends GenericProcessScanInfoPanel {

	/** The local process scan info panel1. */
	private JPanel localProcessScanInfoPanel1;

	/** The local process scan info panel2. */
	private JPanel localProcessScanInfoPanel2;

	/**
	 * Holds the rejected row, placed at the bottom of the panel.
	 */
	private JPanel localProcessScanInfoPanel3;
	
	/** The lbl validation progress. */
	private JLabel lblValidationProgress;

	/** The lbl validation progress value. */
	private JLabel lblValidationProgressValue;

	/** The lbl approved. */
	private JLabel lblApproved;

	/** The lbl approved value. */
	private JLabel lblApprovedValue;

	private JLabel lblRejected;

	private JLabel lblRejectedValue;
	
	/**
	 * Instantiates a new process scan info panel.
	 */
	public ProcessScanInfoPanel() {
		super();
		this.setLayout(new BorderLayout());
		this.initialize();
	}

	/**
	 * Creates the GUI.
	 */
	private void initialize() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		MultiReadLabelsFont multiReadLabelsFont = new MultiReadLabelsFont(); 

		localProcessScanInfoPanel1 = new JPanel(new BorderLayout());
		// The rows are transparent so the colour set by setBackgroundColor shows through the whole
		// panel.
		localProcessScanInfoPanel1.setOpaque(false);
		localProcessScanInfoPanel2 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel2.setOpaque(false);
		localProcessScanInfoPanel3 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel3.setOpaque(false);

		lblValidationProgress = new JLabel(res.getString("lblValidation"));
		lblValidationProgress.setFont(multiReadLabelsFont.getLabelFont());
		// The value labels start at the same text that clearPanel puts back: 0% and 0.
		lblValidationProgressValue = new JLabel("0%");
		lblValidationProgressValue.setFont(multiReadLabelsFont.getProgressLabelValueFont());

		lblApproved = new JLabel(res.getString("lblApproved"));
		lblApproved.setFont(multiReadLabelsFont.getLabelFont());
		lblApprovedValue = new JLabel("0");
		lblApprovedValue.setFont(multiReadLabelsFont.getLabelApprovedRejectedValueFont());
		
		lblRejected = new JLabel(res.getString("lblRejected"));
		lblRejected.setFont(multiReadLabelsFont.getLabelFont());
		lblRejectedValue = new JLabel("0");
		lblRejectedValue.setFont(multiReadLabelsFont.getLabelApprovedRejectedValueFont());


		localProcessScanInfoPanel1.add(lblValidationProgress, BorderLayout.WEST);
		localProcessScanInfoPanel1.add(lblValidationProgressValue, BorderLayout.EAST);

		localProcessScanInfoPanel2.add(lblApproved, BorderLayout.WEST);
		localProcessScanInfoPanel2.add(lblApprovedValue, BorderLayout.EAST);

		localProcessScanInfoPanel3.add(lblRejected, BorderLayout.WEST);
		localProcessScanInfoPanel3.add(lblRejectedValue, BorderLayout.EAST);
		this.add(localProcessScanInfoPanel1, BorderLayout.NORTH);
		this.add(localProcessScanInfoPanel2, BorderLayout.CENTER);
		this.add(localProcessScanInfoPanel3, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		this.setPreferredSize(multiReadLabelsFont.getProcessScanInfoPanelPreferredDimension());
	}

	/**
	 * Sets the percentage value.
	 *
	 * @param percentage the new percentage value
	 */
	public void setPercentageValue(int percentage) {
		// No range check; the number is shown as given, so 150 shows as "150%".
		lblValidationProgressValue.setText(percentage + "%");
	}

	/**
	 * Sets the rejected value.
	 *
	 * @param rejected the new rejected value
	 */
	public void setRejectedValue(long rejected) {
		lblRejectedValue.setText(String.valueOf(rejected));
	}
	
	/**
	 * Sets the approved value.
	 *
	 * @param approved the new approved value
	 */
	public void setApprovedValue(long approved) {
		lblApprovedValue.setText(String.valueOf(approved));
	}

	/**
	 * Sets the background color.
	 *
	 * @param color
	 *            the new background color
	 */
	public void setBackgroundColor(Color color) {
		// Only this panel's background changes; the row panels stay transparent and let it show.
		this.setBackground(color);
	}

	/**
	 * Sets the labels foreground.
	 *
	 * @param color
	 *            the new labels foreground
	 */
	public void setLabelsForeground(Color color) {
		lblValidationProgress.setForeground(color);
		lblValidationProgressValue.setForeground(color);
		lblApproved.setForeground(color);
		lblApprovedValue.setForeground(color);
		lblRejected.setForeground(color);
		lblRejectedValue.setForeground(color);
	}

	/**
	 * Returns the panel to its starting look: zero values and black text.
	 */
	@Override
	public void clearPanel() {
		this.setPercentageValue(0);
		this.setRejectedValue(0);
		this.setApprovedValue(0);
		// A null background makes the panel take its colour from its parent again.
		this.setBackground(null);
		this.setLabelsForeground(Color.BLACK);
	}

}
