/*
 * Provides a Swing field for picking a Client, either by typing a client number or through a
 * search dialog. A typed number goes through getPersistentObjectForCode, which builds criteria,
 * asks the application server's PWB manager for at most one Client and reports the outcome in
 * message boxes. In the dialog path, addRowsInListModel fills the searchable property labels,
 * getPropertyNameForListIndex maps each label index to a property name, and
 * installDefaultforDialog and addRowsInTableModelForCondition set up and fill the result table.
 * createSelectionCriteriaFromFilters merges the configured filters (customer, activeness,
 * residents, business units) with the dialog's state. setPersistentObject and setEnabled show the
 * chosen Client and can paint the editor when that Client is inactive.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.pwb.ClientTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Search field used to select a Client
 */
public class JABSClientSearchField extends JABSExclusiveSearchField {

	/**
	 * Loaded in the constructor and read by every message and label in this class; being
	 * transient, it is excluded from Java serialization.
	 */
	private transient ABSResourceBundle res;
	/**
	 * When set, only the Clients of this Customer are searched
	 */
	private Customer customerToFilterFor = null;
	/**
	 * Reference date used by the active filters, taken again each time the selection criteria
	 * are built.
	 */
	private Date today = new Date( System.currentTimeMillis() );
	/**
	 * When true, createSelectionCriteriaFromFilters adds the condition residentsWithNoStops = "Y".
	 */
	private boolean residentsFilter = false;
	/**
	 * Editor background used by setColorUponActive for a Client that is not active at
	 * dateForClientActiveness.
	 */
	private Color COLOR_INACTIVECLIENT = ABSStyleProperties.NEW_RED_COLOR;
	private boolean changeColorWhenInactive = false;
	/**
	 * Reference date for the inactive colouring; while it is null, the Client is always treated as
	 * active and keeps the default colours.
	 */
	private Date dateForClientActiveness;
	/**
	 * When true, the criteria keep only the dateActive condition against today and drop any
	 * dateInactive condition.
	 */
	private boolean filterForActiveAllowInactive;
	/**
	 * Business-unit ID for the filter; values of zero or below, such as the default -1, add no
	 * condition.
	 */
	private long filterForProcessingOrInvoiceingOrInternalBU = -1;
	private long filterForProcessingOrInvoiceingBU = -1;
	/**
	 * Controls whether the server's warning text is appended to the "not found" message in
	 * getPersistentObjectForCode.
	 */
	private boolean showWarningReasonMessage = true;

	/**
	 * Costructeur par defaut
	 */
	public JABSClientSearchField() {
		super();

		// The bundle must be loaded before the three following calls, which read their texts from
		// it.
		res = ABSResourceBundle.getBundle( "Client_Res" );
		setErrorMessageNotFound( res.getString( "Client_not_found_" ) );
		setTitle( res.getString( "Find_Client" ) );
		setFaddingLabelText( getTitle() );

		// Both inherited filters are on by default, so a new field searches only active Clients
		// within the business-unit filter.
		setFilterForBusinessUnit( true );
		setFilterForActive( true );

	}

	public void setDateForClientActiveness( Date dateForClientActiveness ) {
		this.dateForClientActiveness = dateForClientActiveness;
	}

	public void setChangeColorWhenInactive( boolean changeColorWhenInactive ) {
		this.changeColorWhenInactive = changeColorWhenInactive;
	}

	public void setCustomerToFilterFor( Customer customerToFilterFor ) {
		this.customerToFilterFor = customerToFilterFor;
	}

	public Customer getCustomerToFilterFor() {
		return customerToFilterFor;
	}

	/**
	 *Set the filter for resident cutomers
	 * @param residentsfilter boolean
	 */
	public void setNoResidentsWithStopsFilter( boolean residentsfilter ) {
		this.residentsFilter = residentsfilter;
	}

