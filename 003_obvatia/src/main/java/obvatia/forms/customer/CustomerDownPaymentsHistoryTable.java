/*
 * Read-only grid of a customer's down payment invoice lines from a chosen start date onward. A
 * header panel shows the customer and a show-from date that defaults to two months before today,
 * and changing that date reloads the grid. getCollection sends the customer ID and the date as
 * criteria to the billing manager's getCustomerDownPaymentHistoryLines and fills the customer
 * field from the parent object. There is no data entry dialog, deleteRecord does nothing and
 * database deletion is switched off, so rows cannot be changed here.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.models.customer.CustomerDownPaymentHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerDownPaymentsHistoryTable extends JABSTablePanel implements DateChangeListener {
    /**
     * Loaded again in createHeaderPanel; Java runs this initializer only after the superclass
     * constructor returns, so code called earlier cannot rely on it.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");
    
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblShowFrom;
    private JABSDateField dfShowFrom;
    
    public CustomerDownPaymentsHistoryTable() {
        super(false, 96);
        setTitle(res.getString("titleCustomerDownPaymentsHistory"));
        setTitleVisible(false);

        setDelFromDatabase(false);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null; //no EDIT/INSERT capability
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new CustomerDownPaymentHistoryTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Shows model columns 0 to 5 and 12; columns 6 to 11 are not displayed.
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn(0,95));
        tcm.addColumn(new TableColumn(1,100));
        tcm.addColumn(new TableColumn(2,75));
        tcm.addColumn(new TableColumn(3,150));
        tcm.addColumn(new TableColumn(4,75));
        tcm.addColumn(new TableColumn(5,150));
        tcm.addColumn(new TableColumn(12,75));
        
        return tcm;
    }

    protected void configureTable() {
        // Column 4 is drawn with the amount renderer.
        table.setCellRenderer(4, 
                          new AmountCellRenderer());
    }
    
    //CUSTOM HEADER PANEL
    protected void createHeaderPanel() {
        // Reloaded here so the labels work even if this runs before the field initializer.
        res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");
        //Populate the north panel
        headerPanel = new JPanel(new BorderLayout());
        
        //Customer
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        
        //Show from
        lblShowFrom = new JLabel();
        lblShowFrom.setText(res.getString("lblShowFrom"));
        dfShowFrom = new JABSDateField();
        // Default start is today's date moved by -2 months through getDatePlusMonths.
        dfShowFrom.setDate(ABSUtil.getDatePlusMonths(new java.sql.Date(System.currentTimeMillis()), -2));
        dfShowFrom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Every date change then runs dateChanged and reloads the grid.
        dfShowFrom.addDateChangeListener(this);
        lblShowFrom.setLabelFor(dfShowFrom);
            
        ABSGridBagPanel panel = new ABSGridBagPanel();
        
        //Customer
        panel.addComponent(lblCustomer, 1,1);                
        panel.addComponent(txtCustomer, 1,2);                
        //Show from
        panel.addComponent(lblShowFrom, 2,1);                
        panel.addComponent(dfShowFrom, 2,2);                
            
        headerPanel.add(panel, BorderLayout.WEST);
    }
    
    /**
     * Reloads with the new date; an emptied date makes getCollection return null.
     */
    public void dateChanged(DateChangeEvent event) {
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Without a start date no query is made and null is returned.
        if(dfShowFrom.getSQLDate()==null) return null;
        
        Customer parent = (Customer)getParentObject();
        // A missing parent or an ID of 0 or below gives an empty list instead of a query.
        if(parent!=null && parent.getID()>0) {
            // Filled on every load from the current parent object.
            txtCustomer.setText(String.valueOf(parent.getNumber()), parent.getName());
            
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_ID", 1, new Long(parent.getID()), 9);
            sc.addCondition("showFrom", 4, dfShowFrom.getSQLDate(), 9);
            ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines = ProxyAppServer.getInstance().
                                                                                   getBillingMgr().getCustomerDownPaymentHistoryLines(sc);
            return customerDownPaymentInvLines;
        } else {
            return Collections.emptyList();
        }
    }
    
}
