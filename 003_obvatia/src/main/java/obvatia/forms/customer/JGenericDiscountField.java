/*
 * Shows one customer discount (wash, rent or weight, chosen by the constructor's type code) as a
 * read-only formatted value, and opens a non-modal dialog holding the discount history table. The
 * table and dialog are built lazily on first open. Values set before then are cached in fields and
 * pushed into the table by initDialogs. setParentPO decides applicability, may copy a general
 * discount into a specific one for an unsaved parent, and flags a reload. Edits flow back through
 * saveChanges and deleteDiscount, which either call the contract manager or update the unsaved
 * parent in memory. Both then reset the displayed current discount.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.models.customer.GenericDiscountTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDetailTablePanel;
import obvatia.swing.JABSExternalField;
import obvatia.swing.plaf.basic.BasicExternalFieldUI;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Container;
import java.awt.Cursor;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Text field whose value is the current discount of the parent, with a history table behind the
 * dots button. Colours come from IGenericPriceColors and depend on whether the discount is
 * general, specific, undefined or not applicable.
 */
public class JGenericDiscountField extends JABSExternalField implements
        IGenericPriceColors {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");

    /**
     * Created lazily by initDialogs and set back to null by actionDestroy, so every use must
     * either check for null or run after openDialog.
     */
    private GenericDiscountTable priceTable;

    private IPriceParent parentPO;

    private GenericDiscount genericDiscount;

    /**
     * Discount kind: 1, 2 or 5. The constructor rejects any other value and nothing else assigns
     * it, so the switches below never reach their default branch after construction.
     */
    private int type;

    private NumberFormat numberFormat;
    /**
     * Priority given to discounts created here. A value of -1 keeps the field disabled through
     * setEnabled and makes refresh load no rows.
     */
    private int specificPriority;
    /**
     * Set when the parent or its data changed. openDialog reloads the table once and then clears
     * it.
     */
    private boolean shouldRefresh = false;
    protected boolean copyPrices = false;

    protected String title;
    protected String parentTitle;
    protected int accessLevel;

    /**
     * Cached rows, handed to the table when it is created and again on every later setDataArray.
     */
    protected ArrayList dataArray;

    private boolean hasUnderUse = false;
    private boolean cogEnabled = false;
    private boolean hasPriceRatification = false;
    private SysUserProfile currentUser;

    /**
     * Fails fast on an unknown type before any setting or module lookup is made. A failed module
     * lookup only turns that feature off. A failed user load is reported, and currentUser stays
     * null, which disables every ratification check.
     */
    public JGenericDiscountField(int type) {
        setHorizontalAlignment(4);

        this.type = type;
        switch (type) {
        case 1:
            setTitle(res.getString("Wash_Discount_History"));
            copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue(
                    "COPYWASHPRICE");
            break;

        case 2:
            setTitle(res.getString("Rent_Discount_History"));
            copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue(
                    "COPYRENTPRICE");
            break;

		case 5:
			setTitle(res.getString("Weight_Discount"));
			copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue(
			"COPYRENTPRICE");
			break;
        default:
            throw new IllegalArgumentException(res.getString("Discount_type")
                    + type + res.getString("is_not_defined_1"));
        }
        // Exactly two decimals and one to three integer digits, so 12.5 is shown as 12.50 in a
        // locale with a point separator.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumIntegerDigits(1);
        numberFormat.setMaximumIntegerDigits(3);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        
        setDiscountButtonName();
        
        try {
			// The underuse module is looked up for the current business unit's plant. Any
			// exception, including a missing unit or plant, simply leaves the module off.
			hasUnderUse = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"UNDERUSE");
		} catch (Exception ex) {
			hasUnderUse = false;
		}
		
		// Both conditions must hold: the boolean setting is on and the integer setting equals 2.
		cogEnabled = ProxyAppServer.getInstance().getBooleanSettingValue(
				"CHARGEWASHCOGCHG/WEEK")
				&& ProxyAppServer.getInstance().getIntegerSettingValue(
						"CHANGESWEEKRELATEDTOMAX") == 2;
		
		try {
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"PRICERATIFICATION");
		} catch (Exception ex) {
			hasPriceRatification = false; 
		}
        
		try {
			// The logged-in user's profile supplies the ratification authorization level read by
			// isRatificationUser, actionSelectionChanged and refreshToolbar.
			currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
			.genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
    }

    /**
     * The button is renamed only when the UI delegate is a BasicExternalFieldUI. For type 2 this
     * gives "DISCOUNT_RENT".
     */
    public void setDiscountButtonName() {
        if (ui instanceof BasicExternalFieldUI) {
        	String priceButtonName = getPriceButtonName();
        	if (priceButtonName!=null)
        		((BasicExternalFieldUI)ui).setDotsButtonName("DISCOUNT_"+getPriceButtonName());
        }
    }
    
    protected String getPriceButtonName() {
    	switch(type) {
		case 1: return "WASH";
		case 2: return "RENT";
		case 5: return "WEIGHT";
		default: return null;
    	}	
    }
    
    /**
     * True only when the ratification module is present, the user profile was loaded, and the
     * user's authorization level is non-zero.
     */
    protected boolean isRatificationUser() {
    	return hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0;
    }

    protected String getPriceText() {
        switch (type) {
        case 1:
            return res.getString("WASH1");
        case 2:
            return res.getString("RENT1");
        case 5:
    		return res.getString("WEIGHT1");
        default:
            throw new IllegalArgumentException(res.getString("Discount_type")
                    + type + res.getString("is_not_defined_1"));
        }
    }

    /**
     * Returns without building anything when the field is not yet in a window, so priceTable stays
     * null. The dialog is non-modal and owned by the enclosing dialog or frame. Once it exists,
     * the cached title, access level, rows and parent are copied into it, because setters called
     * earlier only stored them.
     */
    protected void initDialogs() {
        JRootPane rootPane = getRootPane();
        if (rootPane == null) {
            // no root pane, so there is no window to attach the dialog to
            return;
        }
        Container parent = rootPane.getParent();

        if (parent instanceof JDialog)
            dialog = new JDialog((JDialog) parent, false);
        else if (parent instanceof JFrame)
            dialog = new JDialog((JFrame) parent, false);

        priceTable = new GenericDiscountTable((JDialog) dialog, this);
        ((JDialog) dialog).setSize(1000, 250);
        setDialog(dialog);
        priceTable.setTitleLabel(title);
        priceTable.setAccessLevel(accessLevel);
        priceTable.setDataArray(dataArray);
        priceTable.setParentPO(parentPO);
        priceTable.sortOnDate();

    }

    public void setSpecificPriority(int specificPriority) {
        this.specificPriority = specificPriority;
    }

    @Override
    public void setEnabled(boolean b) {
        // A field whose specific priority is -1 can never be enabled, whatever the caller asks.
        super.setEnabled(b && specificPriority != -1);
    }
    
    @Override
    public void openDialog() {
        // The dialog is built on first open, not at construction, because it needs the field's
        // root pane.
        if (priceTable == null) {
            initDialogs();
        }

        // The reload happens here rather than in setParentPO, so the server is queried only when
        // the user actually opens the history.
        if (shouldRefresh) {
            refresh();
            shouldRefresh = false;
        }

        priceTable.setVisible(true);
    }

    /**
     * The parent title goes on the dialog window, while title goes on the table's own label.
     */
    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
        if (dialog != null)
            ((JDialog) dialog).setTitle(parentTitle);
    }

    public void setTitle(String title) {
        this.title = title;
        if (priceTable != null)
            priceTable.setTitleLabel(title);
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        if (priceTable != null)
            priceTable.setAccessLevel(accessLevel);
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setDataArray(ArrayList dataArray) {
        this.dataArray = dataArray;
        if (priceTable != null) {
            priceTable.setDataArray(dataArray);
            priceTable.sortOnDate();
        }

    }

    /**
     * Closes any open dialog first, so its rows never belong to the previous parent. The field is
     * applicable only when the parent exists and accepts both a price and a discount for this
     * type. Otherwise it is cleared and disabled.
     */
    public void setParentPO(IPriceParent parentPO) throws Exception
    {
		closeDialog();
        this.parentPO = parentPO;
        if (priceTable != null) {
            priceTable.setParentPO(parentPO);
        }

        boolean priceApplicable = false;
        boolean discountApplicable=false;
        
        if (parentPO!=null) {
        	// hasUnderUse and cogEnabled come from the constructor and only affect the price
        	// check.
        	discountApplicable=parentPO.isDiscountApplicable(type);
        	priceApplicable=parentPO.isPriceApplicable(type,hasUnderUse,cogEnabled);
        }
        
        if ((parentPO == null)||(!(priceApplicable && discountApplicable))) {
			setNotApplicable();
			setDataArray(null);
			setEnabled(false);
			shouldRefresh = false;
        } else {
        	// A general discount is copied only when copying is enabled for this type and the
        	// parent has not been saved yet (ID -1).
        	GenericDiscount gd = parentPO.getCurrentDiscount(type);
            if (copyPrices && gd != null && gd.getGeneralDiscountList() != null
                    && parentPO.getID() == -1) {
                // only a field with specific priority can copy the general discount
                if (specificPriority != 1) {
                    // Only a field with specific priority 1 may create the copy. Other fields just
                    // warn and keep showing the general discount.
                    JOptionPane
                            .showMessageDialog(this, res
                                    .getString("Cannot_copy1")
                                    + getPriceText()
                                    + res.getString("discount_n_There_is"),
                                    res
                                            .getString("Warning"),
                    JOptionPane.WARNING_MESSAGE);

                }
				else {
						// createDiscountObject reads the table's row count, so the table must
						// exist before it is called.
						if(priceTable==null)
							initDialogs();
						
		                GenericDiscount gd1 = createDiscountObject();
		                // The copy keeps the general discount's value and start date, moved
		                // forward to the parent's active date when it starts earlier.
		                gd1.setDiscount(gd.getDiscount());
						gd1.setStartDate(gd.getStartDate());
						if (ABSUtil.compareSQLDates(gd.getStartDate(), ((IPriceParent) parentPO).getDateActive())<0) 
							gd1.setStartDate(((IPriceParent) parentPO).getDateActive());
		                ((IPriceParent) parentPO).setCurrentDiscount(type, gd1);
						// The copy becomes the parent's only discount of this type, replacing its
						// whole history list.
						ArrayList allPrices=new ArrayList();
		                allPrices.add(gd1);
		                ((IPriceParent) parentPO).setAllDiscounts(type, allPrices);
		                gd=gd1;
				}
            }
			// shouldRefresh makes the next openDialog reload the history.
			setGenericDiscount(gd);
			shouldRefresh = true;
        }
    }

    /**
     * A saved parent reads its history from the contract manager, while an unsaved one (ID -1)
     * uses the list held in memory. A load failure is shown in a dialog, and the finally block
     * always restores the normal cursor.
     */
    private void refresh() {
		try {	
			getRootPane().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (specificPriority == -1) {
				setDataArray(null);
			} else {
				if (((PersistentObject) parentPO).getID() != -1) {
					setDataArray(ProxyAppServer.getInstance().getContractMgr()
						.getAllCustomerDiscounts(type, ((PersistentObject) parentPO)));
				} else {
					setDataArray(parentPO.getAllDiscounts(type));
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_retrieve1"));
		} finally {	
			getRootPane().setCursor(
				Cursor.getDefaultCursor());
		}
    }

    public IPriceParent getParentPO() {
        return parentPO;
    }

    /**
     * Clears the value and marks the field as not applicable through its colour and tooltip.
     */
    public void setNotApplicable() {
        genericDiscount = null;
        setText("");
        setEnabled(false);
        setBackground(BK_NOT_APPLICABLE);
        setToolTipText(res.getString("Not_applicable1"));
    }

    /**
     * With no discount, the field is editable only at access level 0. With a discount, it also
     * needs the discount's priority to be at least this field's specific priority: a priority-1
     * discount is read-only in a field whose specificPriority is 2. A discount from a general list
     * shows that list's code and description as its tooltip.
     */
    public void setGenericDiscount(GenericDiscount genericDiscount) {
        this.genericDiscount = genericDiscount;

        if (genericDiscount == null) {
            setText("");

            setEnabled(getAccessLevel() == 0);
            setBackground(BK_DISC_NOT_DEFINED);
            if (specificPriority == -1)
                setToolTipText(res.getString("There_is_no_specific1"));
            else
                setToolTipText(res.getString("Discount_not_defined1"));
        } else {
            setText(numberFormat.format(genericDiscount.getDiscount()));
            setEnabled(getAccessLevel() == 0
                    && genericDiscount.getPriority() >= specificPriority);

            if (genericDiscount.getGeneralDiscountList() != null) {
                setBackground(BK_GENERAL);
                setForeground(FG_GENERAL);
                setToolTipText(genericDiscount.getGeneralDiscountList()
                        .getCode()
                        + " "
                        + genericDiscount.getGeneralDiscountList()
                                .getDescription());
            } else {
                setBackground(BK_SPECIFIC);
                setForeground(FG_SPECIFIC);
                setToolTipText(res.getString("Customer_Specific1"));
            }

        }
    }

    public GenericDiscount getGenericDiscount() {
        return genericDiscount;
    }

    /**
     * The start date defaults to today. When the history table is empty and the parent has an
     * active date, it uses that date, so the first discount begins with the parent. The parent is
     * cast to the class each type needs: ProductListPerCustomer for types 1 and 2,
     * WeighingCategoryPerCustomer for type 5.
     */
    public GenericDiscount createNewDiscountObject() {
        Date startDate = new Date(System.currentTimeMillis());
		if (parentPO != null) {
			if( parentPO instanceof ProductListPerCustomer ) {
				ProductListPerCustomer plpc = 
					(ProductListPerCustomer) parentPO;
				// priceTable must already exist here, or this line throws.
				if(priceTable.getTableModel().getRowCount()==0 && 
					plpc.getDateActive() != null)
					startDate = plpc.getDateActive();
			} else if( parentPO instanceof WeighingCategoryPerCustomer ) {
				WeighingCategoryPerCustomer wcpc =
					(WeighingCategoryPerCustomer) parentPO;
				if(priceTable.getTableModel().getRowCount()==0 &&
					wcpc.getDateActive()!=null)
					startDate = wcpc.getDateActive();
			}
		}
		if (type==2) {
			CustomerRentDiscount rentDiscount=new CustomerRentDiscount();
			rentDiscount.setStartDate(startDate);
			rentDiscount.setProductListPerCustomer((ProductListPerCustomer)getParentPO());
			// The rent type is taken from the parent and depends on the underuse module.
			rentDiscount.setTypeOfRent((byte)((ProductListPerCustomer)getParentPO()).getRentType(hasUnderUse));
			return rentDiscount;
        } 
		else if (type==1) {
			CustomerWashDiscount washDiscount=new CustomerWashDiscount();
			washDiscount.setStartDate(startDate);
			washDiscount.setProductListPerCustomer((ProductListPerCustomer)getParentPO());
			return washDiscount;
        }				
		else if (type==5) {
			CustomerWeightDiscount weightDiscount=new CustomerWeightDiscount();
			// The soil flag is set when the category's invoice method is 2 or 4.
			weightDiscount.setSoil(((WeighingCategoryPerCustomer)getParentPO()).getInvoiceMethod()==2 || ((WeighingCategoryPerCustomer)getParentPO()).getInvoiceMethod()==4);
			weightDiscount.setStartDate(startDate);
			weightDiscount.setWeighingCategoryPerCustomer((WeighingCategoryPerCustomer)getParentPO());
			return weightDiscount;
        }
		return null;
    }

    /**
     * Adds the field's priority, the creating user, the current timestamps and the 'I' flag, which
     * deleteDiscount uses to tell rows not yet stored.
     */
    public GenericDiscount createDiscountObject() {
        GenericDiscount discount = createNewDiscountObject();
        discount.setPriority(specificPriority);
        discount.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
        discount.setTimestamp(new Timestamp(System.currentTimeMillis()));
        discount.setCreationUserID(ProxyAppServer.getInstance()
                .getCurrentSysUserID());
        discount.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        discount.setDbFlag('I');
        return discount;
    }

    /**
     * Returns true when the two start dates differ. validateRows reports rows that share a start
     * date when this returns false.
     */
    public boolean checkOverlap(GenericDiscount discount1,
            GenericDiscount discount2) {
        return ABSUtil.compareSQLDates(discount1.getStartDate(), discount2
                .getStartDate()) != 0;
    }

    /**
     * A saved parent has all rows stored by the contract manager, and the discount in force today
     * is then fetched back. An unsaved parent just gets the new list, and the current discount is
     * picked in memory.
     */
    public void saveChanges(ArrayList<GenericDiscount> discountsToSave)
            throws Exception {
        Date currDate = new Date(System.currentTimeMillis());

        if (((PersistentObject) parentPO).getID() != -1) {
            ProxyAppServer.getInstance().getContractMgr()
                    .saveAllCustomerDiscounts(type,
                            ((PersistentObject) parentPO), discountsToSave);
            shouldRefresh = true;
			setGenericDiscount(ProxyAppServer.getInstance().getContractMgr()
                .findDiscount(type, ((PersistentObject) parentPO),
                    ABSUtil.fromDateToLong(currDate)));
        } 
		else {
			// The pick starts from the shown discount, or the first row when none is shown. A row
			// replaces it when its start date is later and still before today. With start dates D1
			// < D2 < today < D3 and D1 shown, the result is D2.
			GenericDiscount currDiscount = genericDiscount;
			((IPriceParent) parentPO).setAllDiscounts(type, discountsToSave);
			if (discountsToSave != null && !discountsToSave.isEmpty()) {
				for (GenericDiscount discount : discountsToSave ) {
                    if (currDiscount == null)
                        currDiscount = discount;

                    if (ABSUtil.compareSQLDates(currDiscount.getStartDate(),
                        discount.getStartDate()) == -1
                        && ABSUtil.compareSQLDates(discount.getStartDate(),
                            currDate) == -1) {
                        currDiscount = discount;
                    }
                }
            }
            // The chosen discount is then stored on the parent as its current one, after the else
            // block.
            setGenericDiscount(currDiscount);
        }
        ((IPriceParent) parentPO).setCurrentDiscount(type, genericDiscount);
    }

    /**
     * Rows flagged 'I' were never stored, so only the table removes them. Stored rows are deleted
     * on the server, and the current discount is looked up again for today.
     */
    public void deleteDiscount(GenericDiscount discount) throws Exception {
        Date currDate = new Date(System.currentTimeMillis());
        if (discount.getDbFlag() != 'I') {
            ProxyAppServer.getInstance().getContractMgr().deleteCustomerDiscount(
                    type, discount);
            setGenericDiscount(ProxyAppServer.getInstance().getContractMgr()
                            .findDiscount(type,
                                    (PersistentObject) parentPO,
                                    ABSUtil.fromDateToLong(currDate)));
            
            
			((IPriceParent) parentPO).setCurrentDiscount(type,genericDiscount);

        }
    }

    @Override
    public void actionDestroy() {
        actionDestroy(false);
    }

    /**
     * Destroys the history table as well. Because priceTable is set to null, a later openDialog
     * builds a fresh one.
     */
    @Override
    public void actionDestroy(boolean jpoPool) {
        super.actionDestroy(jpoPool);
        if (priceTable != null) {
            priceTable.actionDestroy();
            priceTable = null;
        }
    }

    /**
     * History table for the enclosing field. It delegates saving, deleting, row creation and
     * overlap checks back to that field and adds ratification rules to its toolbar.
     */
    protected class GenericDiscountTable extends
            JABSDetailTablePanel {

        ABSResourceBundle res = ABSResourceBundle
                .getBundle("Prices_Res");
        private JGenericDiscountField field;
        /**
         * Separate from the outer field's parentPO. It is kept in step by setParentPO and
         * initDialogs and is read by validateRows.
         */
        protected IPriceParent parentPO;

        GenericDiscountTable(JDialog f, JGenericDiscountField field) {
            super(f, field.type);
            this.field = field;
            // The selection listener is added only with the ratification module, because it
            // adjusts buttons only for ratification users.
            if (hasPriceRatification) {
	            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						actionSelectionChanged();
					}
				});
            }
        }
        
        /**
         * A user at authorization level 1 or 3 may delete only rows starting today or later. Level
         * 2 may neither add nor delete. Other levels leave the buttons as they are.
         */
        private void actionSelectionChanged() {
        	int row = table.convertViewRowToModelRow(table.getSelectedRow());
			GenericDiscount discount = (GenericDiscount) getTableModel().getObjectAt(row);
			if(discount == null)
				return;
			
        	if(isRatificationUser()) {
				Date today = new Date(System.currentTimeMillis());
				switch(currentUser.getRatificationAuthorization()) {
					case 1:
					case 3:
						btnDelete.setEnabled(ABSUtil.compareSQLDates(discount.getStartDate(), today) >= 0);
						break;
					case 2:
						btnAdd.setEnabled(false);
						btnDelete.setEnabled(false);
				}
        	}
		}
        
        /**
         * The base refresh may enable the buttons again, so the level 2 restriction is applied
         * after it.
         */
        @Override
        protected void refreshToolbar() {
        	super.refreshToolbar();
        	if (hasPriceRatification && currentUser!=null) {
    			if (currentUser.getRatificationAuthorization() == 2) {
    				btnAdd.setEnabled(false);
    				btnDelete.setEnabled(false);
    			}    			
    		}        		
        }

        public void setParentPO(IPriceParent parentPO) {
            this.parentPO = parentPO;
        }

        /**
         * Sorts on column 0, the start date.
         */
        public void sortOnDate() {
            // sort table on date
            table.addSortCriteria(0, false, false);
			table.sort();
        }

        /**
         * Three passes, each stopping at the first error. The first pass checks that the discount
         * is not negative and that the start date lies within the parent's active and inactive
         * dates, only when all three dates are set. The second checks that every start date is
         * filled in. The third compares every pair of rows.
         */
        @Override
        protected boolean validateRows() {

            int rowCount = tableModel.getRowCount();
            int modelRow;
            GenericDiscount discount;

            for (int viewRow = 0; viewRow < rowCount; viewRow++) {
                modelRow = table.convertViewRowToModelRow(viewRow);
                discount = (GenericDiscount) tableModel.getObjectAt(modelRow);

                if (discount.getDiscount() < 0) {
                    JOptionPane
                            .showMessageDialog(parentFrame, res
                                    .getString("Discount_should_be"), res
                                    .getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // Rows without a start date skip this check and are reported by the second pass
                // instead.
                if (discount.getStartDate() != null
                        && parentPO.getDateActive() != null
                        && parentPO.getDateInactive() != null
    				&&	(ABSUtil.compareSQLDates(parentPO.getDateActive(), discount.getStartDate()) > 0
                        || ABSUtil.compareSQLDates(parentPO.getDateInactive(),
                                discount.getStartDate()) < 0)) {
                    JOptionPane.showMessageDialog(parentFrame, res
                            .getString("StartDate_should_be_in")
                            + " "
                            + ABSUtil.getDefaultDateFormat().format(
                                    parentPO.getDateActive())
                            + "-"
                            + ABSUtil.getDefaultDateFormat().format(
                                    parentPO.getDateInactive()), res
                            .getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // check mandatory fields
            for (int viewRow = 0; viewRow < rowCount; viewRow++) {
                modelRow = table.convertViewRowToModelRow(viewRow);
                discount = (GenericDiscount) tableModel.getObjectAt(modelRow);

                if (discount.getStartDate() == null) {
                    handleMustBeFilledError(viewRow, table.convertColumnIndexToView(0));
                    return false;
                }
            }

            for (int viewRow = 0; viewRow < rowCount; viewRow++) {
                modelRow = table.convertViewRowToModelRow(viewRow);
                discount = (GenericDiscount) tableModel.getObjectAt(modelRow);

                for (int viewRow1 = viewRow + 1; viewRow1 < rowCount; viewRow1++) {
                    int modelRow1 = table.convertViewRowToModelRow(viewRow1);
                    GenericDiscount discount1 = (GenericDiscount) tableModel
                            .getObjectAt(modelRow1);

                    // For equal start dates, the later row in view order is selected, and the
                    // message names the earlier one counting from 1. For example, rows 1 and 3
                    // sharing a date select row 3 and cite 1.
                    if (!field.checkOverlap(discount, discount1)) {
                        table.setRowSelectionInterval(viewRow1, viewRow1);
                        table.setColumnSelectionInterval(0, 0);
                        JOptionPane
                                .showMessageDialog(parentFrame,
                                        res.getString("This_row_overlaps_row1")
                                                + (viewRow + 1), res
                                                .getString("Error1"),
                                        JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        protected Object createNewRow() {
			GenericDiscount discount = field.createNewDiscountObject();
			if (isRatificationUser()) {
				discount.setStartDate(ABSUtil.getABSMaxDate());
				discount.setRatificationStartDate(new Date(System.currentTimeMillis()));
			}
			discount.setPriority(field.specificPriority);
	        discount.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
	        discount.setTimestamp(new Timestamp(System.currentTimeMillis()));
	        discount.setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
	        discount.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
	        discount.setDbFlag('I');
	        
            return discount;
        }

        @Override
        protected TableColumnModel initTableColumnModel() {
            // Six columns always. Three more, starting with the ratification start date, are added
            // only with the ratification module, matching the editor added in configureTable.
            TableColumnModel tcm = new DefaultTableColumnModel();

            tcm.addColumn(new TableColumn(0, 130)); // startDate
            tcm.addColumn(new TableColumn(1, 115)); // discount
            tcm.addColumn(new TableColumn(2, 135));
            tcm.addColumn(new TableColumn(3, 210));
            tcm.addColumn(new TableColumn(4, 135));
            tcm.addColumn(new TableColumn(5, 210));

            if (hasPriceRatification) {
            	tcm.addColumn(new TableColumn(6, 130)); // ratificationStartDate
	            tcm.addColumn(new TableColumn(7, 135));
	            tcm.addColumn(new TableColumn(8, 210));
            }

            return tcm;
        }

        @Override
        protected IABSTableModel initTableModel(int priceType) {
            return new GenericDiscountTableModel(priceType);
        }

        @Override
        protected void saveChanges() throws Exception {
            field.saveChanges(tableModel.getDataArray());
        }

        @Override
        protected void cancelChanges() throws Exception {
            // Discarding edits only marks the field for a reload from its source on the next open.
            field.shouldRefresh = true;
        }

        @Override
        protected void deleteRow(int modelIndex) throws Exception {
            // The field deletes the discount first, so if it throws, the row stays in the table.
            field.deleteDiscount((GenericDiscount) tableModel
                    .getObjectAt(modelIndex));
            tableModel.removeRow(modelIndex);
        }

        @Override
        protected void configureTable() {
            // Keeps a cell edit open when focus leaves the table.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);

            DateCellEditor dateEditor = new DateCellEditor(new JABSDateField());
            table.setCellEditor(0, dateEditor);

            // Column 1 holds the discount value and is edited as a real number.
            RealCellEditor nce = RealCellEditor.createRealCellEditor(5, 2);
            table.setCellEditor(1, nce);

            if (hasPriceRatification) {
	            DateCellEditor ratificationDateEditor = new DateCellEditor(new JABSDateField());
	            table.setCellEditor(6, ratificationDateEditor);
            }
        }

    }

}
