/*
 * Collects a delivery date (or, in garment-sort mode, a garment batch), an optional employee
 * number typed on an on-screen keypad, and a container count, then generates delivery notes on the
 * application server in a background thread and prints them. initializeMainPanel builds and lays
 * out the widgets, and init fills them from the constructor arguments and server settings.
 * actionOk validates the input and hands a snapshot of the state to the inner MyThread. MyThread
 * either shows a progress dialog whose completion callback later triggers printing in
 * processFinished, or, when batch job content was set, prints directly inside createDeliveryNote.
 * Parent tables registered through the setters have their delivery action disabled while
 * generation runs and re-enabled on finish, failure or cancel.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJobContent;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.PNThread;
import obvatia.forms.delivery.PrintASCIIContainerStickerLSTClient;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.forms.garment.GarmentBatchDeliveryNoteTable;
import obvatia.newprintingengine.AbstractPrintBatch;
import obvatia.newprintingengine.OnePrintJobBatch;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCustomSpinner;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Holds the dialog state that actionOk copies into MyThread. progressDlg, garmentBatch, res,
 * progressListener and the two parent tables are also read directly by the running thread, so they
 * are shared between the Swing thread and the worker.
 */
public class OutscanMakeDeliveryNoteForm extends ABSSelectionDialog {

	ABSResourceBundle	res;
	JLabel				lblCustomer;
	JLabel				lblDepartment;
	JLabel				lblDeliveryDate;
	JLabel				lblEmployee;
	JABSRedisplayField	txtCustomer;
	JABSRedisplayField	txtDepartment;
	JABSRedisplayField	txtDeliveryDate;
	JABSRedisplayField	txtDay;
	JButton				btnEarlier;
	JButton				btnLater;
	JABSPasswordField	txtEmployee;
	/**
	 * The array index equals the digit shown on the button, and that index is what
	 * actionClickNumber receives.
	 */
	JButton[]			btnNumbers;
	JButton				btnClear;
	ABSProcessListener	progressListener;
	Customer			customer;
	Department			department;
	/**
	 * Moved one day at a time by Earlier and Later; actionEarlier refuses to move it once it is on
	 * or before currentDate.
	 */
	java.sql.Date		deliveryDate;
	/**
	 * Captured once in init; it is the lower bound for stepping the date back and the reference
	 * day for the employee activity check.
	 */
	java.sql.Date		currentDate;
	/**
	 * When false, the department field shows the all-departments text and MyThread receives
	 * department id -1, even if a department was passed in.
	 */
	boolean				outscanConfirmChangeDept;
	/**
	 * Read from workstation settings in initializeMainPanel; it decides both whether the keypad is
	 * laid out and whether actionOk validates an employee.
	 */
	boolean				reqEmployee;
	/**
	 * Filled in init and indexed by the ABS day-of-week minus one to show the day name next to the
	 * date.
	 */
	ArrayList			days;
	/**
	 * Reset to -1 on every OK and left at -1 when no employee number is required.
	 */
	long				employee_id;
	/**
	 * Created by MyThread's constructor only when bjc is null; whether it exists decides if
	 * createDeliveryNote prints itself or leaves printing to processFinished.
	 */
	JGenerationProgress	progressDlg;
	/**
	 * Set through setBathJobContent; when non-null no progress dialog is shown and doGenerate
	 * switches to the current plant department.
	 */
	BatchJobContent		bjc;
	Frame				frame;
	CustomerProcessListTable custProcessListTable;
	JLabel				lblColli;
	JABSCustomSpinner	sfColli;
	/**
	 * Copied from the spinner in actionOk, or 0 when stickers are not printed.
	 */
	int					noOfColli;
	/**
	 * True only when the workstation asks for container stickers and the company short name
	 * matches the LST code.
	 */
	boolean				printSticker;
	BatchJobContentTable batchContTable;
	/**
	 * Server setting that turns on the to-be-delivered versus counted check in actionOk and is
	 * passed on to the generation calls.
	 */
	private boolean		showAllInOutscanSortBatch = false;
	private String 		calledFromForm;

	/**
	 * Passed unchanged to both server generation calls.
	 */
	private long processingBU;
	private boolean isCustomerBNL;
	/**
	 * A value of 0 selects the standard visit check in actionOk; any other value also accepts
	 * moved stops.
	 */
	private int ssDeliveryDetermination;

	private JABSCheckBox cbCompleteBatch;
	private JABSCheckBox cbPrintBoxDeliveryNotes;

	private GarmentBatchDeliveryNoteTable garmentBatchTable;
	private GarmentBatch garmentBatch;
	private JLabel lblBatch;
	private JABSRedisplayField txtBatch;

	public static final int SCREEN_MODE_DEFAULT = 0;
	public static final int SCREEN_MODE_GARMENTSORT = 1;
	/**
	 * Starts as SCREEN_MODE_DEFAULT through initAditionalObjects; setScreenMode can change it
	 * later.
	 */
	private int screenMode;

	/**
	 * Opens on the main frame with no listener, customer, department, delivery date or calling
	 * form.
	 */
	public OutscanMakeDeliveryNoteForm() {
		this(MainFrame.getInstance(),
				null /* progress listener */,
				null /* customer */,
				null /* department */,
				false /* outscanConfirmChangeDept */,
				null /* deliveryDate */,
				null /* calledFromForm */);

	}
	/**
	 * Same as the full constructor without a current garment batch.
	 */
	public OutscanMakeDeliveryNoteForm(Frame owner, ABSProcessListener progressListener, Customer customer, Department customerDepartment, boolean outscanConfirmChangeDept,
			java.sql.Date deliveryDate, String calledFromForm) {
		this(owner, progressListener, customer, customerDepartment, outscanConfirmChangeDept, deliveryDate, calledFromForm, null);
	}
	public OutscanMakeDeliveryNoteForm(Frame owner, ABSProcessListener progressListener, Customer customer, Department customerDepartment, boolean outscanConfirmChangeDept,
			java.sql.Date deliveryDate, String calledFromForm, GarmentBatch currentGarmentBatch) {
		super(owner);
		frame = owner;
		this.progressListener  = progressListener;
		this.customer = customer;
		this.department = customerDepartment;
		this.outscanConfirmChangeDept = outscanConfirmChangeDept;
		this.deliveryDate = deliveryDate;
		this.calledFromForm = calledFromForm;
		this.garmentBatch = currentGarmentBatch;
		// Hands the batch to the table built in initializeMainPanel. The same object is later used
		// by MyThread to complete the batch and to parameterise the box delivery note.
		if (this.garmentBatch != null) {
			garmentBatchTable.setCurrentBatch(this.garmentBatch);
		}
		// init runs only after the fields are stored, because it reads customer, department,
		// deliveryDate and garmentBatch.
		init();
		pack();
		// An excluded window is not blocked by other modal dialogs; together with always-on-top
		// this keeps the dialog usable above them.
		this.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		this.requestFocus();
		this.setAlwaysOnTop(true);
	}

