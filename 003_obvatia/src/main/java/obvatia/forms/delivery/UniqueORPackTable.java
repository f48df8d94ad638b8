/*
 * Shows the unique items for the undo-out-scan dialogs in a table panel with a single Disconnect
 * toolbar button. getCollection picks the OR-pack or the pool/non-pool server query. That choice
 * depends on the ORS module check and on the forORPacks flag the dialog sets. The same flag
 * decides which of the model's twelve columns count as shown. A selection listener enables the
 * button. getSelectedDTOUniqueItem maps the selected view row to the model row and caches the
 * item.
 */
package obvatia.forms.delivery;

import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UniqueORPackTable extends JABSTablePanel implements ListSelectionListener
{
	/**
	 * Refreshed on every getCollection call and also read by the model's column visibility rule.
	 */
	private boolean hasORS;
	
	/**
	 * False by default; the OR-pack dialog sets it true before populating.
	 */
	private boolean forORPacks;
	
    ABSResourceBundle res;
    public JABSButton btnDisconnect;    
    /**
     * Holds the last item fetched by getSelectedDTOUniqueItem, including null, or the item set
     * through setDTOUniqueItem.
     */
    private DTOUniqueItemForUndoOutScan dtoUniqueItem;

    public UniqueORPackTable(JABSPresentationObject parentDataEntryForm)
    {
    	super(true, 96, false, false, false);
    	
    	// Access level is copied only when a parent is given; valueChanged enables the button only
    	// for level 0.
    	if(parentDataEntryForm != null)
    		setAccessLevel(parentDataEntryForm.getAccessLevel());
	    setDelFromDatabase(true);
	    setParentPresentationObject(parentDataEntryForm);	    
        setTitle(res.getString("titleItems"));	        
       
        getTable().getSelectionModel().addListSelectionListener(this);

	    //Sort
	  	getTable().setSortingAllowed(true);
	  	getTable().clearSortColumns(true);
	  	// Sort criteria are added in order for model columns 1, 2 and 0, which the model names
	  	// ProductCode, SizeCode and IDCode.
	  	getTable().addSortCriteria(1, true, true);	  	
	  	getTable().addSortCriteria(2, true, true);
	  	getTable().addSortCriteria(0, true, true);
    }       
    
    public UniqueORPackTable()
	{
	}
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    public Collection<?> getCollection(SelectionCriteria conditions) throws Exception
    {
    	try
    	{
        	// If the module check fails, the handler reports it and the previous value of hasORS
        	// is kept.
        	hasORS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ORS");
    	}
    	catch(Exception e)
		{
    		ExceptionHandler.handle(e);
		}
    	
        try
        {
        	ArrayList collectionUniqueItem = null;
        	
        	// The OR-pack query needs both the ORS module and OR-pack mode; OR-pack mode without
        	// ORS falls back to the pool/non-pool query.
        	if(hasORS && forORPacks)
        		collectionUniqueItem = ProxyAppServer.getInstance().getScanMgr().getCollectionUniqueItemORPack(conditions);
        	else
        		collectionUniqueItem = ProxyAppServer.getInstance().getScanMgr().getCollectionUniqueItemPoolOrNonPool(conditions);
         
            return collectionUniqueItem;
        }
        catch (Exception ex)
        {
        	ExceptionHandler.handle(ex);
            // Errors are reported and null is returned in place of a collection.
            return null;
        }
    }

    public void deleteRecord(long id) {
    // Not used
    }

    protected ArrayList<?> getButtonsToolBarSpecial()
    {
    // The bundle is loaded here, when the toolbar buttons are built.
    res = ABSResourceBundle.getBundle("DeliveryNote_Res");
    	
    ArrayList listToolBar = new ArrayList();

    btnDisconnect = new JABSButton(true);
    btnDisconnect.setText(res.getString("btnDisconnect_Text"));
    btnDisconnect.setTABTraverseable(false);
    btnDisconnect.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/clear.gif"));
    btnDisconnect.setToolTipText(res.getString("btnDisconnect_Text"));
    // Stays disabled until valueChanged sees a selected row with access level 0.
    btnDisconnect.setEnabled(false);
    listToolBar.add(btnDisconnect);

    return listToolBar;
	}

    public void setDTOUniqueItem(DTOUniqueItemForUndoOutScan dto)
    {
        this.dtoUniqueItem = dto;
    }

    public DTOUniqueItemForUndoOutScan getDTOUniqueItem()
    {
        return dtoUniqueItem;
    }

    public DTOUniqueItemForUndoOutScan getSelectedDTOUniqueItem()
    {
        // Returns -1 when nothing is selected, which leads to the null return below.
        int vrow = table.getSelectedRow();

        if(vrow >= 0)
        {
        	// Sorting reorders view rows, so view row 0 may show model row 3; the model must be
        	// read by the converted index.
        	int row = table.convertViewRowToModelRow(vrow);
            DTOUniqueItemForUndoOutScan pnl = (DTOUniqueItemForUndoOutScan)tableModel.getObjectAt(row);
            // The cache is overwritten even when the model returns null.
            setDTOUniqueItem(pnl);
            
        	if(pnl == null)
        		return null;
        	else
        		return pnl;
        }
        else
            return null;
    }
    
    protected IABSTableModel initTableModel()
	{       
        return new UniqueORPackTableModel();
	}
    
    protected TableColumnModel initTableColumnModel()
	{
    	// Only model columns 0, 1, 2, 3 and 11 get a TableColumn here, with widths 100 for the
    	// codes and 300 for the linked packing note.
    	TableColumnModel tcm = new DefaultTableColumnModel();   
		
		tcm.addColumn(new TableColumn(UniqueORPackTableModel.IDCode, 100));
		tcm.addColumn(new TableColumn(UniqueORPackTableModel.ProductCode, 100));            
		tcm.addColumn(new TableColumn(UniqueORPackTableModel.SizeCode, 100));     
		tcm.addColumn(new TableColumn(UniqueORPackTableModel.FinishingMethodCode, 100));
		tcm.addColumn(new TableColumn(UniqueORPackTableModel.LinkedPackingNote, 300));
				
		return tcm;
	}

    public class UniqueORPackTableModel extends ABSPOTableModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
                
        private boolean hasCustomerPackingNoteModule;

        /**
         * These indices are shared by getValueAt, getColumnName and isColumnSuposeToShow, and run
         * 0 to 11 to match getColumnCount.
         */
        final static int IDCode = 0;
        final static int ProductCode = 1;
        final static int SizeCode = 2;            
        final static int FinishingMethodCode = 3;
        final static int SizeDesc = 4;
        final static int FinishingMethodDesc = 5;
        final static int ExpirationDate = 6;
        final static int BatchNumber = 7;
        final static int TreatmentTypeCode = 8;
        final static int TreatmentTypeDesc = 9;
        final static int ProductDesc = 10;
        final static int LinkedPackingNote = 11;

        UniqueORPackTableModel()
        {
			try
			{
				hasCustomerPackingNoteModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CUSTOMERPACKINGNOTE");
			}
			catch(Exception e)
			{
	    		ExceptionHandler.handle(e);
			}
        }
        
        public Object getValueAt(int row, int col)
        {
            DTOUniqueItemForUndoOutScan uniqueORPack = (DTOUniqueItemForUndoOutScan)getObjectAt(row);
            
            if(uniqueORPack == null)
                return null;
            
            switch(col)
            {
                case IDCode : return uniqueORPack.getUiPrimaryID();
                case ProductCode: return uniqueORPack.getProduct().getCode();
                case SizeCode: return uniqueORPack.getSize().getCode();
                // A missing finishing method gives an empty string; product and size are read
                // without null checks.
                case FinishingMethodCode: return uniqueORPack.getFinishingMethod() != null ? uniqueORPack.getFinishingMethod().getCode() : "";
                
                case SizeDesc: return uniqueORPack.getSize().getDescription();
                case FinishingMethodDesc: return uniqueORPack.getFinishingMethod() != null ? uniqueORPack.getFinishingMethod().getDescription() : "";
                case ExpirationDate: return uniqueORPack.getExpirationDate() != null ? uniqueORPack.getExpirationDate() : "";
                case BatchNumber: return uniqueORPack.getBatchNumber() != null ? uniqueORPack.getBatchNumber() : "";
                case TreatmentTypeCode: return uniqueORPack.getTreatmentType() != null ? uniqueORPack.getTreatmentType().getCode() : "";
                case TreatmentTypeDesc: return uniqueORPack.getTreatmentType() != null ? uniqueORPack.getTreatmentType().getDescription() : "";
                case ProductDesc: return uniqueORPack.getProduct().getDescription();
                // A linked packing note number of 0 or below is shown blank.
                case LinkedPackingNote: return uniqueORPack.getLinkedPackingNoteNumber() > 0 ? uniqueORPack.getLinkedPackingNoteNumber() : ""; 
                default: return null;
            }
        }
                
        public int getColumnCount()
        {
            // Must stay equal to the number of index constants, 0 through 11.
            return 12;
        }

        public String getColumnName(int col)
        {
            switch(col)
            {
                case IDCode : return res.getString("lblIDCode");
                case ProductCode: return res.getString("lblProduct");
                case SizeCode: return res.getString("lblSizeCode");
                case FinishingMethodCode: return res.getString("lblFinishing_Method_Code");
                
                case SizeDesc: return res.getString("lblSize");
                case FinishingMethodDesc: return res.getString("lblFinishing_Method");
                case ExpirationDate: return res.getString("lblExpiration_Date");
                case BatchNumber: return res.getString("lblCharge_Number");
                case TreatmentTypeCode: return res.getString("lblTreatment_Type_Code");
                case TreatmentTypeDesc: return res.getString("lblTreatment_Type");
                case ProductDesc: return res.getString("lblProduct_Desc");
                case LinkedPackingNote: return res.getString("lblLinkedPackingNoteNumber");
                default: return null;
            }
        }
        
        public boolean isColumnSuposeToShow(int columnIndex)
        {
        	// In pool/non-pool mode, expiration date, batch number and both treatment type columns
        	// are hidden, and every other column, including the linked packing note, is shown.
        	if(!forORPacks)
        	{
				switch (columnIndex)
				{
					case ExpirationDate:
					case BatchNumber:
					case TreatmentTypeCode:
					case TreatmentTypeDesc:
						return false;
					default:
						return true;
				}
        	}
    		else if(columnIndex == LinkedPackingNote)
			{
				// In OR-pack mode the linked packing note shows only with the customer packing
				// note module and without ORS, using hasORS from the last getCollection call.
				return (hasCustomerPackingNoteModule && !hasORS );	
			}        		
			else
			{
				return true;
			}	        	
        }
    }

	public void valueChanged(ListSelectionEvent e)
	{
        // Enabled only for access level 0 with at least one selected row, so the dialogs'
        // disconnect actions normally see a selected item.
        btnDisconnect.setEnabled(getAccessLevel() == 0 && table.getSelectedRowCount() > 0);
	}

	public void setForORPacks(boolean forORPacks)
	{
		this.forORPacks = forORPacks;
	}
}
