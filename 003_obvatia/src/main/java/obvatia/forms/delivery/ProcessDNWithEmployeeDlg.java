/*
 * Modal dialog that asks the user to pick an employee and then choose OK, OK and print, or cancel.
 * initializeMainPanel builds the employee search field, reads the secret-employee-number setting
 * and preselects the logged-in user's employee when the field can find it. paintSouthPanel adds
 * the extra OK and print button between the inherited OK and Cancel buttons. Each button handler
 * stores one of the ACTION_ constants before ending the dialog, and the caller afterwards reads
 * getSelectedAction and getSelectedEmployee. Both OK paths run validateFields first and leave the
 * dialog open if it fails.
 */
package obvatia.forms.delivery;

import obvatia.bl.plant.Employee;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProcessDNWithEmployeeDlg extends ABSSelectionDialog {

	/**
	 * Values stored in action; the caller compares getSelectedAction against these to know which
	 * button ended the dialog.
	 */
	public final static int ACTION_OK = 1;
	public final static int ACTION_OK_AND_PRINT = 2;
	public final static int ACTION_CANCEL = 3;

	ABSResourceBundle res;

	/** Selected action */
	private int action;

	// Elementy GUI
	private JABSButton btnOkAndPrint;
	private JLabel lblEmployee;
	private JABSEmployeeSearchField srfEmployee;

	protected PropertyChangeListener propertyChangeListener;

	public ProcessDNWithEmployeeDlg() {
		this(MainFrame.getInstance(), 0);
	}

	/**
	 * Konstruktor okna
	 * 
	 * @param f
	 *            - okno wywołujące - okno nadrzędne
	 */
	public ProcessDNWithEmployeeDlg(Frame f, int noOfContainers) {
		super(f, false);
		setLocationRelativeTo(f);
		setTitle(res.getString("titleDlg"));
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// closed.
		setModal(true); // okno modalne - nie pozwoli na inne zdarzenia w systemie
	}

	public void setVisible(boolean visible) {
		// The focus request is queued before the blocking modal setVisible call, so it runs on the
		// event thread once the dialog is shown.
		SwingUtilities.invokeLater(() -> srfEmployee.grabFocus());
		super.setVisible(visible);
	}

	/**
	 * Inicjalizacja głównej części okna np. pola edytowalne
	 * 
	 * @throws Exception
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// wczytanie zasobów do mapy - zasoby w zależności od komputera mogą być inne np. dla innych języków
		res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

		lblEmployee = new JLabel();
		lblEmployee.setText(res.getString("lblEmployee_Text"));

		// If either server call fails, the error is handled and the defaults stay: no secret
		// numbers and no preselected employee.
		boolean secretEmplyeeNumber = false;
		Employee systemUserEmployee = null;
		try {
			secretEmplyeeNumber = ProxyAppServer.getInstance().getBooleanSettingValue("SECRETEMPLOYEENUMBER");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			systemUserEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		srfEmployee = new JABSEmployeeSearchField("MaintainPackingDelnotes");
		// With the secret-number setting on, the field cannot be searched and accepts an asterisk.
		if (secretEmplyeeNumber) {
			srfEmployee.setSearchable(false);
			srfEmployee.setAllowAsterix(true);
		}
		srfEmployee.setNotNull(true);
		srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfEmployee.setFilterForActivePlantAndDialog(true);
		lblEmployee.setLabelFor(srfEmployee);

		// The user's own employee is preselected only if the field can resolve that employee
		// number as a code. The number is also stored as the editor's saved secret value.
		if (systemUserEmployee != null
				&& srfEmployee.getPersistentObjectForCode(String.valueOf(systemUserEmployee.getEmployeeNumber()), false) != null) {
			srfEmployee.setPersistentObject(systemUserEmployee);
			((JABSStringTextField) srfEmployee.getEditor().getEditorComponent()).setSavedSecretValue(String.valueOf(systemUserEmployee
					.getEmployeeNumber()));
		}

		// utworzenie panelu, gdzie umieszczone zostaną pola i do niego dołączony zostanie panel z tytułem okna
		// umieszczony w absSelectionDialog
		mainPanel = new ABSGridBagPanel();
		int idx = 1;
		mainPanel.addComponent(lblEmployee, idx, 1);
		mainPanel.addComponent(srfEmployee, idx, 2, 1, 1);

	}

	/**
	 * Each call also takes titleFaddingLabel out of the content pane, so this dialog shows no
	 * fading title label.
	 */
	public void setTitle(String title) {
		super.setTitle(title);
		// remove titleFaddingLabel
		getContentPane().remove(titleFaddingLabel);
	}

	@Override
	protected void paintSouthPanel() {
		// Uses a local bundle that shadows the res field.
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

		btnOkAndPrint = new JABSButton(false);
		btnOkAndPrint.setText(res.getString("OK_Print"));
		btnOkAndPrint.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Okplus.gif"));
		btnOkAndPrint.addActionListener(ev -> actionOkAndPrintPressed());
		btnOkAndPrint.setPreferredSize(new Dimension(120, 35));

		southPanel = new JPanel();

		southPanel.add(btnOk);
		southPanel.add(btnOkAndPrint);
		southPanel.add(btnCancel);
	}

	/**
	 * Records the print choice and ends the dialog through the superclass cancel handling, so only
	 * action tells the caller it was not a cancel.
	 */
	public boolean actionOkAndPrintPressed() {
		if (!validateFields())
			return false;
		action = ACTION_OK_AND_PRINT;
		super.actionCancel();
		return true;
	}

	@Override
	public boolean actionOk() {
		if (!validateFields())
			return false;
		action = ACTION_OK;
		super.actionCancel();
		return false;
	}

	@Override
	public void actionCancel() {
		action = ACTION_CANCEL;
		super.actionCancel();
	}

	private boolean validateFields() {
		// Walidacje
		if (srfEmployee.getSelectedEmployee() == null) {
			// With no employee selected, the message appears only when the text is null or "?".
			// Any other text still fails validation but shows no message.
			if (srfEmployee.getText() == null || "?".equals(srfEmployee.getText()))
				JOptionPane.showMessageDialog(this, res.getString("msgEmployeeMustBeFilled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public int getSelectedAction() {
		return action;
	}

	public Employee getSelectedEmployee() {
		return srfEmployee.getSelectedEmployee();
	}
}
