/*
 * Builds a dialog that collects options for the client inventory check list report and runs that
 * report on a background thread. Picking a customer resets all three range groups (clients, client
 * categories, inventory categories) to "All" and, when a customer is set, reloads the client
 * category lists. Each "All" checkbox turns its from/to combo pair on or off, and turning a pair
 * on fills it from the customer and preselects the widest range. On OK, actionOk checks the
 * customer and each active range, swaps in wide sentinel bounds for groups left on "All", and
 * hands the values to MyThread, which sets the report parameters and prints or previews.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportClientInventoryCheckListForm extends ABSReportFormSelectionDialog
{
    /**
     * Assigned only in initializeMainPanel; every label, title and error message is read from this
     * bundle.
     */
    ABSResourceBundle res;

    /**
     * Section header placed across the row above the display and print options.
     */
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;

    private JLabel lblFromClient;
    private JLabel lblToClient;
    private ClientComboBox cmbFromClient;
    private ClientComboBox cmbToClient;
    private JABSCheckBox cbAllClients;

    private JLabel lblFromClientCategory;
    private JLabel lblToClientCategory;
    private ClientCategoryComboBox cmbFromClientCategory;
    private ClientCategoryComboBox  cmbToClientCategory;
    private JABSCheckBox cbAllClientCategories;

    private JLabel lblFromInventoryCategory;
    private JLabel lblToInventoryCategory;
    private InventoryCategoryComboBox cmbFromInventoryCategory;
    private InventoryCategoryComboBox cmbToInventoryCategory;
    private JABSCheckBox cbAllInventoryCategories;

    private JLabel lblShow;
    private JABSCheckBox cbShowPerProduct;
    private JABSCheckBox cbShowOnlyTooLess;

    private JABSCheckBox cbPrintSelections;
    private JABSCheckBox cbPreview;

    /**
     * Report file shared by fillDefaults, to look up the stored print configuration, and by
     * MyThread, to create the report engine.
     */
    private static final String reportName = "ClientInventoryCheckList.rpt";

    public ReportClientInventoryCheckListForm(Frame f) throws Exception
    {
        super(f);
        // res is only assigned in initializeMainPanel, so this line relies on the superclass
        // constructor having called it; otherwise res is null here. Because res has no field
        // initializer, Java does not overwrite that assignment after super(f) returns. Adding "=
        // null" to the field would wipe it.
        setTitle(res.getString("titleClientInventoryCheckList"));
    }

    /**
     * Enables or disables the client range pair; disabling first clears both combos so no stale
     * choice stays behind a greyed-out field.
     */
    private void setClientSelectionEnabled( boolean enabled )
    {
        if( !enabled )
        {
            cmbFromClient.clearField();
            cmbToClient.clearField();
        }
        cmbFromClient.setEnabled(enabled);
        cmbToClient.setEnabled(enabled);
        // The combos are enabled before the customer check, so with no customer they become
        // editable but keep their old contents.
        if( enabled )
        {
            if( srfCustomer.getSelectedCustomer() == null )
                return;
            // Both lists are reloaded for the chosen customer's ID on every enable, so they always
            // reflect the current customer rather than the one shown at dialog start.
            cmbFromClient.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbToClient.refresh(srfCustomer.getSelectedCustomer().getID());
            // Preselecting the first and last entries gives the widest range by default. Example:
            // with five clients, From gets index 0 and To gets index 4.
            cmbFromClient.setSelectedIndex(0);
            cmbToClient.setSelectedIndex(cmbToClient.getModel().getSize() - 1);
        }
    }

    /**
     * Unlike the client pair, this does not reload the lists. It uses whatever the customer
     * listener last loaded, so it depends on that refresh having already run.
     */
    private void setClientCategorySelectionEnabled( boolean enabled )
    {
        if( !enabled )
        {
            cmbFromClientCategory.clearField();
            cmbToClientCategory.clearField();
        }
        cmbFromClientCategory.setEnabled(enabled);
        cmbToClientCategory.setEnabled(enabled);
        if( enabled )
        {
            // Same widest-range default as for clients: first entry in From, last entry in To.
            cmbFromClientCategory.setSelectedIndex(0);
            cmbToClientCategory.setSelectedIndex(cmbToClientCategory.getModel().getSize() - 1);
        }
    }

    /**
     * There is no null check on the customer here. The enabled branch is reached from the "All"
     * checkbox, which fillDefaults and the customer listener disable while no customer is
     * selected.
     */
    private void setInventoryCategorySelectionEnabled( boolean enabled )
    {
        if( !enabled )
        {
            cmbFromInventoryCategory.clearField();
            cmbToInventoryCategory.clearField();
        }
        cmbFromInventoryCategory.setEnabled(enabled);
        cmbToInventoryCategory.setEnabled(enabled);
        if( enabled )
        {
            // Inventory categories are loaded per customer ID each time the pair is enabled, in
            // the same way as clients.
            cmbFromInventoryCategory.refresh( srfCustomer.getSelectedCustomer().getID() );
            cmbToInventoryCategory.refresh( srfCustomer.getSelectedCustomer().getID() );
            cmbFromInventoryCategory.setSelectedIndex(0);
            cmbToInventoryCategory.setSelectedIndex(cmbToInventoryCategory.getModel().getSize() - 1);
        }
    }

    // The selected customer should already have at least one Client-Category
    private void checkCustomerWithClientCategory()
    {
        if( cmbFromClientCategory.getModel().getSize() == 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomerWithClientCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Sets the starting state: all three groups on "All" with their pairs cleared and disabled.
     * "Show per product" is checked, "only too less" is unchecked, and "print selections" is
     * checked.
     */
    private void fillDefaults()
    {
        cbAllClients.setSelected(true);
        // The "All" checkboxes can only be toggled once a customer exists, because enabling a pair
        // needs the customer ID.
        cbAllClients.setEnabled(srfCustomer.getSelectedCustomer() != null);
        setClientSelectionEnabled(false);

        cbAllClientCategories.setSelected(true);
        cbAllClientCategories.setEnabled(srfCustomer.getSelectedCustomer() != null);
        setClientCategorySelectionEnabled(false);

        cbAllInventoryCategories.setSelected(true);
        cbAllInventoryCategories.setEnabled(srfCustomer.getSelectedCustomer() != null);
        setInventoryCategorySelectionEnabled(false);

        cbShowPerProduct.setSelected(true);
        cbShowOnlyTooLess.setSelected(false);

        // Looks up a stored print configuration for this form and report on the current
        // workstation. If none is found, preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportClientInventoryCheckList", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

        cbPrintSelections.setSelected(true);
    }

    /**
     * Creates and lays out all components, then applies fillDefaults. Because res is created first
     * here, every later getString call depends on this order.
     */
    @Override
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportClientInventoryCheckListForm_Res");

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        srfCustomer = new JABSCustomerSearchField();
        // The customer field is restricted by the active, default business unit and PWB filters
        // before any selection is possible.
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForActive(true);
        srfCustomer.setFilterForDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForPWB(Boolean.TRUE);
        // Fires when the customer changes. It resets every group to "All", because earlier ranges
        // belonged to the previous customer. The listener refers to combos and checkboxes created
        // later in this method, which is fine because it only runs after initialization.
        srfCustomer.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e){
                cbAllClients.setSelected(true);
                cbAllClients.setEnabled(srfCustomer.getSelectedCustomer() != null);
                setClientSelectionEnabled(false);

                cbAllClientCategories.setSelected(true);
                cbAllClientCategories.setEnabled(srfCustomer.getSelectedCustomer() != null);

                // Client categories are the only lists reloaded directly on customer change. This
                // must come before checkCustomerWithClientCategory, which inspects the reloaded
                // from list.
                if( srfCustomer.getSelectedCustomer() != null )
                {
                    cmbFromClientCategory.refresh( srfCustomer.getSelectedCustomer().getID() );
                    cmbToClientCategory.refresh( srfCustomer.getSelectedCustomer().getID() );
                }

                // This clears and disables the category pair after the refresh above, so the
                // reloaded lists are kept but nothing is preselected until "All" is unchecked.
                setClientCategorySelectionEnabled(false);

                cbAllInventoryCategories.setSelected(true);
                cbAllInventoryCategories.setEnabled(srfCustomer.getSelectedCustomer() != null);
                setInventoryCategorySelectionEnabled(false);
                checkCustomerWithClientCategory();
            }
        });

        lblFromClient = new JLabel();
        lblFromClient.setText(res.getString("lblFromClient_Text"));

        cmbFromClient = ClientComboBox.createComboBox();
        cmbFromClient.setNotNull(true);
        cmbFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToClient = new JLabel();
        lblToClient.setText(res.getString("lblTo"));

        cmbToClient = ClientComboBox.createComboBox();
        cmbToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToClient.setNotNull(true);
        // Each from/to pair is passed to the inherited linkFromToField, once for each of the three
        // groups.
        linkFromToField(cmbFromClient, cmbToClient );

        cbAllClients = new JABSCheckBox();
        cbAllClients.setText(res.getString("cbAll"));
        cbAllClients.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               	// Unchecking "All" enables the pair and checking it clears and disables it, so the
               	// checkbox state and the pair's enabled state stay opposite.
               	setClientSelectionEnabled(!cbAllClients.isSelected());
            }
        });

        lblFromClientCategory = new JLabel();
        lblFromClientCategory.setText(res.getString("From_ClientCategory"));

        cmbFromClientCategory = ClientCategoryComboBox.createComboBox();
        cmbFromClientCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromClientCategory.setNotNull(true);

        lblToClientCategory = new JLabel();
        lblToClientCategory.setText(res.getString("lblTo"));

        cmbToClientCategory = ClientCategoryComboBox.createComboBox();
        cmbToClientCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToClientCategory.setNotNull(true);
        linkFromToField(cmbFromClientCategory, cmbToClientCategory);

        cbAllClientCategories = new JABSCheckBox();
        cbAllClientCategories.setText(res.getString("cbAll"));
        cbAllClientCategories.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setClientCategorySelectionEnabled(!cbAllClientCategories.isSelected());
            }
        });

        lblFromInventoryCategory = new JLabel();
        lblFromInventoryCategory.setText(res.getString("From_InventoryCategory"));

        cmbFromInventoryCategory = InventoryCategoryComboBox.createComboBox();
        cmbFromInventoryCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromInventoryCategory.setNotNull(true);

        lblToInventoryCategory = new JLabel();
        lblToInventoryCategory.setText(res.getString("lblTo"));

        cmbToInventoryCategory = InventoryCategoryComboBox.createComboBox();
        cmbToInventoryCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToInventoryCategory.setNotNull(true);
        linkFromToField(cmbFromInventoryCategory, cmbToInventoryCategory);

        cbAllInventoryCategories = new JABSCheckBox();
        cbAllInventoryCategories.setText(res.getString("cbAll"));
        cbAllInventoryCategories.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               	setInventoryCategorySelectionEnabled(!cbAllInventoryCategories.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));

        cbShowPerProduct = new JABSCheckBox();
        cbShowPerProduct.setText(res.getString("cbShowPerProduct_Text"));

        cbShowOnlyTooLess = new JABSCheckBox();
        cbShowOnlyTooLess.setText(res.getString("cbShowOnlyTooLess_Text"));

        cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Before_Print"));

        // Grid arguments are row then column, with extra span values on some entries. Rows 2 to 4
        // share one layout: label, from combo, "to" label, to combo, "All" checkbox in columns 1
        // to 5.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblCustomer,                1, 1);
        mainPanel.addComponent(srfCustomer,                1, 2,  1,1);
        mainPanel.addComponent(lblFromClient,              2, 1);
        mainPanel.addComponent(cmbFromClient,              2, 2,  1,1);
        mainPanel.addComponent(lblToClient,                2, 3);
        mainPanel.addComponent(cmbToClient,                2, 4,  1,1);
        mainPanel.addComponent(cbAllClients,               2, 5);
        mainPanel.addComponent(lblFromClientCategory,      3, 1);
        mainPanel.addComponent(cmbFromClientCategory,      3, 2,  1,1);
        mainPanel.addComponent(lblToClientCategory,        3, 3);
        mainPanel.addComponent(cmbToClientCategory,        3, 4,  1,1);
        mainPanel.addComponent(cbAllClientCategories,      3, 5);
        mainPanel.addComponent(lblFromInventoryCategory,   4, 1);
        mainPanel.addComponent(cmbFromInventoryCategory,   4, 2,  1,1);
        mainPanel.addComponent(lblToInventoryCategory,     4, 3);
        mainPanel.addComponent(cmbToInventoryCategory,     4, 4,  1,1);
        mainPanel.addComponent(cbAllInventoryCategories,   4, 5);
        // The header is added with addFilledComponent and a span of 5, matching the five columns
        // used by the range rows.
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1,  5,1,2);
        mainPanel.addComponent(cbShowPerProduct,           6, 2,  1,1);
        mainPanel.addComponent(cbShowOnlyTooLess,          7, 2,  1,1);
        // Print options sit in column 4 on rows 6 and 7, next to the display options in column 2.
        mainPanel.addComponent(cbPrintSelections,          6, 4,  1,1);
        mainPanel.addComponent(cbPreview,                  7, 4,  1,1);

        fillDefaults();
    }

    /**
     * Validates in a fixed order: customer, then clients, then client categories, then inventory
     * categories. Each failure shows an error and returns false, and the first failure stops the
     * checks. Success returns true as soon as the report thread has started, not when the report
     * has finished.
     */
    public boolean actionOk()
    {

        if( this.srfCustomer.getSelectedCustomer() == null )
        {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Number, name and ID are all captured now, so later changes in the dialog cannot affect
        // the queued report.
        long customerNo  = this.srfCustomer.getSelectedCustomer().getNumber();
        String customerName = this.srfCustomer.getSelectedCustomer().getName();
        long customerId  = this.srfCustomer.getSelectedCustomer().getID();

        long minClient;
        long maxClient;
        // When a range is active, both ends must be chosen and ordered. Example: From client 120
        // and To client 80 fails with msgMaxClient1.
        if( !cbAllClients.isSelected() )
        {
            if( cmbFromClient.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minClient = ((Client)cmbFromClient.getSelectedItem()).getClientNumber();

            if( cmbToClient.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxClient = ((Client)cmbToClient.getSelectedItem()).getClientNumber();
            if( minClient > maxClient )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxClient1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Sentinel bounds stand for every client: 0 up to twelve nines, passed as the min and
            // max client parameters.
            minClient = 0;
            maxClient = 999999999999L;
        }

        String minClientCategory;
        String maxClientCategory;
        if( !cbAllClientCategories.isSelected() )
        {
            if( cmbFromClientCategory.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_ClientCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minClientCategory = ((ClientCategory)cmbFromClientCategory.getSelectedItem()).getCategoryCode();

            if( cmbToClientCategory.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_ClientCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxClientCategory = ((ClientCategory)cmbToClientCategory.getSelectedItem()).getCategoryCode();
            // Category codes are ordered with String.compareTo, so the comparison is by character
            // and not by number. Example: "10" sorts before "9", so From "9" and To "10" is
            // rejected.
            if( minClientCategory.compareTo(maxClientCategory) > 0 )
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_ClientCategory1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // A single space sorts before letters and digits, and twelve Z's sort after most
            // uppercase codes. A code falls within this sentinel range only if it sorts between
            // them under String.compareTo.
            minClientCategory = " ";
            maxClientCategory = "ZZZZZZZZZZZZ";
        }

        String minInventoryCategory;
        String maxInventoryCategory;
        if( !cbAllInventoryCategories.isSelected() )
        {
            if( cmbFromInventoryCategory.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_InventoryCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minInventoryCategory = ((InventoryCategory)cmbFromInventoryCategory.getSelectedItem()).getCategoryCode();

            if( cmbToInventoryCategory.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_InventoryCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxInventoryCategory = ((InventoryCategory)cmbToInventoryCategory.getSelectedItem()).getCategoryCode();
            // Same character-by-character ordering rule as for client categories. From must not
            // sort after To.
            if( minInventoryCategory.compareTo(maxInventoryCategory) > 0 )
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_InventoryCategory1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Same sentinel pair as the client categories when all inventory categories are
            // wanted.
            minInventoryCategory = " ";
            maxInventoryCategory = "ZZZZZZZZZZZZ";
        }

        boolean showPerProduct = cbShowPerProduct.isSelected();
        boolean showOnlyTooLess = cbShowOnlyTooLess.isSelected();

        boolean printSelections = cbPrintSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        // Uses the user's current language when that language translates descriptions. Otherwise
        // it uses the language of the current business unit's plant.
        Language language = null;
        if( ABSSettings.getCurrentLanguage().isTranslateDescription() )
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

        try
        {
            // Reloads the language from the customer manager by ID before its code is read. If
            // loading throws, the error is handled and the code is taken from the object picked
            // above.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        try
        {
            // All selections are copied into the thread so the report runs off the calling thread.
            // A failure inside run is handled there and does not change this method's return
            // value.
            new MyThread(customerId, customerNo, customerName, minClient, maxClient, minClientCategory, maxClientCategory, minInventoryCategory, maxInventoryCategory, showPerProduct, showOnlyTooLess, printSelections, preview, languageCode).start();
            return true;
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds an immutable-by-convention snapshot of the dialog's choices and produces the report
     * from it. Fields are set only in the constructor and read only in run.
     */
    public static class MyThread extends Thread
    {
        long customerId;
        long customerNo;
        String customerName;
        long minClient;
        long  maxClient;
        String minClientCategory;
        String maxClientCategory;
        String minInventoryCategory;
        String maxInventoryCategory;
        boolean showPerProduct;
        boolean showOnlyTooLess;
        boolean printSelections;
        boolean preview;
        String languageCode;

        MyThread(long customerId, long customerNo, String customerName, long minClient, long maxClient, String minClientCategory, String maxClientCategory,
                 String minInventoryCategory, String maxInventoryCategory, boolean showPerProduct, boolean showOnlyTooLess, boolean printSelections, boolean preview,
                 String languageCode) throws RemoteException
        {
            // A daemon thread does not keep the JVM alive, so an unfinished report does not stop
            // the application from exiting.
            setDaemon(true);

            this.customerId = customerId;
            this.customerNo = customerNo;
            this.customerName = customerName;
            this.minClient = minClient;
            this.maxClient = maxClient;
            this.minClientCategory = minClientCategory;
            this.maxClientCategory = maxClientCategory;
            this.minInventoryCategory = minInventoryCategory;
            this.maxInventoryCategory = maxInventoryCategory;
            this.showPerProduct = showPerProduct;
            this.showOnlyTooLess = showOnlyTooLess;

            this.printSelections = printSelections;
            this.preview = preview;

            this.languageCode = languageCode;
        }

        /**
         * Fills the report engine's parameters by name, all as strings, then prints or previews.
         * The plant name is read here at run time, not when OK was pressed. Any exception from
         * building, printing or previewing goes to ExceptionHandler.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName() );
                ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerId) );
                ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", String.valueOf(customerNo) );
                // String.valueOf on a null String yields the text "null", so a missing name
                // reaches the report as that word and does not throw.
                ren.setParameter("{?PARAM_CUSTOMER_NAME}", String.valueOf(customerName) );
                ren.setParameter("{?PARAM_MIN_CLIENT}", String.valueOf(minClient) );
                ren.setParameter("{?PARAM_MAX_CLIENT}", String.valueOf(maxClient) );
                ren.setParameter("{?PARAM_MIN_CLIENTCATEGORYCODE}", String.valueOf(minClientCategory) );
                ren.setParameter("{?PARAM_MAX_CLIENTCATEGORYCODE}", String.valueOf(maxClientCategory) );
                ren.setParameter("{?PARAM_MIN_INVENTORYCATEGORYCODE}", String.valueOf(minInventoryCategory) );
                ren.setParameter("{?PARAM_MAX_INVENTORYCATEGORYCODE}", String.valueOf(maxInventoryCategory) );
                // Booleans reach the report as "true" or "false".
                ren.setParameter("{?PARAM_SHOW_PER_PRODUCT}", String.valueOf(showPerProduct) );
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(printSelections) );
                ren.setParameter("{?PARAM_SHOW_ONLY_TOOLESS}", String.valueOf(showOnlyTooLess) );
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode) );

                // Previewing is the default when the workstation has no stored print
                // configuration, because fillDefaults checks cbPreview in that case.
                if( !preview )
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview( ren );

            } catch( Exception e )
            {
                ExceptionHandler.handle(e);
            }
        }
    }
}
