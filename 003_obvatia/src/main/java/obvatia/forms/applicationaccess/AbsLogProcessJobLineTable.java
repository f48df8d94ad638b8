/*
 * Table panel listing the log lines of the process job part set as its parent. getCollection
 * builds selection criteria from the parent's ID and from four priority check boxes, fetches
 * matching lines from the server and keeps them in logLines. Toggling any box reloads the table
 * with a copy of the current criteria. The View Log button hands the cached lines to the parent
 * part and starts a daemon thread whose progress dialog shows the log produced by
 * ViewProcessLogFromClient. Priority cells show their option text in a colour per level.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.applicationaccess.AbsLogProcessJobLineTableModel;
import obvatia.models.applicationaccess.ViewAbsLogTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AbsLogProcessJobLineTable extends JABSTablePanel {

	/** Localizer */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");	
	private JLabel lblShow;
	private JABSCheckBox cbPriorityMessage;
	private JABSCheckBox cbPriorityWarning;
	private JABSCheckBox cbPriorityError;
	private JABSCheckBox cbPriorityDebug;
	protected JABSButton btnViewLog;
	
	private JGenerationProgress progressDlg;
	/**
	 * Lines from the last getCollection call, reused by actionViewLog.
	 */
	ArrayList logLines;
	
    public AbsLogProcessJobLineTable() {
    	
    }
    
	public AbsLogProcessJobLineTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		setTitle(res.getString("titleLogLines"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	}
	
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		// The toolbar may be built while the superclass constructor runs, before this class's
		// field initializers, so res can still be null here.
		if (res == null)
			res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
		btnViewLog = new JABSButton(true);
		btnViewLog.setText(res.getString("btnViewLog_Text"));
		btnViewLog.setToolTipText(res.getString("btnViewLog_ToolTipText"));
		btnViewLog.setIcon(
			ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnViewLog.setFocusPainted(false);
		btnViewLog.setTABTraverseable(false);
		btnViewLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionViewLog();
			}
		});	
		listToolBar.add(btnViewLog);
		return listToolBar;
	}

	protected void actionViewLog() {
		// The parent must be an AbsLogProcessJobPart; without a parent the button does nothing.
		AbsLogProcessJobPart absLogProcessPart = (AbsLogProcessJobPart)getParentObject();
		if(absLogProcessPart!=null){
			// Gives the part the lines already fetched for the table, when there are any.
			if(logLines!=null){
				absLogProcessPart.setAllAbsLogProcessJobLines(logLines);
			}			
			long abslogprocessjob_id = absLogProcessPart.getAbsLogProcessJob().getID();
			// The viewer starts only when the part's job has a positive ID.
			if(abslogprocessjob_id > 0L){
				try{
					// Exceptions from the thread's constructor, such as RemoteException, are
					// caught here; errors during run are handled inside the thread.
					new MyThread(absLogProcessPart).start();
				}
				catch(Exception e){
					ExceptionHandler.handle(e);
				} 		
			}
		}
	}
	
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		if (res == null)
			res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
		lblShow   = new JLabel();
		lblShow.setText(res.getString("lblShow"));
		addToolPanel.add(lblShow);
		cbPriorityMessage = new JABSCheckBox(res.getString("cbPriorityMessage"));
		// Every priority starts selected, so all lines are listed at first.
		cbPriorityMessage.setSelected(true);
		addToolPanel.add(cbPriorityMessage);
		cbPriorityWarning = new JABSCheckBox(res.getString("cbPriorityWarning"));
		cbPriorityWarning.setSelected(true);
		addToolPanel.add(cbPriorityWarning);
		cbPriorityError = new JABSCheckBox(res.getString("cbPriorityError"));
		cbPriorityError.setSelected(true);
		addToolPanel.add(cbPriorityError);
		cbPriorityDebug = new JABSCheckBox(res.getString("cbPriorityDebug"));
		cbPriorityDebug.setSelected(true);
		addToolPanel.add(cbPriorityDebug);

		// Each box gets its own listener, and any toggle reloads through populateMe.
		cbPriorityMessage.addItemListener(new MyItemListener());
		cbPriorityWarning.addItemListener(new MyItemListener());
		cbPriorityError.addItemListener(new MyItemListener());
		cbPriorityDebug.addItemListener(new MyItemListener());
	}
	
	private class MyItemListener implements ItemListener{
		public void itemStateChanged(ItemEvent ie){
			populateMe();
		}
	}
	
	protected void populateMe() {
		SelectionCriteria sc = new SelectionCriteria();
		// A copy is used so that populate cannot change the panel's stored criteria.
		if (getCurrentSelectionCriteria() != null)
			sc = (SelectionCriteria) getCurrentSelectionCriteria().makeCopy();
		populate(sc);
	}

	public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) {
			return;
		}
		populate();
		actionsAfterRefresh();
	}
	
	/**
	 * This no-argument form does nothing; reloading goes through populate(SelectionCriteria) from
	 * populateMe.
	 */
	public void populate() {
	}
	
	/**
	 * Returns the AbsLogProcessJobLines that belong to the parent
	 * AbsLogProcessJobPart and satisfy the specified conditions.
	 * @return Collection of AbsLogProcessJobLines.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		
		// No parent part means no collection at all: null is returned.
		if(getParentObject() == null){
			return null;
		}
		
		SelectionCriteria extraSC = new SelectionCriteria();
		if (conditions != null) {
			// Copied so that the conditions added below do not change the caller's criteria.
			extraSC = (SelectionCriteria) conditions.makeCopy();
		}
			
		AbsLogProcessJobPart absLogProcessPart = (AbsLogProcessJobPart)getParentObject();			
		if (absLogProcessPart != null) {
			// Restricts the query to lines of the parent part.
			extraSC.addCondition("ABSLOGPROCESSJOBPART", 1, Long.valueOf(absLogProcessPart.getID()), 9);
		}
		// Each cleared box adds a PRIORITY condition for its level: message 1, warning 2, error 3,
		// debug 5. For example, clearing warning and debug adds conditions for 2 and 5. No box
		// covers level 4.
		if(!cbPriorityMessage.isSelected()){
			extraSC.addCondition("PRIORITY", 2, Integer.valueOf(1), 9);
		}
		if(!cbPriorityError.isSelected()){
			extraSC.addCondition("PRIORITY", 2, Integer.valueOf(3), 9);			
		}
		if(!cbPriorityDebug.isSelected()){
			extraSC.addCondition("PRIORITY", 2, Integer.valueOf(5), 9);
		}
		if(!cbPriorityWarning.isSelected()){
			extraSC.addCondition("PRIORITY", 2, Integer.valueOf(2), 9);
		}
		// The result is cached in logLines as well as returned.
		logLines = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(extraSC, AbsLogProcessJobLine.class);
		return logLines;
	}

	public void deleteRecord(long id) throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see 
	 * obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see 
	 * obvatia.swing.JABSTablePanel#initTableModel()
	 */
	protected IABSTableModel initTableModel() {
		return new AbsLogProcessJobLineTableModel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.swing.JABSTablePanel#initTableColumnModel()
	 */
	protected TableColumnModel initTableColumnModel() {
		// Column widths in pixels; column 2 holds the priority that configureTable gives a special
		// renderer.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 250));
		tcm.addColumn(new TableColumn(4, 80));
		return tcm;
	}

	protected void configureTable() {
		// priority column
		table.setCellRenderer(2, new PriorityCellRenderer());
	}

    public static final class PriorityCellRenderer extends DefaultTableCellRenderer {
    	/**
    	 * Shared by all renderer instances; it turns a priority number into its display text.
    	 */
    	private static ViewAbsLogTableModel.PriorityRBBtnGroup priorityRBBtnGroup = new ViewAbsLogTableModel.PriorityRBBtnGroup();
    	private static java.awt.Color COLOR_PURPLE = new java.awt.Color(153, 51, 102);
    	
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int col) {
            // A null value or a priority outside 1 to 5 keeps the renderer's current foreground.
            java.awt.Color color = getForeground();
            if (value != null) {
            	// The cell value must be an Integer; it is replaced by its option text before the
            	// default rendering.
            	int priority = (Integer)value;
            	value = priorityRBBtnGroup.getOptionText(priority);
            	switch(priority) {
            	case 1 : 
            		color = ABSStyleProperties.NEW_GREEN_COLOR; 
            		break;
            	case 2 :
            		color = Color.ORANGE;
            		break;
            	case 3 :
            		color = ABSStyleProperties.NEW_RED_COLOR;
            		break;
            	case 4 :
            		color = COLOR_PURPLE;
            		break;
            	case 5 :
            		color = Color.BLUE;
            		break;
            	}
            	setForeground(color);
            }
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            
            return comp;
        }
    }
	
	private class MyThread extends Thread{
		AbsLogProcessJobPart absLogProcessJobPart;
	
		MyThread(AbsLogProcessJobPart absLogProcessJobPart)throws RemoteException{
			// A daemon thread does not keep the application running after the other threads end.
			setDaemon(true);
			this.absLogProcessJobPart = absLogProcessJobPart; 
			// The dialog is created on the caller's thread, in this constructor, and stored in the
			// outer field so the panel and run share it.
			progressDlg   = new JGenerationProgress(res.getString("titleViewProcessLog"), false, false, false, true, false, 50000L, true);
			progressDlg.setSize(800,400);
			progressDlg.setVisible(true);
			CallbackObject callbackObj = new CallbackObject(hashCode() + "");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}
		
		public void processFinished(){}
		
		public void processStarted(){}
		
		public void run(){
		      try{
		            // The produced file is handed to the dialog so the user can save it.
		            File fileToSave = new ViewProcessLogFromClient().viewProcessLog(progressDlg, absLogProcessJobPart);
		           progressDlg.setFileToSave(fileToSave);
		       }
		       catch(ProcessCancelledException pce){
		        	// On cancel the dialog is ended normally, and disposed if ending fails.
		        	try{
		        		progressDlg.endProcess();
		        	}
		        	catch(Exception e){
		        		progressDlg.dispose();
		        	}
			       
			   }
		       catch(Exception ex){
		        	// Other errors close the dialog and are shown in an error dialog.
		        	progressDlg.dispose();
		        	ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		       }
		    }		
	}

}
