/*
 * Swing table model for per-plant product settings rows: it reads and writes cells on
 * PlantProductSettings objects and on the product each one points to. At construction it asks the
 * application server for module flags and integer settings. Those flags then decide which columns
 * isColumnSuposeToShow keeps and which cells isCellEditable opens. Treatment check, specific
 * stockroom and washing process cells hold only ids; the static combo-box factories fill shared
 * static lists that the matching renderers search to turn an id back into text. Put-up and packing
 * product type cells hold integer codes that renderers map to resource-bundle texts, while edits
 * arrive as selection objects whose code is stored.
 */
package obvatia.models.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.WashingProcess;
import obvatia.forms.product.MerchandiseTypeRBBtnGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Every column switch below keys on the index constants, and each edit ends in updateObject for
 * the edited row.
 */
public class PlantProductSettingsTableModel extends ABSPOTableModel {
	/**
	 * Column headers, combo headers and put-up and packing type texts are all looked up in this
	 * one bundle.
	 */
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProductSettings_Res");
	private JPanel panel = null;
	/**
	 * Set by isLoadOptimizerApparelInterfaceActive; it gates the max cart, packing and transport
	 * article columns and also changes how an edit to the specific max cart column is stored.
	 */
	private boolean isLoadOptimizerActive = false;
	private boolean useApparelInterface = false;
	/**
	 * Read from the server in configureTableModel; no method shown here reads it after that.
	 */
	private int addProductPerPlantSetting = 0;
	/**
	 * Zero hides the treatment check column; any other value shows it.
	 */
	private int useTreatmentCheck = 0;
	private boolean hasCentralStock = false;
	private boolean isCustomerAMM = false;
	private boolean hasRouteAssistantContract = false;
	private boolean hasModuleBKLINTERNET = false;
	private int numberOfColumns;
	
	/**
	 * Shared by every instance; filled by the list loaders and searched only by the
	 * id-to-description lookups the renderers use, so renderers show text only after the matching
	 * combo box or list loader has run.
	 */
	private static ArrayList washProcessList = null;
	private static ArrayList treatmentCheckList = null;
	private static ArrayList specificStockroomList = null;
	
	/**
	 * The transport article columns show only when this is exactly 1 and the load optimizer is
	 * active.
	 */
	private int ssProductTransportArticles = 0;
	private boolean hasCleanroomBatchesModule = false;
	
	/**
	 * Column indices 0 to 29; getColumnCount returns 30, one more than the last index, and must
	 * change with them.
	 */
	public static final int PRODUCT_CODE_INDEX = 0;
	public static final int PRODUCT_DESCRIPTION_INDEX = 1;
	public static final int PRODUCT_TOM_INDEX = 2;
	public static final int PRODUCTGROUP_CODE_INDEX = 3;
	public static final int PRODUCTGROUP_DESCRIPTION_INDEX = 4;
	public static final int SYSTEM_USERNAME_INDEX = 5;
	public static final int TIMESTAMP_INDEX = 6;
	public static final int PRODUCT_PACKING_SEQUENCE_INDEX = 7;
	public static final int PACKING_SEQUENCE_INDEX = 8;
	public static final int PUTUPTYPE_INDEX = 9;
	public static final int TREATMENTCHECK_INDEX = 10;
	public static final int PRODUCT_DEFAULT_STOCKROOM_INDEX = 11;
	public static final int PRODUCT_FIXED_STOCKROOM_INDEX = 12;
	public static final int PPS_SPECIFIC_STOCKROOM_INDEX = 13;
	public static final int PPS_FIXED_STOCKROOM_INDEX = 14;
	public static final int PPS_ACTIVE_INDEX = 15;
	public static final int PRODUCT_WASHPROCESS_INDEX = 16;
	public static final int PRODUCT_MAX_CART_INDEX = 17;
	public static final int PPS_FULLFILMENT_INDEX = 18;
	public static final int PRODUCT_FULLFILMENT_INDEX = 19;
	public static final int FULLFILMENT_GROUP_INDEX = 20;
	public static final int ALLOW_ROUTE_ASSISTANT_ADD = 21;
	public static final int MIN_APPROVAL_QTY = 22;
	public static final int PPS_MIN_APPROVAL_QTY = 23;
	public static final int PPS_PACKING_GROUP = 24;
	public static final int PPS_PACKING_PRODUCT_TYPE = 25;
	public static final int DEF_TRANSPORT_ARTICLES = 26;
	public static final int SPEC_TRANSPORT_ARTICLES = 27;
	public static final int DEF_CRB_PAIR_SCAN = 28;
	public static final int SPEC_CRB_PAIR_SCAN = 29;
	
	/**
	 * The two lookups fill independent flags, so their order does not matter, but both must finish
	 * before the table asks for visible or editable columns.
	 */
	public PlantProductSettingsTableModel() {
		super();
		this.isLoadOptimizerApparelInterfaceActive();
		this.configureTableModel();
	}
	
