/*
 * Shows a list of packs in a table panel and lets the user act on the selected rows. getCollection
 * merges the parent form's conditions into the selection criteria and fetches rows from the
 * application server, using the business-unit and date fields set through the setters at the end
 * of the file. The inner table model maps each pack DTO to 66 columns, and custom renderers colour
 * the expiry, sterile and finishing columns. valueChanged enables or disables the four toolbar
 * buttons from the status and stay codes of the selected packs. Those buttons open a details
 * dialog, a cancel dialog or a recall dialog, or start a background thread that reprints labels
 * and reports progress through a callback.
 */
package obvatia.forms.ors;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSColoredInteger;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own list-selection listener, so each change in the table selection re-evaluates
 * which toolbar actions are allowed.
 */
public class ORPackStatusControlPacksTable extends JABSTablePanel implements ListSelectionListener 
{
	/**
	 * The labels of buttons, dialogs and messages come from this bundle; getButtonsToolBarSpecial
	 * reloads it if it is still null when the toolbar is built.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	/**
	 * Created on the first cancel, reused for every later one, and disposed in actionDestroy.
	 */
	private ORPackStatusControlCancelPacksDlg cancelPacksDlg;
	private JABSButton btnCancel;
	private JABSButton btnReprintLabel;
	private JABSButton btnRecall;
	/**
	 * Replaced by each new ReprintLabelsThread and read by that thread's run method, so it always
	 * refers to the progress window of the most recent reprint.
	 */
	private JGenerationProgress generationProgress; 
	private JABSButton btnViewDetails;
	/**
	 * Rebuilt by every actionCancel as a list of two-element lists: the pack ID as a Long, then
	 * the charge number as a String.
	 */
	private List<List<Object>> IDsToCancel;
	private ORPackStatusControlRecallPacksDlg recallPacksDlg;
	/**
	 * Captured from the parent form in getCollection and handed to the recall dialog when that
	 * dialog is first created.
	 */
	private SelectionCriteria searchCriteria;
	/**
	 * The two business-unit IDs start at -1, dateType at 0 and both dates at null; getCollection
	 * passes all five to the server, so set them before populating.
	 */
	private long intBusinessUnitID = -1;
	private long procBusinessUnitID = -1;
	private int dateType = 0;
	/**
	 * Each date is converted with ABSUtil.fromDateToLong before it is sent to the server.
	 */
	private Date fromDate;
	private Date toDate;

	public ORPackStatusControlPacksTable(JABSPresentationObject parentDataEntryForm, String title) 
	{
		super(false, 112, false, true, false);
		setTitle(title);
		setAccessLevel(1);
		setParentPresentationObject(parentDataEntryForm);
		// Multiple-interval selection lets the cancel, recall and reprint actions work on any set
		// of rows, including rows that are not contiguous.
		this.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// valueChanged dereferences all four button fields, so the toolbar must already be built
		// before the first selection event arrives.
		table.getSelectionModel().addListSelectionListener(this);
	}
	

	protected IABSTableModel initTableModel() 
	{
		// The model is an inner class, so each instance is bound to this panel.
		return new ORPackStatusControlPacksTableModel();
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// The details dialog receives the same table model instance as this panel.
		return new ORPackStatusControlPackDetailsDialog(1, tableModel);
	}
	

	public Collection getCollection(SelectionCriteria sc) throws Exception 
	{
		// If the server call throws, the list stays null; the error goes to ExceptionHandler and
		// null is returned.
		ArrayList list = null;
		// The parent presentation object must be a JORPackStatusControl, or this cast throws
		// ClassCastException.
		this.searchCriteria = ((JORPackStatusControl)this.getParentPresentationObject()).getConditions();
		Iterator it = searchCriteria.getConditions().iterator();
		// A null argument is replaced by fresh criteria so that the parent's conditions always
		// have an object to be added to.
		if (sc == null) { sc = new SelectionCriteria(); }
		while (it.hasNext()) 
		{
			// The parent's conditions are appended to the criteria object that was passed in, so
			// the caller's instance is changed by this call.
			sc.addCondition((SelectionCriteria.ConditionObject)it.next());
		}
		try 
		{
			// The server gets the merged criteria, both business-unit IDs, the date type and the
			// two dates as longs, and returns the pack DTOs for the rows.
			list = ProxyAppServer.getInstance().getOrsMgr().getORPacks(sc, intBusinessUnitID,
					procBusinessUnitID, dateType, ABSUtil.fromDateToLong(fromDate), ABSUtil.fromDateToLong(toDate), false);
		}
		catch (Exception e) { ExceptionHandler.handle(e); }
		// The counter is refreshed even when the fetch failed and null is returned.
		displayCounter();
		return list;
	}
	
	public void populate(SelectionCriteria sc)
	{
		super.populate(sc);
		// After the base populate finishes, the counter is refreshed again so that it reflects the
		// rows now loaded.
		displayCounter();
	}
	

