/*
 * Collects the employee, reason code and print options for recalling OR packs, either a set of
 * rows picked in a pack status table or every pack of one sterilization run, and hands the recall
 * to a background thread. Callers set the source with setRecallFrom, fill the dialog with one of
 * the populateFields overloads and show it; OK validates the input, hides the dialog and starts
 * RecallPacksThread. That thread calls the ORS manager's recallPacks, prints the returned packing
 * notes and the recall report as chosen, then repopulates the caller's table and calls the
 * actionsAfterRecall hook. The dialog is only hidden, never disposed here, so the last employee
 * and reason code carry over into the next recall.
 */
package obvatia.forms.ors;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ORPackStatusControlRecallPacksDlg extends JDialog
{
    /**
     * Texts for all labels, buttons and messages come from this bundle, looked up by key when the
     * components are built and when errors are shown.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
    private JABSFaddingLabel lblTitle;

    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblEmployee;
    private JABSEmployeeSearchField srfEmployee;
    private JLabel lblReasonCode;
    private JABSComboBox cmbReasonCode;

    private JABSCheckBox cbCreatePackingNotes;
    private JABSCheckBox cbFreeOfCharge;
    private JABSCheckBox cbPrintPackingNotes;
    private JABSCheckBox cbPrintRecallReport;
    private JABSCheckBox cbPageBreak;
    private JLabel lblSpacer;

	private JABSButton btnOK;
	private JABSCancelButton btnCancel;

    private ABSGridBagPanel contentPanel;
    /**
     * Rows handed in by populateFields(ArrayList); each element is cast to
     * DTOORPackStatusControlPacks, and the list is the pack list recalled and reported for
     * RECALL_ORPACK_STATUS_CONTROL.
     */
    private ArrayList selectedRows;
    /**
     * Set only by populateFields(SterilizationRun); while it is null, actionOk passes -1 as the
     * run ID, and printRecallReport(boolean) dereferences it, so that method needs a run loaded
     * first.
     */
    private SterilizationRun sterilizationRun;
    /**
     * Employee and reason of the last confirmed recall; populateCommonFields preselects them the
     * next time the dialog is filled.
     */
    private Employee lastEmployee;
    private ReasonCode lastReasonCode;
    /**
     * Search criteria of the calling form; printRecallReport reads its charge number, lot,
     * customer and date conditions to fill report parameters, so it must not be null when a report
     * is printed.
     */
    private SelectionCriteria parentSearchCriteria;
    /**
     * Table of the calling form, repopulated by the recall thread after every run, whether the
     * recall succeeded or not.
     */
    private JABSTablePanel table;
    /**
     * Progress window of the running recall; created in RecallPacksThread's constructor and read
     * by its run method to get the callback object.
     */
    private JGenerationProgress generationProgress;
    /**
     * Profile of the signed-in user, loaded once in initializeComponents; stays null if that load
     * fails.
     */
    SysUserProfile currentUser;
    
    /**
     * Chooses which recallPacks overload and which report path RecallPacksThread uses, and which
     * dialog filter loads the reason codes; with the default RECALL_NOT_DEFINED the thread makes
     * no recall call and prints nothing.
     */
    private short recallFrom = RECALL_NOT_DEFINED;
	public static final short RECALL_NOT_DEFINED = -1;
	public static final short RECALL_ORPACK_STATUS_CONTROL = 1;
	public static final short RECALL_STERILIZATION_RUN = 2;

    public ORPackStatusControlRecallPacksDlg(Frame owner, String title, boolean modal, SelectionCriteria parentSearchCriteria, JABSTablePanel table)
    {
        super(owner, title, modal);
        this.parentSearchCriteria = parentSearchCriteria;
        this.table = table;
		// Closing the window goes through actionClose, which only hides the dialog, so its fields
		// and remembered choices survive for the next recall.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					actionClose();
				}
			}
		);
        // Components must exist before addToPanel lays them out, and pack then sizes the dialog
        // from their preferred sizes.
        initializeComponents();
        addToPanel();
        setContentPane(contentPanel);
        pack();
        MainFrame.getInstance();
        // Centres the dialog over the main frame.
        setLocation(MainFrame.getCenterPoint(this, MainFrame.getInstance()));
    }

    private void initializeComponents()
    {
		contentPanel = new ABSGridBagPanel();

        lblTitle = new JABSFaddingLabel();
        lblTitle.setText(res.getString("titleRecallPacks"));

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        
        lblEmployee = new JLabel();
        lblEmployee.setText(res.getString("lblEmployee"));
        // actionOk still checks getSelectedEmployee itself and stops with a message when it
        // returns null.
        srfEmployee = new JABSEmployeeSearchField("ORPackStatusControlForm");
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        srfEmployee.setFilterForActivePlantAndDialog(true);
        srfEmployee.setNotNull(true);
        try
		{
			// On failure the error is shown and currentUser stays null, leaving the employee field
			// editable with no preset.
			currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().
								genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, "");
		}
		// A user linked to an employee is locked to that employee: the field is disabled and
		// preset, so the recall is always passed the signed-in user's employee.
		if (currentUser != null && currentUser.getEmployee() != null)
		{			
			srfEmployee.setEnabled(false);
			srfEmployee.setPersistentObject(currentUser.getEmployee());
		}
		
        lblReasonCode = new JLabel(res.getString("lblReasonCode"));
        // The combo starts without rows; populateCommonFields loads the reason codes every time
        // the dialog is filled.
        ArrayList list = null;
		// Column 0 shows the reason code and column 1 its description in the current UI language;
		// any other column, and a null row, give null.
		POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true)
		{
			public Object getValueAt(int row, int col)
			{
				ReasonCode reasonCode = (ReasonCode)getObjectAt(row);
				if (reasonCode == null)
					return null;
				switch (col)
				{
					case 0:
						return reasonCode.getCode();
					case 1:
						return reasonCode.getDescription(ABSSettings.getCurrentLanguage());
					default:
						return null;
				}
			}
		};
		myModel.setDataArray(list);
		cmbReasonCode = new JABSComboBox(myModel);
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbReasonCode.setNotNull(true);
		// No preselection, so actionOk's check for index -1 forces the user to choose a reason
		// unless populateCommonFields restores the last one.
		cmbReasonCode.setSelectedIndex(-1);
        
        cbCreatePackingNotes = new JABSCheckBox(res.getString("cbCreatePackingNotes"));
        // Creating packing notes governs the two dependent options: ticking it enables and ticks
        // both, unticking disables and clears both. The listener uses cbFreeOfCharge and
        // cbPrintPackingNotes, which are assigned below, so it relies on not firing before then.
        cbCreatePackingNotes.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
					if (cbCreatePackingNotes.isSelected())
					{
                    	cbFreeOfCharge.setEnabled(true);
                    	cbFreeOfCharge.setSelected(true);
                    	cbPrintPackingNotes.setEnabled(true);
                    	cbPrintPackingNotes.setSelected(true);                    	
					}
                    else
					{
                    	cbFreeOfCharge.setEnabled(false);
                    	cbFreeOfCharge.setSelected(false);
                    	cbPrintPackingNotes.setEnabled(false);
                    	cbPrintPackingNotes.setSelected(false);                    	
					}
                }
            }
        );
        // Defaults are all ticked: notes are created, free of charge and printed;
        // populateCommonFields restores the same defaults on every fill.
        cbCreatePackingNotes.setSelected(true);

        cbFreeOfCharge = new JABSCheckBox(res.getString("cbFreeOfCharge"));
        cbFreeOfCharge.setSelected(true);
        cbPrintPackingNotes = new JABSCheckBox(res.getString("cbPrintPackingNotes"));
        cbPrintPackingNotes.setSelected(true);

        cbPrintRecallReport = new JABSCheckBox(res.getString("cbPrintRecallReport"));
        // The page-break option belongs to the recall report, so it is enabled exactly while the
        // user has that report ticked.
        cbPrintRecallReport.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
					if (cbPrintRecallReport.isSelected())
					{
						cbPageBreak.setEnabled(true);
					}
                    else
					{
						cbPageBreak.setEnabled(false);
					}
                                        
                }
            }
        );
		cbPrintRecallReport.setSelected(true);
		// cbPageBreak starts unticked; neither populate method ticks it, so only the user or
		// printRecallReport(boolean) selects it.
		cbPageBreak = new JABSCheckBox(res.getString("cbPageBreak"));
        
		btnOK = new JABSButton(false);
		btnOK.setText(res.getString("btnOk"));
		btnOK.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					actionOk();
				}
			}
		);
		
		btnCancel = new JABSCancelButton(false);
		btnCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					actionClose();
				}
			}
		);
        lblSpacer = new JLabel("");
        lblSpacer.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
    }

    /**
     * Validates in order, employee first, then reason code, each failure showing an error and
     * leaving the dialog open. The employee is remembered before the reason check, so it is kept
     * even when the reason is missing.
     */
    private void actionOk()
    {
    	Employee emp = this.srfEmployee.getSelectedEmployee();
		if (emp == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgSelectAnEmployee"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		this.lastEmployee = emp;
		if (this.cmbReasonCode.getSelectedIndex() == -1)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeMissing"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		this.lastReasonCode = (ReasonCode) this.cmbReasonCode.getSelectedItem();
		try
		{
			// Hidden before the thread starts so the progress window takes over; the dialog is not
			// disposed and can be filled again.
			setVisible(false);
			// Constructing RecallPacksThread starts it, so no start call follows. Without a loaded
			// sterilization run the ID is passed as -1, and the thread only uses the ID for
			// RECALL_STERILIZATION_RUN.
			new RecallPacksThread(this.selectedRows, (this.sterilizationRun != null ? sterilizationRun.getID() : -1L), 
                              this.lastEmployee, this.lastReasonCode, 
                              this.cbCreatePackingNotes.isSelected(), this.cbFreeOfCharge.isSelected(), 
                              this.cbPrintPackingNotes.isSelected(), this.cbPrintRecallReport.isSelected(), 
                              this.cbPageBreak.isSelected(), this.table);
		}
		catch(Exception e)
		{
			// Covers failures of the thread constructor, which may throw RemoteException; the
			// dialog stays hidden in that case.
			ExceptionHandler.handle(e);
		}
    }

	/**
	 * Only hides; the dialog keeps its state for reuse.
	 */
	private void actionClose()
	{
		setVisible(false);
	}

    /**
     * Places the form fields in a grid panel in the centre and the OK and Cancel buttons in a box
     * at the bottom. The dependent check boxes use 3 where their controlling boxes use 2, and
     * lblSpacer fills position 2 beside cbFreeOfCharge, so the dependants sit indented under the
     * option they depend on.
     */
    private void addToPanel()
    {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addFilledComponent(lblTitle, 1, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblProduct, 2, 1, 2, 1);
		panel.addFilledComponent(txtProduct, 2, 3, 3, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblEmployee, 3, 1, 2, 1);
		panel.addFilledComponent(srfEmployee, 3, 3, 3, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblReasonCode, 4, 1);
        panel.addFilledComponent(cmbReasonCode, 4, 3, 3, 1, GridBagConstraints.HORIZONTAL);        
        panel.addComponent(cbCreatePackingNotes, 5, 2, 2, 1);
        panel.addComponent(lblSpacer, 6, 2);
        panel.addComponent(cbFreeOfCharge, 6, 3, 2, 1);
        panel.addComponent(cbPrintPackingNotes, 7, 3, 2, 1);
        panel.addComponent(this.cbPrintRecallReport, 8, 2, 2, 1);
        panel.addComponent(this.cbPageBreak, 9, 3, 2, 1);

        // Glue on both sides centres the buttons; the 20-pixel vertical strut gives the button row
        // a minimum height.
        Box buttonPanel = Box.createHorizontalBox();
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(Box.createVerticalStrut(20));
        buttonPanel.add(btnOK);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(btnCancel);
        buttonPanel.add(Box.createHorizontalGlue());
        // Vertical glue above pushes the buttons down, and the 15-pixel strut leaves a margin
        // below them.
        Box tempo = Box.createVerticalBox();
        tempo.add(Box.createVerticalGlue());
        tempo.add(buttonPanel);
        tempo.add(Box.createVerticalStrut(15));

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(panel, BorderLayout.CENTER);
        contentPanel.add(tempo, BorderLayout.SOUTH);
    }

    /**
     * Fills the dialog for a recall of table rows. Adjacent rows are compared by product code
     * ignoring case, and one mismatch is enough to show <Multiple>. Example: codes AB, ab, CD
     * match at the first pair and differ at the second, giving <Multiple>; AB and ab alone show
     * the first row's code and description.
     */
    public void populateFields(ArrayList selectedRows)
    {
        this.selectedRows = selectedRows;
        // With a null or empty list the product text is left as it was; the common fields are
        // still refreshed.
        if (selectedRows != null && selectedRows.size() > 0)
        {
            boolean multiple = false;
            if (selectedRows.size() > 1)
            {
                for (int i = 0; i < (selectedRows.size() - 1); i++)
                {
                    if (((DTOORPackStatusControlPacks)selectedRows.get(i)).getProductCode().equalsIgnoreCase(((DTOORPackStatusControlPacks)selectedRows.get(i + 1)).getProductCode()) == false)
                    {
                        multiple = true;
                        break;
                    }
                }
            }
            if (multiple)
            {
                this.txtProduct.setText("<Multiple>");
            }
            else
            {
                this.txtProduct.setText(((DTOORPackStatusControlPacks)selectedRows.get(0)).getProductCode() + " | " + 
                                     ((DTOORPackStatusControlPacks)selectedRows.get(0)).getProductDesc());
            }
        }
        populateCommonFields();
    }
    
    /**
     * Fills the dialog for recalling a whole sterilization run, showing its charge number where
     * the product would be. populateCommonFields runs first because it re-enables and ticks all
     * options, and the charge-type check after it must override those defaults.
     */
    public void populateFields(SterilizationRun sterilizationRun)
    {
        this.sterilizationRun = sterilizationRun;
        populateCommonFields();
		lblProduct.setText(res.getString("lblChargeNumber"));
        txtProduct.setText(this.sterilizationRun.getChargeNumber());
        txtProduct.setPreferredSize(ABSGridBagPanel.DIMENSION_318);
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.DIMENSION_318);

        // For charge type 1 every packing-note and report option is cleared and locked, so such a
        // run is recalled with no notes and no report.
        if (sterilizationRun.getChargeType() == 1)
        {
            cbCreatePackingNotes.setEnabled(false);
            cbCreatePackingNotes.setSelected(false);
            cbFreeOfCharge.setEnabled(false);
            cbFreeOfCharge.setSelected(false);
            cbPrintPackingNotes.setEnabled(false);
            cbPrintPackingNotes.setSelected(false);
            cbPrintRecallReport.setEnabled(false);
            cbPrintRecallReport.setSelected(false);
            cbPageBreak.setSelected(false);
			cbPageBreak.setEnabled(false);
        }
    }
    
    /**
     * Resets the parts shared by both fill paths: employee, option boxes and the reason code list.
     * Because the reason filter depends on recallFrom, setRecallFrom must be called before either
     * populateFields.
     */
    private void populateCommonFields()
    {
        // The employee of the previous recall takes precedence over the signed-in user's employee.
        if (this.lastEmployee != null)
        {			
            this.srfEmployee.setPersistentObject(this.lastEmployee);
        }
        else if (currentUser != null)
        {
        	//The current user is already loaded from the above
        	srfEmployee.setPersistentObject(currentUser.getEmployee());
        }
        // Every fill restores the defaults, undoing a charge-type lock left from an earlier run;
        // cbPageBreak is enabled but keeps its current selection.
        this.cbCreatePackingNotes.setEnabled(true);
        this.cbCreatePackingNotes.setSelected(true);
        this.cbFreeOfCharge.setEnabled(true);
        this.cbFreeOfCharge.setSelected(true);
        this.cbPrintPackingNotes.setEnabled(true);
        this.cbPrintPackingNotes.setSelected(true);
        this.cbPrintRecallReport.setEnabled(true);
        this.cbPrintRecallReport.setSelected(true);
        this.cbPageBreak.setEnabled(true);
        ArrayList list = null;
        try
        {
            // Asks for reason codes flagged for OR packs and filtered for the dialog matching
            // recallFrom, so sterilization run recalls get their own set.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("orpackreason", 1, "Y", 9);
			sc.addCondition("filterForDialog", 1, (this.recallFrom == RECALL_STERILIZATION_RUN ? "SterilizationRunStatusControl" : "ORPackStatusControl"),
							 9);
            list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, ReasonCode.class);
        }
        catch (Exception ex)
        {
            // On failure list stays null, the combo is emptied, and no reason can be chosen, so
            // actionOk will not proceed.
            ExceptionHandler.handle(ex);
        }
		((IABSTableModel) this.cmbReasonCode.getModel()).setDataArray(list);
        // Restores the reason of the previous recall in the freshly loaded list.
        if (this.lastReasonCode != null)
        {
            this.cmbReasonCode.setSelectedItem(lastReasonCode);
        }
    }

	/**
	 * Prints the packing notes returned by a recall through one Packingnote.rpt run. Note numbers
	 * are stored on the server with createReportParams and the report receives only the returned
	 * run ID; notes with a number of 0 or less are skipped.
	 */
	private void printPackingNotes(ArrayList packNotes)
	{
		try
		{
            if (packNotes.size() == 0)
                return;
            ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            PackingNoteVO pnVO = null;
            for(Iterator it = packNotes.iterator(); it.hasNext();)
            {
                pnVO = PackingNoteVO.extractVO(it.next());
                if (pnVO.getNoteNumber() > 0)
                {
                    rp = new ReportParam(pnVO.getNoteNumber());
                    parameters.add(rp);
                }
            }
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "true");
            ren.setParameter("{?REPRINT}", "false");
            // Report texts use the user's language when it translates descriptions, otherwise the
            // plant's language; the object is reloaded by ID to read its code.
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
                language = ABSSettings.getCurrentLanguage();
            }
            else
            {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
			// Printed with the ORPackStatusControl print configuration and the workstation
			// settings.
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, 
																   "ORPackStatusControl", true, 0, 
																   ABSSettings.getWorkstationSettings());
		}
		catch(Exception e)
		{
			// A printing failure is reported but does not stop the rest of the recall thread.
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Prints RecallORPack.rpt for the given packs, storing one parameter per pack ID. Most other
	 * parameters are read from the parent search criteria and from the dialog's current fields, so
	 * the employee, reason and check boxes must describe the recall being reported when this runs;
	 * the page-break parameter comes from cbPageBreak.
	 */
	private void printRecallReport(ArrayList packs, boolean pageBreak)
	{
		try
		{
			ReportEngineNew ren = new ReportEngineNew("RecallORPack.rpt");
			ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            DTOORPackStatusControlPacks pack = null;
            for(Iterator it = packs.iterator(); it.hasNext();)
			{
				pack = (DTOORPackStatusControlPacks) it.next();
				rp = new ReportParam();
				rp.setNumberValue(pack.getID());
				parameters.add(rp);
			}
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			ren.setParameter("{?PARAM_REPORTPARAM_ID}", String.valueOf(reportRunID));
			// Missing charge number or lot conditions are sent as empty strings.
			SelectionCriteria.ConditionObject co = this.parentSearchCriteria.getConditionForField("orPackChargeNumber");
			ren.setParameter("{?PARAM_CHARGENUMBER}", (co != null ? String.valueOf((Object)co.value) : ""));
			co = this.parentSearchCriteria.getConditionForField("orPackLotNumber");
			ren.setParameter("{?PARAM_LOTNUMBER}", (co != null ? String.valueOf((Object)co.value) : ""));
			// The customer condition holds the customer's ID as a Long; the customer is loaded so
			// its number can be passed.
			co = this.parentSearchCriteria.getConditionForField("orPackCustomer");
			if (co != null)
			{
				Customer cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(((Long)co.value).longValue(), Customer.class);
				ren.setParameter("{?PARAM_CUSTOMERNUMBER}", String.valueOf(cust.getNumber()));
			}
			else
			{
				ren.setParameter("{?PARAM_CUSTOMERNUMBER}", "");
			}
			co = this.parentSearchCriteria.getConditionForField("orPackLabelGeneratedDate");
			// Missing date conditions fall back to ABSUtil's maximum date.
			ren.setParameter("{?PARAM_PRODUCTIONDATE}", (co != null ? String.valueOf((Date)co.value) : String.valueOf(ABSUtil.getABSMaxDate())));
			co = this.parentSearchCriteria.getConditionForField("orPackExpirationDate");
			ren.setParameter("{?PARAM_EXPIRATIONDATE}", (co != null ? String.valueOf((Date)co.value) : String.valueOf(ABSUtil.getABSMaxDate())));
			Employee emp = this.srfEmployee.getSelectedEmployee();
			ren.setParameter("{?PARAM_EMPLOYEE_ID}", (emp != null ? String.valueOf(emp.getID()) : ""));
			// The recall date is today's date on this machine.
			ren.setParameter("{?PARAM_RECALLDATE}", String.valueOf(new Date(System.currentTimeMillis())));
			ReasonCode reasonCode = (ReasonCode) this.cmbReasonCode.getSelectedItem();
			ren.setParameter("{?PARAM_REASON_ID}", (reasonCode != null ? String.valueOf(reasonCode.getID()) : ""));
			ren.setParameter("{?PARAM_GENPACKNOTES}", (cbCreatePackingNotes.isSelected() ? "Y" : "N"));
			ren.setParameter("{?PARAM_FREEOFCHARGE}", (cbFreeOfCharge.isSelected() ? "Y" : "N"));
			ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
			ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(this.cbPageBreak.isSelected()));
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
                language = ABSSettings.getCurrentLanguage();
            }
            else
            {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
			PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, 
																   "ORPackStatusControl", true, 0, 
																   ABSSettings.getWorkstationSettings());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Reprints without a page break per customer.
	 */
	public void printRecallReport()
	{
		printRecallReport(false);
	}

	/**
	 * Reprints the recall report of the loaded sterilization run. The run's recall employee and
	 * reason are pushed into the dialog fields and the note options unticked, because the report
	 * reads its parameters from those fields. Needs sterilizationRun set by
	 * populateFields(SterilizationRun).
	 */
	public void printRecallReport(boolean pageBreak)
	{
		try
		{
            ArrayList packs = ProxyAppServer.getInstance().getOrsMgr().loadPacksPrintRecallReportForSterilizatioRun(this.sterilizationRun.getID());
            this.srfEmployee.setPersistentObject(sterilizationRun.getRecallEmployee());
            this.cmbReasonCode.setSelectedItem(sterilizationRun.getRecallReasonCode());
            this.cbCreatePackingNotes.setSelected(false);
            this.cbFreeOfCharge.setSelected(false);
            this.cbPageBreak.setSelected(pageBreak);
            // The page break follows the pageBreak argument.
            printRecallReport(packs, false);
            // Runs once the print call returns; since that call handles its own errors, reaching
            // this line does not mean the print succeeded.
            ProxyAppServer.getInstance().getOrsMgr().updateSterilizationRunReprintRecallReport(this.sterilizationRun.getID());
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Expects one of the RECALL_ constants and must be set before populateFields.
	 */
	public void setRecallFrom(short recallFrom)
	{
		this.recallFrom = recallFrom;
	}

	public short getRecallFrom()
	{
		return this.recallFrom;
	}
    
	/**
	 * Hook called at the end of every recall thread run, after the table is repopulated and on
	 * that worker thread; empty here so subclasses can add follow-up steps.
	 */
	protected void actionsAfterRecall()
    {}

	/**
	 * Runs one recall off the event thread with a snapshot of the dialog's choices taken in
	 * actionOk.
	 */
	class RecallPacksThread extends Thread
	{
        private JABSTablePanel table;
        private ArrayList packs;
		private long sterilizationRunID;
        private Employee employee;
        private ReasonCode reasonCode;
        private boolean createPackingNotes;
        private boolean freeOfCharge;
        private boolean printPackingNotes;
        private boolean printRecallReport;
        private boolean pageBreak;

        /**
         * Copies the options, opens the progress window, links it to a new CallbackObject named
         * after this thread's hash code and starts a CallbackThread for it, then starts itself;
         * the progress field must be set before start so run can read its callback object.
         */
        public RecallPacksThread(ArrayList packs, long sterilizationRunID, Employee employee, ReasonCode reasonCode, boolean createPackingNotes, boolean freeOfCharge, boolean printPackingNotes, boolean printRecallReport, boolean pageBreak, JABSTablePanel table) throws RemoteException
        {
            this.packs = packs;
			this.sterilizationRunID = sterilizationRunID;
            this.employee = employee;
            this.reasonCode = reasonCode;
            this.createPackingNotes = createPackingNotes;
            this.freeOfCharge = freeOfCharge;
            this.printPackingNotes = printPackingNotes;
            this.printRecallReport = printRecallReport;
            this.pageBreak = pageBreak;
            this.table = table;
 			generationProgress = new JGenerationProgress(res.getString("titleRecallPacks"),
                                                          false, false, true, true, false,
                                                          50000L, false);
            generationProgress.setVisible(true);
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            generationProgress.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(generationProgress, callbackObj);
            callbackThread.start();
            this.start();
        }

		/**
		 * Calls the recallPacks overload matching recallFrom: the selected pack rows for status
		 * control, or only the run ID for a sterilization run; both receive the progress callback
		 * and all options and return the packing notes. Failures mark the recall as failed, close
		 * the progress window and show an error.
		 */
		public void run()
		{
            ArrayList packNotes = null;
            boolean recallFailed = false;
            try
            {
                switch (recallFrom)
                {
                    case RECALL_ORPACK_STATUS_CONTROL:
            			packNotes = ProxyAppServer.getInstance().getOrsMgr().
            							  recallPacks(generationProgress.getCallbackObject(), this.packs,
                                                          employee, reasonCode, createPackingNotes,
                                                          freeOfCharge, printPackingNotes,
                                                          printRecallReport, pageBreak);
                        break;
                    case RECALL_STERILIZATION_RUN:
                        packNotes = ProxyAppServer.getInstance().getOrsMgr().
        								  recallPacks(generationProgress.getCallbackObject(), this.sterilizationRunID,
                                                      employee, reasonCode, createPackingNotes,
                                                      freeOfCharge, printPackingNotes,
                                                      printRecallReport, pageBreak);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception ex)
            {
				recallFailed = true;
				generationProgress.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
            }
			catch (Throwable thr)
			{
				// Errors that are not exceptions get the same handling, so the progress window is
				// closed in either case.
				recallFailed = true;
				generationProgress.dispose();
				ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_generate"));
			}
            // After a failed recall packNotes is null, so no packing notes are printed, and the
            // recall report step below is skipped.
            if (printPackingNotes && packNotes != null && packNotes.size() > 0)
                printPackingNotes(packNotes);
            // Status control recalls report the recalled rows; sterilization run recalls go
            // through printRecallReport(boolean), which also writes the run's reprint marker.
            if (printRecallReport && !recallFailed)
            {
                switch (recallFrom)
                {
                    case RECALL_ORPACK_STATUS_CONTROL:
                		printRecallReport(this.packs, this.pageBreak);
                        break;
                    case RECALL_STERILIZATION_RUN:
                        printRecallReport(this.pageBreak);
                        break;
                    default:
                        break;
                }
            }
            // Runs even after a failed recall, so the caller's table is reloaded in every case.
            this.table.populate();
            actionsAfterRecall();
		}
	}
}
