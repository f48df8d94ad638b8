/*
 * Builds a dialog that collects a start date, a customer number range, merchandise types, a
 * product group code range and a product code range. It sends them to the application server and
 * prints or previews the "ItemActivity.rpt" report. initializeMainPanel creates the widgets, wires
 * their listeners and calls fillDefaults, which loads the lowest and highest customer and starts
 * with every "All" box checked. The listeners keep the fields linked: one customer in both
 * customer fields narrows the product group lists, and one group in both combo boxes narrows the
 * product searches. actionOk checks the ranges, turns "All" choices into wide bounds and hands a
 * copy of the values to a daemon thread, which stores them on the server and runs the report with
 * the returned run ID.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Its widget fields are shared by the listeners and actionOk, and the minCustomer and maxCustomer
 * pair is shared by fillDefaults, setCustomerSelectionEnabled and actionOk.
 */
public class ReportItemActivityForm extends ABSReportFormSelectionDialog
{
    //ResourceBundle
    ABSResourceBundle          res;

    //Panel 0
    JABSFaddingLabel           lblProductSelections;
    JABSFaddingLabel           lblMiscellaneousSelection;

    //Panel n
    private JLabel             lblFromDate;
    /**
     * Its date feeds the report's first date parameter and the date conditions built by
     * getSelectionCriteriaForCustomerSearchField. Changing it changes which customers and products
     * the search fields offer the next time those criteria are rebuilt.
     */
    private JABSDateField      dfFromDate;

    private JLabel             lblFromCustomer;
    private JABSCustomerSearchField      srfFromCustomer;
    private JLabel             lblToCustomer;
    private JABSCustomerSearchField      srfToCustomer;
    private JABSCheckBox       cbAllCustomers;
    private JLabel             lblTypeOfMerchandise;
    private JABSCheckBox       cbGarments;
    private JABSCheckBox       cbNonGarments;
    private JABSCheckBox       cbSales;
    private JLabel             lblFromProductGroup;
    private JLabel             lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox       cbAllProductGroups;
    private JLabel             lblFromProduct;
    private JLabel             lblToProduct;
    private JABSProductSearchField       srfFromProduct;
    private JABSProductSearchField       srfToProduct;
    private JABSCheckBox       cbAllProducts;
    private JABSCheckBox       cbPageBreakPerCustomer;
    private JABSCheckBox       cbPreview;
    private JABSCheckBox       cbSelections;

    /**
     * Name handed to ReportEngineNew in MyThread.run. Only the run ID and two flags are set as
     * engine parameters; every other choice travels through ReportParam.
     */
    private final static String reportName = "ItemActivity.rpt";
    Date today;
    /**
     * Lowest and highest customer, loaded once in fillDefaults. They refill the customer fields
     * each time "All" is unchecked, and actionOk compares their numbers with the chosen ones. Both
     * stay null if the lookup failed.
     */
    Customer minCustomer;
    Customer maxCustomer;


    public ReportItemActivityForm(Frame f) throws Exception
    {
        super(f);
        // res is only assigned in initializeMainPanel, so this lookup depends on that method
        // having run by the time the superclass constructor returns.
        setTitle(res.getString("titleItemActivity"));
    }

    /**
     * Every call checks all three merchandise boxes whatever b is; b only decides whether the user
     * may uncheck them. With all three checked, MyThread sends "1", "2" and "3" as the type
     * parameters.
     */
    private void setMerchandiseTypeSelectionEnabled(boolean b)
    {
        cbGarments.setSelected(true);
        cbNonGarments.setSelected(true);
        cbSales.setSelected(true);
        cbNonGarments.setEnabled(b);
        cbGarments.setEnabled(b);
        cbSales.setEnabled(b);
    }

