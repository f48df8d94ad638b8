/*
 * Collects optional customer, product, size and date ranges plus a test-run flag, then starts the
 * scan manager's rent end date recalculation on a background thread. initializeMainPanel builds
 * the controls. The constructor then wires the product listeners, and fillDefaults checks every
 * All box, which clears and disables each range. Each All box toggles its pair of fields, and
 * product changes pass through checkStateSize, which allows a size range only when From and To
 * hold the same product. actionOk validates each unchecked range, collects the bounds and hands
 * them to MyThread, which opens a progress dialog with a callback channel before calling the
 * server.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class RecalculateEndRentDateForm extends ABSSelectionDialog{
    /**
     * The explicit null initializer runs after super(f) returns, so both the constructor and
     * initializeMainPanel load the bundle whenever they find res null.
     */
    ABSResourceBundle res = null;

    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;

    private JLabel lblFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JABSCheckBox cbAllDates;

    private JABSFaddingLabel lblMiscellaneousSelections;
    private JABSCheckBox cbTestRun;

    /**
     * Shared by the form and its MyThread: the thread's constructor assigns it, and run reads the
     * callback object back from it.
     */
    private JGenerationProgress progressDlg;

    public RecalculateEndRentDateForm(Frame f) throws Exception {
        super(f);
        // Any bundle loaded during super(f) has been reset to null by the field initializer at
        // this point, so it is loaded again before setTitle needs it. createListeners relies on
        // the product fields already existing.
        if (res == null) {
            res = ABSResourceBundle.getBundle("RecalculateEndRentDateForm_Res");
        }

        setTitle(res.getString("titleRecalculateEndRentDate"));

        createListeners();
        pack();
        setVisible(true);

        fillDefaults();
    }

    /**
     * Starts every range at All, with the test run checked. Each range is cleared and disabled
     * directly rather than through the All boxes' listeners. The product call also resets the size
     * row through checkStateSize, which leaves All sizes disabled because no product is chosen.
     */
    private void fillDefaults() {
        cbTestRun.setSelected(true);
        cbAllCustomers.setSelected(true);
        cbAllProducts.setSelected(true);
        cbAllSizes.setSelected(true);
        cbAllDates.setSelected(true);

        setCustomerSelectionEnabled(false);
        setProductSelectionEnabled(false);
        setSizeSelectionEnabled(false);
        setDateSelectionEnabled(false);
    }

    /**
     * Returns false when validation fails, and true as soon as the background job has been
     * started; it does not wait for the recalculation to finish.
     */
    public boolean actionOk() {
        if (!isValidSelections()) {
            return false;
        }

        // A range whose All box is checked keeps these markers: -1 for customers and null for
        // products, sizes and dates. They are passed to the thread unchanged.
        long minCustomer = -1;
        long maxCustomer = -1;
        String minProduct = null;
        String maxProduct = null;
        String minSize = null;
        String maxSize = null;
        Date minDate = null;
        Date maxDate = null;
        boolean isTestRun = cbTestRun.isSelected();


        // Each bound is read only when its All box is unchecked, and isValidSelections has already
        // ensured that both ends are filled and in order.
        if (!cbAllCustomers.isSelected()) {
            minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
            maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
        }
        if (!cbAllProducts.isSelected()) {
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            maxProduct = srfToProduct.getSelectedProduct().getCode();
        }
        if (!cbAllSizes.isSelected()) {
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
        }
        if (!cbAllDates.isSelected()) {
            minDate = dfFromDate.getSQLDate();
            maxDate = dfToDate.getSQLDate();
        }


        try {

            // The MyThread constructor opens the progress dialog and starts the callback thread. A
            // failure there is reported and the dialog is closed.
            MyThread mv = new MyThread(minCustomer, maxCustomer, minProduct, maxProduct, minSize, maxSize, minDate, maxDate, isTestRun);
            mv.start();

            return true;

        } catch (Exception ex) {
            // Failures while building MyThread land here; errors during the job itself are handled
            // inside run.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            return false;
        }
    }

    /**
     * Checks the ranges in screen order and stops at the first one that fails, so the user sees
     * one error message at a time, with focus on the field to fix.
     */
    private boolean isValidSelections() {
        if (!cbAllCustomers.isSelected() && !isValidCustomerSelection()) return false;
        if (!cbAllProducts.isSelected() && !isValidProductSelection()) return false;
        if (!cbAllSizes.isSelected() && !isValidSizeSelection()) return false;
        if (!cbAllDates.isSelected() && !isValidDateSelection()) return false;
        return true;
    }

    /**
     * Both ends must be filled, and the From customer number may not exceed the To number; equal
     * numbers select a single customer. For example, From 120 with To 95 fails the last check and
     * focus moves to the To field.
     */
    private boolean isValidCustomerSelection() {
        if (!srfFromCustomer.isFilled()) {
            srfFromCustomer.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFromCustomerMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!srfToCustomer.isFilled()) {
            srfToCustomer.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToCustomerMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
        Customer toCustomer = srfToCustomer.getSelectedCustomer();
        if (fromCustomer.getNumber() > toCustomer.getNumber()) {
            srfToCustomer.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToCustomerShouldBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Product codes are compared as Java strings, character by character, not as numbers. From B9
     * with To B10 is rejected because '9' sorts after '1', while From B10 with To B9 passes.
     */
    private boolean isValidProductSelection() {
        if (!srfFromProduct.isFilled()) {
            srfFromProduct.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFromProductMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!srfToProduct.isFilled()) {
            srfToProduct.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToProductMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Product fromProduct = srfFromProduct.getSelectedProduct();
        Product toProduct = srfToProduct.getSelectedProduct();
        if (fromProduct.getCode().compareTo(toProduct.getCode()) > 0) {
            srfToProduct.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToProductShouldBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Same checks as for products, applied to the size definitions' codes, so the ordering again
     * follows String.compareTo on those codes.
     */
    private boolean isValidSizeSelection() {
        if (!cmbFromSize.isFilled()) {
            cmbFromSize.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFromSizeMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!cmbToSize.isFilled()) {
            cmbToSize.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToSizeMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        SizeDefinition fromSize = (SizeDefinition)cmbFromSize.getSelectedItem();
        SizeDefinition toSize = (SizeDefinition)cmbToSize.getSelectedItem();
        if (fromSize.getCode().compareTo(toSize.getCode()) > 0) {
            cmbToSize.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToSizeShouldBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * A date field whose getSQLDate returns null counts as unfilled. The order check is left to
     * ABSUtil.compareSQLDates, and only a positive result, From after To, is rejected.
     */
    private boolean isValidDateSelection() {
        if (dfFromDate.getSQLDate() == null) {
            dfFromDate.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFromDateMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (dfToDate.getSQLDate() == null) {
            dfToDate.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToDateMustBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Date fromDate = dfFromDate.getSQLDate();
        Date toDate = dfToDate.getSQLDate();
        if (ABSUtil.compareSQLDates(fromDate, toDate) > 0) {
            dfToDate.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToDateShouldBe"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Runs on every product field event and whenever the product row is toggled. All sizes is
     * enabled only when a From product is chosen and equals the To product per Product.equals. In
     * every case the box is re-checked and both size combos are cleared and disabled, so any
     * product change discards an earlier size range.
     */
    public void checkStateSize(){
        boolean enable = srfFromProduct.isFilled() && srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct());

        cbAllSizes.setSelected(true);
        cbAllSizes.setEnabled(enable);
        setSizeSelectionEnabled(false);
    }

    /**
     * Only the two product fields registered in createListeners are handled; events from other
     * sources are ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent e){
        if(e.getSource() == srfFromProduct || e.getSource() == srfToProduct)
            checkStateSize();
    }

    /**
     * The product fields must exist before this runs; the constructor calls it after super(f) and
     * before fillDefaults.
     */
    private void createListeners() {
        srfFromProduct.addActionListener(this);
        srfToProduct.addActionListener(this);
    }

    @Override
    public void initializeMainPanel() throws Exception {
        // Loads the bundle if it is not set yet, because every label below reads from it.
        if (res == null) {
            res = ABSResourceBundle.getBundle("RecalculateEndRentDateForm_Res");
        }

        //--------------------
        // CUSTOMER SELECTION
        //--------------------
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        srfFromCustomer = new JABSCustomerSearchField();
        // Both customer fields get the same settings: marked not-null, with no filter on the
        // active flag, so both ends offer the same set of customers.
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo_Text"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All_Text"));
        // Checking All disables and clears both customer fields. Unchecking it enables them empty,
        // so new bounds must be entered.
        cbAllCustomers.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent e) {
                                                  setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
                                              }
                                          }
        );

        //--------------------
        // PRODUCT SELECTION
        //--------------------
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("FromProduct_Text"));

        srfFromProduct = new JABSProductSearchField();
        // Both product fields get identical type and search settings, so either end can hold the
        // same kinds of products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(2);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);


        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo_Text"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(2);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All_Text"));
        // Toggling the product row also resets the size row, because setProductSelectionEnabled
        // ends with checkStateSize.
        cbAllProducts.addActionListener(new ActionListener() {
                                             public void actionPerformed(ActionEvent e) {
                                                 setProductSelectionEnabled(!cbAllProducts.isSelected());

                                             }
                                         }
        );

        //--------------------
        //   SIZE SELECTION
        //--------------------
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));

        // The size combos start without a product; setSizeSelectionEnabled loads their items from
        // the chosen From product's ID.
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo_Text"));

        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);

        linkFromToField(cmbFromSize,cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("All_Text"));
        cbAllSizes.addActionListener(new ActionListener() {
                                          public void actionPerformed(ActionEvent e) {
                                              setSizeSelectionEnabled(!cbAllSizes.isSelected());

                                          }
                                      }
        );

        //--------------------
        //    DATE SELECTION
        //--------------------
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblLastIssueDate_Text"));

        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo_Text"));

        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        cbAllDates = new JABSCheckBox();
        cbAllDates.setText(res.getString("All_Text"));
        // Unchecking All fills both dates with today, so the default range covers one day.
        cbAllDates.addActionListener(new ActionListener() {
                                         public void actionPerformed(ActionEvent e) {
                                             setDateSelectionEnabled(!cbAllDates.isSelected());
                                         }
                                     }
        );        

        lblMiscellaneousSelections = new JABSFaddingLabel();
        lblMiscellaneousSelections.setText(res.getString("lblMiscellaneousSelections_Text"));

        // Its checked default is set in fillDefaults, and its value reaches the server as
        // isTestRun.
        cbTestRun = new JABSCheckBox();
        cbTestRun.setText(res.getString("cbTestRun_Text"));

        ABSGridBagPanel panelControls = new ABSGridBagPanel();

        // i is the row argument, and the i++ on the last call of each line moves to the next row.
        // This gives customers row 1, products 2, sizes 3, dates 4, the fading label 5 and the
        // test-run box 6. Within a range row, the labels sit at positions 1 and 4, the fields
        // start at 2 and 5 and span two, and All starts at 7.
        int i = 1;

        panelControls.addComponent(lblFromCustomer, i, 1);
        panelControls.addComponent(srfFromCustomer, i, 2, 2, 1);
        panelControls.addComponent(lblToCustomer, i, 4);
        panelControls.addComponent(srfToCustomer, i, 5, 2, 1);
        panelControls.addComponent(cbAllCustomers, i++, 7, 2, 1);

        panelControls.addComponent(lblFromProduct, i, 1);
        panelControls.addComponent(srfFromProduct, i, 2, 2, 1);
        panelControls.addComponent(lblToProduct, i, 4);
        panelControls.addComponent(srfToProduct, i, 5, 2, 1);
        panelControls.addComponent(cbAllProducts, i++, 7, 2, 1);

        panelControls.addComponent(lblFromSize, i, 1);
        panelControls.addComponent(cmbFromSize, i, 2, 2, 1);
        panelControls.addComponent(lblToSize, i, 4);
        panelControls.addComponent(cmbToSize, i, 5, 2, 1);
        panelControls.addComponent(cbAllSizes, i++, 7, 2, 1);

        panelControls.addComponent(lblFromDate, i, 1);
        panelControls.addComponent(dfFromDate, i, 2, 2, 1);
        panelControls.addComponent(lblToDate, i, 4);
        panelControls.addComponent(dfToDate, i, 5, 2, 1);
        panelControls.addComponent(cbAllDates, i++, 7, 2, 1);

        panelControls.addFilledComponent(lblMiscellaneousSelections, i++, 1, 8, 1, 2);

        panelControls.addComponent(cbTestRun, i++,2);

        mainPanel = panelControls;
    }


    /**
     * Disabling also clears both fields, so a later re-enable starts empty and validation requires
     * fresh values.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
    }

    /**
     * Ends with checkStateSize, so enabling or disabling the product range always resets the size
     * row to All.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }

        checkStateSize();
    }

    /**
     * Clears the combos before disabling them. Enabling refreshes both combos from the From
     * product, which is set whenever checkStateSize has enabled the All sizes box. For a product
     * with 5 sizes, From gets index 0 and To gets index 4.
     */
    private void setSizeSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);

        if (enabled) {
            cmbFromSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());
            cmbToSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());

            // Defaults to the widest range: the first size in From and the last size in To.
            // Nothing is selected if the product has no sizes.
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling clears both dates before turning the fields off; enabling sets both to the current
     * day from System.currentTimeMillis.
     */
    private void setDateSelectionEnabled(boolean enabled) {
        if (!enabled) {
            dfFromDate.clearField();
            dfToDate.clearField();
        }

        dfFromDate.setEnabled(enabled);
        dfToDate.setEnabled(enabled);

        if (enabled) {
            Date now = new Date(System.currentTimeMillis());
            dfFromDate.setDate(now);
            dfToDate.setDate(now);
        }
    }

    /**
     * Runs the recalculation off the event thread, using bounds copied from the dialog when OK was
     * pressed. It registers itself as the progress dialog's ABSProcessListener, with empty start
     * and finish callbacks.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        long minCustomer;
        long maxCustomer;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        Date minDate;
        Date maxDate;
        boolean isTestRun;

        /**
         * Runs on the caller's thread, before start. It shows a 600 by 300 progress dialog, stores
         * it in the form's progressDlg, and starts a CallbackThread tied to a CallbackObject named
         * after this thread's hash code; run later passes that object to the server.
         */
        MyThread(long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, boolean isTestRun) throws RemoteException {
            super();
            this.minCustomer = minCustomer;
            this.maxCustomer = maxCustomer;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.isTestRun = isTestRun;

            progressDlg = new JGenerationProgress(res.getString("titleRecalculateEndRentDate"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            try {
                CallbackObject callbackObj = new CallbackObject("" + hashCode());
                progressDlg.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
                callbackThread.start();
            } catch (RuntimeException e) {
                progressDlg.dispose();
                throw e;
            }
        }

        public void processStarted() {
        }

        /**
         * Converts both SQL dates to longs with ABSUtil.fromDateToLong, then calls the scan
         * manager through ProxyAppServer with the callback object held by the progress dialog.
         */
        public void run() {
            try {
                ProxyAppServer.getInstance().getScanMgr().recalculateEndDateForRent(progressDlg.getCallbackObject(),
                        minCustomer, maxCustomer,
                        minProduct, maxProduct,
                        minSize, maxSize,
                        ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate),
                        isTestRun);
            } catch(ProcessCancelledException e){

            } catch (Exception ex) {
                // Any failure other than cancellation closes the progress dialog and reports the
                // error with an empty message text; a ProcessCancelledException ends the thread
                // without a message.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, "");
            }
        }

        public void processFinished() {
        }
    }
}
