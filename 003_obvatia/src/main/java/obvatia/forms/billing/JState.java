/*
 * A Swing data-entry form for one state record that belongs to a country. It holds the code, name,
 * tax authority code and split-tax flag, three tax rate records shown as sales, rent and
 * miscellaneous columns, an optional turnover group, and tabs for tax definitions, cities and
 * counties. jbInit calls initialize to build the components and then lays them out.
 * mapObjectToScreen copies a States object into the fields and saves the loaded new rates and
 * start dates in the prev fields; the focus listeners and mapScreenToObject use those saved values
 * to work out each old rate. Loading, storing and creating go through the billing manager of
 * ProxyAppServer, and validateObject checks the codes against the rows of the parent dialog's
 * table.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.States;
import obvatia.bl.billing.StatesTaxRate;
import obvatia.bl.billing.TaxDefinition;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 *
 * A dataentry form for States maintenance.
 *
 * This form should be normaly included in its parent, for which it displays the one to many relationships
 */

public class JState extends obvatia.swing.JABSPresentationObject
{
    /**
     * Bundle "States_Res", loaded in initialize; every label and message text comes from it, so
     * initialize must run before layout or validation.
     */
    ABSResourceBundle res;

    private JLabel lblCode;
    private JABSStringTextField txtCode;

    private JLabel lblName;
    private JABSStringTextField txtName;

    private JLabel lblSales, lblRent, lblMiscellaneous;

    private JLabel lblNewTaxRate;
    private JABSRealTextField txtNewSalesTaxRate,txtNewRentTaxRate,txtNewMiscTaxRate;
    private JLabel lblOldTaxRate;
    private JABSRealTextField txtOldSalesTaxRate,txtOldRentTaxRate,txtOldMiscTaxRate;

    private JLabel lblStartDateTaxRate;
    private JABSDateField dfStartDateSalesTaxRate,dfStartDateRentTaxRate,dfStartDateMiscTaxRate;

    private JLabel lblTaxAuthorityCode;
    private JABSStringTextField txtTaxAuthorityCode;

    private TaxDefinitionsTable taxGroupsTable;
    private CityCountyTable citiesTable;
    private CityCountyTable countiesTable;

    private JABSCheckBox cbSplitTaxOnInvoice;
    private JLabel lblTurnoverGroup;
    private TurnoverGroupComboBox cmbTurnoverGroup;

    /**
     * New rates as they were when the record was last shown on screen, used as the baseline for
     * deciding whether an edit moves the old rate; 0.0 when no rate record exists.
     */
    private double prevSalesTaxRate,prevRentTaxRate, prevMiscTaxRate;
    /**
     * Start dates as they were when the record was last shown; the old-rate rule checks them
     * against currentDate. Set to the current time when no rate record exists.
     */
    private java.util.Date dfPrevStartDateSalesTaxRate,dfPrevStartDateRentTaxRate, dfPrevStartDateMiscTaxRate;

    // get the setting for using turnover groups in billing
    boolean settingUseTurnoverGroup;

    /**
     * Rate records for tax types 1, 2 and 3, taken from the state in mapObjectToScreen or created
     * in mapScreenToObject when missing; the same objects are then updated on each save.
     */
    StatesTaxRate salesTaxRate;
    StatesTaxRate rentTaxRate;
    StatesTaxRate miscTaxRate;

    /**
     * ID of the state last shown; the tax definitions refresh reloads the state by this ID.
     */
    long states_id;
    /**
     * Reference time for the old-rate rule; it is set once in initialize and is not updated
     * afterwards.
     */
    private Date currentDate;

    /**
     * Constructor - initialize the underlying state
     */
    public JState()
    {
        // A new, empty States is the current object until another object is loaded and mapped.
        setCurrentObject(new States());
    }

