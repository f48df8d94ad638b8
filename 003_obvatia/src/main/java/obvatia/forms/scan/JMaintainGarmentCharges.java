/*
 * Builds a screen with two main tabs that list garment charges from several histories, one
 * filtered by customer and one by date, and lets a user cancel a charge or restore it on the
 * selected rows. The filter controls only set bConditionChanged. The next time any history table
 * gains focus, focusGained clears the tables of the visible main tab, and populateTable then fills
 * the table on the selected sub-tab. Each inner table builds its own SelectionCriteria in
 * getCollection from the shared controls and from invoiceHeaderID, which populateTable reads again
 * from the invoice number field before every fill. The special-size-charge tables exist only when
 * loadSystemSettingsAndModules finds the module, and that flag must be set before initialize
 * creates the tables and before jbInit adds their tabs. Rows in the out-of-circulation tables can
 * also be edited, and switchTab asks the user to save those edits before it loads another table.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IIssueHistory;
import obvatia.bl.scan.IOutOfCirculationHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.forms.applicationaccess.LabelQueueGarmentTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.GarmentSalesHistoryTable;
import obvatia.models.applicationaccess.LabelQueueGarmentTableModel;
import obvatia.models.garment.GarmentSalesHistoryTableModel;
import obvatia.models.scan.EmblemHistoryTableModel;
import obvatia.models.scan.IssueHistoryTableModel;
import obvatia.models.scan.OutOfCircRestockingTableModel;
import obvatia.models.scan.OutOfCirculationHistoryTableModel;
import obvatia.models.scan.RepairHistoryTableModel;
import obvatia.models.scan.SpecialSizeChargeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This <code>JPO</code> implementation is for maintaining the charges of the Garment Module per customer or per date
 *
 */

