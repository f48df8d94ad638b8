/*
 * Builds a dialog with the title label at the top, a toolbar holding only an exit button, and a
 * centre panel that subclasses supply by overriding createCenterPanel. The constructor calls
 * createControls and then paintDialog before the optional show. Because these hooks run from the
 * superclass constructor, subclass fields are not yet initialised when they run. Escape and the
 * exit button both close the dialog, and dispose unregisters the toolbar from ABSSettings.
 */
package obvatia.swing;

import obvatia.forms.MainFrame;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class JABSSimpleInquiryDialog extends JDialog {
	
	protected JABSFaddingLabel lblFaddingLabel;
	protected JABSExitButton btnExit;
	protected JPanel panel;
	protected JABSScrollableToolBar toolBar;
	
	/**
	 * Bound to Escape through the exit button's input map.
	 */
	private AbstractAction cancelAction = new AbstractAction("cancel") {
		public void actionPerformed(ActionEvent e) {
			closeDialog();
		}
	};
	
	/**
	 * Creates a new dialog owned by the main frame.
	 */
	public JABSSimpleInquiryDialog() {
		this(MainFrame.getInstance());
	}
	
	public JABSSimpleInquiryDialog(Frame frame) {
		this(frame,true);
	}

	/**
	 * Pass false for makeVisible to adjust the dialog before showing it.
	 */
	public JABSSimpleInquiryDialog(Frame frame, boolean makeVisible) {
		super(frame);
		setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
		createControls();
		paintDialog();
		if (makeVisible) {
			setVisible(true);
		}
	}

	protected void createCenterPanel() {
		panel = new JPanel();
	}

	protected void createControls() {
		lblFaddingLabel = new JABSFaddingLabel();
		btnExit = new JABSExitButton(true);
		// Fires on Escape release anywhere in the focused window, not only when the button has
		// focus.
		btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke
						.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
						"cancel");
		// The action's Name value is "cancel", which matches the input-map key above.
		btnExit.getActionMap().put(cancelAction.getValue("Name"),
				cancelAction);
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		
		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnExit);
		toolBar = new JABSScrollableToolBar(listToolBar);
		// Registered here and removed in dispose, so the settings object does not keep a reference
		// to a closed dialog.
		ABSSettings.getInstance().addABSSettingsListener(toolBar);		
		// Runs last so that overrides can use the label, button and toolbar.
		createCenterPanel();
	}

	protected void paintDialog() {
		getContentPane().setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(toolBar, BorderLayout.NORTH);
		centerPanel.add(panel, BorderLayout.CENTER);
		getContentPane().add(lblFaddingLabel, BorderLayout.NORTH);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
	}

	public void closeDialog() {
		dispose();
	}
	
	/**
	 * Unregisters the toolbar before disposing, whether closeDialog or dispose is called.
	 */
	public void dispose() {
		ABSSettings.getInstance().removeABSSettingsListener(toolBar);		
		super.dispose();
	}
	
	/**
	 * Mirrors the title into the label at the top of the dialog.
	 */
	public void setTitle(String title){
		super.setTitle(title);
		lblFaddingLabel.setText(title);
	}
	
}
