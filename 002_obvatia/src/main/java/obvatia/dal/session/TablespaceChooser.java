/*
 * Modal dialog that lets the user pick one tablespace name from the list passed to the
 * constructor, and returns the choice through getTablespace. The constructor loads the resource
 * bundle before jbInit, because initialize reads the button texts from it. jbInit then fills the
 * combo box and lays out a message row, the label with the combo box, and the OK/Cancel buttons,
 * after which the window is centred on screen. OK stores the selected item and hides the dialog;
 * Cancel only hides it, so the result stays null.
 */
package obvatia.dal.session;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TablespaceChooser extends JDialog {

	private JLabel lblChooseTablespace;

	private JComboBox cbChooser;

	private JButton btnOK;

	private JButton btnCancel;

	private ABSResourceBundle res = null;

	private ArrayList tsList;

	private String tablespace = null;

	private JLabel message;

	private String labelText;

	public TablespaceChooser(JFrame parent, ArrayList data) {
		// The true flag makes the dialog modal, so a caller that shows it waits until OK or Cancel
		// hides it before reading getTablespace.
		super(parent, true);
		res = ABSResourceBundle.getBundle("FrameServer_Res");
		tsList = data;
		jbInit();
		setTitle(res.getString("msgTSChooserTitle"));
		pack();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int max_width = d.width;
		int max_height = d.height;
		// Centres the window using its packed size: for example, a 1920-pixel-wide screen and a
		// 400-pixel-wide dialog give x = (1920 - 400) / 2 = 760.
		setLocation((max_width - this.getWidth()) / 2,
				(max_height - this.getHeight()) / 2);
	}

	private void jbInit() {
		initialize();
		this.tablespace = null;
		JPanel panelCustomerMessage = new JPanel();
		panelCustomerMessage.add(message);
		JPanel panelGeneral = new JPanel();
		panelGeneral.add(lblChooseTablespace);
		panelGeneral.add(cbChooser);
		JPanel panelOK = new JPanel();
		panelOK.add(btnOK);
		panelOK.add(btnCancel);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panelCustomerMessage,
				java.awt.BorderLayout.NORTH);
		this.getContentPane().add(panelGeneral, java.awt.BorderLayout.CENTER);
		this.getContentPane().add(panelOK, java.awt.BorderLayout.SOUTH);

	}

	private void actionClose() {
		this.setVisible(false);
	}

	private void initialize() {
		cbChooser = new javax.swing.JComboBox();
		initializeComboBox();

		lblChooseTablespace = new javax.swing.JLabel();
		// labelText has not been set yet when the constructor runs this, so the label gets its
		// text only through setLabelMessage.
		lblChooseTablespace.setText(labelText);

		message = new JLabel();

		btnOK = new javax.swing.JButton();
		btnOK.setPreferredSize(new java.awt.Dimension(100, 30));
		btnOK.setMaximumSize(new java.awt.Dimension(100, 30));
		btnOK.setText(res.getString("btnOK"));
		btnOK.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/Ok.gif"));
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With a null or empty list nothing is selected, so OK stores null, the same
				// result as Cancel.
				tablespace = (String) cbChooser.getSelectedItem();
				actionClose();
			}
		});

		btnCancel = new javax.swing.JButton();
		btnCancel.setPreferredSize(new java.awt.Dimension(100, 30));
		btnCancel.setMaximumSize(new java.awt.Dimension(100, 30));
		btnCancel.setText(res.getString("btnCancel"));
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/Cancel.gif"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
	}

	private void initializeComboBox() {
		try {
			ArrayList ar = tsList;
			if (ar != null && ar.size() > 0) {
				Iterator it = ar.iterator();
				while (it.hasNext()) {
					// Each element is cast to String; a non-String element throws, the catch below
					// swallows it, and the entries after it are not added.
					String str = (String) it.next();
					((DefaultComboBoxModel) cbChooser.getModel())
							.addElement(str);
				}
			}
		} catch (Exception e) {
			// errors while filling the list are ignored
		}
	}

	public String getTablespace() {
		return tablespace;
	}

	public void setMessage(String customMessage) {
		message.setText(customMessage);
		// Repacks so the dialog resizes to fit the new text; the window is not centred again.
		pack();
	}

	public void setLabelMessage(String customMessage) {
		this.labelText = customMessage;
		lblChooseTablespace.setText(labelText);
		pack();
	}
}