	@Override
	public void initAditionalObjects() {
		this.screenMode = SCREEN_MODE_DEFAULT;
	}

	/**
	 * Fills the widgets from the stored arguments. res, the labels and the buttons used here all
	 * come from initializeMainPanel, so that must already have run.
	 */
	private void init() {
		try {
			// Each server read sits in its own try block, so one failing setting does not stop the
			// others. A failure leaves the field at its default: false, or 0 for the delivery
			// determination.
			this.showAllInOutscanSortBatch = ProxyAppServer.getInstance().getBooleanSettingValue("SHOWALLINOUTSCANSORTBATCH");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		isCustomerBNL = false;
		try {
			isCustomerBNL = (CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
		} catch (Exception e) {
			this.isCustomerBNL = false;
		}
		try {
			ssDeliveryDetermination = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYDETERMINATION");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setTitle(res.getString("titleMake_Delivery_Note"));
		btnOk.setFont(lblDeliveryDate.getFont());
		btnOk.setPreferredSize(new java.awt.Dimension(140,50));
		btnCancel.setFont(lblDeliveryDate.getFont());
		btnCancel.setPreferredSize(new java.awt.Dimension(140,50));
		currentDate = new java.sql.Date(System.currentTimeMillis());
		// Garment-sort mode shows the batch number, or an empty field when no batch was given, and
		// pre-ticks both checkboxes.
		if (this.screenMode == SCREEN_MODE_GARMENTSORT) {
			this.txtBatch.setText(this.garmentBatch != null ? String.valueOf(this.garmentBatch.getGarmentBatchNumber()) : "");
			this.cbCompleteBatch.setSelected(true);
			this.cbPrintBoxDeliveryNotes.setSelected(true);
		} else {

			if (customer != null) {
				txtCustomer.setText(String.valueOf(customer.getNumber()),customer.getName());
			}
			// The department number and description are shown only when a department change was
			// confirmed; otherwise the all-departments text is shown.
			if (outscanConfirmChangeDept) {
				if (department != null) {
					txtDepartment.setText(String.valueOf(department.getNumber()),department.getDescription());
				}
			} else {
				txtDepartment.setText(res.getString("txtDepartmentAll_Text"));
			}
			// Starts as an empty list so the field is not null if the server call fails.
			days = new ArrayList();
			try {
				days = (ArrayList)ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			DateFormat df = DateFormat.getDateInstance();
			if (deliveryDate != null) {
				txtDeliveryDate.setText(df.format(deliveryDate));
				// The day list is indexed by the ABS day-of-week minus one, so day-of-week 1 maps
				// to the first loaded Day.
				Day day = (Day)days.get(ABSUtil.getABSDayOfWeek(deliveryDate)-1);
				if (day.getDescription(ABSSettings.getCurrentLanguage()) != null) {
					txtDay.setText(day.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				} else {
					txtDay.setText("");
				}
			}
			// A date equal to today cannot be stepped back, so the Earlier button starts disabled.
			if (ABSUtil.compareSQLDates(deliveryDate, currentDate)==0) {
				btnEarlier.setEnabled(false);
			}
		}
	}

	private void actionClearEmployee() {
		txtEmployee.setText("");
	}

	/**
	 * Appends the pressed digit while the field holds fewer than six characters. For example,
	 * "12345" plus 6 gives "123456", and any further digits are ignored.
	 */
	private void actionClickNumber(int nr) {
		if (txtEmployee.getText().length()<6) {
			txtEmployee.setText(txtEmployee.getText() + String.valueOf(nr));
		}
	}

	/**
	 * Steps the date back one day without going before currentDate. For example, with today the
	 * 10th and the date the 12th, the first click gives the 11th with Earlier still enabled; the
	 * next gives the 10th and disables the button.
	 */
	private void actionEarlier() {
		if (ABSUtil.compareSQLDates(deliveryDate, currentDate) <= 0) { // currentDate itself stays selectable
			btnEarlier.setEnabled(false);
			return;
		}
		deliveryDate = ABSUtil.getDatePlusDays(deliveryDate, -1);
		DateFormat df = DateFormat.getDateInstance();
		txtDeliveryDate.setText(df.format(deliveryDate));
		// A missing day description is logged and the day text is cleared.
		try {txtDay.setText(((Day)days.get(ABSUtil.getABSDayOfWeek(deliveryDate)-1)).getDescription(ABSSettings.getCurrentLanguage()).getDescription());}catch(Exception e) {
			txtDay.setText("");
			ExceptionHandler.addToLog(" day of week desc not found for language " + ABSSettings.getCurrentLanguage());
		}
		btnEarlier.setEnabled(ABSUtil.compareSQLDates(deliveryDate, currentDate) > 0); // currentDate itself stays selectable
	}

	/**
	 * Steps the date forward with no upper bound, then re-evaluates Earlier, so moving forward
	 * from today enables it again.
	 */
	private void actionLater() {
		deliveryDate = ABSUtil.getDatePlusDays(deliveryDate, 1);
		DateFormat df = DateFormat.getDateInstance();
		txtDeliveryDate.setText(df.format(deliveryDate));
		try {
			txtDay.setText(((Day)days.get(ABSUtil.getABSDayOfWeek(deliveryDate)-1)).getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		} catch (Exception ex) {
			txtDay.setText("");
			ExceptionHandler.addToLog(" day of week desc not found for language "
					+ ABSSettings.getCurrentLanguage());
		}
		btnEarlier.setEnabled(ABSUtil.compareSQLDates(deliveryDate, currentDate) > 0); // currentDate itself stays selectable
	}

	/**
	 * Builds every widget, then lays them out on rows that depend on screenMode, reqEmployee and
	 * printSticker. res is loaded first because every label text comes from it.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("OutscanForm_Res");
		reqEmployee = ABSSettings.getWorkstationSettings().isDelNoteReqEmployeeNumber();
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(txtDepartment);
		lblDeliveryDate = new JLabel();
		// This bold 18pt font is reused for the date fields, keypad, Clear, OK and Cancel, giving
		// large touch-friendly controls.
		lblDeliveryDate.setFont(lblDeliveryDate.getFont().deriveFont(java.awt.Font.BOLD,18f));
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		btnEarlier = new JButton();
		btnEarlier.setFont(lblDeliveryDate.getFont());
		btnEarlier.setText(res.getString("btnEarlier_Text"));
		btnEarlier.setPreferredSize(new java.awt.Dimension(100,65));
		btnEarlier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionEarlier();
			}
		});
		// Clicking the button does not pull focus away from the field that currently owns it, such
		// as the employee field.
		btnEarlier.setFocusPainted(false);
        btnEarlier.setRequestFocusEnabled(false);
		txtDeliveryDate = new JABSRedisplayField();
		txtDeliveryDate.setPreferredSize(new java.awt.Dimension(140,30));
		txtDeliveryDate.setFont(lblDeliveryDate.getFont());
		txtDay = new JABSRedisplayField();
		txtDay.setPreferredSize(new java.awt.Dimension(140,30));
		txtDay.setFont(lblDeliveryDate.getFont());
		btnLater = new JButton();
		btnLater.setFont(lblDeliveryDate.getFont());
		btnLater.setText(res.getString("btnLater_Text"));
		btnLater.setPreferredSize(new java.awt.Dimension(100,65));
		btnLater.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionLater();
			}
		});
		btnLater.setFocusPainted(false);
        btnLater.setRequestFocusEnabled(false);
		lblEmployee = new JLabel();
		lblEmployee.setText(res.getString("lblEmployee_Text"));
		lblEmployee.setFont(lblDeliveryDate.getFont());
		// A password field, so the typed employee number is masked; actionOk reads it through
		// getPassword.
		txtEmployee = new JABSPasswordField();
		txtEmployee.setPreferredSize(new java.awt.Dimension(100,30));
		lblEmployee.setLabelFor(txtEmployee);

		this.garmentBatchTable = new GarmentBatchDeliveryNoteTable();
		this.lblBatch = new JLabel();
		lblBatch.setText(this.res.getString("lblDeliveryNotebatch"));
		this.txtBatch = new JABSRedisplayField();
		this.txtBatch.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblBatch.setLabelFor(this.txtBatch);
		this.cbCompleteBatch = new JABSCheckBox(this.res.getString("lblCloseBatch"));
		// Printing box delivery notes is only offered while the complete-batch box is ticked, and
		// unticking it also clears the print option.
		this.cbCompleteBatch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cbPrintBoxDeliveryNotes.setEnabled(cbCompleteBatch.isSelected());
				if (!cbCompleteBatch.isSelected()) {
					cbPrintBoxDeliveryNotes.setSelected(false);
				}
			}

		});
		this.cbPrintBoxDeliveryNotes = new JABSCheckBox(this.res.getString("lblPrintBatchDeliveryNotes"));

		btnNumbers = new JButton[10];
		for (int i=0;i<10;i++) {
			// A final copy of the loop index is needed for the anonymous listener to capture it.
			final int j = i;
			btnNumbers[i] = new JButton();
			btnNumbers[i].setFont(lblDeliveryDate.getFont());
			btnNumbers[i].setText(i+"");
			btnNumbers[i].setPreferredSize(new java.awt.Dimension(70,50));
			btnNumbers[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionClickNumber(j);
				}
			});
		}
		btnClear = new JButton(res.getString("Clear"));
		btnClear.setFont(lblDeliveryDate.getFont());
		btnClear.setPreferredSize(new java.awt.Dimension(143,50));
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClearEmployee();
			}
		});
		printSticker = ABSSettings.getWorkstationSettings().isPrintContainerSticker();
		boolean isLST = false;
		try {
			// Any failure reading the company short name is logged and treated as not LST, which
			// turns sticker printing off.
			isLST = (CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName()));
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
			isLST = false;
		}
		printSticker = printSticker && isLST;
		lblColli = new JLabel();
		lblColli.setText(res.getString("lblColli"));
		lblColli.setFont(lblDeliveryDate.getFont().deriveFont(java.awt.Font.BOLD,18f));
		// The spinner ranges from 0 to 99 in steps of 1, starting at 1 when stickers are printed
		// and 0 otherwise.
		sfColli = new JABSCustomSpinner(0L,99L,1,printSticker ? 1L : 0L);
		lblColli.setLabelFor(sfColli);

		mainPanel = new ABSGridBagPanel();
		int idx = 0;

		// Garment-sort mode uses rows 1 to 13 for the batch, its table and the two checkboxes. The
		// default mode uses rows 1 to 7 for customer, department and the date stepper. idx is then
		// the first row for the employee area.
		if (this.screenMode == SCREEN_MODE_GARMENTSORT) {
			mainPanel.addComponent(this.lblBatch, 1, 1);
			mainPanel.addFilledComponent(this.txtBatch, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addFilledComponent(this.garmentBatchTable, 2, 1, 5, 9, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(this.cbCompleteBatch, 12, 1, 2, 1);
			mainPanel.addComponent(this.cbPrintBoxDeliveryNotes, 13, 1, 2, 1);
			idx = 14;
		} else {

			mainPanel.addComponent(lblCustomer, 1, 1);
			mainPanel.addFilledComponent(txtCustomer, 1, 2, 4, 1,GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(lblDepartment, 2, 1);
			mainPanel.addFilledComponent(txtDepartment, 2, 2, 4, 1,GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(lblDeliveryDate, 4, 1);
			mainPanel.addComponent(btnEarlier, 3, 2, 1, 4);
			mainPanel.addComponent(txtDeliveryDate, 3, 3, 2, 2);
			mainPanel.addComponent(txtDay, 5, 3, 2, 2);
			mainPanel.addComponent(btnLater, 3, 5, 1, 4);
			idx = 8;
		}
		if (reqEmployee) {

			// The keypad's first key row is placed one row above the employee label. With idx 8,
			// keys 1 to 3 land on row 7, keys 4 to 6 on row 8, keys 7 to 9 on row 9, and 0 with
			// Clear on row 10.
			mainPanel.addComponent(lblEmployee, idx, 1);
			mainPanel.addComponent(txtEmployee, idx, 2, 1, 1);
			mainPanel.addComponent(btnNumbers[1], --idx, 3, 1, 1);
			mainPanel.addComponent(btnNumbers[2], idx, 4, 1, 1);
			// The postfix increment uses the current row for key 3 and then moves idx to the next
			// row.
			mainPanel.addComponent(btnNumbers[3], idx++, 5, 1, 1);
			mainPanel.addComponent(btnNumbers[4], idx, 3, 1, 1);
			mainPanel.addComponent(btnNumbers[5], idx, 4, 1, 1);
			mainPanel.addComponent(btnNumbers[6], idx++, 5, 1, 1);
			mainPanel.addComponent(btnNumbers[7], idx, 3, 1, 1);
			mainPanel.addComponent(btnNumbers[8], idx, 4, 1, 1);
			mainPanel.addComponent(btnNumbers[9], idx++, 5, 1, 1);
			mainPanel.addComponent(btnNumbers[0], idx, 3, 1, 1);
			mainPanel.addComponent(btnClear, idx, 4, 2, 1);
		} else {
			// A spacer keeps row idx occupied when there is no keypad.
			mainPanel.addComponent(new JLabel("   "), idx, 1);
		}
		idx++;
		// The colli spinner goes on the next free row in default mode only. In the default layout
		// this is row 11 with the keypad, or row 9 without it.
		if (printSticker && this.screenMode == SCREEN_MODE_DEFAULT) {
			mainPanel.addComponent(lblColli, idx, 1);
			mainPanel.addComponent(sfColli, idx, 2, 4, 1);
			idx++;
		}
	}

	/**
	 * The registered table has its delivery action disabled during generation and re-enabled
	 * afterwards, keyed by customerProcessListDetailId.
	 */
	public void setParentTableCustPL(CustomerProcessListTable custtable) {
		custProcessListTable = custtable;
	}

	/**
	 * The registered table is disabled and re-enabled by bjc's id, so it is only meaningful
	 * together with setBathJobContent.
	 */
	public void setParentTableBatchCont(BatchJobContentTable batchCont) {
		this.batchContTable = batchCont;
	}


	/**
	 * Stays -1 until set; it is passed back to the customer process list table whenever its
	 * delivery action is toggled.
	 */
	private long customerProcessListDetailId = -1;
	public void setCustomerProcessListDetailId(long id) {
		customerProcessListDetailId = id;
	}

	/**
	 * Validates the employee, the delivery date or batch rows, and the delivered quantities, in
	 * that order, then starts MyThread. Returning false keeps the dialog open, and each failing
	 * check shows its own message first.
	 */
	@Override
	public boolean actionOk() {
		employee_id = -1;
		// Closes any change-delivery-date dialog opened from the garment table before generation
		// starts.
		if (this.garmentBatchTable.getChangeDeliveryDateDialog() != null) {
			this.garmentBatchTable.getChangeDeliveryDateDialog().dispose();
		}
		if (reqEmployee) {
			// An empty or non-numeric entry fails Long.valueOf, which clears the field and rejects
			// OK.
			String emplStr = new String(txtEmployee.getPassword());
			Long emplNo = null;
			Employee empl;
			try {emplNo = Long.valueOf(emplStr);} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex,res.getString("msgEmployee_number_is"));
				txtEmployee.setText("");
				return false;
			}
			// search for employee to check if employeeNumber exists
			try {
		        SelectionCriteria sc = new SelectionCriteria();
		        // Looks up employees of the current business unit's plant with the typed number.
		        sc.addCondition("plant_id",1,Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()),9);
		        sc.addCondition("number",1, emplNo,9);
		        ArrayList employeeList = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc,Employee.class);
		        if (((employeeList.size())==0) || (employeeList == null)) {
			        txtEmployee.setText("");
		        	JOptionPane.showMessageDialog(this,res.getString("msgEmployee_not_found_"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
					return false;
		        }
				// Only the first returned employee is checked, and its number must match the typed
				// one exactly.
				Iterator it = employeeList.iterator();
				if (it.hasNext()) {
					empl = (Employee)it.next();
					if (empl.getEmployeeNumber() != emplNo.longValue()) {
				        txtEmployee.setText("");
						JOptionPane.showMessageDialog(this,res.getString("msgEmployee_not_found_"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
						return false;
					}
					// The employee must be active on currentDate. Both comparisons are strict, so
					// an employee whose inactive date is today is still accepted, while one whose
					// active date is tomorrow is rejected.
					if (empl.getDateActive().after(currentDate) || (empl.getDateInactive().before(currentDate))) {
				        txtEmployee.setText("");
						JOptionPane.showMessageDialog(this,res.getString("msgEmployee_is_not"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
						return false;
					}
					employee_id = empl.getID();
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex,res.getString("msgEmployee_not_found_"));
				return false;
			}
		}


		// Default mode accepts the date only if the customer is visited that day, or has a stop on
		// that date.
		if (this.screenMode != SCREEN_MODE_GARMENTSORT) {
			boolean validDate = false;
			try {
				if (ssDeliveryDetermination == 0) {//standard
					validDate = ProxyAppServer.getInstance().getContractMgr().isCustomerVisited(ABSUtil.fromDateToLong(deliveryDate),customer.getID(), true);
				} else {
					validDate = ProxyAppServer.getInstance().getContractMgr().isCustomerVisitedOrHasMovedInStop(ABSUtil.fromDateToLong(deliveryDate),customer.getID(), true,false);
				}
				// The stop check is ORed with the earlier result, so either source can make the
				// date valid.
				validDate = ProxyAppServer.getInstance().getContractMgr().getStopForCustomerForDate(customer.getID(), ABSUtil.fromDateToLong(deliveryDate), false) || validDate;
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if (!validDate) {
				JOptionPane.showMessageDialog(this,res.getString("msgCustomer_not_visited"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Garment-sort mode needs at least one row in the batch table.
		if (this.screenMode == SCREEN_MODE_GARMENTSORT) {
			ArrayList objects = ((ABSDefaultTableModel)this.garmentBatchTable.getTableModel()).getObjectList();
			if (objects== null || objects.size()==0) {
				JOptionPane.showMessageDialog(this, this.res.getString("msgNoDeliveryData"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Compares the planned quantity, standard plus variations for the department and date,
		// with the clean count already delivered. For example, 120 standard plus 10 variations
		// gives 130; with 125 counted, the user is asked whether to continue, and answering No
		// rejects OK.
		if (showAllInOutscanSortBatch && !(progressListener instanceof OutScanForm)) {
			try {

				int tobeDelivered = ProxyAppServer.getInstance().getDeliveryMgr().getStandardDeliveryProductAmountSum(-1L, department.getID(),-1L,-1L,ABSUtil.fromDateToLong(deliveryDate));
				tobeDelivered += ProxyAppServer.getInstance().getDeliveryMgr().getAllDeliveryVariationsProductSum(ABSUtil.fromDateToLong(deliveryDate),-1L,department.getID(),-1L,-1L);

				int totalDelivered = ProxyAppServer.getInstance().getDeliveryMgr().getAllCleanCountSumForMakeDeliveryNote(ABSUtil.fromDateToLong(deliveryDate), department.getID());
				if ( tobeDelivered > totalDelivered ) {
					int option = JOptionPane.showConfirmDialog(this, this.res.getString("delivered_check"), this.res.getString("msgError"),JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.NO_OPTION) {
						return false;
					}
				}
			} catch (Exception ex ) {
				ExceptionHandler.handleWithLogOnly(ex,"");
			}
		}
		// The spinner's 0..99 range keeps the int conversion from overflowing.
		noOfColli = printSticker ? Math.toIntExact(sfColli.getValue()) : 0;

		MainFrame.getInstance().setCurrentOpenForm();
		try {
			// Garment-sort mode passes the table's rows as the batch list; default mode passes an
			// empty list.
			ArrayList<GarmentBatchCustDep> garmentBatchCustDepList = this.screenMode == SCREEN_MODE_GARMENTSORT ? ((ABSDefaultTableModel)this.garmentBatchTable.getTableModel()).getObjectList()
					: new ArrayList<GarmentBatchCustDep>();
			// Takes a snapshot of the dialog state. A missing customer becomes -1, and the
			// department id is passed only when a department change was confirmed, otherwise -1.
			// The thread's constructor may open the progress dialog before start.
			MyThread m = new MyThread(this.screenMode, bjc,
					frame, this.calledFromForm, this.getParent(), this.customerProcessListDetailId,
					garmentBatchCustDepList, customer != null ? customer.getID() : -1L,
							department != null && outscanConfirmChangeDept ? department.getID() : -1L,
									processingBU, employee_id, deliveryDate,
									this.cbCompleteBatch != null ? this.cbCompleteBatch.isSelected() : false,
											this.cbPrintBoxDeliveryNotes != null ? this.cbPrintBoxDeliveryNotes.isSelected() : false,
													customer != null ? customer.isSuppressPrintDelNoteBatch() : false,
															this.printSticker, this.noOfColli);
			// Generation runs on the worker thread, so OK returns true straight away and the
			// dialog closes while notes are still being made.
			m.start();
		} catch (Exception ex) {
			// Reached when MyThread's constructor fails, for example on a server read. A progress
			// dialog it already opened is closed and the form stays open.
			if (progressDlg != null) {
				progressDlg.dispose();
			}
			ex.printStackTrace();
			ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError"));

			return false;
		}
		return true;
	}

	/**
	 * Closes the dialog only when actionOk succeeds, restoring the previous font first. The main
	 * frame's menu button and last dialog are released only when getCallFromTS() is false and the
	 * form was opened from the menu.
	 */
	@Override
	public void actionOkPressed() {
		debugUserAction("actionOkPressed");
		action = ACTION_OK;
		if (actionOk()) {
			ABSSettings.setFont(prevFont);
			if (!getCallFromTS()) {
				if (isFormOpenedFromMenu()) {
					MainFrame.getInstance().markButtonSelected(false);
					MainFrame.getInstance().disposeLastDlg();
				}
			}
			dispose();
		}
	}

	public void setProcessingBU(long processingBU) {
		this.processingBU = processingBU;
	}

	public long getProcessingBU() {
		return this.processingBU;
	}

	/**
	 * Values other than the two mode constants are ignored and leave the current mode unchanged.
	 */
	public void setScreenMode(int screenModeT) {
		if (screenModeT != SCREEN_MODE_DEFAULT && screenModeT != SCREEN_MODE_GARMENTSORT)  {
			return;
		}
		this.screenMode = screenModeT;
	}

	/**
	 * Runs delivery note generation off the Swing thread and also acts as the progress dialog's
	 * process listener, so printing happens either here in createDeliveryNote or later in
	 * processFinished.
	 */
	private class MyThread extends PNThread implements ABSProcessListener {
		int 	screenMode;
		BatchJobContent	bjc;
		Frame frame;
		String calledFromForm;
		Container parentForm;
		long customerProcessListDetailId;
		ArrayList<GarmentBatchCustDep> garmentBatchCustDepList;
		long customerID;
		long departmentID;
		long processingBU;
		long employeeID;
		Date deliveryDate;
		boolean isCompleteBatch;
		boolean isPrintBoxDeliveryNotes;
		boolean isCustomerSuppressPrintDelNoteBatch;
		boolean printSticker;
		int noOfColli;
		boolean isCustomerBNL;
		boolean showAllInOutscanSortBatch;

		MyThread(int screenMode, BatchJobContent bjc, Frame frame, String calledFromForm, Container parentForm,
				long customerProcessListDetailId,
				ArrayList<GarmentBatchCustDep> garmentBatchCustDepList,
				long customerID, long departmentID, long processingBU, long employee_id, Date deliveryDate,
				boolean isCompleteBatch, boolean isPrintBoxDeliveryNotes, boolean isCustomerSuppressPrintDelNoteBatch, boolean printSticker,
				int noOfColli) throws RemoteException {
			// Copies the dialog snapshot and re-reads the BNL flag and the
			// SHOWALLINOUTSCANSORTBATCH setting from the server. An exception here propagates to
			// actionOk's catch.
			super();

			this.bjc = bjc;
			this.screenMode = screenMode;
			this.frame = frame;
			this.calledFromForm = calledFromForm;
			this.parentForm = parentForm;
			this.customerProcessListDetailId = customerProcessListDetailId;
			this.garmentBatchCustDepList = garmentBatchCustDepList;
			this.customerID = customerID;
			this.departmentID = departmentID;
			this.processingBU = processingBU;
			this.employeeID = employee_id;
			this.deliveryDate = deliveryDate;
			this.isCompleteBatch = isCompleteBatch;
			this.isPrintBoxDeliveryNotes = isPrintBoxDeliveryNotes;
			this.isCustomerSuppressPrintDelNoteBatch = isCustomerSuppressPrintDelNoteBatch;
			this.printSticker = printSticker;
			this.noOfColli = noOfColli;
			this.isCustomerBNL = (CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
			this.showAllInOutscanSortBatch = ProxyAppServer.getInstance().getBooleanSettingValue("SHOWALLINOUTSCANSORTBATCH");

			// The progress dialog is created only without batch job content; it notifies this
			// thread and the outer progressListener when processing ends.
			if (bjc == null) {
				progressDlg = new JGenerationProgress(res.getString("titleGenerate_Delivery"), true, true, true);
				progressDlg.setSize(600,300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				progressDlg.setCreateFinishedThread(true);
				if (progressListener != null) {
					progressDlg.addABSProcessListener(progressListener);
				}
				//callBackHandling
				CallbackObject callbackObj = new CallbackObject( "" + hashCode());
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();
			}
			return;
		}

		/**
		 * Called when the progress dialog finishes. If the server processed any objects they are
		 * printed through processFinish and then passed to the superclass with the inverted BNL
		 * flag. An OutScanForm listener is then asked to reopen batch selection.
		 */
		@Override
		public void processFinished() {
			if    (progressDlg != null && progressDlg.getProcessedObjects().size() != 0)   {
				processFinish(progressDlg.getProcessedObjects(), this.garmentBatchCustDepList);
				super.processFinished(progressDlg.getProcessedObjects(), !isCustomerBNL, null);
			}
			if (progressListener instanceof OutScanForm) {
				((OutScanForm)progressListener).openSelectBatchAfterDeliveryNote();
			}
		}

		@Override
		public void processStarted() {
		}

		/**
		 * Generates the notes, then in garment-sort mode marks the batch complete if requested.
		 * Any failure or cancellation skips the completion and re-enables the parent tables. The
		 * wait cursor is reset in finally.
		 */
		@Override
		public void run() {
			boolean closeBatch = true;
			// The OutScanForm flag is cleared first and set again only after the batch is
			// completed successfully.
			if (progressListener instanceof OutScanForm) {
				((OutScanForm)progressListener).setOpenSelectBatchAfterDeliveryNote(false);
			}
			try {
				parentForm.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				ArrayList notes = doGenerate();
				// Notes come back here only on the batch job path; on the progress dialog path the
				// list is empty and the superclass is fed from processFinished instead.
				if (bjc != null && notes != null && notes.size()>0)
					super.processFinished(notes, !isCustomerBNL, null);
			} catch (ProcessCancelledException pce) {
				ExceptionHandler.handleWithLogOnly(pce,"Error");
				closeBatch = false;
				enableParentTables();
			} catch (Exception ex) {
				if (progressDlg != null) {
					progressDlg.dispose();
				}
				ExceptionHandler.handleWithDialog(ex,"Error");
				closeBatch = false;
				enableParentTables();
			} finally {
				parentForm.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			// Completion uses the outer garmentBatch, so the dialog must have been given a batch
			// when the complete box is ticked.
			if (screenMode == SCREEN_MODE_GARMENTSORT && closeBatch && this.isCompleteBatch) {
				try {
					ProxyAppServer.getInstance().getScanMgr().setToCompletedGarmentBatch(garmentBatch.getID());
					if (progressListener instanceof OutScanForm) {
						((OutScanForm)progressListener).setOpenSelectBatchAfterDeliveryNote(true);
					}
				} catch (Throwable ex) {
					ExceptionHandler.handleWithDialog(ex, "Error");
				}
			}
		}

		/**
		 * Restores the parent tables' delivery action after a failed or cancelled generation.
		 */
		private void enableParentTables() {
			if (custProcessListTable != null) {
				custProcessListTable.setEnableDelivery(true, customerProcessListDetailId);
			}
			if (batchContTable != null) {
				batchContTable.setEnableDelivery(true, bjc.getID(), true);
			}
		}

		/**
		 * Disables the parent tables, chooses the packing department, then calls
		 * createDeliveryNote with filters for the current mode.
		 */
		private ArrayList doGenerate() throws Exception {
			if (custProcessListTable != null) {
				custProcessListTable.setEnableDelivery(false, customerProcessListDetailId);
			}
			if (batchContTable != null) {
				batchContTable.setEnableDelivery(false, bjc.getID());
			}
			PlantDepartment plantDepartment = ABSSettings.getWorkstationSettings().getPlantDepartment();
			// Without a workstation packing department, the first department of the plant is used,
			// and a plant with none aborts generation.
			if (plantDepartment == null) {
				ArrayList<PlantDepartment> allPlantDepartments = ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartments(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
				if (allPlantDepartments==null || allPlantDepartments.size()==0) {
					throw new Exception("No packing department defined for current plant!");
				} else {
					for (Iterator allPlantDepartmentIter = allPlantDepartments.iterator(); allPlantDepartmentIter.hasNext();) {
						plantDepartment = (PlantDepartment)allPlantDepartmentIter.next();
						break;
					}
				}
			}
			// With batch job content or the BATCHJOB module, the current plant department
			// overrides the choice above.
			boolean useBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
			if (bjc != null || useBatchJob) {
				plantDepartment = ABSSettings.getCurrentPlantDepartment();
			}
			ArrayList departments = new ArrayList();
			ArrayList distributionpoints = new ArrayList();
			// The route control and distribution point lists each hold a single -1 entry rather
			// than being empty.
			distributionpoints.add(new DistributionPointLink(-1L));
			ArrayList customers = new ArrayList();
			ArrayList routecontrols = new ArrayList();
			routecontrols.add(new RouteControl(-1L));
			ArrayList notes   = null ;

				// Garment-sort mode leaves customers and departments empty and passes no date,
				// because the batch list selects the work. Default mode passes one customer and
				// one department, either of which may be -1.
				if (this.screenMode == SCREEN_MODE_GARMENTSORT) {
					notes = createDeliveryNote(routecontrols, customers, departments, distributionpoints, plantDepartment, null, garmentBatchCustDepList);
				} else {
					departments.add(new DepartmentLink(departmentID));
					customers.add(new CustomerLink(customerID));
					notes = createDeliveryNote(routecontrols, customers, departments, distributionpoints, plantDepartment, deliveryDate, null);
				}
			return notes;
		}

		/**
		 * Calls the matching server generator and, without a progress dialog, splits the results
		 * into packing notes and error messages, reports the errors and prints the notes. It then
		 * re-enables and refreshes the parent tables.
		 */
		@SuppressWarnings("unchecked")
		private ArrayList  createDeliveryNote(ArrayList routecontrols,
				ArrayList customers, ArrayList departments,
				ArrayList distributionpoints,
				PlantDepartment plantDepartment, Date date, ArrayList<GarmentBatchCustDep> garmentBatchList) throws Exception {
			ArrayList results = null;
			if (this.screenMode == SCREEN_MODE_GARMENTSORT) {
				results = ProxyAppServer.getInstance().getDeliveryMgr().generateDeliveryNotesFromDeliveryScansForGarmentBatch(
						progressDlg != null ? progressDlg.getCallbackObject() : null,
								employeeID, routecontrols, garmentBatchList,
								plantDepartment.getID(), bjc, showAllInOutscanSortBatch, processingBU);
			} else {
				results = ProxyAppServer.getInstance().getDeliveryMgr().generateDeliveryNotesFromDeliveryScans(
						progressDlg != null ? progressDlg.getCallbackObject() : null,
								employeeID, routecontrols, customers, departments,
								distributionpoints, ABSUtil.fromDateToLong(date), plantDepartment.getID(),
								null, bjc, false, showAllInOutscanSortBatch, "OutScan", processingBU, true ,-1L);
			}

			ArrayList<PackingNote> notes = new ArrayList<PackingNote>();
			ArrayList errors = new ArrayList();
			// Without a progress dialog the server results are handled here; with one, notes stays
			// empty and printing waits for processFinished.
			if (progressDlg==null      && results != null && results.size()>0) {
				for (Iterator it = results.iterator();it.hasNext();) {
					Object iterObj=it.next();
					// Compares exact runtime classes, so only objects whose class is PackingNote
					// itself count as notes; everything else is treated as an error message.
					if (iterObj.getClass()==PackingNote.class) {
						notes.add((PackingNote)iterObj);
					} else {
						errors.add(iterObj);
					}
				}
				if (errors.size() > 0) {
					// The inner loop drains the same iterator, so a single dialog lists every
					// error, one per line.
					for (Iterator it = errors.iterator();it.hasNext();) {
						StringBuffer message = new StringBuffer(res.getString("msgFollowingErrors"));
						for (;it.hasNext();) {
							message.append("\n").append(it.next());
						}
						JOptionPane.showMessageDialog(frame,message.toString());
					}
				}

				if (progressListener != null) {
					progressListener.processFinished();
				}
				if (notes.size() > 0) {
					processFinish(notes, garmentBatchList);
				}
			}  else {
				if (progressListener != null) {
					progressListener.processFinished();
				}
			}
			// Runs on both paths, so the tables are re-enabled and refreshed even when printing is
			// still pending in the progress dialog.
			if (custProcessListTable != null) {
				custProcessListTable.setEnableDelivery(true, customerProcessListDetailId);
				custProcessListTable.updateAfterMakeDelNote();
			}
			if (batchContTable != null) {
				batchContTable.setEnableDelivery(true,bjc.getID(),true);
				batchContTable.updateAfterMakeDelNote();
			}
			parentForm.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return notes;
		}

		/**
		 * Prints the generated notes. Garment-sort mode prints per-customer stickers and notes
		 * into a shared print batch, plus an optional box delivery note; default mode prints
		 * stickers and notes in one go.
		 */
		private void processFinish(final ArrayList notes, ArrayList<GarmentBatchCustDep> garmentBatchCustDepList) {
			if (this.screenMode == SCREEN_MODE_GARMENTSORT) {
				if (garmentBatchCustDepList == null) return;
				ArrayList noteIDs = new ArrayList();
				// Orders the notes by customer number so they print grouped by customer; any
				// non-PackingNote pair compares as equal.
				Collections.sort(notes, new Comparator() {
					@Override
					public int compare(Object note1, Object note2) {
						if (note1 instanceof PackingNote && note2 instanceof PackingNote) {
							return ABSUtil.compareLongs(((PackingNote)note1).getCustomer().getNumber(),
									((PackingNote)note2).getCustomer().getNumber());
						}
						return 0;
					}
				});
				PackingNote iterNote;
				Iterator it = notes.iterator();
				AbstractPrintBatch batch = null;
				try {
					// Prints one sticker run per note, using the colli count of that note's
					// customer and department row, then restarts the iterator for note printing.
					if (printSticker) {
						while (it.hasNext()) {
							iterNote = (PackingNote)it.next();
							noteIDs.clear();
							noteIDs.add(iterNote.getID());
							PrintASCIIContainerStickerLSTClient p = new PrintASCIIContainerStickerLSTClient();
							p.printStickers(noteIDs, getNoOfColli(iterNote.getCustomer().getID(), iterNote.getDepartment().getID(), garmentBatchCustDepList));
						}
						it = notes.iterator();
					}
					// The result holds a single printer name when both reports share a printer,
					// otherwise a set of names, plus one preview flag. With preview on, no batch
					// is started and each report handles its own output.
					Object[] printersPreview = getPrinterNameForOnePrintJob();
					Object printerName = printersPreview[0];
					boolean preview = (Boolean)printersPreview[1];
					if (!preview) {
						if (printerName instanceof  String) {
							batch = PrintingEngineManager.getInstance().startOnePrintJobBatch((String)printerName,"GeneratePackingNote");
						} else {
							batch = PrintingEngineManager.getInstance().startBatch((LinkedHashSet)printerName);
						}
					}
					ReportEngineNew renForPN = null;
					// Starts true and is ANDed only for printed notes, so the box delivery note
					// needs every printed note's customer to use box delivery documents.
					boolean isBoxDelivCustomer = true;
					while (it.hasNext()) {
						iterNote = (PackingNote)it.next();
						logger.debug("Prepare for printing delivery note: " + iterNote.getNoteNumber() );
						try {
							// A note is skipped when its customer suppresses batch printing or the
							// workstation's print-and-processing setting is 2.
							if (!iterNote.getCustomer().isSuppressPrintDelNoteBatch() && ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() != 2) {
								isBoxDelivCustomer = isBoxDelivCustomer && iterNote.getCustomer().isBoxDeliveryDocument();
								renForPN = new ReportEngineNew(null);
								renForPN.setPrintBatch(batch);
								PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromForm ,-1);
								pnr.setFocusedWindow(frame);
								pnr.printDeliveryNote(renForPN, iterNote);
							}
						}catch (Exception e) {
							ExceptionHandler.handle(e);
						}
					}
					// The box delivery note is printed only when requested, every printed customer
					// uses box documents, and the batch is being completed.
					if (isPrintBoxDeliveryNotes && isBoxDelivCustomer && this.isCompleteBatch) {
						try {
							Language language = null;
							// Uses the user's language when it translates descriptions, otherwise
							// the plant's language, reloaded from the server before its code is
							// read.
							if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
								language = ABSSettings.getCurrentLanguage();
							} else {
								language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
							}
							language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
							ReportEngineNew ren = new ReportEngineNew("BoxDeliveryNote.rpt");
							if (!preview) {
								ren.setPrintBatch(batch);
							}
							ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
							ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
							ren.setParameter("{?PARAM_GARMENTBATCH_ID}", String.valueOf(garmentBatch.getID()));
							PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(),
									0,
									"OutScan", true, ren.getNoOfCopies(),
									ABSSettings.getWorkstationSettings());
						} catch (Exception e) {
							ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
						}
					}
					// A single-printer batch collects all reports and is sent here as one print
					// job; a multi-printer batch is not flushed here.
					if (!preview && printerName instanceof  String) {
						try {
							PrintingEngineManager.getInstance().printReportsInOnePrintJob((OnePrintJobBatch)batch);
						} catch (Exception e) {
							ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
						}
					}
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				} finally {
					// Any started batch is ended, even after a print error.
					if (batch != null) {
						PrintingEngineManager.getInstance().endBatch(batch);
					}
				}
			} else {
				// Default mode prints the same colli count for every note in a single sticker
				// call.
				if (noOfColli > 0 && notes != null && notes.size()>0) {
					ArrayList noteIDs = new ArrayList();
					for (Iterator iterNote = notes.iterator();iterNote.hasNext();) {
						noteIDs.add(((PackingNote)iterNote.next()).getID());
					}
					PrintASCIIContainerStickerLSTClient p = new PrintASCIIContainerStickerLSTClient();
					p.printStickers(noteIDs, noOfColli);
				}
				try {
					// The customer suppression flag comes from the dialog snapshot rather than
					// from each note.
					if (!isCustomerSuppressPrintDelNoteBatch && ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() != 2) {
						PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromForm, -1);
						pnr.setFocusedWindow(frame);
						pnr.printDeliveryNotes(null, notes);
					}
				}catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}

	/**
	 * Returns the colli count of the first row matching both customer and department, or 1 when
	 * none matches. For example, rows (7,3,4) and (7,5,2) give 2 for customer 7 and department 5,
	 * and 1 for department 9.
	 */
	private int getNoOfColli(long customerID, long departmentID, ArrayList<GarmentBatchCustDep> list) {
		for (int i = 0; i < list.size(); i++) {
			GarmentBatchCustDep batch = list.get(i);
			if (batch.getCustomerID() == customerID && batch.getDepartmentID() == departmentID) {
				return batch.getNrColli();
			}
		}
		return 1;
	}

	/**
	 * Starts with the default printer and preview on. A printer in the GeneratePackingNote
	 * configuration for this report replaces both, and a local printer, checked second, overrides
	 * that.
	 */
	private Object[] getPrinterNameAndPreviewForReport(String rptName) {
		String p = PrintingEngineManager.getInstance().getDefaultPrinterName();
        boolean preview=true;
		// get print config for this report
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("GeneratePackingNote", rptName, ABSSettings.getWorkstationSettings());
		if (fpc != null) {
			if  (fpc.getPrinter() != null) {
				p = fpc.getPrinter().getName();
				preview = fpc.isPreview();
			}
			if (fpc.getLocalPrinter() != null) {
				p = fpc.getLocalPrinter().getPrinterName();
				preview = fpc.isPreview();
			}
		}
		return new Object[] {p, preview};
	}

	/**
	 * Two null names count as the same printer, names are compared case-insensitively, and a null
	 * paired with a name never matches.
	 */
	private boolean isSamePrinter(String printer1, String printer2) {
		return ((printer1==null && printer2==null) || (printer1!=null && printer1.equalsIgnoreCase(printer2)));
	}

	/**
	 * Combines the box delivery and delivery note settings. For example, box note to A without
	 * preview and delivery note to B with preview gives the set {A, B} and preview false, so a
	 * multi-printer batch is used. Preview is on only when both reports want it.
	 */
	private Object[] getPrinterNameForOnePrintJob() {
		String printer1 = null;
		String printer2 = null;
		Object[] results= new Object[2];
		LinkedHashSet<String> printers= new LinkedHashSet<String>();

		Object[] printSettings1 = getPrinterNameAndPreviewForReport("BoxDeliveryNote.rpt");
		Object[] printSettings2 = getPrinterNameAndPreviewForReport("DeliveryNote.rpt");

		printer1 = (String)printSettings1[0];
		boolean preview1 = (Boolean)printSettings1[1];
		printer2 = (String)printSettings2[0];
		boolean preview2 = (Boolean)printSettings2[1];
		if (isSamePrinter(printer1, printer2)) {
			results[0] = printer1;
		} else {
			printers.add(printer1);
			printers.add(printer2);
			results[0] = printers;
		}
		results[1] = preview1 && preview2;
		return results;
	}

	/**
	 * Must be called before OK: the stored content is read when MyThread is built.
	 */
	public void setBathJobContent(BatchJobContent bjc) {
		this.bjc = bjc;
	}

	/**
	 * Besides the superclass cancel, closes any change-date dialog and re-enables the parent
	 * tables' delivery action.
	 */
	@Override
	public void actionCancel() {
		super.actionCancel();
		if (this.garmentBatchTable.getChangeDeliveryDateDialog() != null) {
			this.garmentBatchTable.getChangeDeliveryDateDialog().dispose();
		}
		if (custProcessListTable != null) {
			custProcessListTable.setEnableDelivery(true, customerProcessListDetailId, true);
		}
		if (batchContTable != null) {
			batchContTable.setEnableDelivery(true, bjc.getID(), true);
		}
    }

	/**
	 * Releases the garment table through actionDestroy(false) before the window is disposed.
	 */
	@Override
	public void dispose() {
        if (this.garmentBatchTable != null) {
			this.garmentBatchTable.actionDestroy(false);
        }
	    super.dispose();
	}

}
