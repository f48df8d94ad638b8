/*
 * Shows the outscanned delivery scans of one customer in a multi-selectable table and starts
 * follow-up work on the selected rows: a completeness check, container stickers, address stickers
 * and delivery note generation. The header panel holds a customer search field and, when scanning
 * by route, an "all / until date" radio group with a route date field. Changes in these controls
 * call fireSelectionChanged to reload the grid. Toolbar buttons are built in
 * getButtonsToolBarSpecial, and refreshToolbar enables them from the row count, the selection, the
 * access level and whether a completeness dialog is open. The constructor reads res after super
 * returns, and res is assigned in createHeaderPanel and getButtonsToolBarSpecial.
 */
package obvatia.forms.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dto.DTOBatchDeliveryNote;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.models.scan.CustomerDeliveryScanTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Delivery notes made out of outscanned containers
 */

public class CustomerDeliveryScanTableOld extends BatchDeliveryNoteAbstractTable
{
    /**
     * Not serialized with the panel; assigned in both createHeaderPanel and
     * getButtonsToolBarSpecial rather than at declaration.
     */
    private transient ABSResourceBundle res;
    private JABSButton btnCompleteness;
    private JABSButton btnContainerSticker;
    private JABSButton btnGenerateDeliveryNotes;
    private JABSButton btnMarkAll;
    private JABSButton btnUnMarkAll;
    /**
     * Created only when isScanByRoute() is true; value 1 means all scans and value 2 means scans
     * up to the date in txtRouteDate.
     */
    private ABSRBBtnGroup rbAll;
    /**
     * Like rbAll, this exists only in route mode, so every reader checks isScanByRoute() first or
     * is a listener added in route mode.
     */
    private JABSDateFieldDelivery txtRouteDate;
    private JABSCustomerSearchField srfCustomer;
    private JABSButton btnPrintAddressSticker;
    private AbstractAction actionCompleteness = null;
    /**
     * Non-null while a completeness dialog is open; refreshToolbar leaves the completeness button
     * disabled until the dialog's close handler sets this back to null.
     */
    private CompletnessCheckDialog completnessCheckDialog;
    private AbstractAction actionGenerateDeliveryNotes = null;
    /**
     * Only stored and returned in this class.
     */
    private long processingBusinessUnitID;
/**
 * @param parentDataEntryForm JABSPresentationObject
 */
public CustomerDeliveryScanTableOld( JABSPresentationObject parentDataEntryForm ) 
{
	super( parentDataEntryForm, 4, false, 98 );
	setTitle( res.getString( "msgOutscanned_items_not" ) );
	setDelFromDatabase( true );
	// Multiple interval selection lets mark-all, container stickers, address stickers and delivery
	// note generation act on many rows at once.
	table.setSelectionMode( javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
	setOneFaddingLabel();
}
public void actionCompletenessCheck() 
{
	try
	{
		Date date = null;
	    
		// Uses the first selected row. With no selection this throws, and the catch below shows
		// the cannotOpenComplCheck message. refreshToolbar enables the button only when exactly
		// one row is selected.
		DeliveryScan ds = (DeliveryScan)getTableModel().getObjectAt(getTable().convertViewRowToModelRow(table.getSelectedRows()[0]) );
		DTOBatchDeliveryNote dto=determineCompletnessCheckParams();
		long processingBusinessUnitId=dto.getProcessingBusinessUnitId();
		long processingPlantDepartmentId=dto.getProcessingPlantDepartmentId();
		long internalBusinessUnitId=dto.getInternalBusinessUnitId();
		long internalPlantDepartmentId=dto.getInternalPlantDepartmentId();
		int plantDepartmentSelection=dto.getPlantDepartmentSelection();
		// In route mode, "all" (value 1) asks the contract manager for the next delivery date from
		// today, and "until date" (value 2) takes the route date field. Outside route mode the
		// date passed to the dialog stays null.
		if( isScanByRoute() )
		{
		    if (rbAll.getSelectedValue()== 1)
		    {
		    	date=calculateDeliveryDate(getCustomer(),ds.getDepartmentLink().getDepartment());
		    }
			else
			{
				date = txtRouteDate.getSQLDate();
			}
			completnessCheckDialog = new CompletnessCheckDialog( MainFrame.getInstance(), "BatchDeliveryNote", 
					getCustomer(), ds.getDepartmentLink().getDepartment(), null, false, true, false, date, true, false, null, 0,
					processingBusinessUnitId,processingPlantDepartmentId,internalBusinessUnitId,internalPlantDepartmentId,true,plantDepartmentSelection )
			{
				protected void processWindowEvent( WindowEvent e )
				{
					// On close, the base class is told, the field is cleared so refreshToolbar may
					// enable the completeness button again, and the toolbar is refreshed, in that
					// order.
					if ( e.getID() == WindowEvent.WINDOW_CLOSED )
					{
						CustomerDeliveryScanTableOld.this.dialogClosed();
						CustomerDeliveryScanTableOld.this.completnessCheckDialog = null;
						CustomerDeliveryScanTableOld.this.refreshToolbar();
					}
				
					super.processWindowEvent( e );
					// The default font is reset after every window event the dialog handles, not
					// only after closing.
					ABSSettings.setDefaultFont();
				}
				public void setOnlyDeliveryDays( boolean onlyDeliveryDays )
				{
					// The argument is ignored, so this dialog always restricts to delivery days.
					super.setOnlyDeliveryDays( true ); //only deliveryDays for BatchDeliveryNoteForm
				}
			};
			dialogOpened();
		}
		else
		{
			completnessCheckDialog = new CompletnessCheckDialog( MainFrame.getInstance(), null,
					  getCustomer(), ds.getDepartmentLink().getDepartment(), null, false, true, false, date, true, false, null, 0,
					  processingBusinessUnitId,processingPlantDepartmentId,internalBusinessUnitId,internalPlantDepartmentId,true,plantDepartmentSelection )
			{
				protected void processWindowEvent( WindowEvent e )
				{
					if ( e.getID() == WindowEvent.WINDOW_CLOSED )
					{
						CustomerDeliveryScanTableOld.this.dialogClosed();
						CustomerDeliveryScanTableOld.this.completnessCheckDialog = null;
						CustomerDeliveryScanTableOld.this.refreshToolbar();
					}
				
					super.processWindowEvent( e );
					ABSSettings.setDefaultFont();
				}
			};
			dialogOpened();
		}
		// Disabled while the dialog is open. Any refreshToolbar call before the dialog closes
		// keeps it disabled because completnessCheckDialog is non-null.
		btnCompleteness.setEnabled(false);
	}
	catch( Exception ex )
	{
		ExceptionHandler.handleWithDialog( ex, res.getString("cannotOpenComplCheck") );
	}
}
protected void createHeaderPanel() 
{
	headerPanel = null;
	res = ABSResourceBundle.getBundle( "BatchDeliveryNote_Res" );
	JLabel lblCustomer = new JLabel();
	lblCustomer.setText( res.getString( "lblCustomer_Text" ) );
	srfCustomer = new JABSCustomerSearchField(  );
	// The filter type depends on hasInternalCalc(); -1 is the same id
	// setProcessingBusinessUnitFilter uses for a null business unit.
	if(hasInternalCalc())
	{
		srfCustomer.setFilterCustActivitiesProcessingBU( -1 );
		srfCustomer.setFilterCustActivitiesInternalProcessBU( -1 );
	}
	else
	{
		srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU( -1 );
	}
	srfCustomer.setDisplayOneColumn( false );
	srfCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
	srfCustomer.addActionListener(
		new ActionListener()
	{
		public void actionPerformed( ActionEvent e )
		{
			Customer cust = srfCustomer.getSelectedCustomer();
			// Reacts only to a real change. A null selection counts as id -1, and a null current
			// customer always counts as a change. Example: current customer id 5 and the user
			// picks id 5 again, so nothing is reloaded.
			if( getCustomer() == null || getCustomer().getID() != (cust == null? -1: cust.getID()) )
			{ // just fire change
				setCustomer( cust );
				fireSelectionChanged();
				srfCustomer.setFiringActionEvent( false ); // for next ENTER
				srfCustomer.setEnabled( true );
				
				// Keeps the route date field's customer in step with the search field before focus
				// moves back to the panel.
				refreshCustomerOnDeliveryDateField();
				requestFocus();
			} // end if actual customer changed
		} // end actionPerformed
	} );
	lblCustomer.setLabelFor( srfCustomer );
	srfCustomer.setShowInstructions( true, "BatchDeliveryNote" );
	srfCustomer.getAccessibleContext().setAccessibleName( res.getString( "lblCustomer_Text" ) );
	headerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
	headerPanel.add( lblCustomer );
	headerPanel.add( srfCustomer );
	
	if( isScanByRoute() )
	{
		rbAll = new AllRBBtnGroup().createABSRBBtnGroup();
		// Starts in "until date" mode. The change listener is added afterwards, so this initial
		// choice does not run it.
		rbAll.setSelectedValue( 2 );
		rbAll.addPropertyChangeListener( new AllChangeListener() );
		
		txtRouteDate = new JABSDateFieldDelivery();
		txtRouteDate.setGarmentVisitDaysOnly(true);
		// A date change reloads the grid only in "until date" mode; in "all" mode the field is
		// disabled and cleared by AllChangeListener.
		txtRouteDate.addDateChangeListener(new DateChangeListener() {
			 public void dateChanged(DateChangeEvent event)
			 {
				 if(rbAll.getSelectedValue() == 2)
					 fireSelectionChanged();
			 }
		});
		// Only the two option buttons and the date field are added; the radio group object itself
		// is not a component here.
		headerPanel.add( rbAll.getRBButton( 1 ) );
		headerPanel.add( rbAll.getRBButton( 2 ) );
		headerPanel.add( txtRouteDate );
	}
}
private void refreshCustomerOnDeliveryDateField()
{
	Customer cust = srfCustomer.getSelectedCustomer();
	if( isScanByRoute() )
	{
		if( cust == null )
		{
			// With no customer, the date field gets -1 as its customer id.
			txtRouteDate.setCustomerID( -1 );
		}
		else if( isScanByRoute() )
		{
			txtRouteDate.setCustomerID( cust.getID() );
		}
	}
}
/**
 * @return the "until" route date when it is selected, otherwise null
 */
protected Date getSelectedDate()
{
	// Null unless in route mode with "until date" chosen, so callers treat null as "no date
	// limit".
	Date untilRouteDate = null;
	if( isScanByRoute() && rbAll.getSelectedValue() == 2 )
	{
		untilRouteDate = txtRouteDate.getSQLDate();
	}
	return untilRouteDate;
}
private class AllRBBtnGroup extends ABSRBBtnGroupModel
{
	AllRBBtnGroup()
	{
		// Index 0 holds value 1 ("all") and index 1 holds value 2 ("until date"); the listeners
		// and date checks in this class compare against these values.
		optionValues = new int[2];
		optionText = new String[2];

		optionValues[0] = 1;
		optionText[0] = res.getString( "lblAll" );

		optionValues[1] = 2;
		optionText[1] = res.getString( "All_UntilDate" );
	}
}
private class AllChangeListener implements PropertyChangeListener
{
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Switching to "all" disables and clears the date and reloads at once. Switching to "until
		// date" enables the field and sets today, but does not call fireSelectionChanged itself;
		// any reload then depends on the date field's change listener.
		if( rbAll.getSelectedValue() == 1 )
		{
			txtRouteDate.setEnabled( false );
			txtRouteDate.setDate( null );
			fireSelectionChanged();
		}
		else
		{
			txtRouteDate.setEnabled( true );
			txtRouteDate.setDate( new Date( System.currentTimeMillis() ) );
		}
	} // end propertyChange
}
public void deleteRecord( long id ) throws Exception { }
/**
 * @return java.util.ArrayList
 */
protected  ArrayList  getButtonsToolBarSpecial() 
{
	// The bundle is loaded here too, so building the toolbar does not depend on createHeaderPanel
	// having run first.
	res = ABSResourceBundle.getBundle( "BatchDeliveryNote_Res" );
	ArrayList list = super.getButtonsToolBarSpecial();
	if( list == null ) 
	{
		list = new ArrayList();
	}
	btnCompleteness = new JABSButton( true );
	btnCompleteness.setText( "F4 " + res.getString( "btnCompleteness" ) );
	btnCompleteness.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/completeness.gif" ) );

	actionCompleteness = new CompletenessAction();
	// F4 is linked to the same action as the button click.
	linkActionToButton(actionCompleteness,btnCompleteness,javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
	list.add( btnCompleteness );
	
	btnContainerSticker = new JABSButton( true );
	btnContainerSticker.setText( "F6 " + res.getString( "btnContainerSticker" ) );
	btnContainerSticker.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/printgrid.gif" ) );

	AbstractAction actionContainerSticker = 
		new AbstractAction( "containerSticker" )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Prints stickers once per selected row. The route id comes from the scan's first
				// route control, or -1 when there is none. A customer must be selected in the
				// search field, since its id is read for every row.
				int[] selected = table.getSelectedRows();
				for(int i=0; i < selected.length; i++)
				{
					DeliveryScan ds = (DeliveryScan)getTableModel().getObjectAt( 
							getTable().convertViewRowToModelRow(selected[i]));
					if(ds != null)
					{
						((JBatchDeliveryNote)getParentPresentationObject()).printContainerStickers(
							(ds.getAllRouteControls()!=null&&ds.getAllRouteControls().size()>0&& 
							(RouteControl)ds.getAllRouteControls().get(0)!=null)?
							((RouteControl)ds.getAllRouteControls().get(0)).getRoute().getID():-1
							,
							ds.getDistributionPointLink().getID(),
							ds.getDistributionPointLink().getDeliveryPoint().getID(),
							srfCustomer.getSelectedCustomer().getID(),
							ds.getCalculatedPlannedDeliveryDate(),

							((JBatchDeliveryNote)getParentPresentationObject()).getContainerStickersNo()
						); 
					}
				}
			}
		};
	// The action is always linked to F6, but the button is put on the toolbar only when the
	// workstation setting for container stickers is on.
	linkActionToButton(actionContainerSticker,btnContainerSticker,javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));
	if(ABSSettings.getWorkstationSettings().isPrintContainerSticker())
	{
		list.add(btnContainerSticker);
	}
	btnGenerateDeliveryNotes = new JABSButton( true );
	btnGenerateDeliveryNotes.setTABTraverseable( false );
	btnGenerateDeliveryNotes.setText("F8 " + res.getString( "btnMakeDelNote_Text" ) );
	btnGenerateDeliveryNotes.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/Process.gif" ) );
	btnGenerateDeliveryNotes.setToolTipText( res.getString( "btnMakeDelNote_Text" ) );
	// Starts disabled; refreshToolbar enables it once the grid has rows and access is not
	// read-only.
	btnGenerateDeliveryNotes.setEnabled( false );
	actionGenerateDeliveryNotes = new GenerateDeliveryNotes();
	linkActionToButton(actionGenerateDeliveryNotes,btnGenerateDeliveryNotes,javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
	list.add( btnGenerateDeliveryNotes );
	
	btnMarkAll = new JABSButton( true );
	btnMarkAll.setText( res.getString( "btnMarkAll_Text" ) );
	btnMarkAll.setToolTipText(  res.getString( "btnMarkAll_ToolTipText" ) );
	btnMarkAll.setTABTraverseable( false );
	btnMarkAll.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/selectall.gif" ) );
	javax.swing.AbstractAction markAllAction =
    new javax.swing.AbstractAction( "markall" )
	{
		public void actionPerformed( java.awt.event.ActionEvent e )
		{ 
			actionMarkAll();
		} // end actionPerformed
	};
    // Ctrl+A is registered in the window-wide input map, and the click listener calls the same
    // actionMarkAll.
    btnMarkAll.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( javax.swing.KeyStroke.getKeyStroke( KeyEvent.VK_A, InputEvent.CTRL_MASK, true ), "markall" );
	btnMarkAll.getActionMap().put( markAllAction.getValue( Action.NAME ), markAllAction );
	btnMarkAll.addActionListener( new ActionListener()
	{
		public void actionPerformed( ActionEvent e )
		{
			actionMarkAll();
		}
	} );
	list.add( btnMarkAll );
	
	btnUnMarkAll = new JABSButton( true );
	btnUnMarkAll.setText( res.getString( "btnUnMarkAll_Text" ) );
	btnUnMarkAll.setToolTipText(  res.getString( "btnUnMarkAll_ToolTipText" ) );

	btnUnMarkAll.setTABTraverseable( false );
	btnUnMarkAll.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/deselectall.gif" ) );
	
	javax.swing.AbstractAction unmarkAllAction = new javax.swing.AbstractAction( "unmarkall" )
	{
		public void actionPerformed( java.awt.event.ActionEvent e )
		{ 
			actionUnMarkAll();
		} // end actionPerformed
	};
    // Ctrl+U works the same way for unmarking, through the window-wide input map plus a click
    // listener.
    btnUnMarkAll.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( javax.swing.KeyStroke.getKeyStroke( KeyEvent.VK_U, InputEvent.CTRL_MASK, true ), "unmarkall" );
	btnUnMarkAll.getActionMap().put( unmarkAllAction.getValue( Action.NAME ), unmarkAllAction );
	btnUnMarkAll.addActionListener( new ActionListener()
	{
		public void actionPerformed( ActionEvent e )
		{
			actionUnMarkAll();
		}
	} );
	list.add( btnUnMarkAll );
	
	// The module lookup may throw. The exception is handled and the list is still returned without
	// the address sticker button, which leaves btnPrintAddressSticker null; refreshToolbar
	// null-checks it for that reason.
	try
	{
		
		boolean hasModule = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTADDRESSSTICKER" );
		if( hasModule )
		{
			btnPrintAddressSticker = new JABSButton( true );
			btnPrintAddressSticker.setTABTraverseable( false );
			btnPrintAddressSticker.setText( res.getString( "btnPrintAddressSticker" ) );
			btnPrintAddressSticker.setToolTipText( res.getString( "btnPrintAddressSticker_Tooltip" ) );
			btnPrintAddressSticker.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/printreport.gif" ) );
			btnPrintAddressSticker.setEnabled( true );
			
			PrintCustomerAddressStickerAction printCustomerAddressStickerAction = new PrintCustomerAddressStickerAction() ;
			linkActionToButton( printCustomerAddressStickerAction, btnPrintAddressSticker, KeyStroke.getKeyStroke( KeyEvent.VK_F12, 0, true ) );
			
			list.add( btnPrintAddressSticker );
		}		
	}
	catch( Exception e )
	{
		ExceptionHandler.handle( e );
	}
	return list;
}
protected DataEntryFormIC createDataEntryDialog() throws Exception
{
	// The dialog works on this panel's own tableModel.
	return new BatchDeliveryNoteAbstractTable.DeliveryScanDialog( getAccessLevel(), tableModel );
}
/**
 * @return obvatia.swing.table.IABSTableModel
 */
