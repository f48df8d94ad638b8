/*
 * Lists the recorded executions of one database script from a chosen date on, and lets the user
 * read an execution's comment or script text in a read-only dialog. getCollection builds its query
 * from the parent script set with setParentDatabaseScript and from the date in the header field,
 * and a change of that date calls populate. Each row selection runs refreshButtons, which enables
 * the two toolbar buttons only when the selected execution has a comment or a script. At most one
 * viewer dialog is held in frame: opening another one, cancelling it or destroying the panel
 * disposes it and clears the reference.
 */
package obvatia.forms.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.database.DatabaseScriptExecutionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class DatabaseScriptExecutionTable extends JABSTablePanel implements ListSelectionListener{
	
	/**
	 * Loaded lazily by createHeaderPanel or getButtonsToolBarSpecial rather than at declaration.
	 */
	ABSResourceBundle res;
	
	private JLabel lblShowFromDate;
	private JABSDateField txtShowFromDate;
	
	private DatabaseScript parentDatabaseScript;

	private JABSButton btnShowComment;
	private JABSButton btnShowScript;

	private String script;

	/**
	 * The open viewer dialog, or null; shared by both open methods, actionCancel and
	 * actionDestroy.
	 */
	private ShowScriptOrCommentForm frame;

	
	public DatabaseScriptExecutionTable(JABSPresentationObject parent) {
		super(true, 96);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		setTitleVisible(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		// This line needs res to be set already by createHeaderPanel or getButtonsToolBarSpecial;
		// because the field has no initializer, a value stored there during super(...) is not
		// reset afterwards.
		setTitle(res.getString("titleScripts"));
		setParentObject(null);
		// Needs the toolbar buttons from getButtonsToolBarSpecial to exist, so the initial enabled
		// state matches the empty selection.
		refreshButtons();
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, DatabaseScriptExecution.class);
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) {
		// The incoming criteria are replaced, so every load rebuilds its filter from the parent
		// script ID and the current date field.
		sc = new SelectionCriteria();
				
		if (getParentDatabaseScript() == null || getParentDatabaseScript().getID() == -1) {
			return null;
		}
		sc.addCondition("databasescript_id",
					1, getParentDatabaseScript().getID(), 9);
		// The date field value is turned into a Timestamp and passed through
		// ABSUtil.getTimestampNoHours before it becomes the timestamp condition.
		sc.addCondition("timestamp", 
					4, 
					ABSUtil.getTimestampNoHours(
							new Timestamp(txtShowFromDate.getSQLDate().getTime())), 
					9);
		try {
			return ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericGetAll(sc,DatabaseScriptExecution.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}
	
	protected ArrayList getButtonsToolBarSpecial()
	{
		
		// The bundle may not be loaded yet when the toolbar is built, so it is fetched here if
		// needed.
		if(res == null){
			res = ABSResourceBundle.getBundle("DatabaseScripts_Res");
		}
		
		ArrayList listToolBar = new ArrayList();
		btnShowComment = new JABSButton(true);
		btnShowComment.setText(res.getString("btnShowComment"));
		btnShowComment.setTABTraverseable(false);
		btnShowComment.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnShowComment.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				openCommentsForm();
				
			}
		});
		
		btnShowScript = new JABSButton(true);
		btnShowScript.setText(res.getString("btnShowScript"));
		btnShowScript.setTABTraverseable(false);
		btnShowScript.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		btnShowScript.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				openScriptsForm();
				
			}
		});
		
		listToolBar.add(btnShowComment);
		listToolBar.add(btnShowScript);
		
		return listToolBar;
	}

	public void openCommentsForm() {
		
		int selectedRow = getTable().getSelectedRow();
		DatabaseScriptExecution dse = (DatabaseScriptExecution) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selectedRow));
		
		// Disposes any dialog still held, so that only one viewer exists at a time.
		if(frame != null){
			frame.dispose();
			frame = null;
		}
		
		frame = new ShowScriptOrCommentForm(getParentFrame(),false,true,res.getString("btnShowComment"));
		frame.setSize(new Dimension(400, 300));
		frame.setResizable(false);
		frame.setCommentOrScript(dse.getComment());
		// The dialog is modal, so setVisible(true) blocks until the user closes it.
		frame.setModal(true);
		frame.pack();
		frame.setVisible(true);
		
	}
	
	public void openScriptsForm() {
		
		int selectedRow = getTable().getSelectedRow();
		DatabaseScriptExecution dse = (DatabaseScriptExecution) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selectedRow));
		
		if(frame != null){
			frame.dispose();
			frame = null;
		}
		frame = new ShowScriptOrCommentForm(getParentFrame(),false,true,res.getString("btnShowScript"));
		frame.setSize(new Dimension(400, 300));
		// Unlike the comment viewer, the script viewer can be resized, since scripts can be long.
		frame.setResizable(true);
		// The script value is converted with toString; a null script stays null and leaves the
		// text area empty.
		frame.setCommentOrScript(dse.getScript() != null ? dse.getScript().toString() : null);
		frame.setModal(true);
		frame.pack();
		frame.setVisible(true);
		
	}


	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
		
	}
	public void refreshButtons(){
		
		int[] selected = table.getSelectedRows();
		
		int selectedRow = getTable().getSelectedRow();
		DatabaseScriptExecution dse = (DatabaseScriptExecution) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selectedRow));
	
		// Both buttons need a selected row and a non-null execution; the comment button also needs
		// a comment, and the script button below needs a script.
		btnShowComment.setEnabled(selected.length > 0 && dse != null && dse.getComment() != null );
		btnShowScript.setEnabled(selected.length > 0 && dse != null && dse.getScript() != null );
	}
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Returning null gives the panel no entry dialog, so executions are not edited here.
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DatabaseScriptExecutionTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		// The three columns map to model indices 0 to 2.
		tcm.addColumn(new TableColumn(0, 100)); 		//DATE
		tcm.addColumn(new TableColumn(1, 100)); 		//USER
		tcm.addColumn(new TableColumn(2, 150)); //CODE
		
		return tcm;
	}
	
	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("DatabaseScripts_Res");
		
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lblShowFromDate = new JLabel();
		lblShowFromDate.setText(res.getString("lblShowFrom_Text"));
		txtShowFromDate = new JABSDateField();
		Calendar cal = Calendar.getInstance();
		//default 1 month prior today
		cal.setTime(ABSUtil.getDatePlusMonths(new java.sql.Date(System
				.currentTimeMillis()), -1));

		txtShowFromDate = new JABSDateField(cal);
		txtShowFromDate.addDateChangeListener(new DateChangeListener() {
			
			@Override
			public void dateChanged(DateChangeEvent ev) {
				Calendar cal = (Calendar)ev.getNewValue();
				// A cleared date field yields a null calendar, in which case the table is not
				// reloaded.
				if (cal != null) {
					java.sql.Date newDate = new java.sql.Date(((Calendar) ev.getNewValue()).getTime().getTime());
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("timestamp",
							4, newDate, 
							9);
					populate(sc);
				}
			}
		});
		
		headerPanel.add(lblShowFromDate);
		headerPanel.add(txtShowFromDate);
		
	}
	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblShowFrom_Text"),txtShowFromDate.getDate()));
		// The code and description row is added only when a parent script is set; the date row is
		// always included.
		if(getParentDatabaseScript()!=null){
			header.add(new ABSPrintGridHeaderRow(res.getString("lblCode_Text"),getParentDatabaseScript().getCode(), getParentDatabaseScript().getDescription()));

		}
		return header;
				
	}
	public void setParentDatabaseScript(DatabaseScript parentDatabaseScript) {
		this.parentDatabaseScript = parentDatabaseScript;
	}

	public DatabaseScript getParentDatabaseScript() {
		return parentDatabaseScript;
	}
	public void setScript(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public boolean actionDestroy(boolean poolJPO) {
		// Disposes an open viewer before the panel is destroyed, so no dialog outlives it.
		if(frame != null){
			frame.dispose();
			frame = null;
		}
	   return super.actionDestroy(poolJPO);
	}
	
	public class ShowScriptOrCommentForm extends  ABSSelectionDialog{

		private JABSTextArea txtCommentOrScript;
		
		public ShowScriptOrCommentForm(Frame frame, boolean showImediately,
				boolean modal, String title) {
			super(frame, showImediately, modal, title);
		}

		@Override
		public boolean actionOk() {
			return true;
		}

		@Override
		public void actionCancel() {
			this.dispose();
			// Clears the outer reference too, so the next open or actionDestroy does not dispose
			// this dialog again.
			if(DatabaseScriptExecutionTable.this.frame != null){
				DatabaseScriptExecutionTable.this.frame.dispose();
				DatabaseScriptExecutionTable.this.frame = null;
			}
		}

		@Override
		public void initializeMainPanel() throws Exception {
			
			// Cancel is hidden, so the dialog is closed with OK or with the ESCAPE binding from
			// createRootPane.
			btnCancel.setVisible(false);
			txtCommentOrScript= new JABSTextArea(20, 50);
			txtCommentOrScript.setEditable(false);
			mainPanel=new ABSGridBagPanel();
			mainPanel.setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(txtCommentOrScript);
			mainPanel.add(scrollPane,BorderLayout.CENTER);
		}
		
		public void setCommentOrScript(String text){
			txtCommentOrScript.setText(text);
		}
		protected JRootPane createRootPane() {
			
			JRootPane rootPane = new JRootPane();
			
			KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
			Action actionListener = new AbstractAction() {

				public void actionPerformed(ActionEvent actionEvent) {
					// ESCAPE is bound to a click on OK, since the cancel button is hidden.
					btnOk.doClick();
				}
			};
			InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputMap.put(stroke, "ESCAPE");
			rootPane.getActionMap().put("ESCAPE", actionListener);
			return rootPane;
		}
	}
	

}
