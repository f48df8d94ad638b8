/*
 * Lists the contents of the deposit pack that the parent presentation object currently holds, and
 * lets the user cancel selected packs. getCollection asks the ORS manager for rows matching that
 * parent record's product, size definition, finishing method, production BU and BU IDs. Each
 * selection change runs refreshToolbar, which enables the renamed Details button and the Cancel
 * button. actionCancel gathers ID and charge-number pairs from the selected rows and passes them
 * to a cancel-packs dialog that is created on first use, kept for reuse, and disposed in
 * actionDestroy.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.models.ors.DepositORPackDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DepositORPackDetailsTable extends JABSTablePanel implements ListSelectionListener {
	
	/**
	 * Field initializers run only after the superclass constructor returns, so a call to
	 * createActionsAndButtons or initializeCancelButton made during it would see null here; their
	 * null checks cover that case.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");
	
	/**
	 * Set by initializeCancelButton; refreshToolbar uses it without a null check, so the special
	 * toolbar buttons must be built before any selection event arrives.
	 */
	private JABSButton btnCancel;
	
	
	/**
	 * Created lazily by actionCancel and reused on later cancels, hidden by
	 * actionCloseDataEntryDialog, and disposed and cleared by actionDestroy.
	 */
	private ORPackStatusControlCancelPacksDlg cancelPacksDlg;
	
	/**
	 * constructor for the deposit pack details table
	 *  
	 * @param parentDataEntryForm
	 * @param title
	 */
	public DepositORPackDetailsTable(JABSPresentationObjectGeneric parentDataEntryForm,String title) {
		super(false, 98);
		
		setParentPresentationObject(parentDataEntryForm);
		setTitle(title);
		// Multiple selection lets Cancel act on several packs at once, while Details still
		// requires exactly one selected row.
		getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
	}
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ORPackStatusControlPackDetailsDialog(1, tableModel);
    }
    
    protected IABSTableModel initTableModel() {
        return new DepositORPackDetailsTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        // Seven columns for model indexes 0 to 6, with the second one narrower; the second
        // TableColumn argument is the preferred width in pixels.
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,50));
        tcm.addColumn(new TableColumn(2,100));
        tcm.addColumn(new TableColumn(3,100));
        tcm.addColumn(new TableColumn(4,100));
        tcm.addColumn(new TableColumn(5,100));
        tcm.addColumn(new TableColumn(6,100));
        
        return tcm;
    }
    
	/**
	 * Fetch data for table.
	 *
	 * @param sc SelectionCriteria
	 * @return Collection
	 * @throws Exception
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Stays null when there is no parent record or the server call throws, and in those cases
		// null is returned.
		ArrayList al = null;
		
		if ( sc == null )
			sc = new SelectionCriteria();
		
		// The parent's current object is the deposit pack row whose contents are listed; its IDs
		// become the server-side filter.
		DTODepositORPacks dtoDepositORPacks = (DTODepositORPacks)getParentObjectSimple();
		if (dtoDepositORPacks != null){

			try {

				al = ProxyAppServer.getInstance().getOrsMgr().getDepositORPackDetails(sc,
																										dtoDepositORPacks.getProductID(),
																										dtoDepositORPacks.getSizeDefinitionID(),
																										dtoDepositORPacks.getFinishingMethodID(),
																										dtoDepositORPacks.getProdBuID(),
																										dtoDepositORPacks.getBuID());
				
			}catch (Exception e) {
				// The failure is reported through ExceptionHandler rather than rethrown, so
				// callers get null instead of an exception.
				ExceptionHandler.handle(e);
			}
		}
				
		return al;
	}

    
	/**
	 * Implement only the details button
	 */
 	protected void createActionsAndButtons() {
		// The superclass call has to come first, because the lines below restyle btnModify, which
		// must already exist afterwards.
		super.createActionsAndButtons();
		
		if (res == null){
			res = ABSResourceBundle.getBundle("DepositORPacks_Res");
		}
		
		//---- Change modify button to be called "details"
		//----- change name and icon
    	btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setText(res.getString("btnDetails"));
		btnModify.setToolTipText(res.getString("btnDetails"));   
		
		if (ABSSettings.isShowToolbarText())
			btnModify.setABSText();                   
	}

	/**
 	* Method for the implementation of the class specific buttons.
 	*
 	*@return ArrayList
 	*/
	protected ArrayList getButtonsToolBarSpecial() {
 		ArrayList listToolBar = new ArrayList();
 		// Cancel is the only class-specific toolbar button.
 		listToolBar.add(initializeCancelButton());
 	
 		return listToolBar;
	 }
	
	protected JABSButton initializeCancelButton() {
		if (res == null){
			res = ABSResourceBundle.getBundle("DepositORPacks_Res");
		}
		
		btnCancel = new JABSButton(true);
		
		btnCancel.setText(res.getString("btnCancel"));
		btnCancel.setToolTipText(res.getString("btnCancel"));
		btnCancel.setTABTraverseable(false);
		// Starts disabled; refreshToolbar enables it only once a suitable selection exists.
		btnCancel.setEnabled(false);
		
		btnCancel.addActionListener(ev -> actionCancel());
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		
		return btnCancel;
	}
	
	private void actionCancel() {
		if (cancelPacksDlg == null) {
			// The anonymous subclass swaps in a reason-code combo built for "DepositORPacks", and
			// the title comes from the bundle.
			cancelPacksDlg = new ORPackStatusControlCancelPacksDlg(getParentFrame(), res.getString("titleCancelPacks"), false, this) {
				public ReasonCodeComboBox initCmbReasonCode() {
					return ReasonCodeComboBox.createComboBox(true, "DepositORPacks");
				}
			};
		}
		
		// Each entry is a two-element list of the pack ID and its charge number as a string;
		// selecting three rows yields three pairs.
		List<List<Object>> IDsToCancel = new ArrayList<List<Object>>();
		String productCode = null;
		String productDescription = null;
		String chargeNumber = null;
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			// Selected indexes are view positions, so they are converted to model rows before the
			// DTO is read, because the view order can differ from the model order.
			DTODepositORPackContents dto = (DTODepositORPackContents)((DTODepositORPackContents) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i])));
			
			// These keep the values of the last row in the loop; they are shown only when exactly
			// one pair was collected.
			productCode = dto.getProductCode();
			productDescription = dto.getProductDesc();
			chargeNumber = dto.getChargeNumber() + "";
			
			List<Object> pair = new ArrayList<Object>();
			pair.add(dto.getID());
			pair.add(chargeNumber);
			IDsToCancel.add(pair);
		}
		
		cancelPacksDlg.setIDsToCancel(IDsToCancel);
		
		// With more than one pair, the bundle's "Multiple" text is shown and there is no
		// description. Cancel is enabled only when at least one row is selected, so the else
		// branch normally handles exactly one pair.
		if (IDsToCancel.size() > 1)
			cancelPacksDlg.setProductInfoToCancel(res.getString("Multiple"), null);
		else
			cancelPacksDlg.setProductInfoToCancel(productCode, productDescription);
		
		cancelPacksDlg.setVisible(true);
	}

	public int getAccessLevel() {
		return 1;
	}
    
    //---- REFRESH FUNCTIONS ---//
    
    public void valueChanged(ListSelectionEvent event) {
		// Every change in selection, including intermediate adjusting events, recomputes the
		// button states.
		refreshToolbar();
    }
    
    protected void refreshToolbar() {
		super.refreshToolbar();

		boolean gridFilled = (tableModel.getRowCount() != 0);
		// Details need exactly one selected row. Cancel needs a non-empty grid, at least one selected
		// row, and every selected row passing areSelectedRowsInStayDeposit.
		btnModify.setEnabled((gridFilled) && (table.getSelectedRowCount() == 1));
		btnCancel.setEnabled((gridFilled) && (table.getSelectedRowCount() > 0) && areSelectedRowsInStayDeposit());
    }
    
    /**
     * Walks the selected rows and returns false at the first DTO whose stay code is "46", or whose
     * stay code is "45" while its BU differs from the current business unit. Rows that are not
     * DTODepositORPackContents are skipped, and an empty selection returns true. For example,
     * codes "45" with the current BU and "12" give true, while a "45" row from another BU gives
     * false.
     */
    private boolean areSelectedRowsInStayDeposit() {
		int[] selected = table.getSelectedRows();
		
		for (int i = 0; i < selected.length; i++) {
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			
			if (obj instanceof DTODepositORPackContents) {
				DTODepositORPackContents dto = (DTODepositORPackContents) obj;

				if (dto.getStayCode().equals(String.valueOf(46))
					|| (dto.getStayCode().equals(String.valueOf(45))
						&& dto.getBuID() != ABSSettings.getCurrentBusinessUnit().getID()))
					return false;
			}
		}
		
		return true;
	}

    
    /**
     * Left empty, so no record is deleted from this panel.
     */
    public void deleteRecord (long id) throws Exception{
    }
    
    protected void configureTable() {
		// The expiration renderer is attached to column index 14 of the table.
		table.setCellRenderer(14, new ExpirationDateCellRenderer());
	}
	
	/**
	 * Shows java.sql.Date values in the default locale's medium date format. Dates for which
	 * ABSUtil.compareSQLDates against the current date returns zero or less get a red background.
	 */
	public static class ExpirationDateCellRenderer extends DefaultTableCellRenderer {
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// the renderer is shared, so clear a highlight left over from a previous cell
			setBackground(null);
			
			// Null cells render as empty text rather than the string "null".
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			
				return comp;
			}
			
			if (value instanceof Date) {
				String str = null;
				
				try {
					// If formatting fails, the cell shows empty text instead of throwing during
					// painting.
					str = DateFormat.getDateInstance(DateFormat.MEDIUM).format(value);
				} catch (Exception ex) {
					str = "";
				}
			
				Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, col);
			
				if (ABSUtil.compareSQLDates((Date) value, new Date(System.currentTimeMillis())) <= 0) {
					setBackground(ABSStyleProperties.NEW_RED_COLOR);
				}
			
				// Opacity is required for the background colour set above to be painted.
				setOpaque(true);
				
				return comp;
			} else
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}
	
	}
	
	// You need to dispose  the cancel packs dialog on actionDestroy
	public boolean actionDestroy(boolean poolJPO) {
		// The dialog is disposed and the reference cleared before the superclass tears the panel
		// down, so no window outlives the panel.
		if(cancelPacksDlg != null) {
			cancelPacksDlg.dispose();		    
			cancelPacksDlg = null;  
		}
		    
		return super.actionDestroy(poolJPO);
	}
	
	public boolean actionCloseDataEntryDialog() {
		// The dialog is only hidden here, so a later cancel can reuse the same instance.
		if (cancelPacksDlg != null)
			cancelPacksDlg.setVisible(false);

		return super.actionCloseDataEntryDialog();
	}
}
