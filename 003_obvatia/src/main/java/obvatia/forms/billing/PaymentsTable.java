/*
 * Shows a customer's credit receivable transactions in a table, with a header that filters to open
 * items only or to all items from a chosen date. getCollection picks one of two billing manager
 * queries from the radio selection and the date field. populate stores the customer's
 * invoice-amount decimals in the shared decimals field before delegating, and the footer and
 * AmountCellRenderer format amounts with that value. Changing the radio choice, or pressing Enter
 * in the date field, repopulates the table. Opening a dialog disables customer selection on the
 * parent form, and closing it enables selection again.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.models.billing.PaymentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PaymentsTable extends InvoicePaymentsTable
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");     
        
    ABSRBBtnGroup rbShowFilter;
    JABSDateField dfFromDate;
    /**
     * Fraction digits for amount cells and the footer; it stays 0 until populate finds a customer
     * with an ID above zero.
     */
    int decimals;    
    
    public PaymentsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98, false);
        setTitle(res.getString("Payments"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);        
        setDisplayCounterInStatusBar(true);
	setOneFaddingLabel();            
        btnModify.setText(res.getString("btnModify_Text1"));
        btnModify.setToolTipText(res.getString("btnModify_Text1"));
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        // The text is only applied when the global toolbar-text setting is on; otherwise the
        // button keeps just its icon and tooltip.
        if (ABSSettings.isShowToolbarText())
            btnModify.setABSText();        
    }
    
    public void populateLastSelectionCriteria() 
    { 

    }
    
    protected void createHeaderPanel()
    {
        headerPanel = new JPanel(new BorderLayout());

        rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
        rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());        
        // The date field is built before the default selection is set below, so dfFromDate already
        // exists should that selection notify the listener.
        dfFromDate = new JABSDateField()
        {
            public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
            {
                // The normal binding runs first, so the field's own Delete and Enter handling has
                // already happened before the checks below.
                boolean retVal = super.processKeyBinding(ks, e, condition, pressed);
                int code = e.getKeyCode();
                // Delete key: notify listeners that the date text changed
                if (code == 127)
                {
                    // A null old value guarantees PropertyChangeSupport fires the event, and
                    // returning true reports the key as handled whatever the superclass returned.
                    firePropertyChange("text", null, "something");
                    return true;
                }
                else if (code == KeyEvent.VK_ENTER)
                {
                    // Only the key press repopulates, so one Enter stroke reloads once rather than
                    // on both press and release.
                    if (pressed == true)
                    {
                        PaymentsTable.this.populate();
                        return true;
                    }
                }
                return retVal;
            }
 
         };        
        // Option 1 ("open only") is the default, so the first load ignores the date field.
        rbShowFilter.setSelectedValue(1);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(rbShowFilter.getRBButton(1), 1,1);
        panel.addComponent(rbShowFilter.getRBButton(2), 1,2);
        panel.addComponent(dfFromDate, 1,3);
        headerPanel.add(panel, BorderLayout.WEST);
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        super.setDebitTransaction(false);
        return new LinkedTransactionsDialog(getAccessLevel(), tableModel);
    }

    /**
     * Empty, so deleting a row here removes nothing on the server.
     */
    public void deleteRecord(long id) throws Exception 
    {
    }

    protected IABSTableModel initTableModel()
    {
        return new PaymentsTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Eight columns of 80 pixels map to model indexes 0 to 7; configureTable gives 5 and 6 the
        // amount renderer.
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 80));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 80));
        return (tcm);
    }
    
    @Override
    protected void configureTable()
    {
        table.setCellRenderer(5, new AmountCellRenderer());
        table.setCellRenderer(6, new AmountCellRenderer());
    }     
    
    /**
     * Returns null when there is no billing info, no customer, a customer ID of zero or less, or
     * when the server call fails after the error is handled.
     */
    public Collection getCollection(SelectionCriteria sc)
    {
        CustomerBillingInfo cbi = (CustomerBillingInfo)getParentObject();
        if (cbi != null)
        {
            Customer cust = cbi.getCustomer();
            if (cust != null && cust.getID() > 0)
            {
                // The footer gets the decimals value that populate stored just before delegating,
                // so totals use the same precision as the cells.
                this.addFooter(new FooterAmountCellRenderer(this, decimals));
                try
                {
                    // Value 2 is the "show all from" option, which passes the date field's value
                    // as a long; any other value runs the open-items query.
                    if (this.rbShowFilter.getSelectedValue() == 2)
                        return ProxyAppServer.getInstance().getBillingMgr().getFromDateCreditARTransactions(
                            cust.getID(), ABSUtil.fromDateToLong(dfFromDate.getSQLDate()),
                            ((JCustomerFinancialDetails)getParentPresentationObject()).isAllBuSelected(), true);    
                    else
                        return ProxyAppServer.getInstance().getBillingMgr().getOpenCreditARTransactions(
                            cust.getID(), ((JCustomerFinancialDetails)getParentPresentationObject()).isAllBuSelected(), true);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                    return null;
                }
            }
            else
                return null;
        }
        else
            return null;
    }    
    
    public void populate(SelectionCriteria sc)
    {
        CustomerBillingInfo cbi = (CustomerBillingInfo)getParentObject();
        if (cbi != null)
        {
            Customer cust = cbi.getCustomer();
            if (cust != null && cust.getID() > 0)
            {
                // Decimals must be set before super.populate so the rows and footer loaded next
                // are formatted with this customer's currency precision.
                this.decimals = cust.getCurrency().getInvoiceAmountDecimals();
                super.populate(sc);
            }
            else
                tableModel.removeAllRows(); 
        }
        else
            return;
    }    

    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        CustomerBillingInfo cust = (CustomerBillingInfo)getParentObject();
        // Expects a parent object with a customer; the single print header row holds that
        // customer's number and name.
        header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"), (Long)cust.getCustomer().getNumber(),cust.getCustomer().getName()));
        return header;
    }
    
    /**
     * Radio options: value 1 shows open items only, value 2 shows everything from the date in
     * dfFromDate.
     */
    private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
    {
        ShowFilterRBBtnGroup()
        {
            if (res == null)
                res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Show_Open_Only");
            optionValues[1] = 2;
            optionText[1] = res.getString("Show_All_From"); 
        }
    }
    
    public void dialogOpened()
    {
        super.dialogOpened();
        // The parent presentation object's own parent form is cast to
        // CustomerFinancialDetailsForm, and customer selection is switched off while the dialog is
        // open.
        if (this.getParentPresentationObject() != null)
            ((CustomerFinancialDetailsForm)((CustomerFinancialDetailsForm)this.getParentPresentationObject().getParentDataEntryForm())).setCustomerSelectionEnabled(false, 2);        
    }
    
    public void dialogClosed()
    {
        super.dialogClosed();
        if (this.getParentPresentationObject() != null)
            ((CustomerFinancialDetailsForm)((CustomerFinancialDetailsForm)this.getParentPresentationObject().getParentDataEntryForm())).setCustomerSelectionEnabled(true, 2);        
        // Brings the date field's enabled state back in line with the radio choice after the
        // dialog closes, as the listener does.
        switch (rbShowFilter.getSelectedValue())
        {
            case 1:
                dfFromDate.setEnabled(false);
                break;
            case 2:
                dfFromDate.setEnabled(true);
                break;
        }
    }    
    
    private class ShowFilterChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Events from any other source are ignored.
            if (evt.getSource() == rbShowFilter)
            {
                switch (rbShowFilter.getSelectedValue())
                {
                    case 1:
                        dfFromDate.setEnabled(false);
                        populate();
                        break;
                    case 2:
                        dfFromDate.setEnabled(true);
                        // Example: on 15 February, MONTH is 1, so the else branch sets November of
                        // the previous year, then day min(15, 30) gives 15 November.
                        Calendar cal = Calendar.getInstance();
                        // default the from date to three months back
                        int currentMonth = cal.get(Calendar.MONTH);
                        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                        // Moving to day 1 before shifting the month keeps a lenient Calendar from
                        // rolling past the end of a shorter month; the real day is restored below.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        if ((currentMonth - 3) >= 0)
                            cal.add(Calendar.MONTH, -3);
                        else
                        {
                            int currentYear = cal.get(Calendar.YEAR);
                            cal.set(Calendar.MONTH, (currentMonth + 12) - 3);
                            cal.set(Calendar.YEAR, currentYear - 1);                            
                        }
                        // Clamps the original day to the target month's length, e.g. 31 May minus
                        // three months gives min(31, 28) = 28 February in a non-leap year.
                        cal.set(Calendar.DAY_OF_MONTH, Math.min(currentDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        dfFromDate.setDate(new java.sql.Date(cal.getTime().getTime()));
                        populate();
                        break;
                }
            }
        }
    }    
    
    class AmountCellRenderer extends DefaultTableCellRenderer
    {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
            // Amounts are right-aligned, and a null value becomes an empty cell with no tooltip.
            setHorizontalAlignment(SwingConstants.RIGHT);
            if(value == null)
            {
                Component comp = super.getTableCellRendererComponent(table,"", isSelected, hasFocus, row, col);
                setToolTipText(null);
                return comp;
            }
            else
            {
                // Non-null values in these columns must be Doubles, or the cast throws.
                Double amount = (Double)value;
                NumberFormat numberFormat = NumberFormat.getInstance();
                // Equal minimum and maximum fraction digits give exactly decimals places, e.g.
                // with 2, 1234.5 shows as 1,234.50 under a locale like US English.
                numberFormat.setMaximumFractionDigits(decimals);
                numberFormat.setMinimumFractionDigits(decimals);                        
                Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
                return comp;
            }
	}        
    } 
}
