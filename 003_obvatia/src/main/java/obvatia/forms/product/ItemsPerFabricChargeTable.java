/*
 * Lists the unique items, or with forRag the ragged items, belonging to one fabric charge, using a
 * scan-manager query chosen by that flag. Rows open details in a JUniqueItem form, and deleting
 * does nothing. In unique-items mode, a toolbar button opens a mass flag dialog. The UNQKEY column
 * also gets a renderer whose tooltip lists a row's active flag codes when there is more than one.
 * setFabricCharge must be called before populate, because getCollection reads the charge's ID.
 */
package obvatia.forms.product;

import obvatia.bl.product.FabricCharge;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.scan.JUniqueItem;
import obvatia.models.product.ItemsPerFabricChargeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ItemsPerFabricChargeTable extends JABSTablePanel implements ListSelectionListener{

	private transient ABSResourceBundle res;
	private boolean forRag;
	private JABSButton btnPutRemoveFlags;

	private FabricCharge fabricCharge;

	private PutRemoveFlagsPerItemPerFabricChargeDialog putRemoveFlagsDlg;
	
	public ItemsPerFabricChargeTable(ABSSimpleDialog parent, boolean forRag) {
		super(false, 98);
		this.forRag = forRag;
		// res and btnPutRemoveFlags are read right after super returns. They are created in
		// createHeaderPanel and getButtonsToolBarSpecial, not in field initializers.
		setTitle(res.getString("titleUniqueItems"));
		setAccessLevel(1);
		table.getSelectionModel().addListSelectionListener(this);
		
		// The mass flag button is offered only in unique-items mode.
		btnPutRemoveFlags.setVisible(!forRag);
	}

	@Override
	protected void createHeaderPanel(){
		// res has no initializer, so a value set here while the superclass constructor runs is not
		// overwritten afterwards. The null check loads the bundle only on the first call.
		if (res == null){
			res = ABSResourceBundle.getBundle("Fabric_Res");
		}
		
		// The modify button is reused as a show-details button.
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setText(res.getString("btnShowDetails"));
		btnModify.setToolTipText(res.getString("btnShowDetails"));
		btnModify.setABSText();		
	}
	
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList bList = new ArrayList();

		btnPutRemoveFlags = new JABSButton(true);
		btnPutRemoveFlags.setText(res.getString("btnPutRemoveFlags"));
		btnPutRemoveFlags.setToolTipText(res.getString("btnPutRemoveFlags"));
		btnPutRemoveFlags.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/flag.gif"));
		btnPutRemoveFlags.addActionListener((ActionEvent ev)-> {
			actionPutRemoveFlags();
		});

		bList.add(btnPutRemoveFlags);

		return bList;
	}	
	
	/**
	 * Creates and shows the 'mass flag update' dialog
	 */
	private void actionPutRemoveFlags(){
		// Any earlier flag dialog is disposed first, so this table holds at most one at a time.
		if (putRemoveFlagsDlg != null){
			putRemoveFlagsDlg.dispose();
		}
		putRemoveFlagsDlg = new PutRemoveFlagsPerItemPerFabricChargeDialog(getParentFrame(), this, fabricCharge);
		putRemoveFlagsDlg.setVisible(true);
	}	
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ItemsPerFabricChargeDataEntryDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ItemsPerFabricChargeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 100)); //ITEM
		tcm.addColumn(new TableColumn(1, 75)); //VARBIN
		tcm.addColumn(new TableColumn(2, 100)); //ACTIVITY
		// Columns are added in display order, so model index 20 appears between 8 and 10, and
		// indices 3, 5, 7 and 9 get no column here.
		tcm.addColumn(new TableColumn(4, 100)); //PRMFMTFMT
		tcm.addColumn(new TableColumn(6, 100)); //LOTNUM
		tcm.addColumn(new TableColumn(8, 120)); //FABRIC
		tcm.addColumn(new TableColumn(20, 120)); //AIRREG
		tcm.addColumn(new TableColumn(10, 120)); //FABWEIGHT
		tcm.addColumn(new TableColumn(11, 75)); //UNQKEY
		
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		// The selection criteria are not used; the result depends only on forRag and the charge
		// ID.
		if (forRag){
			return ProxyAppServer.getInstance().getScanMgr().getRaggedItemsPerFabricCharge(fabricCharge.getID());
		}
		else {
			return ProxyAppServer.getInstance().getScanMgr().getUniqueItemsPerFabricCharge(fabricCharge.getID());
		}
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// do not allow to delete
	}

	public void setFabricCharge(FabricCharge fabricCharge) {
		this.fabricCharge = fabricCharge;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshToolbar();
	}
	
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// With 5 rows and 2 selected, details is disabled but the flag button stays enabled; with
		// 0 rows both are disabled.
		boolean gridFilled = tableModel.getRowCount() > 0;
		btnModify.setEnabled(gridFilled && table.getSelectedRowCount() == 1);

		btnPutRemoveFlags.setEnabled(gridFilled);
	}

	@Override
	protected void configureTable() {
		// The tooltip renderer is installed only in unique-items mode; model column 11 is the
		// UNQKEY column.
		if (!forRag){
			//tool tip cell renderer - multiple active flags case
			ToolTipCellRenderer tooltipRenderer = new ToolTipCellRenderer();	
			table.setCellRenderer(11/*UNQKEY column*/, tooltipRenderer);
		}
	}
	
	private class ToolTipCellRenderer extends DefaultTableCellRenderer{		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
	            boolean isSelected, boolean hasFocus, int row, int col) {
			
			// Always call the super class to format element
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			
			// view-to-model row conversion needs a JABSTable
			if(!(table instanceof JABSTable)){
				return comp;
			}
			
			JABSTable absTable = (JABSTable)table;
			// The view row is converted so that the tooltip describes the item behind the
			// displayed row; -1 means there is no matching model row.
			int modelRow = absTable.convertViewRowToModelRow(row);
			if(modelRow == -1){
				// One renderer instance draws many cells, so the branches below clear the tooltip
				// to keep a previous cell's tooltip from showing.
				setToolTipText(null);
				return comp;
			}
			
			//get unique item instance
			Object obj = getTableModel().getObjectAt(modelRow);
			if (value != null && obj != null && obj instanceof UniqueItemPool){
				UniqueItemPool ui = (UniqueItemPool)obj;
				// With several active flags, the tooltip lists their distinct codes joined by
				// commas: codes A, B, A give "A,B", which prepareToolTipText then formats. One or
				// no active flag gives no tooltip.
				if (ui.getAllUniqueItemActiveFlags().size()>1){
					ArrayList<UniqueItemFlag> flags = ui.getAllUniqueItemActiveFlags();		
					setToolTipText(ABSUtil.prepareToolTipText(String.join(",", flags.stream().map(flag->flag.getCode()).distinct().collect(Collectors.toList()))));
				}
				else{
					setToolTipText(null);
				}
				
			}
			else{
				setToolTipText(null);
			}

			return comp;
		}		
	}
	
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// The flag dialog is disposed together with the table so it does not outlive it.
		if (putRemoveFlagsDlg != null){
			putRemoveFlagsDlg.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
	
	private class ItemsPerFabricChargeDataEntryDialog extends JDataEntryDialog {

		public ItemsPerFabricChargeDataEntryDialog(int accessLevel,
				IABSTableModel originalTableModel) throws Exception {
			super(accessLevel, originalTableModel);
			setTitleForm(res.getString("titleUniqueItems"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// Each row opens as a JUniqueItem, with a user-instructions dialog attached to this
			// data-entry dialog.
			JUniqueItem jUniqueItem = new JUniqueItem(false, false, true);
			jUniqueItem.createUserInstructionsDlg(this, false);			
			return jUniqueItem;
		}
	}

}
