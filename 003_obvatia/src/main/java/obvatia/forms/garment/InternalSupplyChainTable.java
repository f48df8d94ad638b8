/*
 * Shows and maintains the internal supply chains of a stock room or of one stock definition per
 * item, filtered by definition level and grade category. The context fields are set through the
 * setters before data is loaded. getSelectionCriteria turns them into the filter that
 * getCollection sends to the stock room manager, and createDataEntryDialog hands the same context
 * to the dialog that adds entries. actionSave writes the whole table back and stamps every row
 * with the caller's ids. When the table is empty it asks the server to delete all chains for that
 * context instead.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.InternalSupplyChain;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomProduct;
import obvatia.forms.POSequenceTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InternalSupplyChainTable extends POSequenceTable {
	//~ Instance/static variables **************************************************************************************

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
	protected StockRoom stockroom;
	protected StockRoomProduct stockRoomProduct;
	/**
	 * When set, this takes precedence over stockroom, both for filtering and for choosing the
	 * per-item add dialog.
	 */
	protected StockDefinitionPerItem sdi;
	/**
	 * Passed to the add dialog and used as a filter condition, and also sent with the delete that
	 * actionSave issues for an empty table.
	 */
	protected int gradeCategory;
	protected int definitionLevel;

	//~ Constructors ***************************************************************************************************

	public InternalSupplyChainTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 101);
		setDelFromDatabase(true);
		setTitle(res.getString("lblInternalSupplyChainDef"));
	}
	//~ Methods ********************************************************************************************************
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The plain dialog is always built first and is replaced by the per-item subclass when a
		// stock definition per item is set. In both cases the returned dialog receives the
		// stockroom and grade category below.
		AvailableInternalSupplyChains dialog = new AvailableInternalSupplyChains(getAccessLevel(), this);
		if (sdi!=null){
			dialog = new AvailableInternalSupplyChainsPerSDI(getAccessLevel(), this);
			((AvailableInternalSupplyChainsPerSDI)dialog).setStockDefinitionPerItem(sdi);
		}
		dialog.setStockroom(stockroom);
		dialog.setGradeCategoryDefinition(gradeCategory);
		return dialog;
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new InternalSupplyChainTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {

        // Only model columns 0 to 3 (supplier, name, priority, active) get a view column, with
        // widths 100, 300, 80 and 80. The user and timestamp columns of the six-column model are
        // not displayed.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        
        return tcm;

    }

	@SuppressWarnings("unchecked")
	@Override
	public Collection<InternalSupplyChain> getCollection(SelectionCriteria sc) throws Exception {
		// The passed criteria are replaced, so the result always depends only on the fields sdi,
		// stockroom, definitionLevel and gradeCategory.
		sc = getSelectionCriteria();
		return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, InternalSupplyChain.class);
	}
	
	protected SelectionCriteria getSelectionCriteria() {
		SelectionCriteria sc = new SelectionCriteria();
		// At most one owner condition is added: the item definition if set, else the stockroom,
		// else none. With none, only definition level and grade category filter the rows.
		if (sdi != null) {
			sc.addCondition("stockDefinitionPerItem", 1, Long.valueOf(sdi.getID()), 9);
		} else if (getStockroom() != null) {
			sc.addCondition("stockroom", 1, Long.valueOf(stockroom.getID()), 9);
		}
		sc.addCondition("definitionlevel", 1, Integer.valueOf(definitionLevel), 9);
		sc.addCondition("gradecategory", 1, Integer.valueOf(gradeCategory), 9);
		return sc;
	}

	public void actionSave(long stockRoomID, long stockRoomProductID, long stockDefinitionPerItemID, int definitionLevel) {
		ArrayList<InternalSupplyChain> iscList = tableModel.getDataArray();
		ArrayList<InternalSupplyChain> result = new ArrayList<InternalSupplyChain>();
		try {
			Iterator<InternalSupplyChain> it = iscList.iterator();
			// An empty table means every chain for this stockroom, item definition and the current
			// grade category is deleted on the server, instead of the rows being updated.
			if (!it.hasNext()){
				ProxyAppServer.getInstance().getStockRoomMgr().deleteInternalSupplyChains(stockRoomID, stockDefinitionPerItemID, gradeCategory);
			}
			else{
				while (it.hasNext()) {
					InternalSupplyChain isc = it.next();
					// An id of zero or below clears that reference on the row. For example,
					// stockRoomID 0 with stockDefinitionPerItemID 42 leaves the stockroom null and
					// links item definition 42.
					if (stockRoomID > 0) {
						isc.setStockroom(new StockRoom(stockRoomID));
					}else {	
						isc.setStockroom(null);
					}
					if (stockRoomProductID > 0) {
						isc.setStockroomProduct(new StockRoomProduct(stockRoomProductID));
					} else {
						isc.setStockroomProduct(null);
					}
					if (stockDefinitionPerItemID > 0) {
						isc.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefinitionPerItemID));
					} else {
						isc.setStockDefinitionPerItem(null);
					}
					// The level comes from the parameter, not from the definitionLevel field used
					// for filtering.
					isc.setDefinitionLevel(definitionLevel);
					result.add(isc);
				}
				ProxyAppServer.getInstance().getStockRoomMgr().updateInternalSupplyChains(result);
			}
		}
		catch (Exception ex) {
			// Failures are reported through ExceptionHandler and not rethrown, so the method
			// returns normally either way.
			ExceptionHandler.handle(ex);
		}
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(id, InternalSupplyChain.class);
		
	}
	
	public StockRoom getStockroom() {
		return stockroom;
	}
	
	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}
	
	public StockRoomProduct getStockRoomProduct() {
		return stockRoomProduct;
	}
	
	public void setStockRoomProduct(StockRoomProduct stockRoomProduct) {
		this.stockRoomProduct = stockRoomProduct;
	}
	
	public StockDefinitionPerItem getSdi() {
		return sdi;
	}

	public void setSdi(StockDefinitionPerItem sdi) {
		this.sdi = sdi;
	}

	public int getGradeCategory() {
		return gradeCategory;
	}

	public void setGradeCategory(int gradeCategory) {
		this.gradeCategory = gradeCategory;
	}

	public int getDefinitionLevel() {
		return definitionLevel;
	}

	public void setDefinitionLevel(int definitionLevel) {
		this.definitionLevel = definitionLevel;
	}
}
