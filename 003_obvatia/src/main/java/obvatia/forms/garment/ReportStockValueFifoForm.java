/*
 * Collects the selection criteria for a FIFO stock value report and passes them to the report
 * engine as named parameters. initializeMainPanel builds and wires the widgets, lays them out, and
 * ends with fillDefaults, which starts the dialog with all product groups, all products and
 * general stock chosen. Listeners chain the fields together: a product group change resets the
 * product range, the product range can only be opened when both group ends match, and the stock
 * type switches the customer field on or off. actionOk validates the input, turns each "all"
 * choice into a wide code range, resolves the report language and starts a background thread that
 * fills the report parameters and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportStockValueFifoForm extends ABSReportFormSelectionDialog
{
    /**
     * Texts for labels and messages; assigned only in initializeMainPanel, so every lookup through
     * this field depends on that method having run first.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    // Product Selection
    private JLabel lblFromStockroom;
    private StockRoomComboBox cmbFromStockroom;

    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    /**
     * Radio group whose values are 1 (general stock) and 2 (customer related), as defined in
     * StockTypeRBBtnGroup; actionOk and MyRBChangeListener branch on these numbers.
     */
    private ABSRBBtnGroup btnGroupStockType;
    // Customer Selection
    private JABSCustomerSearchField srfRelatedToCustomer;

    // General Selection
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Used both to find the workstation print configuration in fillDefaults and to open the report
     * in MyThread, so the two always refer to the same report.
     */
    private static final String reportName = "StockValueFifo.rpt";

    public ReportStockValueFifoForm( Frame f ) throws Exception
    {
        super(f);
        // Reads res, which is only assigned in initializeMainPanel, so this title lookup depends
        // on that method having already run during super(f).
        this.setTitle(res.getString("titleStockValueFifoReport"));
    }

    /**
     * Defines the two stock type options as parallel arrays, where index 0 maps value 1 to the
     * general stock text and index 1 maps value 2 to the customer related text; it loads its own
     * bundle because it is created as a field initializer, which runs before the constructor body.
     */
    private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockValueFifoForm_Res");

        StockTypeRBBtnGroup()
        {
            this.optionValues = new int[2];
            this.optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbGeneralStock");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustomerRelated");
        }
    }

    /**
     * Puts every field into its starting state; it must run after initializeMainPanel has created
     * all components, because each line here touches one of them.
     */
    private void fillDefaults()
    {
        // Product Selection
        cmbFromStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());

        // All Product Group Selection
        cbAllProductGroups.setSelected(true);
        // Disabling the group range also clears both group boxes and cascades into resetting the
        // product range to "all".
        this.setProductGroupSelectionEnabled(false); // Deselect all product
                                                     // groups

        // All Product Selection
        cbAllProducts.setSelected(true);
        // The all-products box starts locked because a single product range is only allowed once
        // both group ends are the same group.
        cbAllProducts.setEnabled(false);
        this.setProductSelectionEnabled(false); // Deselect all products

        btnGroupStockType.setSelectedValue(1); // General Stock preselected
        this.setCustomerSelectionEnabled(false); // Deselect related customer

        // General Selection
        cbSelections.setSelected(true);

        // Preview is defined in Configuration Table
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportStockValueFifo", reportName, ABSSettings.getWorkstationSettings());
        // With no print configuration for this report and workstation, the dialog defaults to
        // preview rather than direct printing.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Keeps the customer field in step with the stock type radio group.
     */
    private class MyRBChangeListener implements PropertyChangeListener
    {

        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            // Reacts only to events from the stock type group, so property changes from any other
            // source are ignored.
            if ( evt.getSource() == btnGroupStockType )
            {
                // Value 1 closes and clears the customer field and value 2 opens it; any other
                // value leaves the field as it is.
                switch (btnGroupStockType.getSelectedValue())
                {
                    case 1 : // General Stock Selected
                        setCustomerSelectionEnabled(false);
                        break;
                    case 2 : // Customer Related Selected
                        setCustomerSelectionEnabled(true);
                        break;

                }
            }
        }
    }

    /**
     * Turning the group range off empties both group boxes and forces the product range back to
     * "all" and locked; turning it on preselects the widest range, the first entry for the lower
     * end and the last for the upper, e.g. a model of 5 groups gets indices 0 and 4.
     */
    private void setProductGroupSelectionEnabled( boolean b )
    {
        if ( !b )
        {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(false);
            setProductSelectionEnabled(false);
        }

        cmbFromProductGroup.setEnabled(b);
        cmbToProductGroup.setEnabled(b);
        if ( b )
        {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling clears both product search fields so no stale product survives into actionOk.
     */
    private void setProductSelectionEnabled( boolean b )
    {
        if ( !b )
        {
            srfFromProduct.setPersistentObject(null);
            srfToProduct.setPersistentObject(null);
        }
        srfFromProduct.setEnabled(b);
        srfToProduct.setEnabled(b);

        if ( b )
        {
            // With either group end missing, the product fields stay enabled but get no group
            // filter.
            if ( cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null )
                return;
            srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
        }
    }

    /**
     * Clearing before disabling means a hidden customer can never be read later.
     */
    private void setCustomerSelectionEnabled( boolean b )
    {
        if ( !b )
        {
            srfRelatedToCustomer.setPersistentObject(null);
        }
        srfRelatedToCustomer.setEnabled(b);
    }

    /**
     * Runs on every change of either group box; it first resets the products to "all" and locked,
     * so a product range chosen for one group cannot outlive a group change.
     */
    private void checkProductGroupSelection()
    {
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbAllProducts.setEnabled(false);

        if ( cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null )
                return;

        // Unlocks the all-products box only when both ends name the same group, so a product range
        // is only chosen within a single group.
        cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
    }

    /**
     * Builds every component, wires its listeners, places it on the grid panel and finally applies
     * the defaults; res is loaded first because every label below reads from it.
     */
    @Override
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportStockValueFifoForm_Res");

        this.lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection_Text"));

        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Marked not null, matching the stockroom check at the start of actionOk.
        cmbFromStockroom.setNotNull(true);

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                checkProductGroupSelection();
            }
        });

        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                checkProductGroupSelection();
            }
        });
        // Couples the two group boxes as a from/to pair, in the same way as the product fields
        // further down.
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("cbAll"));
        cbAllProductGroups.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The checkbox reads as "all", so the range boxes are enabled exactly when it is
                // not ticked.
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        // One criteria instance is built here and handed to both product search fields, so both
        // ends of the range are searched with the same extra condition.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("recordPassiveStock", 1, "Y", 9);

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setAdditionalSelectionCriteria(sc);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setAdditionalSelectionCriteria(sc);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));
        cbAllProducts.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Only reachable once checkProductGroupSelection has unlocked the box, i.e. when
                // both group ends are the same group.
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        // The radio buttons come from the model; values 1 and 2 are later fetched with getRBButton
        // for the layout.
        btnGroupStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
        btnGroupStockType.addPropertyChangeListener(new MyRBChangeListener());

        // Customer Selection
        srfRelatedToCustomer = new JABSCustomerSearchField();
        srfRelatedToCustomer.setNotNull(true);
        srfRelatedToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Restricts the customer search in addition to the not-null flag, which matches the
        // customer check in actionOk for stock type 2.
        srfRelatedToCustomer.setFilterForCustomerRelated(1);
        srfRelatedToCustomer.setFilterForProcessedOrDefaultBU(true);

        this.lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        mainPanel = new ABSGridBagPanel();
        // Product Selection
        mainPanel.addComponent(lblFromStockroom, 1, 1);
        mainPanel.addComponent(cmbFromStockroom, 1, 2, 3, 1);
        mainPanel.addFilledComponent(lblProductSelection, 2, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromProductGroup, 3, 1);
        mainPanel.addComponent(cmbFromProductGroup, 3, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 3, 5);
        mainPanel.addComponent(cmbToProductGroup, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 3, 9);
        mainPanel.addComponent(lblFromProduct, 4, 1);
        mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 4, 5);
        mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(btnGroupStockType.getRBButton(1), 6, 2, 3, 1);
        mainPanel.addComponent(btnGroupStockType.getRBButton(2), 7, 2, 3, 1);
        mainPanel.addComponent(srfRelatedToCustomer, 7, 6, 3, 1);

        // General Selection
        mainPanel.addComponent(cbSelections, 8, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 9, 2, 3, 1);

        // Called last so that every field fillDefaults touches already exists.
        fillDefaults();
    }

    /**
     * Validates the dialog top to bottom and stops at the first problem with an error message and
     * a false result; only when every check passes does it start the report thread and return
     * true.
     */
    @Override
    public boolean actionOk()
    {
        // Product Selection
        if ( cmbFromStockroom.getSelectedItem() == null )
        {
            JOptionPane.showMessageDialog(this, res.getString("msgStockroom"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Only the stockroom code goes to the report, not the object.
        String stockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();

        // Both bounds are assigned on every branch below, either from the boxes or from the fixed
        // wide range.
        String minProductGroup;
        String maxProductGroup;
        if ( !cbAllProductGroups.isSelected() )
        {
            if ( cmbFromProductGroup.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

            if ( cmbToProductGroup.getSelectedItem() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();

            // Compares codes as strings, so ordering is by characters: "B10" sorts before "B9" and
            // is accepted as a lower bound for "B9".
            if ( minProductGroup.compareTo(maxProductGroup) > 0 )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With all groups chosen, a blank lower bound and a run of Z as upper bound stand in
            // for the range, so the report always receives concrete values.
            minProductGroup = " "; // unterhalb vom '-'
            maxProductGroup = "ZZZZZZ";
        }

        String minProduct;
        String maxProduct;
        if ( !cbAllProducts.isSelected() )
        {
            if ( srfFromProduct.getSelectedProduct() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Both product ends use the product code, so the same string ordering rule as for
            // groups applies.
            minProduct = srfFromProduct.getSelectedProduct().getCode();

            if ( srfToProduct.getSelectedProduct() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();

            if ( minProduct.compareTo(maxProduct) > 0 )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Same wide-range approach as for groups, with a longer run of Z for the upper product
            // bound.
            minProduct = " "; // unterhalb vom '-'
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // Read here and copied into the thread so that the background job does not have to read
        // the radio group.
        int stockType = btnGroupStockType.getSelectedValue(); // Stocktype
                                                              // 1,2

        long relatedCustomerNo = -1; // If no selection, set to default
        // Customer related stock needs a customer number
        if ( stockType == 2 )
        {
            // Customer related stock cannot be reported without a customer; for general stock the
            // number stays at -1 and is sent that way.
            if ( srfRelatedToCustomer.getSelectedCustomer() == null )
            {
                JOptionPane.showMessageDialog(this, res.getString("msgRelatedCustomer"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            relatedCustomerNo = srfRelatedToCustomer.getSelectedCustomer().getNumber();
        }

        boolean selections = cbSelections.isSelected();
        // Mirrors the checkbox; the thread calls printPreview when true and print when false.
        boolean preview = true;
        if ( cbPreview.isSelected() )
            preview = true;
        else
            preview = false;

        // Getting translation language from current language.
        Language language = null;
        // Uses the current language only when it is marked for translated descriptions, and
        // otherwise the language of the current business unit's plant.
        if ( ABSSettings.getCurrentLanguage().isTranslateDescription() )
            language = ABSSettings.getCurrentLanguage();
        else
            // Otherwise use the language of the plant of the current BU
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

        try
        {
            // Reloads the language through the application server; if that fails, the exception is
            // handled and the language from settings is used unchanged to get its code.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
                    Language.class);
        }
        catch( Exception ex )
        {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        try
        {
            // Running the report on its own thread lets the dialog close at once; failures inside
            // run are handled there and do not change this method's result.
            new MyThread(stockroom, minProductGroup, maxProductGroup, minProduct, maxProduct, stockType,
                    relatedCustomerNo, selections, preview, languageCode).start();
            return true;
        }
        catch( Exception e )
        {
            // Only failures while creating or starting the thread reach this branch and make the
            // dialog stay open.
            ExceptionHandler.handle(e);
            return false;
        }

    }

    /**
     * Background job holding a plain copy of every validated value, so the report run does not
     * read Swing components from outside the event thread.
     */
    private class MyThread extends Thread
    {
        String stockroom;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        int stockType;
        long relatedCustomerNo;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread( String stockroom, String minProductGroup, String maxProductGroup, String minProduct,
                String maxProduct, int stockType, long relatedCustomerNo, boolean selections, boolean preview,
                String languageCode ) throws RemoteException
        {
            super();
            this.setDaemon(true); // Force the thread to terminate when the program
                                  // ends.
            this.stockroom = stockroom;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.stockType = stockType;
            this.relatedCustomerNo = relatedCustomerNo;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        @Override
        public void run()
        {
            try
            {
                // Each parameter is passed as a string; numbers and flags are turned into text,
                // e.g. stock type 2 becomes "2", a general stock customer becomes "-1" and the
                // selections flag becomes "true" or "false".
                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_STOCKROOM}", String.valueOf(stockroom));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_STOCKTYPE}", String.valueOf(stockType));
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(relatedCustomerNo));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                // PLANT (not BU) name
                ren.setParameter("{?PARAM_PLANT}",
                        ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                // Chooses between direct printing and a preview from the flag captured when the
                // dialog was confirmed.
                if ( !preview ) // Preview print?
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch( Exception e )
            {
                // Any failure while building or printing the report ends here, after the dialog
                // has already closed.
                ExceptionHandler.handle(e);
            }
        }
    }

}
