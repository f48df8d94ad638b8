package obvatia.forms.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.DTONumber;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.Color;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.UIManager;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener
{
	private transient ABSResourceBundle res;
	public JIDCodeFieldNew txtPrimaryID;
	ReasonCodeComboBox cmbReason;
	ABSRBBtnGroup btnReturnToStock;
	QualityGradeComboBox cmbStockGrade;
	
	SizeDefinitionComboBox cmbSize;
	JABSCheckBox cbLinearDepreciation;
	
	JABSOKButton btnReturn;
	RowLocationButton btnRowLocation;

	int ageInWeeks;
		
	UniqueItem uniqueitem;
	
	int normLifeTime;
	
	// caches the last result of determineResidualValue() per unique item
	DTONumberDouble prevResidualValueDTO;
	
	ProductComboBox cmbProduct;
	
	QualityGradeComboBox cmbStockGradeNU;
	SizeDefinitionComboBox cmbSizeNU;
	RowLocationButton btnRowLocationNU;
	JABSOKButton btnReturnNU;
	
	ProductListPerCustomer plpcU;
	
	long stockAvailable;
	
	private OOSRestriction oosRestriction;
	private boolean isOutOfService = false;

	boolean calledFromMaintainUniqueItem;
	
	private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

	private void checkOOS()
	{
		// Selection value 2 skips the out-of-service check. The check also needs a product, size,
		// grade and stock room, otherwise nothing changes.
		if((btnReturnToStock.getSelectedValue()!= 2) && returnToStockSettings.hasPSPOOS())
		{
			if(uniqueitem.getProduct() != null && cmbSize.getSelectedItem() != null && cmbStockGrade.getSelectedItem() != null && btnRowLocation.getStockRoom() != null){
				boolean isOOS = ReturnToStockHelper.isOutOfService(uniqueitem,btnRowLocation.getStockRoom().getID(),((QualityGrade)cmbStockGrade.getSelectedItem()).getID(),((SizeDefinition)cmbSize.getSelectedItem()).getID());
				if(isOOS)
				{
					colorFieldsForOOSAndDenySaving();
					
					oosRestriction = ReturnToStockHelper.getStockRoomOOSRestriction(btnRowLocation.getStockRoom().getID(), OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
					// -1 stands for "no restriction found". Only restriction ID 2 disables the
					// return button here, while every value is passed on to the row location
					// button.
					int restriction = (oosRestriction != null)?(int) oosRestriction.getID():-1;
					if (restriction == 2) {
						btnReturn.setEnabled(false);
					}
       				btnRowLocation.setOosRestriction(restriction);
				}
				else
				{
					colorFieldsForNotOOSAndAllowSaving();
				}
			}
		}
	}
	
	private void checkOOSForNU()
	{
		// The product and size are joined with OR, but both are cast and dereferenced below. A
		// null in either one throws inside the try block and is treated as not out of service.
		if(returnToStockSettings.hasPSPOOS() && (cmbProduct.getSelectedItem() != null || cmbSizeNU.getSelectedItem() != null) && cmbStockGradeNU.getSelectedItem() != null && btnRowLocationNU.getStockRoom() != null)
		{
			boolean isOOS = false;
			try {
				isOOS = ProxyAppServer.getInstance().getStockRoomMgr().checkOutOfService(btnRowLocationNU.getStockRoom().getID(),((Product)cmbProduct.getSelectedItem()).getID(),((SizeDefinition)cmbSizeNU.getSelectedItem()).getID(),((QualityGrade)cmbStockGradeNU.getSelectedItem()).getID(),null,-1L);
				isOutOfService = isOOS;
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				ex.printStackTrace();
				// On a server failure the item counts as not out of service and the fields are
				// recoloured as allowed, but isOutOfService keeps its previous value.
				isOOS = false;
			}
			if(isOOS)
			{
				colorFieldsForOOSAndDenySavingNU();
				
				oosRestriction = ReturnToStockHelper.getStockRoomOOSRestriction(btnRowLocationNU.getStockRoom().getID(), OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
				int restriction = (oosRestriction != null)?(int) oosRestriction.getID():-1;
				if (restriction == 2) {
					btnReturnNU.setEnabled(false);
				}
				btnRowLocationNU.setOosRestriction(restriction);
			}
			else
			{
				// Clearing the restriction here means a stale restriction from an earlier stock
				// room is not reused. checkOOS does not clear it in its not-out-of-service branch.
				oosRestriction = null;
				colorFieldsForNotOOSAndAllowSavingNU();
			}
		}
	}
	
	/**
	 * Marks the non-unique product, size and grade editors red with white disabled text and shows
	 * the out-of-service tooltip. The return button is not disabled here.
	 */
	private void colorFieldsForOOSAndDenySavingNU()
	{
		cmbProduct.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		cmbProduct.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);
		cmbSizeNU.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		cmbSizeNU.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);
		cmbStockGradeNU.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		cmbStockGradeNU.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);

		cmbProduct.setToolTipText(res.getString("toolTipOutOfService"));
		cmbSizeNU.setToolTipText(res.getString("toolTipOutOfService"));
		cmbStockGradeNU.setToolTipText(res.getString("toolTipOutOfService"));
	}
	
	/**
	 * Restores the look-and-feel defaults and removes the tooltips, undoing
	 * colorFieldsForOOSAndDenySavingNU.
	 */
	private void colorFieldsForNotOOSAndAllowSavingNU()
	{
		cmbProduct.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		cmbProduct.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		cmbSizeNU.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		cmbSizeNU.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		cmbStockGradeNU.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		cmbStockGradeNU.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		
		cmbProduct.setToolTipText(null);
		cmbSizeNU.setToolTipText(null);
		cmbStockGradeNU.setToolTipText(null);		
	}
	
	public void openComPorts()
	{
		// The ID field may be absent on this form, so reading only starts when it exists.
		if(txtPrimaryID != null)txtPrimaryID.startReading();
	}
	
	 /**
	  *  <p> Resets the list of scanned barcodes to an empty list and
	  * restarts reading </p> 
	  */
	public void resetIDCodeFieldStatus() {
        // the scanner is not reset when called from maintain unique item
        if (calledFromMaintainUniqueItem) {
            return;
        }
	    // The scanned barcode list is cleared before reading is reinitialized, so barcodes scanned
	    // earlier are not counted again.
	    txtPrimaryID.resetBarcodesScanned();
	    txtPrimaryID.initializeAndStartReading();
	    txtPrimaryID.startReading();	    
	}	
	
	/**
	 * Returns the residual value of a unique item, trying sources in a fixed order: the value
	 * stored on the item, the cached result for the same item ID, the server value for a missing
	 * item, linear depreciation, and finally the residual value scheme of the product list per
	 * customer. Every path that reaches the server writes its result into prevResidualValueDTO, so
	 * a second call for the same item ID returns the cached value. Failures are handed to
	 * ExceptionHandler and end in 0 rather than an exception.
	 */
	private double determineResidualValue(UniqueItem ui)
	{
		
// if the item has a non-zero residual value (as recorded in Items) this value is passed in the parameter ui and we
// come here straight ahead to return it
		if(ui.getResidualValue() > 0 && !returnToStockSettings.hasRESIDUALVALUEHISTORY())return ui.getResidualValue();

		// Reset before any early return from the cache, so after a cached hit normLifeTime stays 0
		// and is only filled in when a scheme definition is found below.
		normLifeTime = 0;
		
		ProductListPerCustomer plpc = null;
		ResidualValueScheme rvs;
		int age = 0;

		// avoid recalculating the value for the same item
		if(prevResidualValueDTO != null)
		{
			// The cache is keyed only on the item ID, so changing the reason code or the linear
			// depreciation box for the same item does not trigger a new calculation.
			if(prevResidualValueDTO.getID() == ui.getID())return prevResidualValueDTO.getNumberDouble();
		}
		
 		try
 		{
 			long customerId = -1;
 			double value = -1.0;
 			try
 			{
 				value = ProxyAppServer.getInstance().getReturnToStockMgr().getResidualValueForMissingUICust(ui);
 			} catch(Exception e)
 			{
 				ExceptionHandler.handle(e);
 			}
 			// A negative value, including the -1.0 left when the server call throws, means the
 			// server had no value and the lookup goes on.
 			if(value >= 0)
 			{
 				prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,value);
 				return value;
 			}
 			
			if (returnToStockSettings.isVEN() && cbLinearDepreciation.isSelected()) {
	 			ArrayList resValue = null;
	 			try {
					resValue = ProxyAppServer.getInstance().getScanMgr().getResidualValueWithLinearDepreciation(uniqueitem, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				// The value is read from index 1, so a list of exactly one element passes this
				// check but fails at get(1). That exception is caught by the outer handler and the
				// method returns 0.
				if (resValue == null || resValue.size() < 1) {
					prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,0);
					return 0;
				}
				prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,((Long)resValue.get(1)).longValue());
				return ((Long)resValue.get(1)).longValue();
			} else {
		 		try {
					customerId = ProxyAppServer.getInstance().getReturnToStockMgr().determineCustomerID(ui);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				try {
					plpc = ProxyAppServer.getInstance().getReturnToStockMgr().determinePlpcForResidual(ui,customerId);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				// plpcU keeps the last product list per customer, null included, for use outside
				// this method.
				plpcU = plpc;
				if (plpc == null) {
					prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,0);
					return 0;
				}
				// This default object is only kept if the server call throws. Its calculation
				// basis then decides which branch below runs.
				rvs = new ResidualValueScheme();
				try {
					rvs = ProxyAppServer.getInstance().getReturnToStockMgr().determineResidualValueScheme((ReasonCode)cmbReason.getSelectedItem(),plpc);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				// Calculation basis 1 uses age in weeks, 2 uses total washes and 3 uses
				// replacement price. Any other basis leaves age at 0, so the method returns 100.
				if(rvs.getCalculationBasis() == 1)
				{
					age = ageInWeeks;
				}
				else if(rvs.getCalculationBasis() == 2)
				{
					age = ui.getWashesTotal();
				}
				else if(rvs.getCalculationBasis() == 3)
				{
					try {
						value = ProxyAppServer.getInstance().getReturnToStockMgr().determineResidualValueForReplPrice(ui,plpc,rvs);
					} catch(Exception e) {
						ExceptionHandler.handle(e);
					}
					prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,value);
					return value;
				}
		
// here age is the caclulation basis, either time or washes...
				if(rvs.getCalculationBasis() != 3)
				{
					// An age of zero returns 100 without looking up a definition and without
					// updating the cache.
					if(age == 0)return 100;
// here age is ageInWeeks or washes total for current unique item...			
					ResValSchemeDefinition def = rvs.getProperDefinition(age);
					if(def != null)
					{
						// The norm lifetime is the width of the matching definition range. For
						// example, a range from 0 to 52 gives 52.
						normLifeTime = def.getRangeEnd() - def.getRangeStart();
						value = def.getCalculatedValue(age);
						prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,value);
						return value;
					}
				}
			}
		}
		catch(Exception e){ExceptionHandler.handle(e);}
		
		// This is reached when no definition covers the age or an unexpected exception occurs, so
		// the item is valued at 0 and that 0 is cached.
		prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,0);
		return 0;
	}	
	
	
	/**
	 * Holds the stock availability query parameters and its stockAvailable result. customerID and
	 * the other fields are only reachable through private accessors inside this form.
	 */
	private static class StockAvailableDTO extends DTONumber
	{
 		private long customerID;
		private boolean customerOwned;
		private long productID;
		private long sizeDefinitionID;
		private int priority;
		private boolean onlyNonUnique;
		private boolean addModif;
		private boolean isBillToCustomer;
		private long prefferedStockroomID;
		private boolean woForWearers;
		
		private long stockAvailable;

		public StockAvailableDTO(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, 
							int priority, boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, 
							boolean woForWearers)
		{
			this.customerID = customerID;
			this.customerOwned = customerOwned;
			this.productID = productID;
			this.sizeDefinitionID = sizeDefinitionID;
			this.priority = priority;
			this.onlyNonUnique = onlyNonUnique;
			this.addModif = addModif;
			this.isBillToCustomer = isBillToCustomer;
			this.prefferedStockroomID = prefferedStockroomID;
			this.woForWearers = woForWearers;
		}
		
		private void setCustomerID(long customerID)
		{
			this.customerID = customerID;
		}
		
		private long getCustomerID(){
			return customerID;
		}
		
		private void setCustomerOwned(boolean customerOwned)
		{
			this.customerOwned = customerOwned;
		}
		
		private boolean isCustomerOwned(){
			return customerOwned;
		}
		
		private void setProductID(long productID)
		{
			this.productID = productID;
		}
		
		private long getProductID(){
			return productID;
		}
		
		private void setSizeDefinitionID(long sizeDefinitionID)
		{
			this.sizeDefinitionID = sizeDefinitionID;
		}
		
		private long getSizeDefinitionID(){
			return sizeDefinitionID;
		}
		
		private void setPriority(int priority)
		{
			this.priority = priority;
		}
		
		private int getPriority(){
			return priority;
		}
		
		private void setOnlyNonUnique(boolean onlyNonUnique)
		{
			this.onlyNonUnique = onlyNonUnique;
		}
		
		private boolean isOnlyNonUnique(){
			return onlyNonUnique;
		}
		
		private void setAddModif(boolean addModif)
		{
			this.addModif = addModif;
		}
		
		private boolean isAddModif(){
			return addModif;
		}
		
		private void setIsBillToCustomer(boolean isBillToCustomer)
		{
			this.isBillToCustomer = isBillToCustomer;
		}
		
		private boolean isBillToCustomer(){
			return isBillToCustomer;
		}
		
		private void setPrefferedStockroomID(long prefferedStockroomID)
		{
			this.prefferedStockroomID = prefferedStockroomID;
		}
		
		private long getPrefferedStockroomID(){
			return prefferedStockroomID;
		}
		
		private void setWoForWearers(boolean woForWearers)
		{
			this.woForWearers = woForWearers;
		}
		
		private boolean isWoForWearers(){
			return woForWearers;
		}
		
		private void setStockAvailable(long stockAvailable)
		{
			this.stockAvailable = stockAvailable;
		}
		
		private long getStockAvailable(){
			return stockAvailable;
		}
	}
	
	
	/**
	 * Holds the inputs a row location lookup needs, and later the stock room locations it finds.
	 * The location list stays null until it is set.
	 */
	private static class RowLocationFieldsDTO extends DTONumber
	{
		private Product product;
		private SizeDefinition sizeDefinition;
		private Customer customerRelated;
		private boolean customerOwned;
		private QualityGrade qualityGrade;
		private int qtyRequired;
		private ArrayList<StockRoomLocation> stockRoomLocationList;
		
		public RowLocationFieldsDTO(Product product, SizeDefinition sizeDefinition
									, Customer customerRelated, boolean customerOwned
									, QualityGrade qualityGrade, int qtyRequired)
		{
			this.product = product;
			this.sizeDefinition = sizeDefinition;
			this.customerRelated = customerRelated;
			this.customerOwned = customerOwned;
			this.qualityGrade = qualityGrade;
			this.qtyRequired = qtyRequired;
		}
		
		public void setProduct(Product product){
			this.product = product;
		}
		
		public Product getProduct(){
			return product;
		}
		
		public void setSizeDefinition(SizeDefinition sizeDefinition){
			this.sizeDefinition = sizeDefinition;
		}
		
		public SizeDefinition getSizeDefinition(){
			return sizeDefinition;
		}
		
		public void setCustomerRelated(Customer customerRelated){
			this.customerRelated = customerRelated;
		}
		
		public Customer getCustomerRelated(){
			return customerRelated;
		}
		
		public void setCustomerOwned(boolean customerOwned){
			this.customerOwned = customerOwned;
		}
		
		public boolean isCustomerOwned(){
			return customerOwned;
		}
		
		public void setQualityGrade(QualityGrade qualityGrade){
			this.qualityGrade = qualityGrade;
		}
		
		public QualityGrade getQualityGrade(){
			return qualityGrade;
		}
		
		public void setQtyRequired(int qtyRequired){
			this.qtyRequired = qtyRequired;
		}
		
		public int getQtyRequired(){
			return qtyRequired;
		}
		
		public void setStockRoomLocationList(ArrayList<StockRoomLocation> stockRoomLocationList){
			this.stockRoomLocationList = stockRoomLocationList;
		}
		
		public ArrayList<StockRoomLocation> getStockRoomLocationList(){
			return stockRoomLocationList;
		}
	}
	
	/**
	 * DTONumber with an extra double. The ID holds the unique item ID and number is always -1 when
	 * used as the residual value cache.
	 */
	private static class DTONumberDouble extends DTONumber
	{
		double numberDouble;

		public DTONumberDouble(long ID,long number, double numberDouble)
		{
			super.setID(ID);
			super.setNumber(number);
			this.numberDouble = numberDouble;
		}
		
		 private void setNumberDouble(double numberDouble)
		 {
			 this.numberDouble = numberDouble;
		 }
		 
		 private double getNumberDouble()
		 {
			 return this.numberDouble;
		 }
	}
}
