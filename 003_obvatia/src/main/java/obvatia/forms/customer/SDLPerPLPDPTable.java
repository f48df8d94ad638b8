/*
 * Lists a customer product list's standard delivery lines, built on StandardDeliveryHistoryTable
 * with distribution point, delivery scheme, date, total, seven product-quantity columns (model 6
 * to 12) and a flat charge. setNoOfCP drops or restores the first two columns and the add and
 * delete buttons, depending on how many points there are. setProductListPerCustomer shows the flat
 * charge column and the rent total only for billing method 1. A footer recomputes per-column
 * totals on every table change. A checkbox switches the model to active lines only. Edit dialogs
 * get the product list, its presentation object and, with several points, the selected row's
 * distribution point and standard delivery.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.SDLPerPLPDPTableModel;
import obvatia.models.customer.StandardDeliveryHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SDLPerPLPDPTable extends StandardDeliveryHistoryTable
{
    ABSResourceBundle res;

    protected JCheckBox cbOnlyShowActive;

    private DayComboBox cmbDay;

    private ProductListPerCustomer plpc;

    private JABSRedisplayField[] txtSumQty;

    private JABSRedisplayField txtSumRentQty;

    private int noOfCP;

    private boolean fromPLPC;

    private JABSPresentationObject plpcPresentation;

    /**
     * Delegates with fromPLPC set to false.
     */
    public SDLPerPLPDPTable()
    {
        this(false);
    }

    /**
     * tableChanged is called once so the footer totals are filled from the start; it returns early
     * if the footer does not exist yet.
     */
    public SDLPerPLPDPTable( boolean fromPLPC )
    {
        super(null, 7, true);
        this.fromPLPC = fromPLPC;
        tableChanged(null);
    }

    /**
     * The superclass creates sdhDlg, and this method then configures it. With more than one point,
     * the dialog is given the selected row's line: that line's distribution point when it has a
     * product list per distribution point, otherwise dip, plus its standard delivery. Database
     * access in the dialog is enabled only when the product list's ID is not -1.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        super.createDataEntryDialog();
        sdhDlg.setProductListPerCustomer(plpc);
        if (noOfCP > 1)
        {
            int row = table.getSelectedRow();
            int modelRow = table.convertViewRowToModelRow(row);
            StandardDeliveryLine sdl = (StandardDeliveryLine) getTableModel()
                    .getObjectAt(modelRow);

            sdhDlg.setDistributionPointAndStandardDelivery(
                    sdl.getProductListPerDistrPoint() != null ? sdl.getProductListPerDistrPoint().getDistributionPoint() : dip,
                    sdl.getStandardDelivery());
        }
        if (plpc != null)
            sdhDlg.setDbAccessEnabled(plpc.getID() != -1);

        sdhDlg.setUseFromPLPC(true);
        sdhDlg.setPlpcPresentation(this.plpcPresentation);

        return sdhDlg;
    }

    /**
     * plpc must not be null, because it is dereferenced below. An already created dialog is
     * updated straight away, and dialogs created later pick the list up in createDataEntryDialog.
     */
    public void setProductListPerCustomer(ProductListPerCustomer plpc)
    {
        this.plpc = plpc;
        if (sdhDlg != null)
        {
            sdhDlg.setProductListPerCustomer(plpc);
            sdhDlg.setDbAccessEnabled(plpc.getID() != -1);
            sdhDlg.setUseFromPLPC(true);
        }

        // Col 5 is dropped unless BillingMethod is 1 and added when set to 1
        java.util.Enumeration enum1 = this.table.getColumnModel().getColumns();
        boolean bExists = false;
        while (enum1.hasMoreElements())
        {
            TableColumn tc = (TableColumn) enum1.nextElement();
            if (tc.getModelIndex() == 5)
            {
                if (plpc.getBillingMethod() == 1)
                {
                    bExists = true;
                }
                else
                {
                    this.table.getColumnModel().removeColumn(tc);
                }
            }
        }
        // A restored flat charge column is appended as the last view column.
        if (!bExists && plpc.getBillingMethod() == 1)
        {
            //-- add the last column
            this.table.getColumnModel().addColumn(
                    this.table.getDataModelColumn(5));
        }

        this.txtSumRentQty.setVisible(plpc.getBillingMethod() == 1);
    }
    
    /**
     * Deletes the line on the application server through the contract manager, by its ID.
     */
    public void deleteRecord (long id) throws Exception
    {
        ProxyAppServer.getInstance().getContractMgr().deleteStandardDeliveryLine(
                id);
    }

    /**
     * With exactly one point, model columns 0 and 1 are removed and the buttons are shown.
     * Otherwise, if neither column is present, both are re-added at the front. Adding column 0 and
     * moving it to index 0, then adding column 1 and moving it to index 0, gives the view order 1,
     * 0, then the rest.
     */
    public void setNoOfCP(int noOfCP)
    {
        this.noOfCP = noOfCP;
        setToolBarVisible(noOfCP == 1);
        //if no of cp is 1, drop DistrPoint and StandardDelivery columns
        if (noOfCP == 1)
        {
            java.util.Enumeration enum1 = this.table.getColumnModel()
                    .getColumns();
            while (enum1.hasMoreElements())
            {
                TableColumn tc = (TableColumn) enum1.nextElement();
                if ((tc.getModelIndex() == 0) || (tc.getModelIndex() == 1))
                {
                    this.table.getColumnModel().removeColumn(tc);
                    // Restarts the enumeration after each removal, so the loop walks the column
                    // model as it stands after the change.
                    enum1 = this.table.getColumnModel().getColumns();
                }
            }
        }
        else
        {
            java.util.Enumeration enum1 = this.table.getColumnModel().getColumns();
            boolean bExist = false;

            while (enum1.hasMoreElements() && !bExist)
            {
                TableColumn tc = (TableColumn) enum1.nextElement();
                if ((tc.getModelIndex() == 0) || (tc.getModelIndex() == 1))
                {
                    bExist = true;
                }
            }
            if (!bExist)
            {
                this.table.getColumnModel().addColumn(this.table.getDataModelColumn(0));
                this.table.moveColumn(this.table.getColumnCount() - 1, 0);

                this.table.getColumnModel().addColumn(this.table.getDataModelColumn(1));
                this.table.moveColumn(this.table.getColumnCount() - 1, 0);
            }
        }
    }

    /**
     * Add and delete are shown and enabled only with exactly one point and access level 0. Modify
     * is enabled at level 0 whatever the point count. The parameter only hides the footer;
     * setNoOfCP passes noOfCP == 1, so totals show only when there are several points.
     */
    public void setToolBarVisible(boolean visible)
    {
        //-- no ADD and DEL unless no of cp is 1
        btnAdd.setEnabled(noOfCP == 1 && getAccessLevel() == 0);
        btnAdd.setVisible(noOfCP == 1 && getAccessLevel() == 0);

        btnModify.setEnabled(getAccessLevel() == 0);

        btnDelete.setEnabled(noOfCP == 1 && getAccessLevel() == 0);
        btnDelete.setVisible(noOfCP == 1 && getAccessLevel() == 0);
        cbOnlyShowActive.setVisible(true);
        addToolPanel.setVisible(true);
        footerPanel.setVisible(!visible);
    }

    protected IABSTableModel initTableModel()
    {
        return new SDLPerPLPDPTableModel();
    }

    /**
     * View order is 0, 1, 2, 3, then 6 to 12, then 5. Model index 4 gets no column.
     */
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75)); // Distr Point
        tcm.addColumn(new TableColumn(1, 90)); // DelScheme
        tcm.addColumn(new TableColumn(2, 75)); // Date
        tcm.addColumn(new TableColumn(3, 100)); // Total Qty
        for (int i = 0; i < 7; i++)
        {
            tcm.addColumn(new TableColumn(6 + i, 35)); // Number of products
        }
        tcm.addColumn(new TableColumn(5, 55)); // Flat Charge

        return tcm;
    }

    /**
     * createFooterPanel reads res, so this must run before it. Selecting the checkbox after
     * attaching its listener pushes the initial active-only setting into the model.
     */
    protected void createAddToolPanel()
    {
        res = ABSResourceBundle.getBundle("StandardDelivery_Res");
        addToolPanel = new JPanel();

        cbOnlyShowActive = new JCheckBox(res.getString("Show_Active_Only"));
        cbOnlyShowActive.addItemListener(new MyItemListener());
        cbOnlyShowActive.setSelected(true);

        addToolPanel.add(cbOnlyShowActive);
    }


    /**
     * One number editor is shared by the seven quantity columns. The table is sorted by its first
     * three columns, and column resizing is turned off.
     */
    protected void configureTable()
    {
        NumberCellEditor nce = NumberCellEditor
                .createNumberCellEditor(5);
        for (int i = 0; i < 7; i++)
        {
            table.setCellEditor(6 + i, nce);
        }
        table.getTableHeader().setResizingAllowed(false);

        table.addSortCriteria(0, true, false);
        table.addSortCriteria(1, true, false);
        table.addSortCriteria(2, true, false);
    }

    /**
     * In mode 1 rows do not open the edit dialog.
     */
    protected void openDialogFromExistingRow(int mode) throws Exception
    {
        if (getMode() == 1)
            return;
        super.openDialogFromExistingRow(mode);

    }

    /**
     * Builds seven right-aligned total fields (alignment 4 is SwingConstants.RIGHT) followed by a
     * rent total field. A strut of getHorizontalStrutWidth() pixels pushes the totals toward the
     * quantity columns.
     */
    protected void createFooterPanel()
    {
        footerPanel = new JPanel();
        JLabel lblTotals = new JLabel();
        lblTotals.setText(res.getString("lblTotals_Text"));
        txtSumQty = new JABSRedisplayField[7];
        for (int i = 0; i < 7; i++)
        {
            txtSumQty[i] = new JABSRedisplayField();
            txtSumQty[i].setHorizontalAlignment(4);
            txtSumQty[i].setPreferredSize(new java.awt.Dimension(31, 19));
        }
        txtSumRentQty = new JABSRedisplayField();
        txtSumRentQty.setHorizontalAlignment(4);
        txtSumRentQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        footerPanel.add(lblTotals);
        footerPanel.add(Box.createHorizontalStrut(getHorizontalStrutWidth()));
        for (int i = 0; i < 7; i++)
        {
            footerPanel.add(txtSumQty[i]);
        }
        footerPanel.add(txtSumRentQty);
    }

    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
        // The constructor and the superclass can reach this before the footer exists, so the
        // totals are skipped until it is built.
        if (footerPanel == null)
            return;

        for (int i = 0; i < 7; i++)
        {
            // Totals are of the rows this table shows, e.g. only the active lines.
            txtSumQty[i].setText("" + StandardDeliveryHistoryTableModel.getSumDelAmount(tableModel, i));
        }
        txtSumRentQty.setText("" + StandardDeliveryHistoryTableModel.getSumFixRentQty(tableModel));
    }

    protected int getHorizontalStrutWidth()
    {
        return 265;
    }

    /**
     * In mode 1 the dialog's save and exit buttons are enabled as soon as it opens.
     */
    protected void addAction()
    {
        super.addAction();
        if (sdhDlg.getMode() == 1)
        {
            sdhDlg.enableSaveExitButtons(true);
        }
    }

    public void setPlpcPresentation(JABSPresentationObject plpcPresentation)
    {
        this.plpcPresentation = plpcPresentation;
    }

    public JABSPresentationObject getPlpcPresentation()
    {
        return this.plpcPresentation;
    }

    /**
     * Every toggle of the checkbox re-filters the model to active lines or to all lines.
     */
    private class MyItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            ((SDLPerPLPDPTableModel) tableModel)
                    .setOnlyShowActive(cbOnlyShowActive.isSelected());
        }
    }
}
