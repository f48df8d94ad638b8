/*
 * Shows and edits the wash price of a customer product list as a contract price field, with a
 * nested price table that can show an extra column at model index 9. setParentPO drives the flow:
 * it closes any open dialog, stores the parent, and marks the field not applicable if the parent
 * fails the applicability check. Otherwise it sets up the table column and loads or clears the
 * price. setGenericPrice uses the parent's charge-washes value, billing method and price usage to
 * choose between showing one price and listing all current wash prices in an HTML tooltip. Every
 * private helper reads the inherited parentPO, so a ProductListPerCustomer parent must be set
 * before they run.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.models.customer.GenericContractWashPriceTableModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JGenericContractWashPriceField extends 
		JGenericContractPriceField{

	public JGenericContractWashPriceField() {
		super(1);
	}

	public JGenericContractWashPriceField(int type, int washPriceType,  
			ContractPricesContainer parentPriceContainer) {
		super(type, washPriceType, parentPriceContainer);
	}
	
	/**
	 * Casts whatever the superclass creates to GeneralWashPrice, so a different object type would
	 * throw ClassCastException here.
	 */
	public GenericPrice createGeneralPriceObject(){
		return (GeneralWashPrice)super.createPriceObject();
	}

	 public GenericPriceTable createPriceTable(JDialog dialog) {
		return new GenericContractWashPriceTable(dialog, this);
	}

	 /**
	  * Hands back the superclass price only when the parent's charge-washes value is 0, 3 or 2;
	  * for any other value, such as 1, it returns null. It reads parentPO without a null check, so
	  * a parent must already be set.
	  */
	 public GenericPrice getGenericPrice(){
		if(isChargeWashesOnlyForCogSamePrice() || isChargeWashesForCOGOnly() || isChargeWashesForLOGOnly()){
		 return super.getGenericPrice();
		}
		else return null;
	 }
	 
	private boolean isChargeWashesForLOGOnly() {
		return (getParentPLPC().getChargeWashesOnlyForCOG()==2);
	}
	
	/**
	 * parentPO is inherited and set in setParentPO; the cast fails if the parent is any other
	 * IPriceParent.
	 */
	private ProductListPerCustomer getParentPLPC() {
		return (ProductListPerCustomer)parentPO;
	}

	private boolean isChargeWashesForCOGOnly() {
		return (getParentPLPC().getChargeWashesOnlyForCOG()==3);
	}

	public void setGenericPrice(GenericPrice genericPrice){
		// With no parent the field is left as it is, because every helper below would dereference
		// parentPO.
		if(parentPO==null) return;

		// A single price is possible for charge-washes values 0, 2 or 3, for value 1 with billing
		// method 1, or for billing method 3 with price usage 1. Example: value 1 with billing
		// method 2 and price usage 0 makes every term false, so the else branch runs.
		boolean onePossibleKindOfPrice = isChargeWashesOnlyForCogSamePrice() || 
			(isChargeWashesOnlyForCOGDistinctPrice() && isBillingMethod1()) ||
			isChargeWashesForCOGOnly() || isChargeWashesForLOGOnly() || (isBillingMethod3() && isPriceUsageSplit());
		
		if(onePossibleKindOfPrice){
			super.setGenericPrice(genericPrice);
		} else {
			ArrayList<GenericWashPrice> allWashPrices = getParentPLPC().getAllWashCurrentPrices();
			// A non-empty list is summarised in the tooltip instead of a single value; a null or
			// empty list clears the field through the superclass.
			if(allWashPrices!=null && !allWashPrices.isEmpty()){
				initializeToolTipForWash(allWashPrices);
			} else {
				super.setGenericPrice(null);
			}
		}
	}
	
	/**
	 * Builds an HTML table with a header row of three localized titles and then one row per wash
	 * price. The text is placed in the tooltip, the background is set to BK_MULTIPLE and the field
	 * text comes from the "_multiple_1" resource, so the field itself never shows a single amount
	 * on this path.
	 */
	private void initializeToolTipForWash(ArrayList<GenericWashPrice> allWashPrices) {
		String priceList = res.getString("Price_List");
		String cogOnly = res.getString("colCOGOnly");
		String price = res.getString("Price1");

		String tooltipText = "<HTML><head><title></title><style type=\"text/css\"><!-- td { font-size : 10pt;font-family : Arial;}//--></style></head><body>" +
			"   <table border=\"0\" width=\"100%\"><tr>" +
			"\t<td>"+priceList+"</td><td align=\"center\">"+cogOnly+"</td><td align=\"right\">"+price+"</td></tr>";
		

			StringBuilder sb = new StringBuilder(tooltipText);
			for (GenericWashPrice gwp : allWashPrices){
				String priceListDesc;
				// Prices with no general price list are labelled with the localized
				// customer-specific text; the others show the list's code and description joined
				// by a space.
				if(gwp.getGeneralPriceList()==null){
					priceListDesc = res.getString("Customer_specific");
				} else {
					priceListDesc = gwp.getGeneralPriceList().getCode() + " " + gwp.getGeneralPriceList().getDescription();				
				}
				// Only price type 2 gets an "X" in the centre column.
				String strCOG =  (gwp.getPriceType()==2)?"X":"";
				sb.append("<tr>" +
					"\t<td>"+priceListDesc).append("</td><td align=\"center\">"+strCOG).append("</td>" +
					"<td align=\"right\">"+((numberFormat!=null)?numberFormat.format(gwp.getPrice()):"")).append(res.getString("_td_tr_"));
			}

			tooltipText = sb.toString() + "</table></body></html>";
		
		
			setToolTipText(tooltipText);
			setBackground(BK_MULTIPLE);
			setText(res.getString("_multiple_1"));
		
	}

	private boolean isBillingMethod1() {
		return (getParentPLPC().getBillingMethod()==1);
	}
	
	private boolean isPriceUsageSplit() {
		return (getParentPLPC().getPriceUsage()==1);
	}

	private boolean isBillingMethod3() {
		return (getParentPLPC().getBillingMethod()==3);
	}

	private boolean isChargeWashesOnlyForCOGDistinctPrice() {
		return  (getParentPLPC().getChargeWashesOnlyForCOG()==1);
	}

	private boolean isChargeWashesOnlyForCogSamePrice() {
		return (getParentPLPC().getChargeWashesOnlyForCOG()==0);
	}

	/**
	 * Returns false unless at least one price is a GenericWashPrice, then casts both. A pair also
	 * counts as overlapping when the price types differ, e.g. types 1 and 2, even if the
	 * superclass reports no overlap.
	 */
	public boolean checkOverlap(GenericPrice price1, GenericPrice price2 ){
		boolean genericWash = (price1 instanceof GenericWashPrice || price2 instanceof GenericWashPrice);
		if(!genericWash) return false;
		GenericWashPrice grp1 = (GenericWashPrice)price1;
		GenericWashPrice grp2 = (GenericWashPrice)price2;
		
		if(super.checkOverlap(price1, price2) || grp1.getPriceType()!=grp2.getPriceType()){
			return true;
		}
		return false;
	}
	
	/**
	 * The parent is applicable only when it is non-null and isPriceApplicable(1, hasUnderUse,
	 * true) holds.
	 */
	private boolean isApplicable(ProductListPerCustomer plpc) {
		if(plpc==null) return false;
		
		if(!plpc.isPriceApplicable(1,hasUnderUse, true)){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Once the superclass has built the dialogs, the table's extra column is synced with the
	 * parent; the second argument is true for any billing method other than 1.
	 */
	protected void initDialogs(){
		super.initDialogs();
		if(parentPO!=null){
			ProductListPerCustomer plpc = getParentPLPC();
			((GenericContractWashPriceTable)priceTable).setCOGOnly(plpc.getChargeWashesOnlyForCOG(), !(plpc.getBillingMethod()==1)?true:false);
		} 
	}
	
	/**
	 * closeDialog runs before parentPO is replaced, so an open table never keeps working on the
	 * old parent.
	 */
	public void setParentPO(IPriceParent parentPO) throws Exception {
		closeDialog();
		
		this.parentPO = parentPO;
		if(priceTable!=null) priceTable.setParentPO(parentPO);
		// A null parent fails isApplicable, so it ends up in the disabled, not-applicable state
		// with shouldRefresh false.
		if(!isApplicable(((ProductListPerCustomer)parentPO))){
			setNotApplicable();
			setDataArray(null);
			setEnabled(false);
			shouldRefresh = false;
			return;
		}	
		
		ProductListPerCustomer plpc = (ProductListPerCustomer)parentPO;
		if(priceTable!=null){
			((GenericContractWashPriceTable)priceTable).setCOGOnly(plpc.getChargeWashesOnlyForCOG(), !(plpc.getBillingMethod()==1)?true:false);
		}
		
		// This test also admits billing method 1 on its own. setGenericPrice then re-checks; e.g.
		// value 1 with billing method 1 shows the single current price of this field's type.
		if(isChargeWashesForCOGOnly() || isChargeWashesForLOGOnly() || isChargeWashesOnlyForCogSamePrice() || isBillingMethod1() || (isBillingMethod3() && isPriceUsageSplit())){
			int type1 = type;
			setGenericPrice(parentPO.getCurrentPrice(type1));
		} else{
			setGenericPrice(null);
			// When no single price applies, the field is enabled only if the access level is 0.
			setEnabled(getAccessLevel()==0);
		}
		
		// shouldRefresh becomes true only after a price has been loaded or cleared for an
		// applicable parent.
		shouldRefresh = true;
	}

	public void deletePrice(GenericPrice price) throws Exception{
		super.deletePrice(price, type);
	}
	
	
	
	public class GenericContractWashPriceTable extends GenericPriceTable{

		public GenericContractWashPriceTable(JDialog f,
				JGenericContractPriceField field) {
			super(f, field);
		}

		// only the selected row is validated
		protected boolean validateRows(){
			return super.validateRow(table.getSelectedRow());
		}

		/**
		 * Shows or hides the COG-only column according to the charge-washes mode.
		 */
		public void setCOGOnly(int chargewashonlyforcog, boolean cogEditable) {
			// addColumn appends at the end of the view, so the re-added column lands at view index
			// 6 (seven columns without ratification) or 9 (ten with it).
			// moveColumn(cogColumnIndex, 1) then puts it back in second place, as
			// initTableColumnModel lays it out.
			int cogColumnIndex = hasPriceRatification ? 9 : 6;
			
			// The column is hidden for values 2 and 0, and for value 1 when cogEditable is false.
			// The -1 check keeps it from being removed twice.
			if(chargewashonlyforcog==2 || 
				chargewashonlyforcog == 0 ||
				(chargewashonlyforcog==1 && 
					!cogEditable)){
				if(table.convertColumnIndexToView(9)!=-1){
						table.getColumnModel().removeColumn(table.getDataModelColumn(9));
				}
			} else if(chargewashonlyforcog==1){
				((GenericContractWashPriceTableModel) tableModel).setCOGOnly(true, cogEditable);
				if(table.convertColumnIndexToView(9)==-1){
						table.getColumnModel().addColumn(table.getDataModelColumn(9));
						table.getColumnModel().moveColumn(cogColumnIndex, 1);
				}
				table.setColumnHeaderText(9, 
						tableModel.getColumnName(9));
			} else if(chargewashonlyforcog==3){
				((GenericContractWashPriceTableModel) tableModel).setCOGOnly(true, cogEditable);
				if(table.convertColumnIndexToView(9)==-1){
						table.getColumnModel().addColumn(table.getDataModelColumn(9));
						table.getColumnModel().moveColumn(cogColumnIndex, 1);
				}
				table.setColumnHeaderText(9, 
						tableModel.getColumnName(9));
			}
		}

		/**
		 * Model column 9 is placed second, between columns 0 and 1. Columns 6 to 8 exist only when
		 * hasPriceRatification is set.
		 */
		public TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(0, 130));
			tcm.addColumn(new TableColumn(9, 75));
			tcm.addColumn(new TableColumn(1, 115));
			tcm.addColumn(new TableColumn(2, 135));
			tcm.addColumn(new TableColumn(3, 210));
			tcm.addColumn(new TableColumn(4, 135));
			tcm.addColumn(new TableColumn(5, 210));
			if(hasPriceRatification){
				tcm.addColumn(new TableColumn(6, 130));
				tcm.addColumn(new TableColumn(7, 135));
				tcm.addColumn(new TableColumn(8, 210));
			}
			return tcm;
		}

		/**
		 * The priceType argument is ignored; every table uses the same model.
		 */
		public IABSTableModel initTableModel(int priceType) {
			return new GenericContractWashPriceTableModel();
		}

		public void configureTable() {
			// With this JTable client property set to FALSE, an edit is not stopped just because
			// focus leaves the table.
			table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
			DateCellEditor dateEditor = new DateCellEditor(new JABSDateField() );
			table.setCellEditor(0, dateEditor);
			
			RealCellEditor nce = RealCellEditor.createRealCellEditor(10, 2);
			table.setCellEditor(1, nce);
			
			if(hasPriceRatification){
				DateCellEditor ratificationDateEditor = new DateCellEditor(new JABSDateField() );
				table.setCellEditor(6, ratificationDateEditor );
			}
		}  
	}
}