protected IABSTableModel initTableModel() 
{
	return new CustomerDeliveryScanTableModel();
}
/**
 * @return javax.swing.table.TableColumnModel
 */
protected TableColumnModel initTableColumnModel() 
{
	TableColumnModel tcm = new DefaultTableColumnModel();
	// Five columns for model indices 0 to 4, each with its preferred width in pixels.
	tcm.addColumn( new TableColumn( 0, 110 ) );
	tcm.addColumn( new TableColumn( 1, 235 ) );
	tcm.addColumn( new TableColumn( 2, 75 ) );
	tcm.addColumn( new TableColumn( 3, 135 ) );
	tcm.addColumn( new TableColumn( 4, 50 ) );
	return tcm;
}
public boolean isColumnSuposeToShow( int columnIndex )
{
	// Column 12 shows for outscan-without-delivery or EUT customers, column 14 only for EUT
	// customers, and all other columns are decided by the superclass.
	if( columnIndex == 12 )
	{
		return hasOutScanNoDelivery() || isCustomerEUT();
	}
	if( columnIndex == 14  )
	{
		return  isCustomerEUT();
	}	

	return super.isColumnSuposeToShow( columnIndex );
}
protected class CompletenessAction extends AbstractAction
{
	public void actionPerformed( ActionEvent e )
	{
		actionCompletenessCheck();
	}
}
protected class GenerateDeliveryNotes extends AbstractAction
{
	public void actionPerformed( ActionEvent e )
	{
		generateDeliveryNotes();
	}
}
protected void generateDeliveryNotes() 
{
	// With no selected rows the method does nothing and no dialog opens.
	int[] selected = table.getSelectedRows();
  	if(selected.length>0){
	// Maps each customer link to its distinct planned delivery dates among the selected scans.
	HashMap<CustomerLink, ArrayList<Date>> customers=new HashMap<CustomerLink, ArrayList<Date>>();
	CustomerLink customer=null;
	Date dsPlannedDelDate=null;
	ArrayList departments = new ArrayList();
	ArrayList distributionPoints = new ArrayList();
	ArrayList routecontrols = new ArrayList();
	Date deliveryScansReferenceDate = null;
	Date deliveryDate = null;
	
	// A reference date is passed to the dialog only in route mode with "until date" chosen.
	if(isScanByRoute() && rbAll.getSelectedValue() == 2)
	{
		deliveryScansReferenceDate = txtRouteDate.getSQLDate();
	}
		for( int i = 0; i < selected.length; i++ )
		{
			DeliveryScan ds = (DeliveryScan)getTableModel().getObjectAt( 
				getTable().convertViewRowToModelRow(selected[i]));
			if(ds != null)
			{
				customer=ds.getCustomerLink();
				dsPlannedDelDate=ds.getCalculatedPlannedDeliveryDate();
				// one common delivery date only when all selected scans share it
				if( customers.size() == 0 )
				{
					// The first non-null scan sets the candidate date. Example: planned dates
					// 10th, 10th, 11th keep the 10th after two scans, and the third sets
					// deliveryDate to null.
					deliveryDate = dsPlannedDelDate;
				}
				else if( ABSUtil.compareSQLDates( deliveryDate, dsPlannedDelDate ) != 0 ) 
				{
					deliveryDate = null;
				}				
				if(customers.get( customer)==null)
				{
					customers.put(customer,(ArrayList)Stream.of(dsPlannedDelDate).collect(Collectors.toList()));
				}
				else if(!customers.get(customer).contains(dsPlannedDelDate))
				{
					customers.get(customer).add(dsPlannedDelDate);
				}	
				// One entry per scan, duplicates included, in selection order.
				departments.add(ds.getDepartmentLink());
				distributionPoints.add(ds.getDistributionPointLink());

				if ( ds.getDistributionPointLink() != null )
				{
					// Gives each distribution point its scan's department link before the points
					// are handed to the dialog.
					ds.getDistributionPointLink().setDepartmentLink( ds.getDepartmentLink() );
				}
			}
			// Only the first route control of each scan is considered. It is collected once, and
			// only when its id is positive.
			RouteControl routeControl = new RouteControl(-1L);
			if(ds != null && ds.getAllRouteControls()!=null&&ds.getAllRouteControls().size()>0){
			routeControl = (RouteControl)ds.getAllRouteControls().get(0);
	
				if(routeControl!=null &&routeControl.getID()>0&&!routecontrols.contains(routeControl)){
			    	routecontrols.add(routeControl);
			    }
			}
	}
	MakeDeliveryNoteDialog makeDialog=new MakeDeliveryNoteDialog(MainFrame.getInstance(),getParentPresentationObject(),
			0,distributionPoints){
		protected boolean isFromBatchDeliveryNoteDialog(){
			return true;
		}
		protected boolean useDeliveryCalendarDate()
		{
			// The dialog uses the delivery calendar date only when exactly one distribution point
			// is selected.
			if(getDistributionPoints() != null && getDistributionPoints().size() == 1)
			{
				return true;
			}
			return false;
		}		
		
	};
	makeDialog.setWithRoute( isScanByRoute() );
	// The currently selected view rows are passed so the dialog can refer back to this table.
	makeDialog.setParentTable(this, table.getSelectedRows()); 
	makeDialog.setCalledFromTab(1); 
	
	if( routecontrols.size() == 0 )
	{
		// When no scan has a usable route control, one placeholder with id -1 is passed, so the
		// list is never empty.
		routecontrols.add( new RouteControl(-1L) );
	}
	// Empty department or distribution point lists are passed as null. deliveryDate is non-null
	// only when all selected scans share one planned date.
	makeDialog.setRedisplayFields(ABSUtil.removeDuplicates(routecontrols), customers, departments != null && departments.size() > 0? departments: null, distributionPoints != null && distributionPoints.size() > 0? distributionPoints: null,deliveryDate);
	if( deliveryScansReferenceDate != null ) 
	{
		makeDialog.setDeliveryScansReferenceDate( deliveryScansReferenceDate ); 
	}
	makeDialog.setVisible(true);
  }
}
protected void makePrintAdressStickerAction()
{
	JABSPresentationObject parent = getParentPresentationObject();
	// Address stickers are offered only when the parent is a JBatchDeliveryNote; otherwise nothing
	// happens.
	if( parent instanceof JBatchDeliveryNote )
	{
		Customer cust = srfCustomer.getSelectedCustomer();
		HashSet deliveryPoints = new HashSet();
		
		int[] selectedRows = getTable().getSelectedRows();
		for( int i = 0; i < selectedRows.length; i++ )
		{
			// Collected into a HashSet, so equal delivery points from several rows are passed
			// once.
			deliveryPoints.add( ( (DeliveryScan)getTableModel().getObjectAt(
				getTable().convertViewRowToModelRow( selectedRows[i] ) ) ).getDistributionPointLink().getDeliveryPoint() );
		}
		new PrintCustomerAddressStickerForm( parent.getParentFrame(), parent.getParentDataEntryForm().getTitle(), 
			cust, deliveryPoints );
	}
}
protected class PrintCustomerAddressStickerAction extends AbstractAction
{
	public void actionPerformed( ActionEvent e )
	{
		makePrintAdressStickerAction();
	}
}
/**
 * @return java.util.ArrayList
 */
