/*
 * Builds a Swing dialog where the user picks one customer and optional ranges for department,
 * client, product, size, finishing method, batch, delivery note, invoice and delivery date, plus
 * layout options, and then prints or previews a delivery report. initializeMainPanel creates every
 * widget, wires its listeners, lays out the grid and ends by applying defaults. From then on the
 * listeners keep the widgets consistent: each "All" checkbox turns its from/to pair off, and the
 * selection-type radio group enables only the block of fields that belongs to the chosen mode.
 * actionOk reads the widgets into plain values, rejects empty or inverted ranges, and hands
 * everything to a daemon thread that fills the report parameters and sends the report to the
 * printing engine.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps every widget as a field, because the listeners, fillDefaults and actionOk all read and
 * change the same components after they are built in initializeMainPanel.
 */
public class ReportClientDeliveryForm extends ABSReportFormSelectionDialog
{	
	/**
	 * Assigned only in initializeMainPanel, so anything that reads it, including the labels of
	 * ShowRBBtnGroup, must run after that assignment.
	 */
	ABSResourceBundle res;
	
	// Batch Selection
	JABSFaddingLabel titleBatchSelection;
	JABSFaddingLabel titleDeliveryNoteSelection;
	JABSFaddingLabel titleMiscellaneousSelection;
	JABSFaddingLabel lblProductSelections;
	
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	/**
	 * Holds the single customer the report runs for; actionOk refuses to continue while it is
	 * empty, and selecting a customer refilters the department, client and note fields.
	 */
	private JABSCustomerSearchField srfFromCustomer;
	
	JLabel lblFromDepartment;
	JLabel lblToDepartment;
	DepartmentComboBox cmbFromDepartment;
	DepartmentComboBox cmbToDepartment;
	JABSCheckBox cbAllDepartments;
	
	JLabel lblFromClient;
	JLabel lblToClient;
	JABSClientSearchField srfFromClient;
	JABSClientSearchField srfToClient;
	JABSCheckBox cbAllClients;
	
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;
	
	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	
	/**
	 * Drives which of the four selection blocks is active, through checkShowSelection, and its
	 * value is sent unchanged as the report's PARAM_SELECT.
	 */
	private ABSRBBtnGroup btnGroupShow;
	
	JLabel lblYearWeek;
	JABSSpinField sfYear;
	JABSSpinField sfWeek;
	JLabel lblFromBatch;
	JLabel lblToBatch;
	JABSBatchSearchField srfFromBatch;
	JABSBatchSearchField srfToBatch;
	JABSCheckBox cbAllBatch;
	private JLabel lblBachStatus;
	private ABSRBBtnGroup btnGroupBachStatus;
	
	private JLabel lblInvoiceStatus;
	private ABSRBBtnGroup btnGroupInvoiceStatus;
	
	JLabel lblFromNoteNumber;
	JLabel lblToNoteNumber;
	/**
	 * Enabled only while the invoice status group is on INVOICED; checkShowInvoice clears it every
	 * other time.
	 */
	JABSNumberTextField txtInvoiceNumber ;
	private JABSClientDelNoteSearchField srfFromNote;
	private JABSClientDelNoteSearchField srfToNote;
	
	JLabel lblFromDeliveryDate;
	JLabel lblToDeliveryDate;
	JABSDateField dfFromDate;
	JABSDateField dfToDate;
	JABSCheckBox cbAllDates;
	
	private JLabel lblSelectionType;
	
	private JLabel lblShowLevel;
	private ABSRBBtnGroup btnGroupShowLevel;
	
	private JLabel lblShow;
	private JABSCheckBox cbQuantityIn;
	private JABSCheckBox cbInvoicedTo;
	private JABSCheckBox cbPageBreak;
	
	JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	
	/**
	 * Static so that the static nested MyThread, which has no reference to the dialog, can still
	 * name the report file.
	 */
	private static final String reportName = "ClientDelivery.rpt";
	Customer minCustomer;
	
	public ReportClientDeliveryForm( Frame f ) throws Exception
	{
		super( f );
		// The title lookup reads res, so it depends on initializeMainPanel having assigned the
		// bundle before this line.
		setTitle(res.getString("lblTitle"));
		
	}
	/**
	 * Applies the starting state of every control and must run after all widgets exist. The order
	 * matters: each "All" checkbox is set before its action method runs, because those methods
	 * read the checkbox to decide whether to clear and disable the range fields, and the show
	 * group is set before checkShowSelection, which resets several of the same controls again for
	 * that mode.
	 */
	private void fillDefaults()
	{
		try		
		{
			// A failure while loading is passed to ExceptionHandler and only skips the rest of
			// this try block; every default after the catch is still applied.
			minCustomer = ( Customer ) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer ( false , false , 0 , false , null );
			// Starting with no customer makes the user choose one, since actionOk stops with an
			// error message while this field is empty.
			srfFromCustomer.setPersistentObject(null);
			cbAllDepartments.setSelected(true);
			cmbFromDepartment.setEnabled(false);
			cmbToDepartment.setEnabled(false);
			
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		//Clients:
		cbAllClients.setSelected(true);
		// With the checkbox already selected, this clears both client search fields and disables
		// them.
		actionAllClients();
		
		// Product Selection:
		cbAllProducts.setSelected(true);
		// Disabling also clears both product fields and runs checkProductSelection, which puts
		// size and finishing method back to "All".
		setProductSelectionEnabled(false);
		
		// Size Selection:
		cbAllSizes.setSelected(true);
		// Stays disabled until checkProductSelection finds the same product in both product
		// fields.
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);
		
		// FinishingMethod Selection:
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
		
		//Batch selections:
		sfYear.setIntValue(ABSUtil.getYearNumber(new java.sql.Date(System.currentTimeMillis())));
		sfWeek.setIntValue(ABSUtil.getWeekNumber(new java.sql.Date(System.currentTimeMillis())));
		
		cbAllBatch.setSelected(true);
		// Clears and disables both batch search fields, since "All" was just selected.
		actionAllBatch();
		
		cbAllDates.setSelected(true);
		// Clears and disables both delivery date fields, since "All" was just selected.
		actionAllDates();
		
		btnGroupInvoiceStatus.setSelectedValue(InvoiceStatusRBBtnGroup.BOTH);
		btnGroupBachStatus.setSelectedValue(BachStatusRBBtnGroup.BOTH);
		btnGroupShowLevel.setSelectedValue(ShowLevelRBBtnGroup.DELIVERY_NOTE);
		// Year/week becomes the starting selection mode; the call below then enables only the
		// year, week and batch controls.
		btnGroupShow.setSelectedValue(ShowRBBtnGroup.YEARWEEK);
		
		// Brings the enabled state of every mode-dependent control in line with the show group set
		// just above.
		checkShowSelection();
		
		//miscellaneous:
		cbQuantityIn.setSelected(true);
		cbInvoicedTo.setSelected(false);
		cbPageBreak.setSelected(true);
		
		// Both report options start checked; the user can uncheck them before pressing OK.
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}
	
