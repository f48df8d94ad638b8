/*
 * Shows a customer's weighing-category contracts in a master-detail grid and edits them through a
 * nested data-entry dialog. When populate runs, as setCustomer does, it loads the customer's
 * currency and the price and discount list priorities in force today. It then pushes them through
 * setPriceSettings into the price cell renderers and into any dialog already created, and fills
 * the grid with that customer's records. The renderers that setPriceSettings updates are built in
 * configureTable, so that must have run before a customer is populated. Deleting a record may
 * first ask for confirmation when the contract still has uninvoiced weighing tickets or delivery
 * notes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.customer.WeighingCategoryPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.sql.Date;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: WeighingCategoryPerCustomerTable</p>
 * <p>Description: This class provides information for contract for
 *                 renting textiles by weighing categories.
 */
public final class WeighingCategoryPerCustomerTable extends CustomerMasterDetailTable {
        
        /**
         * Localised strings, loaded by both constructors and also read by the nested dialog and
         * cell renderer, so it must be set before either of those is used.
         */
        ABSResourceBundle res;

        /**
         * Kept in fields so setPriceSettings can change their decimal count after configureTable
         * has created them.
         */
        private GenericPriceCellRenderer gpCellRenderer;
        private NetPriceCellRenderer npCellRenderer;

        /**
         * Decimal count of the customer's currency; with the two priority tables below it is
         * handed to each new dialog in createDataEntryDialog.
         */
        private int noOfDecimals;

        private Hashtable pricePriorities;
        private Hashtable discountPriorities;
        
        /**
         * Set by populate to whether the customer's split-invoices flag equals 1.
         */
        private boolean showInvoiceGroupingCode = false;
            

        /**
         * Standard constructor
         *
         * @param parent Parent Frame
         */
        public WeighingCategoryPerCustomerTable(Frame parent) {
                super(parent);
                
                // Create localised resource file
                res = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
                
                // Set the title of the form
                setTitle(res.getString("Title"));

                // The customer selector lists inactive customers as well, and also customers that
                // become active in future.
                srfCustomer.setFilterForActive(false);
                srfCustomer.setFilterForFutureActive(true);

                // Setup Instructions.
                srfCustomer.setShowInstructions(true, "WeighingCategoryPerCustomer");
                
        }

        /**
         * Constructor with a configuration, without the active checkbox
         */
        public WeighingCategoryPerCustomerTable (Frame parent, int config) {
            
        	super(parent, config);
        	
        	// Create localised resource file
        	res = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
        	
        	// Set the title of the form
        	setTitle(res.getString("Title"));
        	
        	// This form variant hides the only-show-active checkbox.
        	cbOnlyShowActive.setVisible(false);

        }


        /**
         * Delete selected record, asking for confirmation when there are
         * not invoiced weighing tickets or delivery notes
         *
         * @param id Long Id of the selected record
         */
        public void deleteRecord(long id) throws Exception{

            // Loads the full record so its invoice method, customer and weighing category can be
            // checked before anything is deleted.
            WeighingCategoryPerCustomer wCategCust = (WeighingCategoryPerCustomer)ProxyAppServer.getInstance().
                                getApplicationAccessMgr().genericLoad(id,WeighingCategoryPerCustomer.class);

            // Only invoice methods 2, 3 and 4 need the uninvoiced check; any other method goes
            // straight to deletion without asking.
            if( wCategCust.getInvoiceMethod() == 2 ||
                wCategCust.getInvoiceMethod() == 3 ||
                wCategCust.getInvoiceMethod() == 4 ){

            // Both lookups use the contract's customer, weighing category and invoice method; if
            // either throws, the error is handled and the method returns without deleting.
            try{
                boolean bExistsWT = ProxyAppServer.getInstance().getDeliveryMgr().
                    existsNotInvoicedWeighingTicket(wCategCust.getCustomer().getID(), wCategCust.getWeighingCategory().getID(), -1, wCategCust.getInvoiceMethod());

                boolean bExistsDN = ProxyAppServer.getInstance().getDeliveryMgr().
                    existsNotInvoicedDeliveryNote(wCategCust.getCustomer().getID(), wCategCust.getWeighingCategory().getID(), -1, wCategCust.getInvoiceMethod());

              if( bExistsWT || bExistsDN ){

                    String msg = res.getString("msgNotInvoiceCTDN1") + "\n" +
                                 res.getString("msgNotInvoiceCTDN2") + "\n" + "\n" +
                                 res.getString("msgNotInvoiceCTDN3") + " " + res.getString("msgNotInvoiceCTDN4");
                    int option = JOptionPane.showConfirmDialog(this,msg,
                                 res.getString("msgWarning"),
                                 JOptionPane.YES_NO_OPTION,
                                 JOptionPane.QUESTION_MESSAGE);

                     // JOptionPane.YES_OPTION is 0, so answering No or closing the dialog cancels
                     // the delete.
                     if( option != 0 )
                         return;
              }
            }catch(Exception exx){
                 ExceptionHandler.handle(exx);
                 return;
            }
        } //if

            // delete the contract entry
            ProxyAppServer.getInstance().getContractMgr().
                genericDelete(id,WeighingCategoryPerCustomer.class);

        }


