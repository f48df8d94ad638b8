/*
 * Shows the contents of one batch job in a table and offers row actions: release, count, delivery
 * note, completeness check, continue and, for three customer codes, container stickers.
 * setParentBatchJob stores the job, formats its number into the header and loads the rows from the
 * scan manager, so getCollection works only once a job has been set. Each selection change runs
 * refreshToolbar, which enables buttons from the selected row's status. The forms and dialogs
 * these actions open call back into this panel (updateAfterMakeDelNote, processFinished, the count
 * frame's close, the sticker dialog's close) to repopulate it and, where a parent form is set, to
 * refresh its batch job list.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.models.scan.BatchJobContentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BatchJobContentTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener{
	ABSResourceBundle res;
	JLabel lblBatchNr;
	JTextField txtBatchNr;
	JScanButton btnRelease;
    JScanButton btnDelNote;
    JScanButton btnComplete;
    JScanButton btnContinue;
    JScanButton btnCount;
    JScanButton btnContainerSticker;
	
    BatchJob batchjob;
	/**
	 * Parent sort-batch form; several actions skip their parent work when it is null, but
	 * ContinueAction and processFinished use it without a check.
	 */
	JOutScanSortBatch parent; 
	JFrame parentFrame;
	/**
	 * Chooses what Continue does and whether release and process-finish also recheck the parent's
	 * second panel.
	 */
	boolean fromSecondScreen;
	
	/**
	 * At most one sticker dialog is kept; opening a new one disposes the old, and actionDestroy
	 * disposes it too.
	 */
	private PrintContainerStickersDialog printContainerStickerDialog;
	private boolean isBDE;
	private boolean isBNL;
	private boolean isBUN;
	
    /**
     * Content IDs for which delivery-note generation has started; only the presence of a key
     * matters, and the value is always true.
     */
    private HashMap hm = new HashMap();
	
	public BatchJobContentTable(JFrame parentFrame, JOutScanSortBatch parent, boolean fromSecondScreen) {
		super(true, 32);
		// Relies on res already holding the bundle that createHeaderPanel assigns, since the
		// constructor never sets it.
		setTitle(res.getString("Details1"));
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.fromSecondScreen = fromSecondScreen;
        table.getSelectionModel().addListSelectionListener(this);
	}
	
	@Override
	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
		lblBatchNr = new JLabel();
		lblBatchNr.setText(res.getString("lblBatchNr_Text"));
		lblBatchNr.setFont(ABSScanSettings.IDCODE_FONT);
		
		txtBatchNr = new JTextField();
		txtBatchNr.setEditable(false);
	    txtBatchNr.setForeground(Color.white);
	    txtBatchNr.setBackground(Color.blue);
	    txtBatchNr.setFont(ABSScanSettings.IDCODE_FONT);
	    txtBatchNr.setPreferredSize(new Dimension(100, 35));

	    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(lblBatchNr);
		headerPanel.add(txtBatchNr);
	}
	
	@Override
	protected void createFooterPanel() {
		String compName = null;
		try{
			compName = ProxyAppServer.getInstance().getCompanyShortName();
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		isBDE = compName != null && CustomerCode.BDE.getCode().equalsIgnoreCase(compName);
		isBNL = compName != null && CustomerCode.BNL.getCode().equalsIgnoreCase(compName);
		isBUN = compName != null && CustomerCode.BUN.getCode().equalsIgnoreCase(compName);
		
		btnRelease = new JScanButton(115, res.getString("Release"), new ReleaseAction());
	    btnRelease.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
	    btnCount = new JScanButton(122, res.getString("Count"), new CountAction());
	    btnCount.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/autoorder.gif"));
	    btnDelNote = new JScanButton(119, res.getString("Del_Note"), new DeliveryNoteAction());
	    btnDelNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
	    btnComplete = new JScanButton(120, res.getString("Complete"), new CompletenessAction());
	    btnComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/completeness.gif"));
	    btnContinue = new JScanButton(121, res.getString("Continue"), new ContinueAction());
	    btnContinue.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
	    
	    btnContainerSticker = new JScanButton(117, res.getString("ContainerStickers"), new ContainerStickerAction());
	    btnContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
	
	    // Six grid cells; when the sticker button is not shown, glue fills its cell so Count,
	    // Delivery Note, Complete and Continue keep the same positions.
	    footerPanel = new JPanel(new GridLayout(1, 6));
	    footerPanel.add(btnRelease);
	    if(isBDE || isBNL || isBUN){
	    	footerPanel.add(btnContainerSticker);
	    }else{
	    	footerPanel.add(Box.createHorizontalGlue());
	    }	    
	    footerPanel.add(btnCount);
	    footerPanel.add(btnDelNote);
	    footerPanel.add(btnComplete);
	    footerPanel.add(btnContinue); 
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Needs batchjob set by setParentBatchJob, since it reads the job's ID.
		return ProxyAppServer.getInstance().getScanMgr().getAllBatchJobContents(batchjob.getID());
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new BatchJobContentTableModel();  
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Eight columns mapping model indexes 0 to 7 in order, with preferred widths of 80 or 100.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));				
		tcm.addColumn(new TableColumn(1, 100));		
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 100));
		tcm.addColumn(new TableColumn(7, 100));
		
		return tcm;
	}

	@Override
	protected void refreshToolbar() {
		// Delivery note and completeness need rows and a selected row whose status is not 4;
		// release needs a selected row with status exactly 1.
		BatchJobContent bjc = (BatchJobContent) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		boolean gridFilled = (tableModel.getRowCount() != 0);
		btnDelNote.setEnabled(gridFilled && bjc != null && bjc.getStatus() != 4);
		btnComplete.setEnabled(gridFilled && bjc != null && bjc.getStatus() != 4);
		btnRelease.setEnabled(bjc != null && bjc.getStatus() == 1);
	}
	
	public void valueChanged(ListSelectionEvent e){
        refreshToolbar();
    }
	
	public void setEnableDelivery(boolean state, long id) {
		setEnableDelivery(state, id, false);
    }
	
	/**
	 * A cancelled process drops the ID from hm and lets the button follow state; otherwise the
	 * button is enabled only when state is true and the ID is already in hm.
	 */
	public void setEnableDelivery(boolean state, long id, boolean processCancelled) {
		if (processCancelled){
            Long key = id;
            hm.remove(key);
        }
        btnDelNote.setEnabled(state && (processCancelled || pnGenerationStarted(id)));
    }
	
	/***
     * called from the DeliveryNote screen
     */
    public void updateAfterMakeDelNote(){
        populateAndGoNextLine();
    }	
	
	private class DeliveryNoteAction extends AbstractAction{
	    public void actionPerformed(ActionEvent e){
	    	btnDelNote.setEnabled(false);
	        actionDeliveryNote();
	    }
	}
	
	private void actionDeliveryNote(){
		long bjcid = -1L;
		try{
			btnDelNote.setEnabled(false);
	        // The ID goes into hm before the server check, so the button stays disabled while the
	        // delivery-note form is open.
	        BatchJobContent bjc = (BatchJobContent) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		    bjcid = bjc.getID();
		    Long key = bjcid;
		    Boolean value = true;
		    hm.put(key, value);
	        setEnableDelivery(false, bjcid);
	    
	        //check closed entries
	        ProxyAppServer.getInstance().getScanMgr().canCreateDeliveryNoteFromOutscanSortBatch(null, bjc);
		    Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(bjc.getDepartment().getCustomer().getID());
		    Department dept = (Department) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(bjc.getDepartment().getID(), Department.class);
		    Date date = bjc.getPlannedDeliveryDate();
		    
		    // The form receives this table so it can call updateAfterMakeDelNote when processing
		    // ends.
		    OutscanMakeDeliveryNoteForm form = new OutscanMakeDeliveryNoteForm(parentFrame, this, cust, dept, true, date, null);
		    form.setBathJobContent(bjc);
		    form.setParentTableBatchCont(this); //for update when processing ends
		    form.setVisible(true);
		    
    	    // The listener is added after setVisible; on close it refreshes the parent's batch
    	    // list if there is a parent, then repopulates this table and moves the selection.
    	    form.addWindowListener(new WindowAdapter(){
    	    	public void windowClosed(WindowEvent e) {
                    if (!(e.getSource() instanceof OutscanMakeDeliveryNoteForm)) return;
                    if (parent!=null)
                        parent.batchJobsTable.populate();
                    updateAfterMakeDelNote();
                }
    	    });
	    }catch(Exception ex){
	    	ExceptionHandler.handleWithDialog(ex, res.getString("Error_"), getParentFrame());
	    	JOptionPane.showMessageDialog(getParentFrame(),ex.getMessage());
	    	
	    	// On any failure the ID is taken out of hm again, and refreshToolbar then sets the
	    	// button from the selected row's status.
	    	Long key = bjcid;
	        hm.remove(key);
	        setEnableDelivery(true, bjcid);
	        refreshToolbar();
	    }
	}	
		
	/**
	 * True when bjcId has an entry in hm, whatever the stored value.
	 */
	private boolean pnGenerationStarted(long bjcId){
	   Long key = bjcId;
	   Boolean value = (Boolean)hm.get(key);
	   if (value != null) return true;
	   return false;
	}
	
	/**
	 * Repopulates and picks the next row to select. With row 2 selected, 5 rows before and 5
	 * after, row 3 is selected. If the count changed (5 to 4), row 2 stays selected, which now
	 * holds the row that followed. If the old index is past the new end (row 4, 4 rows), selection
	 * wraps to row 0.
	 */
	private void populateAndGoNextLine() {
        int selRow = table.getSelectedRow();
        int rowCountBefore = tableModel.getDataArray().size();

        populate();

        int rowCountAfter = tableModel.getDataArray().size();

        if (rowCountBefore == rowCountAfter && selRow + 1 < rowCountAfter) table.setRowSelectionInterval(selRow + 1, selRow + 1);
        else if (selRow >= rowCountAfter) table.setRowSelectionInterval(0, 0);
        else table.setRowSelectionInterval(selRow, selRow);
    }	
	
	private class CompletenessAction extends AbstractAction {
	    /**
	     * Read once when the action is built; any failure reading the module is treated as the
	     * module not being present.
	     */
	    boolean hasModuleNODELIVERYREASONS = false;

	    public CompletenessAction() {
	        try {
	            hasModuleNODELIVERYREASONS = ProxyAppServer.getInstance().hasModule(
	                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "NODELIVERYREASONS");
	        }
	        catch (Exception ex) {
	            hasModuleNODELIVERYREASONS = false;
	        }
	    }

	    public void actionPerformed(ActionEvent e) {
	        try {
	            BatchJobContent bjc = (BatchJobContent) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
	            Customer cust = bjc.getDepartment().getCustomer();
	            Department dept = bjc.getDepartment();

	            // Passes the formatted batch number text and the OUTSCANCONFIRMROUTECHANGE
	            // setting; the anonymous subclass overrides how the no-delivery option and the
	            // default date are chosen.
	            new CompletnessCheckDialog(getParentFrame(), null, cust, dept, null, false, true,
	                    ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMROUTECHANGE"), bjc
	                            .getPlannedDeliveryDate(), true, false, txtBatchNr.getText(), 3) {
	                // The no-delivery option appears only when the module is present and this
	                // panel sits in the parent's details frame.
	                public boolean isShowNoDeliveryForDialog() {
	                    return CompletenessAction.this.hasModuleNODELIVERYREASONS
	                            && (BatchJobContentTable.this.getParentFrame() instanceof JOutScanSortBatch.MyDetailsFrame);
	                }

	                public void setDefaultDate() {
	                    setDate(getDefaultDate());
	                }
	            };
	        }
	        catch (Exception ex) {
	            ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
	        }
	    }
	}

    private class ContinueAction extends AbstractAction{
        public void actionPerformed(ActionEvent e){
            // From the second screen Continue always disposes the frame; otherwise it asks the
            // parent's actionSelect and disposes only if that returns true.
            if(fromSecondScreen || (!fromSecondScreen && parent.actionSelect())){
                parentFrame.dispose();
            }else{
                // When the parent refuses, the frame is restored from a minimized state at its
                // saved location and size.
                Point p = parentFrame.getLocation();
                Dimension size = parentFrame.getSize();
                parentFrame.setState(JFrame.NORMAL);
                parentFrame.setLocation(p);
                parentFrame.setSize(size);
                parentFrame.setVisible(true);
            }   
        }
    }
	
    public void setParentBatchJob(BatchJob batchjob){ 
    	this.batchjob = batchjob;    	
    	// Worked example: batch number 1234 is padded to eight characters with '0' as "00001234"
    	// and shown as "00-00-1234"; a longer number keeps all digits after the fourth in the last
    	// group.
    	String text = ABSUtil.LeftPad(batchjob.getBatchnumber() + "", 8, '0');
        text = text.substring(0, 2) + "-" + text.substring(2, 4) + "-" + text.substring(4);
        txtBatchNr.setText(text);
    	populate();	 
    }
    
	public void processStarted() {}
	
	/**
	 * Called when a process finishes; it refreshes this table and the parent's batch list, and on
	 * the second screen rechecks for an unfinished batch job.
	 */
	public void processFinished() {
	   populate();
	   parent.batchJobsTable.populate();
	   if(fromSecondScreen)
	       parent.secondPanel.checkBatchJobNotCompleted(true);
	}
	
	private class CountAction extends AbstractAction{
        public void actionPerformed(ActionEvent e){
        	actionCount();
        }
    }
	
	private void actionCount() {
		try {
            // With a parent present, counting goes ahead only if the parent's actionSelect accepts
            // this batch job.
            if (parent!=null && !parent.actionSelect(false, batchjob))
                return;
            
            // The anonymous subclass repopulates this table only when the frame's own close
            // succeeds.
            OutScanSortBatchCountFrame countFrame = new OutScanSortBatchCountFrame(batchjob, null, this, null) {
                public boolean actionClose() {
                    if (super.actionClose()) {
                        BatchJobContentTable.this.populate();
                        return true;
                    }
                    return false;
                }
            };

            BatchJobContent bjc = (BatchJobContent) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            // With no selected row, the count frame opens without a preset department or delivery
            // date.
            if (bjc != null){
                Department dep = bjc.getDepartment();
                countFrame.setDepartment(dep);
                countFrame.setPlannedDeliveryDate(bjc.getPlannedDeliveryDate());
            }
            countFrame.setLocationRelativeTo(parentFrame); 
            countFrame.setVisible(true);
	    }catch(Exception e){
	        ExceptionHandler.handleWithDialog(e, "Error");
	    }
	}	
	
    private class ReleaseAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
        	boolean batchJobCompletedMessageDialogDisplayed = false;
            BatchJobContent bjc = (BatchJobContent) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            
            try {
                ProxyAppServer.getInstance().getScanMgr().actionReleaseBatchJobContent(bjc);
                
                if( parent!=null ) {
                    try {
                        // After release, the batch job's STATUS is read back; status 3 shows the
                        // completed message, refreshes the parent list and hides this frame.
                        long status = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("BATCHJOB", "BATCHJOB_ID", "STATUS", Long.valueOf(batchjob.getID()));
                        if( status == 3L) {
                            
                            ABSResourceBundle res2 = ABSResourceBundle.getBundle("OutscanForm_Res");
                            JOptionPane.showMessageDialog(parentFrame, res2.getString("msgBatchJobcompleted"));
                            
                            parent.batchJobsTable.populate(); // refresh the batch jobs list
                            parentFrame.setVisible(false);
                            batchJobCompletedMessageDialogDisplayed = true;
                        }
                    } catch(Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                }

                populateAndGoNextLine();
                if (fromSecondScreen && parent != null) {
                    // The second argument is false once the completed message has already been
                    // shown.
                    parent.secondPanel.checkBatchJobNotCompleted(true, !batchJobCompletedMessageDialogDisplayed);    
                }    
            }catch(Exception ex) {
                ExceptionHandler.handleWithDialog(ex, "Error");
            }
        }
    }
    
    protected class ContainerStickerAction extends AbstractAction {
		public ContainerStickerAction() {}

		public void actionPerformed(ActionEvent ev) {
			try {
				int row = table.getSelectedRow();
				int modelRow = table.convertViewRowToModelRow(row);
				// convertViewRowToModelRow gives -1 here when no row is selected, and then no
				// dialog opens.
				if (modelRow == -1)
					return; // no row selected
				actionContainerSticker();
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, e.toString(), getParentFrame());
			}
		}
	}
    
    public void actionContainerSticker() {
    	try{		
    		BatchJobContent bjc = (BatchJobContent) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
    		if(printContainerStickerDialog!=null)
    			printContainerStickerDialog.dispose();
    		
    		Customer customer = null;
    		java.sql.Date deliveryDate = null;
    		// Without a selected row, the dialog opens with no customer, no date and department ID
    		// -1.
    		if(bjc != null){
    			customer = bjc.getDepartment().getCustomer();
    			deliveryDate =  bjc.getPlannedDeliveryDate();
    		}
    		
    		printContainerStickerDialog = new PrintContainerStickersDialog(getParentFrame(), customer, deliveryDate, 
    																	   (bjc != null) ? bjc.getDepartment().getID() : -1L) {
    			@Override
    			protected void processWindowEvent(WindowEvent e) {
					// On close the table and its toolbar are enabled again, paired with the
					// setEnableTable(false) and dialogOpened calls made after the dialog is built.
					if (e.getID() == WindowEvent.WINDOW_CLOSED) {
						BatchJobContentTable.this.setEnableTable(true);
						BatchJobContentTable.this.refreshToolbar();
						BatchJobContentTable.this.dialogClosed();
					}
					super.processWindowEvent(e);
				}
    		};
    		
    		dialogOpened();
    		setEnableTable(false);
    	}catch(Exception e){
    		ExceptionHandler.handleWithDialog(e, "Cannot open print stickers dialog!");
    	}
    }
    
    /**
     * Toggles the toolbar buttons and the panel together so neither can be used while the sticker
     * dialog is open.
     */
    private void setEnableTable(boolean enable){
    	toolBar.setEnableAllButtons(enable);
		setEnabled(enable);
    }
    
    @Override
    public boolean actionDestroy(boolean poolJPO) {
    	if(printContainerStickerDialog!=null)
			printContainerStickerDialog.dispose();
    	    	
    	return super.actionDestroy(poolJPO);
    }
}
