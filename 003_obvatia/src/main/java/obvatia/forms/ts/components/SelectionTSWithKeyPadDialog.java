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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Base class for touch screen forms.<br>
 * Width : 1000px, Height : 800px
 * with keypad
 */
public abstract class SelectionTSWithKeyPadDialog extends JDialog {

	public static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(200, 45);
	/** Dialog's width. */
	public static final int DIALOG_WIDTH = 1000;
	/** Dialog's height. */
	public static final int DIALOG_HEIGHT = 800;
	public static final int FONT_SIZE = 30;

	private JABSFaddingLabel titleFadingLabel;
	private TSKeyPad kp;
	private JABSButton btnCancel;
	private double dialogWidth;

	public SelectionTSWithKeyPadDialog(Frame f) {
		super(f, true);
		final ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
		this.setIconImage(iconlogo.getImage());

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		// The size must be set before centering, since centerApplication reads the current size to
		// compute the x offset.
		centerApplication(this);
		// Keypad, title label and cancel button must exist before addComponents places them in the
		// grid.
		initializeComponents();
		addComponents();
	}

	private void addComponents() {
		add(titleFadingLabel, BorderLayout.NORTH);

		final ABSGridBagPanel contentPanel = new ABSGridBagPanel();
		contentPanel.addFilledComponent(getSearchPanel(), 1, 1);
		contentPanel.addFilledComponent(getResultsTable(), 2, 1, 1, 1, 1);
		// The keypad fills row 3 between the results table and the cancel button.
		contentPanel.addFilledComponent(kp, 3, 1, 1, 1, 2);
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

		// With a 1920px screen and a 1000px dialog, x is (1920 - 1000) / 2 = 460; y stays 0.
		p.move((int) (df.getWidth() - dthis.getWidth()) / 2, 0);
		d.setLocation(p);
	}

	public void initializeComponents() {
		// getTitleString and getTSTextField are abstract and run during the superclass
		// constructor, before subclass field initializers.
		setDialogTitle(getTitleString());

		kp = new TSKeyPad();
		// Every keypad action, not only Enter, triggers the subclass search.
		kp.addActionListener(e -> searchAction());
		// The keypad writes into the subclass's text field, so getTSTextField must return a usable
		// field at construction time.
		kp.setInputTextField(this.getTSTextField());
		// Taken from the keypad's preferred width once it is built, so it reflects the keypad
		// layout rather than DIALOG_WIDTH.
		dialogWidth = kp.getPreferredSize().getWidth();
		
		btnCancel = new JABSCancelButton();
		btnCancel.setFont(new Font("Arial", Font.PLAIN, FONT_SIZE));
		btnCancel.setPreferredSize(BUTTON_PREFERRED_SIZE);
		btnCancel.addActionListener(e -> actionClose());
		
	}

	public void actionClose() {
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

	public double getDialogWidth() {
		return dialogWidth;
	}

	public void actionDestroy() {
		if (getResultsTable() != null) {
			getResultsTable().actionDestroy();
		}
		if (kp != null) {
			kp.actionDestroy();
			// References are nulled so repeated actionDestroy calls skip components already
			// destroyed.
			kp = null;
		}
		if (btnCancel != null) {
			btnCancel.actionDestroy();
			btnCancel = null;
		}
	}

	/** Get the touch screen text field configured for the instance of this dialog. */
	public abstract JTextField getTSTextField();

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
	public abstract JPanel getSearchPanel();

	/**
	 * Called when the keypad fires an action.
	 */
	public abstract void searchAction();
}
