package obvatia.forms.ts.components;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Base class for touchscreen forms.<br>
 * Width : 1000px, Height : 800px
 */
public abstract class SelectionTSDialog extends JDialog {

	public static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(200, 45);
	/** Dialog's width. */
	public static final int DIALOG_WIDTH = 1000;
	/** Dialog's height. */
	public static final int DIALOG_HEIGHT = 800;
	public static final int FONT_SIZE = 30;

	private JABSFaddingLabel titleFadingLabel;
	private JABSButton btnCancel;
	private double dialogWidth;
	
	public SelectionTSDialog(Frame f) {
		super(f, true);
		final ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
		this.setIconImage(iconlogo.getImage());

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The size must be set before centering, since centerApplication reads the current size to
		// compute the x offset.
		setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		centerApplication(this);
		// Components are created before addComponents places them; reversing these calls would add
		// null fields to the layout.
		initializeComponents();
		addComponents();
	}

	private void addComponents() {
		add(titleFadingLabel, BorderLayout.NORTH);

		final ABSGridBagPanel contentPanel = new ABSGridBagPanel();
		contentPanel.addFilledComponent(getHeaderPanel(), 1, 1);
		// The results table takes row 2; row 3 is left empty here, and the cancel button sits in
		// row 4.
		contentPanel.addFilledComponent(getResultsTable(), 2, 1, 1, 1, 1);
		contentPanel.addAnchoredComponent(btnCancel, 4, 1, GridBagConstraints.CENTER);
		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Center the dialog horizontally on the screen, placed at its top edge.
	 */
	public static void centerApplication(JDialog d) {
		Point p = new Point(0, 0);

		Dimension df = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dthis = d.getSize();

		// With a 1920px screen and a 1000px dialog, x is (1920 - 1000) / 2 = 460; y stays 0. A
		// screen narrower than the dialog gives a negative x.
		p.move((int) (df.getWidth() - dthis.getWidth()) / 2, 0);
		d.setLocation(p);
	}

	public void initializeComponents() {
		// getTitleString is abstract and runs here during the superclass constructor, so subclass
		// fields are not yet initialized when it is called.
		setDialogTitle(getTitleString());
		
		btnCancel = new JABSCancelButton();
		btnCancel.setFont(new Font("Arial", Font.PLAIN, FONT_SIZE));
		btnCancel.setPreferredSize(BUTTON_PREFERRED_SIZE);
		btnCancel.addActionListener(e -> actionClose());
		
	}

	public void actionClose() {
		// Child components are released before dispose so the results table and cancel button are
		// cleaned up even though the window closes.
		actionDestroy();
		dispose();
	}

	/**
	 * Set the title for the result dialog and the title for the fading label
	 * 
	 * @param title
	 */
	private void setDialogTitle(final String title) {
		setTitle(title);

		titleFadingLabel = new JABSFaddingLabel();
		titleFadingLabel.setText(title);
		titleFadingLabel.setFont(new Font("Arial", Font.PLAIN, FONT_SIZE));
	}

	/**
	 * Nothing in this class assigns dialogWidth, so this always returns 0.0.
	 */
	public double getDialogWidth() {
		return dialogWidth;
	}
	
	public void actionDestroy() {
		if (getResultsTable() != null) {
			getResultsTable().actionDestroy();
		}
		if (btnCancel != null) {
			btnCancel.actionDestroy();
			// Cleared so a second actionDestroy call skips the button instead of destroying it
			// twice.
			btnCancel = null;
		}
	}
	
	/** Get the title string configured for the instance of this dialog. */
	public abstract String getTitleString();

	/**
	 * Get the results table panel for this dialog.
	 */
	public abstract JABSTablePanelTS getResultsTable();

	/**
	 * Get the panel containing all controls, optional displays and all other
	 * GUI items that may be placed in the top portion of this dialog.
	 */
	public abstract JPanel getHeaderPanel();

}
