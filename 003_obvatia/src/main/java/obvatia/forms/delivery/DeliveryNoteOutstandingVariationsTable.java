/*
 * Shows outstanding variations from other delivery notes for the same delivery date and
 * distribution point, and lets the user mark rows and add them to the current delivery note held
 * by the parent form. The packing note must be set before populate, which adds the filter
 * conditions, loads rows through the delivery manager in getCollection, and then marks every row.
 * Marks live in each row list at index 4. After each mark change, selection change or cell render,
 * setBtnEnable recomputes statusMarkedAll and the button states. The add button hands the marked
 * IDs to the parent and keeps only unmarked rows in the table.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.models.delivery.DeliveryNoteOutstandingVariationsTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This table displays outstanding variation from another delivery notes
 * which have concerning the same delivery date
 * 
 */
public class DeliveryNoteOutstandingVariationsTable extends JABSTablePanel implements ListSelectionListener
{
    /**
     * Loaded from the DeliveryNote_Res bundle in getButtonsToolBarSpecial and used for every
     * button label and message.
     */
    protected ABSResourceBundle res;

    JABSButton btnMarkAll;
    JABSButton btnPrintPrePackingNote;
    JABSButton btnAddToDeliveryNote;

    /** assigns the delivery notes to a route. */
    protected AvailableDeliveryNotes assignToRouteDlg;

    protected boolean              usePointOfSale;
    protected boolean              isCustomerBDE;
    protected TableColumn          tc;
    
    /**
     * Source of the filter values, the status check for the add button and the note number for the
     * pre-packing print; populate and printing do nothing while it is null.
     */
    private PackingNote packingNote;
    
    /**
     * Holds the last result of isBDE.
     */
    private boolean bde;
    /**
     * Kept so the add button handler can reach the parent as a JDeliveryNote; with any other
     * parent the cast throws and ExceptionHandler reports it.
     */
    private JABSPresentationObject parentPresentation;
    /**
     * Handed to the table model on every fetch in getCollection.
     */
    private ArrayList columnSelected;
    /**
     * True when no row is left unmarked; the Mark all button toggles from this value, so one click
     * marks everything and the next clears it.
     */
    private boolean statusMarkedAll;
    private ArrayList addedPnl;
    /**
     * Last collection fetched by getCollection.
     */
    private ArrayList listRecords ;
    
    /**
     * Shared by the check box editor and the renderer, so a marked cell looks the same while
     * editing and while displayed.
     */
    final ImageIcon selIcon = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/ApplyHot.gif");
    
	/** 
	 * This table displays outstanding variation from another delivery notes
     * concerning the same delivery date
	 * @param parentDataEntryForm
	 */
    public DeliveryNoteOutstandingVariationsTable(JABSPresentationObject parentDataEntryForm)
    {
    	// Selection mode allows several separate row intervals, and selection events reach
    	// valueChanged so the buttons follow the selection.
    	super(false,96,true, true,true, true);
    	setTitle(res.getString("titleOutstanding"));
    	this.setAccessLevel(parentDataEntryForm.getAccessLevel());
    	this.setParentPresentationObject(parentDataEntryForm);
    	table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	table.getSelectionModel().addListSelectionListener(this);
    	// When the parent form sits inside a JDataEntryDialog, that dialog's save button is
    	// relabelled with the add to delivery text.
    	if (parentDataEntryForm != null) {
    		if (parentDataEntryForm.getParentDataEntryForm() != null)
    			if (parentDataEntryForm.getParentDataEntryForm() instanceof JDataEntryDialog)
    				if (parentDataEntryForm.getParentDataEntryForm() != null) {
    		    		((JDataEntryDialog)parentDataEntryForm.getParentDataEntryForm()).setbtnSaveText( res.getString("btnAddToDelivery"));    					
    				}
    	}
    	parentPresentation = parentDataEntryForm;
    	columnSelected = new ArrayList();
    	statusMarkedAll = false;
    }
    
    
    public void setPackingNote(PackingNote packNote)
    {
    	this.packingNote = packNote;
    }
    