	protected TableColumnModel initTableColumnModel() 
	{
		// Only model columns 0 to 6 get a TableColumn here, each with width 100; the other model
		// columns, from COL_BU_CODE (7) to COL_FINISHING_DESC (65), are not in the initial view.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_PACK_ID, 100));
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_PRODUCT_CODE, 100));
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_PRODUCT_DESC, 100));
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_STATUS_DESC, 100));
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_TREATMENT_TYPE_DESC, 100));
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_CHARGE_NR, 100));
		tcm.addColumn(new TableColumn(ORPackStatusControlPacksTableModel.COL_EXP_DATE, 100));	
		return tcm;
	}
	
	protected ArrayList getButtonsToolBarSpecial() 
	{
		// The toolbar order is view details, cancel, recall, then reprint label.
		ArrayList listToolBar = new ArrayList();
		
		int settingPackLabelPrinting = 0;
		try
		{
			settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
		}
		catch(Exception e)
		{ 
			ExceptionHandler.handle(e); 
		}
		
		// Field initializers run only after the superclass constructor returns, so if this method
		// is called during super construction, res is still null and is loaded here.
		if(res == null)
		{
			res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
		}
		
    	listToolBar.add(initializeViewDetailButton());
    	listToolBar.add(initializeCancelButton());
    	listToolBar.add(intializeRecallButton());
	      		
		// initializeReprintLabelButton only configures btnReprintLabel and never creates it, so
		// the instance has to exist before that call.
		btnReprintLabel = new JABSButton(true);
		
		listToolBar.add(initializeReprintLabelButton());				
		
	     return listToolBar;
	}
	
	   protected JABSButton initializeViewDetailButton()
	   {
		   // Starts disabled; valueChanged enables it only while exactly one row is selected.
		   btnViewDetails = new JABSButton(true);
		   btnViewDetails.setText(res.getString("btnViewDetails"));
		   btnViewDetails.setToolTipText(res.getString("btnViewDetails"));
		   btnViewDetails.setTABTraverseable(false);	     
		   btnViewDetails.setEnabled(false);
		   ViewDetailsAction detailsAction = new ViewDetailsAction();
		   
			btnViewDetails.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/find.gif"));
			
			// The button binding fires on the F2 key release (the third argument is true), while
			// the table binding fires on the F2 key press.
			linkActionToButton(detailsAction, btnViewDetails, 
					KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));
			linkActionToTable(detailsAction, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false));
				
			return btnViewDetails;
	   }
	   
	   protected JABSButton initializeCancelButton()
	   {
		   // Starts disabled; valueChanged decides whether the current selection may be cancelled.
		   btnCancel = new JABSCancelButton(true);
		   btnCancel.setToolTipText(res.getString("Cancel"));
		   btnCancel.setFocusPainted(false);
		   btnCancel.setEnabled(false);
		   btnCancel.setTABTraverseable(false);
		   
		   // A mouse click and the Escape binding below both lead to the same actionCancel.
		   btnCancel.addActionListener(new ActionListener()
		      {
		      public void actionPerformed(ActionEvent e)
		      {
		         actionCancel();
		      }
		      } );
		      
		      AbstractAction cancelAction = new AbstractAction("cancel") 
		      {
		  		public void actionPerformed(ActionEvent e) 
		  		{
		  			actionCancel();
		  		}	
		  	  };
			// WHEN_IN_FOCUSED_WINDOW makes Escape, on release, work anywhere in the window that
			// holds the button, not only when the button has focus.
			btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
					0, true), "cancel");
			// The action-map key is the action's name, "cancel", which is the same key the
			// input-map entry above points to.
			btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME),
					cancelAction);
		   
		   
		   
		   return btnCancel;
	   }
	   
	   protected JABSButton intializeRecallButton()
	   {
		   btnRecall = new JABSButton(true);
		   // The "F3 " prefix on the text and tooltip matches the F3 release binding added below.
		   btnRecall.setText("F3 " + res.getString("btnRecall"));
		   btnRecall.setToolTipText("F3 " + res.getString("btnRecall"));
		   btnRecall.setFocusPainted(false);
		   btnRecall.setEnabled(false);
		   btnRecall.setTABTraverseable(false);
		   
			btnRecall.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/Process.gif"));
			
		   linkActionToButton(new RecallAction(), btnRecall, 
					KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));
		   
		   return btnRecall;
	   }
		  
	   protected JABSButton initializeReprintLabelButton()
	   {
		  // This configures the instance that getButtonsToolBarSpecial created; calling it before
		  // that instance exists would throw NullPointerException.
		  btnReprintLabel.setText("F4 " + res.getString("ReprintLabel"));
		  btnReprintLabel.setToolTipText("F4 " + res.getString("ReprintLabel"));
		  btnReprintLabel.setFocusPainted(false);
		  btnReprintLabel.setEnabled(false);	 
		  btnReprintLabel.setTABTraverseable(false);
		
		  btnReprintLabel.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/printlabel.gif"));			
		  
		  // Fires on the F4 key release, matching the "F4 " prefix on the label.
		  linkActionToButton(new ReprintLabelAction(), btnReprintLabel, 
					KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
		  
		  return btnReprintLabel;		  
	   }
	   
	   protected class ViewDetailsAction extends AbstractAction
	   {
	      public void actionPerformed(ActionEvent e)
	      {
	     	  try
	    	  {
	    		  // The wait cursor covers the time the details dialog takes to open.
	    		  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			      // Opens the details dialog for the current row; this action is reachable only
			      // while a single row is selected.
			      openDialogFromExistingRow(3);
	    	  } 
	    	  catch(Exception ex)
	    	  {
	    		  // Any failure is shown in a dialog over the parent frame; the return still runs
	    		  // the finally block.
	    		  ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
	    		  return;
	    	  }
	    	  finally
	    	  {
	    		  // The finally block restores the default cursor whether or not the dialog
	    		  // opened.
	    		  setCursor(Cursor.getDefaultCursor());		    	  
	    	  }
	      }
	   }
	   
	   protected class RecallAction extends AbstractAction
	   {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  // Both this action and the F3 binding lead to actionRecallPacks.
	    	  actionRecallPacks();   
	      }
	   }
	   
	   protected class ReprintLabelAction extends AbstractAction
	   {
	       public void actionPerformed(ActionEvent e)
	       {
	    	   // Both this action and the F4 binding lead to actionReprintLabels.
	    	   actionReprintLabels();
	       }
	   }
	   
	   protected void actionRecallPacks()
	   {
		   // The pack DTOs are collected in the order the rows appear in the view selection.
		   ArrayList packsToRecall = new ArrayList();
		   int[] selectedRows = table.getSelectedRows();
		   for(int i=0;i<selectedRows.length;i++)
		   {		  
			   // View rows are converted to model rows so that a sorted view still picks the right
			   // DTO.
			   DTOORPackStatusControlPacks ORPack = (DTOORPackStatusControlPacks)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
			   packsToRecall.add(ORPack);
		   }		   
		   // The dialog is built once with the search criteria known at that moment and is reused
		   // after that.
		   if(recallPacksDlg == null)
		   {
			   recallPacksDlg = new ORPackStatusControlRecallPacksDlg(getParentFrame(), res.getString("titleRecallPacks"), false, searchCriteria, this);
		   }
		   // Because the dialog instance is reused, the recall source and the pack list are set
		   // again on every call, before it is shown.
		   recallPacksDlg.setRecallFrom((short) 1);
		   recallPacksDlg.populateFields(packsToRecall);
		   recallPacksDlg.setVisible(true);
	   }
	   
	   protected void configureTable()
	   {
		   // The sterile column uses COLOR_ISSUE_1 for negative values, white for zero, blue for
		   // positive values and white as the default background.
		   table.setCellRenderer(ORPackStatusControlPacksTableModel.COL_STERILE, 
				   new MyColourIntegerCellRenderer(ABSScanSettings.COLOR_ISSUE_1, Color.white, Color.blue, Color.white));	
		   
		   // Expiration dates that are today or earlier are highlighted in red
		   table.setCellRenderer(ORPackStatusControlPacksTableModel.COL_EXP_DATE, new DefaultTableCellRenderer(){
                  // The same renderer instance paints every cell of the expiry column, so it must
                  // not carry state from one cell to the next.
                  public Component getTableCellRendererComponent(
				     JTable table, Object value, boolean isSelected,
				     boolean hasFocus, int row, int col)
				     
				   {
					    // Clearing the background first keeps the red of a previous expired cell
					    // from leaking into the cell painted now.
					    setBackground(null);
					    // A null date is painted as an empty string.
					    if(value == null)
					    {
					    	Component comp = super.getTableCellRendererComponent(table, "",  isSelected, hasFocus, row, col);
					    	return comp;
					    }
					    
					    if(value instanceof java.sql.Date)							 
						{
					    	String str = null;
					    	try
					    	{
					    		// The date is formatted in the default locale's MEDIUM style; if
					    		// formatting throws, the cell shows an empty string.
					    		str = DateFormat.getDateInstance(DateFormat.MEDIUM).format(value);
					    	}
					    	catch(Exception ex)
					    	{
					    		str = "";
					    	}
						    Component comp = super.getTableCellRendererComponent(table, str,  isSelected, hasFocus, row, col);				  
						    // The background is set after super has picked the selection colour,
						    // so an expired date stays red even when its row is selected.
						    if(ABSUtil.compareSQLDates((java.sql.Date)value,new java.sql.Date(System.currentTimeMillis())) <=0)
						    {
							 setBackground(ABSStyleProperties.NEW_RED_COLOR);
						    }
						    // The cell is made opaque so that its background is actually painted.
						    setOpaque(true);
						    return comp;
						}
						
						// A value that is not a java.sql.Date gets the default rendering without
						// any highlight.
						return super.getTableCellRendererComponent(table, value,  isSelected, hasFocus, row, col);	
				   }
			   });
			
	         // The two finishing columns each get their own renderer instance of the same class,
	         // and both colour the cell from the row's finishing-method colour.
	         table.setCellRenderer(ORPackStatusControlPacksTableModel.COL_FINISHING_CODE, new MyColorCellRenderer());			
	         table.setCellRenderer(ORPackStatusControlPacksTableModel.COL_FINISHING_DESC, new MyColorCellRenderer());
	   }

	   /**
	    * Adds foreground handling and an optional fixed background on top of the sign-based
	    * colours of its superclass.
	    */
	   class MyColourIntegerCellRenderer extends ABSColourIntegerCellRenderer
	   {
		   /**
		    * Used as the background only for MyColoredInteger values whose flag asks for the
		    * default colour.
		    */
		   Color defaultColor;
		   
		   public MyColourIntegerCellRenderer(Color negativeColor, Color zeroColor, Color positiveColor, Color newDefaultColor)
		   {
			   super(negativeColor, zeroColor, positiveColor);
			   defaultColor = newDefaultColor;
		   }
		   
		   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		   {
			   
	           // The model produces a MyColoredInteger only for packs whose sterile value is 1.
	           if (value instanceof MyColoredInteger)
	           {
	        	   boolean val = ((MyColoredInteger) value).isDefaultColor();
	        	   
	               Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	               // Coloured values get white text when the row is not selected and black text
	               // when it is.
	               if (!isSelected)
	               {
	                  this.setForeground(Color.white);
	               }
	               else
	               {
	            	   this.setForeground(Color.black);
	               }
	               
	               // Values created by getValueAt in this file carry false, so for them the
	               // background stays whatever super chose.
	               if(val)
	               {
	            	   this.setBackground(defaultColor);
	               }
	               return comp;
	           }
	           else if (value instanceof Long)
	           {
	        	   Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	        	   if (!isSelected)
	               {
	                  this.setForeground(Color.black);
	               }
	        	   return comp;
	           }

	           // Any other value falls back to the superclass rendering.
	           return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		   }
	   }
	   
	   
	   
	   
		/**
		 * Maps each pack DTO to a row of 66 columns, giving each column's class, localized name,
		 * value and an optional property name.
		 */
		public class ORPackStatusControlPacksTableModel extends ABSPOTableModel
		{
			/**
			 * This bundle shadows the panel's field of the same name, so the model looks up its
			 * column labels itself.
			 */
			ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
			/**
			 * These constants are model indices: 0 to 6 match the columns in initTableColumnModel,
			 * and 7 to 65 are the further fields of the pack.
			 */
			public static final int COL_PACK_ID = 0;
			public static final int COL_PRODUCT_CODE = 1;
			public static final int COL_PRODUCT_DESC = 2;
			public static final int COL_STATUS_DESC = 3;
			public static final int COL_TREATMENT_TYPE_DESC = 4;
			public static final int COL_CHARGE_NR = 5;
			public static final int COL_EXP_DATE = 6;
			
			public static final int COL_BU_CODE = 7;
			public static final int COL_BU_DESC = 8;
			public static final int COL_SD_CODE = 9;
			public static final int COL_SD_DESC = 10;			
			public static final int COL_STATUS_CODE = 11;
			public static final int COL_STAY_CODE = 12;
			public static final int COL_STAY_DESC = 13;
			public static final int COL_TT_CODE = 14;
			public static final int COL_STOCK_EXP_DATE = 15;
			public static final int COL_CREATION_TIMESTAMP = 16;
			public static final int COL_CREATION_EMP_NR = 17;
			public static final int COL_CREATION_EMP_NAME = 18;
			public static final int COL_LABEL_CODE = 19;
			public static final int COL_LABEL_DESC = 20;
			public static final int COL_ASSEMBLE_TIMESTAMP = 21;
			public static final int COL_ASSEMBLE_EMP_NR = 22;
			public static final int COL_ASSEMBLE_EMP_NAME = 23;
			public static final int COL_LOAD_TIMESTAMP = 24;
			public static final int COL_LOAD_EMP_NR = 25;
			public static final int COL_LOAD_EMP_NAME = 26;
			public static final int COL_CART_NR = 27;
			public static final int COL_CART_TYPE_CODE = 28;
			public static final int COL_CART_TYPE_DESC = 29;
			public static final int COL_CART_PRIMARY_ID = 30;
			public static final int COL_STERILIZER_CODE = 31;
			public static final int COL_STERILIZER_DESC = 32;
			public static final int COL_STERILIZER_TIMESTAMP = 33;			
			public static final int COL_STERILIZER_EMP_NR = 34;
			public static final int COL_STERILIZER_EMP_NAME = 35;
			public static final int COL_REJECT_CODE = 36;
			public static final int COL_REJECT_DESC = 37;
			public static final int COL_DELIVER_TIMESTAMP = 38;
			public static final int COL_DELIVER_EMP_NR = 39;
			public static final int COL_DELIVER_EMP_NAME = 40;
			public static final int COL_PNOTE_NR = 41;
			public static final int COL_PNOTE_DATE = 42;
			public static final int COL_DELIVERY_BU_CODE = 43;
			public static final int COL_DELIVERY_BU_DESC = 44;
			public static final int COL_DP_NR = 45;
			public static final int COL_DP_DESC = 46;
			public static final int COL_DP_DEPT_NR = 47;
			public static final int COL_DP_DEPT_DESC = 48;
			public static final int COL_DP_CUSTOMER_NR = 49;
			public static final int COL_DP_CUSTOMER_NAME = 50;
			public static final int COL_CANCEL_TIMESTAMP = 51;
			public static final int COL_CANCEL_EMP_NR = 52;
			public static final int COL_CANCEL_EMP_NAME = 53;		
			public static final int COL_CANCEL_CODE = 54;
			public static final int COL_CANCEL_DESC = 55;
			public static final int COL_RECALL_TIMESTAMP = 56;
			public static final int COL_RECALL_EMP_NR = 57;
			public static final int COL_RECALL_EMP_NAME = 58;		
			public static final int COL_RECALL_CODE = 59;
			public static final int COL_RECALL_DESC = 60;					
			public static final int COL_STERILE = 61;
			public static final int COL_DELIVERY_POINT_CODE = 62;
			public static final int COL_DELIVERY_POINT_DESC = 63;	
			public static final int COL_FINISHING_CODE = 64;
			public static final int COL_FINISHING_DESC = 65;
			
			
			
			/**
			 * Code and number columns report String because getValueAt returns them already
			 * converted to text; any index not listed also reports String.
			 */
			public Class getColumnClass(int col)
			{
				switch(col)
				{					
					case ORPackStatusControlPacksTableModel.COL_CHARGE_NR:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_STATUS_DESC:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_PACK_ID:
						return Long.class;
						
					case ORPackStatusControlPacksTableModel.COL_PRODUCT_CODE:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_PRODUCT_DESC:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_SD_CODE:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_SD_DESC:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_EMP_NR:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_EMP_NAME:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_TIMESTAMP:
						return Timestamp.class;
					
					case ORPackStatusControlPacksTableModel.COL_BU_CODE:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_BU_DESC:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_CART_NR:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_CART_TYPE_CODE:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_CART_TYPE_DESC:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_CART_PRIMARY_ID:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_CREATION_EMP_NR:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_CREATION_TIMESTAMP:
						return Timestamp.class;
												
					case ORPackStatusControlPacksTableModel.COL_CREATION_EMP_NAME:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_DELIVER_TIMESTAMP:						
						return Timestamp.class;
					
					case ORPackStatusControlPacksTableModel.COL_DELIVER_EMP_NR:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_DELIVER_EMP_NAME:
						return String.class;
										
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_BU_CODE:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_BU_DESC:
						return String.class;						
											
					case ORPackStatusControlPacksTableModel.COL_DP_DEPT_DESC:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_DP_CUSTOMER_NAME:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_PNOTE_NR:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_PNOTE_DATE:					
						return Date.class;
						
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_TIMESTAMP:
						return Timestamp.class;
						
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_EMP_NR:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_EMP_NAME:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_LOAD_TIMESTAMP:
						return Timestamp.class;
						
					case ORPackStatusControlPacksTableModel.COL_LOAD_EMP_NR:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_LOAD_EMP_NAME:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_TREATMENT_TYPE_DESC:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_EXP_DATE:							
						return java.sql.Date.class;
											
					case ORPackStatusControlPacksTableModel.COL_LABEL_CODE:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_LABEL_DESC:
						return String.class;
												
					case ORPackStatusControlPacksTableModel.COL_DP_NR:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_DP_DESC:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_DP_DEPT_NR:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_DP_CUSTOMER_NR:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_STATUS_CODE:						
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_CODE:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_DESC:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_REJECT_CODE:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_REJECT_DESC:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_STAY_CODE:						
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_STAY_DESC:
						return String.class;
											
					case ORPackStatusControlPacksTableModel.COL_TT_CODE:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_STOCK_EXP_DATE:
						return java.sql.Date.class;
												
					case ORPackStatusControlPacksTableModel.COL_CANCEL_TIMESTAMP:
						return Timestamp.class;
						
					case ORPackStatusControlPacksTableModel.COL_CANCEL_EMP_NR:
						return String.class;
										
											
					case ORPackStatusControlPacksTableModel.COL_CANCEL_EMP_NAME:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_CANCEL_CODE:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_CANCEL_DESC:
						return String.class;
												
					case ORPackStatusControlPacksTableModel.COL_RECALL_TIMESTAMP:
						return Timestamp.class;
						
					case ORPackStatusControlPacksTableModel.COL_RECALL_EMP_NR:
						return String.class;
										
											
					case ORPackStatusControlPacksTableModel.COL_RECALL_EMP_NAME:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_RECALL_CODE:
						return String.class;
						
					case ORPackStatusControlPacksTableModel.COL_RECALL_DESC:
						return String.class;		
										
					case ORPackStatusControlPacksTableModel.COL_STERILE:
						return Integer.class;
						
						
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_POINT_CODE:
						return String.class;
											
											
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_POINT_DESC:
						return String.class;	
						
					case ORPackStatusControlPacksTableModel.COL_FINISHING_CODE:
						return String.class;
					
					case ORPackStatusControlPacksTableModel.COL_FINISHING_DESC:
						return String.class;	
						
						
					default: return String.class;
				}
			}
			
			/**
			 * The count equals the constants 0 to 65; adding a column means raising this number
			 * and adding a case to each switch in this class.
			 */
			public int getColumnCount() { return 66; }
			
			/**
			 * Names come from the bundle; an index without a case gets a null name.
			 */
			public String getColumnName(int col)
			{
				switch(col)
				{
					
					case ORPackStatusControlPacksTableModel.COL_PACK_ID:
					   return res.getString("lblPrimaryID");
					
					case ORPackStatusControlPacksTableModel.COL_PRODUCT_CODE:
					   return res.getString("lblProductCode");
						
					case ORPackStatusControlPacksTableModel.COL_PRODUCT_DESC:
					   return res.getString("lblProductDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_STATUS_DESC:
					   return res.getString("lblStatusDesc");
					
					case ORPackStatusControlPacksTableModel.COL_TREATMENT_TYPE_DESC:
					   return res.getString("lblTreatmentTypeDesc");
					
					case ORPackStatusControlPacksTableModel.COL_CHARGE_NR:
					   return res.getString("lblChargeNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_EXP_DATE:
					   return res.getString("lblExpirationDate");	
					   
					   
					   
							
					case ORPackStatusControlPacksTableModel.COL_BU_CODE:
					   return res.getString("lblBUCode");
					   
					case ORPackStatusControlPacksTableModel.COL_BU_DESC:
					   return res.getString("lblBUDesc");
					   
						
					case ORPackStatusControlPacksTableModel.COL_SD_CODE:
					   return res.getString("lblSizeDefinitionCode");
						
					case ORPackStatusControlPacksTableModel.COL_SD_DESC:
					   return res.getString("lblSizeDefinitionDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_STATUS_CODE:
					   return res.getString("lblStatusCode");
					
					case ORPackStatusControlPacksTableModel.COL_STAY_CODE:
					   return res.getString("lblStayCode");
					
					case ORPackStatusControlPacksTableModel.COL_STAY_DESC:
					   return res.getString("lblStayDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_TT_CODE:
					   return res.getString("lblTreatmentTypeCode");
						
					case ORPackStatusControlPacksTableModel.COL_STOCK_EXP_DATE:
					   return res.getString("lblStockExpirationDate");	
					
					case ORPackStatusControlPacksTableModel.COL_CREATION_TIMESTAMP:
					   return res.getString("lblCreationTimestamp");
					   
					case ORPackStatusControlPacksTableModel.COL_CREATION_EMP_NR:
					   return res.getString("lblCreationEmpNumber");
										
					case ORPackStatusControlPacksTableModel.COL_CREATION_EMP_NAME:
					   return res.getString("lblCreationEmpName");
						
					case ORPackStatusControlPacksTableModel.COL_LABEL_CODE:
					   return res.getString("lblLabelLayoutCode");
					   
					case ORPackStatusControlPacksTableModel.COL_LABEL_DESC:
					   return res.getString("lblLabelLayoutDesc");
					
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_TIMESTAMP:
					   return res.getString("lblAssembleTimestamp");
					   
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_EMP_NR:
					   return res.getString("lblAssembleEmpNumber");
						
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_EMP_NAME:
					   return res.getString("lblAssembleEmpName");
					   
					case ORPackStatusControlPacksTableModel.COL_LOAD_TIMESTAMP:
					   return res.getString("lblLoadTimestamp");
					   
					case ORPackStatusControlPacksTableModel.COL_LOAD_EMP_NR:
					   return res.getString("lblLoadEmpNumber");
						
					case ORPackStatusControlPacksTableModel.COL_LOAD_EMP_NAME:
					   return res.getString("lblLoadEmpName");
					   
					case ORPackStatusControlPacksTableModel.COL_CART_NR:
					   return res.getString("lblCartNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_CART_TYPE_CODE:
					   return res.getString("lblCartTypeCode");
						
					case ORPackStatusControlPacksTableModel.COL_CART_TYPE_DESC:
					   return res.getString("lblCartTypeDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_CART_PRIMARY_ID:
					   return res.getString("lblCartPrimaryID");
					   
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_CODE:
					   return res.getString("lblSterilizerCode");
						
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_DESC:
					   return res.getString("lblSterilizerDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_TIMESTAMP:
					   return res.getString("lblSterilizationTimestamp");
											
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_EMP_NR:
					   return res.getString("lblSterilizationEmpNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_EMP_NAME:
					   return res.getString("lblSterilizationEmpName");
					   
					case ORPackStatusControlPacksTableModel.COL_REJECT_CODE:
					   return res.getString("lblRejectReasonCode");
						
					case ORPackStatusControlPacksTableModel.COL_REJECT_DESC:
					   return res.getString("lblRejectReasonCodeDesc");
											
					case ORPackStatusControlPacksTableModel.COL_DELIVER_TIMESTAMP:
					   return res.getString("lblDeliveryTimestamp");
						
					case ORPackStatusControlPacksTableModel.COL_DELIVER_EMP_NR:
					   return res.getString("lblDeliveryEmpNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_DELIVER_EMP_NAME:
					   return res.getString("lblDeliveryEmpName");
					   
					case ORPackStatusControlPacksTableModel.COL_PNOTE_NR:
					   return res.getString("lblPackingNoteNumber");
																
					case ORPackStatusControlPacksTableModel.COL_PNOTE_DATE:
					   return res.getString("lblPackingNoteDeliveryDate");
						
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_BU_CODE:
					   return res.getString("lblDeliveryBUCode");
					   
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_BU_DESC:
					   return res.getString("lblDeliveryBUDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_DP_NR:
					   return res.getString("lblDistributionPointNumber");
						
					case ORPackStatusControlPacksTableModel.COL_DP_DESC:
					   return res.getString("lblDistributionPointDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_DP_DEPT_NR:
					   return res.getString("lblDistributionPointDepartmentNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_DP_DEPT_DESC:
					   return res.getString("lblDistributionPointDepartmentDesc");
										
					case ORPackStatusControlPacksTableModel.COL_DP_CUSTOMER_NR:
					   return res.getString("lblDistributionPointDepartmentCustomerNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_DP_CUSTOMER_NAME:
					   return res.getString("lblDistributionPointDepartmentCustomerName");
						
					case ORPackStatusControlPacksTableModel.COL_CANCEL_TIMESTAMP:
					   return res.getString("lblCancelTimestamp");
					   
					case ORPackStatusControlPacksTableModel.COL_CANCEL_EMP_NR:
					   return res.getString("lblCancelEmpNumber");
					   
					case ORPackStatusControlPacksTableModel.COL_CANCEL_EMP_NAME:
					   return res.getString("lblCancelEmpName");
						
					case ORPackStatusControlPacksTableModel.COL_CANCEL_CODE:
					   return res.getString("lblCancelReasonCode");
					   
					case ORPackStatusControlPacksTableModel.COL_CANCEL_DESC:
					   return res.getString("lblCancelReasonCodeDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_RECALL_TIMESTAMP:
					   return res.getString("lblRecallTimestamp");
					   
					case ORPackStatusControlPacksTableModel.COL_RECALL_EMP_NR:
					   return res.getString("lblRecallEmpNumber");
						
					case ORPackStatusControlPacksTableModel.COL_RECALL_EMP_NAME:
					   return res.getString("lblRecallEmpName");
					   
					case ORPackStatusControlPacksTableModel.COL_RECALL_CODE:
					   return res.getString("lblRecallReasonCode");
					   
					case ORPackStatusControlPacksTableModel.COL_RECALL_DESC:
					   return res.getString("lblRecallReasonCodeDesc");
					   
					case ORPackStatusControlPacksTableModel.COL_STERILE:
					   return res.getString("lblSterile");
					   
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_POINT_CODE:
						   return res.getString("lblDeliveryPointCode");
						   
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_POINT_DESC:
						   return res.getString("lblDeliveryPointDesc");
						   
					case ORPackStatusControlPacksTableModel.COL_FINISHING_CODE:
						   return res.getString("lblFinishingMethodCode");
							   
					case ORPackStatusControlPacksTableModel.COL_FINISHING_DESC:
						   return res.getString("lblFinishingMethodDesc");
					
					default: return null;
				}
			}
			
			public Object getValueAt(int row, int col)
			{
				// The row argument is a model index; callers in this file convert view rows before
				// they use it.
				DTOORPackStatusControlPacks dto = (DTOORPackStatusControlPacks)getObjectAt(row);
				
				// A missing DTO gives null for every column.
				if (dto == null) { return null; }
				
				switch (col) 
				{				    		
					case ORPackStatusControlPacksTableModel.COL_CHARGE_NR:
					   return dto.getChargeNumber();
					
					case ORPackStatusControlPacksTableModel.COL_STATUS_DESC:
					   return dto.getStatusDesc();
					
					case ORPackStatusControlPacksTableModel.COL_PACK_ID:
					   return dto.getPrimaryID();
						
					case ORPackStatusControlPacksTableModel.COL_PRODUCT_CODE:
					   return dto.getProductCode();
					
					case ORPackStatusControlPacksTableModel.COL_PRODUCT_DESC:
					   return dto.getProductDesc();
					
					case ORPackStatusControlPacksTableModel.COL_SD_CODE:
					   return dto.getSizeDefinitionCode();
					
					case ORPackStatusControlPacksTableModel.COL_SD_DESC:
					   return dto.getSizeDefinitionDesc();
						
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_EMP_NR:
					   // Numeric IDs are shown as text, with 0 shown as blank: an employee number
					   // of 1234 becomes "1234", and 0 becomes "".
					   return  dto.getAssembleEmpNumber() != 0 ? dto.getAssembleEmpNumber() + "" : "";
						
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_EMP_NAME:
					   return dto.getAssembleEmpName();
					
					case ORPackStatusControlPacksTableModel.COL_ASSEMBLE_TIMESTAMP:						
					   return dto.getAssembleTimestamp();
					
					case ORPackStatusControlPacksTableModel.COL_BU_CODE:
					   return dto.getBUCode();
						
					case ORPackStatusControlPacksTableModel.COL_BU_DESC:
					   return dto.getBUDesc();
										
					case ORPackStatusControlPacksTableModel.COL_CART_NR:
					   // The same zero-to-blank rule applies to the cart number: 7 becomes "7",
					   // and 0 becomes "".
					   return dto.getCartNumber() != 0 ? dto.getCartNumber()+"" : "";
					
					case ORPackStatusControlPacksTableModel.COL_CART_TYPE_CODE :
					   return dto.getCartTypeCode();
										
					case ORPackStatusControlPacksTableModel.COL_CART_TYPE_DESC :
					   return dto.getCartTypeDesc();
						
					case ORPackStatusControlPacksTableModel.COL_CART_PRIMARY_ID :
					   return dto.getCartPrimaryID();	
										
					case ORPackStatusControlPacksTableModel.COL_CREATION_EMP_NR:
					   return dto.getCreationEmpNumber() != 0 ? dto.getCreationEmpNumber() +"" : "";
						
					case ORPackStatusControlPacksTableModel.COL_CREATION_TIMESTAMP:
					   return dto.getCreationTimestamp();
											
					case ORPackStatusControlPacksTableModel.COL_CREATION_EMP_NAME:
					   return dto.getCreationEmpName();
						
					case ORPackStatusControlPacksTableModel.COL_DELIVER_TIMESTAMP:						
					   return dto.getDeliveryTimestamp();
					
					case ORPackStatusControlPacksTableModel.COL_DELIVER_EMP_NR:
					   return dto.getDeliveryEmpNumber() != 0 ? dto.getDeliveryEmpNumber() + "" : "";
										
					case ORPackStatusControlPacksTableModel.COL_DELIVER_EMP_NAME:
					   return dto.getDeliveryEmpName();
									
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_BU_CODE:
					   return dto.getDeliveryBUCode();
						
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_BU_DESC:
					   return dto.getDeliveryBUDesc();					
										
					case ORPackStatusControlPacksTableModel.COL_DP_DEPT_DESC:
					   return dto.getDistributionPointDepartmentDesc();
						
					case ORPackStatusControlPacksTableModel.COL_DP_CUSTOMER_NAME:
					   return dto.getDistributionPointDepartmentCustomerName();
										
					case ORPackStatusControlPacksTableModel.COL_PNOTE_NR:
					   // The packing note number follows the same rule, so a pack without a note
					   // shows an empty cell instead of 0.
					   return dto.getPackingNoteNumber() != 0 ? dto.getPackingNoteNumber() +"" : "";
										
					case ORPackStatusControlPacksTableModel.COL_PNOTE_DATE:					
					   return dto.getPackingNoteDeliveryDate();
						
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_TIMESTAMP:
					   return dto.getSterilizationTimestamp();
						
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_EMP_NR:
					   return dto.getSterilizationEmpNumber() != 0 ? dto.getSterilizationEmpNumber()+"" : "";
										
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_EMP_NAME:
					   return dto.getSterilizationEmpName();
										
					case ORPackStatusControlPacksTableModel.COL_LOAD_TIMESTAMP:
					   return dto.getLoadTimestamp();
						
					case ORPackStatusControlPacksTableModel.COL_LOAD_EMP_NR:
					   return dto.getLoadEmpNumber() != 0 ? dto.getLoadEmpNumber()+"" : "";
										
					case ORPackStatusControlPacksTableModel.COL_LOAD_EMP_NAME:
					   return dto.getLoadEmpName();
										
					case ORPackStatusControlPacksTableModel.COL_TREATMENT_TYPE_DESC:
					   return dto.getTreatmentTypeDesc();
										
					case ORPackStatusControlPacksTableModel.COL_EXP_DATE:							
					   // The expiry date is returned as is; the custom renderer formats it and
					   // decides whether to highlight it.
					   return dto.getExpirationDate();
										
					case ORPackStatusControlPacksTableModel.COL_LABEL_CODE:
					   return dto.getLabelLayoutCode();
						
					case ORPackStatusControlPacksTableModel.COL_LABEL_DESC:
					   return dto.getLabelLayoutDesc();
											
					case ORPackStatusControlPacksTableModel.COL_DP_NR:
					   return dto.getDistributionPointNumber() != 0 ? dto.getDistributionPointNumber() + "" : "";
										
					case ORPackStatusControlPacksTableModel.COL_DP_DESC:
					   return dto.getDistributionPointDesc();
					
					case ORPackStatusControlPacksTableModel.COL_DP_DEPT_NR:
					   return dto.getDistributionPointDepartmentNumber() != 0 ? dto.getDistributionPointDepartmentNumber() + "" : "";
						
					case ORPackStatusControlPacksTableModel.COL_DP_CUSTOMER_NR:
					   return dto.getDistributionPointDepartmentCustomerNumber() != 0 ? dto.getDistributionPointDepartmentCustomerNumber() + "" : "";
										
					case ORPackStatusControlPacksTableModel.COL_STATUS_CODE:
					   return dto.getStatusCode();					   
					
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_CODE:
					   return dto.getSterilizerCode();
					
					case ORPackStatusControlPacksTableModel.COL_STERILIZER_DESC:
					   return dto.getSterilizerDesc();
						
					case ORPackStatusControlPacksTableModel.COL_REJECT_CODE:
					   return dto.getRejectReasonCode();
					
					case ORPackStatusControlPacksTableModel.COL_REJECT_DESC:
					   return dto.getRejectReasonCodeDesc();
											
					case ORPackStatusControlPacksTableModel.COL_STAY_CODE:						
					   return dto.getStayCode();
					
					case ORPackStatusControlPacksTableModel.COL_STAY_DESC:
					   return dto.getStayDesc();
					
					case ORPackStatusControlPacksTableModel.COL_TT_CODE:
					   return dto.getTreatmentTypeCode();
											
					case ORPackStatusControlPacksTableModel.COL_STOCK_EXP_DATE:
					   return dto.getStockExpirationDate();
											
							
					case ORPackStatusControlPacksTableModel.COL_CANCEL_EMP_NR:
					   return dto.getCancelEmpNumber() != 0 ? dto.getCancelEmpNumber() + "" : "";
											
					case ORPackStatusControlPacksTableModel.COL_CANCEL_EMP_NAME:
					   return dto.getCancelEmpName(); 
					   
					case ORPackStatusControlPacksTableModel.COL_CANCEL_TIMESTAMP:
					   return dto.getCancelTimestamp();
					
					case ORPackStatusControlPacksTableModel.COL_CANCEL_CODE:
					   return dto.getCancelReasonCode();
							
					case ORPackStatusControlPacksTableModel.COL_CANCEL_DESC:
					   return dto.getCancelReasonCodeDesc();
											
					case ORPackStatusControlPacksTableModel.COL_RECALL_EMP_NR:
					   return dto.getRecallEmpNumber() != 0 ? dto.getRecallEmpNumber() + "" : "";
											
					case ORPackStatusControlPacksTableModel.COL_RECALL_EMP_NAME:
					   return dto.getRecallEmpName(); 
					   
					case ORPackStatusControlPacksTableModel.COL_RECALL_TIMESTAMP:
					   return dto.getRecallTimestamp();
					
					case ORPackStatusControlPacksTableModel.COL_RECALL_CODE:
					   return dto.getRecallReasonCode();
							
					case ORPackStatusControlPacksTableModel.COL_RECALL_DESC:
					   return dto.getRecallReasonCodeDesc();
					
					case ORPackStatusControlPacksTableModel.COL_STERILE:
						
						 // A sterile value of 1 becomes a MyColoredInteger in LIGHT_BLUE with
						 // useDefaultColor false; a value of 0, for example, is returned as the
						 // Long 0.
						 if ( dto.getSterile() == 1 )
						  {
						        return new MyColoredInteger(dto.getSterile(), ORPackStatusControlLabelsTable.LIGHT_BLUE, false);
						  }
						  else
						  {
						      // The cast to long boxes the value as a Long, which is what the Long
						      // branch of the sterile renderer checks for.
						      return (long) dto.getSterile();
						  }
						 

					case ORPackStatusControlPacksTableModel.COL_DELIVERY_POINT_CODE:
						  return dto.getDeliveryPointCode();
											
											
					case ORPackStatusControlPacksTableModel.COL_DELIVERY_POINT_DESC:
						  return dto.getDeliveryPointDesc();
						  
					case ORPackStatusControlPacksTableModel.COL_FINISHING_CODE:
						  return dto.getFinishingMethodCode();										
											
					case ORPackStatusControlPacksTableModel.COL_FINISHING_DESC:
						  return dto.getFinishingMethodDesc();							

					default: return null;
				}
			}
			
			/**
			 * Only the ten columns listed have a property name; every other column returns null.
			 */
			public String getColumnProperty(int nrCol)
			{
				switch (nrCol)
				{
					case COL_PACK_ID : return "orPackPrimaryID";
					case COL_BU_CODE : return "orPackBUCode";
					case COL_SD_CODE : return "orPackSizeDefCode";
					case COL_STATUS_CODE : return "orPackStatusCode";
					case COL_STAY_CODE :	return "orPackStayCode";
					case COL_TT_CODE :	return "orPackTreatmentTypeCode";
					case COL_STOCK_EXP_DATE :	return "orPackStockExpirationDate";
					case COL_CREATION_EMP_NR : return "orPackEmployeeNumber";
					case COL_CREATION_EMP_NAME :  return "orPackEmployeeName";
					case COL_LABEL_CODE : return "orPackLabelLayoutCode";
					default : return null;
				}
			}
			
			// The load columns are shown only when pack label printing is off
			public boolean isColumnSuposeToShow(int columnIndex)
			{
				// The setting is read from the server on every call; if that fails, the value
				// stays 0 and the load columns count as shown.
				int settingPackLabelPrinting = 0;
				try
				{
					settingPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
				}
				catch(Exception e)
				{ 
					ExceptionHandler.handle(e); 
				}
				// For example, with PACKLABELPRINTING at 1 the three load columns return false,
				// while all other columns return true whatever the setting is.
				if(columnIndex == COL_LOAD_TIMESTAMP 
					|| columnIndex == COL_LOAD_EMP_NR 
						|| columnIndex == COL_LOAD_EMP_NAME)
				{
					return settingPackLabelPrinting == 0;
				}
				else
				{
					return true;
				}
			}
		}
		
		public void deleteRecord(long id)
	    {
	    	
	    }
		
		/**
		 * Disposes the reused recall and cancel dialogs before the base teardown.
		 */
		public boolean actionDestroy(boolean poolJPO)
		{
			// Either dialog is still null if the user never opened it, so it is disposed only
			// after a null check.
			if(recallPacksDlg != null)
			{
				recallPacksDlg.dispose();
			}
			if(cancelPacksDlg != null)
			{
				cancelPacksDlg.dispose();
			}
			// The base teardown runs last and its result is returned unchanged.
			return super.actionDestroy(poolJPO);
		}
		
	   private void actionCancel()
	   {
		   // Created once and reused; its ID list and product info are replaced on every call.
		   if(cancelPacksDlg == null)
		   {
			   cancelPacksDlg = new ORPackStatusControlCancelPacksDlg(getParentFrame(), res.getString("titleCancelPacks"), false, this);
		   }
		   
		   // A new list is assigned each time, so the dialog gets a list that does not contain IDs
		   // from an earlier cancel.
		   IDsToCancel = new ArrayList();
		   
		   String productCode = null;
			  String productDescription = null;
		   
		   int[] selectedRows = table.getSelectedRows();
		   for(int i=0;i<selectedRows.length;i++)
		   {
			   
			   DTOORPackStatusControlPacks ORPack = (DTOORPackStatusControlPacks)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));	
			   // productCode and productDescription end up holding the values of the last selected
			   // row; they are used only when exactly one row is selected.
			   productCode = ORPack.getProductCode();
			   productDescription = ORPack.getProductDesc();
			   String chargeNumber = ORPack.getChargeNumber() +"";
			   
			   List<Object> pair = new ArrayList<Object>();
				  // The pack's ID from getID goes first, not the primary ID shown in column 0,
				  // followed by the charge number made into a String.
				  pair.add(Long.valueOf(ORPack.getID()));
				  pair.add(chargeNumber);
			   
			   IDsToCancel.add(pair);
		   }
		   
		   // The IDs and product info are set before the dialog is shown, so it opens with the
		   // current selection.
		   cancelPacksDlg.setIDsToCancel(IDsToCancel);
		   // With three rows selected the dialog gets the "Multiple" label and a null description;
		   // with one row it gets that pack's product code and description.
		   if(IDsToCancel.size() > 1)
		   {
			   cancelPacksDlg.setProductInfoToCancel(res.getString("Multiple"), null);
		   }
		   else
		   {
			   cancelPacksDlg.setProductInfoToCancel(productCode, productDescription);
		   }
		   cancelPacksDlg.setVisible(true);
	   }
	   
	   private void actionReprintLabels()
	   {
		   // The label IDs are collected with getID, the same identifier the cancel path uses.
		   ArrayList IDsToReprint = new ArrayList();
		   int[] selectedRows = table.getSelectedRows();
		   for(int i=0;i<selectedRows.length;i++)
		   {
			   
			   DTOORPackStatusControlPacks ORPack = (DTOORPackStatusControlPacks)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));			   
			   IDsToReprint.add(ORPack.getID());			   
		   }
		   
		   try
		   {
			  // The constructor shows the progress window and starts both threads, so no start
			  // call is made here.
			  new ReprintLabelsThread(IDsToReprint);
		   }
		   catch(Exception e)
		   {
			   ExceptionHandler.handle(e);
		   }
	   }
	   
	   /**
	    * Reprints labels off the event thread while a progress window follows the server's work
	    * through a callback object.
	    */
	   private class ReprintLabelsThread extends Thread
	   {
		   private ArrayList IDs;
		   
		   public ReprintLabelsThread(ArrayList IDs) throws RemoteException
		   {
			   // IDs is assigned before start is called at the end of the constructor, so run
			   // always sees the list.
			   this.IDs = IDs;
			   // The progress window is created and shown on the calling thread, before the
			   // background work begins.
			   generationProgress = new JGenerationProgress (res.getString("titleReprintLabels"), false, false, true,
						true, false, 50000, false);
			   generationProgress.setVisible (true);
			   // The callback ID is this thread object's hash code as a string, which links the
			   // progress window to this reprint.
			   CallbackObject callbackObj = new CallbackObject(hashCode() + "");
			   generationProgress.setCallbackObject(callbackObj);
			   // The callback thread relays progress from the callback object to the window while
			   // the reprint runs.
			   CallbackThread callbackThread = new CallbackThread(generationProgress, callbackObj);
			   callbackThread.start();
			   // Starting the thread inside its own constructor means a further start call on the
			   // same object would throw IllegalThreadStateException.
			   this.start(); 
		   }
		   
		  public void run()
	      {
			  try
			  {
				  ArrayList<PrintQueue> printQueueList = new ArrayList<PrintQueue>();
				  // The server reprints the labels for the IDs, reports progress through the
				  // callback object and returns the print queue that is then printed.
				  printQueueList = ProxyAppServer.getInstance().getOrsMgr().reprintLabels(generationProgress.getCallbackObject(), IDs);
				  // The returned print queue is sent to the printer through the proxy.
				  ProxyAppServer.getInstance().printLabelDirectly(printQueueList);	    
			  }
			  catch (ProcessCancelledException e)
			  {
			  }
	         catch (Exception ex)
	         {
	            // The progress window is closed before the error dialog appears, so the dialog is
	            // not hidden behind it.
	            generationProgress.dispose();
	            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_print"));
	         }
	         catch(Throwable thr)
	         {
	            generationProgress.dispose();
	            ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_print"));
	         }	           
	      }
	   }
	   
	   /**
	    * Recomputes the enabled state of all four buttons from the selected packs every time the
	    * selection changes.
	    */
	   public void valueChanged(ListSelectionEvent e)
	   {
	         if (table.getSelectedRowCount() > 0)
	         {
	        	 // Reprinting is allowed for any non-empty selection, whatever the packs' status.
	        	 btnReprintLabel.setEnabled(true);
	        	 int[] selectedRows = table.getSelectedRows();
	        	 boolean badSelection = false;
	        	 boolean recallPacksEnabled = true;
	        	 boolean inTransitOrDepositInAnotherBU = false;
	        	  for(int i=0; i<selectedRows.length; i++)
	              {
	                   DTOORPackStatusControlPacks orPack = (DTOORPackStatusControlPacks)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
	                   String orPackStatusCode = orPack.getStatusCode();
	                   
	                   // A single selected pack with status code 50, 60 or 70 blocks cancelling
	                   // for the whole selection.
	                   if(orPackStatusCode.equalsIgnoreCase("60") || orPackStatusCode.equalsIgnoreCase("70")
	                		   || orPackStatusCode.equalsIgnoreCase("50"))
	                   {
	                	   badSelection = true;
	                   }
	                   
	                   // Recall stays enabled only if every selected pack has status code 25, 30
	                   // or 40; for example, 30 and 40 allow it, but 25 together with 50 does not.
	                   if(!orPackStatusCode.equalsIgnoreCase("25") && !orPackStatusCode.equalsIgnoreCase("30")
	                		   && !orPackStatusCode.equalsIgnoreCase("40"))
	                   {
	                	   recallPacksEnabled = false;
	                   }
	                   
	                   // Because && binds tighter than ||, stay code "46" sets the flag whatever
	                   // the business unit, while "45" sets it only when the pack's business-unit
	                   // code differs from the current one.
	                   if(orPack.getStayCode().equals(String.valueOf(46)) 
	           				|| orPack.getStayCode().equals(String.valueOf(45)) &&
	           				!orPack.getBUCode().equals(ABSSettings.getCurrentBusinessUnit().getCode()))
	           		{
	           			inTransitOrDepositInAnotherBU = true;
	           		}
	              }
	        	  
	        	  // Cancel needs no blocking status code and no stay flag; recall needs every
	        	  // status to be allowed and no stay flag.
	        	  btnCancel.setEnabled(badSelection == false && !inTransitOrDepositInAnotherBU);
	        	  btnRecall.setEnabled(recallPacksEnabled && !inTransitOrDepositInAnotherBU);
	        	  
	        	  // The details button works on one row only, so it is enabled just for a single
	        	  // selection.
	        	  if(table.getSelectedRowCount() == 1)
	        	  {     
	        		  btnViewDetails.setEnabled(true);
	        	  }
	        	  else
	        	  {
	        		  btnViewDetails.setEnabled(false);
	        	  }
	         }
	         else
	         {	        	 
				// With nothing selected, every action is disabled.
				btnCancel.setEnabled(false);
				btnReprintLabel.setEnabled(false);
				btnRecall.setEnabled(false);
				btnViewDetails.setEnabled(false);
	         }		
	   }
	   
 	  /**
 	   * An integer cell value that also carries a flag telling the sterile renderer whether to
 	   * paint the renderer's default background.
 	   */
 	  public class MyColoredInteger extends ABSColoredInteger
		{
			/**
			 * Read by MyColourIntegerCellRenderer through isDefaultColor.
			 */
			boolean useDefaultColor;

			public MyColoredInteger(long value, Color color, boolean useDefaultColor)
			{
				super(value, color);
				this.useDefaultColor = useDefaultColor;
			}

			public long getValue() 
			{
				return super.getValue();
			}

			public boolean isDefaultColor()
			{
				return useDefaultColor;
			}
			
		}
 	 
 	  /**
 	   * Paints the cell background from the row's finishing-method colour, given as a hex value.
 	   * The background is set before super renders, and a row without a colour gets the
 	   * default background.
 	   */
 	  private class MyColorCellRenderer extends DefaultTableCellRenderer
  	  {
  		   public Component getTableCellRendererComponent(JTable table, Object value,
  				  boolean isSelected, boolean hasFocus, int row, int col)
  		   {
  			  // The DTO is looked up through this panel's own table and model, not through the
  			  // table argument, so this renderer only fits this panel.
  			  DTOORPackStatusControlPacks dto = 
  	              (DTOORPackStatusControlPacks)getTableModel().getObjectAt(getTable().convertViewRowToModelRow(row));
  			  
  			  // A pack without a finishing-method colour, or a row without a DTO, falls to the
  			  // null background.
  			  if(dto != null 
  					 && dto.getFinishingMethodColor() != null)
  			  {
  				  setBackground(ABSUtil.getColorFromHexaValue(dto.getFinishingMethodColor()));
  			  }
  			  else
  			  {
  				  setBackground(null);
  			  }
  			  
  			  // DefaultTableCellRenderer keeps the background set before this call as its
  			  // unselected background, so selected rows still show the selection colour.
  			  Component comp = super.getTableCellRendererComponent(table, value,  isSelected, hasFocus, row, col);
  			  
  			   return comp;
  		   }
  	  }
  	  
  	  public JABSButton getBtnViewDetails()
  	  {
  		  // Gives callers outside the panel access to the details button that valueChanged enables
  		  // and disables.
  		  return btnViewDetails;
  	  }

		/**
		 * This setter and the ones below only store values; they take effect on the next
		 * getCollection.
		 */
		public void setIntBusinessUnitID(long intBusinessUnitID) 
		{
			this.intBusinessUnitID = intBusinessUnitID;
		}
		
		public long getIntBusinessUnitID()
		{
			return intBusinessUnitID;
		}
		
		public void setProcBusinessUnitID(long procBusinessUnitID) 
		{
			this.procBusinessUnitID = procBusinessUnitID;
		}
		
		public long getProcBusinessUnitID()
		{
			return procBusinessUnitID;
		}
		
		public void setDateType(int dateType)
		{
			this.dateType = dateType;
		}

		public int getDateType() 
		{
			return dateType;
		}

		public void setFromDate(Date fromDate) 
		{
			this.fromDate = fromDate;
		}

		public Date getFromDate() 
		{
			return fromDate;
		}

		public void setToDate(Date toDate) 
		{
			this.toDate = toDate;
		}

		public Date getToDate() 
		{
			return toDate;
		}
	   
}
