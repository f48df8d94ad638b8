/*
 * Dialog that asks for a reference and a comment next to a process name. The caller sets the
 * read-only process field, labels and button text through the setters, then reads getReference,
 * getComment and wasCanceled. OK starts disabled and is enabled when the reference field loses
 * focus holding text that is not blank and not exactly "?"; actionOk applies the same rule again.
 * Cancel records the cancellation and disposes the dialog, and the static addEscapeListener lets
 * Escape hide and dispose any ABSSelectionDialog.
 */
package obvatia.forms.applicationaccess;

import obvatia.forms.ABSSelectionDialog;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class RunDBScriptForm extends ABSSelectionDialog {
	transient ABSResourceBundle res;
	private JLabel lblProcess;
	private JLabel lblReference;
	private JLabel lblComment;
	private JABSTextField txtProcess;
	private JABSTextField txtReference;
	private JABSTextArea txtComment;
	/**
	 * Set to true only by actionCancel; closing through addEscapeListener leaves it false.
	 */
	private boolean cancelledAction;

	public RunDBScriptForm(Frame frame){
		this(frame,false,false,"");
	}

	public RunDBScriptForm(Frame frame, boolean showImediately, boolean modal, String title){
		super(frame, showImediately, modal, title);
	}

	public boolean actionOk() {
		// Whitespace is removed before the length test, so "  " becomes "" and is rejected, while
		// "a1" passes.
		if(txtReference.getText().replaceAll("\\s+", "").length() < 1 || txtReference.getText().equals("?")){
			JOptionPane.showMessageDialog(this, res.getString("msgReferenceNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public void actionCancel() {
		cancelledAction = true;
		this.dispose();

	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

		cancelledAction = false;
		// OK stays disabled until the focus handler below finds a usable reference.
		btnOk.setEnabled(false);

		//Initialize components
		lblProcess = new JLabel();
		lblProcess.setText(res.getString("lblProcess"));
		lblReference = new JLabel();
		lblReference.setText(res.getString("lblReference"));
		lblComment = new JLabel();
		lblComment.setText(res.getString("lblComment"));

		txtProcess = new JABSTextField();
		txtProcess.setEditable(false);
		txtProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtReference = new JABSTextField();
		txtReference.setNotNull(true);
		txtReference.setEditable(true);
		txtReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtReference.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e){

			}

			public void focusLost(FocusEvent e){
				// Only a focus loss updates the button, so after typing, OK changes state only
				// once the field loses focus.
				if(txtReference.getText().replaceAll("\\s+", "").length() < 1 || txtReference.getText().equals("?")){
					btnOk.setEnabled(false);
				}
				else{
					btnOk.setEnabled(true);
				}
			}
		});

		txtComment = new JABSTextArea(20, 50);
		txtComment.setEditable(true);
		mainPanel = new ABSGridBagPanel();

		JScrollPane scrollPane = new JScrollPane(txtComment);
		scrollPane.setPreferredSize(new Dimension(50,50));

		int row = 1;
		mainPanel.addComponent(lblProcess, row, 1);
		mainPanel.addFilledComponent(txtProcess, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblReference, row, 1);
		mainPanel.addFilledComponent(txtReference, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		// The extra increment leaves an empty row before the comment.
		row++;
		mainPanel.addComponent(lblComment, row, 1);
		// The scroll pane spans 2 columns and 2 rows and fills both directions; its 50x50
		// preferred size leaves sizing to the layout.
		mainPanel.addFilledComponent(scrollPane, row++, 2, 2, 2, GridBagConstraints.BOTH);

		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
	}

	public static void addEscapeListener(final ABSSelectionDialog dialog){
		ActionListener escListener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dialog.setVisible(false);
				dialog.dispose();
			}
		};
		// Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever component
		// has focus.
		dialog.getRootPane().registerKeyboardAction(escListener,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public void setTxtProcess(String text){
		// The field is created in initializeMainPanel, so this and the other setters must be
		// called after it.
		txtProcess.setText(text);
	}

	public void setBtnOkText(String text){
		btnOk.setText(text);
		btnOk.setToolTipText(text);
	}

	public boolean wasCanceled(){
		return cancelledAction;
	}

	public void setProcessLabel(String text){
		lblProcess.setText(text);
	}

	public void setFocus(){
		txtReference.requestFocusInWindow();
	}

	public String getReference(){
		return txtReference.getText();
	}

	public String getComment(){
		return txtComment.getText();
	}

}