public class JMaintainGarmentCharges 
		extends JABSPresentationObject
		implements ActionListener, FocusListener
{
    // <editor-fold defaultstate="collapsed" desc=" Declarations ">

    public ABSResourceBundle res;

    /**
     * Controls with no suffix sit on the per-customer tab, and those ending in 1 sit on the
     * per-date tab. Every getCollection method reads one set or the other, depending on which main
     * tab is selected.
     */
    private JLabel lblCustomer, lblShow, lblShow1;

    /**
     * A selected customer is required for any per-customer query. Without one, each table's
     * getCollection returns null, and its action events turn the four show options on or off.
     */
    public JABSCustomerSearchField srfCustomer;

    /**
     * Holds options 1 to 4 from ShowRBtnGroup(1). Option 1 means not invoiced from a date, 2 means
     * all not invoiced, 3 means a given invoice, and 4 means the rows with invoice number 0.
     */
    protected ABSRBBtnGroup btnGroupShow;

    /**
     * Holds only options 1 and 2 from ShowRBtnGroup(2), because the per-date tab offers no
     * invoice-based choices.
     */
    protected ABSRBBtnGroup btnGroupShow1;

    /**
     * These date fields are read only when option 1 is selected in their group, and a null date
     * makes getCollection return null. MyRBChangeListener enables them only for option 1 and
     * resets them to today whenever option 1 is chosen again.
     */
    protected JABSDateField dfNotInvoicedFrom, dfNotInvoicedFrom1;

    /**
     * The field is enabled only while option 3 is selected. populateTable turns its text into
     * invoiceHeaderID, while the label queue table parses the text itself.
     */
    private JABSStringTextField dfInvoiceNr;
    private JLabel lblShowStatus;
    /**
     * An unticked box adds a status condition to every query of its tab. cbCharged uses value 0,
     * cbFreeOfCharge 1 and cbCancelledCharge 2. cbOtherStatus uses operator code 5 with value 2.
     * All boxes start ticked, so by default no status condition is added.
     */
    protected JABSCheckBox cbCharged, cbFreeOfCharge, cbCancelledCharge, cbOtherStatus;

    private JLabel lblShowStatus1;
    protected JABSCheckBox cbCharged1, cbFreeOfCharge1, cbCancelledCharge1, cbOtherStatus1;

    /**
     * The per-customer tables, declared with their base types. initialize creates the concrete
     * inner subclasses defined further down.
     */
    private IssueHistoryTable issueHistoryTable;
    private MySpecialSizeChargeTable specialSizeChargeTable;
    private EmblemHistoryTable emblemHistoryTable;
    private LabelQueueGarmentTable labelQueueTable;
    private MyOutOfCirculationHistoryTable outOfCirculationTable;
    private MyOutOfCirculationRestockingHistoryTable outOfCirculationRestockFeeTable;
    private RepairHistoryTable repairHistoryTable;
    
    /**
     * The per-date tables. garmentSalesHistoryTable, declared in this group, belongs to the
     * per-customer tab (see jbInit).
     */
    private IssueHistoryTable issueHistoryTable1;
    private GarmentSalesHistoryTable garmentSalesHistoryTable;
    private EmblemHistoryTable emblemHistoryTable1;
    private LabelQueueGarmentTable labelQueueTable1;
    private MyOutOfCirculationHistoryTable outOfCirculationTable1;
    private MyOutOfCirculationRestockingHistoryTable outOfCirculationRestockFeeTable1;
    private RepairHistoryTable repairHistoryTable1;
    private GarmentSalesHistoryTable garmentSalesHistoryTable1;
    private MySpecialSizeChargeTablePerDate specialSizeChargeTable1;

    /**
     * Starts true so that the first focus on a table fills it. focusGained resets it only when it
     * reloads.
     */
    private boolean bConditionChanged = true;
    /**
     * Guards fillDefaultValues, so the form is added to each table's focus listeners only once,
     * however often the defaults are restored.
     */
    private boolean bFocusListenersAdded;
    /**
     * Set while switchTab changes the selected sub-tab itself. The stateChanged events fired by
     * that change then return at once instead of calling switchTab again.
     */
    private boolean bSwitchingTab;
    /**
     * Index 0 is the customer tab and index 1 the date tab. populateTable, clearTables, switchTab
     * and every getCollection branch on this index.
     */
    private JTabbedPane maintainGarmentCharges;
    /**
     * The sub-tab order is fixed by jbInit: issue 0, emblem 1, labels 2, out of circulation 3,
     * restocking 4, repairs 5, sales 6 and special size 7. The switch statements in stateChanged
     * and populateTable rely on these indices.
     */
    private JTabbedPane tablesPane;
    private JTabbedPane tablesPane1;

    private boolean bIssueHistoryTablePopulated = false;
    private boolean bEmblemHistoryTablePopulated = false;
    private boolean bLabelQueueTablePopulated = false;
    private boolean bOutOfCirculationTablePopulated = false;
    private boolean bRepairHistoryTablePopulated = false;

    /**
     * -1 means no usable invoice number. When option 3 is selected with -1, each per-customer
     * query returns null, so the table stays empty.
     */
    private long invoiceHeaderID = -1;
    public CancelChargeButton cb;
    
    /**
     * One renderer instance is shared by the repair and garment sales tables of both tabs, so
     * setPriceFractionDigits changes how all of them show prices.
     */
    private obvatia.swing.table.AmountCellRenderer priceRendererNullable;

    private obvatia.swing.table.AmountCellRenderer priceRendererNullable2;

    /**
     * Shared by the amount columns of the out-of-circulation (21), issue (16), repair (15) and
     * garment sales (10) tables. setAmountFractionDigits sets the digits for all of them at once.
     */
    private obvatia.swing.table.AmountCellRenderer amountRenderer;

    /**
     * The currency of the last invoice that getInvoiceHeaderID resolved. Its decimals drive the
     * fraction digits of the shared renderers.
     */
    private Currency currency;
    
    /**
     * Kept in a field so that actionDestroy can detach the same instance from both radio groups.
     */
    private MyRBChangeListener myRBChangeListener;
    
    /**
     * Set by loadSystemSettingsAndModules and false unless the module lookup succeeds. It decides
     * whether the special-size tables are created, given tabs and given focus listeners.
     */
    private boolean hasOneOffSpecialSizeCharge;
    
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Constructor ">

    public JMaintainGarmentCharges() 
    {
    	// The module flag is loaded again here. fillDefaultValues needs the controls and tables
    	// that initialize creates, so jbInit must have run before this point.
    	loadSystemSettingsAndModules();
        setFocusTraversalPolicy(new ABSContainerOrderFocusTraversalPolicy());
        fillDefaultValues();
        // The listener is attached after the defaults are set. The radio selections made in
        // initialize therefore do not pass through MyRBChangeListener, so they neither reset dates
        // nor set bConditionChanged.
        myRBChangeListener = new MyRBChangeListener();
        btnGroupShow.addPropertyChangeListener(myRBChangeListener);
        btnGroupShow1.addPropertyChangeListener(myRBChangeListener);
    }
// </editor-fold>

    /**
     * @see obvatia.swing.JABSPresentationObject#actionDestroy()
     */
    public void actionDestroy()
    {
    	// myRBChangeListener is assigned only at the end of the constructor. The check covers a
    	// call that comes before that assignment.
    	if (myRBChangeListener != null)
    	{
	        btnGroupShow.removePropertyChangeListener(myRBChangeListener);
	        btnGroupShow1.removePropertyChangeListener(myRBChangeListener);
    	}
    	super.actionDestroy();
    }

    // <editor-fold defaultstate="collapsed" desc=" initialize ">

    private void initialize()
    {
    	// The module flag must be known before the special-size tables are created further down in
    	// this method.
    	loadSystemSettingsAndModules();
        res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfCustomer.setBusinessUnitIDFilter(0L);
        srfCustomer.setRememberLastCustomer(true);
        lblCustomer.setLabelFor(srfCustomer);

        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow"));
        // The per-customer group gets four options, because it is built with tab number 1.
        btnGroupShow = (new ShowRBtnGroup(1)).createABSRBBtnGroup();
        dfNotInvoicedFrom = new JABSDateField();
        // Option 1 is preselected, so the not-invoiced-from date applies on the first load.
        btnGroupShow.getRBButton(1).setSelected(true);
        dfNotInvoicedFrom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblShow1 = new JLabel();
        lblShow1.setText(res.getString("lblShow"));
        btnGroupShow1 = (new ShowRBtnGroup(2)).createABSRBBtnGroup();
        dfNotInvoicedFrom1 = new JABSDateField();
        // Both date fields start at today. The java.sql.Date is built from the current time in
        // milliseconds.
        Calendar cal = Calendar.getInstance();
        dfNotInvoicedFrom1.setDate(new java.sql.Date(cal.getTime().getTime()));
        dfNotInvoicedFrom.setDate(new java.sql.Date(cal.getTime().getTime()));
        btnGroupShow1.getRBButton(1).setSelected(true);
        dfNotInvoicedFrom1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        dfInvoiceNr = new JABSStringTextField();
        dfInvoiceNr.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // The field stays disabled until option 3 is selected, which MyRBChangeListener handles.
        dfInvoiceNr.setEnabled(false);

        lblShowStatus = new JLabel();
        lblShowStatus.setText(res.getString("lblShow_Status"));
        cbCharged = new JABSCheckBox();
        cbCharged.setText(res.getString("cb_To_Be_Charged"));
        // Each status box starts ticked, so no status condition limits the first query.
        cbCharged.setSelected(true);
        cbFreeOfCharge = new JABSCheckBox();
        cbFreeOfCharge.setText(res.getString("cbFree_of_Charge"));
        cbFreeOfCharge.setSelected(true);
        cbCancelledCharge = new JABSCheckBox();
        cbCancelledCharge.setText(res.getString("cbCancelled_Charge"));
        cbCancelledCharge.setSelected(true);        
        cbOtherStatus = new JABSCheckBox();
        cbOtherStatus.setText(res.getString("cbFree"));
        cbOtherStatus.setSelected(true);

        lblShowStatus1 = new JLabel();
        lblShowStatus1.setText(res.getString("lblShow_Status"));
        cbCharged1 = new JABSCheckBox();
        cbCharged1.setSelected(true);
        cbCharged1.setText(res.getString("cb_To_Be_Charged"));
        cbFreeOfCharge1 = new JABSCheckBox();
        cbFreeOfCharge1.setText(res.getString("cbFree_of_Charge"));
        cbFreeOfCharge1.setSelected(true);
        cbCancelledCharge1 = new JABSCheckBox();
        cbCancelledCharge1.setText(res.getString("cbCancelled_Charge"));
        cbCancelledCharge1.setSelected(true);
        cbOtherStatus1 = new JABSCheckBox();
        cbOtherStatus1.setText(res.getString("cbFree"));
        cbOtherStatus1.setSelected(true);

        // The price renderers get their digits from setPriceFractionDigits, and the amount
        // renderer from setAmountFractionDigits. Both are called from getInvoiceHeaderID once a
        // currency is loaded.
        priceRendererNullable = new obvatia.swing.table.AmountCellRenderer(true);        
        amountRenderer = new obvatia.swing.table.AmountCellRenderer();
        priceRendererNullable2 = new obvatia.swing.table.AmountCellRenderer(true);
        // This second price renderer is set to mark null values with a red question mark.
        priceRendererNullable2.setMarkNULLValueWithRedQuestionMark(true);

        // Each table receives the form as its parent, and its constructor copies the form's access
        // level. The cancel buttons are enabled only at level 0.
        issueHistoryTable = new MyIssueHistoryTablePerCustomer(this);
        emblemHistoryTable = new MyEmblemHistoryTablePerCustomer(this);
        labelQueueTable = new MyLabelQueueTablePerCustomer(this);  
        outOfCirculationTable = new MyOutOfCirculationHistoryTablePerCustomer(this);
        outOfCirculationRestockFeeTable = new MyOutOfCirculationRestockingHistoryTablePerCustomer(this);
        repairHistoryTable = new MyRepairHistoryTablePerCustomer(this);
        garmentSalesHistoryTable = new MyGarmentSalesHistoryTablePerCustomer(this);
        // Without the module this field stays null. jbInit, fillDefaultValues and clearTables test
        // the same flag before they touch it.
        if (hasOneOffSpecialSizeCharge)
        	specialSizeChargeTable = new MySpecialSizeChargeTablePerCustomer(this);

        issueHistoryTable1 = new MyIssueHistoryTablePerDate(this);
        emblemHistoryTable1 = new MyEmblemHistoryTablePerDate(this);
        labelQueueTable1 = new MyLabelQueueTablePerDate(this);
        outOfCirculationTable1 = new MyOutOfCirculationHistoryTablePerDate(this);
        outOfCirculationRestockFeeTable1 = new MyOutOfCirculationRestockingHistoryTablePerDate(this);
        repairHistoryTable1 = new MyRepairHistoryTablePerDate(this);
        garmentSalesHistoryTable1 = new MyGarmentSalesHistoryTablePerDate(this);
        
        if (hasOneOffSpecialSizeCharge)
        	specialSizeChargeTable1 = new MySpecialSizeChargeTablePerDate(this);
        // Listeners are added last, because they refer to every control created above.
        addListeners();
    }
// </editor-fold>

    /**
     * @see obvatia.swing.JABSPresentationObject#isSomethingChanged()
     */
    public boolean isSomethingChanged()
    {
        // The form itself holds no editable object and always reports no changes. Pending edits
        // live only in the out-of-circulation tables, and saveChanges handles them there.
        return false;
    }
    
    /**
     * Both nullable price renderers are updated. For example, a currency with 3 decimals makes
     * every repair and sales price show three digits after the decimal point.
     */
    public void setPriceFractionDigits(int noOfDigits)
    {
        priceRendererNullable.setFractionDigits(noOfDigits);
        priceRendererNullable2.setFractionDigits(noOfDigits);
    }
    
    /**
     * Applies the currency's invoice amount decimals to the one amount renderer that four table
     * types share.
     */
    public void setAmountFractionDigits(int noOfDigits)
    {
        amountRenderer.setFractionDigits(noOfDigits);
    }

// <editor-fold defaultstate="collapsed" desc=" addListeners ">

    /**
     * Add all necessary listeners
     */
    protected void addListeners()
    {
        // Customer changes arrive at actionPerformed with srfCustomer as the source, which
        // switches the show options on or off.
        srfCustomer.addActionListener(this);
        dfNotInvoicedFrom.addPropertyChangeListener(new PropertyChangeListener()
        {

            public void propertyChange(PropertyChangeEvent evt)
            {
                // Only "selectedItem" events count as a date change. Passing null to
                // actionPerformed skips its customer branch and just sets bConditionChanged.
                if (evt.getPropertyName().equals("selectedItem"))
                {
                    actionPerformed(null);
                }
            }
        });
        dfNotInvoicedFrom1.addPropertyChangeListener(new PropertyChangeListener()
        {

            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("selectedItem"))
                {
                    actionPerformed(null);
                }
            }
        });

        // Pressing Enter in the invoice field and clicking any status box both end in
        // actionPerformed, which only marks the conditions as changed.
        dfInvoiceNr.addActionListener(this);
        cbCancelledCharge.addActionListener(this);
        cbCancelledCharge1.addActionListener(this);
        cbCharged.addActionListener(this);
        cbCharged1.addActionListener(this);
        cbFreeOfCharge.addActionListener(this);
        cbFreeOfCharge1.addActionListener(this);
        cbOtherStatus.addActionListener(this);
        cbOtherStatus1.addActionListener(this);
        
        dfInvoiceNr.addFocusListener(new FocusAdapter()
        {

            public void focusLost(FocusEvent e)
            {
                // A temporary focus loss, such as a popup or a window switch, leaves the invoice
                // number in effect.
                if (e.isTemporary()) // ignore temporary focus changes
                {
                    return;
                }
                // A permanent focus loss marks the conditions as changed, so the new invoice
                // number applies at the next table focus.
                bConditionChanged = true;
            }
        });

    }
    
    /**
     * initialize must run first, because every control and table placed below is created there.
     */
    protected void jbInit()
    {
        // Creates the controls, tables and renderers, and sets the module flag that decides
        // whether the special-size tabs are added.
        initialize();

        maintainGarmentCharges = new javax.swing.JTabbedPane();

        ABSGridBagPanel customerPanel = new ABSGridBagPanel();
        customerPanel.addComponent(lblCustomer, 1, 1);
        customerPanel.addComponent(lblShow, 2, 1);
        customerPanel.addFilledComponent(srfCustomer, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        // dfNotInvoicedFrom shares its first grid coordinate with option 1, and dfInvoiceNr shares
        // it with option 3. Each input therefore sits beside the option that enables it.
        customerPanel.addComponent(btnGroupShow.getRBButton(1), 2, 2);
        customerPanel.addComponent(btnGroupShow.getRBButton(2), 3, 2);
        customerPanel.addComponent(btnGroupShow.getRBButton(3), 4, 2);
        customerPanel.addComponent(btnGroupShow.getRBButton(4), 5, 2);
        customerPanel.addFilledComponent(dfNotInvoicedFrom, 2, 3, 1, 1, GridBagConstraints.HORIZONTAL);
        customerPanel.addFilledComponent(dfInvoiceNr, 4, 3, 1, 1, GridBagConstraints.HORIZONTAL);
        customerPanel.addComponent(lblShowStatus, 2, 4);
        customerPanel.addComponent(cbCharged, 2, 5);
        customerPanel.addComponent(cbFreeOfCharge, 3, 5);
        customerPanel.addComponent(cbCancelledCharge, 4, 5);
        customerPanel.addComponent(cbOtherStatus, 5, 5);
       
        ABSGridBagPanel datePanel = new ABSGridBagPanel();
        datePanel.addComponent(lblShow1, 1, 1);
        datePanel.addComponent(btnGroupShow1.getRBButton(1), 1, 2);
        datePanel.addComponent(btnGroupShow1.getRBButton(2), 2, 2);
        datePanel.addFilledComponent(dfNotInvoicedFrom1, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL);
        datePanel.addComponent(lblShowStatus1, 1, 4);
        datePanel.addComponent(cbCharged1, 1, 5);
        datePanel.addComponent(cbFreeOfCharge1, 2, 5);
        datePanel.addComponent(cbCancelledCharge1, 3, 5);
        datePanel.addComponent(cbOtherStatus1, 4, 5);

        // The order of addTab calls sets the indices that stateChanged and populateTable switch
        // on. Inserting a tab in the middle would shift every later case.
        tablesPane = new JTabbedPane();
        tablesPane.addTab(res.getString("tabPrep_Charges"), issueHistoryTable);
        tablesPane.addTab(res.getString("tabEmblems"), emblemHistoryTable);
        tablesPane.addTab(res.getString("tabLabels"), labelQueueTable);
        tablesPane.addTab(res.getString("tabResidual_Value"), outOfCirculationTable);
        tablesPane.addTab(res.getString("tabRestocking_Fees"), outOfCirculationRestockFeeTable);
        tablesPane.addTab(res.getString("tabRepairs"), repairHistoryTable);
        tablesPane.addTab(res.getString("tabGarmentSales"), garmentSalesHistoryTable);
        // The special-size tab becomes index 7 only with the module. case 7 below is therefore
        // reached only when specialSizeChargeTable exists.
        if (hasOneOffSpecialSizeCharge)
        	tablesPane.addTab(res.getString("tabSpecialSizeCharge"), specialSizeChargeTable);
        
        customerPanel.addFilledComponent(tablesPane, 6, 1, 6, 6, GridBagConstraints.BOTH);
        
        // On each sub-tab change, switchTab first saves pending edits and fills the new table, and
        // then its counter is shown.
        tablesPane.addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent e) 
            {
                // Set those tabs, that changed
                switchTab();
                // The counter belongs to the table on the sub-tab that is now selected.
                switch (tablesPane.getSelectedIndex())
                {
	                case 0 : 
	                	issueHistoryTable.displayCounter();
	                	break;
	                case 1 : 
	                	emblemHistoryTable.displayCounter();
	                	break;
	                case 2 :
	                	labelQueueTable.displayCounter();
	                	break;
	                case 3 :
	                	outOfCirculationTable.displayCounter();
	                	break;
	                case 4 :
	                	outOfCirculationRestockFeeTable.displayCounter();
	                	break;
	                case 5 :
	                	repairHistoryTable.displayCounter();
	                	break;
	                case 6 : 
	                	garmentSalesHistoryTable.displayCounter();
	                	break;
	                case 7 : 
	                	specialSizeChargeTable.displayCounter();
	                	break;
	                default :
	                	break;
                }
            }
        });         
        
        // Same layout for the per-date tab, with the same index order as tablesPane.
        tablesPane1 = new JTabbedPane();
        tablesPane1.addTab(res.getString("tabPrep_Charges"), issueHistoryTable1);
        tablesPane1.addTab(res.getString("tabEmblems"), emblemHistoryTable1);
        tablesPane1.addTab(res.getString("tabLabels"), labelQueueTable1);
        tablesPane1.addTab(res.getString("tabResidual_Value"), outOfCirculationTable1);
        tablesPane1.addTab(res.getString("tabRestocking_Fees"), outOfCirculationRestockFeeTable1);
        tablesPane1.addTab(res.getString("tabRepairs"), repairHistoryTable1);
        tablesPane1.addTab(res.getString("tabGarmentSales"), garmentSalesHistoryTable1);
        if (hasOneOffSpecialSizeCharge)
        	tablesPane1.addTab(res.getString("tabSpecialSizeCharge"), specialSizeChargeTable1);
        
        // Mirrors the per-customer listener. switchTab decides from the main tab which set of
        // tables to save and fill.
        tablesPane1.addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent e) 
            {
                // Set those tabs, that changed
                switchTab();
                switch (tablesPane1.getSelectedIndex())
                {
	                case 0 : 
	                	issueHistoryTable1.displayCounter();
	                	break;
	                case 1 : 
	                	emblemHistoryTable1.displayCounter();
	                	break;
	                case 2 :
	                	labelQueueTable1.displayCounter();
	                	break;
	                case 3 :
	                	outOfCirculationTable1.displayCounter();
	                	break;
	                case 4 :
	                	outOfCirculationRestockFeeTable1.displayCounter();
	                	break;
	                case 5 :
	                	repairHistoryTable1.displayCounter();
	                	break;
	                case 6 : 
	                	garmentSalesHistoryTable1.displayCounter();
	                	break;
	                case 7 : 
	                	specialSizeChargeTable1.displayCounter();
	                	break;
	                default :
	                	break;
                }
            }
        });
        
        // The per-date filters take five rows here, so the table pane starts one row higher than
        // on the customer panel.
        datePanel.addFilledComponent(tablesPane1, 5, 1, 6, 6, GridBagConstraints.BOTH);
        
        // Tab order matters: customer is index 0 and date is index 1, which every branch on
        // getSelectedIndex expects.
        maintainGarmentCharges.addTab(res.getString("tabCustomer"), customerPanel);
        maintainGarmentCharges.addTab(res.getString("tabDate"), datePanel);

        // BorderLayout lets the main tabbed pane fill the whole form.
        this.setLayout(new BorderLayout());
        add(maintainGarmentCharges);
    }
// </editor-fold>
    
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#clearAllFields()
	 */
	public void clearAllFields()
	{
	    // Restores the defaults after the superclass clears the fields, so the status boxes are
	    // ticked again and the show options are disabled.
	    super.clearAllFields();
	    fillDefaultValues();
	} 
    