    /**
     * Loads the fields of given persistent object into the GUI fields
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        States states=(States)po;
        // Saved here so the refresh of the tax definitions tab can reload this same state from the
        // server.
        states_id=states.getID();

        if (getMode() == 1)
        {
            prevSalesTaxRate = 0.0;
            prevRentTaxRate = 0.0;
            prevMiscTaxRate = 0.0;
        }

        txtCode.setText(states.getCode());
        txtName.setText(states.getName());

        // Tax type 1 goes into the sales column. A record that is found is flagged 'U', so saving
        // it updates that record instead of inserting a new one.
        salesTaxRate=states.getTaxRate(1);
        if (salesTaxRate!=null) {
            salesTaxRate.setDbFlag('U');
            txtNewSalesTaxRate.setValue(salesTaxRate.getNewTaxRate());
            txtOldSalesTaxRate.setValue(salesTaxRate.getOldTaxRate());
            dfStartDateSalesTaxRate.setDate(salesTaxRate.getStartDateTaxRate());

            // Records the loaded new rate and start date, before any edit, so later edits can be
            // compared with them.
            prevSalesTaxRate = salesTaxRate.getNewTaxRate();
            dfPrevStartDateSalesTaxRate = salesTaxRate.getStartDateTaxRate();
        } else {
            txtNewSalesTaxRate.setValue(0.0);
            txtOldSalesTaxRate.setValue(0.0);
            dfStartDateSalesTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
            prevSalesTaxRate = 0.0;
            dfPrevStartDateSalesTaxRate =new java.sql.Date(System.currentTimeMillis());
        }

        // Same handling as the sales rate, for tax type 2 in the rent column.
        rentTaxRate=states.getTaxRate(2);
        if (rentTaxRate!=null) {
            rentTaxRate.setDbFlag('U');
            txtNewRentTaxRate.setValue(rentTaxRate.getNewTaxRate());
            txtOldRentTaxRate.setValue(rentTaxRate.getOldTaxRate());
            dfStartDateRentTaxRate.setDate(rentTaxRate.getStartDateTaxRate());

            prevRentTaxRate = rentTaxRate.getNewTaxRate();
            dfPrevStartDateRentTaxRate = rentTaxRate.getStartDateTaxRate();
        } else {
            txtNewRentTaxRate.setValue(0.0);
            txtOldRentTaxRate.setValue(0.0);
            dfStartDateRentTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
            prevRentTaxRate = 0.0;
            dfPrevStartDateRentTaxRate =new java.sql.Date(System.currentTimeMillis());
        }

        // Same handling again, for tax type 3 in the miscellaneous column.
        miscTaxRate=states.getTaxRate(3);
        if (miscTaxRate!=null) {
            miscTaxRate.setDbFlag('U');
            txtNewMiscTaxRate.setValue(miscTaxRate.getNewTaxRate());
            txtOldMiscTaxRate.setValue(miscTaxRate.getOldTaxRate());
            dfStartDateMiscTaxRate.setDate(miscTaxRate.getStartDateTaxRate());

            prevMiscTaxRate = miscTaxRate.getNewTaxRate();
            dfPrevStartDateMiscTaxRate = miscTaxRate.getStartDateTaxRate();
        } else {
            txtNewMiscTaxRate.setValue(0.0);
            txtOldMiscTaxRate.setValue(0.0);
            dfStartDateMiscTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
            prevMiscTaxRate = 0.0;
            dfPrevStartDateMiscTaxRate =new java.sql.Date(System.currentTimeMillis());
        }

        txtTaxAuthorityCode.setText(states.getTaxAuthorityCode());
        cbSplitTaxOnInvoice.setSelected(states.isSplitTaxOnInvoice());

        // The combo box exists only when the setting is on, so every use of it is guarded by the
        // same flag.
        if (settingUseTurnoverGroup) {
            cmbTurnoverGroup.setSelectedItem(states.getTurnoverGroup());
        }

        // Old rates are derived from the new rate and the saved previous values, so the user
        // cannot edit them directly.
        txtOldSalesTaxRate.setEnabled(false);
        txtOldRentTaxRate.setEnabled(false);
        txtOldMiscTaxRate.setEnabled(false);

        // The tax definitions come from the state itself. The city and county tables fill
        // themselves and then receive the state codes from the parent dialog's table.
        taxGroupsTable.populate(states.getAllTaxGroups());
        citiesTable.populate();
        countiesTable.populate();

        // May be null when the parent dialog or its table model or data is missing.
        ArrayList data=getStateCode();
        citiesTable.setParentStateCode(data);
        countiesTable.setParentStateCode(data);


    }

    /**
     * Loads the presentation object GUI data into the given business object
     */
    protected void mapScreenToObject(PersistentObject po)
    {
        States states=(States)po;
        // The parent object must be a Country, or this cast fails; the state is attached to that
        // country on every save.
        Country country=(Country)getParentObject();

        states.setCountry(country);

        states.setCode(txtCode.getText());
        states.setName(txtName.getText());

        // A rate that did not exist at load time is created here and flagged 'I', to be inserted.
        if (salesTaxRate == null) {
            salesTaxRate = new StatesTaxRate();
            salesTaxRate.setDbFlag('I');
        }
        
        // In mode 4 the rate record is flagged 'I' even if it was loaded and flagged 'U', so it is
        // saved as a new record.
        if ( getMode() == 4) 
            salesTaxRate.setDbFlag('I');

        salesTaxRate.setTaxType(1);
        salesTaxRate.setNewTaxRate(txtNewSalesTaxRate.getValue());
        // The old rate is first taken as displayed. The next check may replace it with the
        // previous new rate.
        salesTaxRate.setOldTaxRate(txtOldSalesTaxRate.getValue());
        salesTaxRate.setStartDateTaxRate(dfStartDateSalesTaxRate.getSQLDate());

        // When the new rate differs from the loaded one and compareSQLDates puts the previous
        // start date at or before currentDate, the loaded rate becomes the old rate. Example:
        // loaded rate 6.000 with last month's start date, user enters 6.500, so the old rate saved
        // is 6.000. This is the same rule the focus listener applies to the display.
        if (txtNewSalesTaxRate.getValue() != prevSalesTaxRate &&
            ABSUtil.compareSQLDates(dfPrevStartDateSalesTaxRate, currentDate) <= 0)
            salesTaxRate.setOldTaxRate(prevSalesTaxRate);

        states.setTaxRate(1,salesTaxRate);


        // Rent rate, built by the same steps as the sales rate, as tax type 2.
        if (rentTaxRate == null) {
            rentTaxRate = new StatesTaxRate();
            rentTaxRate.setDbFlag('I');
        }
        
        if ( getMode() == 4) 
            rentTaxRate.setDbFlag('I');
        
        rentTaxRate.setTaxType(2);
        rentTaxRate.setNewTaxRate(txtNewRentTaxRate.getValue());
        rentTaxRate.setOldTaxRate(txtOldRentTaxRate.getValue());
        rentTaxRate.setStartDateTaxRate(dfStartDateRentTaxRate.getSQLDate());

        if (txtNewRentTaxRate.getValue() != prevRentTaxRate &&
            ABSUtil.compareSQLDates(dfPrevStartDateRentTaxRate, currentDate) <= 0)
            rentTaxRate.setOldTaxRate(prevRentTaxRate);

        states.setTaxRate(2,rentTaxRate);


        // Miscellaneous rate, built by the same steps, as tax type 3.
        if (miscTaxRate == null) {
            miscTaxRate = new StatesTaxRate();
            miscTaxRate.setDbFlag('I');
        }
        
        if ( getMode() == 4) 
            miscTaxRate.setDbFlag('I');
        
        miscTaxRate.setTaxType(3);
        miscTaxRate.setNewTaxRate(txtNewMiscTaxRate.getValue());
        miscTaxRate.setOldTaxRate(txtOldMiscTaxRate.getValue());
        miscTaxRate.setStartDateTaxRate(dfStartDateMiscTaxRate.getSQLDate());

        if (txtNewMiscTaxRate.getValue() != prevMiscTaxRate &&
            ABSUtil.compareSQLDates(dfPrevStartDateMiscTaxRate, currentDate) <= 0)
            miscTaxRate.setOldTaxRate(prevMiscTaxRate);

        states.setTaxRate(3,miscTaxRate);

        states.setTaxAuthorityCode(txtTaxAuthorityCode.getText());
        states.setSplitTaxOnInvoice(cbSplitTaxOnInvoice.isSelected());

        // Skipped when the setting is off, because the combo box was never created.
        if (settingUseTurnoverGroup) {
            states.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
        }

        // The whole contents of the tax definitions table replace the state's tax groups.
        states.setAllTaxGroups(taxGroupsTable.getTableModel().getDataArray());


    }

