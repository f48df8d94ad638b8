package obvatia.forms.ors;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Employee;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Cancels OR packs: the packs (ID and charge number pairs) are set before the dialog shows; the
 * user gives the employee and the reason, and the grid that asked is loaded again afterwards.
 */
public class ORPackStatusControlCancelPacksDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	private final JABSTablePanel table;
	private final SelectionCriteria selectionCriteria;
	private final JTextComponent idCodeField;
	private final JABSRedisplayField txtProduct = new JABSRedisplayField();
	private final JABSEmployeeSearchField srfEmployee = new JABSEmployeeSearchField("ORPackStatusControlForm");
	private final ReasonCodeComboBox cmbReasonCode;
	private List<List<Object>> idsToCancel;

	public ORPackStatusControlCancelPacksDlg(Frame frame, String title, boolean modal, JABSTablePanel table) {
		this(frame, title, modal, table, false, null, null);
	}

	public ORPackStatusControlCancelPacksDlg(Frame frame, String title, boolean modal, JABSTablePanel table,
			boolean disconnect, SelectionCriteria sc) {
		this(frame, title, modal, table, disconnect, sc, null);
	}

	/**
	 * @param disconnect taken as the undo out-scan form passes it; the packs are cancelled either
	 *            way
	 * @param sc the rows the grid loads again after the cancel, null for its last selection
	 * @param idCodeField the ID code field that is cleared for the next scan, null for none
	 */
	public ORPackStatusControlCancelPacksDlg(Frame frame, String title, boolean modal, JABSTablePanel table,
			boolean disconnect, SelectionCriteria sc, JTextComponent idCodeField) {
		super(frame, title, modal);
		this.table = table;
		this.selectionCriteria = sc;
		this.idCodeField = idCodeField;
		cmbReasonCode = initCmbReasonCode();
		cmbReasonCode.setNotNull(true);
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblProduct")), 1, 1);
		panel.addComponent(txtProduct, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblEmployee")), 2, 1);
		panel.addComponent(srfEmployee, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblReasonCode")), 3, 1);
		panel.addComponent(cmbReasonCode, 3, 2);
		JButton btnOk = new JButton(res.getString("btnOk"));
		btnOk.addActionListener(e -> actionOk());
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/** @return the combo of the reasons a pack may be cancelled for; a caller may limit them */
	public ReasonCodeComboBox initCmbReasonCode() {
		return ReasonCodeComboBox.createComboBox();
	}

	/** @param ids pairs of pack ID (Long) and charge number (String) */
	public void setIDsToCancel(List<List<Object>> ids) {
		this.idsToCancel = ids;
	}

	public void setProductInfoToCancel(String productCode, String productDescription) {
		txtProduct.setText(productCode == null ? "" : productCode, productDescription);
	}

	private void actionOk() {
		Employee employee = srfEmployee.getSelectedEmployee();
		ReasonCode reason = (ReasonCode) cmbReasonCode.getSelectedItem();
		if (employee == null || reason == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgEmployeeAndReasonRequired"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			ProxyAppServer.getInstance().getOrsMgr().cancelPacks(null, idsToCancel, reason.getID(), employee.getID());
			setVisible(false);
			if (selectionCriteria != null) {
				table.populate(selectionCriteria);
			} else {
				table.populate();
			}
			if (idCodeField != null) {
				idCodeField.setText("");
				idCodeField.requestFocus();
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