/** Initialize all fields with their default values */
    public void fillDefaultValues()
    {
        // Ticks all status boxes again, so no status filter applies after a reset.
        cbCharged.setSelected(true);
        cbFreeOfCharge.setSelected(true);
        cbCancelledCharge.setSelected(true);
        
        cbCharged1.setSelected(true);
        cbFreeOfCharge1.setSelected(true);
        cbCancelledCharge1.setSelected(true);                
        cbOtherStatus.setSelected(true);
        cbOtherStatus1.setSelected(true);
        
        // The date fields follow whichever option is selected at the moment, because a reset does
        // not change the radio selection.
        dfNotInvoicedFrom.setEnabled(btnGroupShow.getSelectedValue() == 1);
        dfNotInvoicedFrom1.setEnabled(btnGroupShow1.getSelectedValue() == 1);
        dfInvoiceNr.setEnabled(false);
             
        // The per-customer options stay disabled until actionPerformed sees a selected customer.
        btnGroupShow.getRBButton(1).setEnabled(false);
        btnGroupShow.getRBButton(2).setEnabled(false);
        btnGroupShow.getRBButton(3).setEnabled(false);
        btnGroupShow.getRBButton(4).setEnabled(false);          
        srfCustomer.selectDefaultValue();

        // The form is added as a focus listener only on the first call. clearAllFields and
        // mapObjectToScreen both come back here.
        if (bFocusListenersAdded)
            return;
        // The flag is set before the listeners are added, so later calls from clearAllFields and
        // mapObjectToScreen return above.
        bFocusListenersAdded = true;
        // The form listens on each table's inner JTable. Clicking into any grid therefore triggers
        // focusGained, which does the lazy reload.
        issueHistoryTable.getTable().addFocusListener(this);
        emblemHistoryTable.getTable().addFocusListener(this);
        labelQueueTable.getTable().addFocusListener(this);
        outOfCirculationTable.getTable().addFocusListener(this);
        outOfCirculationRestockFeeTable.getTable().addFocusListener(this);
        repairHistoryTable.getTable().addFocusListener(this);
        
        issueHistoryTable1.getTable().addFocusListener(this);
        garmentSalesHistoryTable.getTable().addFocusListener(this);
        emblemHistoryTable1.getTable().addFocusListener(this);
        labelQueueTable1.getTable().addFocusListener(this);
        outOfCirculationTable1.getTable().addFocusListener(this);
        outOfCirculationRestockFeeTable1.getTable().addFocusListener(this);
        repairHistoryTable1.getTable().addFocusListener(this);
        garmentSalesHistoryTable1.getTable().addFocusListener(this);
        // The special-size grids are listened to only when the module is present and the table was
        // created.
        if (hasOneOffSpecialSizeCharge && specialSizeChargeTable != null)
       	 specialSizeChargeTable.getTable().addFocusListener(this);	 
        if (hasOneOffSpecialSizeCharge && specialSizeChargeTable1 != null)
        	specialSizeChargeTable1.getTable().addFocusListener(this);  	
    }

 /** Repopulates the current table when the selection conditions have changed
     * @param e *
     */
    public void focusGained(FocusEvent e)
    {
        // The flag is cleared before reloading, so moving focus between tables without a new
        // change does not fetch again. For example, ticking a box and then clicking a grid reloads
        // once, and clicking a second grid afterwards does not.
        if (bConditionChanged)
        {
            bConditionChanged = false;
            // Clearing every table of the visible main tab keeps hidden sub-tabs from showing rows
            // that match the old conditions. Each one refills through switchTab when it is
            // selected.
            clearTables();
            populateTable();
        }
    }

    /**
     * Required by FocusListener. Losing focus on a table needs no action.
     */
    public void focusLost(FocusEvent e)
    {
    }

    /** Marks the selection conditions as changed; enables the show options when a customer is selected
     * @param e *
     */
    public void actionPerformed(ActionEvent e)
    {
        // e is null when a date field changes, so this check skips the customer branch for those
        // events.
        if (e != null && e.getSource() == srfCustomer)
        {
            // With a customer selected, all four options become usable and option 1 is selected
            // again, so the date filter applies to the new customer.
            if (srfCustomer.getSelectedCustomer() != null)
            {
                btnGroupShow.getRBButton(1).setEnabled(true);
                btnGroupShow.getRBButton(2).setEnabled(true);
                btnGroupShow.getRBButton(3).setEnabled(true);
                btnGroupShow.getRBButton(4).setEnabled(true);
                btnGroupShow.getRBButton(1).setSelected(true);
            } else
            {
                // Without a customer, the options are disabled, because every per-customer query
                // would return null anyway.
                btnGroupShow.getRBButton(1).setEnabled(false);
                btnGroupShow.getRBButton(2).setEnabled(false);
                btnGroupShow.getRBButton(3).setEnabled(false);
                btnGroupShow.getRBButton(4).setEnabled(false);
            }
        }
        // Every event only marks the conditions as changed. Nothing is fetched until a table gains
        // focus.
        bConditionChanged = true;
    }
  
    /**
     * Builds the option lists for the two radio groups. Tab number 1 gets four options with values
     * 1 to 4, and any other number gets two options with values 1 and 2. The switch statements in
     * the getCollection methods test these same numbers.
     */
    private class ShowRBtnGroup extends ABSRBBtnGroupModel
    {

        ShowRBtnGroup(int tabNumber)
        {
            if (tabNumber == 1)
            {
                optionValues = new int[4];
                optionText = new String[4];
            } else
            {
                optionValues = new int[2];
                optionText = new String[2];
            }
            // Options 1 and 2 are shared by both tabs. The arrays were sized above so that the
            // indices 2 and 3 below exist only for tab 1.
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAll_Not_Invoiced_from");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbAll_Not_Invoiced");
            if (tabNumber == 1)
            {
                optionValues[2] = 3;
                optionText[2] = res.getString("rbInvoiced_with_Invoice");
                optionValues[3] = 4;
                optionText[3] = res.getString("rbTestinvoices");
            }
        }
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
     */
    protected void mapObjectToScreen(PersistentObject persistentObject)
    {
        // The persistent object is ignored. Showing an object only restores the default filter
        // state.
        fillDefaultValues();
    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
     */
    protected void mapScreenToObject(PersistentObject persistentObject)
    {
    }

// <editor-fold defaultstate="collapsed" desc=" MyRBChangeListeners ">
    
    /**
     * The Change Listener for the radio buttons
     */
    private class MyRBChangeListener implements PropertyChangeListener
    {
        /**
         * Handles property changes from both radio groups. The two source checks are independent,
         * and every event ends by marking the conditions as changed.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            Calendar cal = Calendar.getInstance();
            if (evt.getSource() == btnGroupShow)
            {
                // The date field is usable only for option 1, and the invoice number field only
                // for option 3.
                dfNotInvoicedFrom.setEnabled(btnGroupShow.getSelectedValue() == 1);
                dfInvoiceNr.setEnabled(btnGroupShow.getSelectedValue() == 3);
                cal.getTime();
                // Choosing option 1 again resets the date to today, so any date entered earlier is
                // discarded.
                switch (btnGroupShow.getSelectedValue())
                {
                  case 1:
                    dfNotInvoicedFrom.setDate(new java.sql.Date(cal.getTime().getTime()));
                    break;
                  default:
                    break;
                }
                // Leaving option 3 empties the invoice number. getInvoiceHeaderID then returns -1
                // on the next fill.
                if (btnGroupShow.getSelectedValue() != 3)
                {
                    dfInvoiceNr.setText("");
                }
            }
            if (evt.getSource() == btnGroupShow1)
            {
                // The per-date group has no invoice option, so only the date field is enabled or
                // reset here.
                dfNotInvoicedFrom1.setEnabled(btnGroupShow1.getSelectedValue() == 1);
                switch (btnGroupShow1.getSelectedValue())
                {
                  case 1:
                    dfNotInvoicedFrom1.setDate(new java.sql.Date(cal.getTime().getTime()));
                    break;
                  default:
                    break;
                }
            }
            // Marked for both groups, so the next table focus reloads with the new option.
            bConditionChanged = true;
        }
    }
    // </editor-fold>

    private void switchTab()
    {
        // Returns at once for the stateChanged events that this method causes itself by changing
        // the selected sub-tab.
        if (bSwitchingTab)
            return;
        if (maintainGarmentCharges.getSelectedIndex() == 0)
        {
            // Only the out-of-circulation table of the visible main tab is checked for unsaved
            // edits. The restocking table always reports no changes.
            if (outOfCirculationTable.isSomethingChanged())
            {
                // The requested sub-tab is remembered, and the out-of-circulation tab (index 3) is
                // selected first so the save prompt appears with the edited rows in view.
                // bSwitchingTab keeps the nested stateChanged from coming back here.
                int index = tablesPane.getSelectedIndex();
                bSwitchingTab = true;
                tablesPane.setSelectedIndex(3);
                bSwitchingTab = false;
                // If the save fails or the dialog is closed, the pane stays on index 3 and nothing
                // is reloaded, so the requested tab is dropped. For example, a click on Repairs
                // (5) with edits pending shows index 3, and only a successful Yes or a No returns
                // to 5 and fills Repairs.
                if (!outOfCirculationTable.saveChanges()) return;
                bSwitchingTab = true;
                tablesPane.setSelectedIndex(index);
                bSwitchingTab = false;
                // Fills whichever sub-tab is selected now, after the saved edits are stored.
                populateTable();
            } else populateTable();
        }
        else if (maintainGarmentCharges.getSelectedIndex() == 1)
        {
            if (outOfCirculationTable1.isSomethingChanged())
            {
                int index = tablesPane1.getSelectedIndex();
                bSwitchingTab = true;
                tablesPane1.setSelectedIndex(3);
                bSwitchingTab = false;
                if (!outOfCirculationTable1.saveChanges()) return;
                bSwitchingTab = true;
                tablesPane1.setSelectedIndex(index);
                bSwitchingTab = false;
                // Same save-then-restore sequence for the per-date out-of-circulation table.
                populateTable();
            } else populateTable();
        }
    }

/** Update the details table */
    private void populateTable()
    {
        // sc starts empty. Only the per-date tab adds a business unit condition here, and each
        // table merges sc into its own criteria through concatWithSC.
        SelectionCriteria sc = new SelectionCriteria();
        // invoiceHeaderID is a field, used by the tables when building their conditions
        invoiceHeaderID = getInvoiceHeaderID(dfInvoiceNr.getText());
        
        // getInvoiceHeaderID runs on every fill, whichever main tab is visible, so an invalid
        // invoice number shows its error dialog and empties the field as soon as any table is
        // filled.
        if (maintainGarmentCharges.getSelectedIndex() == 0)
        {
            // Only the table on the selected sub-tab is queried. The others stay cleared until
            // they are selected.
            switch (tablesPane.getSelectedIndex())
            {
                case 0 : 
                    issueHistoryTable.populate(sc);
                    break;
                case 1 : 
                    emblemHistoryTable.populate(sc);
                    break;
                case 2 :
                    labelQueueTable.populate(sc);
                    break;
                case 3 :
                    outOfCirculationTable.populate(sc);
                    break;
                case 4 :
                    outOfCirculationRestockFeeTable.populate(sc);
                    break;
                case 5 :
                    repairHistoryTable.populate(sc);
                    break;
                case 6 : 
                    garmentSalesHistoryTable.populate(sc);
                    break;
                case 7 : 
                    // Index 7 exists only when the special-size tab was added, which happens only
                    // when specialSizeChargeTable was created.
                    specialSizeChargeTable.populate(sc);
                    break;
                default :
                    break;
            }
        }
        if (maintainGarmentCharges.getSelectedIndex() == 1)
        {
            if (btnGroupShow1.getSelectedValue() == 1)
            {
                Calendar cal = Calendar.getInstance();
                cal.roll(Calendar.DAY_OF_WEEK, -7);
                // An empty date on option 1 ends the fill here, leaving the cleared per-date
                // tables empty.
                if (dfNotInvoicedFrom1.getSQLDate() == null)
                {
                    return;
                }
            }
            // Set the filter on BusinessUnit
            Long businessUnitID = ABSSettings.getCurrentBusinessUnit().getID();
            // Each per-date table receives the current business unit as a condition. The
            // per-customer tab relies on the customer filter instead.
            switch (tablesPane1.getSelectedIndex())
            {
                case 0 : 
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    issueHistoryTable1.populate(sc);
                    break;
                case 1 : 
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    emblemHistoryTable1.populate(sc);
                    break;
                case 2 :
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    labelQueueTable1.populate(sc);
                    break;
                case 3 :
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    outOfCirculationTable1.populate(sc);
                    break;
                case 4 :
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    outOfCirculationRestockFeeTable1.populate(sc);
                    break;
                case 5 :
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    repairHistoryTable1.populate(sc);
                    break;
                case 6 :
                    // The garment sales query uses the field name invoiceBusinessUnit for its
                    // business unit condition.
                    sc.addCondition("invoiceBusinessUnit", 1, businessUnitID, 9);
                    garmentSalesHistoryTable1.populate(sc);
                    break;
                case 7 :
                    sc.addCondition("invoicedBusinessUnit", 1, businessUnitID, 9);
                    specialSizeChargeTable1.populate(sc);
                    break;
                default:
                    break;
            }
        }
    }   

    /**
     * Clear the table
     */
    private void clearTables()
    {
        // Only the tables of the visible main tab are cleared. The other tab keeps its rows until
        // it reloads.
        if (maintainGarmentCharges.getSelectedIndex() == 0)
        {
            labelQueueTable.clearTable();              
            issueHistoryTable.clearTable();  
            if (hasOneOffSpecialSizeCharge && specialSizeChargeTable != null)
            	specialSizeChargeTable.clearTable();	
            emblemHistoryTable.clearTable();
            outOfCirculationTable.clearTable();
            outOfCirculationRestockFeeTable.clearTable();
            repairHistoryTable.clearTable();
            garmentSalesHistoryTable.clearTable();
        }
        else
        {
            // The per-date set, cleared when the date tab (index 1) is visible.
            labelQueueTable1.clearTable();         
            if (hasOneOffSpecialSizeCharge && specialSizeChargeTable != null)
            	specialSizeChargeTable1.clearTable();	
            issueHistoryTable1.clearTable();
            emblemHistoryTable1.clearTable();
            outOfCirculationTable1.clearTable();
            outOfCirculationRestockFeeTable1.clearTable();
            repairHistoryTable1.clearTable();
            garmentSalesHistoryTable1.clearTable();
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" CancelChargeButton ">

// BUTTON cancelCharge
    private class CancelChargeButton extends JABSButton
    {

        /**
         * The button loads its own copy of the resource bundle, so it does not depend on the
         * form's res.
         */
        ABSResourceBundle res;
        /**
         * The Action instance bound to F3. Its class name is used as the key in both the input map
         * and the action map.
         */
        protected AbstractAction actionCancelCharge = null;

        /**
         * Builds a button that fires its normal action event either when clicked or when F3 is
         * pressed.
         */
        public CancelChargeButton()
        {
            super(true);
            // The text and icon are set before the key binding is added.
            init();
            actionCancelCharge = new CancelChargeAction();
            // F3 fires on key release (the true argument) anywhere in the focused window, through
            // the WHEN_IN_FOCUSED_WINDOW map.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), actionCancelCharge.getClass().getName());
            getActionMap().put(actionCancelCharge.getClass().getName(), actionCancelCharge);
        }

        public void init()
        {
            res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
            setText(res.getString("titleCancel_Charge"));
            setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/cancelcharge.gif"));
            setToolTipText(res.getString("titleCancel_Charge") + "(F3)");

        }

        /**
         * Turns the key binding into a normal action event, so the owning table's actionPerformed
         * sees this button as the source, just as for a click.
         */
        public void actionCancelCharge(ActionEvent e)
        {
            fireActionPerformed(e);
        }

        protected class CancelChargeAction extends AbstractAction
        {

            /**
             * Forwards the key binding to actionCancelCharge.
             */
            public void actionPerformed(ActionEvent e)
            {
                actionCancelCharge(e);
            }
        }
    }
// </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" UndoCancelChargeButton ">

private class UndoCancelChargeButton extends JABSButton
    {

        /**
         * Same structure as CancelChargeButton, bound to F4 and labelled as undo.
         */
        ABSResourceBundle res;
        protected AbstractAction actionUndoCancelCharge = null;

        public UndoCancelChargeButton()
        {
            super(true);
            init();
            actionUndoCancelCharge = new UndoCancelChargeAction();
            // F4 is bound on key release, like F3 on the cancel button.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true), actionUndoCancelCharge.getClass().getName());
            getActionMap().put(actionUndoCancelCharge.getClass().getName(), actionUndoCancelCharge);
        }

        public void init()
        {
            res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
            setText(res.getString("btnUndo_Cancel_Charge"));
            setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Undocancelcharge.gif"));
            setToolTipText(res.getString("btnUndo_Cancel_Charge") + "(F4)");

        }

        /**
         * Forwards the F4 binding as an action event to the same listeners as a click.
         */
        public void actionUndoCancelCharge(ActionEvent e)
        {
            fireActionPerformed(e);
        }

        protected class UndoCancelChargeAction extends AbstractAction
        {

            public void actionPerformed(ActionEvent e)
            {
                actionUndoCancelCharge(e);
            }
        }
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" OutOfCirculationHistoryTable(s) ">
    private class MyOutOfCirculationHistoryTablePerCustomer extends MyOutOfCirculationHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * Tab number 1 builds the per-customer variant. The model gets the same number.
         */
        public MyOutOfCirculationHistoryTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
            // The per-customer table model, created with tab number 1.
            return new OutOfCirculationHistoryTableModel(1);
        }
    }

    private class MyOutOfCirculationHistoryTablePerDate extends MyOutOfCirculationHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * Tab number 2 builds the per-date variant.
         */
        public MyOutOfCirculationHistoryTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            // The per-date table model, created with tab number 2.
            return new OutOfCirculationHistoryTableModel(2);
        }
    }

    /**
     * The out-of-circulation table is the only editable one. Edits stay in the cached rows until
     * saveChanges or the Save button stores them. The restocking tables extend this class and
     * reuse its criteria building, cancel buttons and status updates.
     */
    private class MyOutOfCirculationHistoryTable extends OutOfCirculationHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * This bundle supplies the save prompt and the restocking title.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
        protected int tabNumber;
        CancelChargeButton cancelCharge;
        UndoCancelChargeButton undoCancelCharge;
        /**
         * Only this class's toolbar creates Save and Cancel. The restocking subclass never does,
         * so these fields stay null there.
         */
        JABSSaveButton btnSave;
        JABSCancelButton btnCancel;

        public MyOutOfCirculationHistoryTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            // The parent form and true are passed on to OutOfCirculationHistoryTable.
            super(parentDataEntryForm, true);
            this.tabNumber = tabNumber;
            // Copies the form's access level. refreshToolbar enables the charge buttons only at
            // level 0.
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }

        protected void configureTable()
        {
            // The superclass configures the table first. This class then adds selection tracking
            // for refreshToolbar, multi-row selection and the amount renderer on model column 21.
            super.configureTable();
            table.getSelectionModel().addListSelectionListener(this);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            table.setCellRenderer(21, amountRenderer);
            table.addSortCriteria(0, false, false);
        }

        /**
         * Delegates to actionDestroy(false), so closing also asks about pending edits.
         */
        public boolean actionDestroy()
        {
            return actionDestroy(false);

        }

        public boolean actionDestroy(boolean poolJPO)
        {
            // Pending edits are offered for saving. A failed save or a closed dialog returns
            // false, which stops the destroy.
            if (saveChanges())
            {
                return super.actionDestroy(poolJPO);
            } else
            {
                return false;
            }
        }

        /**
         * @see obvatia.swing.table.ABSTable#populate()
         */
        public void populate()
        {
            // Reloads only after pending edits are saved or discarded. Closing the dialog keeps
            // the current rows and their edits.
            if (saveChanges())
            {
                super.populate();
            }
        }

        /** Asks the user to save pending changes and returns false if
         *  saving them failed
         * @return (Boolean)
         */
        public boolean saveChanges()
        {
            if (isSomethingChanged())
            {
                // The answer decides whether the caller may go on. Yes returns the result of the
                // save, and No throws the edits away. Closing the dialog returns false and keeps
                // the edits.
                int option = JOptionPane.showConfirmDialog(this, res.getString("msgDoYou"),
                        res.getString("msgConfirm"),
                        JOptionPane.YES_NO_OPTION);
                // CLOSED_OPTION is returned when the user closes the dialog without choosing Yes
                // or No.
                if (option == JOptionPane.CLOSED_OPTION)
                    return false;
                if (option == JOptionPane.YES_OPTION)
                {
                    return updateRecords();
                } else if (option == javax.swing.JOptionPane.NO_OPTION)
                {
                    // The discarded values remain in the cached rows until the table is populated
                    // again.
                    setSomethingChanged(false);//make sure the notification is turned off
                    refreshToolbar();
                    return true;
                } 
            }
            return true;
        }

        /**
         * Only rows whose DB flag is 'U' are written. For each one a fresh copy is loaded from the
         * server, and only status, amount, residual value and the to-be-charged percentage are
         * copied onto it, so every other field stays as stored. For example, five rows with two
         * flagged make two loads and two updates.
         */
        private boolean updateRecords()
        {
            try
            {
                Iterator it = getTableModel().getDataArray().iterator();
                while (it.hasNext())
                {
                    IOutOfCirculationHistory och = (IOutOfCirculationHistory) it.next();
                    /* At this point all changes are stored in the cached object.
                    Store the cached object in the database */
                    if (och.getDBFlag() == 'U')
                    {
                        OutOfCirculationHistory obj = (OutOfCirculationHistory) ProxyAppServer.getInstance().getScanMgr().getOutOfCirculationHistory(och.getID());
                        obj.setStatus(och.getStatus());
                        obj.setAmount(och.getAmount());
                        obj.setResidualValue(och.getResidualValue());
                        obj.setToBeChargePercentage(och.getToBeChargePercentage());
                        ProxyAppServer.getInstance().getScanMgr().updateOutOfCirculationHistory(obj);
                    }
                }
            } catch (Exception ex)
            {
                // Rows updated before the failure are already stored. Returning false leaves the
                // changed flag set, so the edits can be saved again.
                ExceptionHandler.handle(ex);
                return false;
            }
            // Runs only after every flagged row is stored. It clears the change state and
            // refreshes the toolbar.
            setSomethingChanged(false);//make sure the notification is turned off
            refreshToolbar();

            return true;
        }

        /**
         * Each TableColumn takes a model index and a width. The order of addColumn sets the
         * display order, so model column 3 appears second and model column 1 third.
         */
        protected TableColumnModel initTableColumnModel()
        {

            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 69));
            tcm.addColumn(new TableColumn(3, 97));
            tcm.addColumn(new TableColumn(1, 97));
            tcm.addColumn(new TableColumn(5, 110));
            tcm.addColumn(new TableColumn(6, 61));
            tcm.addColumn(new TableColumn(8, 59));
            tcm.addColumn(new TableColumn(10, 56));

            tcm.addColumn(new TableColumn(11, 75));
            tcm.addColumn(new TableColumn(12, 75));
            tcm.addColumn(new TableColumn(14, 75));

            tcm.addColumn(new TableColumn(21, 75));


            return tcm;
        }

        /**
         * Shared by this table and the restocking table. The caller's conditions, such as the
         * business unit condition from populateTable, are copied in first and kept.
         */
        protected SelectionCriteria constructSelectionCriteria(SelectionCriteria sc)
        {
            SelectionCriteria conditions = new SelectionCriteria();
            if (sc != null && sc.getNoConditions() > 0)
            {
                conditions = conditions.concatWithSC(sc);
            }
            // The charge type selects the rows: type 1 adds chargetype with operator code 2 and
            // value 2. Every other type adds operator code 1 with its own value. The restocking
            // table returns 2, so it gets ("chargetype", 1, 2).
            if (getChargeType() == 1)
            {
                conditions.addCondition("chargetype", 2, Integer.valueOf(2), 9);
            } else
            {
                conditions.addCondition("chargetype", 1, Integer.valueOf(getChargeType()), 9);
            } 
            
            if (maintainGarmentCharges.getSelectedIndex() == 0) // Tab 'customer'
            {   
                // A null result means no query is made. getCollection passes the null on.
                if (srfCustomer.getSelectedCustomer() == null)
                    return null;
                // Option 3 with no resolved invoice would match nothing useful, so no query is
                // built.
                if (btnGroupShow.getSelectedValue() == 3 && invoiceHeaderID == -1)
                    return null;
                
                Long customerId = srfCustomer.getSelectedCustomer().getID();
                conditions.addCondition("customer", 1, customerId, 9);
                // Option 1 adds the date condition plus the same invoiceHeaderID condition that
                // option 2 uses alone. Option 3 matches the resolved invoiceHeaderID, and option 4
                // matches invoice number 0.
                switch (btnGroupShow.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        conditions.addCondition("outOfCircDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 3 :
                        conditions.addCondition("invoiceHeaderID", 1, Long.valueOf(invoiceHeaderID), 9);
                        break;
                    case 4 :
                        conditions.addCondition("invoiceNumber", 1, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                // Each unticked box adds one status condition. Unticking both Charged and
                // Cancelled, for example, adds two conditions: one with value 0 and one with value
                // 2.
                if (!cbCharged.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }  else // Tab 'date'
            {
                // The per-date tab has options 1 and 2 only and no customer condition. Its
                // business unit condition arrives through sc from populateTable.
                switch (btnGroupShow1.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom1.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        conditions.addCondition("outOfCircDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                // The same status conditions as on the customer tab, read from the per-date boxes.
                if (!cbCharged1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus1.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }

            return conditions;
        }

        public Collection getCollection(SelectionCriteria sc) throws Exception
        {
            // A null condition set ends the fill with no collection, so the table stays empty.
            SelectionCriteria conditions = constructSelectionCriteria(sc);
            if (conditions == null)
                return null;
            // Paging and the visible and ordered columns come from the caller's sc. When sc is
            // null, the values already in conditions are kept.
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            conditions.setVisibleColumns((sc != null) ? sc.getVisibleColumns() : conditions.getVisibleColumns());
            conditions.setOrderedColumns((sc != null) ? sc.getOrderedColumns() : conditions.getOrderedColumns());
            // The scan manager returns the out-of-circulation rows for the built conditions.
            return ProxyAppServer.getInstance().getScanMgr().getDetailsOutOfCircHistory(conditions);
        }
        //Add Cancel Charge Buttons
        protected ArrayList getButtonsToolBarSpecial()
        {
            // New button instances are created on each call, and the fields point to the latest
            // ones. The list order, Save, Cancel, cancel charge, undo, is the toolbar order. Save
            // and Cancel start disabled until an edit exists.
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);
            btnSave = new JABSSaveButton(true);
            btnCancel = new JABSCancelButton(true);
            btnSave.addActionListener(this);
            btnCancel.addActionListener(this);
            btnSave.setEnabled(false);
            btnCancel.setEnabled(false);
            ArrayList tbList = new ArrayList();
            tbList.add(btnSave);
            tbList.add(btnCancel);
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);
            return tbList;
        }

        /* Updates the charge status of the selected records,
        or saves (btnSave) or discards (btnCancel) the pending changes
        */
        public void actionPerformed(ActionEvent e)
        {
            // The cancel charge button writes status 2 and undo writes status 0. Save and Cancel
            // take the other branches below.
            try
            {
                if (e.getSource() == cancelCharge || e.getSource() == undoCancelCharge)
                {
                    int status = -1;
                    if (e.getSource() == cancelCharge)
                        status = 2;
                    else if (e.getSource() == undoCancelCharge)
                        status = 0;

                    // validate selected records
                    if (table.getSelectedRowCount() <= 0)
                        return;

                    // View rows are converted to model rows, because the table can be sorted. For
                    // example, view row 0 may be model row 4.
                    int[] selectedRows = getTable().getSelectedRows();
                    for (int i = 0; i < selectedRows.length; i++)
                    {
                        // The status is set on the cached row and on a fresh server copy, and then
                        // the server copy is stored. An exception on one row stops the loop, and
                        // the rows before it stay updated.
                        IOutOfCirculationHistory obj = (IOutOfCirculationHistory) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                        obj.setStatus(status);
                        OutOfCirculationHistory och = (OutOfCirculationHistory) ProxyAppServer.getInstance().getScanMgr().getOutOfCirculationHistory(obj.getID());
                        och.setStatus(status);
                        ProxyAppServer.getInstance().getScanMgr().updateOutOfCirculationHistory(och);
                        int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                        // Puts the changed cached row back into the model so the grid shows the
                        // new status.
                        getTableModel().updateObject(modelRow, obj);
                    }
                } else if (e.getSource() == btnSave)
                {
                    // The Save button stores the flagged rows through the same path as the save
                    // prompt.
                    updateRecords();
                } else if (e.getSource() == btnCancel)
                {
                    // The Cancel button drops pending edits by clearing the flag and reloading the
                    // rows from the server.
                    setSomethingChanged(false);
                    refreshToolbar();
                    populate();
                }
            } catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }

        /**
         * Cancel charge is enabled only for a selected row with status 0, invoice header 0, access
         * level 0 and a non-empty grid, and undo only for status 2 under the same rules. For
         * example, a selected uninvoiced row with status 2 at level 0 enables only undo.
         */
        protected void refreshToolbar()
        {
            super.refreshToolbar();
            boolean fullAccess = getAccessLevel() == 0;
            boolean gridFilled = tableModel.getRowCount() != 0;
            IOutOfCirculationHistory och = (IOutOfCirculationHistory) getSelectedObject();
            if (och != null)
            {
                cancelCharge.setEnabled(gridFilled && och.getStatus() == 0 && och.getInvoiceHeaderID() == 0 && fullAccess);
                undoCancelCharge.setEnabled(gridFilled && och.getStatus() == 2 && och.getInvoiceHeaderID() == 0 && fullAccess);
            } else
            {
                cancelCharge.setEnabled(false);
                undoCancelCharge.setEnabled(false);
            } 
            // btnSave is null in the restocking subclass, which builds no Save button, and stays
            // null until getButtonsToolBarSpecial has run.
            if (btnSave != null)
            {
                btnSave.setEnabled(isSomethingChanged());
                btnCancel.setEnabled(isSomethingChanged());
            }
        }

        /**
         * Each selection change re-evaluates which charge buttons apply to the newly selected row.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            refreshToolbar();
        }

        public boolean isSomethingChanged()
        {
            // Reads the change flag directly from the out-of-circulation model.
            return ((OutOfCirculationHistoryTableModel) getTableModel()).isSomethingChanged;
        }

        public int getChargeType()
        {
            // Type 1 makes constructSelectionCriteria add chargetype with operator code 2 and
            // value 2.
            return 1;
        }
    }
    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" OutOfCirculationReStockingHistoryTable(s) ">
    
    private class MyOutOfCirculationRestockingHistoryTablePerCustomer extends MyOutOfCirculationRestockingHistoryTable implements ActionListener, ListSelectionListener
    {
        public MyOutOfCirculationRestockingHistoryTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
            return new OutOfCircRestockingTableModel(1);
        }
    }

    private class MyOutOfCirculationRestockingHistoryTablePerDate extends MyOutOfCirculationRestockingHistoryTable implements ActionListener, ListSelectionListener
    {
        public MyOutOfCirculationRestockingHistoryTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            return new OutOfCircRestockingTableModel(2);
        }
    }

    /**
     * Reuses the criteria, cancel buttons and status update of the out-of-circulation table. It
     * changes only the columns, the toolbar and the server call, and it allows no inline editing.
     */
    private class MyOutOfCirculationRestockingHistoryTable extends MyOutOfCirculationHistoryTable
    {

        public MyOutOfCirculationRestockingHistoryTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            super(parentDataEntryForm, tabNumber);
            // res here is the bundle field inherited from MyOutOfCirculationHistoryTable, so it is
            // already loaded.
            setTitle(res.getString("titleRestockingFees"));
        }

        /**
         * @see MyOutOfCirculationHistoryTable#configureTable()
         */
        protected void configureTable()
        {
            // Does not call the parent version, so of the parent's settings only the sort criteria
            // on column 0 is applied here. The selection listener, the multiple selection mode and
            // the column 21 renderer are not applied.
            table.addSortCriteria(0, false, false);
        }

        /**
         * @see MyOutOfCirculationHistoryTable#initTableColumnModel()
         */
        protected TableColumnModel initTableColumnModel()
        {

            // Restocking rows show model columns 15 and 18 instead of the parent's columns 11, 12,
            // 14 and 21.
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 75));
            tcm.addColumn(new TableColumn(3, 97));
            tcm.addColumn(new TableColumn(1, 97));
            tcm.addColumn(new TableColumn(5, 89));
            tcm.addColumn(new TableColumn(6, 61));
            tcm.addColumn(new TableColumn(8, 56));
            tcm.addColumn(new TableColumn(10, 79));
            tcm.addColumn(new TableColumn(15, 75));

            tcm.addColumn(new TableColumn(18, 75));

            return tcm;
        }

        //Add Cancel Charge Buttons, without save and cancel
        protected ArrayList getButtonsToolBarSpecial()
        {
            // Without Save and Cancel, btnSave stays null, and the parent's refreshToolbar checks
            // for that.
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);
            ArrayList tbList = new ArrayList();
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);
            return tbList;
        }

        /**
         * @see MyOutOfCirculationHistoryTable#isSomethingChanged()
         */
        public boolean isSomethingChanged()
        {
            // With no changes reported, saveChanges returns true without a dialog, so populate and
            // actionDestroy always go ahead for this table.
            return false;
        }

        /**
         * @see MyOutOfCirculationHistoryTable#getChargeType()
         */
        public int getChargeType()
        {
            // Type 2 takes the else branch in constructSelectionCriteria, which adds
            // ("chargetype", 1, 2).
            return 2; //Restocking fee
        }

        /**
         * @see MyOutOfCirculationHistoryTable#getCollection(obvatia.util.SelectionCriteria)
         */
        public Collection getCollection(SelectionCriteria sc) throws Exception
        {
            // Same steps as the parent's getCollection, but the rows come from
            // getDetailsRestocking.
            SelectionCriteria conditions = constructSelectionCriteria(sc);
            if (conditions == null)
                return null;
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            conditions.setVisibleColumns((sc != null) ? sc.getVisibleColumns() : conditions.getVisibleColumns());
            conditions.setOrderedColumns((sc != null) ? sc.getOrderedColumns() : conditions.getOrderedColumns());

            return ProxyAppServer.getInstance().getScanMgr().getDetailsRestocking(conditions);
        }
}
// </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" IssueHistory Table(s) ">

    private class MyIssueHistoryTablePerCustomer extends MyIssueHistoryTable implements ActionListener, ListSelectionListener
    {
        public MyIssueHistoryTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
        	// Per-customer issue model, created with true and tab number 1.
        	return new IssueHistoryTableModel(true, 1);
        }
    }

    private class MyIssueHistoryTablePerDate extends MyIssueHistoryTable implements ActionListener, ListSelectionListener
    {
        public MyIssueHistoryTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            // Per-date issue model, created with true and tab number 2.
            return new IssueHistoryTableModel(true, 2);
        }
    }

    /**
     * Inherits getCollection from MyIssueHistoryTable, so it runs the same issue-history query
     * with the same filters. It changes the model, the columns, the toolbar state and the status
     * column it writes.
     */
    private class MySpecialSizeChargeTable extends MyIssueHistoryTable implements ActionListener, ListSelectionListener
    {
        public MySpecialSizeChargeTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            super(parentDataEntryForm, tabNumber);
            // setTitle runs after the superclass constructor, so the special-size title takes the
            // place of any title set there.
            setTitle(res.getString("titleSpecialSizeCharge"));
        }

        protected IABSTableModel initTableModel()
        {
            // The model takes no tab number, and both subclasses also return the same model type.
            return new SpecialSizeChargeTableModel();
        }

        public TableColumnModel initTableColumnModel()
        {
            // Shows model columns 0 to 12 in order, with a width given for each.
            DefaultTableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 69));
            tcm.addColumn(new TableColumn(1, 97));
            tcm.addColumn(new TableColumn(2, 94));
            tcm.addColumn(new TableColumn(3, 110));
            tcm.addColumn(new TableColumn(4, 61));
            tcm.addColumn(new TableColumn(5, 114));
            tcm.addColumn(new TableColumn(6, 59));
            tcm.addColumn(new TableColumn(7, 93));
            tcm.addColumn(new TableColumn(8, 56));
            tcm.addColumn(new TableColumn(9, 75));
            tcm.addColumn(new TableColumn(10, 87));
            tcm.addColumn(new TableColumn(11, 110));
            tcm.addColumn(new TableColumn(12, 110));

            return tcm;
        }

        /**
         * The parent sets the buttons from the issue status first, and the calls below overwrite
         * them from the special-size status. For example, with issue status 2 and special-size
         * status 0, uninvoiced at level 0, cancel ends enabled and undo disabled.
         */
        protected void refreshToolbar()
        {
          super.refreshToolbar();
          boolean fullAccess = getAccessLevel() == 0;
          boolean gridFilled = tableModel.getRowCount() != 0;
          IIssueHistory ih = (IIssueHistory) getSelectedObject();
          if (ih != null)
          {
            cancelCharge.setEnabled(gridFilled && ih.getSpecialSizeChargeStatus() == 0 && ih.getInvoiceHeaderID() == 0 && fullAccess);
            undoCancelCharge.setEnabled(gridFilled && ih.getSpecialSizeChargeStatus() == 2 && ih.getInvoiceHeaderID() == 0 && fullAccess);
          }
          else
          {
            cancelCharge.setEnabled(false);
            undoCancelCharge.setEnabled(false);
          }
        }

        public void valueChanged(ListSelectionEvent e)
        {
          refreshToolbar();
        }

        /**
         * Writes only the SPECIALSIZECHARGESTATUS column through the helper manager and leaves the
         * issue status unchanged.
         */
        public void actionPerformed(ActionEvent e)
        {
          try
          {
              // Nothing is written without a selection.
              if (table.getSelectedRowCount() <= 0)
                return;
              
              // status starts at 0, the same value the undo button writes.
              byte status = 0;
              if (e.getSource() == cancelCharge)
                status = 2;
              else if (e.getSource() == undoCancelCharge)
                status = 0;
              
              int[] selectedRows = getTable().getSelectedRows();
              for (int i = 0; i < selectedRows.length; i++)
              {
                IIssueHistory iih = (IIssueHistory) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                iih.setSpecialSizeChargeStatus(status);
                // Updates the one column in ISSUEHISTORY for this row's ID. The cached row gets
                // the same value just before, so the grid and the database agree.
                ProxyAppServer.getInstance().getHelperMgr().updateColumn("ISSUEHISTORY", "SPECIALSIZECHARGESTATUS", iih.getID(), Integer.valueOf(status), 4);   
                int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                getTableModel().updateObject(modelRow, iih);
              }
          }
          catch
              (Exception ex)
          {
            ExceptionHandler.handle(ex);
          }
        }
    }


    /**
     * Base of the issue and special-size tables. The cancel buttons are public fields, created
     * when the toolbar is built.
     */
    private class MyIssueHistoryTable extends IssueHistoryTable implements ActionListener, ListSelectionListener
    {
        public CancelChargeButton cancelCharge;
        public UndoCancelChargeButton undoCancelCharge;

        public MyIssueHistoryTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            // The selection listener is registered in the constructor here, because configureTable
            // below does not call the superclass version.
            super(parentDataEntryForm, true);
            getTable().getSelectionModel().addListSelectionListener(this);
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }


        /**
         * @see obvatia.swing.table.ABSTable#configureTable()
         */
        protected void configureTable()
        { 
            // The amount renderer goes on model column 16, which is the last visible column.
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            table.setCellRenderer(16, amountRenderer);
            table.addSortCriteria(0, false, false);
        }

        /**
         */
        public boolean actionDestroy()
        {
            return actionDestroy(false);

        }

        /**
         */
        public boolean actionDestroy(boolean poolJPO)
        {
            // Returns the superclass result unchanged. There are no pending edits to check.
            if (super.actionDestroy(poolJPO))
            {
                return true;
            } else
            {
                return false;
            }
        }

        protected TableColumnModel initTableColumnModel()
        {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Column order: model 0, 3, 4, 1, 2, then 5, 6, 8, 10, 11 and 16, each with a fixed
            // width.
            tcm.addColumn(new TableColumn(0, 69));
            tcm.addColumn(new TableColumn(3, 97));
            tcm.addColumn(new TableColumn(4, 94));
            tcm.addColumn(new TableColumn(1, 97));
            tcm.addColumn(new TableColumn(2, 94));
            tcm.addColumn(new TableColumn(5, 110));
            tcm.addColumn(new TableColumn(6, 61));
            tcm.addColumn(new TableColumn(8, 59));
            tcm.addColumn(new TableColumn(10, 56));
            tcm.addColumn(new TableColumn(11, 75));
            tcm.addColumn(new TableColumn(16, 75));
            return tcm;
        }
        /**
         */
        public Collection getCollection(SelectionCriteria sc) throws Exception
        {
            // Builds its criteria inline rather than through constructSelectionCriteria, and has
            // no charge type condition.
            SelectionCriteria conditions = new SelectionCriteria();
            if (sc != null && sc.getNoConditions() > 0)
            {
                conditions = conditions.concatWithSC(sc);
            }
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            // When sc is null, the visible and ordered column lists are set to null here, whereas
            // the out-of-circulation tables keep their defaults.
            conditions.setVisibleColumns((sc != null) ? sc.getVisibleColumns() : null);
            conditions.setOrderedColumns((sc != null) ? sc.getOrderedColumns() : null);
            if (maintainGarmentCharges.getSelectedIndex() == 0) // Tab 'customer'
            {                
                // Without a customer, or with option 3 and no resolved invoice, no query is made.
                if (srfCustomer.getSelectedCustomer() == null)
                    return null;
                if (btnGroupShow.getSelectedValue() == 3 && invoiceHeaderID == -1)
                    return null;
                
                Long customerId = srfCustomer.getSelectedCustomer().getID();
                conditions.addCondition("customer", 1, customerId, 9);
                switch (btnGroupShow.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        // For issue rows, option 1 filters on assignDate.
                        conditions.addCondition("assignDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 3 :
                        conditions.addCondition("invoiceHeaderID", 1, Long.valueOf(invoiceHeaderID), 9);
                        break;
                    case 4 :
                        conditions.addCondition("invoiceNumber", 1, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                // The status boxes filter issueStatus here, with the same values 0, 1 and 2 as
                // elsewhere.
                if (!cbCharged.isSelected())
                {
                    conditions.addCondition("issueStatus", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge.isSelected())
                {
                    conditions.addCondition("issueStatus", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge.isSelected())
                {
                    conditions.addCondition("issueStatus", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus.isSelected())
                {
                    conditions.addCondition("issueStatus", 5, Long.valueOf(2L), 9);
                }
            }  
            else // Tab 'date'
            {
                // The per-date branch has no customer condition. The business unit condition comes
                // in through sc.
                switch (btnGroupShow1.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom1.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        conditions.addCondition("assignDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged1.isSelected())
                {
                    conditions.addCondition("issueStatus", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge1.isSelected())
                {
                    conditions.addCondition("issueStatus", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge1.isSelected())
                {
                    conditions.addCondition("issueStatus", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus1.isSelected())
                {
                    conditions.addCondition("issueStatus", 5, Long.valueOf(2L), 9);
                }
            }
            // The special-size subclass also ends here, so both tables read their rows from
            // getDetailsIssueHistory.
            return ProxyAppServer.getInstance().getScanMgr().getDetailsIssueHistory(conditions);
            
        }
        //Add Cancel Charge Buttons
        protected ArrayList<JABSButton> getButtonsToolBarSpecial()
        {
            // New buttons are created on each call. This table listens to both, and its
            // actionPerformed sets the status.
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);
            ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);            
            return tbList;
        }

        /* Updates the charge status of the selected records */
        public void actionPerformed(ActionEvent e)
        {
            // Returns without writing when no row is selected.
            try
            {
                if (table.getSelectedRowCount() <= 0)
                    return;
                
                int status= 0;
                if (e.getSource() == cancelCharge)
                    status = 2;
                else if (e.getSource() == undoCancelCharge)
                    status = 0;                
                
                int[] selectedRows = getTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++)
                {
                    IIssueHistory iih = (IIssueHistory) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                    // Only the ISSUESTATUS column is written for each selected row. The cached row
                    // is updated first, so the grid matches.
                    iih.setIssueStatus(status);
                    ProxyAppServer.getInstance().getHelperMgr().updateColumn("ISSUEHISTORY", "ISSUESTATUS", iih.getID(), Integer.valueOf(status), 4);   
                    int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                    getTableModel().updateObject(modelRow, iih);
                }
                
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }

        protected void refreshToolbar()
        {
            // Cancel needs issue status 0 and undo needs status 2. Both also need invoice header
            // 0, a non-empty grid and access level 0.
            super.refreshToolbar();
            boolean fullAccess = getAccessLevel() == 0;
            boolean gridFilled = tableModel.getRowCount() != 0;
            IIssueHistory ih = (IIssueHistory) getSelectedObject();
            if (ih != null)
            {
                cancelCharge.setEnabled(gridFilled && ih.getIssueStatus() == 0 && ih.getInvoiceHeaderID() == 0 && fullAccess);
                undoCancelCharge.setEnabled(gridFilled && ih.getIssueStatus() == 2 && ih.getInvoiceHeaderID() == 0 && fullAccess);
            }
            else
            {
                cancelCharge.setEnabled(false);
                undoCancelCharge.setEnabled(false);
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            refreshToolbar();
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" EmblemHistoryTable(s) ">

    private class MyEmblemHistoryTablePerCustomer extends MyEmblemHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * Per-customer emblem table, tab number 1.
         */
        public MyEmblemHistoryTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
            return new EmblemHistoryTableModel(1);
        }
    }

    private class MyEmblemHistoryTablePerDate extends MyEmblemHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * Per-date emblem table, tab number 2.
         */
        public MyEmblemHistoryTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            return new EmblemHistoryTableModel(2);
        }
    }

    /**
     * Emblem charges share the tab filters but are dated by inCircDate, and the full row object is
     * written back when the status changes.
     */
    private class MyEmblemHistoryTable extends EmblemHistoryTable implements ActionListener, ListSelectionListener
    {


        private int tabNumber;
        CancelChargeButton cancelCharge;
        UndoCancelChargeButton undoCancelCharge;

        public MyEmblemHistoryTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            super(parentDataEntryForm, true);
            this.tabNumber = tabNumber;
            getTable().getSelectionModel().addListSelectionListener(this);
            setAccessLevel(parentDataEntryForm.getAccessLevel());
            // Multi-row selection lets one cancel or undo click act on several emblem rows.
            getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            ((ABSTableSorter) table.getModel()).removeSortingColumn(0);
        }

        /**
         * @see obvatia.swing.table.ABSTable#configureTable()
         */
        protected void configureTable()
        { 
            // Sorting starts on model column 14. The constructor takes column 0 off the sorter's
            // sortable columns.
            table.addSortCriteria(14, false, false);
        }

        /**
         */
        public boolean actionDestroy()
        {
            return actionDestroy(false);
        }

        /**
         */
        public boolean actionDestroy(boolean poolJPO)
        {
                // Returns the superclass result. There are no pending edits to check.
                return super.actionDestroy(poolJPO) ? true : false;
        }

        protected TableColumnModel initTableColumnModel()
        {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Column order: model 0, 3, 4, 1, 2, 5, 6, 7, 9 and 10.
            tcm.addColumn(new TableColumn(0, 69));
            tcm.addColumn(new TableColumn(3, 97));
            tcm.addColumn(new TableColumn(4, 94));
            tcm.addColumn(new TableColumn(1, 97));
            tcm.addColumn(new TableColumn(2, 94));
            tcm.addColumn(new TableColumn(5, 110));
            tcm.addColumn(new TableColumn(6, 61));
            tcm.addColumn(new TableColumn(7, 59));
            tcm.addColumn(new TableColumn(9, 56));
            tcm.addColumn(new TableColumn(10, 75));
            return tcm;
        }
        /**
         */
        public Collection getCollection(SelectionCriteria sc) throws Exception
        {
            // Copies the caller's conditions and its paging and column settings before the tab
            // filters are added.
            SelectionCriteria conditions = new SelectionCriteria();
            if (sc != null && sc.getNoConditions() > 0)
            {
                conditions = conditions.concatWithSC(sc);
            }
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            conditions.setVisibleColumns((sc != null) ? sc.getVisibleColumns() : conditions.getVisibleColumns());
            conditions.setOrderedColumns((sc != null) ? sc.getOrderedColumns() : conditions.getOrderedColumns());
            if (maintainGarmentCharges.getSelectedIndex() == 0) // Tab 'customer'
            {                
                if (srfCustomer.getSelectedCustomer() == null)
                    return null;
                // The customer ID is read before the option 3 check, so a missing invoice still
                // stops the query after the customer test.
                Long customerId = srfCustomer.getSelectedCustomer().getID();
                if (btnGroupShow.getSelectedValue() == 3 && invoiceHeaderID == -1)
                    return null;
                conditions.addCondition("customer", 1, customerId, 9);
                switch (btnGroupShow.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        // For emblems, option 1 filters on inCircDate.
                        conditions.addCondition("inCircDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 3 :
                        conditions.addCondition("invoiceHeaderID", 1, Long.valueOf(invoiceHeaderID), 9);
                        break;
                    case 4 :
                        conditions.addCondition("invoiceNumber", 1, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                // The same status box conditions on the status field.
                if (!cbCharged.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }  
            else // Tab 'date'
            {
                switch (btnGroupShow1.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom1.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        // The per-date date condition also uses inCircDate.
                        conditions.addCondition("inCircDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus1.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }
            // One more inCircDate condition with operator code 14 is added to each query that gets
            // this far, on both tabs.
            conditions.addCondition("inCircDate", 14, "", 9);
            
            // The scan manager returns the emblem rows for these conditions.
            return ProxyAppServer.getInstance().getScanMgr().getDetailsEmblemHistory(conditions);
            
        }
        //Add Cancel Charge Buttons
        protected ArrayList getButtonsToolBarSpecial()
        {
            // The toolbar holds only the cancel and undo buttons. Emblem rows have no inline save.
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);
            ArrayList tbList = new ArrayList();
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);            
            return tbList;
        }

        /* Updates the charge status of the selected records */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Without a selection, nothing is written.
                if (table.getSelectedRowCount() <= 0)
                    return;
                
                int status= 0;
                if (e.getSource() == cancelCharge)
                    status = 2;
                else if (e.getSource() == undoCancelCharge)
                    status = 0;                
                
                int[] selectedRows = getTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++)
                {
                    // Unlike the out-of-circulation table, the cached row itself is sent to
                    // updateEmblemHistory with its new status, with no fresh copy loaded first.
                    EmblemHistory ih = (EmblemHistory) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));                    
                    ih.setStatus(status);
                    ProxyAppServer.getInstance().getScanMgr().updateEmblemHistory(ih);
                    int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                    getTableModel().updateObject(modelRow, ih);
                }
                
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }

        protected void refreshToolbar()
        {
            super.refreshToolbar();
            boolean fullAccess = getAccessLevel() == 0;
            boolean gridFilled = tableModel.getRowCount() != 0;
            // Enables cancel for status 0 and undo for status 2, on uninvoiced rows at access
            // level 0.
            EmblemHistory hist = (EmblemHistory) getSelectedObject();
            if (hist != null)
            {
                cancelCharge.setEnabled(gridFilled && hist.getStatus() == 0 && hist.getInvoiceHeaderID() == 0 && fullAccess);
                undoCancelCharge.setEnabled(gridFilled && hist.getStatus() == 2 && hist.getInvoiceHeaderID() == 0 && fullAccess);
            }
            else
            {
                cancelCharge.setEnabled(false);
                undoCancelCharge.setEnabled(false);
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            refreshToolbar();
        }
    }
    // </editor-fold>
        
    // <editor-fold defaultstate="collapsed" desc=" LabelQueueTable(s) ">

private class MyLabelQueueTablePerCustomer extends MyLabelQueueTable implements ActionListener, ListSelectionListener
    {

        /**
         * Per-customer label queue table, tab number 1.
         */
        public MyLabelQueueTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
            return new LabelQueueGarmentTableModel(1);
        }
    }

    private class MyLabelQueueTablePerDate extends MyLabelQueueTable implements ActionListener, ListSelectionListener
    {

        /**
         * Per-date label queue table, tab number 2.
         */
        public MyLabelQueueTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            return new LabelQueueGarmentTableModel(2);
        }
    }

    /**
     * Label charges come from print queue entries through the application access manager, not the
     * scan manager, and they are filtered by customer number.
     */
    private class MyLabelQueueTable extends LabelQueueGarmentTable implements ActionListener, ListSelectionListener
    {

        private int tabNumber;
        CancelChargeButton cancelCharge;
        UndoCancelChargeButton undoCancelCharge;

        public MyLabelQueueTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            super(parentDataEntryForm, true);
            this.tabNumber = tabNumber;
            getTable().getSelectionModel().addListSelectionListener(this);
            setAccessLevel(parentDataEntryForm.getAccessLevel());
            // Multi-row selection allows cancelling or restoring several labels at once.
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            ((ABSTableSorter) table.getModel()).removeSortingColumn(0);
        }

        /**
         * @see obvatia.swing.table.ABSTable#configureTable()
         */
        protected void configureTable()
        { 
            // Sorting starts on model column 3.
            table.addSortCriteria(3, false, false);
        }

        /**
         */
        public boolean actionDestroy()
        {
            return actionDestroy(false);
        }

        /**
         */
        public boolean actionDestroy(boolean poolJPO)
        {
                return super.actionDestroy(poolJPO) ? true : false;
        }

        protected TableColumnModel initTableColumnModel()
        {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // The visible columns start with model column 16, because the print queue model has
            // its own column numbering.
            tcm.addColumn(new TableColumn(16, 69));
            tcm.addColumn(new TableColumn(11, 97));
            tcm.addColumn(new TableColumn(12, 94));
            tcm.addColumn(new TableColumn(8, 97));
            tcm.addColumn(new TableColumn(9, 94));
            tcm.addColumn(new TableColumn(10, 110));
            tcm.addColumn(new TableColumn(5, 61));
            tcm.addColumn(new TableColumn(6, 59));
            tcm.addColumn(new TableColumn(13, 56));
            tcm.addColumn(new TableColumn(17, 75));
            return tcm;
        }
        /**
         */
        public Collection getCollection(SelectionCriteria sc) throws Exception
        {
            // The column lists are read into local variables first and then set, with the same
            // result as the other tables.
            SelectionCriteria conditions = new SelectionCriteria();
            if (sc != null && sc.getNoConditions() > 0)
            {
                conditions = conditions.concatWithSC(sc);
            }
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            ArrayList<Integer> visibleCols = (sc != null) ? sc.getVisibleColumns() : conditions.getVisibleColumns();
            ArrayList<Integer> orderCols = (sc != null) ? sc.getOrderedColumns() : conditions.getOrderedColumns();
            conditions.setVisibleColumns(visibleCols);
            conditions.setOrderedColumns(orderCols);
            if (maintainGarmentCharges.getSelectedIndex() == 0) // Tab 'customer'
            {                
                if (srfCustomer.getSelectedCustomer() == null)
                    return null;
                // The customer number is used rather than the ID, because the print queue is
                // filtered on customerNumber.
                Long customerNr = srfCustomer.getSelectedCustomer().getNumber();
                conditions.addCondition("customerNumber", 1, customerNr, 9);
                switch (btnGroupShow.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        // For labels, option 1 filters on creationDate.
                        conditions.addCondition("creationDate", 4, dtNotInvoiced, 9);
                        // This table passes null as the invoiceHeaderID value, while the other
                        // tables pass 0.
                        conditions.addCondition("invoiceHeaderID", 13, null, 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, null, 9);
                        break;
                    case 3 :
                        try {
                        	// Option 3 parses the text field directly and does not use
                        	// invoiceHeaderID. For example, "00123" becomes 123, while blank or
                        	// non-numeric text returns null, so no query is made.
                        	Long invNr = Long.valueOf(dfInvoiceNr.getText());
                        	if (invNr != null)
                            	conditions.addCondition("invoiceNumber", 1, invNr, 9);
                        	else
                            	return null;
                            break;
                        }
    					catch (NumberFormatException ex)
    					{
	                        return null;
    					}
                    case 4 :
                        conditions.addCondition("invoiceNumber", 1, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }  
            else // Tab 'date'
            {
                switch (btnGroupShow1.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom1.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        conditions.addCondition("creationDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, null, 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, null, 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus1.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }
            // The conditions processed = "Y" and memoryCheck = "Y" are added to each query that
            // reaches this point, on both tabs.
            conditions.addCondition("processed", 1, "Y", 9);
            conditions.addCondition("memoryCheck", 1, "Y", 9);
            // The application access manager returns the print queue rows as label charges.
            return ProxyAppServer.getInstance().getApplicationAccessMgr().getDetailsPrintQueues(conditions);
        }
        //Add Cancel Charge Buttons
        protected ArrayList getButtonsToolBarSpecial() {
            // The toolbar holds only the cancel and undo buttons.
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);
            ArrayList tbList = new ArrayList();
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);
            return tbList;
        }

        /* Updates the charge status of the selected records */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Events from any other source return before a status is written.
                int status=-1;
                if (e.getSource() == cancelCharge)
                    status = 2;
                else if (e.getSource() == undoCancelCharge)
                    status = 0;                
                else return;
                
                if (table.getSelectedRowCount() <= 0)
                    return;
                
                int[] selectedRows = getTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++)
                {
                    // The cached PrintQueue object is updated and sent whole to updatePrintQueue.
                    PrintQueue obj = (PrintQueue) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));                    
                    obj.setStatus(status);                    
                    ProxyAppServer.getInstance().getApplicationAccessMgr().updatePrintQueue(obj);                   
                    int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                    getTableModel().updateObject(modelRow, obj);
                }
                
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }

        protected void refreshToolbar()
        {
            super.refreshToolbar();
            boolean fullAccess = getAccessLevel() == 0;
            boolean gridFilled = tableModel.getRowCount() != 0;
            PrintQueue pq = (PrintQueue) getSelectedObject();
            if (pq != null)
            {
                // Any invoice header ID of 0 or below counts as uninvoiced here, where the other
                // tables require exactly 0.
                cancelCharge.setEnabled(gridFilled && pq.getStatus() == 0 && pq.getInvoiceHeaderID() <= 0 && fullAccess);
                undoCancelCharge.setEnabled(gridFilled && pq.getStatus() == 2 && pq.getInvoiceHeaderID() <= 0 && fullAccess);
            }
            else
            {
                cancelCharge.setEnabled(false);
                undoCancelCharge.setEnabled(false);
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            refreshToolbar();
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" SpecialSizeChargeTable(s) ">

    private class MySpecialSizeChargeTablePerCustomer extends MySpecialSizeChargeTable implements ActionListener, ListSelectionListener
    {

        /**
         * Tab number 1 is passed on to MySpecialSizeChargeTable.
         */
        public MySpecialSizeChargeTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
            // Returns the same model type as the per-date variant.
            return new SpecialSizeChargeTableModel();
        }
    }

    private class MySpecialSizeChargeTablePerDate extends MySpecialSizeChargeTable implements ActionListener, ListSelectionListener
    {

        public MySpecialSizeChargeTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            // Tab number 2 is passed on to MySpecialSizeChargeTable.
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            return new SpecialSizeChargeTableModel();
        }
    } // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" RepairHistoryTable(s) ">

    private class MyRepairHistoryTablePerCustomer extends MyRepairHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * Per-customer repair table, tab number 1.
         */
        public MyRepairHistoryTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 1);
        }

        protected IABSTableModel initTableModel()
        {
            return new RepairHistoryTableModel(true, 1);
        }
    }

    private class MyRepairHistoryTablePerDate extends MyRepairHistoryTable implements ActionListener, ListSelectionListener
    {

        /**
         * Per-date repair table, tab number 2.
         */
        public MyRepairHistoryTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm, 2);
        }

        protected IABSTableModel initTableModel()
        {
            return new RepairHistoryTableModel(true, 2);
        }
    }

    /**
     * Repair charges with their price and amount columns rendered in the invoice currency's
     * digits. When variable services are active, the query can also be limited by repair type.
     */
    private class MyRepairHistoryTable extends RepairHistoryTable implements ActionListener, ListSelectionListener
    {

        private int tabNumber;
        CancelChargeButton cancelCharge;
        UndoCancelChargeButton undoCancelCharge;

        public MyRepairHistoryTable(JABSPresentationObject parentDataEntryForm, int tabNumber)
        {
            super(parentDataEntryForm, true);
            this.tabNumber = tabNumber;
            getTable().getSelectionModel().addListSelectionListener(this);
            setAccessLevel(parentDataEntryForm.getAccessLevel());
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Model columns 17 and 18 use the shared nullable price renderer, and column 15 the
            // shared amount renderer, so all three follow the resolved invoice's currency.
            table.setCellRenderer(17, priceRendererNullable);
            table.setCellRenderer(18, priceRendererNullable);
            table.setCellRenderer(15, amountRenderer);
        }

        protected void configureTable()
        {
            // Sorting starts on model column 0.
            table.addSortCriteria(0, false, false);
        } 

        /**
         */
        public boolean actionDestroy()
        {
            return actionDestroy(false);
        }

        /**
         */
        public boolean actionDestroy(boolean poolJPO)
        {
            // Returns the superclass result. There are no pending edits to check.
            if (super.actionDestroy(poolJPO))
            {
                return true;
            } else
            {
                return false;
            }
        }

        protected TableColumnModel initTableColumnModel()
        {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Column order: model 0, 3, 4, 1, 2, 5, 6, 8, 10 and 15.
            tcm.addColumn(new TableColumn(0, 69));
            tcm.addColumn(new TableColumn(3, 97));
            tcm.addColumn(new TableColumn(4, 94));
            tcm.addColumn(new TableColumn(1, 97));
            tcm.addColumn(new TableColumn(2, 94));
            tcm.addColumn(new TableColumn(5, 110));
            tcm.addColumn(new TableColumn(6, 61));
            tcm.addColumn(new TableColumn(8, 59));
            tcm.addColumn(new TableColumn(10, 75));
            tcm.addColumn(new TableColumn(15, 75));
            return tcm;
        }
        /**
         */
        public Collection getCollection(SelectionCriteria sc) throws Exception
        {
            // Builds its criteria inline with the same per-tab logic as the issue table, and keeps
            // the default column lists when sc is null.
            SelectionCriteria conditions = new SelectionCriteria();
            if (sc != null && sc.getNoConditions() > 0)
            {
                conditions = conditions.concatWithSC(sc);
            }
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            conditions.setVisibleColumns((sc != null) ? sc.getVisibleColumns() : conditions.getVisibleColumns());
            conditions.setOrderedColumns((sc != null) ? sc.getOrderedColumns() : conditions.getOrderedColumns());
            if (maintainGarmentCharges.getSelectedIndex() == 0) // Tab 'customer'
            {                
                if (srfCustomer.getSelectedCustomer() == null)
                    return null;
                if (btnGroupShow.getSelectedValue() == 3 && invoiceHeaderID == -1)
                    return null;
                
                Long customerId = srfCustomer.getSelectedCustomer().getID();
                conditions.addCondition("customer", 1, customerId, 9);
                switch (btnGroupShow.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        // For repairs, option 1 filters on repairDate.
                        conditions.addCondition("repairDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 3 :
                        conditions.addCondition("invoiceHeaderID", 1, Long.valueOf(invoiceHeaderID), 9);
                        break;
                    case 4 :
                        conditions.addCondition("invoiceNumber", 1, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                // The same status box conditions on the status field.
                if (!cbCharged.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }  
            else // Tab 'date'
            {
                switch (btnGroupShow1.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom1.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        conditions.addCondition("repairDate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeaderID", 13, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus1.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }
            // When variable services are active, each ticked repair-type box adds its own
            // condition (values 1, 2 and 3), after the tab filters. With none ticked, no type
            // condition is added.
            if (hasVariableServices())	
            {
            	if(cbRegularRepair.isSelected())
            	{
                conditions.addCondition("regularRepair", 1, Long.valueOf(1L), 9);
                }
                if(cbServiceCharge.isSelected())
                {
            	conditions.addCondition("serviceCharge", 1, Long.valueOf(2L), 9);
                }	                
                if(cbModificationCharge.isSelected())
                {
            	conditions.addCondition("modificationCharge", 1, Long.valueOf(3L), 9);
                }
            }
            // The scan manager returns the repair rows for these conditions.
            return ProxyAppServer.getInstance().getScanMgr().getDetailsRepairHistory(conditions);
        }
        //Add Cancel Charge Buttons

        protected ArrayList getButtonsToolBarSpecial()
        {
            // The fading label below the header panel is hidden before the toolbar buttons are
            // created.
            this.setShowFaddingLabelBelowHeaderPanel(false);
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);
            ArrayList tbList = new ArrayList();
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);
            return tbList;
        }

        /* Updates the charge status of the selected records */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Only the two charge buttons lead to a write. Any other source returns.
                int status=-1;
                if (e.getSource() == cancelCharge)
                    status = 2;
                else if (e.getSource() == undoCancelCharge)
                    status = 0;                
                else return;
                
                if (table.getSelectedRowCount() <= 0)
                    return;
                
                int[] selectedRows = getTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++)
                {
                    // The cached RepairHistory row gets the new status and is sent whole to
                    // updateRepairHistory.
                    RepairHistory obj = (RepairHistory) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));                    
                    obj.setStatus(status);                    
                    ProxyAppServer.getInstance().getScanMgr().updateRepairHistory(obj);                   
                    int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                    getTableModel().updateObject(modelRow, obj);
                }
                
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }

        protected void refreshToolbar()
        {
            super.refreshToolbar();
            // Enables cancel for status 0 and undo for status 2, on uninvoiced rows at access
            // level 0.
            boolean fullAccess = getAccessLevel() == 0;
            boolean gridFilled = tableModel.getRowCount() != 0;
            RepairHistory rh = (RepairHistory) getSelectedObject();

           if (rh != null)
            {
                cancelCharge.setEnabled(gridFilled && rh.getStatus() == 0 && rh.getInvoiceHeaderID() == 0 && fullAccess);
                undoCancelCharge.setEnabled(gridFilled && rh.getStatus() == 2 && rh.getInvoiceHeaderID() == 0 && fullAccess);
            }
            else
            {
                cancelCharge.setEnabled(false);
                undoCancelCharge.setEnabled(false);
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            refreshToolbar();
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" GarmentSalesHistoryTable(s) ">

    private  class MyGarmentSalesHistoryTablePerCustomer extends MyGarmentSalesHistoryTable implements ActionListener,ListSelectionListener
    {
        /**
         * Per-customer sales table, tab number 1.
         */
        public MyGarmentSalesHistoryTablePerCustomer(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm,1);
        }
        protected IABSTableModel initTableModel()
        {
            return new GarmentSalesHistoryTableModel(1);
        }
    }
    private class MyGarmentSalesHistoryTablePerDate extends MyGarmentSalesHistoryTable implements ActionListener,ListSelectionListener
    {
        /**
         * Per-date sales table, tab number 2.
         */
        public MyGarmentSalesHistoryTablePerDate(JABSPresentationObject parentDataEntryForm)
        {
            super(parentDataEntryForm,2);
        }
        protected IABSTableModel initTableModel()
        {
            return new GarmentSalesHistoryTableModel(2);
        }
    }

    /**
     * Garment sales charges refer to their invoice through an invoiceHeader field rather than an
     * ID, which changes both the condition names and the button rule.
     */
    private class MyGarmentSalesHistoryTable extends GarmentSalesHistoryTable
        implements ActionListener, ListSelectionListener
    {
        CancelChargeButton cancelCharge;
        UndoCancelChargeButton undoCancelCharge;
        protected int tabNumber;
        public MyGarmentSalesHistoryTable(JABSPresentationObject parentDataEntryForm,int tabNumber)
        {
            super(parentDataEntryForm, true);
            this.tabNumber=tabNumber;
            getTable().getSelectionModel().addListSelectionListener(this);
            setAccessLevel(parentDataEntryForm.getAccessLevel());
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);            
            // Model column 4 uses the shared price renderer and column 10 the shared amount
            // renderer.
            table.setCellRenderer(4, priceRendererNullable);
            table.setCellRenderer(10, amountRenderer);
        }

    /**
     * @see obvatia.swing.table.ABSTable#configureTable()
     */
    protected void configureTable()
    {
        // Sorting starts on model column 1.
        table.addSortCriteria(1, false, false);
    }

        public boolean actionDestroy()
        {
            return actionDestroy(false);

        }

        public boolean actionDestroy(boolean poolJPO)
        {
            // Returns the superclass result. There are no pending edits to check.
            if (super.actionDestroy(poolJPO))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        protected TableColumnModel initTableColumnModel()
        {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Column order: model 1, 18, 19, 13, 14, 0, 15, 16, 9, 5 and 10.
            tcm.addColumn(new TableColumn(1,95));
            tcm.addColumn(new TableColumn(18,108));
            tcm.addColumn(new TableColumn(19,157));
            tcm.addColumn(new TableColumn(13,102));
            tcm.addColumn(new TableColumn(14,97));
            tcm.addColumn(new TableColumn(0,75));
            tcm.addColumn(new TableColumn(15,75));
            tcm.addColumn(new TableColumn(16,108));
            tcm.addColumn(new TableColumn(9,75));
            tcm.addColumn(new TableColumn(5,90));            
            tcm.addColumn(new TableColumn(10,75));
            return tcm;
        }
        /**
         */
        public Collection getCollection(SelectionCriteria sc) throws Exception
        { 
            // When sc is null, the visible and ordered column lists are set to null, as in the
            // issue table.
            SelectionCriteria conditions = new SelectionCriteria();
            if (sc != null && sc.getNoConditions() > 0)
            {
                conditions = conditions.concatWithSC(sc);
            }
            conditions.setBeginRow((sc != null) ? sc.getBeginRow() : conditions.getBeginRow());
            conditions.setEndRow((sc != null) ? sc.getEndRow() : conditions.getEndRow());
            conditions.setVisibleColumns((sc != null) ? sc.getVisibleColumns() : null);
            conditions.setOrderedColumns((sc != null) ? sc.getOrderedColumns() : null);           
            if (maintainGarmentCharges.getSelectedIndex() == 0) // Tab 'customer'
            {                
                if (srfCustomer.getSelectedCustomer() == null)
                    return null;
                if (btnGroupShow.getSelectedValue() == 3 && invoiceHeaderID == -1)
                    return null;
                
                Long customerId = srfCustomer.getSelectedCustomer().getID();
                conditions.addCondition("customer", 1, customerId, 9);
                switch (btnGroupShow.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        // For sales, option 1 filters on salesdate, and the invoice conditions use
                        // the field name invoiceHeader.
                        conditions.addCondition("salesdate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeader", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeader", 13, Long.valueOf(0L), 9);
                        break;
                    case 3 :
                        // Option 3 filters on the qualified column
                        // GARMENTSALESHISTORY.invoiceheader_id with the resolved invoiceHeaderID.
                        conditions.addCondition("GARMENTSALESHISTORY.invoiceheader_id", 1, Long.valueOf(invoiceHeaderID), 9);
                        break;
                    case 4 :
                        // Option 4 compares invoiceHeader with 0 here, where the other tables
                        // compare invoiceNumber.
                        conditions.addCondition("invoiceHeader", 1, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }  
            else // Tab 'date'
            {
                switch (btnGroupShow1.getSelectedValue())
                {
                    case 1 :
                        java.sql.Date dtNotInvoiced = dfNotInvoicedFrom1.getSQLDate();
                        if (dtNotInvoiced == null)
                            return null;
                        conditions.addCondition("salesdate", 4, dtNotInvoiced, 9);
                        conditions.addCondition("invoiceHeader", 13, Long.valueOf(0L), 9);
                        break;
                    case 2 :
                        conditions.addCondition("invoiceHeader", 13, Long.valueOf(0L), 9);
                        break;
                    default :
                        break;
                }
                if (!cbCharged1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(0L), 9);
                }
                if (!cbFreeOfCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(1L), 9);
                }
                if (!cbCancelledCharge1.isSelected())
                {
                    conditions.addCondition("status", 2, Long.valueOf(2L), 9);
                }
                if (!cbOtherStatus1.isSelected())
                {
                    conditions.addCondition("status", 5, Long.valueOf(2L), 9);
                }
            }
            // The garment manager returns the sales rows for these conditions.
            return ProxyAppServer.getInstance().getGarmentMgr().getDetailsSalesHistory(conditions);
            
        }
        //Add Cancel Charge Buttons
        protected ArrayList getButtonsToolBarSpecial()
        {
            cancelCharge = new CancelChargeButton();
            undoCancelCharge = new UndoCancelChargeButton();
            cancelCharge.addActionListener(this);
            undoCancelCharge.addActionListener(this);            
            ArrayList tbList = new ArrayList();
            tbList.add(cancelCharge);
            tbList.add(undoCancelCharge);
            return tbList;
        }

        /* Updates the charge status of the selected records */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Only the two charge buttons lead to a write. Any other source returns.
                int status=-1;
                if (e.getSource() == cancelCharge)
                    status = 2;
                else if (e.getSource() == undoCancelCharge)
                    status = 0;                
                else return;
                
                if (table.getSelectedRowCount() <= 0)
                    return;
                
                int[] selectedRows = getTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++)
                {
                    // The cached GarmentSalesHistory row gets the new status and is sent whole to
                    // updateGarmentSalesHistory.
                    GarmentSalesHistory obj = (GarmentSalesHistory) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));                    
                    obj.setStatus(status);                    
                    ProxyAppServer.getInstance().getGarmentMgr().updateGarmentSalesHistory(obj);                   
                    int modelRow = getTable().convertViewRowToModelRow(selectedRows[i]);
                    getTableModel().updateObject(modelRow, obj);
                }
                
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }

        protected void refreshToolbar()
        {
            super.refreshToolbar();
            // A row counts as uninvoiced here when getInvoiceHeader() returns null. Together with
            // status 0 or 2 and access level 0, that decides which button is enabled.
            boolean fullAccess = getAccessLevel() == 0;
            boolean gridFilled = tableModel.getRowCount() != 0;
            GarmentSalesHistory gsh = (GarmentSalesHistory) getSelectedObject();
            if (gsh != null)
            {
                cancelCharge.setEnabled(gridFilled && gsh.getStatus() == 0 && gsh.getInvoiceHeader() == null && fullAccess);
                undoCancelCharge.setEnabled(gridFilled && gsh.getStatus() == 2 && gsh.getInvoiceHeader() == null && fullAccess);
            }
            else
            {
                cancelCharge.setEnabled(false);
                undoCancelCharge.setEnabled(false);
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            refreshToolbar();
        }
    }

    //</editor-fold>
        
    // <editor-fold defaultstate="collapsed" desc=" getInvoiceHeaderID ">

