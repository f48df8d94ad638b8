/*
 * Shows the products-in-stock grid inside a parent JProductsInStockForm and, when the plant's
 * "PSPOOS" module is present, lets the user mark or unmark selected rows as out of service,
 * confirm those changes and attach remarks. Rows are loaded through the stock room manager with
 * the form's selection criteria. Mark and unmark change each selected row's OutOfServiceProduct in
 * memory only. Confirm and remark then open a modal dialog whose OK button sends the records to
 * the product manager and reloads the grid. Button availability is recomputed on every selection
 * change from the user's oosAllowed value, the module flag and the selection size.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.DTOStockReservationPerGradeForProductsInStock;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.OutOfServiceProduct;
import obvatia.forms.MainFrame;
import obvatia.models.garment.ProductsInStockTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductsInStockTable extends JABSTablePanel implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Reassigned by this initializer only after the superclass constructor returns, so methods the
	 * superclass calls during its own construction find it null and load the bundle themselves.
	 */
	private transient ABSResourceBundle res =
		ABSResourceBundle.getBundle("ProductsInStockForm_Res");
	/**
	 * Separator placed around the "to" label in from/to header codes.
	 */
	private static final String DSPACE = " ";
	/**
	 * Combined with a non-empty grid to enable the details button. It is true only while exactly
	 * one row is selected, or false after disableDetails until the next selection change.
	 */
	private boolean enableDetailsButton;
	protected JABSCheckBox cbIncludeDefects;
	/**
	 * Always a JProductsInStockForm in practice, since every use casts it to that type.
	 */
	private JABSPresentationObject parentDataEntryForm;
    JABSButton btnMarkAll;
    JABSButton btnUnMarkAll;
    JABSButton btnConfirm;
    JABSButton btnRemark;
    JABSButton btnLoadProd;
    JABSButton btnSelectForBackOrders;
    /**
     * This field, mainPanelRem and btnOk are replaced each time the remark or confirm dialog is
     * built. The OK listener reads them from here.
     */
    private JABSTextArea theRemark;
    private JPanel mainPanelRem;
    private MyJABSSaveAndExitButton btnOk;
    /**
     * Whether the current plant has the "PSPOOS" module. It gates the out-of-service buttons,
     * their enablement and the row colouring.
     */
    boolean hasPSPOOS = false;
    /**
     * Profile of the logged-in user. Its oosAllowed value decides which out-of-service actions are
     * allowed.
     */
    SysUserProfile crtUser;

	public ProductsInStockTable(JABSPresentationObject parentDataEntryForm)
	{
		// The buttons are created by overrides the superclass calls, and their fields have no
		// initializers, so those buttons survive here. Fields that do have initializers are
		// assigned only after this call returns.
		super(false, 98, true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Each selection change runs refreshButtons, so button states follow the selection.
		table.getSelectionModel().addListSelectionListener(this);
		try {
			// A failed module lookup is printed and leaves the flag false, which hides every
			// out-of-service button.
			hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback profile. The load below replaces it only when it succeeds, so on failure this
		// value stays in use.
		crtUser= ProxyAppServer.getInstance().getSysUserProfile();
        try {
        	crtUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception ex) {
	        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
        // Adds a sort criterion for each view column whose model index is 2 or 14, in view column
        // order.
        for (int i=0; i<table.getColumnCount(); i++) {
            if (table.getColumnModel().getColumn(i).getModelIndex() == 2) {
            	table.updateSortCriterias(i, true);
            }
            if (table.getColumnModel().getColumn(i).getModelIndex() == 14) {
            	table.updateSortCriterias(i, true);
            }
        }
		setTitle(res.getString("titleProductsInStock"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setText(res.getString("btnModify_Text"));
		btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
		if (ABSSettings.isShowToolbarText())
			btnModify.setABSText();
		enableDetailsButton = true;
		this.parentDataEntryForm = parentDataEntryForm;
		// Hides the out-of-service buttons entirely when the module is absent. refreshToolbar also
		// keeps them disabled in that case.
		btnMarkAll.setVisible(hasPSPOOS);
		btnUnMarkAll.setVisible(hasPSPOOS);
		btnConfirm.setVisible(hasPSPOOS);
		btnRemark.setVisible(hasPSPOOS);
	}

	@Override
	protected void createAddToolPanel()
	{
		// Null check for a call made before this class's field initializers have run.
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
		}
		cbIncludeDefects = new JABSCheckBox();
		cbIncludeDefects.setText(res.getString("lblIncludeDefects_Text"));
		// Ticking or clearing the defects box only tells the parent form that its criteria
		// changed. The grid is not reloaded here.
		cbIncludeDefects.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JProductsInStockForm theForm = (JProductsInStockForm) getParentPresentationObject();
				if (theForm != null)
					theForm.setChanged();
			}
		});

		if (addToolPanel == null)
		{
			addToolPanel = new JPanel();
		}
		addToolPanel.add(cbIncludeDefects);
		// btnLoadProd must already exist, which holds because getButtonsToolBarLoad has created it
		// by this point.
		addToolPanel.add(btnLoadProd);
	}

    @Override
    protected ArrayList getButtonsToolBarLoad() 
    {
		// the first of the buttons, also built during super construction
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
		}
        ArrayList tbList = new ArrayList();
        btnLoadProd = new JABSButton(true);
        btnLoadProd.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadMore.gif"));
        btnLoadProd.setEnabled(true);
		btnLoadProd.setText(res.getString("btnLoad_Text"));
		btnLoadProd.setToolTipText(res.getString("btnLoad_Text"));
		btnLoadProd.setTABTraverseable(false);
        btnLoadProd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	((JProductsInStockForm) parentDataEntryForm).actionPopulateTable();
            }
        });
        tbList.add(btnLoadProd);
        return tbList; 
    }
    
    @Override
    protected ArrayList getButtonsToolBarSpecial()
    {
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
		}
        btnMarkAll = new JABSButton(true);
        btnMarkAll.setText(res.getString("lblMark"));
        btnMarkAll.setToolTipText(res.getString("lblMarkTooltip") + " (Ctrl+A)");
        btnMarkAll.setTABTraverseable(false);
        btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
        // Ctrl+A is bound in the focused window to the same action as clicking, so the shortcut
        // works without the button having focus. Ctrl+U below works the same way for unmarking.
        AbstractAction markAllAction = new AbstractAction("markall") {
        	@Override
        	public void actionPerformed(ActionEvent e) {
            	actionMarkOutOfService(true);
        	}
        };  
        btnMarkAll.getInputMap(JABSButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true), "markall");
        btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
        btnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	actionMarkOutOfService(true);
            }
        });        
        btnUnMarkAll = new JABSButton(true);
        btnUnMarkAll.setText(res.getString("lblUnMark"));
        btnUnMarkAll.setToolTipText((res.getString("lblUnMarkTooltip")) + " (Ctrl+U)");
        btnUnMarkAll.setTABTraverseable(false);
        btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
        AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
        	@Override
        	public void actionPerformed(ActionEvent e) {
            	actionMarkOutOfService(false);
        	}
        };  
        btnUnMarkAll.getInputMap(JABSButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true), "unmarkall");
        btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
        btnUnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	actionMarkOutOfService(false);
            }
        });        
        btnConfirm = new JABSButton(true);
        btnConfirm.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        // Starts disabled. Only actionMarkOutOfService enables it, after a mark or unmark.
        btnConfirm.setEnabled(false);
        btnConfirm.setText(res.getString("lblConfirmOOS"));
        btnConfirm.setToolTipText(res.getString("lblConfirmTooltip"));
        btnConfirm.setTABTraverseable(false);
        btnConfirm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Passing false means the OK button saves a confirmation, not just a remark.
            	actionConfirmOutOfService(false);
            }
        });   
        btnRemark = new JABSButton(true);
        btnRemark.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/workorderapproval4.gif"));
        btnRemark.setText(res.getString("lblRemark"));
        btnRemark.setToolTipText(res.getString("lblRemark"));
        btnRemark.setTABTraverseable(false);
        btnRemark.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	actionRemark();
            }
        });   
        ArrayList btnList = new ArrayList();
        btnList.add(btnMarkAll);
        btnList.add(btnUnMarkAll);
        btnList.add(btnConfirm);
        btnList.add(btnRemark);
        return btnList;
    }
	
	/**
	 * The disabled state lasts only until the next selection change, when refreshButtons sets the
	 * flag again.
	 */
	public void disableDetails()
	{
		enableDetailsButton = false;
		refreshToolbar();
	}

	@Override
	protected void refreshToolbar()
	{
		super.refreshToolbar();
		// Bit value 2 of currentConfig decides whether this class controls the details button at
		// all.
		boolean gridFilled = tableModel.getRowCount() != 0;
		if ((currentConfig & 2) != 0)
			btnModify.setEnabled(gridFilled && enableDetailsButton);		
        if (crtUser == null) {
            try {
            	crtUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
    		} catch (Exception ex) {
    	        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    		}
        }
        // Reading oosAllowed throws if crtUser is still null after the reload attempt.
        int oosAllow = crtUser.getOosAllowed();
        // oosAllowed 1 or 3 allows marking and 2 or 3 allows unmarking. For example, 2 with three
        // rows selected enables only Unmark, and 3 enables both. Any other value enables neither.
        btnMarkAll.setEnabled((oosAllow == 1 || oosAllow == 3) && hasPSPOOS && table.getSelectedRowCount() > 0);
        btnUnMarkAll.setEnabled((oosAllow == 2 || oosAllow == 3) && hasPSPOOS && table.getSelectedRowCount() > 0);       
        // Remarks need only the module and a selection, not a particular oosAllowed value.
        btnRemark.setEnabled(hasPSPOOS && table.getSelectedRowCount() >= 1);
	}

	@Override
	protected void openDialogFromExistingRow(int mode) throws Exception
	{
		// Opening details follows the details button's state, so it is blocked unless the grid is
		// filled and exactly one row is selected.
		if (btnModify.isEnabled())
			super.openDialogFromExistingRow(mode);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog shares this grid's table model and edits the row selected in it.
		return new StockQuatitiesPerProductSizeDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new ProductsInStockTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 160));
		tcm.addColumn(new TableColumn(2, 105));
		// Only these model columns are shown, in this order. The second argument is the column
		// width in pixels.
		tcm.addColumn(new TableColumn(4, 105));
		tcm.addColumn(new TableColumn(6, 105));
		tcm.addColumn(new TableColumn(7, 70));
		tcm.addColumn(new TableColumn(9, 90));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(12, 100));
		tcm.addColumn(new TableColumn(14, 100));
		return tcm;

	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// With no conditions yet, the parent form fills the criteria from its filter fields.
		if (sc.getConditions().size() == 0) {
			sc = ((JProductsInStockForm) parentDataEntryForm).updateSelectionCriteria(sc);
		}
		
		// When the defects box is unticked, a condition on defectItem being false is added, so
		// defect items are left out.
		if (!cbIncludeDefects.isSelected())
			sc.addCondition("defectItem", 1, Boolean.FALSE, 9);
		return ProxyAppServer.getInstance()
			.getStockRoomMgr().getProductsInStockForGrid(sc);
	}


	/**
	 * Builds a "from to" code for a print header. Objects that are not a Plant or a StockRoom must
	 * implement IPOCodeMLDescription, or the cast throws. A null side contributes no code. Equal
	 * codes collapse to one, so plants A and A give "A", while A and B give "A", the "to" label
	 * and "B" joined by spaces.
	 */
	private String getCodeFromTo(Object from, Object to)
	{
		String code1 = "";
		String code2 = "";
		if (from != null)
		{
			if (from instanceof Plant)
				code1 = ((Plant) from).getCode();
			else if (from instanceof StockRoom)
				code1 = ((StockRoom) from).getCode();
			else
				code1 = ((IPOCodeMLDescription) from).getCode();
		}

		if (to != null)
		{
			if (to instanceof Plant)
				code2 = ((Plant) to).getCode();
			else if (to instanceof StockRoom)
				code2 = ((StockRoom) to).getCode();
			else
				code2 = ((IPOCodeMLDescription) to).getCode();
		}

		if (code1.equals(code2))
			return code1;
		return code1 + DSPACE + res.getString("lblTo") + DSPACE + code2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getHeaderForPrint()
	{
		// A header row is added only for filters that narrow the result, so an unfiltered print
		// carries no filter rows.
		ArrayList header = new ArrayList();
		JProductsInStockForm theForm = (JProductsInStockForm) getParentPresentationObject();
		if (cbIncludeDefects.isSelected())
			header.add(new ABSPrintGridHeaderRow(res.getString("lblIncludeDefects_Text"),
					cbIncludeDefects.isSelected()));
		if (theForm.cmbFromProductGroup.getSelectedItem() != null)
			header.add(new ABSPrintGridHeaderRow(res.getString("lblFromProductGroup_Text"),
					theForm.cmbFromProductGroup.getSelectedItem()));
		if (!theForm.cbAllProducts.isSelected())
			header.add(new ABSPrintGridHeaderRow(res.getString("lblFromProduct_Text"),
					getCodeFromTo(theForm.srfFromProduct.getSelectedProduct(),
					theForm.srfToProduct.getSelectedProduct())));
		if (!theForm.cbAllSizes.isSelected())
			header.add(new ABSPrintGridHeaderRow(res.getString("lblFromSize_Text"),
					getCodeFromTo(theForm.cmbFromSize.getSelectedItem(),
					theForm.cmbToSize.getSelectedItem())));
		if (!theForm.cbAllPlants.isSelected())
			header.add(new ABSPrintGridHeaderRow(res.getString("lblFromPlant_Text"),
					getCodeFromTo(theForm.cmbFromPlant.getSelectedItem(),
					theForm.cmbToPlant.getSelectedItem())));
		if (!theForm.cbAllStockrooms.isSelected())
			header.add(new ABSPrintGridHeaderRow(res.getString("lblFromStockroom_Text"),
					getCodeFromTo(theForm.cmbFromStockroom.getSelectedItem(),
					theForm.cmbToStockroom.getSelectedItem())));
		return header;
	}
	/**
	 * Changes each selected row in memory only; nothing is saved until the confirm dialog's OK. A
	 * row with a record gets status 1 and today's date when marked, or status 0 and the ABS max
	 * date when unmarked. A row without one gets a new record linked to the row's reservation ID
	 * and stamped with the user, the time and today's date.
	 */
	private void actionMarkOutOfService(boolean mark) {
		if (table.getSelectedRows() == null || (table.getSelectedRows().length == 0))
            return;
		int[] selected = table.getSelectedRows();
		DTOStockReservationPerGradeForProductsInStock selRow;
		for (int i=0; i<selected.length; i++) {
			selRow = (DTOStockReservationPerGradeForProductsInStock)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (selRow.getOutOfServiceProduct() != null) {
				selRow.getOutOfServiceProduct().setStatus(mark ? 1 : 0);
				selRow.getOutOfServiceProduct().setOutOfServiceDate(mark ? new Date(System.currentTimeMillis()) : ABSUtil.getABSMaxDate());
			} else {
				selRow.setOutOfServiceProduct(new OutOfServiceProduct());
				selRow.getOutOfServiceProduct().setStatus(mark ? 1 : 0);
				selRow.getOutOfServiceProduct().setStockReservationPerGrade(new StockReservationPerGrade(selRow.getID()));
 				selRow.getOutOfServiceProduct().setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
				selRow.getOutOfServiceProduct().setTimestamp(new Timestamp(System.currentTimeMillis()));
				selRow.getOutOfServiceProduct().setOutOfServiceDate(new Date(System.currentTimeMillis()));
			}
		}
		// Re-sorting clears the selection. The same rows are then selected again at their new view
		// positions so the confirm and remark actions still act on them.
		int[] selectedModel = new int[selected.length];
		for (int i=0; i<selected.length; i++) {
			selectedModel[i] = table.convertViewRowToModelRow(selected[i]);
		}
		table.sort();
		// The model indexes taken before the sort are mapped back to their current view positions.
		for (int v=0; v<table.getRowCount(); v++) {
			int modelRow = table.convertViewRowToModelRow(v);
			for (int i=0; i<selectedModel.length; i++) {
				if (selectedModel[i] == modelRow)
					table.addRowSelectionInterval(v, v);
			}
		}
		// Confirm needs the permission for the direction just applied. For example, unmarking with
		// oosAllowed 1 leaves Confirm disabled, while oosAllowed 3 enables it whenever rows are
		// still selected.
		boolean enableConfirm = false;
		if (mark)
			enableConfirm = (crtUser.getOosAllowed() == 1 || crtUser.getOosAllowed() == 3);
		else
			enableConfirm = (crtUser.getOosAllowed() == 2 || crtUser.getOosAllowed() == 3);
		enableConfirm = enableConfirm && hasPSPOOS && table.getSelectedRowCount() > 0;
		btnConfirm.setEnabled(enableConfirm);
		return;
	}
    /**
     * Uses the same dialog as confirm, but its save keeps existing record IDs.
     */
    private void actionRemark() {
    	actionConfirmOutOfService(true);
    	return;
    }
	/**
	 * Builds and shows a modal remark dialog for the selected rows. setVisible blocks until OK or
	 * Cancel disposes it. OK saves a remark or a confirmation depending on saveOnlyRemark.
	 */
	private void actionConfirmOutOfService(boolean saveOnlyRemark) {
        final JDialog dialog = new JDialog();
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		DTOStockReservationPerGradeForProductsInStock selRow = (DTOStockReservationPerGradeForProductsInStock) getSelectedObject();
		theRemark = new JABSTextArea(50,20);
		theRemark.setNoOfChars(300); 
		// With several rows selected, the text starts empty, and the text typed is written to
		// every selected row on OK.
		if (table.getSelectedRows().length > 1) {
			theRemark.setText(null);
		} else {
			theRemark.setText((selRow != null && selRow.getOutOfServiceProduct() != null) ? selRow.getOutOfServiceProduct().getRemark():null);
		}
		// Users with oosAllowed 0 or less can only read the remark, and the OK button is left out
		// of the toolbar below.
		theRemark.setEditable(crtUser.getOosAllowed() > 0);
        mainPanelRem = new JPanel(new BorderLayout());
        JScrollPane scrollPaneRem = new JScrollPane(theRemark);
        scrollPaneRem.setPreferredSize(new Dimension (250,150));
        btnOk = new MyJABSSaveAndExitButton(true);
        btnOk.setOnlyRemark(saveOnlyRemark);
        btnOk.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		// Reads the selection when OK is clicked. Rows touched by mark or unmark already
        		// carry a record and take the first branch.
        		int[] selected = table.getSelectedRows();
        		ArrayList oosList = new ArrayList();
        		DTOStockReservationPerGradeForProductsInStock selRow;
        		for (int i=0; i<selected.length; i++) {
        			selRow = (DTOStockReservationPerGradeForProductsInStock)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
        			if (selRow.getOutOfServiceProduct() != null) {
        				selRow.getOutOfServiceProduct().setID(btnOk.isOnlyRemark() ? selRow.getOutOfServiceProduct().getID() : -1); //only a remark keeps the existing record; otherwise a new one is saved
        				// A remark-only save sets statusPrev to -999, while a confirmation keeps
        				// the value the record already had.
        				selRow.getOutOfServiceProduct().setStatusPrev(btnOk.isOnlyRemark() ? -999 : selRow.getOutOfServiceProduct().getStatusPrev());
        				selRow.getOutOfServiceProduct().setRemark(theRemark.getText());
        				selRow.getOutOfServiceProduct().setStockReservationPerGrade(new StockReservationPerGrade(selRow.getID()));
        				oosList.add(selRow.getOutOfServiceProduct());
    				} else {
    					OutOfServiceProduct newOOS = new OutOfServiceProduct(-1);
    					// A row with no record gets status 1 on confirm. A remark alone creates a
    					// record with status 0.
    					newOOS.setStatus(btnOk.isOnlyRemark() ? 0 : 1);
    					newOOS.setStockReservationPerGrade(new StockReservationPerGrade(selRow.getID()));
    					newOOS.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
    					newOOS.setTimestamp(new Timestamp(System.currentTimeMillis()));
    					newOOS.setRemark(theRemark.getText());
    					newOOS.setOutOfServiceDate(new Date(System.currentTimeMillis()));
    					oosList.add(newOOS);
    				}
        		}
    	        // A failed save is logged and shown to the user. The table is still reloaded and the
    	        // dialog closed, so the grid shows whatever the server actually stored.
    	        try {
    	        	ProxyAppServer.getInstance().getProductMgr().createOrUpdateAllOutOfServiceProduct(oosList);
    			} catch (Exception e1) {
    				ExceptionHandler.addToLog(e1.getMessage());
    				JOptionPane.showMessageDialog(dialog, e1.getMessage(), dialog.getTitle(), JOptionPane.ERROR_MESSAGE);
    			}

				((JProductsInStockForm) parentDataEntryForm).actionPopulateTable();
        		dialog.dispose();
        	}
        });
        // F10 runs the OK button, so it saves and closes the dialog.
        AbstractAction saveAction = new AbstractAction("save") {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		btnOk.doClick();
        	}
        };  
        btnOk.setTABTraverseable(false);
        // F10 is bound in the focused window, so it works wherever focus is inside the dialog.
        btnOk.getInputMap(JABSButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
    	JABSCancelButton btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel") {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		dialog.dispose();        		
        	}
        };  
        btnCancel.setTABTraverseable(false);
        // Escape closes the dialog without saving, the same as clicking Cancel.
        btnCancel.getInputMap(JABSButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
		ArrayList listToolBar = new ArrayList();
		if (crtUser.getOosAllowed() > 0)
			listToolBar.add(btnOk);
		listToolBar.add(btnCancel);
	     JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
         JPanel panelR = new JPanel (new BorderLayout());
         panelR.add(toolBar, BorderLayout.NORTH);
         panelR.add(mainPanelRem, BorderLayout.CENTER);
         JPanel topPanel = new JPanel(new GridLayout(2,1));
         JPanel lblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
         JLabel lblRemark = new JLabel(res.getString("lblRemark1") +" :");
         lblPanel.add(lblRemark);
         topPanel.add(lblPanel);
        mainPanelRem.add(topPanel,BorderLayout.NORTH);
        mainPanelRem.add(scrollPaneRem,BorderLayout.CENTER);
        dialog.setPreferredSize(new Dimension(350,250));
        dialog.setModal(true);
        dialog.getContentPane().setLayout (new BorderLayout());
        dialog.getContentPane().add(panelR,BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocation(MainFrame.getCenterPoint(dialog,MainFrame.getInstance()));
        dialog.setTitle(res.getString(saveOnlyRemark ? "lblRemark1" : "lblConfirmTooltip"));
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
        dialog.setIconImage(iconlogo.getImage());
        // Disabled before the dialog opens, so another confirmation needs a new mark or unmark
        // first, even if the dialog is cancelled.
        btnConfirm.setEnabled(false);
        dialog.setVisible(true);
    }
    /**
     * Details dialog for one grid row, editing its stock definition through
     * JStockQuantitiesPerProductSize on the shared table model.
     */
    private class StockQuatitiesPerProductSizeDialog extends JDataEntryDialog
    {
    	ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
    	public StockQuatitiesPerProductSizeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleProductsInStock"));
		}
		@Override
		protected JABSPresentationObject createPresentationObject() {
			// This form is shown as a dialog, not from a menu, and never reports external data
			// changes.
			return new JStockQuantitiesPerProductSize() {
				@Override
				public boolean isStartedFromMenu() {
					return false;
				}
				@Override
				public boolean isExternalDataChanged() {
					return false;
				}
			};
		}
		@Override
		protected PersistentObject formObjectToTableObject( PersistentObject po)
		{
			// The row at the dialog iterator's current index decides the result. For a
			// StockReservationPerGrade, the edited StockDefinitionPerItem takes over the row's
			// stock room and replaces the row's definition, and the row object is returned. Any
			// other row gets the edited object back unchanged.
			Object modelObj = tableModel.getObjectAt(iterator.getCurrentIndex());
			if (modelObj instanceof StockReservationPerGrade) {
				StockReservationPerGrade obj2 = (StockReservationPerGrade) modelObj;
				StockDefinitionPerItem sdi = (StockDefinitionPerItem) po; 
				sdi.setStockRoom(obj2.getStockDefinitionPerItem().getStockRoom());
				obj2.setStockDefinitionPerItem(sdi);
				return obj2;
			}
			return po;
		}
    }

	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}
	protected void refreshButtons() {
		// The details button is allowed only for exactly one selected row, which also resets any
		// earlier disableDetails.
		enableDetailsButton = (table.getSelectedRowCount() == 1);
        refreshToolbar();
	}
	@Override
	protected void configureTable() {
		try {
			// Checks the module again because this runs from the table setup. Without the module,
			// the renderers below are not installed.
			hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!hasPSPOOS)
			return;
		table.setCellRenderer(0, new MyColorCellRenderer());
		table.setCellRenderer(2, new MyColorCellRenderer());
		table.setCellRenderer(6, new MyColorCellRenderer());
        table.setCellRenderer(9, new MyColorCellRenderer());
        // Puts the full value of column 21 in its tooltip, so text cut off by the column width can
        // still be read.
        table.setCellRenderer(21, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int col) {
	            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	            if (value != null)
	            	comp.setToolTipText(value.toString());
				return comp;
			}
        });
	}
	/**
	 * One instance draws many cells, so each call first clears the colour left by the cell drawn
	 * before.
	 */
	private class MyColorCellRenderer extends DefaultTableCellRenderer {
        public MyColorCellRenderer() {
        }
        
        // Highlights rows whose product is marked out of service
        public Component getTableCellRendererComponent(JTable table, 
            Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            JABSTable absTable = (table instanceof JABSTable) ? (JABSTable) table : null;
            Component comp = super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, col);
            // DefaultTableCellRenderer.setBackground also stores the colour as the unselected
            // background. Clearing it makes the table's own background the default, and the red
            // set below is what the second super call paints on unselected rows. Selected rows
            // keep the selection colour.
            comp.setBackground(null);
            try {
            // If the table is not a JABSTable, or the row lookup fails, the exception is ignored
            // and the cell is drawn without the highlight.
            int selectedRow = absTable.convertViewRowToModelRow(row);
            DTOStockReservationPerGradeForProductsInStock selRow = (DTOStockReservationPerGradeForProductsInStock) tableModel.getObjectAt(selectedRow);
                // Only records with status 1 turn red, so a row that has been marked shows red
                // before it is confirmed.
                if (selRow.getOutOfServiceProduct() != null && selRow.getOutOfServiceProduct().getStatus() == 1) {
        			comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);   
                }
            } catch (Exception ex) {
            }
            return super.getTableCellRendererComponent(table, 
                    value, isSelected, hasFocus, row, col);
        }
    }
	/**
	 * Save-and-exit button that carries the onlyRemark flag, which the OK listener reads to choose
	 * between saving a remark and saving a confirmation.
	 */
	class MyJABSSaveAndExitButton extends JABSSaveAndExitButton {
		boolean onlyRemark;
		public MyJABSSaveAndExitButton(boolean toolbar) {
			super(toolbar);
			init();
		}
		public void setOnlyRemark(boolean onlyRemark) {
			this.onlyRemark = onlyRemark;
		}
		public boolean isOnlyRemark() {
			return onlyRemark;
		}
	}
	}
