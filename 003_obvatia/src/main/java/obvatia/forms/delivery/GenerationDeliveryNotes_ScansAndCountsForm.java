/*
 * Dialog for producing delivery notes from scans and counts, for a fixed delivery date and the
 * customers, departments and distribution points the caller passes in. initializeMainPanel builds
 * the widgets from workstation settings, and init fills them. The OK buttons and the sticker print
 * button validate the date, week history, employee and customer visit, then start MyThread, a
 * daemon worker. MyThread either has the server generate or finalize notes, showing progress
 * through a callback, or walks the notes in progress and prints notes and container stickers. When
 * generation ends, processFinished may open a container scan dialog, prints the results and
 * refreshes a parent ScansAndCountsTable.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJobContent;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.scan.DeliveryNoteContainerScanDialog;
import obvatia.forms.scan.PrintContainerStickersForm;
import obvatia.forms.scan.ScansAndCountsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCustomSpinner;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GenerationDeliveryNotes_ScansAndCountsForm extends ABSSelectionDialog {
	private JLabel lblDeliveryDate;
	private JABSDateField dfDeliveryDate;
	private JABSRedisplayDate dfDayOfWeek;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblDepartment;
	private JABSRedisplayField txtDepartment;
	private JLabel lblDistributionPoint;
	private JABSRedisplayField txtDistributionPoint;
	/**
	 * Elements are cast to CustomerLink; MyThread replaces a null or empty list with one
	 * placeholder whose ID is -1.
	 */
	private ArrayList customers;
	private ArrayList departments;
	private Date defaultDate;
	private JLabel lblEmployee;
	private JABSEmployeeSearchField srfEmployee;
	private JLabel lblContainerStickers;
	private JABSCustomSpinner spnQuantity;
	private JABSButton btnPrint;
	/**
	 * Holds the ID found by the last successful actionEmployeeNumber; -1 means no employee has
	 * been validated and is what the worker receives then.
	 */
	private long employeeID = -1;
	private PlantDepartment processingPlantDepartment;
	private PlantDepartment internalPlantDepartment;
	private boolean recordEmployee;
	private boolean printContainerSticker;
	private transient ABSProcessListener progressListener;
	private JABSOKButton btnAdditionalOk;
	/**
	 * Set when btnAdditionalOk is clicked; in settings 1 and 2 actionOk reads it to choose
	 * finalizing over generating.
	 */
	private boolean btnAdditionalOkPressed = false;
	private transient ABSResourceBundle res;
	private Date today = new Date(System.currentTimeMillis());
	private ArrayList distributionPoints;
	private Route parentRoute;
	/**
	 * Keyed by customer ID; a customer mapped to one delivery point with ID -1 is treated by the
	 * print loop as covering all its delivery points.
	 */
	private HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed;
	private int defaultNumberOfStickers;
	/**
	 * Passed back to ScansAndCountsTable.setStop when generation finishes and the parent table is
	 * refreshed.
	 */
	private int parentType;
	private JABSTablePanel parent;
	private String dialogCode;
	private long processingBusinessUnitId;
	private long internalBusinessUnitId;
	/**
	 * When not null, the worker asks the server for departments and distribution points derived
	 * from these entries, replacing the ones passed in, and the log labels the caller as the route
	 * tab.
	 */
	ArrayList scanAndCountList;
	/**
	 * Last spinner value seen by the text listener, so the print button state is only recomputed
	 * when the value actually changes.
	 */
	private long previousNumberOfStickers = -1;
	private JABSCheckBox cbScanContainer;
	private boolean allowContainerRecording;
	
	public GenerationDeliveryNotes_ScansAndCountsForm() {
		// Defaults to the main frame, the current business unit as processing unit, -1 for the
		// internal unit and zero stickers, with every selection left null.
		this(MainFrame.getInstance(), null,
				null, null, null, 
				null, null, null,
				null, ABSSettings.getCurrentBusinessUnit().getID(), -1,
				0,null);
	}
	
	
	public GenerationDeliveryNotes_ScansAndCountsForm(
			Frame f, ABSProcessListener progressListener,
			ArrayList customers, ArrayList departments, Date defaultDate,
			HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
			PlantDepartment processingPlantDepartment, PlantDepartment internalPlantDepartment,
			String dialogCode, long processingBusinessUnitId, long internalBusinessUnitId,
			int defaultNumberOfStickers, ArrayList scanAndCountList) {
		super(f);
		this.customers = customers;
		this.departments = departments;
		this.processingPlantDepartment = processingPlantDepartment;
		this.internalPlantDepartment = internalPlantDepartment;
		this.progressListener = progressListener;
		this.defaultDate = defaultDate;
		this.defaultNumberOfStickers = defaultNumberOfStickers;
		this.customerDeliverypointsToBeProcessed = customerDeliverypointsToBeProcessed;
		this.dialogCode = dialogCode;
		this.processingBusinessUnitId = processingBusinessUnitId;
		this.internalBusinessUnitId = internalBusinessUnitId;
		this.scanAndCountList = scanAndCountList;
		
		distributionPoints = null;
		parentRoute = null;
		
		// res and every widget used from here on are created in initializeMainPanel, so that must
		// already have run by the time this line executes.
		setTitle(res.getString("titleGenDelNotes"));
		displayInfoToLog(
				customers, departments, defaultDate,
				customerDeliverypointsToBeProcessed,
				processingPlantDepartment, internalPlantDepartment,
				dialogCode, processingBusinessUnitId, internalBusinessUnitId,
				defaultNumberOfStickers, scanAndCountList);
		
		init();
		pack();
		// With a preselected employee, this validation decides whether both OK buttons start
		// enabled; an invalid selection shows an error dialog and disables them.
		if(recordEmployee) {
			enableOKButtons(actionEmployeeNumber());
		}
		getDialogName();
	}
	
	/**
	 * Stores the table to refresh after generation; refreshing only happens when it is a
	 * ScansAndCountsTable.
	 */
	public void setParent(JABSTablePanel parentTable, int parentType){
		parent = parentTable;
		this.parentType = parentType;
	}
	
	private void init()
	{
        // A single customer shows its number and name; zero, several or a null list show the
        // multiple marker in angle brackets.
        if (customers != null && customers.size() == 1) {
        	CustomerLink customerLink = (CustomerLink) customers.get(0);
            txtCustomer.setText(customerLink.getCustomerNumber() + "", customerLink.getName());
        } else {
            txtCustomer.setText("<" + res.getString("txtMultiple") + ">");
        }
		
        // A single department is shown only when its ID is positive, so a placeholder with ID -1
        // counts as multiple.
        if (departments != null && departments.size() == 1 && ((DepartmentLink) departments.get(0)).getID() > 0) {
            DepartmentLink departmentLink = (DepartmentLink) departments.get(0);
            txtDepartment.setText(departmentLink.getDepartmentNumber() + "", departmentLink.getDescription());
        } else {
            txtDepartment.setText("<" + res.getString("txtMultiple") + ">");
        }
		
        spnQuantity.setValue(defaultNumberOfStickers);
        // The print button is usable only with at least one sticker; e.g. a default of 0 leaves it
        // disabled until the spinner is raised.
        btnPrint.setEnabled(spnQuantity.getValue() > 0);
        dfDeliveryDate.setDate(defaultDate);
        // The delivery date is fixed to the value the caller supplied and cannot be edited here.
        dfDeliveryDate.setEnabled(false);
        cbScanContainer.setSelected(allowContainerRecording);
	}
	
    public void initializeMainPanel()
	{
		res = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");
		ABSSettings.setDeliveryNoteFont();
		Workstation workstation = ABSSettings.getWorkstationSettings();
		recordEmployee = workstation.isDelNoteReqEmployeeNumber();
		printContainerSticker = workstation.isPrintContainerSticker();
		// Computed once when the panel is built; it decides both whether the scan checkbox is
		// added and its initial selection in init.
		allowContainerRecording = isAllowScanContainer();

		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("dfDeliveryDate"));
		dfDeliveryDate = new JABSDateField();
		lblDeliveryDate.setLabelFor(dfDeliveryDate);

		dfDayOfWeek = new JABSRedisplayDate(0);
		dfDayOfWeek.setRedisplayFor(dfDeliveryDate);

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("txtCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("txtDepartment"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));
		txtDistributionPoint = new JABSRedisplayField();
		txtDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		if (recordEmployee) {
			lblEmployee = new JLabel();
			lblEmployee.setText(res.getString("txtEmployee"));
			srfEmployee = new JABSEmployeeSearchField("DeliveryNote");
			
			// Falls back to false if the server setting cannot be read, so the field stays
			// searchable and rejects asterisks.
			boolean allowSecretEmplyeeNumber = false; 
			try {
				allowSecretEmplyeeNumber = ProxyAppServer.getInstance().getBooleanSettingValue("SECRETEMPLOYEENUMBER");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			// With secret employee numbers, the field accepts an asterisk and drops its search
			// function; otherwise it is searchable and asterisks are not allowed.
			if (allowSecretEmplyeeNumber) {
				srfEmployee.setAllowAsterix(true);
				srfEmployee.setSearchable(false);
			} else {
				srfEmployee.setAllowAsterix(false);
				srfEmployee.setSearchable(true);
			}
			
			srfEmployee.setNotNull(true);
			srfEmployee.setFilterForActivePlantAndDialog(true);
			srfEmployee.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			// Both pressing enter and leaving the field revalidate the employee and toggle the two
			// OK buttons with the result.
			srfEmployee.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enableOKButtons(actionEmployeeNumber());
				}
			});
			srfEmployee.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					enableOKButtons(actionEmployeeNumber());
				}
			});
			lblEmployee.setLabelFor(srfEmployee);
			
			Employee systemUserEmployee = null; 
			try { 
				systemUserEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee(); 
			} catch (Exception e) { 
				ExceptionHandler.handle(e); 
			} 
			// Preselects the logged-in user's employee only if the field can resolve that
			// employee's number; the number is also stored as the saved secret value of the field
			// editor.
			if (systemUserEmployee != null) { 
				if (srfEmployee.getPersistentObjectForCode(String.valueOf(systemUserEmployee.getEmployeeNumber()), false) != null) { 
					srfEmployee.setPersistentObject(systemUserEmployee);
					((JABSStringTextField)srfEmployee.getEditor().getEditorComponent()).setSavedSecretValue(String.valueOf(systemUserEmployee.getEmployeeNumber()));
				}
			} 
		}

		int MIN_VALUE = 00;
		int MAX_VALUE = 99;
		int STEP      = 1;
		Dimension btnSize = new Dimension(250,35);
		
		btnPrint = new JABSButton();       
		btnPrint.setText(res.getString("btnPrint_Text")); 
		btnPrint.setPreferredSize(btnSize);
		btnPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionPrint();
			}
		});
		lblContainerStickers = new JLabel();
		lblContainerStickers.setText(res.getString("lblContainerStickers_Text"));
		// Spinner from 0 to 99 in steps of 1, starting at 0; getExtraButtons attaches btnPrint to
		// the spinner component.
		spnQuantity = new JABSCustomSpinner(0L, 99L, 1, 0L) {
			protected ArrayList<JButton> getExtraButtons() {
				ArrayList<JButton> data = new ArrayList<JButton>(1);
				data.add(btnPrint);
				return data;
			}
		};

		spnQuantity.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				// Only text changes matter; e.g. going from 0 to 2 enables printing, and back to 0
				// disables it.
				if ("text".equals(evt.getPropertyName())) {
					final long newValue = spnQuantity.getValue();
					if (previousNumberOfStickers != newValue) {
						previousNumberOfStickers = newValue; 
						btnPrint.setEnabled(newValue > 0);
					}
				}
			}
		});
		
		btnPrint.setEnabled(spnQuantity.getValue() > 0);
		lblContainerStickers.setLabelFor(spnQuantity.getTextComponent());
		
		btnAdditionalOk = new JABSOKButton(false);
		btnAdditionalOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAdditionalOkPressed = true;
				actionOkPressed();
			}
		});
		btnAdditionalOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Okplus.gif"));
		btnAdditionalOk.setPreferredSize(btnSize);
		// btnAdditionalOk, btnOk and btnCancel share one size so they line up in the south grid.
		btnOk.setPreferredSize(btnSize);
		btnCancel.setPreferredSize(btnSize);
		
		
		cbScanContainer = new JABSCheckBox();
		cbScanContainer.setText(res.getString("cbScanContainer"));
		
		mainPanel = new ABSGridBagPanel();
		
		// Grid rows are counted from 1; with an employee field, stickers and scanning shown, the
		// rows are customer, department, distribution point, date, employee, the sticker/scan row,
		// then the filler on row 7.
		int index = 1;

		mainPanel.addComponent(lblCustomer, index, 1);
		mainPanel.addFilledComponent(txtCustomer, index++, 2, 8, 1, 2);

		mainPanel.addComponent(lblDepartment, index, 1);
		mainPanel.addFilledComponent(txtDepartment, index++, 2, 8, 1, 2);
		
		mainPanel.addComponent(lblDistributionPoint, index, 1);
		mainPanel.addFilledComponent(txtDistributionPoint, index++, 2, 8, 1, 2);
		
		mainPanel.addComponent(lblDeliveryDate, index, 1);
		mainPanel.addComponent(dfDeliveryDate, index, 2, 2, 1);
		mainPanel.addFilledComponent(dfDayOfWeek, index++, 4, 6, 1, 2);

		if (recordEmployee) {
			mainPanel.addComponent(lblEmployee, index, 1);
			mainPanel.addFilledComponent(srfEmployee, index++, 2, 8, 1, 2);
		}

		//hide the printing stickers button if the workstation doesn't allow them  
		if (printContainerSticker) {
			mainPanel.addComponent(lblContainerStickers, index, 1, 1, 1);
			mainPanel.addFilledComponent(spnQuantity, index, 2, 4, 1, 1);
		}
		
		if (allowContainerRecording) {
			// The scan checkbox shares the sticker row, placed in column 6 beside the spinner or
			// in column 1 when the spinner is hidden.
			mainPanel.addComponent(cbScanContainer, index, printContainerSticker ? 6 : 1, 1, 1);
		}
		
		// Advances to the next row only when something was placed on the shared sticker/scan row.
		if (printContainerSticker || allowContainerRecording) {
			index++;
		}

		mainPanel.addFilledComponent(new JLabel(" "), index++, 1, 9, 1, 2); //filler

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		btnCancel.setText(res.getString("btnCancel_Text"));

		// The workstation setting sets the button labels and layout: settings 1 and 2 show the
		// extra OK, Cancel and OK; settings 3 and 4 show only the extra OK and Cancel, since btnOk
		// is never added.
		int delNotePrintAndProcessing =  ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() ;
		switch(delNotePrintAndProcessing) {
		case 1:	
			btnAdditionalOk.setText(res.getString("btnPrintAndFinalizeDeliveryNotes1_Text"));
			btnOk.setText(res.getString("btnPrintAndFinalizeDeliveryNotes4_Text"));
			southPanel = new JPanel(new GridLayout(1,3, 30, 0));
			southPanel.add(btnAdditionalOk);
			southPanel.add(btnCancel);
			southPanel.add(btnOk);
			break;
		case 2:
			btnAdditionalOk.setText(res.getString("btnPrintAndFinalizeDeliveryNotes2_Text"));
			btnOk.setText(res.getString("btnPrintAndFinalizeDeliveryNotes4_Text"));
			southPanel = new JPanel(new GridLayout(1,3, 30, 0));
			southPanel.add(btnAdditionalOk);
			southPanel.add(btnCancel);
			southPanel.add(btnOk);
			break;
		case 3:
			btnAdditionalOk.setText(res.getString("btnPrintAndFinalizeDeliveryNotes3_Text"));
			btnOk.setText("N/A");
			southPanel = new JPanel(new GridLayout(1,2, 30, 0));
			southPanel.add(btnAdditionalOk);
			southPanel.add(btnCancel);
			break;
		case 4:
			btnAdditionalOk.setText(res.getString("btnPrintAndFinalizeDeliveryNotes4_Text"));
			btnOk.setText("N/A");
			southPanel = new JPanel(new GridLayout(1,2, 30, 0));
			southPanel.add(btnAdditionalOk);
			southPanel.add(btnCancel);
			break;
		default:
			assert false;
			break;
		}
		getContentPane().add(southPanel, BorderLayout.SOUTH);

	}
	
	/**
	 * Container recording needs the plant module, the workstation's allow-scan flag and at least
	 * one unique-ID configuration from the server; a failed module lookup counts as not having the
	 * module.
	 */
	protected boolean isAllowScanContainer() {
		boolean hasContainerRecording = false;
		try {
			hasContainerRecording = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
		} catch (Exception ex) {
			hasContainerRecording = false;
		}
		
		ArrayList idCodeRangeList = null;
		boolean allowContainerRecording = hasContainerRecording && ABSSettings.getWorkstationSettings().isAllowScanContainers();
		if (allowContainerRecording) {
			try {
				idCodeRangeList = ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(-1L, 3);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			// A failed configuration lookup leaves the list null, which also turns recording off.
			allowContainerRecording = (idCodeRangeList != null && idCodeRangeList.size() > 0);			
		}
		return allowContainerRecording;
	}
	
	/**
	 * Looks up the selected employee by plant and number on the server, keeps the first match and
	 * checks the number and active period; returns true only after employeeID has been set.
	 */
	public boolean actionEmployeeNumber() {
		// Cleared first so that every failing path below leaves no employee ID behind.
		employeeID = -1;
		// Reads the number from the selected Employee object; with nothing selected the empty
		// number is reported as not found below.
		String emplStr = srfEmployee.getPersistentObject() == null ? "" : String.valueOf(((Employee)srfEmployee.getPersistentObject()).getEmployeeNumber());
		Long emplNo = null;
		try {
			emplNo = Long.valueOf(emplStr);
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(this, res.getString("msgEmployee_not_found_"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			srfEmployee.setText("");
			return false;
		}

		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("plant_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
			sc.addCondition("number", 1, emplNo, 9);
			ArrayList<Employee> employeeList = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, Employee.class);

			if (employeeList != null && employeeList.size() != 0) {
				Iterator<Employee> it = employeeList.iterator();
				if (it.hasNext()) {
					Employee empl = it.next();
					employeeID = empl.getID();
					// Guards against the server returning an employee whose number differs from
					// the one asked for.
					if (empl.getEmployeeNumber() != emplNo.longValue()) {
						srfEmployee.setText("");
						JOptionPane.showMessageDialog(this, res.getString("msgEmployee_not_found_"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						employeeID = -1;
						return false;
					}

					// The employee must be active on the delivery date: e.g. active from the 10th
					// to the 20th rejects a delivery on the 5th or the 25th.
					if (dfDeliveryDate.getSQLDate() != null){
						if (empl.getDateActive().after(dfDeliveryDate.getSQLDate()) || empl.getDateInactive().before(dfDeliveryDate.getSQLDate())){
							srfEmployee.setText("");
							JOptionPane.showMessageDialog(this, res.getString("msgEmployee_is_not"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							employeeID = -1;
							return false;
						}
					}
				}
			} else {
				srfEmployee.setText("");
				JOptionPane.showMessageDialog(this, res.getString("msgEmployee_not_found_"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				employeeID = -1;
				return false;
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgEmployee_not_found_"));
			employeeID = -1;
			return false;
		}
		return true;
	}

	protected void enableOKButtons(boolean enable){
		btnOk.setEnabled(enable);
		btnAdditionalOk.setEnabled(enable);
	}

	/**
	 * Validates in order (date filled, week history rule, employee, customer visit), turns the
	 * workstation setting and the clicked button into generate, finalize and print flags, and
	 * starts the worker; returns false at the first failed check.
	 */
	public boolean actionOk() {
		if (!dfDeliveryDate.isFilled()) {
			JOptionPane.showMessageDialog(this, res.getString("msgDate_should_be_filled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Only history settings 1 and 2 restrict past weeks; both weeks are first moved to the
		// first day of their week before week and year numbers are taken.
		int delHist = ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult();
		if (delHist < 3 && dfDeliveryDate != null) {
			Date tempNow = ABSUtil.getDateABSFirstDayOfWeek(today);
			Date tempDel = ABSUtil.getDateABSFirstDayOfWeek(dfDeliveryDate.getSQLDate());
			int  curWeek = ABSUtil.getWeekNumber(tempNow);
			int  delWeek = ABSUtil.getWeekNumber(tempDel);
			int  curYear = ABSUtil.getYearNumberOfWeek(tempNow);
			int  delYear = ABSUtil.getYearNumberOfWeek(tempDel);

			// Setting 1 rejects any earlier week or year; setting 2 rejects only weeks more than
			// one behind within the same year, e.g. current week 10 rejects week 8 but allows week
			// 9.
			if (delHist == 1 
					&& ((delWeek < curWeek && curYear == delYear) || delYear < curYear)
					|| delHist == 2
					&& (curWeek - delWeek > 0 && curWeek - delWeek > 1 && curYear == delYear)) {
				JOptionPane.showMessageDialog(
						this,
						res.getString("msgNotAllowedDeliveryNoteForPastWeek"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// The employee is validated again here, because the field may have changed since it was
		// last checked.
		if (recordEmployee) {
			if(!actionEmployeeNumber()) {
				return false;
			}
		}
		// The visit check only runs for a single real customer; with several customers or a
		// placeholder ID, it is skipped.
		if (customers != null && customers.size() == 1) {
			CustomerLink customerLink = (CustomerLink) customers.get(0);
            if (customerLink.getID() > 0) {
            	boolean customerVisitDate = false;
    			try {
    				customerVisitDate = ProxyAppServer.getInstance().getContractMgr().isCustomerVisitedOrHasMovedInStop(
    					ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate()), customerLink.getID(), true, true);
    			} catch (Exception e) {
    				ExceptionHandler.handle(e);
    			}
    			// A failed server call leaves the flag false, so an error while checking is
    			// reported the same way as a customer that was not visited.
    			if (!customerVisitDate) {
    				JOptionPane.showMessageDialog(this, res.getString("msgCustomer_not_visited"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    				return false;
    			}
    		}
		}

		boolean printReports = false;
		boolean generatePackingNotes = false;
		boolean finalizePackingNotes = false;
		int delNotePrintAndProcessing =  ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() ;
		
	    	// Settings 1 and 2: the extra OK finalizes, with printing only in setting 1, while
	    	// plain OK generates. Setting 3 only prints and setting 4 only generates, whichever
	    	// button is used.
	    	switch(delNotePrintAndProcessing) {
			case 1:	
				if(btnAdditionalOkPressed) {
					printReports = true;
					generatePackingNotes = false;
					finalizePackingNotes = true ;
				}else {
					printReports = false;
					generatePackingNotes = true;
					finalizePackingNotes = false;	
				}
				break;
			case 2:
				if(btnAdditionalOkPressed) {
					printReports = false;
					generatePackingNotes = false;
					finalizePackingNotes = true ;
				}else {
					printReports = false;
					generatePackingNotes = true;
					finalizePackingNotes = false;	
				}
				break;
			case 3:
				printReports = true;
				generatePackingNotes = false;
				finalizePackingNotes = false ;
 				break;
			case 4:
				printReports = false;
				generatePackingNotes = true;
				finalizePackingNotes = false ;
				break;
			default:
				assert false;
				break;	
			} 
		try {
			// This path always passes true for printPackingNotes, so in print mode each existing
			// delivery note is printed before its stickers.
			new MyThread(employeeID, 
					customers,
					departments,
					dfDeliveryDate.getSQLDate(),
					processingPlantDepartment, 
					internalPlantDepartment, 
					getDialogName(),
					parentRoute,
					(long)spnQuantity.getValue(),
					printReports,
					true,
					generatePackingNotes,
					finalizePackingNotes,
					cbScanContainer.isSelected()).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return true;
	}

	
	/**
	 * Sets the distribution points and route used by later worker runs; one point with a positive
	 * ID is shown by number and description, several show the multiple marker, and none clears the
	 * field.
	 */
	public void setDistributionPointsAndRoute(ArrayList distributionPoints, Route parentRoute){
		this.distributionPoints = distributionPoints;
		this.parentRoute        = parentRoute;
		if (this.distributionPoints != null && this.distributionPoints.size() == 1 && ((DistributionPointLink)distributionPoints.get(0)).getID() > 0){
			DistributionPointLink dip = (DistributionPointLink)distributionPoints.get(0);
			txtDistributionPoint.setText(String.valueOf(dip.getDistributionPointNumber()), dip.getDescription());
		} else {
			if (this.distributionPoints != null && this.distributionPoints.size() != 0){
				txtDistributionPoint.setText("<" + res.getString("txtMultiple") + ">");
			} else {
				txtDistributionPoint.clearField();
			}
		}
		String msgDisplay = new Timestamp(System.currentTimeMillis())+" GenerationDeliveryNotes_ScansAndCountsForm.DistributionPointsAndRoute: "
				+" distributionPoints ID(s): "+ABSUtil.displayListIDs(distributionPoints)
				+", parentRoute ID: "+(parentRoute != null ? parentRoute.getID() : "null");
		ExceptionHandler.addToLog(msgDisplay);
	}
	
	/**
	 * Starts a sticker-only run with packing-note printing turned off, so notes without an ID may
	 * get stickers printed in advance per route stop; the dialog is closed right after the thread
	 * starts.
	 */
	private void actionPrint(){
		try {
			MyThread thread = new MyThread(employeeID, 
					customers,
					departments,
					dfDeliveryDate.getSQLDate(),
					processingPlantDepartment, 
					internalPlantDepartment, 
					getDialogName(),
					parentRoute,
					(long)spnQuantity.getValue(),
					/*printReports*/           true,
					/*printPackingNotes*/      false,
					/*generatePackingNotes*/   false,
					/*finalizePackingNotes*/   false,
					cbScanContainer.isSelected());
			thread.start();
			dispose();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Background worker carrying a snapshot of the selection; it owns two progress dialogs, one
	 * for generation and one for sticker printing. It also listens to both of them.
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		private ABSResourceBundle res2 = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");
		private long employeeID;
		private ArrayList customers;
		private ArrayList departments;
		private Date deliveryDate;
		private PlantDepartment processingPlantDepartment;
		private PlantDepartment internalPlantDepartment;
		private JGenerationProgress progressDlg;
		private JGenerationProgress progressDlgStickers;
		private String calledFromDialog;
		private Route parentRoute;
		private long numberOfContainerStickers;
		private boolean printReports;
		private boolean printPackingNotes;
		private boolean generatePackingNotes;
		private boolean finalizePackingNotes;
		private CallbackThread callbackThread;
		private CallbackThread callbackThread2;
		private boolean scanContainer;

		MyThread(long employeeID, 
				ArrayList customers,
				ArrayList departments,
				Date deliveryDate,
				PlantDepartment processingPlantDepartment,
				PlantDepartment internalPlantDepartment,
				String calledFromDialog,
				Route parentRoute,
				long numberOfContainerStickers,
				boolean printReports,
				boolean printPackingNotes,
				boolean generatePackingNotes,
				boolean finalizePackingNotes,
				boolean scanContainer
				) throws RemoteException{
			// Runs as a daemon, so it does not keep the JVM alive on its own.
			setDaemon(true);
			this.employeeID             = employeeID;
			this.customers              = customers;
			this.departments            = departments;
			this.deliveryDate           = deliveryDate;
			this.processingPlantDepartment = processingPlantDepartment;
			this.internalPlantDepartment   = internalPlantDepartment;
			this.calledFromDialog          = calledFromDialog;
			this.parentRoute               = parentRoute;
			this.numberOfContainerStickers = numberOfContainerStickers;
			this.printReports              = printReports;
			this.printPackingNotes         = printPackingNotes;
			this.generatePackingNotes      = generatePackingNotes;
			this.finalizePackingNotes      = finalizePackingNotes;
			this.scanContainer 			   = scanContainer;
			
			progressDlg = new JGenerationProgress(res2.getString("titleGenDelNotes"), true, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.addABSProcessListener(this);
			progressDlg.setCreateFinishedThread(true);
			if (progressListener != null) progressDlg.addABSProcessListener(progressListener);
			
			progressDlgStickers = new JGenerationProgress(res.getString("titlePrintingReports"), true, true, true);
			progressDlgStickers.setSize(600, 300);
			progressDlgStickers.addABSProcessListener(this);
			progressDlgStickers.setCreateFinishedThread(true);
			if (progressListener != null) progressDlgStickers.addABSProcessListener(progressListener);

			// Each progress dialog gets its own callback object and CallbackThread; the names are
			// built from this thread's hash code, the sticker one with a prefix.
			CallbackObject callbackObj = new CallbackObject(hashCode() + "");
			progressDlg.setCallbackObject(callbackObj);
			callbackThread = new CallbackThread(progressDlg, callbackObj);

			CallbackObject callbackObj2 = new CallbackObject("containerStickers" + hashCode());
			progressDlgStickers.setCallbackObject(callbackObj2);
			callbackThread2 = new CallbackThread(progressDlgStickers, callbackObj2);
			
			// Only the sticker callback thread starts here; the generation one starts in
			// generateOrFinalizeDeliveryNotes, just before the server call.
			callbackThread2.start();
		}
		
		public void run() {
			try{
				getRootPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Fills the empty selections with placeholders before either branch reads them.
				initializeData();
				final ArrayList routecontrols = new ArrayList();
				RouteControl rc = new RouteControl(-1);
				routecontrols.add(rc);
				
				// Generating or finalizing wins over printing; printing alone takes the second
				// branch.
				if (generatePackingNotes || finalizePackingNotes) {
					progressDlg.setVisible(true);
					generateOrFinalizeDeliveryNotes();
				} else if (printReports) {
					progressDlgStickers.setVisible(true);
					progressDlgStickers.startProcess();
					Language language = null;
					final String SPACE = " ";

					// Uses the current language when it translates descriptions, otherwise the
					// plant's language, and then reloads that language from the server by ID.
					if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
						language = ABSSettings.getCurrentLanguage();
					} else{
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
					}
					language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

				    progressDlgStickers.setMessage(res.getString("titlePrintingReportsDate") + SPACE + ABSUtil.getABSDateFormatted(Locale.getDefault(), deliveryDate));
				    if(parentRoute != null) {
				    	progressDlgStickers.setMessage(res.getString("titlePrintingReportsRoute") + SPACE + parentRoute.getRouteNumber() + SPACE + parentRoute.getDescription());
				    }
				    progressDlgStickers.setMessage(res.getString("titlePrintingReportsNoOfStickers") + SPACE + numberOfContainerStickers);
				    progressDlgStickers.setMessage(" ");
					
					ArrayList<PackingNote> packingNotesInProgress = null;
					
					// After initializeData, this replaces the worker's departments and the
					// dialog's distributionPoints field with what the server derives from the
					// scans.
					if(scanAndCountList != null){
						DTOGenerateDeliveryNote dtoGenerateDeliveryNote = ProxyAppServer.getInstance().getCustomerMgr().getDistributionPointForCustomerDelPointDelivScan(
								scanAndCountList, processingBusinessUnitId, ABSUtil.fromDateToLong(deliveryDate));
						departments = dtoGenerateDeliveryNote.getDepartments();
						distributionPoints = dtoGenerateDeliveryNote.getDistributionPoints();
					}
					
				packingNotesInProgress = ProxyAppServer.getInstance().getDeliveryMgr().getDeliveryNotesInProgressForCompletenessCheckScans(
						ABSUtil.fromDateToLong(deliveryDate), routecontrols, customers, departments, distributionPoints,
						processingBusinessUnitId, internalBusinessUnitId, processingPlantDepartment, customerDeliverypointsToBeProcessed);
				    
				    if(packingNotesInProgress != null) {
				    PackingNote pn = null;
				    Iterator<PackingNote> it = packingNotesInProgress.iterator();
				    final String TAB = "\t";
				    DistributionPoint dip = null;
				    String msg;
					String deliveryPointCode;
					long deliveryPointId;
					try {
					PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromDialog, -1);
					progressDlgStickers.setNoOfUnitsBar(packingNotesInProgress.size());
					// The bar has one unit per note and the loop stops early when the user
					// cancels; endProcess runs in the finally block even if a step throws.
					while (it.hasNext() && !progressDlgStickers.isProcessCancelled()) {
				    	pn = it.next();
						dip = pn.getDistributionPoint();
						deliveryPointCode = dip.getDeliveryPoint().getCode();
						deliveryPointId = dip.getDeliveryPoint().getID();
						
						// For a customer mapped to the single delivery point -1, the message shows
						// "All" and the stop lookup uses -1 in place of this note's delivery
						// point.
						if(customerDeliverypointsToBeProcessed != null){
		    				ArrayList<DeliveryPoint> deps = customerDeliverypointsToBeProcessed.get(dip.getDepartment().getCustomer().getID());
		    				if (deps != null && deps.size() == 1 && deps.get(0).getID() == -1){
								deliveryPointId = -1;
								deliveryPointCode = "All";
		    				}
						}
						progressDlgStickers.setMessage(new StringBuilder().
							append(res.getString("msgCustDepConsPointDelPoint")).
							append(SPACE).append(dip.getDepartment().getCustomer().getNumber()).append(SPACE).append("/").append(SPACE).
							append(dip.getDepartment().getNumber()).append(SPACE).append("/").append(SPACE).
							append(dip.getDistributionPointNumber()).append(SPACE).append("/").append(SPACE).
							append(deliveryPointCode).toString());
						// A positive ID means the note already exists, so its stickers are printed
						// directly; a sticker failure is shown in the progress dialog and the loop
						// goes on.
						if(pn.getID() > 0) {
							progressDlgStickers.setMessage(TAB + res.getString("msgNoteNumber") + SPACE + pn.getNoteNumber());
                            if (printPackingNotes) {
							ArrayList notes = new ArrayList(1);
							notes.add(pn);
							pnr.printDeliveryNotes(null, notes);
				      }
							try {
								printContainerStickerReports(pn.getID(), language.getCode()); 
							} catch(Exception e) {
								msg = e.getMessage();
								if(msg == null) {
									msg = "";
								}
								// Keeps the message on one line: "a\r\nb" becomes "a b", while a
								// lone "\r" or "\n" is removed, so "a\nb" becomes "ab".
								msg = msg.replaceAll("\r\n", " ");
						    	msg = msg.replaceAll("\r","");
						    	msg = msg.replaceAll("\n","");
						    	progressDlgStickers.setErrorMessage(msg);
							}
						}else {
							
							// Without an existing note, a print-notes run only reports that none
							// was found, while a sticker-only run prints stickers in advance for
							// each stop, if ScansAndCountsTable allows the sticker button.
							if (printPackingNotes) {
								progressDlgStickers.setMessage(TAB + res.getString("msgNoPackingNoteFound"));
							} else{
								if(ScansAndCountsTable.canAddContainerStickerButton()) {
							
									ArrayList<RouteStop> routeStops = ProxyAppServer.getInstance().getDeliveryMgr().
											getStopListOfCustomerAndDeliveryPoint(processingBusinessUnitId, (parentRoute == null ? -1 : parentRoute.getID()), dip.
											getDepartment().getCustomer().getID(), ABSUtil.fromDateToLong(deliveryDate), deliveryPointId);
									if (routeStops != null && routeStops.size() > 0) {
										printContainerStickerInAdvance(language, SPACE, TAB, dip, routeStops);
									} else {
										progressDlgStickers.setMessage(TAB + res.getString("msgNoStops"));
									}	
								}	
							}
						  }
						progressDlgStickers.incrementBar();	
				      }
					} finally {
					progressDlgStickers.endProcess();
                   }
				    } else {
				    	// No notes in progress still completes the bar with one unit and a
				    	// message.
				    	progressDlgStickers.setNoOfUnitsBar(1);
						progressDlgStickers.setMessage(res.getString("msgNoConsumptionPointsFound")); 
						progressDlgStickers.incrementBar();
				    }
				}
			} catch(Exception ex) { 
				// Any failure closes both progress dialogs before the error is reported; the
				// cursor is restored in every case.
				progressDlg.dispose();
				progressDlgStickers.dispose();
				ExceptionHandler.handle(ex, res.getString("msgCannot_generate"));
			}finally {
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		
		/**
		 * Prints advance stickers for each route stop of one distribution point, stepping the
		 * sub-unit bar once per stop and stopping early on cancel; without a parent route, each
		 * message also names the stop's route.
		 */
		protected void printContainerStickerInAdvance(Language language, final String SPACE,
				final String TAB, DistributionPoint dip, ArrayList<RouteStop> routeStops) {
			
			progressDlgStickers.setNoOfSubunitsBar(routeStops.size());
			RouteStop rs = null;
			Iterator<RouteStop> itStop = routeStops.iterator();
			while (itStop.hasNext() && !progressDlgStickers.isProcessCancelled()) {
				rs = itStop.next();
				if (parentRoute == null) {
					progressDlgStickers.setMessage(
							TAB + res.getString("msgRoute") + SPACE + 
							rs.getRoute().getRouteNumber() + SPACE +
							rs.getRoute().getDescription() + SPACE + 
							res.getString("msgStop") + SPACE + 
							rs.getStopNumber());
				} else {
					progressDlgStickers.setMessage(
							TAB + res.getString("msgStop") + SPACE +
							rs.getStopNumber());
				}
				try {
					printContainerStickerInAdvanceReports(dip.getID(), rs.getRoute().getID(), rs.getStopNumber(), language.getCode());
				} catch (Exception e) {
					String msg = e.getMessage();
					if (msg == null) {
						msg = "";
					}
					msg = msg.replaceAll("\r\n", " ");
					msg = msg.replaceAll("\r", "");
					msg = msg.replaceAll("\n", "");
					progressDlgStickers.setErrorMessage(msg);
				}
				progressDlgStickers.incrementSubUnitsBar();
			}
		}
		
		/**
		 * Replaces a null or empty customer or department list, and a null distribution point
		 * list, with one entry whose ID is -1; a missing plant department becomes an ID of -1,
		 * too.
		 */
		protected void initializeData() {
			if (customers == null || customers.size() == 0) {
				customers = new ArrayList();
				customers.add(new CustomerLink(-1));
			}

			if (departments == null || departments.size() == 0) {
				departments = new ArrayList();
				departments.add(new DepartmentLink(-1));
			}
			
			// distributionPoints is the dialog's field, so the placeholder stays there for later
			// runs from the same dialog.
			if (distributionPoints == null) {
				distributionPoints = new ArrayList();
				distributionPoints.add(new DistributionPointLink(-1));
			}
		
			if (processingPlantDepartment == null) {
				processingPlantDepartment = new PlantDepartment(-1);
			}
			if (internalPlantDepartment == null) {
				internalPlantDepartment = new PlantDepartment(-1);
			}
		}

		/**
		 * Generates or finalizes on the server in one call and passes progressDlg's callback
		 * object so progress reaches the dialog; the finalize flag is logged first.
		 */
		private void generateOrFinalizeDeliveryNotes() throws Exception {
			BatchJobContent dummyBatchJobContent = new BatchJobContent(-1);
			
			ArrayList routecontrols = new ArrayList();
			RouteControl rc = new RouteControl(-1);
			routecontrols.add(rc);
			
			if(scanAndCountList != null){
				DTOGenerateDeliveryNote dtoGenerateDeliveryNote = ProxyAppServer.getInstance().getCustomerMgr().getDistributionPointForCustomerDelPointDelivScan(
						scanAndCountList, processingBusinessUnitId, ABSUtil.fromDateToLong(deliveryDate));
				departments = dtoGenerateDeliveryNote.getDepartments();
				distributionPoints = dtoGenerateDeliveryNote.getDistributionPoints();
			}
			
			// Started before the server call so callback messages are handled while generation
			// runs.
			callbackThread.start();
			String msgDisplay = new Timestamp(System.currentTimeMillis())+" GenerationDeliveryNotes_ScansAndCountsForm.finalizePackingNotes: "+finalizePackingNotes+ "\n\n";
			ExceptionHandler.addToLog(msgDisplay);
			ProxyAppServer.getInstance().getDeliveryMgr().generateDeliveryNotesFromDeliveryScans(
					progressDlg.getCallbackObject(),
					employeeID,
					routecontrols,
					customers,
					departments,
					distributionPoints,
					ABSUtil.fromDateToLong(deliveryDate),
					processingPlantDepartment.getID(),
					null,
					dummyBatchJobContent,
					dialogCode,
					processingBusinessUnitId, 
					internalBusinessUnitId, 
					internalPlantDepartment.getID(),
					customerDeliverypointsToBeProcessed,
					1,
					finalizePackingNotes,
					0,
					ABSUtil.fromDateToLong(null),
					null,
					1,
					-1);
		}
		
		/**
		 * Builds one report parameter per sticker, numbered from 1; e.g. 3 stickers give entries
		 * 1, 2 and 3, each with the route ID and language code, and zero stickers give an empty
		 * list.
		 */
		private void printContainerStickerInAdvanceReports(long distrPointID, long routeID, long stopNr, String languageCode) throws Exception {
			ReportParam rp = null;
			ArrayList parameters = new ArrayList();
			for (int k = 1; k <= numberOfContainerStickers; k++) {
				rp = new ReportParam(distrPointID, k);
				rp.setNumber1Value(routeID);
				rp.setStringValue2(languageCode);
				parameters.add(rp);
			}
			String plantPhoneNumber = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
			if (plantPhoneNumber == null) {
				plantPhoneNumber = "";
			}
			long reportRunID = -1;
			// If parameter creation fails, the error is shown and the stickers are not printed.
			try {
				reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			}
			// The plant phone number is passed as an empty string when the plant has none.
			PrintContainerStickersForm.printContainerStickerInAdvanceReport(reportRunID, plantPhoneNumber, languageCode, stopNr, deliveryDate);
		}
		
		/**
		 * Prints container stickers for the given notes only when at least one sticker was
		 * requested; the count is narrowed to int.
		 */
		private void printContainerStickerReports(ArrayList notes) throws Exception {
			if (numberOfContainerStickers > 0) {
				PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromDialog, -1);
				pnr.printContainerStickerReports(null, notes, (int)numberOfContainerStickers);
			}
		}

		/**
		 * Prints one note's stickers by ID when the count is positive, with the same int narrowing
		 * as the list version.
		 */
		private void printContainerStickerReports(long packingNoteID, String languageCode) throws Exception {
			if (numberOfContainerStickers > 0) {
				PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromDialog, -1);
				pnr.printContainerStickerReport(null, languageCode, packingNoteID, (int)numberOfContainerStickers, true);

			}

		}

		public void processStarted() {
		}

		/**
		 * Acts only for generate or finalize runs; sticker-only runs end with nothing done here.
		 * The parent table is refreshed even when no notes came back.
		 */
		public void processFinished() {
			final ArrayList notes = progressDlg.getProcessedObjects();
			
			if (generatePackingNotes || finalizePackingNotes) {
				if (notes.size() != 0) {
					// With container scanning selected, the notes go to a scan dialog whose close
					// action disposes it and then prints whatever notes it holds at that point.
					if (scanContainer) {
						DeliveryNoteContainerScanDialog makeDialog = new DeliveryNoteContainerScanDialog(MainFrame.getInstance()) {
							@Override
							public void setTitle(String title) {
								// Ignores the requested title and always uses this form's
								// delivery-note title.
								super.setTitle(GenerationDeliveryNotes_ScansAndCountsForm.this.res.getString("titleGenDelNotes"));
							}
							
							@Override
							public boolean actionClose() {
								setModal(false);
								dispose();
								MyThread.this.processFinish(getPackingNotes());
								return true;
							}
						};
						makeDialog.setPackingNotes(progressDlg.getProcessedObjects());
					} else {
						processFinish(notes);
					}
				}
				
				if (parent instanceof ScansAndCountsTable) {
					((ScansAndCountsTable)parent).clearPrevSelectionCriteria();
					((ScansAndCountsTable)parent).setStop(parentType);
					((ScansAndCountsTable)parent).actionRefreshGrid();
				}
			}
		}

		/**
		 * Prints delivery notes and their PDF only when printing is on and at least one note has
		 * lines or containers; container stickers are attempted for all notes either way.
		 */
		protected void processFinish(ArrayList notes) {
			if (notes.size() != 0) {
				boolean allowPrint = false;
				for (Iterator itPn = notes.iterator(); itPn.hasNext();) {
					Object pn = itPn.next();
					if (pn instanceof PackingNote) {
						ArrayList pnlList = ((PackingNote)pn).getAllPackingNoteLines();
						ArrayList pncList = ((PackingNote)pn).getAllPNContainers();
						// One note with content is enough to allow printing the whole list; e.g.
						// ten notes of which one has a container line all get printed.
						if ((pncList != null && !pncList.isEmpty()) || (pnlList != null && !pnlList.isEmpty())) {
							allowPrint = true;
							break;
						}
					}
				}
				try {
					if (printReports && allowPrint) {
						PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(calledFromDialog, -1);
						pnr.printDeliveryNotes(null, notes);
						pnr.createPDFDeliveryNotesRpt(null, notes);
					}
					printContainerStickerReports(notes);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}
		
	}
	/**
	 * Writes a timestamped summary of the selection IDs and business units to the log; the tab
	 * label comes from whether scanAndCountList is null.
	 */
	public void displayInfoToLog(
			ArrayList customers,
			ArrayList departments,
			Date defaultDate,
			HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
			PlantDepartment processingPlantDepartment,
			PlantDepartment internalPlantDepartment,
			String dialogCode,
			long processingBusinessUnitId,
			long internalBusinessUnitId,
			int defaultNumberOfStickers,
			ArrayList scanAndCountList){
		// Any exception while building the message is ignored, so logging cannot abort the
		// constructor.
		try {
			String msgDisplay = new Timestamp(System.currentTimeMillis())
				+" GenerationDeliveryNotes_ScansAndCountsForm.displayInfo: customers ID(s): "+ABSUtil.displayListIDs(customers)
				+", departments ID(s): "+ABSUtil.displayListIDs(departments)
				+", "+" processingPlantDepartment "+(processingPlantDepartment != null ? processingPlantDepartment.getID() : null)
				+", "+"internalPlantDepartment "+(internalPlantDepartment != null ? internalPlantDepartment.getID() : null)
				+", "+"processingBusinessUnitId "+processingBusinessUnitId
				+", "+"internalBusinessUnitId "+internalBusinessUnitId
				+", "+"from tab: "+((scanAndCountList != null) ? " F2-route" : "F3-Customer");
			ExceptionHandler.addToLog(msgDisplay);
		} catch (Exception e) {
		}
	}
}