public ArrayList getHeaderForPrint() 
{
	ArrayList header = new ArrayList();
	
	// Needs a current customer, since its number and name are read without a null check.
	header.add( new ABSPrintGridHeaderRow( res.getString( "lblCustomer" ), new Long( getCustomer().getNumber() ), getCustomer().getName() ) );
	return header;
}
protected void refreshToolbar() 
{
	super.refreshToolbar();
	boolean gridFilled = tableModel.getRowCount() != 0;
	// Access level 0 is full access and level 1 is read-only.
	boolean fullAccess = getAccessLevel() == 0;
	
	btnMarkAll.setEnabled( fullAccess && gridFilled );
	btnUnMarkAll.setEnabled( fullAccess && gridFilled );
	// The completeness button is enabled only for exactly one selected row and only while no
	// completeness dialog is open.
	if( btnCompleteness != null && completnessCheckDialog == null )
	{
		btnCompleteness.setEnabled( table.getSelectedRows().length == 1 );
	}
	if(btnContainerSticker!=null){
		btnContainerSticker.setEnabled( table.getSelectedRows().length >0);
	}
	if( getTableModel().getRowCount() > 0)
	{
		
		// Modify needs exactly one selected row; generating delivery notes and address stickers
		// only need a non-empty grid.
		btnModify.setEnabled( table.getSelectedRows().length == 1);
		btnGenerateDeliveryNotes.setEnabled( true );
		if( btnPrintAddressSticker != null )
		{
			btnPrintAddressSticker.setEnabled( true );
		}
	}
	else
	{
		btnGenerateDeliveryNotes.setEnabled( false ); 		
		if( btnPrintAddressSticker != null )
		{
			btnPrintAddressSticker.setEnabled( false );
		}
	}
	
	// read-only access
	if( getAccessLevel() == 1 )
	{
		// This runs last, so read-only access overrides the enabling done above.
		btnModify.setEnabled( false );
		btnGenerateDeliveryNotes.setEnabled( false ); 
	}
}
/**
 * set this Delivery Scan Dialog to show contract from this DeliveryScan's distribution point
 * @param dialog	JDataEntryDialog
 * @param ds		DeliveryScan
 */