/**
     * Looks up the invoice header with the given invoice number and applies its currency's digits
     * @param strInvoiceNumber *
     * @return the invoice header id, or -1 if none was found *
     */
    protected long getInvoiceHeaderID(String strInvoiceNumber)

    {
            // Null, blank and "0" count as no invoice and return -1 without a lookup. For example,
            // " 0 " trims to "0" and returns -1.
            if (strInvoiceNumber == null || 
                strInvoiceNumber.trim().equals("0") ||
                strInvoiceNumber.trim().equals(""))
                return -1;
            long id;
            Long invoiceNumber = null;
            long currencyID;
            try
            {
                // Text that is not numeric, such as "12a", throws NumberFormatException. The user
                // then sees the format error, the field is emptied and -1 is returned.
                invoiceNumber = Long.valueOf(strInvoiceNumber.trim());
                if (invoiceNumber == null)
                {
                    return -1;
                }
                // Two lookups follow: the invoice number gives the header ID, and that ID gives
                // the currency ID used to load the Currency.
                id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("INVOICEHEADER", "INVOICENUMBER",
                "INVOICEHEADER_ID", invoiceNumber);
                //get the currency with ID
                currencyID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID",
                "CURRENCY_ID", Long.valueOf(id));
                //set the fractiondigits
                currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currencyID,Currency.class);
                // The fraction digits change only when a currency is loaded. A later failed lookup
                // leaves the digits of the last invoice that was found.
                if (currency != null)
                {
                    setPriceFractionDigits(currency.getDecimals());
                    setAmountFractionDigits(currency.getInvoiceAmountDecimals());
                }
            } catch (NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(JMaintainGarmentCharges.this,
                res.getString("msgWrongFormat"),
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
                dfInvoiceNr.setText("");
                return -1;
            } catch (ExhaustedResultSetException erse)
            {
                JOptionPane.showMessageDialog(JMaintainGarmentCharges.this,
                res.getString("msgInvoiceNotFound"),
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
                dfInvoiceNr.setText("");
                return -1;
            } catch (Exception e)
            {
                // Any other failure is shown in a dialog with the not-found message, and the
                // result is -1.
                ExceptionHandler.handleWithDialog(e, res.getString("msgInvoiceNotFound"));
                dfInvoiceNr.setText("");
                return -1;
            }
            // The header ID found for the number. The per-customer tables use it for option 3.
            return id;

    }
    //</editor-fold>
    
    	
	private void loadSystemSettingsAndModules()
	{
		// Asks whether the plant of the current business unit has the ONEOFFSPECIALSIZECHARGE
		// module, and stores the answer in hasOneOffSpecialSizeCharge.
		try
        {
            hasOneOffSpecialSizeCharge = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ONEOFFSPECIALSIZECHARGE");        	
        }
        catch (Exception e)
        {
        	// A failed lookup is only logged. The flag keeps its previous value, which is false on
        	// the first call.
        	ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
	}
}