    public void setEnableMarkBtn(boolean status){
    	btnMarkAll.setEnabled(status);

        // Status codes "30" and "40" always disable the add button, whatever status is passed;
        // only the mark button follows status directly.
        if((packingNote != null) && (packingNote.getStatus() != null) 
        		&& (packingNote.getStatus().getCode() != null) 
        		&& 	(packingNote.getStatus().getCode().equals("30") || packingNote.getStatus().getCode().equals("40")))
    		btnAddToDeliveryNote.setEnabled(false);
    	else 
    		btnAddToDeliveryNote.setEnabled(status);
    }
    
    /**
     * The add button is enabled when some row is marked. The mark button reads Mark all while any
     * row is unmarked and Unmark all otherwise; for example, with rows marked true, true and
     * false, isOneColumnSelected(false) finds the third row and the label stays Mark all.
     */
    private void setBtnEnable(){
    	
    	boolean isOneColumnSel = isOneColumnSelected(true);
    	  	
    	setEnableSaveBtn(isOneColumnSel);
    	
    	// With no row marked, the next Mark all click must mark, so the flag is cleared here.
    	if (isOneColumnSel == false)
    		statusMarkedAll = false;
    	
    	if(isOneColumnSelected(false)){
    		statusMarkedAll = false;
    		
        	btnMarkAll.setText(res.getString("btnMarkAll_Text"));
        	btnMarkAll.setToolTipText(res.getString("btnMarkAll_Text"));
        	btnMarkAll.setABSText(); 
         	
    	}else{
    		
    	   	btnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
        	btnMarkAll.setToolTipText(res.getString("btnUnMarkAll_Text"));
        	btnMarkAll.setABSText();
        	
        	statusMarkedAll = true;
    	}
    	
    }
    
	@Override
	public void valueChanged(ListSelectionEvent e) {
        setBtnEnable();
	}