	/**
	 * Loads the remaining feature flags from the server; all module checks use the plant of the
	 * current business unit.
	 */
	private void configureTableModel() {
		try {
			// Resetting first keeps both integers at 0 if the first server call throws.
			this.addProductPerPlantSetting = 0;
			this.useTreatmentCheck = 0;
			
			this.addProductPerPlantSetting = ProxyAppServer.getInstance().getIntegerSettingValue("ADDPRODUCTPERPLANT");
			this.useTreatmentCheck = ProxyAppServer.getInstance().getIntegerSettingValue("USETREATMENTCHECK");
			this.isCustomerAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			this.hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
			this.hasRouteAssistantContract = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTCONTRACT");
			this.hasModuleBKLINTERNET = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
			this.ssProductTransportArticles = ProxyAppServer.getInstance().getIntegerSettingValue("PRODUCTTRANSPORTARTICLES");
			this.hasCleanroomBatchesModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}
	
	/**
	 * Each check hides a group of columns whose feature is off and returns false at once; a column
	 * not named in any check is always shown. Example: with PRODUCTTRANSPORTARTICLES at 1 but no
	 * load optimizer, columns 26 and 27 stay hidden, because both conditions are required.
	 */
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		if(this.useTreatmentCheck == 0 && columnIndex == PlantProductSettingsTableModel.TREATMENTCHECK_INDEX)
			return false;
		if(!this.hasCentralStock && (columnIndex == PlantProductSettingsTableModel.PRODUCT_DEFAULT_STOCKROOM_INDEX 
				|| columnIndex == PlantProductSettingsTableModel.PRODUCT_FIXED_STOCKROOM_INDEX
				|| columnIndex == PlantProductSettingsTableModel.PPS_SPECIFIC_STOCKROOM_INDEX
				|| columnIndex == PlantProductSettingsTableModel.PPS_FIXED_STOCKROOM_INDEX))
			return false;
		if(!this.useApparelInterface && (columnIndex == PlantProductSettingsTableModel.PRODUCT_FULLFILMENT_INDEX
				|| columnIndex == PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX))
			return false;
		if(!this.hasRouteAssistantContract && (columnIndex == PlantProductSettingsTableModel.ALLOW_ROUTE_ASSISTANT_ADD))
			return false;
		if(!this.isLoadOptimizerActive && (columnIndex == PlantProductSettingsTableModel.PRODUCT_MAX_CART_INDEX
				|| columnIndex == PlantProductSettingsTableModel.PPS_FULLFILMENT_INDEX
				|| columnIndex == PlantProductSettingsTableModel.PPS_PACKING_GROUP
				|| columnIndex == PlantProductSettingsTableModel.PPS_PACKING_PRODUCT_TYPE))
			return false;
		if(!this.hasModuleBKLINTERNET && (columnIndex == PlantProductSettingsTableModel.MIN_APPROVAL_QTY
				|| columnIndex == PlantProductSettingsTableModel.PPS_MIN_APPROVAL_QTY))
			return false;
		if(!(this.isLoadOptimizerActive && this.ssProductTransportArticles == 1) && 
				(columnIndex == PlantProductSettingsTableModel.DEF_TRANSPORT_ARTICLES ||
				columnIndex == PlantProductSettingsTableModel.SPEC_TRANSPORT_ARTICLES))
			return false;
		if(!this.hasCleanroomBatchesModule && (columnIndex == PlantProductSettingsTableModel.DEF_CRB_PAIR_SCAN 
				|| columnIndex == PlantProductSettingsTableModel.SPEC_CRB_PAIR_SCAN))
			return false;
		return true;
	}
	