        /**
        *	Refreshes the grid after a record has been deleted
        */
       	protected void actionsAfterDelete() {
       
       		// Reloads the rows before the base class runs its own post-delete steps.
       		actionRefreshGrid();
       	
       		super.actionsAfterDelete();
       	
       	}


        /** Get all the records and pass them to the table model
        *
        */
        public Collection getCollection(SelectionCriteria conditions) {

                try {
                        return ProxyAppServer.getInstance().getContractMgr().
                                genericGetAll(conditions,WeighingCategoryPerCustomer.class);
                }
                catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                }

                // Reached only when the load failed and the error was handled; callers then get
                // null instead of a collection.
                return null;
        }


        /**
         * Create the dialog
         *
         * @return DataEntryFormIC The dialog
         */
        protected DataEntryFormIC createDataEntryDialog()
                throws Exception{
                WeighingCategoryPerCustomerDialog dlg =
                        new WeighingCategoryPerCustomerDialog(getAccessLevel(),tableModel);

                dlg.setPriceSettings(noOfDecimals, pricePriorities, discountPriorities);

                return dlg;
        }


        /**
         * Return table model
         *
         * @return IABSTableModel The table model
         */
        protected IABSTableModel initTableModel() {
                return new WeighingCategoryPerCustomerTableModel();
        }


        /**
         * Return table column model
         *
         * @return TableColumnModel The column model
         */
        protected TableColumnModel initTableColumnModel() {

            DefaultTableColumnModel tcm = new DefaultTableColumnModel();

            // Eight fixed columns given by model index and preferred width, for example model
            // column 1 at 200 pixels.
            tcm.addColumn(new TableColumn(0,75));
            tcm.addColumn(new TableColumn(1,200));
            tcm.addColumn(new TableColumn(2,100));
            tcm.addColumn(new TableColumn(3,100));
            tcm.addColumn(new TableColumn(4,75));
            tcm.addColumn(new TableColumn(5,75));
            tcm.addColumn(new TableColumn(6,100));
            tcm.addColumn(new TableColumn(7,100));

            // The model reports -1 when it has no column for price kind 3; otherwise that column
            // is appended with a width of 75.
            if(((WeighingCategoryPerCustomerTableModel)tableModel).getPriceColumn(3)!=-1){
                tcm.addColumn(new TableColumn(
                    ((WeighingCategoryPerCustomerTableModel)tableModel).getPriceColumn(3),75));
            }

            return tcm;
        }


        /**
         * Stores the settings for dialogs created later, updates both price renderers' decimals,
         * and forwards them to the dialog if one already exists, so open and future dialogs see
         * the same values. Expects configureTable to have created the two renderers first, since
         * it dereferences them.
         */
        private void setPriceSettings(int noOfDecimals,Hashtable pricePriorities,
                                      Hashtable discountPriorities){
            this.noOfDecimals = noOfDecimals;
            this.pricePriorities = pricePriorities;
            this.discountPriorities = discountPriorities;

            gpCellRenderer.setNoOfDecimals(noOfDecimals);
            npCellRenderer.setNoOfDecimals(noOfDecimals);

            if(dataEntryDialog != null)
                ((WeighingCategoryPerCustomerDialog)dataEntryDialog).setPriceSettings(
                    noOfDecimals,pricePriorities,discountPriorities);

        }

        
        /**
         * Fixes the form on one customer: the selector shows it but is disabled, and only records
         * active today are loaded.
         */
        public void setCustomer(Customer customer){
        	
        	srfCustomer.setPersistentObject(customer);
        	srfCustomer.setEnabled(false);
        	
        	populate(customer, true);
        }

        protected void populate(Customer customer, boolean onlyShowActive){
            try {
            	
                if (customer != null) {
                	
                	// Split invoices are indicated by the value 1; any other value turns the
                	// grouping-code flag off.
                	boolean shouldSplitPerInvoiceGroupingCode = (customer.getSplitInvoices() == 1);
                	if ( showInvoiceGroupingCode != shouldSplitPerInvoiceGroupingCode ){
                		showInvoiceGroupingCode = shouldSplitPerInvoiceGroupingCode;
                	}
                	
                    long customerID = customer.getID();
                    // Today's date, converted by ABSUtil.fromDateToLong, selects the price and
                    // discount priorities in force now.
                    Date currDate = new Date(System.currentTimeMillis());
                    // Reloads the customer by ID to reach its currency, whose decimal count then
                    // drives price formatting in the grid and dialog.
                    Customer cust = (Customer)
                        ProxyAppServer.getInstance().getCustomerMgr().
                        getCustomerInfo(customerID);

                    Currency currency =  (Currency)
                        ProxyAppServer.getInstance().getCustomerMgr().genericLoad
                        (cust.getCurrency().getID(), Currency.class);

                    Hashtable pricePriorities = ProxyAppServer.getInstance().
                        getContractMgr().
                        getSpecificPriceListPriorities(customerID, ABSUtil.fromDateToLong(currDate));

                    Hashtable discountPriorities = ProxyAppServer.getInstance().
                        getContractMgr().getSpecificDiscountListPriorities(customerID, ABSUtil.fromDateToLong(currDate));

                    setPriceSettings(currency.getDecimals(),pricePriorities,discountPriorities);

                    SelectionCriteria sc = new SelectionCriteria();
                    // Every load filters by the chosen customer; the two date conditions below are
                    // added only when onlyShowActive is true.
                    sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
                    
                    // Restrict to the records active on the current date
                    if ( onlyShowActive ) {
                    	Date currentDate = new Date(System.currentTimeMillis());
                    	sc.addCondition("date_active", 5, currentDate, 9);
                    	sc.addCondition("date_inactive", 4, currentDate, 9);
                    }

                    // Price settings are applied before the rows load, so the renderers format the
                    // new rows with the currency's decimals.
                    populate(sc);
                    
                } else {
                        // Must clear the table
                        tableModel.removeAllRows();
                }
            } catch (Exception ex) {
                // Any failure in the lookups or the load is reported in an error dialog instead of
                // being thrown to the caller.
                ExceptionHandler.handleWithDialog(ex, "Error");
            }//try - catch
        }//populate method



        /**
         * Data-entry dialog built around a JWeighingCategoryPerCustomer panel; its
         * setPriceSettings passes the settings straight to that panel.
         */
        private class WeighingCategoryPerCustomerDialog extends JDataEntryDialog {

                public
                WeighingCategoryPerCustomerDialog(int accessLevel,IABSTableModel myModel)
                    throws Exception {
                        super(accessLevel, myModel);
                    // Set the title of the form
                    setTitleForm(res.getString("titleWeighing_Category_Per"));
                }

                protected JABSPresentationObject createPresentationObject() {
                        return new JWeighingCategoryPerCustomer();
                }


                public void setPriceSettings(int noOfDecimals,Hashtable pricePriorities,
                                             Hashtable discountPriorities){
                    ((JWeighingCategoryPerCustomer)absPresentationObject).
                        setPriceSettings(noOfDecimals,pricePriorities,discountPriorities);
                }


        }


        /**
         * Shows the numeric code in column 6 as a localised label: codes 1 to 4 each map to one
         * resource string, while any other value, null or non-Integer leaves the cell blank
         * because the exception is swallowed.
         */
        private class MyCellRenderer extends DefaultTableCellRenderer {
                public Component getTableCellRendererComponent(JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column) {
                    String text = "";
                    try {
                        int val = ((Integer)value).intValue();

                        if ( val==1  ) {
                            text = res.getString("lbl1Don_t_charge_based");
                        }
                        if ( val==2 ) {
                            text = res.getString("lbl2Based_on_soiled");
                        }
                        if ( val==3 ) {
                            text = res.getString("lbl3Based_on_clean");
                        }
                        if ( val==4 ) {
                            text = res.getString("rbSoilBasedOnClean");
                        }
                    } catch (Exception e) {}

                    return super.getTableCellRendererComponent(table,text,
                        isSelected,hasFocus,row,column);
                }
        }
        
        
        /**
         * The before hook can cancel the refresh entirely; the base refresh runs only when a
         * customer is selected, but the after hook runs either way once the refresh was not
         * cancelled.
         */
        public void actionRefreshGrid() {

	    	if ( !actionsBeforeRefresh() )
	    		return;
	    	
	    	if ( srfCustomer.getSelectedCustomer() != null ){
	    		super.actionRefreshGrid();
	    	}
    	
	    	actionsAfterRefresh();
    	}
        

	    protected void configureTable() {

	        // Column 7 shows amounts with a fixed two fraction digits, independent of the
	        // currency's decimals.
	        AmountCellRenderer renderer = new AmountCellRenderer();
	        renderer.setFractionDigits(2);

	        table.setCellRenderer(7, renderer);
	        table.setCellRenderer(6, new MyCellRenderer());

	        // Created here and stored so setPriceSettings can later change their decimals; the
	        // discount renderer below is not stored and receives no decimal updates.
	        gpCellRenderer = new GenericPriceCellRenderer();
	        npCellRenderer = new NetPriceCellRenderer();

	        WeighingCategoryPerCustomerTableModel wcpcTM =
	            (WeighingCategoryPerCustomerTableModel)tableModel;

	        // Each price column gets its renderer only when the model reports an index other than
	        // -1 for that price kind.
	        if(wcpcTM.getPriceColumn(1)!=-1){
	            table.setCellRenderer(wcpcTM.getPriceColumn(1),gpCellRenderer);
	        }

	        if(wcpcTM.getPriceColumn(2)!=-1){
	            table.setCellRenderer(wcpcTM.getPriceColumn(2),new GenericDiscountCellRenderer());
	        }

	        if(wcpcTM.getPriceColumn(3)!=-1){
	            table.setCellRenderer(wcpcTM.getPriceColumn(3),npCellRenderer);
	        }

	    }



}