protected void setCurrentDeliveryScanInsideDialog( JDataEntryDialog dialog, DeliveryScan ds )
{
	// A null scan leaves the dialog unchanged.
	if( ds == null )
	{
		return;
	}

	// The route is passed only when the scan has a route control, and null otherwise. The other
	// arguments are the same in both branches.
	if( ds.getRouteControl() != null )
	{
		((JDeliveryScanOld)dialog.getPresentationObject()).setRedisplayFields(
			ds.getRouteControl().getRoute(), 
			ds.getCustomerLink(), ds.getDepartmentLink(), ds.getDistributionPointLink(), -1, getPlantDepartmentId(), ds.getDeliveryPointLink());
	}
	else
	{
		((JDeliveryScanOld)dialog.getPresentationObject()).setRedisplayFields(
			null, ds.getCustomerLink(), ds.getDepartmentLink(), ds.getDistributionPointLink(), -1, getPlantDepartmentId(), ds.getDeliveryPointLink());
	}
}
public void actionMarkAll()
{
	// Selects every row from the first to the last. The button is enabled only when the grid has
	// rows.
	table.setRowSelectionInterval( 0, tableModel.getRowCount() - 1 );
	refreshToolbar();
}
public void actionUnMarkAll()
{
	// Clears the selection, so the selection-dependent buttons are disabled.
	table.clearSelection();
	// refreshToolbar then disables the buttons that need a selection.
	refreshToolbar();
}
public Customer getSelectedCustomer()
{
	return srfCustomer.getSelectedCustomer();
}
public void setProcessingBusinessUnitID( long processingBusinessUnitID )
{
	this.processingBusinessUnitID = processingBusinessUnitID;
}
public void setProcessingBusinessUnitFilter( BusinessUnit bu )
{
	// A null business unit becomes -1, and the filter method is chosen by hasInternalCalc() the
	// same way as in createHeaderPanel.
	long id = bu == null ? -1 : bu.getID() ;
	if( !hasInternalCalc() )
	{
		srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU( id );
	}
	else
	{
		srfCustomer.setFilterCustActivitiesProcessingBU( id );
	}
	
}
public long getProcessingBusinessUnitID()
{
	return processingBusinessUnitID;
}

public void setInternalBusinessUnitFilter( BusinessUnit bu )
{
	long id = bu == null ? -1 : bu.getID() ;
	// Unlike the processing filter, this one is applied regardless of hasInternalCalc().
	srfCustomer.setFilterCustActivitiesInternalProcessBU( id );	
}
private Date calculateDeliveryDate( Customer cust, Department dept)
{
	// The date is converted to the server's long form and the result is converted back. Any
	// failure is only logged, and today's date is returned instead.
	Calendar now = Calendar.getInstance();
	Date currentDate = new Date( now.getTimeInMillis() );
	Date delDate;
	try
	{
		delDate = obvatia.util.ABSUtil.fromLongToDate( ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDateWithRouteStop
				(
				ABSUtil.fromDateToLong( currentDate ), cust.getID(), dept.getID(), 0, true,-1
				) 
		);				
	}
	catch ( Exception ex )
	{
		ExceptionHandler.handleWithLogOnly( ex, "Error" );
		return currentDate;
	}

	return delDate;
}	
}