	@Override
	public void actionsAfterShowColumns()
	{
		// Reloads the rows each time columns are shown again.
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		// Anonymous subclass adds no behaviour to the base model.
		return new DeliveryNoteOutstandingVariationsTableModel(){
			
		};
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
        // Model columns appear in the view in the order 0, 1, 5, 6, 7, 2, 3, 4; the first column
        // is 75 pixels wide and the rest 80.
        TableColumnModel tcm = new DefaultTableColumnModel();
            
        // Init Columns
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,80));
        tcm.addColumn(new TableColumn(5,80));
        tcm.addColumn(new TableColumn(6,80));
        tcm.addColumn(new TableColumn(7,80));
        tcm.addColumn(new TableColumn(2,80));
        tcm.addColumn(new TableColumn(3,80));
        tcm.addColumn(new TableColumn(4,80));
        
        return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Without a parent presentation nothing is fetched; on a server error the error is
		// reported and null is returned.
		if(getParentPresentationObject() == null) return null;
		
		try
		{
			((DeliveryNoteOutstandingVariationsTableModel) getTableModel()).setColumnSelected(columnSelected);
			listRecords = ProxyAppServer.getInstance().getDeliveryMgr().getAllDeliveryVariations(sc, false);
			return listRecords;
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		return null;	
		
	}
	
	@Override
    public void populate(SelectionCriteria sc) { 
        // Without a delivery date or distribution point there is nothing to filter on, so the
        // table keeps its current rows.
        if((packingNote == null) || (packingNote.getDeliveryDate() == null) || (packingNote.getDistributionPoint() == null))
        {
            return;
        }else{
        	
            if(sc == null)
            {
                sc = new SelectionCriteria();
            }
            // Each condition replaces any earlier condition under the same name, so repeated
            // populate calls do not stack filters. The packing note ID is passed for both
            // OutstandingAmount and CalcDelOnPN.
            sc.addConditionWithDeletePrevious("distributionpoint_id", 1, packingNote.getDistributionPoint().getID(), 9);
            sc.addConditionWithDeletePrevious("deliverydate", 5, packingNote.getDeliveryDate(), 9);
            sc.addConditionWithDeletePrevious("OutstandingAmount", 1, packingNote.getID(), 9);
            sc.addConditionWithDeletePrevious("CalcDelOnPN", 1, packingNote.getID(), 9);
            
            super.populate(sc);     
            // Every freshly loaded row starts marked, so the Mark all button reads Unmark all
            // after a load.
            setAllColumns(true);
        }
	}
	
    /**
     * Enables or disables the add button, unless the packing note status forbids adding.
     * 
     * @param setEnable
     *            Boolean
     */
    private void setEnableSaveBtn(boolean setEnable)
    {
       
        // Uses the same "30"/"40" status rule as setEnableMarkBtn, so a note in those states can
        // never receive variations.
        if((packingNote != null) 
        		&& (packingNote.getStatus() != null) 
        		&& (packingNote.getStatus().getCode() != null) 
        		&& 	(packingNote.getStatus().getCode().equals("30") || packingNote.getStatus().getCode().equals("40")))
    		btnAddToDeliveryNote.setEnabled(false);
    	else 
    		btnAddToDeliveryNote.setEnabled(setEnable);
    }

    private boolean isBDE(){
    	bde = false;
    	
		try{
			// True only when the server database code equals the BDE customer code, ignoring case;
			// any failure is reported and leaves false.
			bde = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		
		return bde;
    }
    
    @Override
    protected ArrayList getButtonsToolBarSpecial()
    {
        // The resource bundle is first loaded here, so every later use of res depends on this
        // method having run.
        res = ABSResourceBundle.getBundle("DeliveryNote_Res");

        btnMarkAll = new JABSButton(true);
        btnMarkAll.setText(res.getString("btnMarkAll_Text"));
        btnMarkAll.setToolTipText(res.getString("btnMarkAll_Text"));
        btnMarkAll.setTABTraverseable(false);
        btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
        btnMarkAll.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
            	// Marks all rows when statusMarkedAll is false and clears them all otherwise.
            	setAllColumns(!statusMarkedAll);
            }
        });
        
        btnPrintPrePackingNote = new JABSButton(true);
        btnPrintPrePackingNote.setText(res.getString("btnPrintPre_Text"));
        btnPrintPrePackingNote.setToolTipText(res.getString("btnPrintPre_Text"));
        btnPrintPrePackingNote.setTABTraverseable(false);
        btnPrintPrePackingNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
        btnPrintPrePackingNote.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
            	printPrePackingNote();
            }
        });
        
        btnAddToDeliveryNote = new JABSButton(true);
        btnAddToDeliveryNote.setText(res.getString("btnAddToDelivery"));
        btnAddToDeliveryNote.setToolTipText(res.getString("btnAddToDelivery"));
        btnAddToDeliveryNote.setTABTraverseable(false);
        btnAddToDeliveryNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
        btnAddToDeliveryNote.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
            	try{
            		// Blocks adding when this workstation may not add or modify weights for the
            		// note's delivery date, and shows an error instead.
            		if(((JDeliveryNote) parentPresentation).isWorkstationNotAllowAddModifyWeigths(packingNote.getDeliveryDate())){
                    	JOptionPane.showMessageDialog((JDeliveryNote) (parentPresentation), res.getString("msgYou_are_not_allowed"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    	return ;
                    }
            		
            		// The IDs from the hidden first column of the marked rows are stored on the
            		// parent delivery note before the table is rebuilt.
            		ArrayList colSelected = getColumnSelected();
            		((JDeliveryNote)parentPresentation).storeDelVarAdded(colSelected);
            		
            		ArrayList intRow = new ArrayList();
            		// Walks the rows in view order, converts each to its model row, and keeps only
            		// rows whose mark equals Boolean false. Rows just added to the note therefore
            		// leave the table, and the remaining rows are sorted again with the first one
            		// selected.
            		for (int i = 0 ; i < tableModel.getRowCount() ; i++) {
            			ArrayList row = (ArrayList) ((ABSEditableTableModel)tableModel).getObjectAt(table.convertViewRowToModelRow(i));
            			if (!row.get(4).equals(false))
            				continue ;
            			intRow.add(row);
            		}
            		
            		tableModel.removeAllRows();
    				tableModel.setDataArray(intRow);
   	    			table.sort();
   	    			if (tableModel.getRowCount()>0)
   	    				table.setRowSelectionInterval(0, 0);
                    
            	} catch (Exception ex) {
            		ex.printStackTrace();
                    ExceptionHandler.handle(ex);
                    
                }
            }
        });

        ArrayList listToolBar =  new ArrayList();
        listToolBar.add(btnMarkAll);
        listToolBar.add(btnPrintPrePackingNote);
        listToolBar.add(btnAddToDeliveryNote);
        
        // The pre-packing note print button is shown only for the BDE database.
        if(isBDE())
        {
        	btnPrintPrePackingNote.setVisible(true);
        }else{
        	btnPrintPrePackingNote.setVisible(false);
        }
        
        return listToolBar;
    }
	
    /**
     * Writes the mark into column 0 of every row, then updates the toggle label and the add
     * button. Print is enabled only when the table has rows. For example, 3 rows with status true
     * become marked, the label reads Unmark all, and add is enabled unless the note status is "30"
     * or "40".
     */
    public void setAllColumns(boolean status){
    	
    	int rows = getTableModel().getRowCount();
    	
    	for(int i=0; i < rows; i++){
    		getTableModel().setValueAt(status, i, 0);
    	}
    	
    	if(status){
        	btnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
    	}else{
        	btnMarkAll.setText(res.getString("btnMarkAll_Text"));
    	}
    	
    	btnMarkAll.setABSText();
    	btnMarkAll.setToolTipText(btnMarkAll.getText());
       	setEnableSaveBtn(status);
        btnPrintPrePackingNote.setEnabled(rows > 0);
    	
    	repaint();
    	// Set last so the next Mark all click toggles from the state just applied.
    	statusMarkedAll = status;
    	
    }
    
    private void printPrePackingNote(){
    	
        try{
        	if(packingNote == null) return ;
        	
        	boolean filterOnLanguage = true;
        	
            try
            {
                // A customer without a language stops the print. A customer language that does not
                // translate descriptions turns off filtering on the customer language code. A
                // lookup failure is reported, and printing then goes on with filtering on.
                Language language = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(packingNote.getCustomer().getID());
                
                if (language == null)
                    return;
                
                if (!language.isTranslateDescription())
                {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                    filterOnLanguage = false;
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
            
            ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            // The packing note number is stored on the server as a report parameter, and the
            // report reads it back through the run ID created below.
            rp = new ReportParam(packingNote.getNoteNumber());
            parameters.add(rp);
            
            ren.setParameter("{?REPRINT}", "false");
            Language language = null;
            // The report language is the user's current language when it translates descriptions,
            // otherwise the plant language. It is reloaded by ID so its code can be read.
            if ( ABSSettings.getCurrentLanguage().isTranslateDescription() )
            {
                language = ABSSettings.getCurrentLanguage();
            }
            else
            {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
            
            ren.setParameter("{?REPRINT}", String.valueOf("N"));
            ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnLanguage));
            
            // Flags the Packingnote report run as a pre-packing note, and it opens in print
            // preview rather than printing directly.
            ren.setParameter("{?PARAM_PREPACKINGNOTE}", String.valueOf("Y"));

            
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            
            PrintingEngineManager.getInstance().printPreview(ren); 
        	
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Returns the hidden column 0 values of rows whose mark at index 4 is Boolean true or the
     * string "true", in model order. Rows with a null hidden value are skipped, and an empty or
     * null data array gives an empty list.
     */
    private ArrayList getColumnSelected(){
    	ArrayList list = new ArrayList();
    	
    	ArrayList allRows = ((ABSEditableTableModel)tableModel).getDataArray();
    	
		if((allRows != null) && (allRows.size() > 0))
        {
    		Iterator itList = allRows.iterator();
    		int rowNr = 0;
    		
            while (itList.hasNext())
            {
            	ArrayList row = (ArrayList) itList.next();
            	
            	if(((ABSEditableTableModel)tableModel).getValueAtForNotVisibleColumn(rowNr, 0) != null){
            		if ((row.get(4).equals( true)) ||
                    ((row.get(4).equals( "true")))){
            			list.add(((ABSEditableTableModel)tableModel).getValueAtForNotVisibleColumn(rowNr, 0));
            		}
            	}
            	
            	rowNr++;
            }
        }
    	
    	return list;
    }
    
    /**
     * Returns true at the first row whose mark at index 4 equals the given Boolean or the string
     * "true", and false when no row matches or there are no rows.
     */
    private boolean isOneColumnSelected(boolean selected){
    	ArrayList allRows = ((ABSEditableTableModel)tableModel).getDataArray();
    	Iterator itList = allRows.iterator();
		
        while (itList.hasNext())
        {
        	ArrayList row = (ArrayList) itList.next();
        	if ((row.get(4).equals( selected)) ||
            ((row.get(4).equals( "true")))){
        		return true;
        	}
        }
    	
    	return false;
    }
    	
    public ArrayList getAddedPNLines(){
    	return addedPnl;
    }
    
	@Override
	protected void configureTable()
	{
		// Adds a sort criterion on column 1 and sorts once, before the editor and renderer for the
		// mark column are installed.
		table.addSortCriteria(1,true,true);
		table.sort();
		
        // Check box editor that colours itself green with the tick icon when checked and red
        // without an icon when unchecked. Each change recomputes the button states, so toggling a
        // single row updates Mark all and the add button at once.
        JABSCheckBox editorCheck =  new JABSCheckBox()
        {
        	@Override
        	public void setSelected(boolean val) {
        		super.setSelected(val);
        		setOpaque(true);
        		if (val) {
        			setIcon(selIcon);
        			setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
        		}
        		else {
        			setIcon(null);
        			setBackground(ABSStyleProperties.NEW_RED_COLOR);
        		}
                setBtnEnable();
        	}
        };
        editorCheck.setHorizontalAlignment(SwingConstants.CENTER);
        table.setCellEditor(0, new ABSDefaultCellEditor(editorCheck));
		table.setCellRenderer(0, new ColorCellRenderer());
	}
	
	/**
	 * Draws the mark column with no text, as a green cell with the tick icon or a red cell. The
	 * value may be a Boolean or a string compared with "true" ignoring case, and a null value
	 * clears the icon.
	 */
	class ColorCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer
	{
	        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	        {
	            setOpaque(true);
	            DefaultTableCellRenderer comp = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
	            comp.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
	            comp.setOpaque(true);

	            if (value != null)
		            {
		            	boolean bSel = false;
		            	if ( value instanceof Boolean )
		            		bSel = (Boolean)value;
		            	else
		            		bSel = ((String) value).equalsIgnoreCase("true");
		            	
		            	comp.setText("");
		            	if ( bSel ){
		            		
		            		comp.setIcon(selIcon);
		            		comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		            		
	            		
		            	}else{
		            		comp.setIcon(null);
		            		comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		            	}
	            	}
	            else   {
	            	
	            		comp.setIcon(null);
	            	
	            }
	            // The button states are recomputed on every render of a mark cell, so they also
	            // track changes made directly to the model.
	            setBtnEnable();
	            return comp;
	        }
	}


	/**
	 * Disables all three toolbar buttons at once; later mark, selection or render updates can
	 * enable them again.
	 */
	public void disableToolbarButtons()
	{
		this.btnMarkAll.setEnabled(false);
		this.btnPrintPrePackingNote.setEnabled(false);
		this.btnAddToDeliveryNote.setEnabled(false);
	}
	
}
