/*
 * Lists EDI log messages in a multi-select grid, sorted on its first column, with actions to
 * reprocess the selected messages or mark them for deletion. getCollection limits the query to the
 * date range of the parent JEDILogMessages form. Selection changes drive refreshToolbar, which
 * sets the two special buttons from the selected rows' status and the access level. Rows open in
 * EDILogMessagesDialog, whose mode and access level are fixed. Both actions call the server once
 * per message and then reload the grid.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.models.applicationaccess.EDILogMessagesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to its own table's selection so the toolbar follows it.
 */
public class EDILogMessagesTable extends JABSTablePanel implements ListSelectionListener  {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
    private JABSButton btnReprocess;
    private JABSButton btnMarkToDelete;

    public EDILogMessagesTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 114, false, true, false);
        setTitle(res.getString("titleEDILogMessagesTable"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        // Several rows can be selected, so both actions work on a batch.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The modify button is reused as a view button with its own icon, text and tooltip.
		if(btnModify != null){
			ABSResourceBundle resButtons = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText(resButtons.getString("btnView"));
			btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			if(ABSSettings.isShowToolbarText()){
				btnModify.setABSText();			
			}
		}
		
		// Column 0 may be hidden or moved, so its view index is looked up first. A negative result
		// skips the initial sort.
		int column  = table.convertColumnIndexToView(0);
		if(column >= 0){
			table.updateSortCriterias(column, true);
			table.sort();
		}
		// Registered after the initial sort. Every selection change from then on refreshes the
		// toolbar.
		table.getSelectionModel().addListSelectionListener(this);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog ignores the access level passed here and always uses 1.
        return new EDILogMessagesDialog(getAccessLevel(), tableModel);
    }

    /**
     * Left empty. Messages are flagged for deletion through markToDelete instead.
     */
    public void deleteRecord(long id) throws Exception {
    }

    /**
     * Calls to this method reload nothing. callProcedures and markToDelete reload through
     * super.actionRefreshGrid.
     */
    public void actionRefreshGrid() {
    }

    protected IABSTableModel initTableModel() {
        return new EDILogMessagesTableModel();
    }
    
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // Loaded here as well, so the field holds a bundle even if the toolbar is built during
        // super construction, before field initializers run.
        res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
        // This local list shadows the bundle field, so the field is reached as this.res below.
        ArrayList res = new ArrayList();
        
        btnReprocess = new JABSButton(true);
		btnReprocess.setText("F4 " + this.res.getString("btnReprocess"));
		btnReprocess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        		
		AbstractAction actionReprocess = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	callProcedures();
            }
        };
        
        // F4 fires the reprocess action on key release, the same as a click. The label starts with
        // "F4 " to show the shortcut.
        linkActionToButton(actionReprocess, btnReprocess, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
        res.add(btnReprocess);
        
        btnMarkToDelete = new JABSButton(true);
        btnMarkToDelete.setText("F6 " + this.res.getString("btnMarkToDelete"));
        btnMarkToDelete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
        		
		AbstractAction actionMarkToDelete = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	markToDelete();
            }
        };
        
        // F6 fires the mark-to-delete action on key release, the same as a click.
        linkActionToButton(actionMarkToDelete, btnMarkToDelete, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));
        res.add(btnMarkToDelete);
        
        return res;
	}

    /**
     * Calls the EDI procedure for each selected message. An error or a missing procedure for one
     * row does not stop the rest. Afterwards the grid is reloaded and the same messages are
     * selected again.
     */
    private void callProcedures() {
    	int[] selected = table.getSelectedRows();
     	if(selected.length <1)
    	 	return;
    	int[] rs = selected;
    	
    	ArrayList<EDILogMessage> selectedEDILogMessages = new ArrayList<EDILogMessage>();
    	for(int i = 0;i<rs.length;i++) {
    		// View rows are converted to model rows because the grid can be sorted.
    		EDILogMessage msg = (EDILogMessage)getTableModel().getObjectAt(getTable().convertViewRowToModelRow(rs[i]));
    		selectedEDILogMessages.add(msg);
    	    try {
    	    	// A false result means no procedure exists for the message's EDI table. The user
    	    	// is told, and the loop goes on with the next message.
    	    	boolean existsProc = ProxyAppServer.getInstance().getApplicationAccessMgr().callEdiProcedure(msg.getEDITableName(), msg.getTranferID());
    	    	if(!existsProc){
    	    		JOptionPane.showMessageDialog(this, res.getString("msgNoProcedure") + " " + msg.getEDITableName() + ".", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
    	    	}
    	    } catch (Exception e) {
    	    	ExceptionHandler.handle(e);
    	    }
    	}
    	// Reloads through the base implementation, because this class's own actionRefreshGrid does
    	// nothing.
    	super.actionRefreshGrid();
    	
    	// Re-select the processed messages after the refresh
        table.clearSelection();
        // Matching uses the messages' equals, since the reloaded rows may be new objects.
        int rows = tableModel.getRowCount();
        for (int i = 0; i < rows; i++) {
        	EDILogMessage msg = (EDILogMessage)tableModel.getObjectAt(i);
        	// A row is reselected only if it equals one of the processed messages and also has the
        	// same EDI table name as the first equal entry.
        	if(selectedEDILogMessages != null && selectedEDILogMessages.contains(msg)) {
        		EDILogMessage msgSelected = selectedEDILogMessages.get(selectedEDILogMessages.indexOf(msg));
        		if(msg.getEDITableName().equals(msgSelected.getEDITableName())) {
        			// The model index is converted back to a view index, and a one-row interval
        			// adds it to the selection.
        			table.addRowSelectionInterval(table.convertModelRowToViewRow(i), table.convertModelRowToViewRow(i));
        		}
        	}
        }
        table.repaint();
    }
    
    private void markToDelete() {
    	int[] selected = table.getSelectedRows();
    	if(selected.length>0){
	    	for(int i = 0;i<selected.length;i++) {
	    		EDILogMessage msg = (EDILogMessage)getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
	    	    try {
	    	    	// Messages of the ABSLOG table are skipped without a prompt.
	    	    	if(!msg.getEDITableName().equals("ABSLOG")){
	    	    		Object[] options = { res.getString("btnYes"), res.getString("btnNo")}; 
	    	    		// Shows one yes/no prompt per message, with No as the default button.
	    	    		int nRet = JOptionPane.showOptionDialog(this, res.getString("msgProcessStatus1") + msg.getTranferID() + " " + res.getString("msgProcessStatus2") ,  
	    	    				res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]); 
	    	    		// showOptionDialog returns the chosen option's index (0 for Yes, 1 for No)
	    	    		// or -1 when the dialog is closed. So only Yes marks the message.
	    	    		if ((nRet != 1) && (nRet != -1)){
	    	    			ProxyAppServer.getInstance().getApplicationAccessMgr().markToDeleteEDILogMessage(msg.getEDITableName(), msg.getTranferID());
	    	    		}
	    	    	}
	    	    } catch (Exception e) {
	    	    	ExceptionHandler.handle(e);
	    	    }
	    	}
	   	}
    	// Reloads even when no row was selected.
    	super.actionRefreshGrid();
    }
    
    @Override
	protected void refreshToolbar() {
		// The base buttons are updated first. With an empty selection the two special buttons keep
		// their previous state unless access level 1 disables them.
		super.refreshToolbar();
		int[] selected = table.getSelectedRows();
     	
     	if(selected.length >0){
     		btnReprocess.setEnabled(true);
     		btnMarkToDelete.setEnabled(true);
     		for(int i = 0;i<selected.length;i++) {
     			EDILogMessage msg = (EDILogMessage)getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
     			// For example, selecting messages with status 2 and 0 enables mark-to-delete but
     			// disables reprocess.
     			if(msg.getProcessStatus() == 0) {
     				btnReprocess.setEnabled(false);
     			}
     		}
     	}
     	// Level 1 turns both actions off whatever is selected. It is also the level the view
     	// dialog forces.
     	if(getAccessLevel() == 1) {
     		btnReprocess.setEnabled(false);
     		btnMarkToDelete.setEnabled(false);
     	}
	}
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Six columns: the first is 200 pixels wide, the next three are 110, and the last two are
        // 120.
        tcm.addColumn(new TableColumn(0,200));
        tcm.addColumn(new TableColumn(1,110));
        tcm.addColumn(new TableColumn(2,110));
        tcm.addColumn(new TableColumn(3,110));
        tcm.addColumn(new TableColumn(4,120));
        tcm.addColumn(new TableColumn(5,120));
        return tcm;
    }
    
    public Collection getCollection(SelectionCriteria sc) throws Exception {
    	// The date filter is applied only when the parent is a JEDILogMessages. Otherwise the
    	// caller's criteria are used as they are.
    	if(getParentPresentationObject() != null && getParentPresentationObject() instanceof JEDILogMessages){
    		// Both bounds come from the parent form's date fields.
    		Date fromDate = ((JEDILogMessages)getParentPresentationObject()).getFromDate();
    		Date toDate = ((JEDILogMessages)getParentPresentationObject()).getToDate();
    		// Combined with a zero time, each date becomes the start of its day.
    		Time time = new Time(0);
    		Timestamp timestampFrom = ABSUtil.getSQLTimestamp(fromDate, time,0);
    		Timestamp timestampTo = ABSUtil.getSQLTimestamp(ABSUtil.getDatePlusDays(toDate, 1), time,0);// upper bound is the start of the day after toDate
    		// sc is used without a null check here, so callers must pass criteria when the parent
    		// is a JEDILogMessages. For example, a to date on the 5th sets the upper bound at the
    		// start of the 6th, so messages from any time on the 5th are included.
    		sc.addCondition("EDI_LOG_MESSAGE_TIMESTAMP", 4, timestampFrom, 9);
    		sc.addCondition("EDI_LOG_MESSAGE_TIMESTAMP", 5, timestampTo, 9);
    	}
		return ProxyAppServer.getInstance().getApplicationAccessMgr().getAllEDILogMessages(sc);
	}
    
    /**
     * Read-only viewer: the mode is always 3 and the access level always 1, whatever callers pass.
     */
    public class EDILogMessagesDialog extends JDataEntryDialog {

        public EDILogMessagesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            // Passes access level 1 in place of the level given to the constructor.
            super(1, myModel, false);
            setTitleForm(EDILogMessagesTable.this.res.getString("titleEDILogMessageTable"));
        }
        
        protected JABSPresentationObject createPresentationObject() {
            return new JEDILogMessage(this);
        }
        
        public void setMode(int dialogMode) {
        	// Any requested mode is replaced by 3, and the title is reset after the base call.
        	super.setMode(3);
        	titleLabel.setText(EDILogMessagesTable.this.res.getString("titleEDILogMessageTable")); 	
        }

        public int getMode() {
        	return 3;
        }

        public int getAccessLevel() {
        	return 1;
        }

        public void setAccessLevel(int accessLevel) {
        	super.setAccessLevel(1);
        }
    }

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Every selection change refreshes the toolbar, including intermediate ones while the user
		// drags.
		refreshToolbar();
	}
}