    /**
     * Load a business object
     */
    public PersistentObject load(long id) throws Exception
    {
        // Loads a States by ID through the billing manager's generic load.
        PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(id,States.class);
        return po;
    }

    /**
     * Stores the business object into underlying persistent storage
     */
    public void store() throws Exception
    {
        // Sends the current object to the billing manager's generic update.
        ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
    }


    /**
     * Creates the business object in the underlying persistent storage
     */
    public void create() throws Exception
    {

        PersistentObject po=getCurrentObject();
        // The ID returned by the server is written back onto the object, so later stores and
        // refreshes use it.
        po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
    }

    public void remove()
    {
    }


    /**
     * Initializes all the UI fields
     */
    protected void initialize()
    {
        // get resource bundle
        res = ABSResourceBundle.getBundle("States_Res");


        // Only this time is compared with the previous start dates, both in the focus listeners
        // and in mapScreenToObject.
        currentDate = new Date(System.currentTimeMillis());

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setNoOfChars(6);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblCode.setLabelFor(txtCode);

        lblName = new JLabel();
        lblName.setText(res.getString("lblName_Text"));
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.setNoOfChars(20);
        txtName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblName.setLabelFor(txtName);

        lblSales = new JLabel();
        lblSales.setText( res.getString("lblSales"));

        lblRent = new JLabel();
        lblRent.setText( res.getString("lblRent"));

        lblMiscellaneous = new JLabel();
        lblMiscellaneous.setText( res.getString("lblMiscellaneous"));

        lblNewTaxRate = new JLabel();
        lblNewTaxRate.setText(res.getString("lblNewTaxRate_Text"));

        txtNewSalesTaxRate = new JABSRealTextField(7,3);
        txtNewSalesTaxRate.setNotNull(true);
        txtNewSalesTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNewSalesTaxRate.useFixedFractionDigits(true);
        // When focus leaves the new rate, the old rate field is recomputed with the rule that
        // mapScreenToObject applies, so the screen shows the old rate that will be saved.
        txtNewSalesTaxRate.addFocusListener(
            new FocusAdapter()
            {
                public void focusGained(FocusEvent e) {}
                public void focusLost(FocusEvent e)
                {
                    // If the rate changed and the previous start date is not after currentDate,
                    // the previous rate is shown as old. Otherwise the stored old rate is shown
                    // again, or 0.0 when there is no record, which undoes an earlier change on
                    // focus loss.
                    if ( txtNewSalesTaxRate.getValue() != prevSalesTaxRate &&
                    ABSUtil.compareSQLDates(dfPrevStartDateSalesTaxRate, currentDate) <=0 )
                        txtOldSalesTaxRate.setValue(prevSalesTaxRate);
                    else
                        txtOldSalesTaxRate.setValue(salesTaxRate != null ? salesTaxRate.getOldTaxRate() : 0.0);
                }
            }
        );
        JLabel lbl1=new JLabel(res.getString("lblSales_Taxe_Rate"));
        lbl1.setLabelFor(txtNewSalesTaxRate);

        txtNewRentTaxRate = new JABSRealTextField(7,3);
        txtNewRentTaxRate.setNotNull(true);
        txtNewRentTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNewRentTaxRate.useFixedFractionDigits(true);
        // Same recomputation for the rent rate.
        txtNewRentTaxRate.addFocusListener(
            new FocusAdapter()
            {
                public void focusGained(FocusEvent e) {}
                public void focusLost(FocusEvent e)
                {
                    if (txtNewRentTaxRate.getValue() != prevRentTaxRate &&
                    ABSUtil.compareSQLDates(dfPrevStartDateRentTaxRate, currentDate) <=0 )
                        txtOldRentTaxRate.setValue(prevRentTaxRate);
                    else
                        txtOldRentTaxRate.setValue(rentTaxRate != null ? rentTaxRate.getOldTaxRate() : 0.0);
                }
            }
        );
        JLabel lbl2=new JLabel(res.getString("lblRent_Taxe_Rate"));
        lbl2.setLabelFor(txtNewRentTaxRate);

        txtNewMiscTaxRate = new JABSRealTextField(7,3);
        txtNewMiscTaxRate.setNotNull(true);
        txtNewMiscTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNewMiscTaxRate.useFixedFractionDigits(true);
        // Same recomputation for the miscellaneous rate.
        txtNewMiscTaxRate.addFocusListener(
           new FocusAdapter()
            {
                public void focusGained(FocusEvent e) {}
                public void focusLost(FocusEvent e)
                {
                    if (txtNewMiscTaxRate.getValue() != prevMiscTaxRate &&
                    ABSUtil.compareSQLDates(dfPrevStartDateMiscTaxRate, currentDate) <=0 )
                        txtOldMiscTaxRate.setValue(prevMiscTaxRate);
                    else
                        txtOldMiscTaxRate.setValue(miscTaxRate != null ? miscTaxRate.getOldTaxRate() : 0.0);
                }
            }
        );
        JLabel lbl3=new JLabel(res.getString("lblMisc_Taxe_Rate"));
        lbl3.setLabelFor(txtNewMiscTaxRate);

        lblOldTaxRate = new JLabel();
        lblOldTaxRate.setText(res.getString("lblOldTaxRate_Text"));

        // The old rate fields take only values set by mapObjectToScreen and the focus listeners;
        // mapObjectToScreen disables them.
        txtOldSalesTaxRate = new JABSRealTextField(7,3);
        txtOldSalesTaxRate.setNotNull(true);
        txtOldSalesTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtOldSalesTaxRate.useFixedFractionDigits(true);

        txtOldRentTaxRate = new JABSRealTextField(7,3);
        txtOldRentTaxRate.setNotNull(true);
        txtOldRentTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtOldRentTaxRate.useFixedFractionDigits(true);

        txtOldMiscTaxRate = new JABSRealTextField(7,3);
        txtOldMiscTaxRate.setNotNull(true);
        txtOldMiscTaxRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtOldMiscTaxRate.useFixedFractionDigits(true);

        lblStartDateTaxRate = new JLabel();
        lblStartDateTaxRate.setText(res.getString("lblStartDateTaxRate_Text"));

        dfStartDateSalesTaxRate = new JABSDateField();
        dfStartDateSalesTaxRate.setNotNull(true);

        JLabel lbl4=new JLabel(res.getString("lblStartDateSalesTaxRate"));
        lbl4.setLabelFor(dfStartDateSalesTaxRate);

        dfStartDateRentTaxRate = new JABSDateField();
        dfStartDateRentTaxRate.setNotNull(true);

        JLabel lbl5=new JLabel(res.getString("lblStartDateRentTaxRate"));
        lbl5.setLabelFor(dfStartDateRentTaxRate);

        dfStartDateMiscTaxRate = new JABSDateField();
        dfStartDateMiscTaxRate.setNotNull(true);

        JLabel lbl6=new JLabel(res.getString("lblStartDateMiscTaxRate"));
        lbl6.setLabelFor(dfStartDateMiscTaxRate);

        // start of third group (taxing authority code, split tax on invoice)

        lblTaxAuthorityCode = new JLabel();
        lblTaxAuthorityCode.setText(res.getString("lblTaxAuthorityCode_Text"));
        txtTaxAuthorityCode = new JABSStringTextField();
        txtTaxAuthorityCode.setNoOfChars(12);
        txtTaxAuthorityCode.setUppercase(true);
        txtTaxAuthorityCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblTaxAuthorityCode.setLabelFor(txtTaxAuthorityCode);

        cbSplitTaxOnInvoice = new JABSCheckBox();
        cbSplitTaxOnInvoice.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cbSplitTaxOnInvoice.setText(res.getString("cbSplitTaxOnInvoice_Text"));


        // get the setting for using turnover goups in billing
        try {
            // Read once per form. If reading fails, the error is handled and the setting is
            // treated as on, so the turnover fields are built and the tax authority code is
            // required.
            settingUseTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            settingUseTurnoverGroup = true;
        }

        // create turnover group fields only when the setting is on
        if (settingUseTurnoverGroup) {
            lblTurnoverGroup = new JLabel();
            lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text"));
            cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
            cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbTurnoverGroup.setNotNull(true);
            lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);

            // With turnover groups in use, the tax authority code becomes mandatory;
            // validateObject checks this again.
            txtTaxAuthorityCode.setNotNull(true);
        }

