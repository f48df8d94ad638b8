/*
 * Shows a contract customer's purchase orders in a read-only table and colours the expiration date
 * and invoiced amount cells by how close each order is to its limits. The constructor takes the
 * customer and contract customer from the parent form, or the setters supply them later.
 * getCollection returns the contract customer's order list, and populate pushes a ready list
 * straight into the model. configureTable fits two inner renderers. Each renderer maps the view
 * row to its model row and reads other model columns of that row, including columns 6 and 7, which
 * the column model never displays. Deleting does nothing, and no entry dialog is created.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.ContractPOCustomerTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPOCustomerTable
    extends JABSTablePanel
{

    /**
     * Resource bundle that supplies the panel title.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle(
        "ContractPOCustomer_Res");

    private Customer customer;
    private ContractCustomer contractCustomer;

    /**
     * constructor for ContractPOCustomerTable
     * @param parentDataEntryForm JABSPresentationObject
     */
    public ContractPOCustomerTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 96);

        this.setTitle(res.getString("title"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
        // Both fields are filled only for this parent type. With any other parent they stay null
        // until the setters run, and until then getCollection returns null.
        if(parentDataEntryForm instanceof JContractPurchaseOrdersCustomer)
        {
            customer =
                ( (JContractPurchaseOrdersCustomer) parentDataEntryForm).
                getCustomer();

            contractCustomer =
                ( (JContractPurchaseOrdersCustomer) parentDataEntryForm).
                getContractCustomer();
        }
    }
    public void populate(ArrayList data){
        // Casts the model created by initTableModel, so that model must extend
        // ABSPOChildTableModel or this throws ClassCastException.
        ABSPOChildTableModel poChildTM=(ABSPOChildTableModel)tableModel;
       poChildTM.populate(data);

    }

    /**
     * getCollection
     *
     * @param sc SelectionCriteria
     * @return Collection
     * @throws Exception
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // The selection criteria are ignored. The rows are exactly the contract customer's current
        // order list.
        if(contractCustomer != null)
        {
            return contractCustomer.getContractPOCustomerList();
        }
        else
        {
            return null;
        }
    }

    /**
     * deleteRecord
     *
     * @param id long
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception
    {
    }

    /**
     * createDataEntryDialog
     *
     * @return DataEntryFormIC
     * @throws Exception
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // Returning null means there is no entry dialog for adding or editing rows.
        return null;
    }

    /**
     * initTableModel
     *
     * @return IABSTableModel
     */
    protected IABSTableModel initTableModel()
    {
        return new ContractPOCustomerTableModel();
    }

    /**
     * initTableColumnModel
     *
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel()
    {
        // Only model columns 0 to 4 are shown, 625 pixels wide in total. The renderers still read
        // model columns 6 and 7 through the model.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));

        return tcm;
    }

    /**
     * setCustomer
     *
     * @param customer Customer
     */
    public void setCustomer(Customer customer)
    {
        this.customer = customer;
    }

    /**
     * setContractCustomer
     *
     * @param contractCustomer ContractCustomer
     */
    public void setContractCustomer(ContractCustomer contractCustomer)
    {
        this.contractCustomer = contractCustomer;
    }

    /**
     * getCustomer
     *
     * @return Customer
     */
    public Customer getCustomer()
    {
        return customer;
    }

    /**
     * getContractCustomer
     *
     * @return ContractCustomer
     */
    public ContractCustomer getContractCustomer()
    {
        return contractCustomer;
    }

    /**
     * configureTable
     */
    protected void configureTable()
    {
        // Both renderers depend on ContractPOCustomerTableModel keeping its column order: 2
        // expiration date, 3 order value, 4 invoiced amount, 6 warn percentage, 7 warn days.
        table.setCellRenderer(2, new ContractPoExpirationDateCellRenderer()); //Expiration Date
        table.setCellRenderer(4, new ContractPoInvoicedAmountCellRenderer()); //Invoiced Amount
    }

    /**
     * Colours the invoiced amount cell. It is red when the amount exceeds the order value or the
     * expiration date has passed. It is yellow when the percentage or day warning is reached, and
     * white or alternating otherwise.
     */
    class ContractPoInvoicedAmountCellRenderer
        extends DefaultTableCellRenderer
        implements IABSColourCellRenderer
    {

        public ContractPoInvoicedAmountCellRenderer()
        {
        }

        /**
         * getTableCellRendererComponent
         *
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param hasFocus boolean
         * @param row int
         * @param col int
         * @return Component
         */
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // A null value, or a table that is not a JABSTable, gets an empty cell with the
            // ordinary or selection background and none of the warning colours.
            JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;
            if(value == null || absTable == null)
            {
                Component comp = super.getTableCellRendererComponent(table, null,
                    isSelected, hasFocus, row, col);
                comp.setBackground( (isSelected) ? table.getSelectionBackground() :
                                   table.getBackground());
                return comp;
            }
            else
            {
                // Model reads use the converted model row, so a sorted view still gets the right
                // data. The row % 2 alternation further down uses the view row, so the stripes
                // follow the displayed order.
                int modelRow = absTable.convertViewRowToModelRow(row);

                // Reads the invoiced amount again from the model rather than using the passed
                // value.
                Object rowData = ( (ABSPOChildTableModel) getTableModel()).getValueAt(modelRow,
                    4);

                Component comp = super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, col);

                //get the 4 offending columns for the operation below
                Double warnPercentage = (Double) ( (ABSPOChildTableModel) getTableModel()).
                    getValueAt(
                    modelRow, 6);
                // Precondition: columns 2, 3, 6 and 7 must be non-null for any row with an amount.
                // The expiration date is dereferenced at once, and the other values are unboxed in
                // the test below.
                Double contractPOvalue = (Double) ( (ABSPOChildTableModel)
                    getTableModel()).getValueAt(modelRow, 3);
                Integer warnDays = (Integer) ( (ABSPOChildTableModel) getTableModel()).
                    getValueAt(modelRow, 7);
                LocalDate expirationDate = ( (Date) ( (ABSPOChildTableModel)
                    getTableModel()).getValueAt(modelRow, 2)).toLocalDate();

                // Example: value 1000, invoiced 850, warn 80 %, expiring in 30 days, warnDays 10.
                // 850 is not over 1000 and 30 ≥ 0, so the inner test runs, and 85 % ≥ 80 gives
                // yellow. With 1200 invoiced, or an expiration date of yesterday (−1 days), the
                // cell is red.
                if(rowData != null)
                {
                    //If there is a contractPO over the limit WARN in RED
                    if(!( ( (Double) rowData).doubleValue() > contractPOvalue.doubleValue()) && ChronoUnit.DAYS.between(LocalDate.now(), expirationDate) >= 0)
                    {
                        //if the invoiced amount reaches warnPercentage (when over 0) or the expiration date is within warnDays
                        if(((contractPOvalue.doubleValue()!=0) &&
                             ((((Double) rowData).doubleValue()/contractPOvalue.doubleValue())*100 >= warnPercentage.doubleValue())&& (warnPercentage.doubleValue()>0))
                           || ChronoUnit.DAYS.between(LocalDate.now(), expirationDate)<= warnDays)
                        {
                            // A zero order value skips the percentage test so nothing is divided
                            // by zero. A warn percentage of 0 or less turns the percentage warning
                            // off, but the day test can still give yellow. A date expiring today
                            // is 0 days away, which is ≤ any non-negative warnDays.
                            comp.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
                        }
                        else //ok
                        {
                            comp.setBackground(Color.WHITE);
                            // Even view rows get the alternate table colour, so the stripes match
                            // the rest of the grid.
                            if(row % 2 == 0)
                            {
                                comp.setBackground(ABSStyleProperties.
                                    tableAlternateColor);
                            }
                        }
                    }
                    else //red. Over the PO value or the expiration date has passed
                    {

                        comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    }
                }
                else
                {
                    // A null amount gets plain white, without the alternating colour.
                    comp.setBackground(Color.WHITE);
                }
                // Selected rows keep the warning background rather than the selection colour. Only
                // the text is forced black so it stays readable.
                if(isSelected)
                {
                    comp.setForeground(Color.BLACK);
                }
                setOpaque(true); //MUST do this for background to show up.
                return comp;
            }
        }

    }

    /**
     * Colours the expiration date cell. It is red once the date has passed, yellow when the date
     * falls within warnDays of today, and white or alternating otherwise.
     */
    class ContractPoExpirationDateCellRenderer
        extends DefaultTableCellRenderer
        implements IABSColourCellRenderer
    {

        /**
         * ContractPoExpirationDateCellRenderer
         */
        public ContractPoExpirationDateCellRenderer()
        {
        }

        /**
         * getTableCellRendererComponent
         *
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param hasFocus boolean
         * @param row int
         * @param col int
         * @return Component
         */
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // The date is taken again on every paint, so colours change as days pass without a
            // reload.
            java.sql.Date sysDate = new java.sql.Date(System.currentTimeMillis());
            JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;
            if(value == null || absTable == null)
            {
                Component comp = super.getTableCellRendererComponent(table, null,
                    isSelected, hasFocus, row, col);
                comp.setBackground( (isSelected) ? table.getSelectionBackground() :
                                   table.getBackground());
                return comp;
            }
            else
            {
                int modelRow = absTable.convertViewRowToModelRow(row);

                // The expiration date is read from model column 2 of the converted model row.
                Object rowData = ( (ABSPOChildTableModel) getTableModel()).getValueAt(modelRow,
                    2);

                Component comp = super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, col);

                // Warn days come from model column 7, which is not displayed. They are unboxed in
                // the yellow test, so a null there throws for any row with a date.
                Integer warnDays = (Integer) ( (ABSPOChildTableModel) getTableModel()).
                    getValueAt(
                    modelRow, 7);

                if(rowData != null)
                {
                    //If the expiration date has passed WARN in RED
                    if(ABSUtil.compareSQLDates(sysDate, (java.sql.Date) rowData) > 0)
                    {
                        comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    }
                    else
                    {
                        // Example: warnDays 10 and expiration in 7 days. The date has not passed,
                        // and today plus 10 days is on or after it, so the cell is yellow. With
                        // expiration in 20 days it falls through to white or alternating.
                        if(ABSUtil.compareSQLDates(ABSUtil.getDatePlusDays(sysDate, warnDays.intValue()),
                                                        (java.sql.Date) rowData) >=
                           0)
                        {
                            comp.setBackground(ABSStyleProperties.
                                NEW_YELLOW_COLOR);
                        }
                        else //ok
                        {
                            comp.setBackground(Color.WHITE);
                            if(row % 2 == 0)
                            {
                                comp.setBackground(ABSStyleProperties.
                                    tableAlternateColor);
                            }
                        }

                    }
                }
                else
                {
                    // A null date gets plain white, without the alternating colour.
                    comp.setBackground(Color.WHITE);
                }
                if(isSelected)
                {
                    comp.setForeground(Color.BLACK);
                }
                setOpaque(true); //MUST do this for background to show up.
                return comp;
            }
        }
    }
}
