/*
 * Price field for budget protection prices of one product list per customer, at either customer or
 * contract level. A non-null contract switches the save, refresh, create and delete paths to their
 * contract branch. Saving sends the edited list to the contract manager and then fetches today's
 * valid price for display. For a product list with ID -1, nothing is sent and the current price is
 * picked locally from the list. refresh reloads the data of the modal price-table dialog that
 * initDialogs builds, and closing that dialog calls refresh again.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;

public class JBudgetProtectionPriceField extends JGenericPriceField {    
    
    /**
     * Null means customer-level pricing; once set, isForContract is true and the contract-level
     * manager calls use this contract's ID.
     */
    public Contract contract;
    
    /**
     * Creates a budget protection price field of the given price type
     */
    public JBudgetProtectionPriceField(int type) {
        // Only the price type is chosen by the caller; the other two superclass arguments are
        // fixed.
        super(type, 1, null); 
    }   
   
    public void saveChanges(ArrayList pricesToSave) throws Exception {   
    	
    	// Today's date is taken once and used both to pick the current price and to query the
    	// server, so every step of the save works on the same day.
    	Date currDate = new Date(System.currentTimeMillis());
    	
    	// A parentID of 0 leaves the parent object's own ID untouched; any other value overrides
    	// it before the level-specific save reads it.
    	if (parentID != 0) {
    		((PersistentObject)parentPO).setID(parentID);
    	}   	    	
    	    	                 
        // The parent is cast to ProductListPerCustomer; its customer, product and size definition
        // feed the price lookups.
        ProductListPerCustomer plpc = (ProductListPerCustomer)parentPO;			          				
		
		if (isForContract())
			saveContractBgProtectionPrices(pricesToSave, currDate, plpc);
		else
			saveCustomerBgProtectionPrices(pricesToSave, currDate, plpc);
		
        // genericPrice, as left by the branch above, is recorded on the parent as its current
        // price for this type.
        parentPO.setCurrentPrice(type, genericPrice);
    }
    
	private void saveCustomerBgProtectionPrices(
		ArrayList pricesToSave,
		Date currDate,
		ProductListPerCustomer plpc)
		throws ServerArchipelException {
		
		// ID -1 marks a product list that is not yet stored; only a stored list has its prices
		// sent to the server at this point.
		if (((PersistentObject)parentPO).getID() != -1) {
			// for Customer level:
			ProxyAppServer.getInstance().getContractMgr().saveAllCustomerPrices(
				type,
				(PersistentObject) parentPO,
				pricesToSave);

			shouldRefresh = true;
			
			// After the save, the budget price valid on today's date is fetched for this list's
			// customer, product and size definition.
			GenericPrice gp = ProxyAppServer.getInstance().getContractMgr().findBudgetPrice(
					plpc.getCustomerID(), 
					plpc.getProduct().getID(), 
					plpc.getSizeDefinition().getID(), 
					priceComponent, 
					ABSUtil.fromDateToLong(currDate));
					
			setGenericPrice(gp);
		} else {
			// for new product lists
			GenericPrice currPrice = genericPrice;
			// An unsaved list keeps its prices on the parent object, to be transferred with the
			// list's first save.
			parentPO.setAllPrices(type, pricesToSave);
			if (pricesToSave != null && pricesToSave.size() > 0) {
				Iterator it = pricesToSave.iterator();
				while (it.hasNext()) {
					GenericPrice price = (GenericPrice)it.next();
					// set current price if no price was available
					if (currPrice == null) {
						currPrice = price;
					}
					// set current price to the one with latest start date from the past
					if ((ABSUtil.compareSQLDates(currPrice.getStartDate(), price.getStartDate()) == -1 ||
						ABSUtil.compareSQLDates(currPrice.getStartDate(), currDate) != -1) && 
						ABSUtil.compareSQLDates(price.getStartDate(), currDate) == -1) {
							// Reached when the candidate starts before today and either starts
							// after currPrice or currPrice does not start before today. With today
							// 10 March and currPrice 1 January, a 1 March candidate wins and a 15
							// March one never does; a 20 March currPrice yields to any past-dated
							// candidate. When currPrice was null, the first price becomes
							// currPrice and is then compared with itself.
							currPrice = price;
					}						
				}
			}
			// A locally chosen price below specificPriority is raised to it; an empty list with no
			// previous price leaves currPrice null, and null is displayed.
			if (currPrice != null && currPrice.getPriority() < specificPriority)
				currPrice.setPriority(specificPriority);
			setGenericPrice(currPrice);
		}
	}
	
	private void saveContractBgProtectionPrices(
				ArrayList pricesToSave,
				Date currDate, 
				ProductListPerCustomer plpc) throws ServerArchipelException {
		
		// save price for Contract level:
		
		ProxyAppServer.getInstance().getContractMgr().createOrUpdateGeneralBgProtectionPriceListForContract(
				type,
				contract,
				pricesToSave
		);
					
		shouldRefresh = true;
		
		// The contract-level list is also kept on the parent, as the customer branch does for
		// unsaved lists.
		parentPO.setAllPrices(type, pricesToSave);
		
		// The displayed price comes from the server's contract lookup, not from the local list.
		findContractGeneralBgProtectionPrice(currDate, plpc);
	}
	
	private void findContractGeneralBgProtectionPrice(Date currDate, ProductListPerCustomer plpc) throws ServerArchipelException {
		GenericPrice gp = ProxyAppServer.getInstance().getContractMgr().findContractGeneralBudgetProtectionPrice(
				contract.getID(),
				plpc, 
				priceComponent, 
				ABSUtil.fromDateToLong(currDate));
					
		setContractBgGenericPrice(gp);
	}

	protected Window getWindowDialog(){
		return dialog;
	}
	
	protected void initDialogs() {
		JRootPane rootPane = getRootPane();
		// Without a root pane the field is not yet inside a window, so no dialog is built.
		if (rootPane == null) return;
		Container parent = rootPane.getParent();
		// The modal dialog is owned by the enclosing dialog or frame; for any other parent, dialog
		// keeps its previous value.
		if (parent instanceof JDialog) {
			dialog = new JDialog((JDialog) parent, true);
		} else if (parent instanceof JFrame) {
			dialog = new JDialog((JFrame) parent, true);
		}
		((Window)dialog).addWindowListener(new WindowAdapter() {
			// Closing the price dialog reloads the prices, so the field reflects the edits made in
			// it.
			public void windowClosed(WindowEvent e) {
				try {
					refresh();
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		});
		// The table is built inside the dialog, then given title, access level, decimals, parent
		// and data; sortOnDate runs last so it orders the data just set.
		priceTable = createPriceTable((JDialog)dialog);
		
		((JDialog)dialog).setSize(1000, 250);
		((JDialog)dialog).setModal(true);

		setDialog(this.dialog);
		priceTable.setTitleLabel(title);
		priceTable.setAccessLevel(accessLevel);
		// Decimals follow the field's number format; with no format the table keeps its own
		// setting.
		if (numberFormat != null)
			priceTable.setNoOfDecimals(numberFormat.getMaximumFractionDigits());
		priceTable.setParentPO(parentPO);
		priceTable.setDataArray(dataArray);
		priceTable.sortOnDate();
	}
		
    public void refresh() {
        try {
            // The cursor is reset in finally, so the wait cursor is cleared even when loading
            // fails and the error dialog is shown.
            getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (isForContract())
            	refreshContractBgProtectionPrices();
            else
            	refreshCustomerBgProtectionPrices();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_retrieve"));
            return;
        } finally {
            getRootPane().setCursor(Cursor.getDefaultCursor());
        }
    }

	private void refreshCustomerBgProtectionPrices() throws ServerArchipelException {
		// A specificPriority of -1 empties the table. A stored list loads from the server, and an
		// unsaved one (ID -1) shows the prices kept on the parent.
		if (specificPriority == -1) {
		    setDataArray(null);		    
		} else if (((PersistentObject) parentPO).getID() != -1) {		    	
            // Prices for new product lists are added to parentPO.
	        // They are transfered to the database at the first save action
			allCustomerPrices = ProxyAppServer.getInstance().getContractMgr()
			        .getAllBudgetProtectionCustomerPrices((PersistentObject) parentPO, priceComponent);
			setDataArray(allCustomerPrices);
		} else {
			allCustomerPrices = parentPO.getAllPrices(type);
			setDataArray(parentPO.getAllPrices(type));
		}
		
	}
	
	private void refreshContractBgProtectionPrices() throws ServerArchipelException {
		// Contract level always loads from the server by contract ID, whether or not the product
		// list is stored.
		allCustomerPrices = ProxyAppServer.getInstance().getContractMgr()
            .getAllGeneralBgProtectionPricesForContractProduct(contract.getID(), (ProductListPerCustomer)parentPO, priceComponent);
		setDataArray(allCustomerPrices);		
	}

	public GenericPrice createNewPriceObject() {

		Date startDate = new Date(System.currentTimeMillis());
		// The first price added to an empty table starts on the list's active date when it has
		// one; otherwise a new price starts today.
		if (parentPO != null && priceTable != null && parentPO instanceof ProductListPerCustomer) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) parentPO;
			if (priceTable.getTableModel().getRowCount() == 0 && plpc.getDateActive() != null) {
				startDate = plpc.getDateActive();
			}
		}
		// Only price type 9 with budget protection enabled produces a price object; every other
		// case returns null.
		if (hasBudgetProtection) {
		
		    switch(type) {
		        case 9:
		
		        	if (isForContract())
		        		return createContractBgProtectionPrice(startDate);
		        	else
		        		return createCustomerBgProtectionPrice(startDate);		        	
		    }
		}
		return null;
	}

	private GenericPrice createContractBgProtectionPrice(Date startDate) {
		
		// A contract-level price carries product, size definition and component but no customer,
		// unlike the customer-level variant below.
		GeneralBgProtectionPrice generalBgProtectionPrice = new GeneralBgProtectionPrice();
		generalBgProtectionPrice.setStartDate(startDate);
		generalBgProtectionPrice.setProduct(((ProductListPerCustomer)getParentPO()).getProduct());
		generalBgProtectionPrice.setSizeDefinition(((ProductListPerCustomer)getParentPO()).getSizeDefinition());
		generalBgProtectionPrice.setPriceComponent(priceComponent);
		return generalBgProtectionPrice;
	}

	private GenericPrice createCustomerBgProtectionPrice(Date startDate) {
		
		CustomerBgProtectionPrice customerBgProtectionPrice = new CustomerBgProtectionPrice();
		customerBgProtectionPrice.setStartDate(startDate);
		customerBgProtectionPrice.setCustomer(((ProductListPerCustomer)getParentPO()).getCustomer());
		customerBgProtectionPrice.setProduct(((ProductListPerCustomer)getParentPO()).getProduct());
		customerBgProtectionPrice.setSizeDefinition(((ProductListPerCustomer)getParentPO()).getSizeDefinition());
		customerBgProtectionPrice.setPriceComponent(priceComponent);
		return customerBgProtectionPrice;
	}        
        	
	/**
	 * this method displays the generic price in the textfield
	 * @param genericPrice, the price that needs to be shown
	 */
	public void setContractBgGenericPrice(GenericPrice genericPrice) {
		// A null price shows empty text with the not-defined background and hint. A non-null price
		// keeps the old text when there is no number format. A price from a general price list is
		// coloured as general and named in the tooltip by that list's code and description.
		this.genericPrice = genericPrice;
		if (genericPrice == null) {			
			setText("");
			setBackground(BK_PRC_NOT_DEFINED);
			setToolTipText(res.getString("Price_needs_to_be1"));
		} else {
			if (numberFormat != null) {
			    String priceText = numberFormat.format(genericPrice.getPrice());
			    setText(priceText);
			}
			setEnabled(true);
			if (genericPrice.getGeneralPriceList() != null) {
			     setBackground(BK_GENERAL);
			     setForeground(FG_GENERAL);
			     setToolTipText(genericPrice.getGeneralPriceList().getCode() + " " + genericPrice.getGeneralPriceList().getDescription());
			}				
		}
	}
	
	/**
	 * Dedicated default delete price method 
	 */
	public void deletePrice(GenericPrice price, int priceType) throws Exception {
		
		if (isForContract()) {
			
			// At contract level, prices not flagged 'I' are deleted on the server and the
			// displayed contract price is looked up again; customer-level deletes always use the
			// inherited method.
			if (price.getDbFlag() != 'I') {
				Date currDate = new Date(System.currentTimeMillis());

				ProxyAppServer.getInstance().getContractMgr().genericDelete(price.getID(), GeneralBgProtectionPrice.class);	
				findContractGeneralBgProtectionPrice(currDate, (ProductListPerCustomer)parentPO);
			} else {
				// Price is not yet stored on database: simply remove from price table
				super.deletePrice(price, priceType);
			}			
					
		} else {
			super.deletePrice(price, priceType);
		}
	}

	public boolean isForContract() {
		return contract != null;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
}
