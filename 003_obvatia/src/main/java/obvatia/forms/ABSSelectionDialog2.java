package obvatia.forms;

import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Small modal dialog with a title label at the top and Save and Cancel buttons at the bottom;
 * subclasses put their controls in the centre in {@link #jbInit()} (after calling super). Save
 * closes the dialog when {@link #actionsBeforeClosing()} agrees; Cancel and Escape close it.
 */
public abstract class ABSSelectionDialog2 extends JDialog {

	protected JABSButton btnSave = new JABSSaveAndExitButton();
	protected JABSButton btnCancel = new JABSCancelButton();
	protected JABSFaddingLabel lblTitle = new JABSFaddingLabel();

	public ABSSelectionDialog2(Frame frame) {
		super(frame, true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
		});
	}

	/**
	 * Builds the title label and the button panel.
	 */
	public void jbInit() throws Exception {
		getContentPane().setLayout(new BorderLayout());
		if (showFaddingLabel()) {
			getContentPane().add(lblTitle, BorderLayout.NORTH);
		}
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		southPanel.add(btnSave);
		southPanel.add(btnCancel);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		btnSave.addActionListener(e -> actionSave());
		btnCancel.addActionListener(e -> actionCancel());
		getRootPane().setDefaultButton(btnSave);
		getRootPane().registerKeyboardAction(e -> actionCancel(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** @return whether the title is shown as a label above the controls */
	protected boolean showFaddingLabel() {
		return true;
	}

	/** sets the title of the window and of the label */
	public void setTitleDialog(String title) {
		setTitle(title);
		lblTitle.setText(title);
	}

	/**
	 * @return whether the entries allow to close with Save
	 */
	protected boolean actionsBeforeClosing() {
		return true;
	}

	/**
	 * Closes the dialog when the entries allow it.
	 *
	 * @return whether the dialog was closed
	 */
	public boolean actionSave() {
		if (!actionsBeforeClosing()) {
			return false;
		}
		dispose();
		return true;
	}

	/**
	 * Closes the dialog without saving.
	 */
	protected boolean actionCancel() {
		dispose();
		return true;
	}

	/** centres the dialog over its owner, or the screen */
	protected void centerDialog() {
		Dimension size = getSize();
		if (getOwner() != null && getOwner().isShowing()) {
			Point p = getOwner().getLocationOnScreen();
			Dimension owner = getOwner().getSize();
			setLocation(p.x + Math.max(0, (owner.width - size.width) / 2), p.y + Math.max(0, (owner.height - size.height) / 2));
		} else {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
		}
	}
}