    private void fillDefaults()
    {
        today = new Date(System.currentTimeMillis());
        //Customer
        try
        {
            // The lowest and highest customer, under the same date conditions as the search
            // fields, act as the default range. If this lookup fails, both stay unset. In that
            // case, enabling the customer fields fills them with nothing, and the user has to pick
            // the customers.
            minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,false,ABSSettings.getCurrentBusinessUnit().getID(),true,getSelectionCriteriaForCustomerSearchField());
            maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,false,ABSSettings.getCurrentBusinessUnit().getID(),true,getSelectionCriteriaForCustomerSearchField());
            // fill FromCustomer search field
            srfFromCustomer.setPersistentObject(minCustomer);
            // fill ToCustomer search field
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e)
        {
            // A failed lookup is reported here, and the rest of the defaults below are still
            // applied.
            ExceptionHandler.handle(e);
        }
        // setCustomerSelectionEnabled(false) calls clearField on both fields just filled and
        // disables them, while minCustomer and maxCustomer keep the loaded values for when the
        // user unchecks All.
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

        // Passing true leaves the merchandise boxes editable, with all three checked.
        setMerchandiseTypeSelectionEnabled(true);

        //Produktgroup
        cbAllProductGroups.setSelected(true);
        cbAllProductGroups.setEnabled(true);
        // Product groups and products start on All as well. The disable calls clear the combo
        // boxes and the product fields and reset the product filters to -1L.
        setProductGroupSelectionEnabled(false);

        //Product
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);

        //PageBreak
        cbPageBreakPerCustomer.setSelected(true);
        cbPreview.setSelected(true);
        cbSelections.setSelected(true);
    }

    /**
     * Unchecking All product groups calls this with true, and checking it calls it with false.
     */
    private void setProductGroupSelectionEnabled(boolean b)
    {
        // Disabling calls clearField on both combo boxes before they are greyed out.
        if (!b)
        {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(b);
        cmbToProductGroup.setEnabled(b);
        if (b)
        {
            // The combo box lists are reloaded for a customer only when both customer fields hold
            // the same customer ID; otherwise they keep their current contents.
            if (srfFromCustomer.getSelectedCustomer() != null  && srfToCustomer.getSelectedCustomer() != null)
            {
                if (srfFromCustomer.getSelectedCustomer().getID() == srfToCustomer.getSelectedCustomer().getID())
                {
                    cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
                    cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
                }
            }
            // Selecting the first and last entries makes the default range span the whole list;
            // for example, a list of 5 groups selects indexes 0 and 4. checkProductGroupSelection
            // then updates the product filters for that pair.
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
            checkProductGroupSelection();
        }
    }

    /**
     * Rebuilds the product search filters from the current group and customer choices on each
     * call, so it also serves as a refresh. checkProductGroupSelection calls it after each group
     * change.
     */
    private void setProductSelectionEnabled(boolean b)
    {
        // The customer criteria are dropped first and only put back below when a single customer
        // is chosen, so a restriction from an earlier customer choice does not remain.
        srfFromProduct.setAdditionalSelectionCriteria(null);
        srfToProduct.setAdditionalSelectionCriteria(null);
        if (b)
        {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
            // When the two groups differ, this method leaves the group filter as it was;
            // checkProductGroupSelection sets it to -1L before calling here.
            if (cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null
                && cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
            {
                srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
                // Both product fields are filtered by the group in the "from" combo box, which is
                // the same group as the "to" combo box here.
                srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            }
            // With one customer in both fields, both product searches get that customer's ID for
            // setFilterForPLPC and the same date criteria as the customer fields.
            if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
            {
                if (srfFromCustomer.getSelectedCustomer().getID() == srfToCustomer.getSelectedCustomer().getID())
                {
                    srfFromProduct.setFilterForPLPC(srfFromCustomer.getSelectedCustomer().getID());
                    srfToProduct.setFilterForPLPC(srfFromCustomer.getSelectedCustomer().getID());
                    srfFromProduct.setAdditionalSelectionCriteria(getSelectionCriteriaForCustomerSearchField());
                    srfToProduct.setAdditionalSelectionCriteria(getSelectionCriteriaForCustomerSearchField());
                }
            }
        }
        else
        {
            // -1L is the value this class passes whenever no single group or customer applies. The
            // filters are reset before the fields are cleared and disabled.
            srfFromProduct.setFilterForProductGroup(-1L);
            srfToProduct.setFilterForProductGroup(-1L);
            srfFromProduct.setFilterForPLPC(-1L);
            srfToProduct.setFilterForPLPC(-1L);
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    /**
     * Unchecking All customers calls this with true, and checking it calls it with false.
     */
    private void setCustomerSelectionEnabled(boolean b)
    {
        if (!b)
        {
            // The fields are emptied before being disabled. minCustomer and maxCustomer are
            // untouched, so re-enabling can refill them.
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(b);
        srfToCustomer.setEnabled(b);
        if (b)
        {
            // The fields are refilled from the values loaded in fillDefaults, not from what the
            // user had chosen before checking All. If those lookups failed, minCustomer and
            // maxCustomer are null here.
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Creates every widget, wires its listener and lays it out. fillDefaults runs last because it
     * reads and sets these widgets, and the listeners it triggers call methods that use every
     * field.
     */
    public void initializeMainPanel() throws Exception
    {

        // res must be set before any getString call below and before the constructor's setTitle.
        res                                 = ABSResourceBundle.getBundle("ReportItemActivity_Res");
        lblFromDate                         = new JLabel();
            lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
            dfFromDate.setNotNull(true);
        lblFromCustomer                     = new JLabel();
            lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
            srfFromCustomer.setSearchForNotExisting(true);
            srfFromCustomer.setFilterForActive(false);
            // The criteria are built from dfFromDate, which is created above.
            // checkCustomerSelection rebuilds them whenever both fields hold a customer, so a
            // later date change is picked up then.
            srfFromCustomer.setAdditionalSelectionCriteria(getSelectionCriteriaForCustomerSearchField());
            srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Each change in either customer field reruns checkCustomerSelection, which may reload
            // the product group lists.
            srfFromCustomer.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkCustomerSelection();
                }
            });
        lblToCustomer                       = new JLabel();
            lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
            srfToCustomer.setSearchForNotExisting(true);
            srfToCustomer.setFilterForActive(false);
            srfToCustomer.setAdditionalSelectionCriteria(getSelectionCriteriaForCustomerSearchField());
            srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfToCustomer.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkCustomerSelection();
                }
            });
        linkFromToField(srfFromCustomer,srfToCustomer);
        cbAllCustomers                      = new JABSCheckBox();
            cbAllCustomers.setText(res.getString("lblAll"));
            // The box enables the fields when it is unchecked, so the argument is the negation of
            // its state. The product group and product boxes follow the same pattern.
            cbAllCustomers.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
                }
            });
        lblProductSelections         = new JABSFaddingLabel();
            lblProductSelections.setText(res.getString("lblProductSelections_Text"));
        lblTypeOfMerchandise                = new JLabel();
            lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
        cbNonGarments                       = new JABSCheckBox();
            cbNonGarments.setText(res.getString("cbNonGarments_Text"));
        cbGarments                          = new JABSCheckBox();
            cbGarments.setText(res.getString("cbGarments_Text"));
        cbSales                             = new JABSCheckBox();
            cbSales.setText(res.getString("cbSales_Text"));
        lblFromProductGroup                 = new JLabel();
            lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        // Both combo boxes start from createComboBox(null). They are only reloaded for a given
        // customer by refresh calls, when both customer fields hold the same customer.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
            cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromProductGroup.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkProductGroupSelection();
                }
            });
        lblToProductGroup                   = new JLabel();
            lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
            cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToProductGroup.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkProductGroupSelection();
                }
            });
        linkFromToField(cmbFromProductGroup,cmbToProductGroup);
        cbAllProductGroups                  = new JABSCheckBox();
            cbAllProductGroups.setText(res.getString("lblAll"));
            cbAllProductGroups.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
                }
            });
        lblFromProduct                      = new JLabel();
            lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
            srfFromProduct.setType('B');
            // The allowed merchandise types 1, 2 and 3 are the same codes MyThread sends for
            // non-garments, garments and sales.
            srfFromProduct.setAllowedTypesOfMerchandize(1,2,3);
            srfFromProduct.setSearchForNotExisting(true);
            srfFromProduct.setFilterForActive(false);
            srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProduct                        = new JLabel();
            lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
            srfToProduct.setType('B');
            srfToProduct.setAllowedTypesOfMerchandize(1,2,3);
            srfToProduct.setSearchForNotExisting(true);
            srfToProduct.setFilterForActive(false);
            srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct,srfToProduct);
        cbAllProducts                       = new JABSCheckBox();
            cbAllProducts.setText(res.getString("lblAll"));
            cbAllProducts.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setProductSelectionEnabled(!cbAllProducts.isSelected());
                }
            });
        lblMiscellaneousSelection                       = new JABSFaddingLabel();
            lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        cbPageBreakPerCustomer                            = new JABSCheckBox();
            cbPageBreakPerCustomer.setText(res.getString("cbPageBreakPerCustomer_Text"));
        cbPreview                           = new JABSCheckBox();
            cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections                        = new JABSCheckBox();
            cbSelections.setText(res.getString("cbSelections_Text"));


        //Layoutfenster
        mainPanel = new ABSGridBagPanel();
        // line++ on the last component of a row moves the next components down one row. The date
        // is row 1, customers row 2, the product heading row 3, merchandise types row 4, groups
        // row 5, products row 6, the miscellaneous heading row 7, page break and selections row 8
        // and preview row 9.
        int line = 1;
        mainPanel.addComponent(lblFromDate,line,1);
        mainPanel.addComponent(dfFromDate,line++,2);
        mainPanel.addComponent(lblFromCustomer,line,1);
        mainPanel.addFilledComponent(srfFromCustomer,line,2,2,1,2);
        mainPanel.addComponent(lblToCustomer,line,4);
        mainPanel.addComponent(srfToCustomer,line,5);
        mainPanel.addComponent(cbAllCustomers,line++,6);
        mainPanel.addFilledComponent(lblProductSelections       ,line++,1,6,1,2);
        mainPanel.addComponent(lblTypeOfMerchandise,line,1);
        mainPanel.addComponent(cbNonGarments,line,2);
        mainPanel.addFilledComponent(cbGarments,line,3,2,1,2);
        mainPanel.addComponent(cbSales,line++,5);
        mainPanel.addComponent(lblFromProductGroup,line,1);
        mainPanel.addFilledComponent(cmbFromProductGroup,line,2,2,1,2);
        mainPanel.addComponent(lblToProductGroup,line,4);
        mainPanel.addComponent(cmbToProductGroup,line,5);
        mainPanel.addComponent(cbAllProductGroups,line++,6);
        mainPanel.addComponent(lblFromProduct,line,1);
        mainPanel.addFilledComponent(srfFromProduct,line,2,2,1,2);
        mainPanel.addComponent(lblToProduct,line,4);
        mainPanel.addComponent(srfToProduct,line,5);
        mainPanel.addComponent(cbAllProducts,line++,6);
        mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1,6,1,2);
        mainPanel.addFilledComponent(cbPageBreakPerCustomer,line,2,2,1,2);
        mainPanel.addComponent(cbSelections,line++,5);
        mainPanel.addComponent(cbPreview,line++,5);

        //Defaultfestlegungen für Komponenten
        fillDefaults();
    }

    /**
     * Validates the dialog in a fixed order (customers, merchandise types, product groups,
     * products) and stops at the first problem with an error dialog and false. On success it
     * starts the report thread and returns true at once, before the report is built. A server or
     * print failure inside the thread does not change the return value.
     */
    public boolean actionOk()
    {
        // These starting values are overwritten on every path that reaches the range check, so
        // they never reach the report.
        long minCustomerNo                  = 1;
        long maxCustomerNo                  = 1;
        String minProduct                   = null;
        String maxProduct                   = null;
        String minProductGroup              = null;
        String maxProductGroup              = null;
        boolean pageBreakPerCustomer        = false;
        boolean preview                     = false;
        boolean selections                  = false;
        boolean typeGarments                = false;
        boolean typeNonGarments             = false;
        boolean typeSalesDisposables        = false;

        //Datum
        Date fromDate = dfFromDate.getSQLDate();
        //Customer
        if (!cbAllCustomers.isSelected())
        {
            if (srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinimum_customer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Customer numbers, not IDs, form the report range.
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaximum_customer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // If the user left the fields at the lowest and highest customer loaded by
            // fillDefaults, the range is widened to the same values the "All" branch uses.
            // Customers created after the dialog opened are then included too. This reads
            // minCustomer and maxCustomer, so it is skipped when those lookups failed.
            if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber())
            {
                minCustomerNo = 0;
                maxCustomerNo = 999999999999L;
            }
        }
        else
        {
            // With All checked, the range 0 to 999999999999L is sent instead of real customer
            // numbers.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        // Example: from customer number 500 to customer number 200 gives 500 > 200, so the error
        // is shown and nothing is started.
        if (minCustomerNo > maxCustomerNo)
        {
            JOptionPane.showMessageDialog(this,res.getString("msgInvalidCust"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //MerchandizeType
        typeGarments = cbGarments.isSelected();
        typeNonGarments = cbNonGarments.isSelected();
        typeSalesDisposables = cbSales.isSelected();
        // At least one merchandise type must stay checked. Each checked type later becomes one of
        // the codes "1", "2" or "3".
        if (!typeGarments && !typeNonGarments && !typeSalesDisposables)
        {
            JOptionPane.showMessageDialog(this,res.getString("msgMerchandise_type"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //Productgroup
        if (!cbAllProductGroups.isSelected())
        {
            // An empty "from" combo box falls back to " " and an empty "to" combo box falls back
            // to "ZZZZZZ", the same bounds used for All.
            if (cmbFromProductGroup.getSelectedItem() != null)
                minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            else
                minProductGroup = " ";
            if (cmbToProductGroup.getSelectedItem() != null)
                maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            else
                maxProductGroup = "ZZZZZZ";
        }
        else
        {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        // Codes are compared ignoring case. Example: from "SHIRTS" to "PANTS" gives
        // "PANTS".compareToIgnoreCase("SHIRTS") < 0, so the range is rejected; from "pants" to
        // "PANTS" compares equal and passes.
        if (maxProductGroup.compareToIgnoreCase(minProductGroup) < 0)
        {
            JOptionPane.showMessageDialog(this,res.getString("msgInvalidPg"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //Product
        if (!cbAllProducts.isSelected())
        {
            // Product codes follow the same pattern as groups, with "ZZZZZZZZZZZZ" as the upper
            // fallback.
            if (srfFromProduct.getSelectedProduct() != null)
                minProduct = srfFromProduct.getSelectedProduct().getCode();
            else
                minProduct = " ";
            if (srfToProduct.getSelectedProduct() != null)
                maxProduct = srfToProduct.getSelectedProduct().getCode();
            else
                maxProduct = "ZZZZZZZZZZZZ";
        }
        else
        {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        // Example: from " " to "ABC" passes, because 'A' sorts after the space character.
        if (maxProduct.compareToIgnoreCase(minProduct) < 0)
        {
            JOptionPane.showMessageDialog(this,res.getString("msgInvalidPr"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //PageBreak
        pageBreakPerCustomer  = cbPageBreakPerCustomer.isSelected();
        selections = cbSelections.isSelected();
        preview = cbPreview.isSelected();

        try
        {
            // All values are copied into the thread here, so the thread reads no Swing component.
            // This catch covers failures while creating or starting the thread; errors while
            // building the report are handled inside run.
            new MyThread(fromDate,minCustomerNo,maxCustomerNo,typeGarments,typeNonGarments,typeSalesDisposables,minProductGroup,maxProductGroup,minProduct,maxProduct,pageBreakPerCustomer,selections,preview).start();
            return true;
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Called from both combo box listeners and after the group range is reset in code. It only
     * acts when both combo boxes have a selection.
     */
    public void checkProductGroupSelection()
    {
        if (cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null)
        {
            // Equal groups restrict both product searches to that group. Different groups remove
            // the group restriction with -1L.
            if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
            {
                srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
                srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            }
            else
            {
                srfFromProduct.setFilterForProductGroup(-1L);
                srfToProduct.setFilterForProductGroup(-1L);
            }
            // This reapplies the product field state. With All products checked it calls
            // clearField on the product fields and resets all product filters; otherwise it
            // rebuilds them, including the group filter set above.
            setProductSelectionEnabled(!cbAllProducts.isSelected());
        }
    }


    /**
     * Called from both customer field listeners and when the customer fields are enabled. Nothing
     * happens unless both fields hold a customer.
     */
    public void checkCustomerSelection()
    {
        if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
        {
            // Rebuilding the criteria here picks up the current date from dfFromDate.
            srfFromCustomer.setAdditionalSelectionCriteria(getSelectionCriteriaForCustomerSearchField());
            srfToCustomer.setAdditionalSelectionCriteria(getSelectionCriteriaForCustomerSearchField());
            // Only one customer in both fields, with All product groups unchecked, reloads the
            // group lists for that customer and resets the range to the first and last entry. With
            // two different customers, the lists are left as they are.
            if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
            {
                if (!cbAllProductGroups.isSelected())
                {
                    cmbFromProductGroup.setEnabled(true);
                    cmbToProductGroup.setEnabled(true);
                    cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
                    cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
                    cmbFromProductGroup.setSelectedIndex(0);
                    cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
                    // This call in turn refreshes the product filters for the new group pair.
                    checkProductGroupSelection();
                }
            }


        }

    }

    /**
     * Returns a new criteria object on each call, so the date is read at call time. With no date
     * it returns criteria without conditions. With a date it adds one condition on dateactive and
     * one on dateinactive, both against that date.
     */
    private SelectionCriteria getSelectionCriteriaForCustomerSearchField()
    {
        SelectionCriteria sc = new SelectionCriteria();
        if (dfFromDate.getSQLDate() != null)
        {
            sc.addCondition("dateactive", 5, dfFromDate.getSQLDate(), 9);
            sc.addCondition("dateinactive", 4, dfFromDate.getSQLDate(), 9);
        }
        return sc;
    }

    /**
     * Carries a snapshot of the validated choices and builds the report off the event thread.
     */
    private class MyThread extends Thread
    {
        Date fromDate;
        long minCustomerNo;
        long maxCustomerNo;
        boolean typeGarments;
        boolean typeNonGarments;
        boolean typeSalesDisposables;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        boolean pageBreakPerCustomer;
        boolean selections;
        boolean preview;

        MyThread(Date fromDate,long minCustomerNo,long maxCustomerNo,boolean typeGarments,boolean typeNonGarments,boolean typeSalesDisposables,String minProductGroup, String maxProductGroup,String minProduct, String maxProduct, boolean pageBreakPerCustomer,boolean selections,boolean preview) throws RemoteException
        {
            // As a daemon thread, it does not keep the JVM running if the application exits while
            // the report is being built.
            setDaemon(true);
            this.fromDate               = fromDate;
            this.minCustomerNo          = minCustomerNo;
            this.maxCustomerNo          = maxCustomerNo;
            this.typeGarments           = typeGarments;
            this.typeNonGarments        = typeNonGarments;
            this.typeSalesDisposables   = typeSalesDisposables;
            this.minProductGroup        = minProductGroup;
            this.maxProductGroup        = maxProductGroup;
            this.minProduct             = minProduct;
            this.maxProduct             = maxProduct;
            this.pageBreakPerCustomer   = pageBreakPerCustomer;
            this.selections             = selections;
            this.preview                = preview;
        }

        /**
         * Picks and reloads the report language, fills a ReportParam and stores it on the server
         * to get a run ID. It then passes that ID and two flags to the report engine and prints or
         * previews. Any exception goes to ExceptionHandler and ends the run.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren= new ReportEngineNew( ReportItemActivityForm.reportName );

                Language language;
                // The user's current language is used when isTranslateDescription is set on it;
                // otherwise the language of the business unit's plant is used. It is then reloaded
                // through genericLoad by ID before its code is read.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription())
                    language = ABSSettings.getCurrentLanguage();
                else
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
                long sysUser = ProxyAppServer.getInstance().getCurrentSysUserID();

                ReportParam rp = new ReportParam();
                rp.setDateValue1(fromDate);
                rp.setNumber1Value(minCustomerNo);
                rp.setNumber2Value(maxCustomerNo);
                rp.setStringValue1(minProductGroup);
                rp.setStringValue2(maxProductGroup);
                rp.setStringValue3(minProduct);
                rp.setStringValue4(maxProduct);
                // Each checked merchandise type gets its code ("1" for non-garments, "2" for
                // garments, "3" for sales), and an unchecked one gets null. Example: with only
                // garments checked, the three slots are null, "2" and null.
                rp.setStringValue5(typeNonGarments==true?String.valueOf(1):null);
                rp.setStringValue6(typeGarments==true?String.valueOf(2):null);
                rp.setStringValue7(typeSalesDisposables==true?String.valueOf(3):null);
                // The business unit ID and the current system user ID travel with the parameters,
                // and the language code goes in string slot 8.
                rp.setNumber3Value(ABSSettings.getCurrentBusinessUnit().getID());
                rp.setNumber4Value(sysUser);
                rp.setStringValue8(language.getCode());
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // If createReportParams fails, the error is handled and the report is not printed
                // or previewed.
                long reportRunID = -1;
                try
                {
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                    return;
                }
                // The engine itself gets only the run ID and the two flags, the flags as the
                // strings "true" or "false" from String.valueOf.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(pageBreakPerCustomer));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                // The preview box picks printPreview; otherwise the report goes straight to print.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }
    }
}
