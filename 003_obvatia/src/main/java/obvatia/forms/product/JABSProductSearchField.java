/*
 * A Swing product search field that turns many optional filter settings into conditions on a
 * SelectionCriteria and asks the product manager behind ProxyAppServer for matching products. The
 * settings are stored by the setters below. They are read in two places:
 * addRowsInTableModelForCondition fills the dialog's result table, and getPersistentObjectForCode
 * resolves a typed code to one product. Most filters count as off at their default, which is -1, 0
 * or false. setPersistentObject shows the chosen product and colours inactive ones.
 * getSelectedProduct reloads that product in full and caches it by ID in saveProd. The constructor
 * reads two server settings that add grid columns and a search criteria row.
 */
package obvatia.forms.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.models.product.ProductTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSProductSearchField extends JABSExclusiveSearchField { 
		
    /**
     * The two title strings get initial values from the bundle, but the constructor overwrites
     * both with a "search for" prefix plus the item name.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    String strTitle = res.getString("titleSearch_Product");
    String fdTitle = res.getString("titleSearch_Product_Model");
	
	/**
	 * Set only through setChangeBackgroundColorOnInactive, together with
	 * changeBackgroundColorOnInactiveOnlyWhenEnabled.
	 */
	private boolean changeBackgroundColorOnInactive;
	/**
	 * True while the current product is inactive and the inactive colouring option is on, so that
	 * setEnabled can put the inactive colour back after resetting to the default colour.
	 */
	private boolean showInactiveBackgroungColor;
	
	private Color savEditorColor;
	
	/**
	 * Passed directly as arguments to both product manager calls, not as criteria conditions; -1
	 * leaves the filter off. setFilterForInvoicedBUperCustomer also overwrites customerID.
	 */
	private long customerID = -1;
	private long invoicedBUID = -1;
	/**
	 * When this is -1, the table search falls back to the product group selected in the dialog's
	 * combo box, but the code lookup passes -1 unchanged.
	 */
	private long productGroupID = -1;
	/**
	 * type is the field's configured kind and selectedType is the kind actually sent to the
	 * server. setType sets both, while setSelectedType changes only selectedType.
	 */
	private char type = 'B';
	private char selectedType = 'B';
	private int orderByCondition = 0;
	/**
	 * Filled with 1, 3 and 2 by the constructor. setAllowedTypesOfMerchandize replaces the list
	 * with a new instance, so a reference obtained earlier from the getter stops reflecting later
	 * changes.
	 */
	private ArrayList <Integer> allowedTypesOfMerchandize = new ArrayList<Integer>();
	
	/**
	 * Unlike the merchandise list, setAllowedSoilMethods clears and refills this same instance.
	 */
	private ArrayList <Integer> allowedSoilMethods = new ArrayList<Integer>();
	
	private boolean searchForNotExisting = false;
	/**
	 * This filter and the others that start at -1 add a condition only when the value is above -1
	 * (or, for the int filters, when it is not -1).
	 */
	private long filterForSalesOnly = -1;
	private long filterForProductSupplierID = -1;
	/**
	 * Used only by getPersistentObjectForCode, where a value above -1 replaces the business unit
	 * ID sent with the lookup.
	 */
	private long filterForCustomerDefaultBusinessUnit = -1;
	private boolean searchForActiveOnStockProduct = false;
	private long filterForResidentialRent = -1;
	private long plpCustomerID = -1;
	private long filterForPriceListPerCustomer = -1;
	private boolean searchForRecordPassiveStock = false;
	private int filterForPackType = -1;
	private int filterForSterileOnORPacks = -1;
	private boolean filterForORSCleanRoom;
	private boolean isFilteredMultiPlant = false;
	private boolean changeBackgroundColorOnInactiveOnlyWhenEnabled;
	
	/**
	 * Added with addConditionWithDeletePrevious, so a value above 0 replaces any earlier condition
	 * of that name already present in the criteria.
	 */
	private long excludeConversionOfCustomerID = -1;
	private boolean isLotNumberRequired = false;
	private String filterForProductGroupMultiple;
	private long filterForProductPrefferedSupplierID;
	private boolean searchWithoutProductGroups = false;
	/**
	 * ID of the product that getSelectedProduct loaded last; -1 means none. It lets repeated calls
	 * skip the server reload.
	 */
	private long saveProd = -1; 
	/**
	 * Set once in the constructor from the INTERNALCALC module and a database setting. It adds
	 * grid column 7 in getDefaultColumns.
	 */
	private boolean hasInternalCalcAndOverallUniqueID;
	/**
	 * Server setting read once in the constructor. The value 1 adds grid columns 8 and 9, a fourth
	 * search criteria row and the matching property name.
	 */
	private int ssAllowSupplProductSearch;
	private boolean searchForUniquePoolItems = false;
	private boolean searchForActivePLPC = false;
	/**
	 * This field and the long filters up to filterForContractProduct start at 0 and add a
	 * condition only when greater than 0.
	 */
	private long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId;
	private long filterForDefaultOrProcessingOrInvoiceingBusinessUnitId;
	private long filterForInternalBusinessUnitId;

	private long filterForProcessingBusinessUnitId;
	private boolean filterForProdSizeAggSupplProdSize;
	private long filterForSupplierForAggSupplierProduct;
	private long filterForSupplierProductForAggSupplierProduct;
	private long filterForBusinessUnitSpecialScan;
	private boolean excludeBusinessUnitSpecialScans;
	private long filterForActivity;
	private long filterForTypeOfMerchandise;
	private long filterForContractProduct;
	
	/**
	 * Besides adding a criteria condition, this flag makes getSelectedProduct reload through the
	 * filtered code lookup on every call instead of using its cache.
	 */
	private boolean filterInternalProcessingCurrentBU = false;
	/** product group legacy code of the last product loaded with the internal processing filter */
	private String processingBUCode = null;
	/**
	 * Read only by the table search, which adds its condition only if the criteria do not already
	 * carry one.
	 */
	private boolean filterProcessedOrInternallyProcessedByBU;
	private long filterForActiveContractsProductsForCustomerID;
	private long filterForActiveBrandedContractProductsForCustomerID;
	
	
	/**
	 * The table search uses this list only when it holds exactly two elements, but the code lookup
	 * uses it whenever it is non-null.
	 */
	private ArrayList filterForStockDefinitionPerItemSupplierID;
	
	public JABSProductSearchField() {
		// by default to search only by products
	    setType('P');
		String strItem = " ";

		switch (type) {
		   case 'B':
		     strItem = res.getString("itemProduct_model"); 
		     break;
		   case 'M':
			 strItem  = res.getString("itemModel"); 
		     break;  
		   case 'P':
		     strItem = res.getString("itemProduct"); 
		     break;
		
		}
		
	    // The not-found message and both titles share the item name chosen by the switch.
	    setErrorMessageNotFound(strItem + res.getString("msgnot_found_"));
	    strTitle = res.getString("msgSearch_for") + " " + strItem;
	    fdTitle = res.getString("msgSearch_for") + " " +  strItem;
		setTitle(strTitle);		
		setFaddingLabelText(fdTitle);
		setUppercase(true);
		// Default merchandise types 1, 3 and 2, kept in this order in the list sent to the server.
		allowedTypesOfMerchandize.add(Integer.valueOf(1));
		allowedTypesOfMerchandize.add(Integer.valueOf(3));
		allowedTypesOfMerchandize.add(Integer.valueOf(2));
		
		setInnerFaddingLabelText(res.getString("msgFound"));
		// If either server query fails, the exception handler is invoked and the flag keeps its
		// default false, so column 7 is never added.
		try {
			hasInternalCalcAndOverallUniqueID = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC")
			 		&& ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// On failure the setting keeps its default 0, which disables the supplier product column
		// and search row.
		try {
			ssAllowSupplProductSearch = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWSUPPLPRODUCTSEARCH" );
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	

	@Override
	public void setFilterForBusinessUnit(boolean filterForBusinessUnit) {
		super.setFilterForBusinessUnit(filterForBusinessUnit);
	}
	
	/**
	 * Replaces the contents in place, so a list obtained from getAllowedSoilMethods sees the new
	 * values. Calling it with no arguments leaves the list empty.
	 */
	public void setAllowedSoilMethods (int ... soilmethods) {
	    allowedSoilMethods.clear();
	    for (int soilMethod : soilmethods){
	    	allowedSoilMethods.add(soilMethod);
	    }
    }

	
	/**
	 * Builds a fresh list; calling it with no arguments sends an empty list to the server.
	 */
	public void setAllowedTypesOfMerchandize(int ... merchTypes){
		allowedTypesOfMerchandize = new ArrayList <Integer> ();
	    for (int merchType : merchTypes) {
	    	allowedTypesOfMerchandize.add(merchType);
	    }	
	}
	
    /**
     * Returns the live list that is passed to the server, not a copy.
     */
    public ArrayList getAllowedTypesOfMerchandizes() {
    	return allowedTypesOfMerchandize;
    }

    public void setSearchForNotExisting(boolean searchForNotExisting) {
        this.searchForNotExisting = searchForNotExisting;
    }
    
    public boolean isSearchForNotExisting() {
    	return searchForNotExisting;
    }


	/**
	 * @param selectedType
	 *            The selectedType to set.
	 */
	public void setSelectedType(char selectedType) {
		this.selectedType = selectedType;
	}

	/**
	 * @return Returns the selectedType.
	 */
	public char getSelectedType() {
		return selectedType;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(char type) {
		this.type = type;
		this.selectedType = type;
	}

	/**
	 * @return Returns the type.
	 */
	public char getType() {
		return type;
	}

	/**
	 * @param custID
	 *            The custID to set.
	 */
	public void setFilterForCustomer(long custID) {
		this.customerID = custID;
	}

	/**
	 * @return Returns the custID.
	 */
	public long getFilteredCustomer() {
		return customerID;
	}
	
	/**
	 * @param custID
	 *            The pLPCustomerID to set.
	 */
	public void setFilterForPLPC(long custID) {
		this.plpCustomerID = custID;
	}

	/**
	 * @return Returns the pLPCustomerID.
	 */
	public long getFilterForPLPC() {
		return plpCustomerID;
	}

	

	/**
	 * @param invoicedBUID
	 *            The invoicedBUID to set.
	 */
	public void setFilterForInvoicedBUperCustomer(long invoicedBUID, long customerID) {
	    this.customerID = customerID;
		this.invoicedBUID = invoicedBUID;
	}

	/**
	 * @return Returns the invoicedBUID.
	 */
	public long getFilteredInvoicedBU() {
		return this.invoicedBUID;
	}

	/**
	 * @param productGroupID
	 *            The productGroupID to set.
	 */
	public void setFilterForProductGroup(long productGroupID) {
		this.productGroupID = productGroupID;
	}

    /**
     * @return Returns the productGroupID.
     */
    public long getFilteredProductGroupID() {
        return productGroupID;
    }

	/**
	 * Asks the server on every call. The result is true only if the plant of the current business
	 * unit has the MULTIPLANTSETTINGS module and the ADDPRODUCTPERPLANT setting is 2 or 3. For
	 * example, module present with setting 1 gives false. A failed module check counts as absent.
	 * A failed setting read is logged and leaves 0, which also gives false.
	 */
	public boolean isFilterOnMultiPlant() {
		boolean hasModuleMULTIPLANTSETTING = false;
		try {
			hasModuleMULTIPLANTSETTING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MULTIPLANTSETTINGS");
		} catch (Exception e) {
			hasModuleMULTIPLANTSETTING = false;
		}
		int addProductPerPlantSetting = 0;
		try {
			addProductPerPlantSetting = ProxyAppServer.getInstance().getIntegerSettingValue("ADDPRODUCTPERPLANT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		if (hasModuleMULTIPLANTSETTING && (addProductPerPlantSetting == 2 || addProductPerPlantSetting == 3)) {
			return true; 
		}
		return false;
	}

	/**
	 * Evaluates the server check once and stores the result, so later searches do not repeat the
	 * round trips.
	 */
	public void setFilterForMultiPlantSetting() {
		isFilteredMultiPlant = isFilterOnMultiPlant();
	}

	public void setFilterForMultiPlantSetting(boolean isFilteredMultiPlant) {
		this.isFilteredMultiPlant = isFilteredMultiPlant;
	}

	public boolean getFilterForMultiPlantSetting() {
		return isFilteredMultiPlant;
	}

    public void setFilterForLotNumberRequired(boolean isLotNumberRequired) {
        this.isLotNumberRequired = isLotNumberRequired;
    }

	public boolean isFilterForLotNumberRequired() {
		return this.isLotNumberRequired;
	}
    
	/**
	 * set the selected po and update the displayed code, description and background colour
	 * @param po the po to set
	 */
	@Override
	public void setPersistentObject(PersistentObject po) {
        // Casting null to Product is legal, so the cast before the null check does not throw.
        this.po = po;
        
        Product product = (Product) po;
        if (po == null) {
            this.setDisplayedCode(null);
            this.setDisplayedDescription(null);
        }
        else {
            this.setDisplayedCode(product.getCode());
	
	        // set description String initially
            try {
            	// The description is taken in the current UI language. If any step of this chain
            	// yields null, the NullPointerException is caught and an empty description is
            	// shown.
            	String descr =  ((IPOCodeMLDescription) product).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            	this.setDisplayedDescription(descr);
	        }
	        catch (NullPointerException npe) {
	            this.setDisplayedDescription("");
	        }
    }

        // Reset on every call so that an inactive earlier product cannot leave the flag set for a
        // new one.
        showInactiveBackgroungColor = false;
        //mark inactive products with the inactive background colour
        if (changeBackgroundColorOnInactive && product != null && !product.isActive()){
        	showInactiveBackgroungColor = true;
        	// This condition equals "not only-when-enabled, or enabled". When the field is
        	// disabled in only-when-enabled mode, the flag stays true but the default disabled
        	// colour is used, so a later setEnabled(true) can switch to the inactive colour.
        	if ((changeBackgroundColorOnInactiveOnlyWhenEnabled && isEnabled()) ||
        			!changeBackgroundColorOnInactiveOnlyWhenEnabled) {
        		setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        	} else {
        		setDefaultColor(isEnabled());
        	}
        } else {
        	setDefaultColor(isEnabled());
        }

        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}
    
    public void setOrderByCondition(int orderByCondition) {
        this.orderByCondition = orderByCondition;
    }
    
    /**
     * Column model indices 0 to 6 are always present with fixed pixel widths. Index 7 is added
     * with the internal calculation flag, and indices 8 and 9 when the supplier search setting is
     * 1. For example, with both options on the model has 10 columns.
     */
    private TableColumnModel getDefaultColumns() {
		DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
    	 tcmDefault.addColumn(new TableColumn(0,60));
    		 tcmDefault.addColumn(new TableColumn(1,180));
    		 tcmDefault.addColumn(new TableColumn(2,80));
    		 tcmDefault.addColumn(new TableColumn(3,100));
    		 tcmDefault.addColumn(new TableColumn(4,60));
    		 tcmDefault.addColumn(new TableColumn(5,100));
    		 tcmDefault.addColumn(new TableColumn(6,100));
    		 if (hasInternalCalcAndOverallUniqueID) {
    			 tcmDefault.addColumn(new TableColumn(7,100));
    		 }
    		 if (ssAllowSupplProductSearch == 1) {
    			 tcmDefault.addColumn(new TableColumn(8,80));
     			 tcmDefault.addColumn(new TableColumn(9,100));
    		 }
    		 return tcmDefault;
		 }
    
	@Override
	public void installDefaultforDialog() {
			if (tblSearchResultsModel != null) {
				tblSearchResults.setModel(tblSearchResultsModel);
				tableSorter = (ABSTableSorter)tblSearchResults.getModel();
				if (dialog.getGridInfo() == null) {
					tableColumnModel = getDefaultColumns();
					tblSearchResults.setColumnModel(tableColumnModel);
				}
				else {
					try {
						tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
						tblSearchResults.setColumnModel(tableColumnModel);
					} catch (Exception e) {
						tableColumnModel = getDefaultColumns();
						tblSearchResults.setColumnModel(tableColumnModel);
						dialog.deleteSavedGridInfo();
					}
				}
			}
			
			tblSearchResults = new JABSTable (tblSearchResultsModel, tableColumnModel);
			tableSorter = (ABSTableSorter)tblSearchResults.getModel();
		}

    
    @Override
    public void addRowsInListModel(){
        try{
        	columnSelectionModel.removeAllElements();
        	
        	columnSelectionModel.addElement(res.getString("Description"));
			columnSelectionModel.addElement(res.getString("Code"));
			columnSelectionModel.addElement(res.getString("Long_Description"));
			if (ssAllowSupplProductSearch == 1) {
				columnSelectionModel.addElement(res.getString("SupplierProductCode"));
			}

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initTableModel(){
        // Each call creates a new table model, replacing any earlier one.
        tblSearchResultsModel = new ProductTableModelForSearch();
    }
    
    @Override
    public String getPropertyNameForListIndex(int selectionCriteriaRow){
        // Index 3 is valid only when ssAllowSupplProductSearch is 1. Otherwise it falls out of the
        // switch into the exception, just like an unknown index such as 4, whose message ends with
        // that index.
        switch(selectionCriteriaRow){
	        case 0 : return "description";
			case 1 : return "code";
			case 2 : return "longDescription"; 
			case 3 : if (ssAllowSupplProductSearch == 1) {
				return "supplierProductCode";
			}
        }
        throw new IllegalArgumentException(res.getString("msgProduct_search_field")
										+ selectionCriteriaRow);
    }
    
    @Override
    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc)
    throws Exception{
		
		long buID = -1;
		
		if (searchField.isFilterForBusinessUnit()) {
			buID = ABSSettings.getCurrentBusinessUnit().getID(); 
		}
		
		if (isFilterForActive()) {
			sc.addCondition("active", 1, "Y", 9);
		}
		if (filterForProductSupplierID > -1) {
			sc.addCondition("filterForProductSupplierID", 1, Long.valueOf(filterForProductSupplierID), 9);
		}
		if (searchForActiveOnStockProduct) {
			sc.addCondition("searchForActiveOnStockProduct", 1, "Y", 9);
		}
		if (filterForResidentialRent > -1) {
			sc.addCondition("filterForResidentialRent", 1, Long.valueOf(filterForResidentialRent), 9);
		}
		if (getFilterForPLPC() > -1) {
			sc.addCondition("filterForPLPCustomerID", 1, Long.valueOf(getFilterForPLPC()), 9);
		}
        // An explicit product group filter wins over the dialog; the combo value is used only
        // while the field stays -1. The cast assumes the dialog was made by createDialog.
        long selectedPGID = productGroupID;
        if (selectedPGID == -1) {
            ProductGroup selectedPG = (ProductGroup) ((JABSProductSearchDialog) dialog).cmbProductGroup.getSelectedItem();
            if (selectedPG != null) {
            	selectedPGID = selectedPG.getID();
            }
        }
		if (filterForPriceListPerCustomer > -1) {
			sc.addCondition("filterForPriceListPerCustomer", 1, Long.valueOf(filterForPriceListPerCustomer), 9);
		}
        if (filterForSalesOnly > -1){
        	// Skipped if the criteria already hold a sales-only condition, so the same criteria
        	// object never gets this condition twice.
        	if (sc.getConditionForField("filterForSalesOnly") == null) {
	        	sc.addCondition("filterForSalesOnly", 1, Long.valueOf(filterForSalesOnly), 9);
        	}
        }
	        
       if (searchForRecordPassiveStock) {
			sc.addCondition("searchForRecordPassiveStock", 1, new String("Y"), 9);
		}
        if (filterForPackType != -1) {
            sc.addCondition("filterForPackType", 1, Integer.valueOf(filterForPackType), 9);
        }
        if (filterForORSCleanRoom) {
            sc.addCondition("filterForORSCleanRoom", 1, Boolean.valueOf(filterForORSCleanRoom), 9);
        }
        
        if (filterForSterileOnORPacks != -1) {
            sc.addCondition("filterForSterileOnORPacks", 1, Integer.valueOf(filterForSterileOnORPacks), 9);
        }

 		if (isFilteredMultiPlant) {
			sc.addCondition("filterForMultiPlantSettings", 1, "Y", 9);
		}
 		if (getExcludeConversionOfCustomerID() > 0) {
            // Unlike the other conditions, this call replaces a previous condition of the same
            // name.
            sc.addConditionWithDeletePrevious("excludeConversionOfCustomerID", 1, getExcludeConversionOfCustomerID(), 9);
        }
 		if (isLotNumberRequired) {
			sc.addCondition("lotnumberrequired", 1, "Y", 9);
		}
 		if (filterForProductGroupMultiple != null && filterForProductGroupMultiple.length() > 0) {
			sc.addCondition("filterForProductGroupMultiple", 1, filterForProductGroupMultiple, 9);
        }
 		if (filterForProductPrefferedSupplierID > 0) {
			sc.addCondition("filterForProductPrefferedSupplierID", 1, Long.valueOf(filterForProductPrefferedSupplierID), 9);
        }
 		// Only a two-element list is sent here, whereas getPersistentObjectForCode accepts a list
 		// of any size.
 		if (filterForStockDefinitionPerItemSupplierID != null && filterForStockDefinitionPerItemSupplierID.size() == 2) {
			sc.addCondition("filterForStockDefinitionPerItemSupplierID", 1, filterForStockDefinitionPerItemSupplierID, 9);
        }
 		if (searchWithoutProductGroups) {
			sc.addCondition("searchWithoutProductGroups", 1, "Y", 9);
		}
 		if (filterInternalProcessingCurrentBU) {
			// Like the sales-only filter, these two flags are added only if the criteria do not
			// already contain them.
			if (sc.getConditionForField("filterInternalProcessingCurrentBU") == null) {
 				sc.addCondition("filterInternalProcessingCurrentBU", 1, "Y", 9);
			}
		}
 		if (filterProcessedOrInternallyProcessedByBU) {
			if (sc.getConditionForField("filterProcessedOrInternallyProcessedByBU") == null) {
				sc.addCondition("filterProcessedOrInternallyProcessedByBU", 1, "Y", 9);
 			}
 		}
 		if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0) {
			sc.addCondition("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern", 1, Long.valueOf(filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId), 9);
 		}
 		if (filterForDefaultOrProcessingOrInvoiceingBusinessUnitId > 0) {
			sc.addCondition("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv", 1, Long.valueOf(filterForDefaultOrProcessingOrInvoiceingBusinessUnitId), 9);
 		}
 		if (searchForUniquePoolItems) {
			sc.addCondition("searchForUniquePoolItems", 1, "Y", 9);
 		}
 		if (searchForActivePLPC) {
			sc.addCondition("searchForActivePLPC", 1, "Y", 9);
 		}
 		
		// The internal and processing business unit IDs take effect only as a pair; if either one
		// is 0, neither condition is added.
		if (filterForInternalBusinessUnitId > 0 && filterForProcessingBusinessUnitId > 0) {
				sc.addCondition("filterForInternalBusinessUnitId", 1, Long.valueOf(filterForInternalBusinessUnitId), 9);
 				sc.addCondition("filterForProcessingBusinessUnitId", 1, Long.valueOf(filterForProcessingBusinessUnitId), 9);
 		}
		// Present only in the table search; the code lookup has no condition for this flag.
		if (filterForProdSizeAggSupplProdSize) {
				sc.addCondition("filterForProdSizeAggSupplProdSize", 1,
						Boolean.valueOf(filterForProdSizeAggSupplProdSize), 9);
 		}
		if (filterForSupplierForAggSupplierProduct > 0) {
			sc.addCondition("filterForSupplierForAggSupplierProduct", 1,
					Long.valueOf(filterForSupplierForAggSupplierProduct), 9);
		}
		if (filterForSupplierProductForAggSupplierProduct > 0) {
			sc.addCondition("filterForSupplierProductForAggSupplierProduct", 1,
					Long.valueOf(filterForSupplierProductForAggSupplierProduct), 9);
		}
		if (filterForBusinessUnitSpecialScan > 0) {
			sc.addCondition("filterForBusinessUnitSpecialScan", 1,
					Long.valueOf(filterForBusinessUnitSpecialScan), 9);
		}
		if (excludeBusinessUnitSpecialScans) {
			sc.addCondition("excludeBusinessUnitSpecialScans", 1, Boolean.valueOf(true), 9);
		}
		if (filterForActivity > 0) {
			sc.addCondition("filterForActivity", 1,
					Long.valueOf(filterForActivity), 9);
		}
		if (filterForTypeOfMerchandise > 0) {
			sc.addCondition("filterForTypeOfMerchandise", 1,
					Long.valueOf(filterForTypeOfMerchandise), 9);
		}
		if (filterForContractProduct > 0) {
			sc.addCondition("filterForContractProduct", 1,
					Long.valueOf(filterForContractProduct), 9);
		}
		if (filterForActiveContractsProductsForCustomerID > 0) {
			sc.addCondition("filterForActiveContractsProductsForCustomerID", 1,
					Long.valueOf(filterForActiveContractsProductsForCustomerID), 9);
		}
		if (filterForActiveBrandedContractProductsForCustomerID > 0) {
			sc.addCondition("filterForActiveBrandedContractProductsForCustomerID", 1,
					Long.valueOf(filterForActiveBrandedContractProductsForCustomerID), 9);
		}
 		
    	// The list search arguments (business unit, customer, invoiced business unit, group, type,
    	// order and the allowed lists) travel outside the criteria object.
    	setDataArrayNoRemoteDataContainer (ProxyAppServer.getInstance().
		    			getProductMgr().getAllProductsForSearchFieldTable(sc, buID, customerID, invoicedBUID, selectedPGID, selectedType, orderByCondition, allowedTypesOfMerchandize, allowedSoilMethods, searchForNotExisting));

	}    
    
    /**
     * Returns 0 when the setting cannot be read, after reporting the error.
     */
    private int getSSProductCodeLength() {
		try {
			return ProxyAppServer.getInstance().getIntegerSettingValue("PRODUCTCODELENGTH");
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return 0;
		}
	}

    @Override
    public PersistentObject getPersistentObjectForCode(String productCode) {
		
    	if (productCode.trim().equals("")) {
                return null;
        }
    	// An all-digit code is left-padded with zeros to the configured code length, so with a
    	// length of 6 the input "42" is looked up as "000042". Codes with letters are used as
    	// typed.
    	if (ABSUtil.containsJustDigits(productCode)) {    		
    		int productCodeLength = getSSProductCodeLength();
    		productCode = ABSUtil.LeftPad(productCode, productCodeLength, '0');
    	}
		// The current business unit is applied only when the filter is on, and a customer default
		// business unit above -1 overrides it.
		long buID = -1;
    	if (isFilterForBusinessUnit()) {
			buID = ABSSettings.getCurrentBusinessUnit().getID(); 
		}
		if (filterForCustomerDefaultBusinessUnit > -1) {
			buID = filterForCustomerDefaultBusinessUnit;
		}
    	ArrayList collection = null;
        
		SelectionCriteria sc = null;
		// The shared additional criteria are copied so that the conditions added below do not
		// build up in the searchField's criteria across lookups.
		if (searchField.getAdditionalSelectionCriteria() != null) {
		    sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
		}
		if (sc == null) {
		    sc = new SelectionCriteria();
		}
		if (isFilterForActive()) {
			sc.addCondition("active", 1, "Y", 9);
		}
		if (filterForProductSupplierID > -1) {
			sc.addCondition("filterForProductSupplierID", 1, Long.valueOf(filterForProductSupplierID), 9);
		}
		if (getFilterForPLPC() > -1) {
			sc.addCondition("filterForPLPCustomerID", 1, Long.valueOf(getFilterForPLPC()), 9);
		}
		
		if (filterForPriceListPerCustomer > -1) {
			sc.addCondition("filterForPriceListPerCustomer", 1, Long.valueOf(filterForPriceListPerCustomer), 9);
		}
        if (filterForSalesOnly > -1) {
        	sc.addCondition("filterForSalesOnly", 1, Long.valueOf(filterForSalesOnly), 9);
        }
        
		if (searchForRecordPassiveStock) {
			sc.addCondition("searchForRecordPassiveStock", 1, new String("Y"), 9);
		}
		if (searchForActiveOnStockProduct) {
			sc.addCondition("searchForActiveOnStockProduct", 1, "Y", 9);
		}
		if (filterForResidentialRent > -1) {
			sc.addCondition("filterForResidentialRent", 1, Long.valueOf(filterForResidentialRent), 9);
		}
		// Matches on the padded code, in addition to every active filter.
		sc.addCondition("code", 1, productCode, 9);
        if (filterForPackType != -1) {
            sc.addCondition("filterForPackType", 1, Integer.valueOf(filterForPackType), 9);
        }
        if (filterForORSCleanRoom) {
            sc.addCondition("filterForORSCleanRoom", 1, Boolean.valueOf(filterForORSCleanRoom), 9);
        }
        
        if (filterForSterileOnORPacks != -1) {
            sc.addCondition("filterForSterileOnORPacks", 1, Integer.valueOf(filterForSterileOnORPacks), 9);
        }

      if (isFilteredMultiPlant) {
			sc.addCondition("filterForMultiPlantSettings", 1, "Y", 9);
		}
        
        if (getExcludeConversionOfCustomerID() > 0) {
            sc.addConditionWithDeletePrevious("excludeConversionOfCustomerID", 1, getExcludeConversionOfCustomerID(), 9);
        }
        if (isLotNumberRequired) {
			sc.addCondition("lotnumberrequired", 1, "Y", 9);
		}
 		if (filterForProductGroupMultiple != null && filterForProductGroupMultiple.length() > 0) {
			sc.addCondition("filterForProductGroupMultiple", 1, filterForProductGroupMultiple, 9);
        }
 		if (filterForProductPrefferedSupplierID > 0) {
			sc.addCondition("filterForProductPrefferedSupplierID", 1, Long.valueOf(filterForProductPrefferedSupplierID), 9);
        }
		if (filterForStockDefinitionPerItemSupplierID != null) {
			sc.addCondition("filterForStockDefinitionPerItemSupplierID", 1, filterForStockDefinitionPerItemSupplierID, 9);
        }
		if (searchWithoutProductGroups) {
			sc.addCondition("searchWithoutProductGroups", 1, "Y", 9);
		}
		if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0) {
			sc.addCondition("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern", 1, Long.valueOf(filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId), 9);
		}
		if (filterForDefaultOrProcessingOrInvoiceingBusinessUnitId > 0) {
			sc.addCondition("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv", 1, Long.valueOf(filterForDefaultOrProcessingOrInvoiceingBusinessUnitId), 9);
		}
		if (filterInternalProcessingCurrentBU) {
			sc.addCondition("filterInternalProcessingCurrentBU", 1, "Y", 9);
		}
		if (filterForInternalBusinessUnitId > 0 && filterForProcessingBusinessUnitId > 0) {
			sc.addCondition("filterForInternalBusinessUnitId", 1, Long.valueOf(filterForInternalBusinessUnitId), 9);
			sc.addCondition("filterForProcessingBusinessUnitId", 1, Long.valueOf(filterForProcessingBusinessUnitId), 9);
		}
		if (excludeBusinessUnitSpecialScans) {
			sc.addCondition("excludeBusinessUnitSpecialScans", 1, Boolean.valueOf(true), 9);
		}
		if (filterForContractProduct > 0) {
				sc.addCondition("filterForContractProduct", 1,
						Long.valueOf(filterForContractProduct), 9);
		}
		if (filterForActiveContractsProductsForCustomerID > 0) {
			sc.addCondition("filterForActiveContractsProductsForCustomerID", 1,
					Long.valueOf(filterForActiveContractsProductsForCustomerID), 9);
		}
		if (filterForActiveBrandedContractProductsForCustomerID > 0) {
			sc.addCondition("filterForActiveBrandedContractProductsForCustomerID", 1,
					Long.valueOf(filterForActiveBrandedContractProductsForCustomerID), 9);
		}
		if (searchForUniquePoolItems) {
			sc.addCondition("searchForUniquePoolItems", 1, "Y", 9);
		}
		if (searchForActivePLPC) {
			sc.addCondition("searchForActivePLPC", 1, "Y", 9);
		}
		if (filterForSupplierForAggSupplierProduct > 0) {
			sc.addCondition("filterForSupplierForAggSupplierProduct", 1,
					Long.valueOf(filterForSupplierForAggSupplierProduct), 9);
		}
		if (filterForSupplierProductForAggSupplierProduct > 0) {
			sc.addCondition("filterForSupplierProductForAggSupplierProduct", 1,
					Long.valueOf(filterForSupplierProductForAggSupplierProduct), 9);
		}
		if (filterForBusinessUnitSpecialScan > 0) {
			sc.addCondition("filterForBusinessUnitSpecialScan", 1,
					Long.valueOf(filterForBusinessUnitSpecialScan), 9);
		}
		if (filterForActivity > 0) {
			sc.addCondition("filterForActivity", 1,
					Long.valueOf(filterForActivity), 9);
		}
		if (filterForTypeOfMerchandise > 0) {
			sc.addCondition("filterForTypeOfMerchandise", 1,
					Long.valueOf(filterForTypeOfMerchandise), 9);
		}
		try {
	        collection = ProxyAppServer.getInstance().
		            getProductMgr().getAllProductsForSearchField(null, sc, buID, customerID, invoicedBUID, productGroupID, 
		        			selectedType, orderByCondition, allowedTypesOfMerchandize, allowedSoilMethods, searchForNotExisting);
            
		}
		catch (WarningException e) {
            // A WarningException is shown to the user together with the padded code and the
            // server's reason, and focus returns to the editor so the code can be corrected.
            JOptionPane.showMessageDialog(this, res.getString("msgProduct") + " " + productCode + " " +
                    						res.getString("msgNotFoundReasons") + e.getMessage(), 
                    							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            
            ( (JABSTextField)( getEditor().getEditorComponent() ) ).grabFocus();
            return null;

		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
        if (collection == null || collection.size() < 1) {
            return null;
        }
        else {
			return (Product) collection.get(0);
        }
	}
    
    /**
     * Turns the lightweight product held in po into a fully loaded one with modification groups
     * attached, and caches it by ID in saveProd. Errors are reported and lead to null.
     */
    public Product getSelectedProduct(){
    	try {
	        Product product = (Product)po;
	
            if (product == null) {
                saveProd = -1;
                return null;
            }
            
            // Applies the group code kept from the last filtered load of this field.
            if (product.getProductGroup() != null && processingBUCode != null) {
            	product.getProductGroup().setLegacyProductGroupCode(processingBUCode);
            }
            
            // A cache hit returns at once, except under the internal processing filter, which
            // forces a reload on every call.
            if (saveProd == product.getID() && !filterInternalProcessingCurrentBU) {
        		return product;
        	}
        	
            // With the internal processing filter or the internal/processing business unit pair,
            // the product is looked up again through getPersistentObjectForCode with all filters,
            // and its legacy group code is kept for later calls.
            if (filterInternalProcessingCurrentBU || (filterForInternalBusinessUnitId > 0 && filterForProcessingBusinessUnitId > 0)){
            	product = (Product)getPersistentObjectForCode(product.getCode());
	            if (product.getProductGroup() != null) {
	            	processingBUCode = product.getProductGroup().getLegacyProductGroupCode();
	            }
            	
            }
            else {
	            product = ProxyAppServer.getInstance().
	            	getProductMgr().loadProdForSearchField(product.getCode(), searchForNotExisting);
	            // An unfiltered load clears the saved group code so it is not applied to later
	            // products.
	            processingBUCode = null;
            }
	            ArrayList<ProductModificationGroup> allModifications = 
	            							ProxyAppServer.getInstance().getProductMgr().getAllModificationGroupsForProduct(product.getID(), true);
	            // A null or empty result leaves the product's modification groups as loaded.
	            if (allModifications != null && !allModifications.isEmpty()) {
	            	product.setAllModificationGroups(allModifications);
	            }
				// The fully loaded product replaces po, so later calls with the same ID hit the
				// cache.
				po = (PersistentObject)product;
				saveProd = product.getID();
    	} catch (Exception e) {
    		ExceptionHandler.handle(e);
    		return null;
    	}
        return (po != null) ? (Product)po : null; 
    }
		
	@Override
	public JABSSearchDialog createDialog() {
		// The field is disabled before the dialog opens.
		setEnabled(false);
		return new JABSProductSearchDialog(this, createDummyFrame());
	}

	/**
	 * @param filterForSupplierProductID the filterForProductSupplierID to set
	 */
	public void setFilterForSupplierProduct(long filterForSupplierProductID) {
		this.filterForProductSupplierID = filterForSupplierProductID;
	}

	/**
	 * @param filterForActiveOnStockProduct the filterForActiveOnStockProduct to set
	 */
	public void setFilterForActiveOnStockProduct(boolean filterForActiveOnStockProduct) {
		this.searchForActiveOnStockProduct = filterForActiveOnStockProduct;
	}

	public void setFilterForResidentialRent(long custID) {
		filterForResidentialRent = custID;
	}
	
	/**
	 * @param filterForCustomerDefaultBusinessUnit the filterForCustomerDefaultBusinessUnit to set
	 */
	public void setFilterForCustomerDefaultBusinessUnit(long filterForCustomerDefaultBusinessUnit) {
		this.filterForCustomerDefaultBusinessUnit = filterForCustomerDefaultBusinessUnit;
	}

	/**
	 * @param filterForPriceListPerCustomer the filterForPriceListPerCustomer to set
	 */
	public void setFilterForPriceListPerCustomer(long filterForPriceListPerCustomer) {
		this.filterForPriceListPerCustomer = filterForPriceListPerCustomer;
	}

	public void setSearchForRecordPassiveStock (boolean searchForRecordPassiveStock) {
		this.searchForRecordPassiveStock = searchForRecordPassiveStock;
	}
	public boolean getSearchForRecordPassiveStock() {
		return searchForRecordPassiveStock;
	}
	
	public void setSearchForUniquePoolItems (boolean searchForUniquePoolItems) {
		this.searchForUniquePoolItems = searchForUniquePoolItems;
	}
	public boolean getSearchForUniquePoolItems() {
		return searchForUniquePoolItems;
	}
	public void setSearchForActivePLPC (boolean searchForActivePLPC) {
		this.searchForActivePLPC = searchForActivePLPC;
	}
	public boolean getSearchForActivePLPC() {
		return searchForActivePLPC;
	}
	
	public void setSearchWithoutProductGroups(boolean searchWithoutProductGroups) {
		this.searchWithoutProductGroups = searchWithoutProductGroups;
	}
	
	/**
	 * @param changeBackgroundColorOnInactive
	 */
	public void setChangeBackgroundColorOnInactive(boolean changeBackgroundColorOnInactive, boolean changeColorOnlyWhenEnabled) {
		this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
		changeBackgroundColorOnInactiveOnlyWhenEnabled = changeColorOnlyWhenEnabled;
	}
	public boolean isChangeBackgroundColorOnInactive() {
		return changeBackgroundColorOnInactive;
	}
	
	/**
	 * Chooses the disabled or the normal background colour; it does not consider inactive
	 * colouring.
	 */
	public void setDefaultColor(boolean b){
		if (!b) {
			setEditorBackgroundColor(bgColorDisabled);
		}
		else {
			setEditorBackgroundColor(bgColor);
		}
	}
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		setDefaultColor(b);
		
    	if (showInactiveBackgroungColor) {
        	if ((changeBackgroundColorOnInactiveOnlyWhenEnabled && isEnabled()) ||
        			!changeBackgroundColorOnInactiveOnlyWhenEnabled) {
        		setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        		return;
        	}
        }
	}

    /**
     * Returns the live list sent to the server.
     */
    public ArrayList getAllowedSoilMethods() {
        return allowedSoilMethods;
    }

    public void setFilterForPackType(int filterForPackType) {
        this.filterForPackType = filterForPackType;
    }

    public void setFilterForSterileOnORPacks(int filterForSterileOnORPacks) {
        this.filterForSterileOnORPacks = filterForSterileOnORPacks;
    }
    
    public long getExcludeConversionOfCustomerID() {
        return excludeConversionOfCustomerID;
    }

    public void setExcludeConversionOfCustomerID(long excludeConversionOfCustomerID) {
        this.excludeConversionOfCustomerID = excludeConversionOfCustomerID;
    }

	public void setFilterForProductGroupMultiple(String filterForProductGroupMultiple) {
		this.filterForProductGroupMultiple = filterForProductGroupMultiple;
	}

	public String getFilterForProductGroupMultiple() {
		return filterForProductGroupMultiple;
	}
	
	public void setFilterForProductPrefferedSupplierID(long filterForProductPrefferedSupplierID){
		this.filterForProductPrefferedSupplierID = filterForProductPrefferedSupplierID;
	}

	public long getFilterForProductPrefferedSupplierID(){
		return filterForProductPrefferedSupplierID;
	}

	public void setFilterForStockDefinitionPerItemSupplierID(ArrayList filterForStockDefinitionPerItemSupplierID) {
		this.filterForStockDefinitionPerItemSupplierID = filterForStockDefinitionPerItemSupplierID;
 	}
	public ArrayList getFilterForStockDefinitionPerItemSupplierID() {
		return filterForStockDefinitionPerItemSupplierID;
	}

	public void setFilterInternalProcessingCurrentBU(boolean filterInternalProcessingCurrentBU){
		this.filterInternalProcessingCurrentBU = filterInternalProcessingCurrentBU;
	}
	public boolean isFilterInternalProcessingCurrentBU(){
		return filterInternalProcessingCurrentBU;
	}
	public void setFilterProcessedOrInternallyProcessedByBU(boolean filterProcessedBU){
		this.filterProcessedOrInternallyProcessedByBU = filterProcessedBU;
	}
	public boolean isFilterProcessedOrInternallyProcessedByBU(){
		return filterProcessedOrInternallyProcessedByBU;
	}
	
	public void setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId){
		this.filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId;
	}
	public long getFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(){
		return this.filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId;
	}
	public void setFilterForDefaultOrProcessingOrInvoiceingBusinessUnitId(long filterForDefaultOrProcessingOrInvoiceingBusinessUnitId){
		this.filterForDefaultOrProcessingOrInvoiceingBusinessUnitId = filterForDefaultOrProcessingOrInvoiceingBusinessUnitId;
	}
	public long getFilterForDefaultOrProcessingOrInvoiceingBusinessUnitId(){
		return this.filterForDefaultOrProcessingOrInvoiceingBusinessUnitId;
	}
	/**
	 * Both IDs must be above 0 for the pair to filter searches. The pair also sends
	 * getSelectedProduct through the filtered reload.
	 */
	public void setFilterForInternalANDProcessingBU(long iBuId, long pBuId) {
		filterForInternalBusinessUnitId = iBuId;
		filterForProcessingBusinessUnitId = pBuId;
	}
	
	public void setFilterForORSCleanRoom(boolean filterForORSCleanRoom) {
        this.filterForORSCleanRoom = filterForORSCleanRoom;
    }

    public boolean isFilterForORSCleanRoom() {
        return filterForORSCleanRoom;
    }

	public boolean isFilterForProdSizeAggSupplProdSize() {
		return filterForProdSizeAggSupplProdSize;
	}

	public void setFilterForProdSizeAggSupplProdSize(boolean filterForProdSizeAggSupplProdSize) {
		this.filterForProdSizeAggSupplProdSize = filterForProdSizeAggSupplProdSize;
	}

	public long getFilterForSupplierForAggSupplierProduct() {
		return filterForSupplierForAggSupplierProduct;
	}

	public void setFilterForSupplierForAggSupplierProduct(long filterForSupplierForAggSupplierProduct) {
		this.filterForSupplierForAggSupplierProduct = filterForSupplierForAggSupplierProduct;
	}

	public long getFilterForSupplierProductForAggSupplierProduct() {
		return filterForSupplierProductForAggSupplierProduct;
	}

	public void setFilterForSupplierProductForAggSupplierProduct(long filterForSupplierProductForAggSupplierProduct) {
		this.filterForSupplierProductForAggSupplierProduct = filterForSupplierProductForAggSupplierProduct;
	}

	public long getFilterForBusinessUnitSpecialScan() {
		return filterForBusinessUnitSpecialScan;
	}

	public void setFilterForBusinessUnitSpecialScan(long filterForBusinessUnitSpecialScan) {
		this.filterForBusinessUnitSpecialScan = filterForBusinessUnitSpecialScan;
	}

	public boolean isExcludeBusinessUnitSpecialScans() {
		return excludeBusinessUnitSpecialScans;
	}

	public void setExcludeBusinessUnitSpecialScans(boolean excludeBusinessUnitSpecialScans) {
		this.excludeBusinessUnitSpecialScans = excludeBusinessUnitSpecialScans;
	}

	public long getFilterForActivity() {
		return filterForActivity;
	}

	public void setFilterForActivity(long filterForActivity) {
		this.filterForActivity = filterForActivity;
	}


	public long getFilterForTypeOfMerchandise() {
		return filterForTypeOfMerchandise;
	}

	public void setFilterForTypeOfMerchandise(long filterForTypeOfMerchandise) {
		this.filterForTypeOfMerchandise = filterForTypeOfMerchandise;
	}

	/**
	 * Stored in filterForContractProduct; values above 0 add the contract product condition in
	 * both searches.
	 */
	public void setFilterContractProduct(long filterContractProduct) {
		this.filterForContractProduct = filterContractProduct;
	}

	/**
	 * The default -1 leaves the filter off. The table search adds the condition only if the
	 * criteria do not already hold one, while the code lookup always adds it to its own criteria.
	 */
	public void setFilterForSalesOnly(long filterForSalesOnly) {
		this.filterForSalesOnly = filterForSalesOnly;
	}

	public long getFilterForActiveContractsProductsForCustomerID() {
		return filterForActiveContractsProductsForCustomerID;
	}
	
	public long getFilterForActiveBrandedContractProductsForCustomerID() {
		return filterForActiveBrandedContractProductsForCustomerID;
	}
	
	/**
	 * Values above 0 add a condition in both the table search and the code lookup, as does the
	 * branded variant below.
	 */
	public void setFilterForActiveContractsProductsForCustomerID(long filterForActiveContractsProductsForCustomerID) {
		this.filterForActiveContractsProductsForCustomerID = filterForActiveContractsProductsForCustomerID;
	}
	public void setFilterForActiveBrandedContractProductsForCustomerID(long filterForActiveBrandedContractProductsForCustomerID) {
		this.filterForActiveBrandedContractProductsForCustomerID = filterForActiveBrandedContractProductsForCustomerID;
	}	
}