	/**
	 * Walks the plants returned for the current system user and turns each flag on as soon as a
	 * plant qualifies; a flag once true stays true for the rest of the loop.
	 */
	private void isLoadOptimizerApparelInterfaceActive() {
		Plant p = null;
		ArrayList dataArray = null;
		this.isLoadOptimizerActive = false;
		this.useApparelInterface = false;
		try {
			// A failed fetch is reported, and the null list is then replaced by an empty one, so
			// both flags stay false.
			dataArray = ProxyAppServer.getInstance().getPlantMgr().getCollectionPerSystemUser();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (dataArray == null) {
			dataArray = new ArrayList();
		}
		for (int i = 0; i < dataArray.size(); i++) {
			p = (Plant) dataArray.get(i);
			try {
				// Null plants are skipped, and no server calls are made once both flags are
				// already true.
				if(p != null && (!this.isLoadOptimizerActive || !this.useApparelInterface)) {
					this.isLoadOptimizerActive = this.isLoadOptimizerActive || ProxyAppServer.getInstance().hasModule(p.getCode(), "LOADOPTIMIZER");
					// This check uses the current business unit's plant, not the loop's plant, so
					// it gives the same answer on every pass.
					this.useApparelInterface = this.useApparelInterface || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
				}
			} catch (Exception ex){
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
			// Stops early once both flags are set, so the remaining plants are not queried.
			if(this.isLoadOptimizerActive && this.useApparelInterface) {
				break;
			}
		}
	}
	
	public void setParentPanel(JPanel panel){
		this.panel = panel;
	}
	
	/**
	 * Returns raw values; ids and integer codes are turned into text by the renderers, not here.
	 * The row is cast without a null check, so a row without a settings object fails here.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		PlantProductSettings pps = (PlantProductSettings)getObjectAt(row);
		Language lng=ABSSettings.getCurrentLanguage();
		switch(col) {
		case PRODUCT_CODE_INDEX:    return pps.getProduct().getCode();

		case PRODUCT_DESCRIPTION_INDEX:
			return pps.getProduct().getDescription(lng);

		case PRODUCT_TOM_INDEX:
			return pps.getProduct().getTypeOfMerchandise();

		case PRODUCTGROUP_CODE_INDEX:
			return pps.getProduct().getProductGroup().getCode();

		case PRODUCTGROUP_DESCRIPTION_INDEX:
			return pps.getProduct().getProductGroup().getDescription(lng);

		case PlantProductSettingsTableModel.SYSTEM_USERNAME_INDEX:
			// Resolved through the server on each call, so this column costs a server call per
			// painted cell.
			return ProxyAppServer.getInstance().getSysUserName(pps.getSystemUserID());

		case PlantProductSettingsTableModel.TIMESTAMP_INDEX:
			return pps.getTimestamp();

		case PlantProductSettingsTableModel.PRODUCT_PACKING_SEQUENCE_INDEX:
			return pps.getProduct().getPackingSequence();
			
		case PlantProductSettingsTableModel.PACKING_SEQUENCE_INDEX:
			return pps.getPackingSequence();
			
		case PlantProductSettingsTableModel.PUTUPTYPE_INDEX:
			return pps.getPutUpType();
			
		case PlantProductSettingsTableModel.TREATMENTCHECK_INDEX:
			// Returns only the scheme id, or null when none is set; TreatmentCheckRenderer maps
			// the id to a description.
			return pps.getTreatmentCheckScheme() != null ? pps.getTreatmentCheckScheme().getID() : null;
			
		case PlantProductSettingsTableModel.PRODUCT_DEFAULT_STOCKROOM_INDEX:
			// Code and name are joined with no separator, so code "A1" and name "Main" show as
			// "A1Main"; a null code gives an empty string.
			return (pps.getProduct().getDefaultStockroom().getCode() != null ? pps.getProduct().getDefaultStockroom().getCode() + pps.getProduct().getDefaultStockroom().getName() : "");
			
		case PlantProductSettingsTableModel.PRODUCT_FIXED_STOCKROOM_INDEX:
			return pps.getProduct().isFixedStockRoom();
		
		case PlantProductSettingsTableModel.PPS_SPECIFIC_STOCKROOM_INDEX:
			return pps.getDefaultStockroom() != null ? pps.getDefaultStockroom().getID() : null;
		
		case PlantProductSettingsTableModel.PPS_FIXED_STOCKROOM_INDEX:
			return pps.isFixedStockroom();
			
		case PlantProductSettingsTableModel.PPS_ACTIVE_INDEX:
			return pps.isActive();
			
		case PlantProductSettingsTableModel.PRODUCT_WASHPROCESS_INDEX:
			// The plant-specific washing process wins; when it is null the product's own process
			// is shown instead, and null only when both are missing.
			WashingProcess washProcess = pps.getWashProcess();
			if (washProcess == null) {
				washProcess = pps.getProduct().getWashingProcess();
			}
			return washProcess != null ? washProcess.getID() : null;
			
		case PlantProductSettingsTableModel.PRODUCT_MAX_CART_INDEX:
			return pps.getProduct().getMaxCartQty();
		
		case PlantProductSettingsTableModel.PPS_FULLFILMENT_INDEX:
			return pps.getMaxCartQty();
			
		case PlantProductSettingsTableModel.PRODUCT_FULLFILMENT_INDEX:
			return pps.getProduct().getFulFillmentGroup();
		
		case PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX:
			return pps.getFulfillmentGroup();
			
		case PlantProductSettingsTableModel.ALLOW_ROUTE_ASSISTANT_ADD:
			return pps.isAllowRouteAssistantAdd();
			
		case MIN_APPROVAL_QTY:
			return pps.getProduct().getMinApprovalQty();
			
		case PPS_MIN_APPROVAL_QTY:
			return pps.getMinApprovalQty();
			
		case PPS_PACKING_GROUP:
			return pps.getPackingGroup();
			
		case PPS_PACKING_PRODUCT_TYPE:
			// Gives the packing product type as a plain int, or null, for
			// PackingProductTypeRenderer to turn into text.
			return pps.getPackingProductType() != null ? pps.getPackingProductType().intValue() : null;
			
		case DEF_TRANSPORT_ARTICLES:
			// Each paint asks the server, and any failure shows the box as unchecked instead of
			// surfacing the error.
			try {
				return ProxyAppServer.getInstance().getProductMgr().existsMaxCartTransportArticlesPerProduct(pps.getProduct().getID());
			} catch (Exception ex) {
				return false;
			}
		case SPEC_TRANSPORT_ARTICLES:
			try {
				return ProxyAppServer.getInstance().getProductMgr().existsMaxCartTransportArticlesPerPlantProduct(pps.getPlant().getID(), pps.getProduct().getID());
			} catch (Exception ex) {
				return false;
			}
		case DEF_CRB_PAIR_SCAN:
			return pps.getProduct().isCleanRoomBatchPairScan();
		case SPEC_CRB_PAIR_SCAN:
			return pps.isCleanRoomBatchPairScan();
		default: return null;
		}
	}

	/**
	 * A switch handles the first group of columns and a chain of if statements handles the rest;
	 * each path writes onto the row object and then updateObject stores it back.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		PlantProductSettings pps = (PlantProductSettings)getObjectAt(row);
		
		switch(col) {
		case PlantProductSettingsTableModel.PACKING_SEQUENCE_INDEX: 
			// Null clears a set packing sequence; a non-null Integer is stored only when it
			// differs. Example: stored 5, value 5 leaves the row untouched; value 7 stores 7 and
			// flags the row 'U'.
			if (value == null) {
				if (pps.getPackingSequence() != null) {
					pps.setPackingSequence(null); 
					pps.setDbFlag('U'); 
				}
			} else if (pps.getPackingSequence() == null || (pps.getPackingSequence() != null && pps.getPackingSequence().intValue() != ((Integer)value).intValue())) {
				pps.setPackingSequence((Integer)value); 
				pps.setDbFlag('U'); 
			}
		break;
		// With the load optimizer on, the value is a max cart quantity compared the same way as
		// the packing sequence; there is no break, so control falls into the next case.
		case PlantProductSettingsTableModel.PPS_FULLFILMENT_INDEX: 
			if(this.isLoadOptimizerActive) {
				if (value == null) {
					if (pps.getMaxCartQty() != null) {
						pps.setMaxCartQty(null); 
						pps.setDbFlag('U'); 
					}
				} else if (pps.getMaxCartQty() == null || (pps.getMaxCartQty() != null && pps.getMaxCartQty().intValue() != ((Integer)value).intValue())) {
					pps.setMaxCartQty((Integer)value); 
					pps.setDbFlag('U'); 
				}
			}
			// without the load optimizer this column holds the fulfillment group
		case PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX:
			// Entered directly for the fulfillment group column it always runs; entered by
			// fall-through it runs only when the load optimizer is off.
			if(!this.isLoadOptimizerActive || col == PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX) {
				if (value == null) {
					if (pps.getFulfillmentGroup() != null) {
						pps.setFulfillmentGroup(null); 
						pps.setDbFlag('U'); 
					}
				} else {
					// Unlike the integer columns above, a non-null group is written and flagged
					// even when it equals the stored one.
					pps.setFulfillmentGroup((Integer)value); 
					pps.setDbFlag('U'); 
				}
			}
		break;
		case PlantProductSettingsTableModel.PUTUPTYPE_INDEX:
			// The editor supplies a PutUpSelection, and only its code is kept; a null selection
			// leaves the row unchanged.
			if (value != null) {
				PutUpSelection sel = (PutUpSelection)value;
				
				pps.setPutUpType(sel.getCode());
				pps.setDbFlag('U');
				pps.setChangedForUpdate(true);
			}
		break;
		case PlantProductSettingsTableModel.PPS_ACTIVE_INDEX:
			// Stored without a null check or a 'U' flag; the row is only passed on through
			// updateObject.
			Boolean bol = (Boolean)value;
			pps.setActive(bol);
		break;
		case PlantProductSettingsTableModel.PPS_FIXED_STOCKROOM_INDEX:
			// Reuses the variable declared in the active-flag case; marks the row changed for
			// update but sets no 'U' flag.
			bol = (Boolean)value;
			pps.setFixedStockroom(bol);
			pps.setChangedForUpdate(true);
		break;
		case PlantProductSettingsTableModel.PRODUCT_WASHPROCESS_INDEX:
			WashingProcess proc = (WashingProcess) value;
			if (proc != null) {
				pps.setWashProcess(proc); //TODO keep this here or use productdefaultwashingprocess???
				// Also written onto the product, so the product's own washing process changes
				// together with the plant-specific one.
				pps.getProduct().setWashingProcess(proc);
				pps.setChangedForUpdate(true);
			}
		break;
		}
		// The columns below take objects from combo boxes, or plain checkboxes; a null value is
		// ignored except for the packing group.
		if (col == PlantProductSettingsTableModel.TREATMENTCHECK_INDEX && value != null) {
			TreatmentCheckScheme tcs = (TreatmentCheckScheme)value;
			pps.setTreatmentCheckScheme(tcs);
			pps.setChangedForUpdate(true);
		}		
		// The placeholder entry with a null code clears the specific stockroom and also turns the
		// fixed stockroom flag off, since a fixed flag without a stockroom is not kept.
		if(col == PlantProductSettingsTableModel.PPS_SPECIFIC_STOCKROOM_INDEX && value != null) {
			StockRoom sr = (StockRoom)value;
			if(sr.getCode()==null){//In case 'Inexistent' is selected do not save it real
				pps.setDefaultStockroom(null);
				pps.setFixedStockroom(false);
			}else{
				pps.setDefaultStockroom(sr);
			}
			pps.setChangedForUpdate(true);
		}
		if(col == PlantProductSettingsTableModel.ALLOW_ROUTE_ASSISTANT_ADD && value != null) {
			pps.setAllowRouteAssistantAdd((Boolean)value);
		}
		if(col == PlantProductSettingsTableModel.PPS_MIN_APPROVAL_QTY && value != null) {
			pps.setMinApprovalQty((Integer)value);
		}
		// Null is accepted here and clears the group; either way the row gets the 'U' flag.
		if(col == PlantProductSettingsTableModel.PPS_PACKING_GROUP){
			if(value==null) {
				pps.setPackingGroup(null);
			}else {
				pps.setPackingGroup((Integer)value); 
			}
			pps.setDbFlag('U');
		}
		// Stores only the selection's code, the same integer that getValueAt later hands back for
		// rendering.
		if(col == PlantProductSettingsTableModel.PPS_PACKING_PRODUCT_TYPE && value != null) {
			PackingProductTypeSelection sel = (PackingProductTypeSelection)value;
			pps.setPackingProductType(sel.getCode());
			pps.setDbFlag('U');
			pps.setChangedForUpdate(true);
		}
		if(value != null && col == PlantProductSettingsTableModel.SPEC_CRB_PAIR_SCAN) {
			pps.setCleanRoomBatchPairScan((Boolean)value);
		}
		// Runs for every column, even when no branch changed anything, so any edit call marks the
		// table as edited.
		updateObject(row, pps);
		isAnythingEdited = true;
	}

	/**
	 * Rows without a settings object or product are read-only. Beyond that, each editable column
	 * is listed explicitly, and only treatment check, route assistant add and specific min
	 * approval quantity depend on the product's merchandise type.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		PlantProductSettings pps = (PlantProductSettings)getObjectAt(row);
		
		if (pps == null || pps.getProduct() == null) {
			return false;
		}
		if (col == PlantProductSettingsTableModel.PUTUPTYPE_INDEX) {
			return true;
		}
		// Treatment check is only editable for merchandise types 1 and 2
		if (col == PlantProductSettingsTableModel.TREATMENTCHECK_INDEX) {
			if (!(pps.getProduct().getTypeOfMerchandise() == 1 ||
			pps.getProduct().getTypeOfMerchandise() == 2)) {
				return false;
			}
			return true;
		}
		if(col==PlantProductSettingsTableModel.PPS_SPECIFIC_STOCKROOM_INDEX){
			return true;
		}
		if (col == PlantProductSettingsTableModel.PPS_FIXED_STOCKROOM_INDEX) {
			return true;
		}
		
		if(col==PlantProductSettingsTableModel.PACKING_SEQUENCE_INDEX ||
				col == PlantProductSettingsTableModel.PPS_FULLFILMENT_INDEX ||
				col == PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX) {
			return true;
		}
	
		if(col == PlantProductSettingsTableModel.PPS_ACTIVE_INDEX ||
				col == PlantProductSettingsTableModel.PRODUCT_WASHPROCESS_INDEX) {
			return true;
		}
		
		// Needs the route assistant contract and merchandise type 1 or 3; type 2 products stay
		// read-only here.
		if(this.hasRouteAssistantContract && col == PlantProductSettingsTableModel.ALLOW_ROUTE_ASSISTANT_ADD &&
				(pps.getProduct().getTypeOfMerchandise() == 1 || pps.getProduct().getTypeOfMerchandise() == 3)) {
			return true;
		}
		
		// Needs the BKLINTERNET module and merchandise type 2.
		if(this.hasModuleBKLINTERNET && col == PlantProductSettingsTableModel.PPS_MIN_APPROVAL_QTY &&
				pps.getProduct().getTypeOfMerchandise() == 2) {
			return true;
		}
		if(col==PlantProductSettingsTableModel.PPS_PACKING_PRODUCT_TYPE || col==PlantProductSettingsTableModel.PPS_PACKING_GROUP){
			return true;
		}
		if(col==PlantProductSettingsTableModel.SPEC_CRB_PAIR_SCAN){
			return true;
		}
		return false;
	}

	/**
	 * Counts every column, hidden or not; hiding is done separately through isColumnSuposeToShow.
	 */
	@Override
	public int getColumnCount() {
		return 30;
	}
	
	/**
	 * An index not listed gets an empty header instead of an exception.
	 */
	@Override
	public String getColumnName(int col) {
		switch(col) {
		case PlantProductSettingsTableModel.PRODUCT_CODE_INDEX: 
			return res.getString("ProductCode");
		case PlantProductSettingsTableModel.PRODUCT_DESCRIPTION_INDEX: 
			return res.getString("ProductDesc");
		case PlantProductSettingsTableModel.PRODUCT_TOM_INDEX: 
			return res.getString("TypeOfMerchandise");
			
		case PlantProductSettingsTableModel.PRODUCTGROUP_CODE_INDEX: 
			return res.getString("ProductGroupCode");
		case PlantProductSettingsTableModel.PRODUCTGROUP_DESCRIPTION_INDEX: 
			return res.getString("ProductGroupDesc");
			
		case PlantProductSettingsTableModel.SYSTEM_USERNAME_INDEX: 
			return res.getString("System_User");
		case PlantProductSettingsTableModel.TIMESTAMP_INDEX: 
			return res.getString("Timestamp");

		case PlantProductSettingsTableModel.PRODUCT_PACKING_SEQUENCE_INDEX: 
			return res.getString("DefPackingSeq");
		case PlantProductSettingsTableModel.PACKING_SEQUENCE_INDEX: 
			return res.getString("SpecPackingSeq");
			
		case PlantProductSettingsTableModel.PUTUPTYPE_INDEX: 
			return res.getString("putUpColumnName");
		case PlantProductSettingsTableModel.TREATMENTCHECK_INDEX: 
			return res.getString("treatmentCheckColumnName");
		case PlantProductSettingsTableModel.PRODUCT_DEFAULT_STOCKROOM_INDEX: 
			return res.getString("defaultStockroom");
		case PlantProductSettingsTableModel.PRODUCT_FIXED_STOCKROOM_INDEX: 
			return res.getString("fixedStockroom");
		case PlantProductSettingsTableModel.PPS_SPECIFIC_STOCKROOM_INDEX: 
			return res.getString("specificStockroomColumnName");
		case PlantProductSettingsTableModel.PPS_FIXED_STOCKROOM_INDEX: 
			return res.getString("fixedStockroomColumnName");
		case PlantProductSettingsTableModel.PRODUCT_WASHPROCESS_INDEX: 
			return res.getString("washingProcess");
			
		case PlantProductSettingsTableModel.PPS_ACTIVE_INDEX: 
			return res.getString("ppsActive");
		
		case PlantProductSettingsTableModel.PRODUCT_MAX_CART_INDEX: 
			return res.getString("DefMaxCartQty");
		case PlantProductSettingsTableModel.PPS_FULLFILMENT_INDEX: 
			return res.getString("SpecMaxCartQty");
		case PlantProductSettingsTableModel.PRODUCT_FULLFILMENT_INDEX: 
			return res.getString("ProdFulfillment");	
		case PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX: 
			return res.getString("PSSFulfillment");	
			
		case PlantProductSettingsTableModel.ALLOW_ROUTE_ASSISTANT_ADD:
			return res.getString("cbAllowRouteAssistantAdd");
		case MIN_APPROVAL_QTY:
			return res.getString("DefMinApprovalQty");
		case PPS_MIN_APPROVAL_QTY:
			return res.getString("SpecificMinApprovalQty");
		case PPS_PACKING_GROUP:
			return res.getString("cbPackingGroup");
		case PPS_PACKING_PRODUCT_TYPE:
			return res.getString("cbProductGroupType");
		case DEF_TRANSPORT_ARTICLES:
			return res.getString("cbTransportArticles");
		case SPEC_TRANSPORT_ARTICLES:
			return res.getString("cbSpecTransportArticles");
		case DEF_CRB_PAIR_SCAN:
			return res.getString("cbDefCRBPairScan");
		case SPEC_CRB_PAIR_SCAN:
			return res.getString("cbSpecCRBPairScan");
		}
		
		return "";
	}

	/**
	 * The returned class picks the editor and renderer for the cell, so it must match what
	 * getValueAt returns and what setValueAt casts. The selection classes pair with the combo
	 * boxes built below.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch(col) {
		case PlantProductSettingsTableModel.PRODUCT_CODE_INDEX: 
		case PlantProductSettingsTableModel.PRODUCT_DESCRIPTION_INDEX: 
		case PlantProductSettingsTableModel.PRODUCTGROUP_CODE_INDEX: 
		case PlantProductSettingsTableModel.PRODUCTGROUP_DESCRIPTION_INDEX: 
		case PlantProductSettingsTableModel.SYSTEM_USERNAME_INDEX:
		case PlantProductSettingsTableModel.PRODUCT_DEFAULT_STOCKROOM_INDEX:
			return String.class;
		case PlantProductSettingsTableModel.PRODUCT_TOM_INDEX: 
			return MerchandiseTypeRBBtnGroupModel.class;
		case PlantProductSettingsTableModel.TIMESTAMP_INDEX: 
			return Timestamp.class;
	
		case PlantProductSettingsTableModel.PRODUCT_PACKING_SEQUENCE_INDEX: 
		case PlantProductSettingsTableModel.PACKING_SEQUENCE_INDEX: 
		case PlantProductSettingsTableModel.PPS_FULLFILMENT_INDEX:
			return Integer.class;
			
		case PlantProductSettingsTableModel.PUTUPTYPE_INDEX:
			return PutUpSelection.class;
		case PlantProductSettingsTableModel.TREATMENTCHECK_INDEX:
			return TreatmentCheckScheme.class;
			
		case PlantProductSettingsTableModel.PRODUCT_FIXED_STOCKROOM_INDEX: 
		case PlantProductSettingsTableModel.PPS_FIXED_STOCKROOM_INDEX:
		case PlantProductSettingsTableModel.PPS_ACTIVE_INDEX:
			return Boolean.class;
			
		case PlantProductSettingsTableModel.PPS_SPECIFIC_STOCKROOM_INDEX:
			return StockRoom.class;
			
		case PlantProductSettingsTableModel.PRODUCT_WASHPROCESS_INDEX:
			return WashingProcess.class;
			
		case PlantProductSettingsTableModel.PRODUCT_MAX_CART_INDEX: 
			return Integer.class;
		case PlantProductSettingsTableModel.FULLFILMENT_GROUP_INDEX:
			return Integer.class;
		case PlantProductSettingsTableModel.ALLOW_ROUTE_ASSISTANT_ADD:
		case PlantProductSettingsTableModel.DEF_TRANSPORT_ARTICLES:
		case PlantProductSettingsTableModel.SPEC_CRB_PAIR_SCAN:
		case PlantProductSettingsTableModel.DEF_CRB_PAIR_SCAN:
		case PlantProductSettingsTableModel.SPEC_TRANSPORT_ARTICLES:
			return Boolean.class;
		case PlantProductSettingsTableModel.MIN_APPROVAL_QTY:
		case PlantProductSettingsTableModel.PPS_MIN_APPROVAL_QTY:
			return Integer.class;
		case PlantProductSettingsTableModel.PPS_PACKING_GROUP:
			return Integer.class;
		case PlantProductSettingsTableModel.PPS_PACKING_PRODUCT_TYPE:
			return PackingProductTypeSelection.class;
		}

		// Unlisted indices fall back to String.
		return String.class;
	}

	/**
	 * Gives a property name for only a few columns and null for the rest.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch(col) {
		case PlantProductSettingsTableModel.PRODUCT_CODE_INDEX: 
			return "productcode";
		case PlantProductSettingsTableModel.PRODUCT_DESCRIPTION_INDEX:
			return "productdesc";
		case PlantProductSettingsTableModel.PRODUCT_TOM_INDEX: 
			return "typeofmerchandise";
		case PlantProductSettingsTableModel.SYSTEM_USERNAME_INDEX:
			return "SYSTEMUSER";
		// Without central stock, control leaves the switch and the method returns null.
		case PlantProductSettingsTableModel.PRODUCT_FIXED_STOCKROOM_INDEX:
			if (this.hasCentralStock)
				return "productFixedStockroom";
		}

		return null;
	}
	
	/**
	 * Lets callers read the flag computed at construction without repeating the server lookups.
	 */
	public boolean isIsLoadOptimizerActive() {
		return this.isLoadOptimizerActive;
	}
	
	public boolean isUseApparelInterface() {
		return this.useApparelInterface;
	}
	
	/**
	 * Code 0 and unknown codes give an empty string. Code 3 has two texts, picked by whether the
	 * plant has the PACKERS module.
	 */
	private static String getPutUpTypeDescription(int type, boolean hasPackers) {
		switch (type){
		case 0:
			return "";
		case 1:
			return res.getString("putUpType_1");
		case 2:
			return res.getString("putUpType_2");
		case 3:
			if (hasPackers) {
				return res.getString("putUpType_3_1");
			} else {
				return res.getString("putUpType_3");
			}
		case 4:
			return  res.getString("putUpType_4");
		case 5:
			return  res.getString("putUpType_5");
		default:
			return "";
		}
	}
	
	/**
	 * Code 0 and unknown codes give an empty string; only 1 and 2 have texts.
	 */
	private static String getPackingProductTypeDescription(int type) {
		switch (type){
		case 0:
			return "";
		case 1:
			return res.getString("baseproduct");
		case 2:
			return res.getString("supplemantaryprod");
		default:
			return "";
		}
	}
	
	/**
	 * Codes 0 to 3 are always offered, 4 only with MATSTORAGE and 5 only with PACKERS; a plant
	 * with both modules gets six entries, one with neither gets four. A failed module check counts
	 * as not present.
	 */
	private static ArrayList getDataForPutUpComboBox() {
		String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
		boolean hasMatStorage = false;
		try {
			hasMatStorage = ProxyAppServer.getInstance().hasModule(plantCode, "MATSTORAGE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "module MATSTORAGE not found");
		}
		boolean hasPackers = false;
		try {
			hasPackers = ProxyAppServer.getInstance().hasModule(plantCode, "PACKERS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "module PACKERS not found");
		}

		PutUpSelection number3 = new PutUpSelection(3, getPutUpTypeDescription(3, hasPackers));

		ArrayList list = new ArrayList();
		list.add(new PutUpSelection(0, getPutUpTypeDescription(0, hasPackers)));	
		list.add(new PutUpSelection(1, getPutUpTypeDescription(1, hasPackers)));	
		list.add(new PutUpSelection(2, getPutUpTypeDescription(2, hasPackers)));	
		list.add(number3);
		
		if (hasMatStorage) {
			list.add(new PutUpSelection(4, getPutUpTypeDescription(4, hasPackers)));	
		}
		if (hasPackers) {
			list.add(new PutUpSelection(5, getPutUpTypeDescription(5, hasPackers)));	
		}
		return list;
	}
	
	/**
	 * Fixed three-entry list, in code order 0 to 2.
	 */
	private static ArrayList getDataForPackingProductTypeComboBox() {
		ArrayList list = new ArrayList();
		list.add(new PackingProductTypeSelection(0, getPackingProductTypeDescription(0)));
		list.add(new PackingProductTypeSelection(1, getPackingProductTypeDescription(1)));
		list.add(new PackingProductTypeSelection(2, getPackingProductTypeDescription(2)));
		
		return list;
	}
	
	/**
	 * Finds the cached entry through indexOf on a probe WashingProcess built from the id, so it
	 * relies on WashingProcess.equals matching that probe; an empty or unloaded cache gives null.
	 */
	private static WashingProcess getWashingProcessFromID(long id) {
		if (washProcessList != null && washProcessList.size() > 0) {
			int ind = washProcessList.indexOf(new WashingProcess(id));
			if (ind > -1) {
				return ((WashingProcess) washProcessList.get(ind));
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as for washing processes, through TreatmentCheckScheme.equals on a probe built
	 * from the id.
	 */
	private static TreatmentCheckScheme getTreatmentCheckSchemeFromID(long id) {
		if (treatmentCheckList != null && treatmentCheckList.size() > 0) {
			int ind = treatmentCheckList.indexOf(new TreatmentCheckScheme(id));
			if (ind > -1) {
				return ((TreatmentCheckScheme) treatmentCheckList.get(ind));
			}
		}
		return null;
	}
	
	/**
	 * Compares ids directly in a linear scan, so no equals method is involved; the first match
	 * wins.
	 */
	private static StockRoom getSpecificStockroomFromID(long id) {
		if (specificStockroomList != null && specificStockroomList.size() > 0) {
			for(int i = 0; i < specificStockroomList.size(); i++) {
				StockRoom sr = (StockRoom)specificStockroomList.get(i);
				if(sr.getID() == id) {
					return sr;
				}
			}
		}
		return null;
	}
	
	/**
	 * Formats as "code | description"; a missing description gives an empty tail, so code "W1"
	 * with no text shows "W1 | ".
	 */
	private static String getDescForWp(WashingProcess ws) {
		if (ws != null) {
			DescriptionObject desc = ws.getDescription(ABSSettings.getCurrentLanguage());
			String description = (desc != null ? (desc.getDescription() != null ? desc.getDescription() : "") : "");
			return ws.getCode()+" | "+description;
		}
		return null;
	}

	/**
	 * Returns null when the id is not in the cache, and the renderer then shows an empty cell.
	 */
	private static String getWashProcessDescriptionForID(long id) {
		WashingProcess ws = getWashingProcessFromID(id);
		if (ws != null) {
			return getDescForWp(ws);
		}
		return null;
	}
	
	private static String getTreatmentCheckDescriptionForID(long id) {
		TreatmentCheckScheme tcs = getTreatmentCheckSchemeFromID(id);
		if (tcs != null) {
			return tcs.getDescription();
		}
		return null;
	}
	
	/**
	 * Formats as "code | name" for the renderer; ids missing from the cache give null.
	 */
	private static String getStockroomDescriptionForID(long id) {
		StockRoom sr = getSpecificStockroomFromID(id);
		if(sr != null) {
			return sr.getCode() + " | " + sr.getName();
		}
		return null;
	}
	
	/**
	 * Also replaces the static cache, so the renderer sees the latest fetch. On failure the error
	 * is reported and an empty list is both returned and cached.
	 */
	public static ArrayList getWashingProcessList() {
		ArrayList lines = new ArrayList();
		try {
			lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, WashingProcess.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		washProcessList = lines;
		return lines;
	}
	
	/**
	 * Loads only active schemes and, like the washing process loader, overwrites the static cache,
	 * with an empty list on failure.
	 */
	public static ArrayList getTreatmentCheckList() {
		ArrayList lines = new ArrayList();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Restricts the fetch to rows whose active_YN column matches true.
			sc.addCondition("active_YN", 1, Boolean.valueOf(true), 9);
			lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, TreatmentCheckScheme.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		treatmentCheckList = lines;
		return lines;
	}

	/**
	 * The first entry is always a placeholder with null code and name, which setValueAt treats as
	 * clearing the specific stockroom. The static cache is filled by the first call that loads the
	 * stockrooms and then kept, even when later calls ask for another plant or merchandise type.
	 */
	public ArrayList getSpecificStockroomList(Plant plant, int typeOfMerchandise) {
		ArrayList lines = new ArrayList();
		ArrayList stockrooms = null;
		
		StockRoom noStockroom = new StockRoom();
		noStockroom.setCode(null);
		noStockroom.setName(null);
		lines.add(noStockroom);
		try {
			new SelectionCriteria();
			stockrooms = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsLinkedToPlant(plant, typeOfMerchandise);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// On failure only the placeholder is returned, and the static cache is left as it was.
			return lines;
		}
		lines.addAll(stockrooms);
		
		if (specificStockroomList == null) {
			specificStockroomList = lines;
		}
		return lines;
	}
	
	/**
	 * One-column combo model showing the text of each PutUpSelection.
	 */
	public static final class PlantSettingsPutUpTypeComboBoxModel extends ABSPOTableModel {
		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int col) {
			switch(col){
				case 0: return res.getString("putUpColumnName");
			}
			return null;
		}

		/**
		 * A row without an object shows nothing instead of failing on the cast result.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PutUpSelection obj = (PutUpSelection)getObjectAt(rowIndex);
			if (obj == null) {
				return null;
			}
			if (columnIndex == 0) {return obj.getDescription();}
			return null;
		}
	}
	
	/**
	 * Two-column combo model of washing processes: code, then the description in the current
	 * language.
	 */
	public static final class PlantSettingsWashingProcessComboBoxModel extends ABSPOTableModel {
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int col) {
			switch(col){
				case 0: return res.getString("code");
				case 1: return res.getString("description");
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			WashingProcess obj = (WashingProcess)getObjectAt(rowIndex);
			if (obj == null) {
				return null;
			}
			if (columnIndex == 0) {return obj.getCode();}
			// Same null handling as getDescForWp, but the description is shown in its own column
			// without the code.
			if (columnIndex == 1) {
				DescriptionObject desc = obj.getDescription(ABSSettings.getCurrentLanguage());
				String description = (desc != null ? (desc.getDescription() != null ? desc.getDescription() : "") : "");
				return description;
			}
			return null;
		}
	}
	
	/**
	 * Two-column combo model of treatment check schemes; a missing description shows as an empty
	 * string.
	 */
	public static final class PlantSettingsTreatmentCheckComboBoxModel extends ABSPOTableModel {
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int col) {
			switch(col){
				case 0: return res.getString("code");
				case 1: return res.getString("description");
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			TreatmentCheckScheme obj = (TreatmentCheckScheme)getObjectAt(rowIndex);
			if (obj == null) {
				return null;
			}
			if (columnIndex == 0) {return obj.getCode();}
			if (columnIndex == 1) {return obj.getDescription() == null ? "" : obj.getDescription();}
			return null;
		}
	}
	
	/**
	 * Two-column combo model of stockrooms; the placeholder's null code and name both show as
	 * empty strings.
	 */
	public static final class PlantSettingsSpecificStockroomComboBoxModel extends ABSPOTableModel {
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int col) {
			switch(col){
			case 0: return res.getString("code");
			case 1: return res.getString("description");
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			StockRoom obj = (StockRoom)getObjectAt(rowIndex);
			if (obj == null) {
				return null;
			}
			if (columnIndex == 0) {return obj.getCode() == null ? "" : obj.getCode();}
			if (columnIndex == 1) {
				return obj.getName() == null ? "" : obj.getName();
			}
			return null;
		}
	}
	
	/**
	 * One-column combo model showing the text of each packing product type selection.
	 */
	public static final class PlantSettingsPackingProductTypeComboBoxModel extends ABSPOTableModel {
		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int col) {
			switch(col){
				case 0: return res.getString("ProductGroupTypeColumnName");
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PackingProductTypeSelection obj = (PackingProductTypeSelection)getObjectAt(rowIndex);
			if (obj == null) {
				return null;
			}
			if (columnIndex == 0) {return obj.getDescription();}
			return null;
		}
	}

	/**
	 * The put-up list reads the module flags at this moment, so a combo box built earlier keeps
	 * its old entries.
	 */
	public static JABSComboBox createPutUpTypeComboBox() {
		PlantSettingsPutUpTypeComboBoxModel cmbModel = new PlantSettingsPutUpTypeComboBoxModel();
		cmbModel.setDataArray(getDataForPutUpComboBox());
		return new JABSComboBox(cmbModel);
	}
	
	/**
	 * Building this combo box also refreshes the static washing process cache that
	 * WashProcessRenderer searches.
	 */
	public static JABSComboBox createWashProcessComboBox() {
		PlantSettingsWashingProcessComboBoxModel cmbModel = new PlantSettingsWashingProcessComboBoxModel();
		cmbModel.setDataArray(getWashingProcessList());
		return new JABSComboBox(cmbModel);
	}
	
	/**
	 * Building this combo box also refreshes the static treatment check cache that
	 * TreatmentCheckRenderer searches.
	 */
	public static JABSComboBox createTreatmentCheckComboBox() {
		PlantSettingsTreatmentCheckComboBoxModel cmbModel = new PlantSettingsTreatmentCheckComboBoxModel();
		cmbModel.setDataArray(getTreatmentCheckList());
		return new JABSComboBox(cmbModel);
	}
	
	/**
	 * An instance method because getSpecificStockroomList is one; it passes a null plant and type
	 * 0, and its result fills the static cache only if that cache is still empty.
	 */
	public JABSComboBox createSpecificStockroomComboBox() {
		PlantSettingsSpecificStockroomComboBoxModel cmbModel = new PlantSettingsSpecificStockroomComboBoxModel();
		cmbModel.setDataArray(getSpecificStockroomList(null, 0));
		return new JABSComboBox(cmbModel);
	}
	
	/**
	 * The packing type entries are fixed, so each call builds an identical combo box.
	 */
	public static JABSComboBox createPackingProductTypeComboBox() {
		PlantSettingsPackingProductTypeComboBoxModel cmbModel = new PlantSettingsPackingProductTypeComboBoxModel();
		cmbModel.setDataArray(getDataForPackingProductTypeComboBox());
		return new JABSComboBox(cmbModel);
	}
	
	/**
	 * Each factory returns a new renderer; the put-up one reads the PACKERS module in its
	 * constructor.
	 */
	public static PutUpTypeRenderer createPutUpTypeRenderer() {
			return new PutUpTypeRenderer();
	}
	
	public static PackingProductTypeRenderer createPackingProductTypeRenderer() {
		return new PackingProductTypeRenderer();
	}

	public static TreatmentCheckRenderer createTreatmentCheckRenderer() {
		return new TreatmentCheckRenderer();
	}
	
	public static SpecificStockroomRenderer createSpecificStockroomRenderer() {
		return new SpecificStockroomRenderer();
	}
	
	public static WashProcessRenderer createWashProcessRenderer() {
		return new WashProcessRenderer();
	}
	
	/**
	 * Expects the Integer put-up code from getValueAt and paints the matching text.
	 */
	private static final class PutUpTypeRenderer extends DefaultTableCellRenderer{
		boolean hasPackers = false;
		public PutUpTypeRenderer() {
			super();
			
			// PACKERS is read once per renderer, so a change in modules shows only in renderers
			// built afterwards; a failed check leaves it false.
			String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
			try {
				hasPackers = ProxyAppServer.getInstance().hasModule(plantCode, "PACKERS");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "module PACKERS not found");
			}
		}
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			// Null is painted as an empty cell; any other value is unboxed as an Integer.
			if (value != null) {
				int type = (Integer)value;
				return super.getTableCellRendererComponent(table, getPutUpTypeDescription(type, hasPackers), isSelected, hasFocus, row, col);
			}
			return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
		}
	}
	
	/**
	 * Expects the Integer code from getValueAt and paints its text; codes without a text paint
	 * empty.
	 */
	private static final class PackingProductTypeRenderer extends DefaultTableCellRenderer{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			if (value != null) {
				int type = (Integer)value;
				return super.getTableCellRendererComponent(table, getPackingProductTypeDescription(type), isSelected, hasFocus, row, col);
			}
			return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
		}
	}
	
	/**
	 * Expects the scheme id from getValueAt and paints its description from the static cache.
	 */
	private static final class TreatmentCheckRenderer extends DefaultTableCellRenderer{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			if (value != null) {
				// The id is unboxed as a Long; if the treatment check list was never loaded, the
				// lookup gives null and the cell paints empty.
				long val = (Long)value;
				String desc = getTreatmentCheckDescriptionForID(val);
				return super.getTableCellRendererComponent(table, desc, isSelected, hasFocus, row, col);
			}
			return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
		}
	}
	
	/**
	 * Paints "code | name" for the stockroom id from the static specific stockroom cache.
	 */
	private static final class SpecificStockroomRenderer extends DefaultTableCellRenderer{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			if (value != null) {//A null value is rendered as empty text
				long val = (Long)value;
				String desc = getStockroomDescriptionForID(val);
				return super.getTableCellRendererComponent(table, desc, isSelected, hasFocus, row, col);
			}
			return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		}
	}
	
	/**
	 * Paints "code | description" for the washing process id; the id may come from the product
	 * when the row has no process of its own.
	 */
	private static final class WashProcessRenderer extends DefaultTableCellRenderer{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			if (value != null) {
				long val = (Long)value;
				String desc = getWashProcessDescriptionForID(val);
				return super.getTableCellRendererComponent(table, desc, isSelected, hasFocus, row, col);
			}
			return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
		}
	}
}
