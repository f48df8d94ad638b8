/*
 * Presents a dialog for choosing a stockroom, a product code range and a date range, checks the
 * input, and prints or previews the stock movements report on a background thread.
 * initializeMainPanel loads the resource bundle, builds and lays out the widgets, and then applies
 * the defaults. actionOk validates the choices and works out a language code. It then hands plain
 * copies of all values to MyThread, which sets the report parameters and sends the report to the
 * printing engine. Because the thread keeps its own copies, it does not read the dialog's widgets
 * after it starts.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.product.JABSProductSearchField;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportStockMovementsForm extends ABSReportFormSelectionDialog
{
    /**
     * Assigned only in initializeMainPanel, so every getString call, including the title in the
     * constructor, needs that method to have run first.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblStockroom;
    private StockRoomComboBox cmbStockroom;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromDate;
    private JABSDateField dfFromDate;
    private JLabel lblToDate;
    private JABSDateField dfToDate;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Report definition name passed to ReportEngineNew by the worker thread.
     */
    private static final String reportName = "StockMovements.rpt";

    public ReportStockMovementsForm(Frame f) throws Exception
    {
        super(f);
        // Works only if res was already assigned by initializeMainPanel during super(f); otherwise
        // this line would fail on a null bundle.
        setTitle(res.getString("titleStockMovements"));
    }

    /**
     * Runs at the end of initializeMainPanel, once every widget exists. It picks the first
     * stockroom the current user may service, starts with all products, and turns on both the
     * selections and preview options.
     */
    private void fillDefaults()
    {
        cmbStockroom.refreshServicedByUserGroup(ProxyAppServer.getInstance().getCurrentSysUserID());
        // The size check avoids selecting index 0 on an empty list; with no stockroom selected,
        // actionOk later rejects the dialog.
        if (cmbStockroom.getDataArray().size() > 0)
        {
            cmbStockroom.setSelectedIndex(0);
        }
        cbAllProducts.setSelected(true);
        // Must follow the checkbox change, because the checkbox's action listener does not fire on
        // programmatic setSelected.
        setProductSelectionEnabled(false);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Disabling also clears both product fields. A hidden range from an earlier choice therefore
     * does not reappear when the All box is unticked again.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            srfFromProduct.setPersistentObject(null);
            srfToProduct.setPersistentObject(null);
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * Fills mainPanel for the base dialog and must assign res before any label text is read.
     */
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportStockMovementsForm_Res");

        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("Stockroom"));
        cmbStockroom = StockRoomComboBox.createComboBox();
        cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbStockroom.setNotNull(true);

        // Only products that record passive stock
        SelectionCriteria sc = new SelectionCriteria();
        // The same criteria object is shared by both product search fields. Changing it affects
        // both the lower and upper bound lookups.
        sc.addCondition("recordPassiveStock", 1, "Y",
            9);

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1,
            2, 4,
            3);
        srfFromProduct.setAdditionalSelectionCriteria(sc);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1,
            2, 4,
            3);
        srfToProduct.setAdditionalSelectionCriteria(sc);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Links the fields as a from/to pair, the same way the date fields are linked below.
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ticking All disables and clears the range fields, and unticking enables them.
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("From_Date"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("to"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        linkFromToField(dfFromDate, dfToDate);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        mainPanel = new ABSGridBagPanel();

        // Each row index is post-incremented on the last component of that row. For example, the
        // stockroom row uses 1, the product row 2, the date row 3, the heading 4 and the
        // checkboxes 5.
        int line = 1;
        mainPanel.addComponent(lblStockroom, line, 1);
        mainPanel.addComponent(cmbStockroom, line++, 2, 3, 1);
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, line,5);
        mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromDate, line, 1);
        mainPanel.addComponent(dfFromDate, line, 2, 3, 1);
        mainPanel.addComponent(lblToDate, line,5);
        mainPanel.addComponent(dfToDate, line++, 6, 3, 1);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
        mainPanel.addComponent(cbSelections, line, 2, 2, 1);
        mainPanel.addComponent(cbPreview, line++, 6, 2, 1);

        fillDefaults();
    }

    /**
     * Returns false and shows an error for the first invalid field, checked in display order. It
     * returns true as soon as the report thread has started, before the report is filled or
     * printed.
     */
    public boolean actionOk()
    {
        Date minDate = null;
        Date maxDate = null;

        if (cmbStockroom.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgStockroom"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        long stockroom = ((StockRoom) cmbStockroom.getSelectedItem()).getID();
        String minProduct, maxProduct;
        if (!cbAllProducts.isSelected())
        {
            if (srfFromProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            // Compares codes as strings, so "A100" before "A099" is rejected. Equal codes are
            // allowed and select a single product.
            if (minProduct.compareTo(maxProduct) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With All ticked, the selected products are ignored. The report instead gets a wide
            // code range from a single space up to a run of Z characters.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        // The null check uses getDate, but the value passed on comes from getSQLDate.
        if (dfFromDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDate = dfFromDate.getSQLDate();
        if (dfToDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("Maximum_Date_should"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDate = dfToDate.getSQLDate();
        // Equal dates pass, so a one-day range is accepted.
        if (minDate.compareTo(maxDate) > 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should_"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        Language language = null;
        // Uses the user's current language when it translates descriptions, and otherwise the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        {
          language = ABSSettings.getCurrentLanguage();
        }
        else
        {
          language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        // Reloads the language through the customer manager to get its code. If the load throws,
        // the exception is dropped and the language from the settings is used unchanged.
        try
        {
          language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
              language.getID(), Language.class);
        }
        catch (Exception ex)
        {
        }
        String languageCode = language.getCode();

        // multi-threading for filling the report
        try
        {
            // The constructor declares RemoteException, so it sits inside the try. Any failure to
            // create or start the thread is reported and keeps the dialog open by returning false.
            MyThread t = new MyThread(stockroom, minProduct, maxProduct, minDate, maxDate,
                selections, preview, languageCode);
            t.start();
            return true;
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return false;
        }
    }

    //multi-threading
    private class MyThread extends Thread
    {
        long stockroom;
        String minProduct;
        String maxProduct;
        java.sql.Date minDate = null;
        java.sql.Date maxDate = null;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread(long stockroom, String minProduct, String maxProduct, Date minDate, Date maxDate,
            boolean selections, boolean preview, String languageCode) throws RemoteException
        {
            super();
            // As a daemon, this thread does not keep the JVM alive, so a print still running at
            // exit can be cut off.
            setDaemon(true);
            this.stockroom = stockroom;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Errors here go to ExceptionHandler and cannot change the result that actionOk already
         * returned.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_STOCKROOM_ID}", String.valueOf(stockroom)); //$NON-NLS-1$
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct)); //$NON-NLS-1$
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct)); //$NON-NLS-1$
                // java.sql.Date's string form is yyyy-mm-dd, so the report receives the dates in
                // that fixed format, whatever the user's locale.
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate)); //$NON-NLS-1$
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate)); //$NON-NLS-1$
                // The boolean flag is passed as the text "true" or "false".
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections)); //$NON-NLS-1$
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode)); //$NON-NLS-1$
                // The preview checkbox decides between sending the report straight to the printer
                // and opening a preview first.
                if (!preview)
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }
        }
    }
}