	/**
	 * Radio model with three invoice-status choices; optionValues and optionText are parallel
	 * arrays, so entry i holds both the value and its label. The chosen value goes to the report
	 * unchanged as PARAM_INVOICE_STATUS. Its own bundle is loaded in a field initializer, which
	 * runs before the constructor body, so res is set when the labels are read.
	 */
	private class InvoiceStatusRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle( "ReportClientDeliveryForm_Res" );
		static final int NOT_INVOICED = 1;
		private static final int INVOICED = 2;
		private static final int BOTH = 3;
		
		InvoiceStatusRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = NOT_INVOICED;
			optionText[0] = res.getString("Not_Invoiced");
			optionValues[1] = INVOICED;
			optionText[1] = res.getString("Invoiced_Invoice");
			optionValues[2] = BOTH;
			optionText[2] = res.getString("Invoiced_All");

		}
	}
	
	/**
	 * Radio model for batch status with the same layout as the invoice group; the chosen value is
	 * sent as PARAM_BATCH_STATUS.
	 */
	private class BachStatusRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle( "ReportClientDeliveryForm_Res" );
		static final int IN_PROCESS = 1;
		private static final int CLOSED = 2;
		private static final int BOTH = 3;
		
		BachStatusRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = IN_PROCESS;
			optionText[0] = res.getString("In_Production");
			optionValues[1] = CLOSED;
			optionText[1] = res.getString("Closed");
			optionValues[2] = BOTH;
			optionText[2] = res.getString("Both");
		}
	}
	
	/**
	 * Radio model for the selection mode. It declares no bundle of its own, so res here is the
	 * dialog's field, and this group can be built only after initializeMainPanel has assigned it,
	 * which it is.
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel
	{
		static final int YEARWEEK = 1;
		private static final int NOTENUMBER = 2;
		private static final int INVOICE = 3;
		private static final int DELIVERYDATE = 4;
		
		ShowRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = YEARWEEK;
			optionText[0] = res.getString("lblYearWeek_Text");
			optionValues[1] = NOTENUMBER;
			optionText[1] = res.getString("lblFromNoteNumber_Text");
			optionValues[2] = INVOICE;
			optionText[2] = res.getString("lblInvoiceStatus_Text");
			optionValues[3] = DELIVERYDATE;
			optionText[3] = res.getString("lblFromDeliveryDate_Text");
		}	
	}
	
	/**
	 * Radio model for the report layout, one row per delivery note or a summary per product; the
	 * value is sent as PARAM_SHOW_LEVEL.
	 */
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle( "ReportClientDeliveryForm_Res" );
		static final int DELIVERY_NOTE = 1;
	    private static final int SUMMARY = 2;
		
		ShowLevelRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = DELIVERY_NOTE;
			optionText[0] = res.getString("Delivery_Note");
			optionValues[1] = SUMMARY;
			optionText[1] = res.getString("Summary_Per_Product");
		}	
	}
	/**
	 * Clears both product fields before disabling them, so a product chosen earlier cannot stay
	 * hidden in a disabled field. It then re-runs checkProductSelection, because any change of
	 * product resets the size and finishing method choices.
	 */
	private void setProductSelectionEnabled( boolean enabled )
	{
		if( !enabled )
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		srfFromProduct.setEnabled( enabled );
		srfToProduct.setEnabled( enabled );
		checkProductSelection();
	}
	/**
	 * Enabling preselects the first and last entries so that the range starts out covering the
	 * whole list; with four methods loaded, the from box gets index 0 and the to box index 3.
	 * Disabling clears both boxes first.
	 */
	private void setFinishingMethodSelectionEnabled( boolean enabled )
	{
		if( !enabled )
		{
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		cmbFromFinishingMethod.setEnabled( enabled );
		cmbToFinishingMethod.setEnabled( enabled );
		if( enabled )
		{
			cmbFromFinishingMethod.setSelectedIndex( 0 );
			cmbToFinishingMethod.setSelectedIndex( cmbToFinishingMethod.getModel().getSize() - 1 );
		}
	}
	
	/**
	 * Sizes are loaded only for the from product, and both boxes are filled from that same product
	 * ID. This works because cbAllSizes is enabled only when from and to hold the same product. If
	 * either product field is empty, the boxes are enabled but left unfilled.
	 */
	private void setSizeSelectionEnabled( boolean enabled )
	{
		if( !enabled )
		{
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled( enabled );
		cmbToSize.setEnabled( enabled );
		if( enabled )
		{
			// Returns early so that no sizes are loaded when there is no product to load them for.
			if( srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null )
				return;
			
			cmbFromSize.refresh( srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex( 0 );
			cmbToSize.refresh( srfFromProduct.getSelectedProduct().getID());
			// Selects the last size so that the range first spans every size of the product, as
			// with finishing methods.
			cmbToSize.setSelectedIndex( cmbToSize.getModel().getSize() - 1 );
		}
	}
	
	/**
	 * Attached to the invoice status group; it checks the event source so that only that group
	 * triggers checkShowInvoice.
	 */
	private class MyRBListener implements PropertyChangeListener
	{
		public void propertyChange ( PropertyChangeEvent evt )
		{
			if ( evt.getSource ( ) == btnGroupInvoiceStatus)
			{
				checkShowInvoice( );
			}
		}
	}
	
	/**
	 * Always disables and clears the invoice number first, then enables it only for INVOICED.
	 * Switching to NOT_INVOICED or BOTH therefore drops any number that was typed.
	 */
	private void checkShowInvoice( )
	{
		// invoicenumber enable disable 
		txtInvoiceNumber.setEnabled( false );
		txtInvoiceNumber.clearField();
		if ( btnGroupInvoiceStatus.getSelectedValue () == InvoiceStatusRBBtnGroup.INVOICED )
			txtInvoiceNumber.setEnabled( true );
	}
	
	/**
	 * Attached to the selection-mode group and re-applies the enabled state of every
	 * mode-dependent control whenever that group reports a change.
	 */
	private class MyRBChangeListener implements PropertyChangeListener
	{
		public void propertyChange ( PropertyChangeEvent evt )
		{
			if ( evt.getSource ( ) == btnGroupShow)
				checkShowSelection( );
		}
	}
	
	/**
	 * The date and note fields are disabled and cleared at the start for every mode, so only the
	 * active mode can turn them back on. Each mode block then resets the batch checkbox, both
	 * status groups and the dates checkbox to "All"/BOTH, and enables only its own controls.
	 * Year/week enables year, week, batch and batch status; note number enables the note fields;
	 * invoice enables the invoice status group; delivery date enables the dates checkbox.
	 */
	private void checkShowSelection( )
	{
		dfFromDate.setEnabled( false );
		dfToDate.setEnabled( false );
		dfFromDate.clearField();
		dfToDate.clearField();
		
		srfFromNote.setEnabled( false );
		srfToNote.setEnabled( false );
		srfFromNote.clearField();
		srfToNote.clearField();
		
		if ( btnGroupShow.getSelectedValue () == ShowRBBtnGroup.YEARWEEK )
		{
			sfYear.setEnabled( true );
			sfWeek.setEnabled( true );
			
			cbAllBatch.setSelected( true );
			cbAllBatch.setEnabled( true );
			
			btnGroupBachStatus.setSelectedValue( BachStatusRBBtnGroup.BOTH );
			btnGroupBachStatus.setEnabled( true );
			
			btnGroupInvoiceStatus.setSelectedValue( InvoiceStatusRBBtnGroup.BOTH );
			btnGroupInvoiceStatus.setEnabled( false );
			
			// The date fields were already cleared and disabled at the start of this method, so
			// forcing "All" here needs no call to actionAllDates.
			cbAllDates.setSelected( true );
			cbAllDates.setEnabled( false );
		}
		if ( btnGroupShow.getSelectedValue() == ShowRBBtnGroup.NOTENUMBER )
		{
			sfYear.setEnabled( false );
			sfWeek.setEnabled( false );
			
			cbAllBatch.setSelected( true );
			cbAllBatch.setEnabled( false );
			
			btnGroupBachStatus.setSelectedValue( BachStatusRBBtnGroup.BOTH );
			btnGroupBachStatus.setEnabled( false  );
			
			btnGroupInvoiceStatus.setSelectedValue( InvoiceStatusRBBtnGroup.BOTH );
			btnGroupInvoiceStatus.setEnabled( false );
			
			cbAllDates.setSelected( true );
			cbAllDates.setEnabled( false );
			
			srfFromNote.setEnabled( true );
			srfToNote.setEnabled( true );
			
			// Limits note lookups to the chosen customer; with no customer the filter is left as
			// it was.
			final Customer cust = srfFromCustomer.getSelectedCustomer();
			if( cust != null )
			{
				srfFromNote.setCustomerToFilterFor( cust );
				srfToNote.setCustomerToFilterFor( cust );
			}
		}
		if ( btnGroupShow.getSelectedValue () == ShowRBBtnGroup.INVOICE )
		{
			sfYear.setEnabled( false );
			sfWeek.setEnabled( false );
				
			cbAllBatch.setSelected( true );
			cbAllBatch.setEnabled( false );
			
			btnGroupBachStatus.setSelectedValue( BachStatusRBBtnGroup.BOTH );
			btnGroupBachStatus.setEnabled( false  );
			
			btnGroupInvoiceStatus.setSelectedValue( InvoiceStatusRBBtnGroup.BOTH );
			btnGroupInvoiceStatus.setEnabled( true );
			
			cbAllDates.setSelected( true );
			cbAllDates.setEnabled( false  );
		}
		if ( btnGroupShow.getSelectedValue () == ShowRBBtnGroup.DELIVERYDATE )
		{
			sfYear.setEnabled( false );
			sfWeek.setEnabled( false );
			
			cbAllBatch.setSelected( true );
			cbAllBatch.setEnabled( false );
			
			btnGroupBachStatus.setSelectedValue( BachStatusRBBtnGroup.BOTH );
			btnGroupBachStatus.setEnabled( false  );

			btnGroupInvoiceStatus.setSelectedValue( InvoiceStatusRBBtnGroup.BOTH );
			btnGroupInvoiceStatus.setEnabled( false);
			
			cbAllDates.setSelected( true );
			cbAllDates.setEnabled( true  );
		}
		// Every mode has just forced cbAllBatch to selected, so this call clears and disables both
		// batch search fields.
		actionAllBatch();
	}
	
	/**
	 * Builds every widget in one pass, attaching the listeners as it goes, then places them on the
	 * grid and ends with fillDefaults, which needs every field to exist. res is loaded first
	 * because almost every following line reads a label from it.
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle( "ReportClientDeliveryForm_Res" );
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		// The customer is required; actionOk also checks for an empty customer before anything
		// else.
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setFilterForPWB(true);

		srfFromCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		// Any customer change goes through actionCustomer, which refilters departments, clients
		// and notes and sets the quantity-received default.
		srfFromCustomer.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionCustomer();
			}
		});
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText( res.getString( "lblFromDepartment_Text" ));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		
		lblFromDepartment.setLabelFor( cmbFromDepartment );
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText( res.getString( "lblToDepartment_Text" ));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		lblToDepartment.setLabelFor( cmbToDepartment );
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText( res.getString( "cbAllDepartments_Text" ));
		// The department checkbox enables and disables the department combos through
		// actionAllDepartments.
		cbAllDepartments.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionAllDepartments();
			}
		});
		linkFromToField(cmbFromDepartment, cmbToDepartment );
		
		//client
		lblFromClient = new JLabel();
		lblFromClient.setText( res.getString( "lblFromClient_Text" ));
		srfFromClient = new JABSClientSearchField();
		srfFromClient.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		
		lblToClient = new JLabel();
		lblToClient.setText( res.getString( "lblToDepartment_Text" ));
		srfToClient = new JABSClientSearchField();
		srfToClient.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		
		linkFromToField(srfFromClient, srfToClient );
		cbAllClients = new JABSCheckBox();
		cbAllClients.setText( res.getString( "cbAllDepartments_Text" ));
		cbAllClients.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionAllClients();
			}
		});
		
		//productselection
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText( res.getString( "lblProductSelections_Text" ));
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText( res.getString( "lblFromProduct_Text" ));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType( 'B' );
		srfFromProduct.setAllowedTypesOfMerchandize( 5 );
		srfFromProduct.setNotNull( true );
		srfFromProduct.setSearchForNotExisting( true );
		srfFromProduct.setFilterForActive( false );
		srfFromProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		// Both product fields call checkProductSelection on every change, so size and finishing
		// method fall back to "All" whenever either product changes.
		srfFromProduct.addActionListener( new ActionListener( )
		{
			public void actionPerformed( ActionEvent e )
			{
				checkProductSelection( );
			}
		});
		
		lblToProduct = new JLabel();
		lblToProduct.setText( res.getString( "to" ));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType( 'B' );
		srfToProduct.setAllowedTypesOfMerchandize( 5 );
		srfToProduct.setNotNull( true );
		srfToProduct.setSearchForNotExisting( true );
		srfToProduct.setFilterForActive( false );
		srfToProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		srfToProduct.addActionListener( new ActionListener( )
		{
			public void actionPerformed( ActionEvent e )
			{
				checkProductSelection( );
			}
		});
		linkFromToField( srfFromProduct, srfToProduct );
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText( res.getString( "All" ));
		cbAllProducts.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// A checked "All" disables the product range, and unchecking it enables the range
				// again.
				setProductSelectionEnabled( !cbAllProducts.isSelected());
			}
		});
		
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString( "lblFromSize_Text" ));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		
		lblToSize = new JLabel();
		lblToSize.setText( res.getString( "to" ));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		linkFromToField( cmbFromSize, cmbToSize );
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText( res.getString( "All" ));
		cbAllSizes.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// The size range is enabled only while "All" is unchecked; enabling loads the
				// sizes of the from product.
				setSizeSelectionEnabled( !cbAllSizes.isSelected() );
			}
		});
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText( res.getString("lblFromFinishingMethod_Text"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText( res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		linkFromToField( cmbFromFinishingMethod, cmbToFinishingMethod );
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText( res.getString("All"));
		cbAllFinishingMethods.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Same inverse rule for finishing methods; enabling preselects the whole list.
				setFinishingMethodSelectionEnabled( !cbAllFinishingMethods.isSelected() );
			}
		});
		// Batch selection:
		titleBatchSelection = new JABSFaddingLabel();
		titleBatchSelection.setText( res.getString( "titleBatchSelection_Text"));
		
		lblYearWeek = new JLabel();
		lblYearWeek.setText( res.getString( "lblYearWeek_Text") );
		sfYear = new JABSSpinField();
		// The year accepts 1900 to 3000; actionOk also requires it to be filled.
		sfYear.setMinMaxValues( 1900, 3000 );
		sfYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Any change of year re-filters both batch fields and clears their picks, through
		// populateBatch.
		sfYear.addChangeListener(new ChangeListener()
			{
			public void stateChanged( ChangeEvent e )
			{
				populateBatch();
			}
			});
		
		sfWeek = new JABSSpinField();
		// Weeks run from 1 to 53, which covers years that have a 53rd week.
		sfWeek.setMinMaxValues( 1, 53 );
		sfWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		sfWeek.addChangeListener(new ChangeListener()
			{
			public void stateChanged( ChangeEvent e )
			{
				populateBatch();
			}
			});
			
		lblFromBatch = new JLabel();
		lblFromBatch.setText( res.getString(	"lblFromBatch_Text") );
		srfFromBatch = new JABSBatchSearchField();
		srfFromBatch.setFilterForBusinessUnit( true );
		
		lblToBatch = new JLabel();
		lblToBatch.setText( res.getString( "lblToDepartment_Text" ));
		srfToBatch = new JABSBatchSearchField();
		srfToBatch.setFilterForBusinessUnit( true );
		
		// Both batch fields look up batches by the year and week that populateBatch passes to
		// them.
		srfFromBatch.setSelectionOnYearWeek( true );
		srfToBatch.setSelectionOnYearWeek( true );
		
		cbAllBatch = new JABSCheckBox();
		cbAllBatch.setText( res.getString( "cbAllDepartments_Text" ));
		cbAllBatch.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionAllBatch();
			}
		});
		
		titleDeliveryNoteSelection = new JABSFaddingLabel();
		titleDeliveryNoteSelection.setText( res.getString( "titleDeliveryNoteSelection_Text"));
		
		lblFromNoteNumber = new JLabel();
		lblFromNoteNumber.setText( res.getString( "lblFromNoteNumber_Text") );
		srfFromNote = new JABSClientDelNoteSearchField();
		srfFromNote.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
		
		txtInvoiceNumber = new JABSNumberTextField();
		// Limits the invoice number input to twelve characters.
		txtInvoiceNumber.setNoOfChars( 12 );
		txtInvoiceNumber.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
		
		lblToNoteNumber = new JLabel();
		lblToNoteNumber.setText( res.getString( "lblToDepartment_Text" ));
		srfToNote = new JABSClientDelNoteSearchField();
		srfToNote.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
		
		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText( res.getString( "lblFromDeliveryDate_Text") );
		dfFromDate = new JABSDateField();
		
		lblToDeliveryDate = new JLabel();
		lblToDeliveryDate.setText( res.getString( "lblToDepartment_Text" ));
		dfToDate = new JABSDateField();
		
		cbAllDates = new JABSCheckBox();
		cbAllDates.setText( res.getString( "cbAllDepartments_Text" ));
		cbAllDates.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionAllDates();
			}
		});
		
		linkFromToField( dfFromDate, dfToDate);
		
		// Built after res is assigned, which the outer bundle reference inside ShowRBBtnGroup
		// requires.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();
		btnGroupShow.addPropertyChangeListener( new MyRBChangeListener() );
		
		lblSelectionType = new JLabel();
		lblSelectionType.setText( res.getString("lblSelectionType_Text") );
		
		lblInvoiceStatus = new JLabel();
		lblInvoiceStatus.setText( res.getString("lblInvoiceStatus_Text") );
		btnGroupInvoiceStatus = new InvoiceStatusRBBtnGroup().createABSRBBtnGroup();
		// Only this group gets MyRBListener, which keeps the invoice number field in step with the
		// INVOICED option.
		btnGroupInvoiceStatus.addPropertyChangeListener( new MyRBListener() );
		
		lblBachStatus = new JLabel();
		lblBachStatus.setText( res.getString("lblBachStatus_Text") );
		// Has no listener; its value is only read when OK is pressed.
		btnGroupBachStatus = new BachStatusRBBtnGroup().createABSRBBtnGroup();	
		
		// miscellaneous selection 		
		titleMiscellaneousSelection = new JABSFaddingLabel();
		titleMiscellaneousSelection.setText( res.getString( "titleMiscellaneousSelection_Text") );
		
		lblShowLevel = new JLabel();
		lblShowLevel.setText( res.getString( "lblLayout_Text") );
		btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
		
		lblShow = new JLabel();
				lblShow.setText( res.getString( "lblShowLevels_Text") );
		cbQuantityIn = new JABSCheckBox();
		cbQuantityIn.setText( res.getString( "cbQuantityIn_Text" ) );
		cbInvoicedTo = new JABSCheckBox();
		cbInvoicedTo.setText( res.getString( "cbInvoicedTo_Text" ) );
		cbPageBreak = new JABSCheckBox();
		cbPageBreak.setText( res.getString( "cbPageBreak_Text" ) );
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText( res.getString( "cbSelections_Text" ) );
		cbPreview = new JABSCheckBox();
		cbPreview.setText( res.getString( "cbPreview_Text" ) );
		
		// The four selection-type radio buttons are not placed together: each sits beside the
		// controls it activates (year/week with the batch rows, note number beside the note
		// fields, invoice beside the invoice status buttons, delivery date beside the date
		// fields), so the group is spread over grid indices 9, 12, 13 and 14.
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent( lblFromCustomer, 1, 1 );
		mainPanel.addComponent( srfFromCustomer, 1, 2, 4, 1 );
		
		mainPanel.addComponent( lblFromDepartment, 2, 1 );
		mainPanel.addComponent( cmbFromDepartment, 2, 2, 4, 1 );
		mainPanel.addComponent( lblToDepartment, 2, 6 );
		mainPanel.addComponent( cmbToDepartment, 2, 7, 4, 1 );
		mainPanel.addComponent( cbAllDepartments, 2, 11 );
		
		mainPanel.addComponent( lblFromClient, 3, 1 );
		mainPanel.addComponent( srfFromClient, 3, 2, 4, 1 );
		mainPanel.addComponent( lblToClient, 3, 6 );
		mainPanel.addComponent( srfToClient, 3, 7, 4, 1 );
		mainPanel.addComponent( cbAllClients, 3, 11 );
				
		mainPanel.addFilledComponent( lblProductSelections, 4,1,11,1,2  );
		mainPanel.addComponent( lblFromProduct, 5, 1 );
		mainPanel.addComponent( srfFromProduct, 5, 2, 4, 1 );
		mainPanel.addComponent( lblToProduct, 5, 6 );
		mainPanel.addComponent( srfToProduct, 5, 7, 4, 1 );
		mainPanel.addComponent( cbAllProducts, 5, 11 );
		
		mainPanel.addComponent( lblFromSize, 6, 1 );
		mainPanel.addComponent( cmbFromSize, 6, 2, 4, 1 );
		mainPanel.addComponent( lblToSize, 6, 6 );
		mainPanel.addComponent( cmbToSize, 6, 7, 4, 1 );
		mainPanel.addComponent( cbAllSizes, 6, 11 );
		
		mainPanel.addComponent( lblFromFinishingMethod, 7, 1 );
		mainPanel.addComponent( cmbFromFinishingMethod, 7, 2, 4, 1 );
		mainPanel.addComponent( lblToFinishingMethod, 7, 6 );
		mainPanel.addComponent( cmbToFinishingMethod, 7, 7, 4, 1 );
		mainPanel.addComponent( cbAllFinishingMethods, 7, 11 );
		
		mainPanel.addFilledComponent( titleBatchSelection, 8,1,11,1,2 );
		mainPanel.addComponent( lblSelectionType, 9, 1  );
		// The year/week radio button shares its grid line with the year and week spinners it
		// enables.
		mainPanel.addComponent( btnGroupShow.getRBButton(ShowRBBtnGroup.YEARWEEK), 9, 2, 2,1 );
		mainPanel.addComponent( sfYear, 9, 4);
		mainPanel.addComponent( sfWeek, 9, 5);
		mainPanel.addComponent( lblFromBatch, 10, 3, 1, 1  );
		mainPanel.addComponent( srfFromBatch, 10, 4, 2, 1 );
		mainPanel.addComponent( lblToBatch, 10, 6 );
		mainPanel.addComponent( srfToBatch, 10, 7, 2, 1 );
		mainPanel.addComponent( cbAllBatch, 10, 11 );
		
		mainPanel.addComponent( lblBachStatus, 11, 3, 1, 1  );
		mainPanel.addComponent( btnGroupBachStatus.getRBButton(BachStatusRBBtnGroup.IN_PROCESS), 11, 4, 2, 1 );
		mainPanel.addComponent( btnGroupBachStatus.getRBButton(BachStatusRBBtnGroup.CLOSED), 11, 6, 2, 1 );
		mainPanel.addComponent( btnGroupBachStatus.getRBButton(BachStatusRBBtnGroup.BOTH), 11, 8, 2, 1 );

		mainPanel.addComponent( btnGroupShow.getRBButton(ShowRBBtnGroup.NOTENUMBER), 12, 2, 2, 1 );
		mainPanel.addComponent( srfFromNote, 12, 4, 2, 1 );
		mainPanel.addComponent( lblToNoteNumber, 12, 6 );
		mainPanel.addComponent( srfToNote, 12, 7, 2, 1 );
		
		mainPanel.addComponent( btnGroupShow.getRBButton(ShowRBBtnGroup.INVOICE), 13, 2, 2, 1 );
		mainPanel.addComponent( btnGroupInvoiceStatus.getRBButton(InvoiceStatusRBBtnGroup.NOT_INVOICED), 13, 4, 2, 1 );
		mainPanel.addComponent( btnGroupInvoiceStatus.getRBButton(InvoiceStatusRBBtnGroup.INVOICED), 13, 6, 2, 1 );
		mainPanel.addComponent( txtInvoiceNumber, 13, 8, 2, 1 );
		mainPanel.addComponent( btnGroupInvoiceStatus.getRBButton(InvoiceStatusRBBtnGroup.BOTH), 13, 10, 2, 1 );
		
		mainPanel.addComponent( btnGroupShow.getRBButton(ShowRBBtnGroup.DELIVERYDATE), 14, 2, 2, 1 );
		mainPanel.addComponent( dfFromDate, 14, 4, 2, 1 );
		mainPanel.addComponent( lblToDeliveryDate, 14, 6 );
		mainPanel.addComponent( dfToDate, 14, 7, 2, 1 );
		mainPanel.addComponent( cbAllDates, 14, 11 );
		
		mainPanel.addFilledComponent( titleMiscellaneousSelection, 15,1,11,1,2 );
		mainPanel.addComponent( lblShowLevel, 16, 1);
		mainPanel.addComponent( btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.DELIVERY_NOTE), 16, 2, 2, 1 );
		mainPanel.addComponent( btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.SUMMARY), 17, 2, 2, 1 );
		
		mainPanel.addComponent( lblShow, 18, 1 );
		mainPanel.addComponent( cbQuantityIn, 18, 2, 2, 1 );
		mainPanel.addComponent( cbInvoicedTo, 19, 2, 2, 1 );
		mainPanel.addComponent( cbPageBreak, 16, 7, 2, 1);
		mainPanel.addComponent( cbPreview, 17, 7, 2, 1);
		
		mainPanel.addComponent( cbSelections, 18, 7, 2, 1 );
		// Runs last because it sets values on and enables or disables widgets created throughout
		// this method.
		fillDefaults();
	}
	
	/**
	 * With a customer, enables both "All" toggles, reloads both department lists for that
	 * customer, points client and note lookups at it, and presets the quantity-received option
	 * from its settings. Without a customer, it disables the toggles and forces "All", then
	 * applies that state to the department combos.
	 */
	private void actionCustomer()
	{
		final Customer cust = srfFromCustomer.getSelectedCustomer();
		if( cust != null )
		{
			cbAllDepartments.setEnabled( true );
			
			cbAllClients.setEnabled( true );
			
			// Both combos load the same customer ID, so their lists have the same length, which
			// actionAllDepartments relies on when picking the last entry.
			cmbFromDepartment.refresh(cust.getID());
			cmbToDepartment.refresh(cust.getID());
			srfFromClient.setCustomerToFilterFor( cust );
			srfToClient.setCustomerToFilterFor( cust );
			srfFromNote.setCustomerToFilterFor( cust );
			srfToNote.setCustomerToFilterFor( cust );
			// Defaults the quantity-received option from the customer's stored settings; the user
			// may still change it.
			cbQuantityIn.setSelected( isPrintQtyReceived( cust ));
		}
		else
		{
			cbAllDepartments.setEnabled( false );
			cbAllDepartments.setSelected( true );
			cbAllClients.setEnabled( false );
			cbAllClients.setSelected( true );
			actionAllDepartments();
		}
	}
	
	/**
	 * Returns the customer's print-quantity-received setting. A NoDataFoundException means the
	 * customer has no settings and gives false with no message. Any other failure is shown in an
	 * error dialog and also gives false, since crs stays null.
	 */
	private boolean isPrintQtyReceived( Customer c )
	{
		// get the data from CustomerResidentialSettings
		CustomerResidentialSettings crs = null;
		try
		{
			crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings ( c.getID() );
		}
		catch ( NoDataFoundException e )
		{
		}
		catch ( Exception thr )
		{
			// Shows the error in a dialog instead of rethrowing, so a failed lookup does not
			// interrupt the customer change in progress.
			ExceptionHandler.handleWithDialog( thr , res.getString("msgError") );
		}
		
		// no settings found or loading failed
		return crs != null && crs.isPrintQtyReceived ();
	}
	
	/**
	 * Checked: clears and disables both department combos. Unchecked: enables them and preselects
	 * the first and last department, so the range starts out covering the whole list.
	 */
	private void actionAllDepartments()
	{
		if ( cbAllDepartments.isSelected() )
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbFromDepartment.setEnabled( false );
			
			cmbToDepartment.setSelectedItem(null);
			cmbToDepartment.setEnabled( false );
		}
		else
		{
			cmbFromDepartment.setSelectedIndex(0);
			cmbFromDepartment.setEnabled( true );
			
			// The from combo's size stands in for the to combo's, which holds because
			// actionCustomer loads both with the same customer ID.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1 );
			cmbToDepartment.setEnabled( true );
		}
	}
	
	/**
	 * Checked: clears and disables both client search fields. Unchecked: only enables them, so the
	 * user has to pick both clients before actionOk accepts the range.
	 */
	private void actionAllClients()
	{
		if ( cbAllClients.isSelected() )
		{
			srfFromClient.setPersistentObject(null);
			srfFromClient.setEnabled( false );
			
			srfToClient.setPersistentObject(null);
			srfToClient.setEnabled( false );
		}
		else
		{
			srfFromClient.setEnabled( true );
			srfToClient.setEnabled( true );
		}
	}
	
	/**
	 * Same pattern for batches; unchecking leaves both batch fields empty for the user to fill.
	 */
	private void actionAllBatch()
	{
		if ( cbAllBatch.isSelected() )
		{
			
			srfFromBatch.setPersistentObject(null);
			srfFromBatch.setEnabled( false );
			
			srfToBatch.setPersistentObject(null);
			srfToBatch.setEnabled( false );
		}
		else
		{
			srfFromBatch.setEnabled( true );
			srfToBatch.setEnabled( true );			
		}
	}
	
	/**
	 * Unchecking sets both dates to today, so the range starts as a single day; checking clears
	 * both dates and disables the fields.
	 */
	private void actionAllDates()
	{
		if ( cbAllDates.isSelected() )
		{
			
			dfFromDate.setDate(null);
			dfFromDate.setEnabled( false );
			
			dfToDate.setDate(null);
			dfToDate.setEnabled( false );
		}
		else
		{
			dfFromDate.setEnabled( true );
			dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()) );
			
			dfToDate.setEnabled( true );
			dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()) );
		}
	}
	
	/**
	 * Validates the sections in a fixed order: customer, department, client, product, size,
	 * finishing method, year, week, batch, note, date. It shows a message and returns false at the
	 * first problem. Each unchecked range needs both ends filled and from no greater than to; a
	 * checked "All" substitutes open bounds instead. Returns true once the report thread has
	 * started, not once printing has finished.
	 */
	public boolean actionOk()
	{
		if( srfFromCustomer.getSelectedCustomer() == null )
		{
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		// The report receives the customer number, not its ID.
		final long minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
		
		// Department
		final long minDepartment;
		final long maxDepartment;
				
		if ( cbAllDepartments.isSelected() == false )
		{
			if ( cmbFromDepartment.getSelectedItem() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("From_department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			minDepartment = ( ( Department ) cmbFromDepartment.getSelectedItem() ).getNumber();
			
			if( cmbToDepartment.getSelectedItem() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_client_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			maxDepartment = ( ( Department ) cmbToDepartment.getSelectedItem() ).getNumber();
			// A range whose from is greater than its to is rejected; equal ends select a single
			// department.
			if( minDepartment > maxDepartment )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_department_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		else
		{
			// "All" is sent as the range 0 to 999999999999 so that the report can still filter
			// with from/to bounds.
			minDepartment = 0;
			maxDepartment = 999999999999L;
		}
		
		// Client
				final long minClient;
				final long maxClient;
						
				if ( cbAllClients.isSelected() == false )
				{
					if ( srfFromClient.getPersistentObject() == null )
					{
						JOptionPane.showMessageDialog(this, res.getString("From_client_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
						return false;
					}
					
					// Client bounds use the client number, not the search field's object, and are
					// compared as longs.
					minClient = ( ( Client ) srfFromClient.getPersistentObject() ).getClientNumber();
					
					if( srfToClient.getPersistentObject() == null )
					{
						JOptionPane.showMessageDialog(this, res.getString("To_client_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
						return false;
					}
					
					maxClient = ( ( Client ) srfToClient.getPersistentObject() ).getClientNumber();
					if( minClient > maxClient )
					{
						JOptionPane.showMessageDialog(this, res.getString("To_client_should_be1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
						return false;
					}
				}
				else
				{
					minClient = 0;
					maxClient = 999999999999L;
				}
		// Product
		final String minProduct;
		final String maxProduct;
		if ( cbAllProducts.isSelected() == false )
		{			
			if ( srfFromProduct.getSelectedProduct() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			
			if( srfToProduct.getSelectedProduct() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Product codes compare as Java strings, character by character, so "A10" sorts before
			// "A9" because '1' is lower than '9'.
			if( minProduct.compareTo( maxProduct) > 0  )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		else
		{
			// The open string range runs from a space, which sorts below digits and letters, to
			// twelve Zs, which sorts above any code of up to twelve digits or capital letters.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		// Size
		final String minSize;
		final String maxSize;
		
		if( cbAllSizes.isSelected() == false )
		{
			if( cmbFromSize.getSelectedItem() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			// The selected item is cast to SizeDefinition, so the combo must hold only that type.
			minSize = ( ( SizeDefinition ) cmbFromSize.getSelectedItem() ).getCode();
			
			if( cmbToSize.getSelectedItem() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			maxSize = ( ( SizeDefinition ) cmbToSize.getSelectedItem() ).getCode();
			if( minSize.compareTo( maxSize) > 0  )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		else
		{
			// Sizes use a six-character upper bound, unlike the twelve used for products.
			minSize = " ";
			maxSize = "ZZZZZZ";
		}
		
		//FinishingMethod
		final String minFinishingMethod;
		final String maxFinishingMethod;
		
		if( cbAllFinishingMethods.isSelected() == false )
		{			
			if( cmbFromFinishingMethod.getSelectedItem() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			minFinishingMethod = ( ( FinishingMethod ) cmbFromFinishingMethod.getSelectedItem() ).getCode();
			
			if( cmbToFinishingMethod.getSelectedItem() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}

			maxFinishingMethod = ( ( FinishingMethod ) cmbToFinishingMethod.getSelectedItem() ).getCode();
			if( minFinishingMethod.compareTo( maxFinishingMethod) > 0  )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		else
		{
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}
		
		//year + week
		// Year:
		if( !sfYear.isFilled())
		{
			JOptionPane.showMessageDialog(this, res.getString("Year_should_be_filled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		final int year = sfYear.getIntValue();
		// Week
		if( !sfWeek.isFilled())
		{
			JOptionPane.showMessageDialog(this, res.getString("Week_should_be_filled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		final int week = sfWeek.getIntValue();
		
		//Batch
		final long minBatchnr;
		final long maxBatchnr;
		// The batch range is validated only when "All" is unchecked, which checkShowSelection
		// allows only in year/week mode.
		if( cbAllBatch.isSelected() == false )
		{
			if( srfFromBatch.getPersistentObject() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("From_batch_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			minBatchnr = ( ( Batch ) srfFromBatch.getPersistentObject() ).getBatchNumber();
			
			if( srfToBatch.getPersistentObject() == null )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_batch_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			maxBatchnr = ( ( Batch ) srfToBatch.getPersistentObject() ).getBatchNumber();
			if( minBatchnr > maxBatchnr  )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_batch_should_be1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		else
		{
			minBatchnr = 0;
			maxBatchnr = 999999999999L;
		}
		//Note
		long minNote = 0;
		long maxNote = 0;
		if ( btnGroupShow.getSelectedValue() == ShowRBBtnGroup.NOTENUMBER )
		{
			if( srfFromNote.isFilled() == false)
			{
				JOptionPane.showMessageDialog(this, res.getString("From_note_number"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			// isFilled was checked just above, so the field holds an object, and it is taken to be
			// a ClientDeliveryNote.
			minNote = ( ( ClientDeliveryNote )  srfFromNote.getPersistentObject() ).getNoteNumber();
			
			if( srfToNote.isFilled() == false )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_note_number_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			maxNote = ( ( ClientDeliveryNote ) srfToNote.getPersistentObject() ).getNoteNumber();
			if( minNote > maxNote  )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_note_number_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		//Dates:
		final Date minDate;
		final Date maxDate;
		if( cbAllDates.isSelected() == false )
		{
			if( dfFromDate.isFilled() == false )
			{
				JOptionPane.showMessageDialog(this, res.getString("From_delivery_date"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			minDate = dfFromDate.getSQLDate();
		
			if( dfToDate.isFilled() == false )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_delivery_date"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			maxDate = dfToDate.getSQLDate();
			// compareSQLDates returning a positive value means the from date is later than the to
			// date; the same day on both ends is accepted.
			if( ABSUtil.compareSQLDates(minDate, maxDate) > 0  )
			{
				JOptionPane.showMessageDialog(this, res.getString("To_delivery_date1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		else
		{
			// With all dates, both bounds are null; MyThread passes them through String.valueOf,
			// which turns a null reference into the text "null".
			minDate = null;
			maxDate = null;
		}

		final int show = btnGroupShow.getSelectedValue();
		// Read in every mode, although the field is cleared and disabled unless the invoice status
		// is INVOICED.
		final long InvoiceNumber = txtInvoiceNumber.getValue();
		final int reportInvoiceStatus = btnGroupInvoiceStatus.getSelectedValue();
		final int reportBachStatus = btnGroupBachStatus.getSelectedValue();
		
		final int reportShowLevel = btnGroupShowLevel.getSelectedValue();
		
		final boolean quantityin = cbQuantityIn.isSelected();
		final boolean invoicedto = cbInvoicedTo.isSelected();
		final boolean pagebreak = cbPageBreak.isSelected();

		final boolean selections = cbSelections.isSelected();
		final boolean preview = cbPreview.isSelected();
		
		Language language = null;
		// Picks the user's current language when it translates descriptions, and otherwise the
		// language of the current business unit's plant.
		if ( ABSSettings.getCurrentLanguage().isTranslateDescription() )
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		
		try {
			// Reloads the language from the server by ID before its code is read; if that fails,
			// the error is handled and the object chosen above still supplies the code.
			language =
				( Language ) ProxyAppServer.getInstance ( ).getCustomerMgr ( )
					.genericLoad ( language.getID ( ), Language.class );
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}
		
		final String languageCode = language.getCode();
		
		try
		{
			// All values are captured as plain locals before the thread starts, so the thread
			// reads no dialog widget.
			new MyThread( minCustomerNo, minDepartment, maxDepartment, minClient, maxClient, minProduct, maxProduct, minSize, maxSize, minFinishingMethod, maxFinishingMethod,
					year, week, minBatchnr, maxBatchnr, minNote, maxNote, InvoiceNumber, 
					minDate, maxDate, reportInvoiceStatus, reportBachStatus, show, reportShowLevel,
					quantityin, invoicedto, pagebreak, selections, preview, languageCode ).start();
			// Success here means only that the thread started; errors raised while building or
			// printing the report surface in the thread's own handler and do not change this
			// result.
			return true;
		}
		catch ( Exception e )
		{
			ExceptionHandler.handle( e );
			return false;
		}
	}
	
	/**
	 * methode to check, if there is a product selected in the product search field
	 */
	public void checkProductSelection( )
	{
		cbAllSizes.setSelected( true );
		cbAllFinishingMethods.setSelected( true );
		setSizeSelectionEnabled( false );
		setFinishingMethodSelectionEnabled( false );
			
		if ( srfFromProduct.getSelectedProduct( ) != null && srfToProduct.getSelectedProduct( ) != null )
		{
			cbAllSizes.setEnabled( srfFromProduct.getSelectedProduct( ).equals( srfToProduct.getSelectedProduct( )));
			cbAllFinishingMethods.setEnabled( srfFromProduct.getSelectedProduct( ).equals( srfToProduct.getSelectedProduct( )));
		}
		else
		{
			cbAllSizes.setEnabled( false );
			
			// cbAllSizes was set at the top of this method, so this condition always holds and the
			// size boxes are always cleared in this branch.
			if( cbAllSizes.isSelected( ))
			{
				cmbFromSize.clearField( );
				cmbToSize.clearField( );
			}
			cbAllFinishingMethods.setEnabled( false );
			
			if( cbAllFinishingMethods.isSelected( ))
			{
				cmbFromSize.clearField( );
				cmbToSize.clearField( );
			}
		}
	}

	
	/**
	 * Static and built only from copied values, so the thread keeps no reference to the dialog and
	 * can run after it closes. Its fields match actionOk's locals one for one, except that the
	 * show level is stored as showLevelType.
	 */
	public static class MyThread extends java.lang.Thread
	{
		long minCustomerNo;
		long minDepartment;
		long maxDepartment;
		
		long minClient;
		long maxClient;
		
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		String minFinishingMethod;
		String maxFinishingMethod;
		
		int year;
		int week;
		long minBatchnr;
		long maxBatchnr;
		long minNote;
		long maxNote;
		long InvoiceNumber;
		
		Date minDate;
		Date maxDate;
		
		int reportInvoiceStatus;
		int reportBachStatus;
		
		int show;
		int showLevelType;
		
		boolean quantityin;
		boolean invoicedto;
		boolean pagebreak;
		
		boolean selections;
		boolean preview;
		
		String languageCode;
		
		MyThread(long minCustomerNo, long minDepartment, long maxDepartment, long minClient, long maxClient, String minProduct, String maxProduct, String minSize, String maxSize,
				String minFinishingMethod, String maxFinishingMethod, int year, int week, long minBatchnr, long maxBatchnr, long minNote, long maxNote, long InvoiceNumber,
				Date minDate, Date maxDate, int reportInvoiceStatus, int reportBachStatus,int show, int showLevelType,
				boolean quantityin, boolean invoicedto, boolean pagebreak, boolean selections, boolean preview, String languageCode )
			throws RemoteException
		{
			this.minCustomerNo = minCustomerNo;
			this.minDepartment = minDepartment;
			this.maxDepartment = maxDepartment;
			this.minClient = minClient;
			this.maxClient = maxClient;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			
			this.year = year;
			this.week = week;
			this.minBatchnr = minBatchnr;
			this.maxBatchnr = maxBatchnr;
			this.minNote = minNote;
			this.maxNote = maxNote;
			
			this.InvoiceNumber = InvoiceNumber;
			
			this.minDate = minDate;
			this.maxDate = maxDate;
			
			this.reportInvoiceStatus = reportInvoiceStatus;
			this.reportBachStatus = reportBachStatus;
			
			this.show = show;
			this.showLevelType = showLevelType;
			
			this.quantityin = quantityin;
			this.invoicedto = invoicedto;
			this.pagebreak = pagebreak;
			this.selections = selections;
			this.preview = preview;

			this.languageCode = languageCode;
			
			// As a daemon, this thread does not keep the JVM alive; if the application exits, a
			// report still being built is stopped.
			setDaemon( true );
		}
		
		/**
		 * Every parameter is passed as text: numbers and booleans through String.valueOf, and
		 * codes as they are. The report is then printed directly or opened in preview, depending
		 * on the preview option. Any exception is handed to ExceptionHandler on this thread.
		 */
		public void run()
		{
			try
			{
				// A new engine is built for each run, from the static report file name.
				final ReportEngineNew ren = new ReportEngineNew( reportName );
				
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartment));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartment));
				ren.setParameter("{?PARAM_MIN_CLIENT}", String.valueOf(minClient));
				ren.setParameter("{?PARAM_MAX_CLIENT}", String.valueOf(maxClient));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
				ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);
				ren.setParameter("{?PARAM_SELECT}", String.valueOf(show));
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_WEEK}", String.valueOf(week));
				ren.setParameter("{?PARAM_MIN_BATCHNR}", String.valueOf(minBatchnr));
				ren.setParameter("{?PARAM_MAX_BATCHNR}", String.valueOf(maxBatchnr));
				
				ren.setParameter("{?PARAM_BATCH_STATUS}", String.valueOf(reportBachStatus));
				
				ren.setParameter("{?PARAM_MIN_NOTENR}", String.valueOf(minNote));
				ren.setParameter("{?PARAM_MAX_NOTENR}", String.valueOf(maxNote));
				
				ren.setParameter("{?PARAM_INVOICE_STATUS}", String.valueOf(reportInvoiceStatus));
				ren.setParameter("{?PARAM_INVOICE_NUMBER}", String.valueOf(InvoiceNumber));
				
				// When "All" dates is chosen these become the text "null", as described where
				// actionOk sets them.
				ren.setParameter("{?PARAM_MIN_DELIVERYDATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DELIVERYDATE}", String.valueOf(maxDate));
				
				ren.setParameter("{?PARAM_SHOW_LEVEL}", String.valueOf(showLevelType));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// The business unit is read from ABSSettings when the thread runs, not captured
				// when OK was pressed.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf( ABSSettings.getCurrentBusinessUnit( ).getID( )));
				
				ren.setParameter("{?PARAM_SHOWQTYIN}", String.valueOf(quantityin));
				ren.setParameter("{?PARAM_SHOWINVOICEDTO}", String.valueOf(invoicedto));
				ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf( pagebreak ));
				
				// The preview flag comes from cbPreview, which fillDefaults checks by default.
				if ( !preview )
					PrintingEngineManager.getInstance ( ).print( ren );
				else
					PrintingEngineManager.getInstance ( ).printPreview ( ren );
			}
			catch ( Exception e )
			{
				ExceptionHandler.handle( e );
			}
		}
	}

	/**
	 * Points both batch fields at the spinners' current year and week, then clears them so that a
	 * batch picked for another week is not kept. Each year or week change calls this, so editing
	 * either spinner resets the batch range.
	 */
	private void populateBatch() {
		
		final int year = sfYear.getIntValue();
		final int week = sfWeek.getIntValue();
		
		srfFromBatch.setYearToFilterFor(year);
		srfFromBatch.setWeekToFilterFor(week);
		srfFromBatch.setYearWeek(year, week);

		srfToBatch.setYearToFilterFor(year);
		srfToBatch.setWeekToFilterFor(week);
		srfToBatch.setYearWeek(year, week);
		
		srfFromBatch.clearField();
		srfToBatch.clearField();
	}
}
