/*
 * A Swing dialog for moving one client to another customer, department and room, optionally with a
 * new client number, a flag, a presort number and a reason code. The super constructor calls
 * initializeMainPanel, which reads module and setting values from the application server and
 * builds the grid; the constructor then wires listeners and sets initial states. Choosing a target
 * customer in actionPerformed loads its residential settings, which drive the client-number
 * checkbox, the reason code and the presort row; choosing a department reloads the rooms. actionOk
 * runs validateSelections, sends the move to the server and refreshes the client table.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MoveClientDialog extends ABSSelectionDialog implements ActionListener, ItemListener {
	private ABSResourceBundle res;
	private static final String SPACE = " ";
	private static final String EXC = "!";

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblClient;
	private JABSRedisplayField txtClient;

	private JABSFaddingLabel titleMoveTo;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JLabel lblDepartment;
	private DepartmentComboBox cmbDepartment;
	private JLabel lblRoomNumber;
	private DepartmentRoomComboBox cmbDepartmentRoom;
	private JLabel lblClientInvoiceCategory;
	private ClientInvoiceCategoryComboBox cmbClientInvoiceCategory;
	private JLabel lblClientNumber;
	private JABSCheckBox cbNewClientNumber;
	private JABSNumberTextField txtNewClientNumber;
	private JLabel lblUniqueItems;
	private JABSCheckBox cbPutFlag;
	private FlagComboBox cmbFlag;
	private JABSCheckBox cbMoveContactPersons;
	private JLabel lblPresort;
	private JABSNumberTextField txtPresort;

	private Client client;
	private ClientTable tblClient;
	private ReasonCodeComboBox cmbReasonCode;
	private JLabel lblReasonCode;
	// set in initializeMainPanel, which runs from the super constructor
	private boolean hasPWBRENT;
	private boolean hasInternalCalc;
	private int systemSettingPRESORTSIZE;
	/**
	 * Read once while the panel is built: a value above zero turns on the server check for
	 * products missing at the target customer, and its exact value decides whether problems can be
	 * confirmed or refuse the move.
	 */
	private int ssMissingProductsClientMove;

	public MoveClientDialog() throws Exception {
		this(MainFrame.getInstance(), null, null);
	}

	/**
	 * Dialog to move client to another department and / or another customer
	 * 
	 * @param f
	 * @param client
	 * @param tblClient
	 * @throws Exception
	 */
	public MoveClientDialog(java.awt.Frame f, Client client, ClientTable tblClient) throws Exception {
		// res and the fields used below are already set here, because initializeMainPanel runs
		// inside super(f); these fields must keep having no initializers, since field initializers
		// run after super(f) returns and would overwrite them.
		super(f);
		this.setTitle(res.getString("Move_Client"));
		this.client = client;
		this.tblClient = tblClient;
		srfToCustomer.addActionListener(this);
		cmbDepartment.addActionListener(this);
		cbNewClientNumber.addItemListener(this);
		cbPutFlag.addItemListener(this);

		txtNewClientNumber.setEnabled(false);

		cmbFlag.setEnabled(false);
		// The flag list starts disabled and only becomes usable through the cbPutFlag checkbox in
		// itemStateChanged.
		cmbFlag.refresh(4);

		if (client != null) {
			txtCustomer.setText(String.valueOf(client.getCustomer().getNumber()), client.getCustomer().getName());
			txtClient.setText(String.valueOf(client.getClientNumber()), client.getName());
		}

		// These filter calls run after the ones made while the panel was built, so
		// setFilterForDefaultBU(false) here replaces the true set there.
		srfToCustomer.setFilterForDefaultBU(false);

		srfToCustomer.setFilterForBusinessUnit(true);
		srfToCustomer.setFilterForActive(false);

		// Hides the presort row until a target customer that uses presort is chosen; with no
		// customer yet, false is the right starting state.
		layoutPresort(false);
	}

	/**
	 * @see obvatia.forms.ABSSelectionDialog#initializeMainPanel()
	 */
	public void initializeMainPanel() throws Exception {
		// Each server lookup has its own try so that one failure is reported and the rest still
		// run; a failed lookup leaves its field at the Java default of false or 0, which hides the
		// reason-code row, the presort row and the missing-products check.
		try {
			hasPWBRENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBRENT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		try {
			systemSettingPRESORTSIZE = ProxyAppServer.getInstance().getIntegerSettingValue("PRESORTSIZE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		try {
			ssMissingProductsClientMove = ProxyAppServer.getInstance().getIntegerSettingValue("MISSINGPRODUCTSCLIENTMOVE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		res = ABSResourceBundle.getBundle("Client_Res");
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblClient = new JLabel();
		lblClient.setText(res.getString("lblClient_Text1"));
		txtClient = new JABSRedisplayField();
		txtClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		titleMoveTo = new JABSFaddingLabel();
		titleMoveTo.setText(res.getString("titleMoveTo_Text"));
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		// With the internal-calculation module, the customer search is also filtered by the
		// current business unit's ID.
		if (hasInternalCalc)
			srfToCustomer.setFilterCustActivitiesInternalProcessBU(ABSSettings.getCurrentBusinessUnit().getID());
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForDefaultBU(true);
		srfToCustomer.setFilterForPWB(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfToCustomer);
		srfToCustomer.addActionListener(this);

		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text1"));

		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(cmbDepartment);

		lblRoomNumber = new JLabel();
		lblRoomNumber.setText(res.getString("lblRoomNumber_Text"));
		cmbDepartmentRoom = DepartmentRoomComboBox.createComboBox();
		cmbDepartmentRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblRoomNumber.setLabelFor(cmbDepartmentRoom);

		lblClientInvoiceCategory = new JLabel();
		lblClientInvoiceCategory.setText(res.getString("lblClientInvoiceCategory"));

		cmbClientInvoiceCategory = ClientInvoiceCategoryComboBox.createComboBox();
		cmbClientInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbClientInvoiceCategory.setNotNull(true);
		lblClientInvoiceCategory.setLabelFor(cmbClientInvoiceCategory);

		lblClientNumber = new JLabel();
		lblClientNumber.setText(res.getString("lblClientNumber_Text1"));

		cbNewClientNumber = new JABSCheckBox();
		cbNewClientNumber.setText(res.getString("cbNewClientNumber_Text"));

		txtNewClientNumber = new JABSNumberTextField();
		txtNewClientNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblClientNumber.setLabelFor(txtNewClientNumber);

		lblPresort = new JLabel();
		lblPresort.setText(res.getString("Presort"));
		txtPresort = new JABSNumberTextField();
		txtPresort.setNoOfChars(2);
		txtPresort.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblUniqueItems = new JLabel();
		lblUniqueItems.setText(res.getString("lblUniqueItems_Text"));
		cbPutFlag = new JABSCheckBox(res.getString("Put_Flag"));
		cmbFlag = FlagComboBox.createComboBox();

		cmbFlag.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName"));
		cbMoveContactPersons = new JABSCheckBox(res.getString("moveContactPersons"));

		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("cmbReasonCodeLabel"));
		// The reason code starts disabled with no selection; actionPerformed enables it only when
		// the old or new customer rents for clients, and actionOk sends -1 while nothing is
		// selected.
		cmbReasonCode = ReasonCodeComboBox.createComboBoxForLinen(null);
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReasonCode.setEnabled(false);
		cmbReasonCode.setSelectedNullItem();

		// idx is the grid row; it is only incremented before an optional row is added, so a
		// missing invoice-category or reason-code row leaves no empty gap.
		int idx = 1;

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblCustomer, idx, 1);
		mainPanel.addFilledComponent(txtCustomer, idx, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		idx++;
		mainPanel.addComponent(lblClient, idx, 1);
		mainPanel.addFilledComponent(txtClient, idx, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		idx++;
		mainPanel.addFilledComponent(titleMoveTo, idx, 1, 3, 1, GridBagConstraints.HORIZONTAL);

		idx++;
		mainPanel.addComponent(lblToCustomer, idx, 1);
		mainPanel.addFilledComponent(srfToCustomer, idx, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		idx++;
		mainPanel.addComponent(lblDepartment, idx, 1);
		mainPanel.addFilledComponent(cmbDepartment, idx, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		idx++;
		mainPanel.addComponent(lblRoomNumber, idx, 1);
		mainPanel.addComponent(cmbDepartmentRoom, idx, 2, 2, 1);

		// Unlike the lookups above, this module check is not caught here, so a server failure
		// propagates out of initializeMainPanel.
		if (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAKT")) {
			idx++;
			mainPanel.addComponent(lblClientInvoiceCategory, idx, 1);
			mainPanel.addFilledComponent(cmbClientInvoiceCategory, idx, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		}

		idx++;
		mainPanel.addComponent(lblClientNumber, idx, 1);
		mainPanel.addComponent(cbNewClientNumber, idx, 2);
		mainPanel.addFilledComponent(txtNewClientNumber, idx, 3);

		idx++;
		mainPanel.addComponent(lblPresort, idx, 1);
		mainPanel.addComponent(txtPresort, idx, 2, 2, 1);

		idx++;
		mainPanel.addComponent(lblUniqueItems, idx, 1);
		mainPanel.addComponent(cbPutFlag, idx, 2);
		mainPanel.addFilledComponent(cmbFlag, idx, 3);

		idx++;
		mainPanel.addComponent(cbMoveContactPersons, idx, 2, 2, 1);
		if (hasPWBRENT) {
			idx++;
			mainPanel.addComponent(lblReasonCode, idx, 1);
			mainPanel.addComponent(cmbReasonCode, idx, 2, 2, 1);
		}
	}

	/**
	 * @see obvatia.forms.ABSSelectionDialog#actionOk()
	 */
	public boolean actionOk() {
		// Returning false keeps the dialog open; validateSelections has already shown the reason
		// to the user.
		if (!validateSelections())
			return false;

		try {
			ClientInvoiceCategory cic = (ClientInvoiceCategory) cmbClientInvoiceCategory.getSelectedItem();
			// -1 means no presort number; it is only replaced when the presort row is visible,
			// which validateSelections has checked is at least 1.
			int presortNumber = -1;
			if (txtPresort.isVisible())
				presortNumber = (int) txtPresort.getValue();
			// Every optional choice is passed as -1 when absent: no invoice category, new client
			// number unchecked, flag unchecked or no reason code. The server answer is shown as a
			// warning after a successful move.
			String message = ProxyAppServer.getInstance().getPWBMgr().moveClient(client.getID(), srfToCustomer.getPersistentObject().getID(),
				((DepartmentRoom) cmbDepartmentRoom.getSelectedItem()).getID(), (cic == null ? -1 : cic.getID()), cbNewClientNumber.isSelected() ? txtNewClientNumber.getValue() : -1,
				cbPutFlag.isSelected() ? ((Flag) cmbFlag.getSelectedItem()).getID() : -1, cbMoveContactPersons.isSelected(),
				cmbReasonCode.getSelectedItem() == null ? -1 : ((ReasonCode) cmbReasonCode.getSelectedItem()).getID(), presortNumber);
			JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			// On failure the error is shown and false keeps the dialog open, so the client table
			// is not refreshed.
			ExceptionHandler.handleWithDialog(e, res.getString("Cannot_move_client_"));
			return false;
		}

		tblClient.actionRefreshGrid();
		return true;
	}

	/**
	 * Reports an unfilled field using its accessible name and returns false. Every component
	 * passed here must implement ABSDataEntryField, or the cast fails.
	 */
	private boolean isFilled(JComponent comp) {
		ABSDataEntryField def = (ABSDataEntryField) comp;

		if (!def.isFilled()) {
			JOptionPane.showMessageDialog(this,
				comp.getAccessibleContext().getAccessibleName() + SPACE + res.getString("should_be_filled_"),
				res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Checks run in order and stop at the first failure: target customer, department, room, then
	 * the new client number and flag only when their checkboxes are ticked, then presort, then
	 * missing products. Each failure shows its own message.
	 */
	private boolean validateSelections() {
		if (!isFilled(srfToCustomer))
			return false;
		if (!isFilled(cmbDepartment))
			return false;
		if (!isFilled(cmbDepartmentRoom))
			return false;

		if (cbNewClientNumber.isSelected() && !isFilled(txtNewClientNumber))
			return false;

		if (cbPutFlag.isSelected() && !isFilled(cmbFlag))
			return false;

		if (txtPresort.isVisible()) {
			int presort = (int) txtPresort.getValue();
			if (presort < 1) {
				JOptionPane.showMessageDialog(this, res.getString("msgPresortNotFilled"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
				txtPresort.requestFocus();
				return false;
			}
			try {
				// Asks the server how many entries the presort already holds for the target
				// customer; the move adds one more. With PRESORTSIZE 20, a count of 19 gives 20
				// and passes, while a count of 20 gives 21 and is refused.
				int limit = ProxyAppServer.getInstance().getPWBMgr().getPresortSize(presort,
					srfToCustomer.getSelectedCustomer().getID(), -1);
				if (limit + 1 > systemSettingPRESORTSIZE) {
					JOptionPane.showMessageDialog(this, res.getString("msgPresortSize"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
					txtPresort.requestFocus();
					return false;
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("Error1"));
				return false;
			}
		}
		// For example, with a setting of 2 any reported problem refuses the move, while 1 or 3
		// lets the user continue by answering yes.
		if (ssMissingProductsClientMove > 0) {
			try {
				String result = ProxyAppServer.getInstance().getPWBMgr().validateClientMove(client.getID(), client.getCustomer().getID(), srfToCustomer.getSelectedCustomer().getID(),
					srfToCustomer.getSelectedCustomer().getNumber());
				// An empty result means the server found no problem, so validation ends
				// successfully here.
				if (ABSUtil.isEmpty(result))
					return true;
				MessageFormat mf = new MessageFormat(res.getString("msgClientMoveProblems"));
				String mainMessage = mf.format(new String[] {
					String.valueOf(client.getClientNumber()), String.valueOf(srfToCustomer.getSelectedCustomer().getNumber()) });
				String headerText = this.getTitle() + SPACE + client.getClientNumber() + " | " + client.getName() + " "
					+ res.getString("msgFromCustomer") + SPACE + client.getCustomer().getNumber() + " | " + client.getCustomer().getName();
				// settings 1 and 3 ask the user to confirm, the others refuse the move
				if (ssMissingProductsClientMove == 1
						|| ssMissingProductsClientMove == 3) {
					ABSGridBagPanel panel = new MessagePanelForMissingProducts(mainMessage, res.getString("msgContinueClient"), headerText,
						result, "MoveClient");
					int userAnswer = JOptionPane.showConfirmDialog(this, panel, res.getString("msgWarning"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (userAnswer != JOptionPane.YES_OPTION) {
						return false;
					}
				} else {
					ABSGridBagPanel panel = new MessagePanelForMissingProducts(mainMessage, null, headerText, result,
							"MoveClient");
					JOptionPane.showMessageDialog(this,	panel,
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}
		return true;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// A customer-field event loads the target customer's settings and refreshes the department
		// and invoice-category lists; a department event only reloads the rooms.
		if (e.getSource() == srfToCustomer) {

			// -1 stands for no customer and is passed to the refresh calls below, which clear the
			// department and invoice-category lists.
			long id = srfToCustomer.isFilled() ? srfToCustomer.getPersistentObject().getID() : -1;

			// Choosing the client's current customer is rejected and the method returns, leaving
			// the lists cleared.
			if (id == client.getCustomer().getID()) {
				JOptionPane.showMessageDialog(this, res.getString("Customer_should_be") + SPACE + client.getCustomer().getNumber() + SPACE + EXC,
					res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
				srfToCustomer.setPersistentObject(null);
				cmbDepartment.refresh(-1);
				cmbClientInvoiceCategory.refresh(-1);

				srfToCustomer.requestFocus();
				return;
			}

			boolean isPresortCustomer = false;
			if (id != -1) {
				try {
					CustomerResidentialSettings crsToCustomer = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(id);
					// A customer whose residential settings report a non-zero customer-clients
					// value is refused as a target, and the field and lists are cleared the same
					// way as for the current customer.
					if (crsToCustomer.getCustomerClients() != 0) {
						JOptionPane.showMessageDialog(this, res.getString("Customer_should_be1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
						srfToCustomer.setPersistentObject(null);
						cmbDepartment.refresh(-1);
						cmbClientInvoiceCategory.refresh(-1);
						srfToCustomer.requestFocus();
						return;
					}
					// When the server returns a number other than -1, the client must take that
					// number: the checkbox is forced on and locked. itemStateChanged fills in the
					// next free number whenever the box becomes selected, so setValue comes after
					// setSelected to leave the server's number in the field.
					long no = ProxyAppServer.getInstance().getPWBMgr().getClientNumberToMove(id, client.getClientNumber());
					if (no != -1) {
						cbNewClientNumber.setSelected(true);
						cbNewClientNumber.setEnabled(false);
						txtNewClientNumber.setValue(no);
					} else {
						cbNewClientNumber.setSelected(false);
						cbNewClientNumber.setEnabled(true);
					}
					// reason code only applies when the source or target customer rents for clients
					if (client.getCustomer().getCustomerResidentialSettings().getRentForClients() != 1
							&& crsToCustomer.getRentForClients() != 1) {
						cmbReasonCode.setEnabled(false);
						cmbReasonCode.setSelectedNullItem();
					} else {
						cmbReasonCode.setEnabled(true);
					}
					isPresortCustomer = crsToCustomer.isPresortCustomer();
				} catch (Exception ex) {
					// Any failure while loading the settings clears the selection, so no customer
					// stays selected with half-updated controls.
					ExceptionHandler.handleWithDialog(ex, res.getString("Residential_Settings1"));
					srfToCustomer.setPersistentObject(null);
					cmbDepartment.refresh(-1);
					cmbClientInvoiceCategory.refresh(-1);
					srfToCustomer.requestFocus();
					return;
				}
			}
			// Reached also with id -1, which hides the presort row and empties the lists.
			layoutPresort(isPresortCustomer);
			cmbDepartment.refresh(id);
			cmbClientInvoiceCategory.refresh(id);

		} else if (e.getSource() == cmbDepartment) {
			// Without a department the room list is refreshed with -1 and cleared, so
			// validateSelections then finds the room unfilled.
			long id = cmbDepartment.isFilled() ? ((Department) cmbDepartment.getSelectedItem()).getID() : -1;
			cmbDepartmentRoom.refresh(id);
		}
	}

	/**
	 * The presort row is shown only when PRESORTSIZE is above zero and the target customer uses
	 * presort; pack() resizes the dialog to the shown rows. Its visibility also decides whether
	 * actionOk and validateSelections use the presort value.
	 */
	private void layoutPresort(boolean isPresortCustomer) {
		if (systemSettingPRESORTSIZE > 0 && isPresortCustomer) {
			lblPresort.setVisible(true);
			txtPresort.setVisible(true);
		} else {
			lblPresort.setVisible(false);
			txtPresort.setVisible(false);
		}
		pack();
	}

	public void itemStateChanged(ItemEvent e) {
		// Ticking the box fetches the next free client number for the chosen customer; unticking
		// it, or ticking it with no customer chosen, clears the field.
		if (e.getSource() == cbNewClientNumber) {
			txtNewClientNumber.setEnabled(cbNewClientNumber.isSelected());
			if (cbNewClientNumber.isSelected() && srfToCustomer.isFilled()) {
				try {
					txtNewClientNumber
							.setValue(ProxyAppServer.getInstance().getPWBMgr()
									.getNextClientNumber(srfToCustomer.getPersistentObject().getID()));
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
				}
			} else
				txtNewClientNumber.setText(null);
		}
		if (e.getSource() == cbPutFlag) {
			// The flag selection is cleared on every change, so ticking the box again always
			// starts with no flag and validateSelections asks for one.
			cmbFlag.setEnabled(cbPutFlag.isSelected());
			cmbFlag.setSelectedItem(null);
		}
	}
}