	/**
	 * Retrieves the Client with the given client number, or null if none is found
	 *
	 * @param     clientNumber The client number as typed by the user
	 */
	public PersistentObject getPersistentObjectForCode( String clientNumber ) {
		// Blank or whitespace-only input clears the selection without a server call.
		if ( clientNumber.trim().equals( "" ) ) {
			return null;
		}

		ArrayList collection = null; // The retrieved collection
		try {
			SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();
			// Long.valueOf throws NumberFormatException for non-numeric input such as "12a", and
			// that case is handled by the matching catch below.
			sc.addConditionWithDeletePrevious( "clientNumber", 1, Long.valueOf( clientNumber.trim() ), 9 );
			// Forces the customer condition to the configured customer, overriding any customer
			// the filter criteria may have chosen.
			if ( customerToFilterFor != null ) {
				sc.addConditionWithDeletePrevious( "customer", 1, customerToFilterFor.getID(), 9 );
			}
			// Limits the result to the first row, since one client number should identify at most
			// one Client.
			sc.setBeginRow( 1 );
			sc.setEndRow( 1 );

			collection = ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll( sc, Client.class );
		} catch ( ServerArchipelException sae ) {
			// A WarningException is shown to the user, while other server errors go to
			// ExceptionHandler; in both cases focus returns to the editor text field so the number
			// can be corrected.
			if ( sae instanceof WarningException )
				JOptionPane.showMessageDialog( this, res.getString( "Client_not_found_1" ) + ( showWarningReasonMessage ? sae.getMessage() : "" ), res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
			else
				ExceptionHandler.handle( sae );
			( ( JABSTextField ) this.getEditor().getEditorComponent() ).grabFocus();
			return null;
		} catch ( NumberFormatException ex ) {
			JOptionPane.showMessageDialog( this, res.getString( "msgErrorIncorrectInput" ) + " " + clientNumber.trim(), res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
			return null;
				   /* la gestion "NumberFormatException" est faite pour que donner
					  comme input une lettre ou une chaine ne fasse pas planter abs
					   en essayant d'arriver à un Long */
		} catch ( Exception ex ) {
			ExceptionHandler.handle( ex );
			return null;
		}

		// An inactive Client is still returned; the user only gets a warning. For example, a
		// dateInactive of yesterday compares below the current time, so the warning is shown and
		// the Client is selected anyway.
		if ( collection != null && collection.size() != 0 ) {
			if ( ( ( Client ) collection.get( 0 ) ).getDateInactive() != null && ABSUtil.compareSQLDates( ( ( Client ) collection.get( 0 ) ).getDateInactive(), new java.util.Date( System.currentTimeMillis() ) ) < 0 ) {
				JOptionPane.showMessageDialog( this, res.getString( "Client_not_found_1" ) + "\n - " + res.getString( "msgClientInactive" ) + " " + ( ( Client ) collection.get( 0 ) ).getDateInactive(), res.getString( "Warning" ), JOptionPane.WARNING_MESSAGE );
			}
			return ( Client ) collection.get( 0 );
		}

		return null;
	}

	public void setShowWarningReasonMessage( boolean showWarningReasonMessage ) {
		this.showWarningReasonMessage = showWarningReasonMessage;
	}

	/**
	 * An active Client gets the normal colour for the search field's enabled state, and an
	 * inactive one gets COLOR_INACTIVECLIENT.
	 */
	protected void setColorUponActive( boolean stillActive ) {
		if ( stillActive ) {
			setDefaultColor( searchField.isEnabled() );
		} else {
			setEditorBackgroundColor( COLOR_INACTIVECLIENT );
		}
	}

	/**
	 * bgColor and bgColorDisabled are inherited colours for the enabled and disabled editor.
	 */
	public void setDefaultColor( boolean enabled ) {
		if ( !enabled ) {
			setEditorBackgroundColor( this.bgColorDisabled );
		} else {
			setEditorBackgroundColor( this.bgColor );
		}
	}

	/**
	 * @param enabled The new enabled value
	 */
	public void setEnabled( boolean enabled ) {
		super.setEnabled( enabled );
		// The default colour is set first so the inactive colour applied next can override it; in
		// the reverse order the red would be lost.
		setDefaultColor( enabled );
		if ( changeColorWhenInactive ) {
			// A missing Client or a missing reference date counts as active, so no red is shown.
			Client c = ( Client ) po;
			setColorUponActive( dateForClientActiveness == null || c == null || c.isStillActive( dateForClientActiveness ) );
		}
	}

	/**
	 * Set the persistent object at runtime
	 */
	public void setPersistentObject( PersistentObject po ) {
		// The object is stored before the display is updated, so the rest of the class reads the
		// new selection from po.
		this.po = po;

		Client c = ( Client ) po;
		if ( po == null ) {
			setDisplayedCode( null );
			setDisplayedDescription( null );
		} else {
			setDisplayedCode( String.valueOf( c.getClientNumber() ) );
			setDisplayedDescription( c.getName() );
		}
		( ( JABSSearchField.ABSSearchControlEditor ) editor ).setItemFocusLost();
		// Re-evaluated on every selection, so choosing an active Client after an inactive one
		// restores the default colour.
		if ( changeColorWhenInactive ) {
			setColorUponActive( dateForClientActiveness == null || c == null || c.isStillActive( dateForClientActiveness ) );
		}
	}

	/**
	 * Returns the name of the property from a particular index in the JList
	 */
	public String getPropertyNameForListIndex( int selectionCriteriaRow ) {
		// Indices must match the order of the labels added in addRowsInListModel: 0 Search_Name, 1
		// Full_Name, 2 Number, 3 Admin_Number, 4 Room_Number. Any other index throws
		// IllegalArgumentException with the index appended to the message.
		switch ( selectionCriteriaRow ) {
			case 0:
				return "searchName";
			case 1:
				return "name";
			case 2:
				return "clientNumber";
			case 3:
				return "adminNumber";
			case 4:
				return "departmentRoom";
			default:
				throw new IllegalArgumentException( res.getString( "Client_search_field" ) + selectionCriteriaRow );
		}
	}

	/**
	 * Creates the table model for the search results
	 */
	public void initTableModel() {
		tblSearchResultsModel = new ClientTableModelForSearch( true );
	}

	/**
	 * To override: return here to create a JABSSearchField class in a dialog
	 */
	public JABSSearchDialog createDialog() {
		return new JABSClientSearchDialog( this, createDummyFrame() );
	}

	/**
	 * Returns the default columns
	 */
	private TableColumnModel getDefaultColumns() {
		// Each TableColumn takes a model index and a width. Model column 6 is shown first at 75
		// pixels, followed by columns 0 to 5.
		DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel(); // Columns
		tcmDefault.addColumn( new TableColumn( 6, 75 ) );
		tcmDefault.addColumn( new TableColumn( 0, 75 ) );
		tcmDefault.addColumn( new TableColumn( 1, 90 ) );
		tcmDefault.addColumn( new TableColumn( 2, 150 ) );
		tcmDefault.addColumn( new TableColumn( 3, 50 ) );
		tcmDefault.addColumn( new TableColumn( 4, 60 ) );
		tcmDefault.addColumn( new TableColumn( 5, 75 ) );
		return tcmDefault;
	}

	/**
	 * Initalize the installation of the JTable in a dialog
	 */
	public void installDefaultforDialog() {
		if ( tblSearchResultsModel != null ) {
			tblSearchResults.setModel( tblSearchResultsModel );
			tableSorter = ( ABSTableSorter ) tblSearchResults.getModel();
			// A saved layout is used when the dialog has one. If reading it fails, the defaults
			// are applied and the saved layout is deleted so it is not tried again.
			if ( ( ( JABSSearchDialog ) dialog ).getGridInfo() == null ) {
				tableColumnModel = getDefaultColumns();
				tblSearchResults.setColumnModel( tableColumnModel );
			} else {
				try {
					tableColumnModel = ( ( JABSSearchDialog ) dialog ).getGridInfo().getTableColumnModel( tblSearchResultsModel.getColumnCount() );
					tblSearchResults.setColumnModel( tableColumnModel );
				} catch ( Exception e ) {
					tableColumnModel = getDefaultColumns();
					tblSearchResults.setColumnModel( tableColumnModel );
					dialog.deleteSavedGridInfo();
				}
			}
		}
		// The table is then rebuilt from the chosen model and column model, and its model is cast
		// to ABSTableSorter to obtain the sorter.
		tblSearchResults = new JABSTable( tblSearchResultsModel, tableColumnModel );
		tableSorter = ( ABSTableSorter ) tblSearchResults.getModel();
	}

	/**
	 * Searches the DB and sets the DataArray of the array
	 */
	public void addRowsInTableModelForCondition( CallbackObject callback, SelectionCriteria sc ) throws Exception {
		// The server result replaces the table's data array for the given criteria.
		setDataArrayNoRemoteDataContainer( ProxyAppServer.getInstance().getPWBMgr().genericDynamicGetAll( sc, Client.class ) );
	}

	/**
	 * Initalize the installation of the JList in a dialog
	 * Les proprietés dans la liste des filtres permettant la recherche
	 * dans l'écran de recherche
	 * L'indexe doit être le même que la fonction que doit être attribuée à la proriété
	 * par la function "getPropertyNameForListIndex"
	 */
	public void addRowsInListModel() {
		try {
			// Clearing the list first keeps repeated calls from adding duplicate entries.
			columnSelectionModel.removeAllElements();
			columnSelectionModel.addElement( res.getString( "Search_Name" ) );
			columnSelectionModel.addElement( res.getString( "Full_Name" ) );
			columnSelectionModel.addElement( res.getString( "Number" ) ); // On veut chercher sur le Client Number
			columnSelectionModel.addElement( res.getString( "Admin_Number" ) );
			columnSelectionModel.addElement( res.getString( "Room_Number" ) );
		} catch ( Exception e ) {
			ExceptionHandler.handle( e );
		}
	}

	/**
	 * Returns the conditions based on the filtered shown (called when opening the dialog)
	 */
	public SelectionCriteria createSelectionCriteriaFromFilters() {
		SelectionCriteria sc;
		today = new Date( System.currentTimeMillis() );
		// Starts either from empty criteria or from makeCopy() of the additional criteria, and the
		// conditions below are added to that object.
		if ( getAdditionalSelectionCriteria() == null )
			sc = new SelectionCriteria();
		else
			sc = ( SelectionCriteria ) getAdditionalSelectionCriteria().makeCopy();
		Customer customer = customerToFilterFor;
		boolean applyCustomerFilter = customer != null;
		boolean activeFilter = isFilterForActive();
		boolean activeClientAllowInactiveFilter = isFilterForActiveAllowInactive();
		// Once a dialog exists, its checkbox decides whether the customer filter applies. The
		// dialog's customer is used only when none is configured or the IDs match: with customer 7
		// configured and 9 chosen in the dialog, 7 is kept. The dialog's active checkbox counts
		// only while the dialog is visible.
		if ( dialog != null ) {
			JABSClientSearchDialog dlg = ( JABSClientSearchDialog ) dialog;
			applyCustomerFilter = dlg.isFilterForCustomer();
			if ( customerToFilterFor == null || ( ( dlg.getCustomerFilter() != null && dlg.getCustomerFilter().getID() == customerToFilterFor.getID() ) ) ) {
				customer = dlg.getCustomerFilter();
			}
			if ( dialog.isVisible() ) {
				activeFilter = dlg.isFilterForActive();
			}
		}

		if ( applyCustomerFilter ) {
			sc.addConditionWithDeletePrevious( "customer", 1, customer.getID(), 9 );
		}

		// Existing date conditions are removed first, then dateActive is set with operator code 5
		// and dateInactive with operator code 4, both against today.
		if ( activeFilter ) {
			if ( sc != null && sc.getConditionForField( "dateActive" ) != null )
				sc.removeCondition( sc.getConditionForField( "dateActive" ) );
			if ( sc != null && sc.getConditionForField( "dateInactive" ) != null )
				sc.removeCondition( sc.getConditionForField( "dateInactive" ) );
			sc.addConditionWithDeletePrevious( "dateActive", 5, today, 9 );
			sc.addConditionWithDeletePrevious( "dateInactive", 4, today, 9 );

		}
		// This block runs after the active filter, so when both flags are set, only the dateActive
		// condition remains.
		if ( activeClientAllowInactiveFilter ) {
			if ( sc != null && sc.getConditionForField( "dateActive" ) != null )
				sc.removeCondition( sc.getConditionForField( "dateActive" ) );
			if ( sc != null && sc.getConditionForField( "dateInactive" ) != null )
				sc.removeCondition( sc.getConditionForField( "dateInactive" ) );
			sc.addConditionWithDeletePrevious( "dateActive", 5, today, 9 );

		}
		if ( residentsFilter )
			sc.addConditionWithDeletePrevious( "residentsWithNoStops", 1, "Y", 9 );

		// Only positive business-unit IDs add a condition, using operator code 2.
		if ( filterForProcessingOrInvoiceingBU > 0 )
			sc.addConditionWithDeletePrevious( "FILTERFORPROCESSINGORINVOICEINGBU", 2, filterForProcessingOrInvoiceingBU, 9 );

		if ( filterForProcessingOrInvoiceingOrInternalBU > 0 )
			sc.addConditionWithDeletePrevious( "FILTERFORPROCESSINGORINVOICEINGORINTERNALBU", 2, filterForProcessingOrInvoiceingOrInternalBU, 9 );

		return sc;
	}

	public void setFilterForActiveAllowInactive( boolean filterForActiveAllowInactive ) {
		this.filterForActiveAllowInactive = filterForActiveAllowInactive;
	}

	public boolean isFilterForActiveAllowInactive() {
		return filterForActiveAllowInactive;
	}

	public void setFilterForProcessingOrInvoiceingOrInternalBU( long filterForProcessingOrInvoiceingOrInternalBU ) {
		this.filterForProcessingOrInvoiceingOrInternalBU = filterForProcessingOrInvoiceingOrInternalBU;
	}

	public long getFilterForProcessingOrInvoiceingOrInternalBU() {
		return filterForProcessingOrInvoiceingOrInternalBU;
	}

	public void setFilterForProcessingOrInvoiceingBU( long filterForProcessingOrInvoiceingBU ) {
		this.filterForProcessingOrInvoiceingBU = filterForProcessingOrInvoiceingBU;
	}

	public long getFilterForProcessingOrInvoiceingBU() {
		return filterForProcessingOrInvoiceingBU;
	}
}