        // The refresh for this tab reloads the state from the server using states_id instead of
        // using the object being edited, so edits made on the form do not appear in the refreshed
        // list.
        taxGroupsTable=new TaxDefinitionsTable(this) {
            public void actionRefreshGrid()
            {
                // If the pre-refresh hook refuses, nothing is reloaded and the post-refresh hook
                // is skipped as well.
                if ( ! actionsBeforeRefresh()) return;

                try
                {
                    // A failed load is passed to the exception handler and the table keeps its
                    // contents; actionsAfterRefresh still runs.
                    States s=(States)ProxyAppServer.getInstance().getBillingMgr().genericLoad(states_id,States.class);
                    populate(s.getAllTaxGroups());
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                }

                actionsAfterRefresh();
            }
        };

        JDataEntryDialog parent= (JDataEntryDialog)getParentDataEntryForm();
        // City and county tables are separate subclasses of CityCountyTable, and both get this
        // form as owner.
        citiesTable=new CityCountyTableCityType(this);
        countiesTable=new CityCountyTableCountyType(this);

    }


    protected void jbInit()
    {
        // initialize must run first, because every component placed below is created there.
        initialize();
        ABSGridBagPanel  gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCode,1 ,1);
        gridBagPanel.addComponent(txtCode,1,2,1,1);
        gridBagPanel.addComponent(lblName,2 ,1);
        gridBagPanel.addComponent(txtName,2,2,2,1);
        gridBagPanel.addComponent(lblTaxAuthorityCode,3,1);
        gridBagPanel.addComponent(txtTaxAuthorityCode,3,2,2,1);
        gridBagPanel.addComponent(cbSplitTaxOnInvoice,4,2,2,1);

        // turnover group field
        int line = 5;
        if (settingUseTurnoverGroup) {
            gridBagPanel.addComponent(lblTurnoverGroup,5,1);
            gridBagPanel.addComponent(cmbTurnoverGroup,5,2,4,1);
            line = 6;
        }
        gridBagPanel.addComponent(lblSales,1,5);
        gridBagPanel.addComponent(lblRent,1,7);
        gridBagPanel.addComponent(lblMiscellaneous,1,9);

        gridBagPanel.addComponent(lblOldTaxRate,2,4);
        gridBagPanel.addComponent(txtOldSalesTaxRate,2,5,1,1);
        gridBagPanel.addComponent(txtOldRentTaxRate,2,7,1,1);
        gridBagPanel.addComponent(txtOldMiscTaxRate,2,9,1,1);

        gridBagPanel.addComponent(lblNewTaxRate,3,4);
        gridBagPanel.addComponent(txtNewSalesTaxRate,3,5,1,1);
        gridBagPanel.addComponent(txtNewRentTaxRate,3,7,1,1);
        gridBagPanel.addComponent(txtNewMiscTaxRate,3,9,1,1);

        gridBagPanel.addComponent(lblStartDateTaxRate ,4,4);
        gridBagPanel.addComponent(dfStartDateSalesTaxRate,4,5,2,1);
        gridBagPanel.addComponent(dfStartDateRentTaxRate,4,7,2,1);
        gridBagPanel.addComponent(dfStartDateMiscTaxRate,4,9,2,1);

        // Percent signs go next to the old and new rate fields only; the start date line has none.
        JLabel lblPercent1=new JLabel("%"), lblPercent2=new JLabel("%"), lblPercent3=new JLabel("%");
        JLabel lblPercent4=new JLabel("%"), lblPercent5=new JLabel("%"), lblPercent6=new JLabel("%");
        gridBagPanel.addComponent(lblPercent1,2,6);
        gridBagPanel.addComponent(lblPercent2,2,8);
        gridBagPanel.addComponent(lblPercent3,2,10);
        gridBagPanel.addComponent(lblPercent4,3,6);
        gridBagPanel.addComponent(lblPercent5,3,8);
        gridBagPanel.addComponent(lblPercent6,3,10);

        JTabbedPane tablesPanel=new JTabbedPane();
        tablesPanel.addTab(res.getString("titleTax_Definitions"), taxGroupsTable);
        tablesPanel.addTab(res.getString("titleCities"), citiesTable);
        tablesPanel.addTab(res.getString("titleCounties"), countiesTable);

        // The tab pane with the three tables is placed at the line computed above.
        gridBagPanel.addFilledComponent(tablesPanel,line,1,10,4,1);

        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);

    }

    /**
     * Collects column 0 of every row in the parent dialog's table model, in row order, to hand to
     * the city and county tables.
     */
    private ArrayList getStateCode ()
    {



        ArrayList dataState=null;
        JDataEntryDialog parent= (JDataEntryDialog)getParentDataEntryForm();
        // Returns null when there is no parent dialog or table model, and also when the model has
        // no data array.
        if ( parent!=null && parent.getTableModel()!=null )
        {
            ArrayList data=parent.getTableModel().getDataArray();
            if (data==null) return dataState;

             dataState=new ArrayList( data.size()  );
            for (int i=0; i<data.size();i++)
            {
                // Each value in column 0 is cast to String, so a value of another type there would
                // fail the cast.
                String code=(String)parent.getTableModel().getValueAt( i, 0 );
                dataState.add(code);
            }
            return dataState;
        }
        return dataState;
    }


    protected boolean validateObject()
    {
        // Depends on the parent dialog and its table data being present.
        JDataEntryDialog parent = (JDataEntryDialog)getParentDataEntryForm();
        ArrayList data = parent.getTableModel().getDataArray();

        // check if the tax code has been filled
        if (settingUseTurnoverGroup && ! txtTaxAuthorityCode.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("msgTaxAuthorityCodenotfilled"));
            return false;
        }

        String code,taxcode;

        // Checks each state row in the parent table, using column 0 as the state code and column 2
        // as its tax authority code.
        for (int i=0;i<data.size();i++) {
            code = (String)parent.getTableModel().getValueAt(i,0);
            taxcode = (String)parent.getTableModel().getValueAt(i,2);
            if (code != null) {
                // A state's tax authority code may not equal the code of any listed state.
                // Example: editing "AB" with authority "XY" is rejected when a row "XY" exists.
                if ( code.equals(txtTaxAuthorityCode.getText())) {
                    JOptionPane.showMessageDialog(this,res.getString("msgCheckCodes"));
                    return false;
                }

                // For the row of this same state, the tax authority code being edited replaces the
                // one stored in the table, so the next check uses the new value.
                if (code.equals(txtCode.getText())) {
                    taxcode = txtTaxAuthorityCode.getText();
                }
            }

            // No state may use this state's code as its tax authority code.
            if (taxcode != null && taxcode.equals(txtCode.getText())) {
                JOptionPane.showMessageDialog(this,res.getString("msgCheckCodes"));
                return false;
            }
        }

        // A state may not be its own tax authority; this also covers a new state that has no row
        // in the table yet.
        if (txtCode.getText().equals(txtTaxAuthorityCode.getText())) {
            JOptionPane.showMessageDialog(this,res.getString("msgCheckCodes"));
            return false;
        }

        // check for taxgroups with supress state tax: a warning is needed
        TaxGroup taxGroup = null;

        // The warning scan runs only when the city table or the county table is empty or has no
        // data. It stops at the first tax definition that suppresses state tax.
        if ( citiesTable.getTableModel().getDataArray() == null || citiesTable.getTableModel().getDataArray().size() <= 0 ||
             countiesTable.getTableModel().getDataArray() == null || countiesTable.getTableModel().getDataArray().size() <= 0 ) {
            Iterator itTaxGroups = taxGroupsTable.getTableModel().getDataArray().iterator();
            while ((taxGroup == null) && itTaxGroups.hasNext()) {
                TaxDefinition td = (TaxDefinition) itTaxGroups.next();
                if (td.isSuppressStateTax()) {
                    taxGroup = td.getTaxGroup();
                }
            }
        }

        // give warning, if taxgroup found without state tax to be charged
        if (taxGroup != null) {
            // Shows the code of the first tax group found. Only a NO answer stops the save; any
            // other result, including closing the dialog, continues.
            int acceptNotChargedTaxGroup = JOptionPane.showConfirmDialog(this,
                    res.getString("msgNotaxwillbechargedfortaxgroup") + " " + taxGroup.getCode() + " " + res.getString("msgareyousure"),
                    res.getString("msgWarning"), JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);

            if (acceptNotChargedTaxGroup == JOptionPane.NO_OPTION)
                return false;
        }

        // After these checks pass, the checks of the base form still apply.
        return super.validateObject();

    }

}
