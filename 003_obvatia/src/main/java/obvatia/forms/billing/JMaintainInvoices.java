/*
 * Builds an invoice maintenance screen with three top-level tabs: all invoices, invoices for one
 * chosen customer, and, when settlement is active, invoices for one route on a chosen date. jbInit
 * reads the settlement flag and two module flags from the application server, then calls
 * initialize to create the filter fields and grids, and then lays out the tabbed panels, so both
 * later steps depend on those flags. Picking a customer or a route and date sets an extra
 * selection criterion on the matching grids and repopulates them. Tab changes update the form's
 * current object and the record counter of the visible grid.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.forms.customer.EmailStatusComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.models.billing.HuTaxExportStatusColorCellRenderer;
import obvatia.models.billing.InvoiceHeaderNoContainerTableModel;
import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JMaintainInvoices extends JABSPresentationObject
{
	/**
	 * Resource bundle for labels and tab titles; loaded in initialize, so every method that reads
	 * it must run after initialize.
	 */
	private transient ABSResourceBundle res; 
	
	protected InvoiceHeaderTableAllUnsettled		allUnsettledTable;
	protected InvoiceHeaderTableAllSettled			allSettledTable;
	protected InvoiceHeaderTableAllCancelled		allCancelledTable;
	protected JLabel 							lblCustomer;
	public JABSCustomerSearchField				srfCustomer;
	protected InvoiceHeaderTableForStatus		customerUnsettledTable;
	protected InvoiceHeaderTableCustomerSettled	customerSettledTable;
	protected JTabbedPane 						centerCustomerPanel;
	protected JTabbedPane 						routeCenterPanel; 
	protected JLabel 							lblShowFrom;
	protected JABSDateField						dfShowFrom;
	protected JLabel 							lblRoute;
	protected RouteComboBox						cmbRoute;
	/**
	 * Starts as an empty RouteControl so tab switching and the add-button checks have an object
	 * before any route is chosen. The route listener replaces it, and sets it to null for a moment
	 * while it fetches a new one.
	 */
	protected RouteControl 						routeControl = new RouteControl(); 
	protected InvoiceHeaderTableForStatus		routeUnsettledTable;
	protected InvoiceHeaderTableForStatus		routeSettledTable;
	public JTabbedPane 							mainPanel; 

	protected JTabbedPane 						allPanel;
	protected JPanel 							customerPanel;
	protected JPanel 							routePanel;
	
	/**
	 * Taken from the application server at the start of jbInit. It decides whether the cancelled
	 * grid, the route fields, the route grids and the route tab are created at all, so all of
	 * those stay null when it is false.
	 */
	protected boolean 							isSSettlementActive; 
	/**
	 * Passed into the customer grid models and used to skip the settlement color renderers when
	 * true.
	 */
	protected boolean 							forPWBClientInvoice; 
	protected boolean                           callFromDashBoard;
	
	protected transient MyActionListener		srfCustActionListener;
	/**
	 * Id of the route last loaded by RouteActionListener; -1 means none, so the next selection
	 * always loads. A change of date resets it so the same route is reloaded for the new date.
	 */
	private long                                lastRouteID = -1;
	
	/**
	 * True when the plant has the INVOICEPERACTIVITY module. Together with the dashboard flag, it
	 * blocks the customer add button.
	 */
	protected boolean                           hasInvoicePerActivity;
	
	/**
	 * True when the plant has the HUNTAXEXPORT module; the settled grids then add a tax export
	 * status renderer.
	 */
	private boolean                             hasHUTaxExportSettings;
	
	public JMaintainInvoices()
	{
		this(false);
	}
	
	/**
	 * The invoice-type flag is stored after super() returns. The route panel is hidden only if, by
	 * this point, settlement is already known to be active and the route panel already exists;
	 * otherwise nothing is hidden.
	 */
	public JMaintainInvoices(boolean isInvoiceTypeSKP)
	{
		super();
		setCurrentObject(new InvoiceHeader());
		forPWBClientInvoice = isInvoiceTypeSKP;
		
		if (isInvoiceTypeSKP && isSSettlementActive && routePanel != null)
			routePanel.setVisible(false);
	}
	
	/**
	 * The persistence hooks are all no-ops: the form keeps no single object of its own, and each
	 * grid handles its own rows.
	 */
	protected void mapObjectToScreen(PersistentObject bo) {}
	protected void mapScreenToObject(PersistentObject bo) {}
	public PersistentObject load(long oid) {return null;}
	public void store() {}
	public void create() {}
	public void remove() {}
	public boolean isSomethingChanged() {return false;}
	
	/**
	 * Creates every grid as an anonymous subclass that fixes the form name, sort column, columns
	 * and renderers. It reads isSSettlementActive, hasHUTaxExportSettings and forPWBClientInvoice,
	 * so jbInit must set these before it runs. The cancelled grid and both route grids exist only
	 * when settlement is active.
	 */
	protected void initializeGrids() 
	{
		allUnsettledTable = new InvoiceHeaderTableAllUnsettled(this)
		{
			public String getFormName()
			{
			    return "MaintainInvoices";
			}
		};
		// New invoices can be added from the all-invoices grid only at access level 0.
		allUnsettledTable.setEnabledAddButton(getAccessLevel()==0);
		
		allSettledTable = new InvoiceHeaderTableAllSettled(this, 112)
		{
			// Refresh is done by clicking the grid's own load button, so it reloads the same way a
			// user-started load does.
			public void actionRefreshGrid()
			{
				btnLoad.doClick();
			}

			public String getFormName()
			{
				return "MaintainInvoices";
			}
			public int getDefaultSortColumn()
			{
			    return 1;
			}
			protected void configureTable()
			{
				// The email status combo box is created once per grid and reused by the cell
				// editor below.
				if(getEmailStatusTableComboBox()==null)
					setEmailStatusTableComboBox(EmailStatusComboBox.createEmailStatusComboBox());
				
				// Column 9 of the data model holds the email status. If the model has no such
				// column, the editor and renderer are not installed.
				TableColumn emailStatusTC = table.getDataModelColumn(9);
				if(emailStatusTC != null)
				{
					emailStatusTC.setMinWidth(150);
					MyComboBoxCellEditor editor = new MyComboBoxCellEditor(getEmailStatusTableComboBox())
					{
						// Each edit rebuilds the combo box list from the row invoice's current
						// email status, so the offered choices depend on that status. The model
						// under the sorter is cast to InvoiceHeaderNoContainerTableModel to fetch
						// the invoice, and any table that is not a JABSTable gets no editor.
						public Component getTableCellEditorComponent(JTable table,
								 									 Object value, boolean isSelected, int row, int column)
						{
							if (!(table instanceof JABSTable))
								return null;
							ABSTableSorter model = (ABSTableSorter) ((JABSTable) table).getModel();
							InvoiceHeaderNoContainerTableModel tableModel = (InvoiceHeaderNoContainerTableModel) model.getModel();
							int emailStatus =  ((InvoiceHeader) tableModel.getObjectAt(row)).getEmailStatus();
							((IABSTableModel)((JABSComboBox)editorComponent).getModel()).setDataArray(EmailStatusComboBox.getEmailStatusListForMaintainInvoiceHeader(emailStatus));
							((JABSComboBox)editorComponent).setSelectedItem(value);
							return editorComponent;
						}
					};
					emailStatusTC.setCellEditor(editor);
					emailStatusTC.setCellRenderer(EmailStatusComboBox.createEmailStatusTableRenderer());
				}
				
				if(hasHUTaxExportSettings)
					table.setCellRenderer(91, new HuTaxExportStatusColorCellRenderer());
			}
		};
		
		// Created only when settlement is active; otherwise the field stays null and allPanel gets
		// no third tab.
		if(isSSettlementActive)
		allCancelledTable = new InvoiceHeaderTableAllCancelled(this)
		{
			public void actionRefreshGrid()
			{
				btnLoad.doClick();
			}

			public String getFormName()
			{
				return "MaintainInvoices";
			}
			
			public int getDefaultSortColumn()
			{
			    return 1;
			}
			
			protected void configureTable()
            {
                super.configureTable();
                
                // The status color renderer on column 88 is used only for non-PWB invoice types.
                if (!forPWBClientInvoice)
                    table.setCellRenderer(88, new InvoiceHeaderTableForStatus.MyColorCellRenderer());
            }
		};
		
		// Unsettled invoices of the selected customer, with invoice status "1". It stays empty
		// until a customer sets the "customer" criterion.
		customerUnsettledTable = new InvoiceHeaderTableForStatus(this, 119, "1")
		{
			public Collection getCollection(SelectionCriteria conditions) throws Exception
            {
                // With no customer condition, returns null instead of querying, so the grid never
                // loads the unsettled invoices of every customer at once.
                if (conditions.getConditionForField("customer") == null)
                    return null;

                return super.getCollection(conditions);
            }
			// Visible columns are given by model index and width. The settlement layout shows
			// model columns 43 and 44 where the other layout shows 36.
			protected TableColumnModel initTableColumnModel()
			{
				TableColumnModel tcm = new DefaultTableColumnModel();
				if (isSettlementActive)
				{	
					tcm.addColumn(new TableColumn(3,	 70));
					tcm.addColumn(new TableColumn(2, 	 50));
					tcm.addColumn(new TableColumn(1, 	100));

					tcm.addColumn(new TableColumn(10,	 90));
					tcm.addColumn(new TableColumn(12,	 75));
					tcm.addColumn(new TableColumn(43,	 75));
					tcm.addColumn(new TableColumn(44,	 75));
					tcm.addColumn(new TableColumn(6,	 75));
					tcm.addColumn(new TableColumn(7,	 75));
					tcm.addColumn(new TableColumn(4,	 75));
					tcm.addColumn(new TableColumn(5,	 75));
				}	
				else
				{
					tcm.addColumn(new TableColumn(3,	 70));
					tcm.addColumn(new TableColumn(2, 	 50));
					tcm.addColumn(new TableColumn(1, 	100));

					tcm.addColumn(new TableColumn(10,	 90));
					tcm.addColumn(new TableColumn(12,	 75));
					tcm.addColumn(new TableColumn(36,	 75));
					tcm.addColumn(new TableColumn(6,	 75));
					tcm.addColumn(new TableColumn(7,	 75));
					tcm.addColumn(new TableColumn(4,	 75));
					tcm.addColumn(new TableColumn(5,	 75));
				}   
				return tcm;
			}
			
			public void tableChanged(TableModelEvent e) 
			{	
				super.tableChanged(e);
				
				// Modify buttons need a selected customer that is active and an access level of 0.
				// For example, picking an inactive customer disables them all after every model
				// change.
				boolean enableCondition = srfCustomer != null && srfCustomer.getSelectedCustomer()!= null 
													&& srfCustomer.getSelectedCustomer().isActive()
													&& (getAccessLevel()==0);
				
				setEnabledModifyableButtons(enableCondition);
				btnAdd.setEnabled((!isCalledFromDashBoard() || isSSettlementActive) && enableCondition);
				// Add also needs one of these: the form was not opened from the dashboard,
				// settlement is active, or the plant lacks the INVOICEPERACTIVITY module. For
				// example, dashboard call, settlement off and the module present gives a disabled
				// add button.
				btnAdd.setEnabled((enableCondition) && (!isCalledFromDashBoard() || isSSettlementActive || !hasInvoicePerActivity));
			}

			// Applies the same button rule as tableChanged after the base toolbar refresh. Any
			// exception while checking is ignored, leaving the buttons as the base refresh set
			// them.
			protected void refreshToolbar()
			{
				super.refreshToolbar();
				try
				{
					boolean enableCondition = srfCustomer != null && srfCustomer.getSelectedCustomer()!= null 
													&& srfCustomer.getSelectedCustomer().isActive()
													&& (getAccessLevel()==0);
					setEnabledModifyableButtons(enableCondition);
					btnAdd.setEnabled((enableCondition) && (!isCalledFromDashBoard() || isSSettlementActive || !hasInvoicePerActivity));
				}
				catch (Exception e)
				{
				}
			}
			
			// Refresh does nothing until a customer is selected in the search field.
			public void actionRefreshGrid()
			{
				if(srfCustomer.getSelectedCustomer() == null)
					return;
				super.actionRefreshGrid();
			}
			
			public String getInvoiceStatus()
			{
			    return "1";
			}
			
			public String getFormName()
			{
				return "MaintainInvoices";
			}
			
			public int getDefaultSortColumn()
			{
			    return 1;
			}
			
			// System settings are loaded first, then the grid's flags are passed to the model
			// constructor.
			protected IABSTableModel initTableModel()
			{
			    loadSystemSettingsForTableModel();
                
                InvoiceHeaderNoContainerTableModel invoiceHeaderTableModel = new InvoiceHeaderNoContainerTableModel(isSettlementActive, isEDITPAIDAMOUNT, isUnderuseWeekly, getInvoiceStatus(), false, forPWBClientInvoice)
                {
                    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

                    public Color getBackgroundColorForRow(int row)
				    {
				        return getBackgroundColorForRow2(row);
				    }
                    
                    // Renames some headers from this form's bundle. Column 12 reads as prebill
                    // amount under settlement and as amount otherwise; column 35 is renamed only
                    // under settlement, and every other column keeps the base name.
                    public String getColumnName(int col)
                    {
                        switch (col) 
                        {
                            case 1:
                                return res.getString("Manual_Generated");
                            case 5:
                                return res.getString("End_Month");
                            case 10:
                                return res.getString("Payment_Type");
                            case 11:
                                return res.getString("RealPayment_Type");
                            case 12:
                                return (isSettlementActive) ? res.getString("Prebill_Amt_") : res.getString("Amount");
                            case 35:
                                return (isSettlementActive) ? res.getString("Stopnumber") : super.getColumnName(col);
                            default:
                                return super.getColumnName(col);
                        }
                    }
                };
                // The model is told not to return the missing price column.
                invoiceHeaderTableModel.setReturnMissingPriceColumn(false);
                return invoiceHeaderTableModel;
			}
			
			protected void configureTable()
			{
				super.configureTable();
				if (isSettlementActive && !forPWBClientInvoice)
					table.setCellRenderer(94, new InvoiceHeaderTableForStatus.MyColorCellRenderer());
			}
		};
		// The business unit filter is off here; the customer search field applies its own filter
		// through buFilter.
		customerUnsettledTable.setFilterForInvoicedBU(false);
		// Starts disabled because no customer is selected yet; actionEnterCustomer turns the
		// buttons on.
		customerUnsettledTable.setEnabledModifyableButtons(false);
		
		// Settled invoices of the selected customer; the customer is passed in through
		// setCustomer, not through a criterion.
		customerSettledTable = new InvoiceHeaderTableCustomerSettled(this)
		{
			public Collection getCollection(SelectionCriteria conditions) throws Exception
			{
				// Nothing loads unless both a customer and an invoice date condition exist. When
				// both do, a "sendInvoiceBy" condition with -1 values is added before querying.
				if (conditions.getConditionForField("customer") == null || conditions.getConditionForField("invoiceDate") == null)
					return null;
					
				conditions.addCondition("sendInvoiceBy", -1, null, -1);
				return super.getCollection(conditions);
			}
			
			public void actionRefreshGrid()
			{
				if(srfCustomer.getSelectedCustomer() == null)
					return;
				super.actionRefreshGrid();
			}
			
			public String getFormName()
			{
				return "MaintainInvoices";
			}
			
			public int getDefaultSortColumn()
			{
			    return 1;
			}
			
			// Same email status editor as the all-settled grid, but it casts the sorter's inner
			// model to InvoiceHeaderTableModel. It also adds the settlement color renderer on
			// column 94 and the tax export renderer on column 87.
			protected void configureTable()
			{
				if(getEmailStatusTableComboBox()==null)
					setEmailStatusTableComboBox(EmailStatusComboBox.createEmailStatusComboBox());
				
				TableColumn emailStatusTC = table.getDataModelColumn(9);
				if(emailStatusTC != null)
				{
					emailStatusTC.setMinWidth(150);
					MyComboBoxCellEditor editor = new MyComboBoxCellEditor(getEmailStatusTableComboBox())
					{
						public Component getTableCellEditorComponent(JTable table,
								 									 Object value, boolean isSelected, int row, int column)
						{
							if (!(table instanceof JABSTable))
								return null;
							ABSTableSorter model = (ABSTableSorter) ((JABSTable) table).getModel();
							InvoiceHeaderTableModel tableModel = (InvoiceHeaderTableModel) model.getModel();
							int emailStatus =  ((InvoiceHeader) tableModel.getObjectAt(row)).getEmailStatus();
							((IABSTableModel)((JABSComboBox)editorComponent).getModel()).setDataArray(EmailStatusComboBox.getEmailStatusListForMaintainInvoiceHeader(emailStatus));
							((JABSComboBox)editorComponent).setSelectedItem(value);
							return editorComponent;
						}
					};
					emailStatusTC.setCellEditor(editor);
					emailStatusTC.setCellRenderer(EmailStatusComboBox.createEmailStatusTableRenderer());
				}
				
				if (isSettlementActive && !forPWBClientInvoice)
					table.setCellRenderer(94, new InvoiceHeaderTableForStatus.MyColorCellRenderer());
				if(hasHUTaxExportSettings)
					table.setCellRenderer(87, new HuTaxExportStatusColorCellRenderer());
            }
			
			protected IABSTableModel initTableModel()
			{
			    loadSystemSettingsForTableModel();
			    
                InvoiceHeaderNoContainerTableModel invoiceHeaderTableModel = new InvoiceHeaderNoContainerTableModel(isSettlementActive, isEDITPAIDAMOUNT, isUnderuseWeekly, getInvoiceStatus(), false, forPWBClientInvoice)
                {
                    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

                    public Color getBackgroundColorForRow(int row)
                    {
                        return getBackgroundColorForRow2(row);
                    }
                    
                    public String getColumnName(int col)
                    {
						switch (col) 
						{
						    case 1:
						        return res.getString("Manual_Generated");
						    case 5:
						    	return res.getString("End_Month");
						    case 10:
						    	return res.getString("Payment_Type");
						    case 11:
						    	return res.getString("RealPayment_Type");
						    case 12:
						    	return (isSettlementActive) ? res.getString("Prebill_Amt_") : res.getString("Amount");
						    case 35:
						    	return (isSettlementActive) ? res.getString("Stopnumber") : super.getColumnName(col);
						    default:
						        return super.getColumnName(col);
						}
                    }
                };
                invoiceHeaderTableModel.setReturnMissingPriceColumn(false);
                return invoiceHeaderTableModel;
            }
		};
		customerSettledTable.setFilterForInvoicedBU(false);
		
        // ----- Route panel
		if (isSSettlementActive)
		{
			// Unsettled invoices of one route control, with status "1". Its columns start with
			// model columns 35, 27 and 28, and it sorts by column 3 by default.
			routeUnsettledTable = new InvoiceHeaderTableForStatus(this, 119, "1")
			{
				protected TableColumnModel initTableColumnModel()
				{
					TableColumnModel tcm = new DefaultTableColumnModel();

					tcm.addColumn(new TableColumn(35, 	 90));
					tcm.addColumn(new TableColumn(27,	 70));
					tcm.addColumn(new TableColumn(28,	150));
					tcm.addColumn(new TableColumn(2, 	 70));
					tcm.addColumn(new TableColumn(1, 	100));
					tcm.addColumn(new TableColumn(11,	 90));
					tcm.addColumn(new TableColumn(12,	 75));
					return tcm;
				}

				public void tableChanged(TableModelEvent e) 
				{	
					super.tableChanged(e);
					
					// Add is allowed only for a route control with an id above 0, a settlement
					// status other than 3 and access level 0. For example, an empty RouteControl
					// before any lookup keeps it disabled as long as its id is not positive.
					setEnabledAddButton((routeControl != null) && (routeControl.getID() > 0) && (routeControl.getSettlementstatus() != 3) && (getAccessLevel() == 0));
				}
				
				protected void refreshToolbar()
				{
					super.refreshToolbar();
					try
					{
						setEnabledAddButton((routeControl != null) && (routeControl.getID() > 0) && (routeControl.getSettlementstatus() != 3) && (getAccessLevel() == 0));
					}
					catch (Exception e)
					{
					}
				}
				
				// Refresh needs both a date and a route; with either one missing, the grid keeps
				// its current rows.
				public void actionRefreshGrid()
				{
					if (dfShowFrom.getSQLDate() == null || (cmbRoute.getSelectedItem() == null))
						return;

					super.actionRefreshGrid();
				}
				public String getInvoiceStatus()
				{
				    return "1";
				}
				public String getFormName()
				{
					return "MaintainInvoices";
				}
				public int getDefaultSortColumn()
				{
					return 3;
				}
			};
			
			// Disabled until a route control is loaded.
			routeUnsettledTable.setEnabledAddButton(false);
			
			// Settled invoices (status "2") of the same route control, with the same columns and
			// sort column as the unsettled route grid.
			routeSettledTable = new InvoiceHeaderTableForStatus(this, 112, "2")
			{
				protected TableColumnModel initTableColumnModel()
				{
					TableColumnModel tcm = new DefaultTableColumnModel();

					tcm.addColumn(new TableColumn(35, 	 90));
					tcm.addColumn(new TableColumn(27,	 70));
					tcm.addColumn(new TableColumn(28,	150));
					tcm.addColumn(new TableColumn(2, 	 70));
					tcm.addColumn(new TableColumn(1, 	100));
					tcm.addColumn(new TableColumn(11,	 90));
					tcm.addColumn(new TableColumn(12,	 75));
					return tcm;
				}

				public void actionRefreshGrid()
				{
					if (dfShowFrom.getSQLDate() == null || (cmbRoute.getSelectedItem() == null))
						return;

					super.actionRefreshGrid();
				}
				public String getInvoiceStatus()
				{
				    return "2";
				}
				public String getFormName()
				{
					return "MaintainInvoices";
				}
				public int getDefaultSortColumn()
				{
					return 3;
				}
				protected void configureTable()
				{
					super.configureTable();
					
					if (isSettlementActive && !forPWBClientInvoice)
						table.setCellRenderer(94, new InvoiceHeaderTableForStatus.MyColorCellRenderer());
					if(hasHUTaxExportSettings)
						table.setCellRenderer(87, new HuTaxExportStatusColorCellRenderer());
				}
			};
		}
	}
	
	/**
	 * Restricts the customer search to invoiced and default business units; it is called from
	 * initialize after the search field is created.
	 */
	protected void buFilter()
	{
	    srfCustomer.setFilterForInvoicedBU(true);
	    srfCustomer.setFilterForDefaultBU(true);
	}
	
	/**
	 * Creates the customer search field and its listener and, only under settlement, the date
	 * field and route combo. Then it builds the grids, which read these fields when they refresh.
	 */
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res"); 
		lblCustomer = new JLabel(); 
		lblCustomer.setText(res.getString("lblCustomer_Text2")); 
		srfCustomer = new JABSCustomerSearchField(); 
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Inactive customers can be found too; the grids then disable editing for them.
		srfCustomer.setFilterForActive(false);
		buFilter();
		srfCustActionListener = new MyActionListener();
		srfCustomer.addActionListener(srfCustActionListener);
		srfCustomer.setEnabled(true);
		srfCustomer.setShowInstructions(true, "MaintainInvoices");
		
		if (isSSettlementActive)
		{
			lblShowFrom = new JLabel();
			lblShowFrom.setText(res.getString("Date"));
			// The date field defaults to the current date.
			dfShowFrom = new JABSDateField(Calendar.getInstance()); 
			dfShowFrom.setEnabled(true);
			lblShowFrom.setLabelFor(dfShowFrom);
			
			lblRoute = new JLabel();
			lblRoute.setText(res.getString("lblRoute_Text1"));
			cmbRoute = RouteComboBox.createComboBox();
			cmbRoute.setEnabled(true);
			cmbRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			cmbRoute.addActionListener(new RouteActionListener());
			lblRoute.setLabelFor(cmbRoute);
		}
		
		initializeGrids();
	}
	
	protected void jbInit()
	{
		// Must be set before initialize(), because initialize and initializeGrids decide from it
		// which components to create.
		isSSettlementActive = ProxyAppServer.getInstance().isSettlementActive(); 
						
		try {
			// A failed module check is logged and treated as module absent, so the screen still
			// opens.
			hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
		} catch(Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
			hasInvoicePerActivity = false;
		}
        
        
        try 
		{
			hasHUTaxExportSettings = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "HUNTAXEXPORT");
		}
		catch (Exception e) 
		{
			ExceptionHandler.handleWithLogOnly(e, "");
			hasHUTaxExportSettings = false;
		}
		// Builds every component; the tab layout below adds those components to the panels.
		initialize();

		mainPanel = new JTabbedPane();
		allPanel = new JTabbedPane();
		// Tab titles use the unsettled/settled resource keys under settlement, and the test/final
		// keys otherwise.
		allPanel.addTab(res.getString((isSSettlementActive)? "titleUnsettled": "titleTest"), allUnsettledTable);
		allPanel.addTab(res.getString((isSSettlementActive)? "titleSettled": "titleFinal"), allSettledTable);
		if (isSSettlementActive)
			allPanel.addTab(res.getString("titleCancelled"), allCancelledTable);
		
		customerPanel = new JPanel(new BorderLayout());
		JPanel upperCustomerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		upperCustomerPanel.add(lblCustomer);
		upperCustomerPanel.add(srfCustomer);
		centerCustomerPanel = new JTabbedPane();
		centerCustomerPanel.addTab(res.getString((isSSettlementActive)? "titleUnsettled": "titleTest"), customerUnsettledTable);
		centerCustomerPanel.addTab(res.getString((isSSettlementActive)? "titleSettled": "titleFinal"), customerSettledTable);
		customerPanel.add(upperCustomerPanel, BorderLayout.NORTH);
		customerPanel.add(centerCustomerPanel, BorderLayout.CENTER);
		
		mainPanel.addTab(res.getString("titleAll"), allPanel);
		mainPanel.addTab(res.getString("lblCustomer_Text2"), customerPanel);
		// Adds nothing when settlement is off, so routePanel stays null and the route tab is
		// skipped below.
		jbInitRoute();
		
		ChangeListener changeListener = new ChangeListener() 
		{
        	public void stateChanged(ChangeEvent e) 
        	{
        	    // The same handler serves all four tabbed panes, so it checks the event source
        	    // before acting.
        	    int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
        		if (e.getSource() == mainPanel)
        		{
					switch (index)
					{
						case 0:
							// Index 0 is the all-invoices tab, whose current object is a fresh
							// InvoiceHeader.
							setCurrentObject(new InvoiceHeader());
							break;
						case 1:
							// On the customer tab, the searched customer becomes current. With no
							// customer selected, an empty Customer is used and the search field
							// selects its default value.
							if (srfCustomer.getPersistentObject() != null)
								setCurrentObject((Customer)srfCustomer.getPersistentObject());
							else
							{
								setCurrentObject(new Customer());
								srfCustomer.selectDefaultValue();
							}
							break;
						case 2:
							// routeControl can be null when a route lookup has just failed, so an
							// empty RouteControl is used instead.
							if (routeControl != null)
								setCurrentObject(routeControl);
							else
								setCurrentObject(new RouteControl());
							break;
					}
					
					displayCounter(index);
        		}
        		else
        		{
        		    if (e.getSource() == allPanel)
						displayCounterAll(allPanel.getSelectedIndex());
        		    else if (e.getSource() == centerCustomerPanel)
						displayCounterCustomer(centerCustomerPanel.getSelectedIndex());
					else if (e.getSource() == routeCenterPanel)
						displayCounterRoute(routeCenterPanel.getSelectedIndex());
        		}
        	}
         };
        
	    // Listeners are added only after the tabs are in place, so the selection change from
	    // inserting the first tab never reaches the handler.
	    allPanel.addChangeListener(changeListener);
		centerCustomerPanel.addChangeListener(changeListener);
		if (isSSettlementActive && routePanel != null)   
		{
			mainPanel.addTab(res.getString("lblRoute_Text1"), routePanel);
			routeCenterPanel.addChangeListener(changeListener);
		}
		// The main panel gets its listener last, after the route tab may have been added, for the
		// same reason.
		mainPanel.addChangeListener(changeListener);
        
        setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Builds the route tab from the date field, route combo and both route grids. It needs
	 * initialize to have created these first, and it does nothing when settlement is off.
	 */
	protected void jbInitRoute()
	{
        if (isSSettlementActive)
		{
		    routePanel = new JPanel(new BorderLayout());
		    JPanel upperRoutePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		    upperRoutePanel.add(lblShowFrom);
		    upperRoutePanel.add(dfShowFrom);
		    upperRoutePanel.add(lblRoute);
		    upperRoutePanel.add(cmbRoute);
			routeCenterPanel = new JTabbedPane();
			routeCenterPanel.addTab(res.getString("titleUnsettled"), routeUnsettledTable);
			routeCenterPanel.addTab(res.getString("titleSettled"), routeSettledTable);
			routePanel.add(upperRoutePanel, BorderLayout.NORTH);
			routePanel.add(routeCenterPanel, BorderLayout.CENTER);
		}
    }
    
    /**
     * Index 2 exists only when the route tab was added, so case 2 is reached only under
     * settlement.
     */
    protected void displayCounter(int mainPanelCounter)
    {
	    switch (mainPanelCounter)
		{
			case 0: // all invoices
			    displayCounterAll(allPanel.getSelectedIndex());
			    break;
	        case 1: // per customer
				displayCounterCustomer(centerCustomerPanel.getSelectedIndex());
			    break;
			case 2: // per route
				displayCounterRoute(routeCenterPanel.getSelectedIndex());
			    break;
		}
    }
    
    /**
     * Index 2 exists only when the cancelled tab was added, which happens only when
     * allCancelledTable was created.
     */
    protected void displayCounterAll(int counter)
    {
        switch (counter)
		{
			case 0: // unsettled
			    allUnsettledTable.displayCounter();
			    break;
            case 1: // settled
			    allSettledTable.displayCounter();
			    break;
			case 2: // cancelled
			    allCancelledTable.displayCounter();
			    break;
		}
    }
    
    protected void displayCounterCustomer(int counter)
    {
        switch (counter)
		{
			case 0: // unsettled
			    customerUnsettledTable.displayCounter();
			    break;
            case 1: // settled
			    customerSettledTable.displayCounter();
			    break;
		}
    }

	protected void displayCounterRoute(int counter)
	{
			
		switch (counter)
		{
			case 0: // unsettled
			    routeUnsettledTable.displayCounter();
			    break;
            case 1: // settled
			    routeSettledTable.displayCounter();
			    break;
		}
    }
    
	/**
	 * Wraps the panel at the west edge of a BorderLayout, so it keeps its preferred width on the
	 * left instead of stretching.
	 */
	public JPanel getWestOnceAlignedPanel(JPanel initialPanel)
	{
		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(initialPanel, BorderLayout.WEST);
		return panel1;
	}

	/**
	 * Whatever the flag is, the customer search, date and route fields stay enabled, so the user
	 * can always change the selection.
	 */
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		srfCustomer.setEnabled(true);
		if (isSSettlementActive)
		{
			dfShowFrom.setEnabled(true);
			cmbRoute.setEnabled(true);			
		}
	}
	
	/**
	 * A null customer clears both customer grids and disables editing. Otherwise the full customer
	 * record is fetched from the server; if that fails, the error is reported and the passed
	 * customer is used. A "customer" criterion on its id then makes the unsettled grid's
	 * getCollection run its query.
	 */
	public void actionEnterCustomer(Customer cust)
	{
		if (cust == null)
		{
			customerUnsettledTable.setEnabledModifyableButtons(false);
			customerUnsettledTable.getTableModel().removeAllRows();
			customerSettledTable.setCustomer(null);
			customerSettledTable.getTableModel().removeAllRows();
		}
		else
		{
			try
			{
				cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(cust.getID());
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 1, Long.valueOf(cust.getID()), 9);
			customerUnsettledTable.setExtraSelectionCriteria(sc);
			customerUnsettledTable.populate(customerUnsettledTable.getSelectionCriteriaFromDB());
			
			// For example, an active customer at access level 0 enables modify. Add then also
			// follows the dashboard and INVOICEPERACTIVITY rule, and credit follows the same
			// active and access check.
			boolean enabled = cust.isActive() && (getAccessLevel()==0);
			customerUnsettledTable.setEnabledModifyableButtons(enabled);
			customerUnsettledTable.setEnabledAddButton(enabled && (!customerUnsettledTable.isCalledFromDashBoard() || isSSettlementActive || !hasInvoicePerActivity));
			customerSettledTable.setCustomer(cust);
			customerSettledTable.setEnabledCreditButton(cust.isActive() && (getAccessLevel()==0));
			customerSettledTable.refreshButtons();
			setCurrentObject(cust);
		}
	}
	
	/**
	 * Instead of moving focus, this reloads the all-unsettled grid with its last selection
	 * criteria.
	 */
	public void setFocusOnFirstField()
	{
	    allUnsettledTable.populateLastSelectionCriteria();
	}
	
    public void setCallFromDashBoard(boolean calledFromDashBoard)
    {
        this.callFromDashBoard = calledFromDashBoard;
        // Only the customer unsettled grid gets the dashboard flag. The null check covers a call
        // made before the grids are built.
        if(customerUnsettledTable != null)
			customerUnsettledTable.setCalledFromDashBoard(calledFromDashBoard);
    }
    
    public boolean isCallFromDashBoard()
    {
        return callFromDashBoard;
    }
    
    public boolean isShowOnWebChanged()
	{
		// The show-on-web state counts as changed if either settled grid reports a change, and
		// actionShowOnWeb applies the changes of both grids.
		return allSettledTable.isShowOnWebChanged() || customerSettledTable.isShowOnWebChanged();
	}

	/**
	 * The all-settled grid is always asked to apply its changes; the customer settled grid only
	 * when it reports a change.
	 */
	public void actionShowOnWeb()
	{
		allSettledTable.actionShowOnWeb();
		if (customerSettledTable.isShowOnWebChanged())
			customerSettledTable.actionShowOnWeb();
	}

	 /**
	  * Runs whenever the customer search field fires an action, passing the selected customer,
	  * which may be null, to actionEnterCustomer.
	  */
	 private class MyActionListener implements ActionListener
	 {
		 public void actionPerformed(ActionEvent ev)
		 {
		 	Customer cust = srfCustomer.getSelectedCustomer();
		 	actionEnterCustomer(cust);
		 }
	 }
	 
	 /**
	  * Loads the route control for the selected route and date, then filters both route grids by
	  * its id. The event argument is not used, so propertyChange calls it with null.
	  */
	 private class RouteActionListener implements ActionListener
	 {
		 public void actionPerformed(ActionEvent ev)
		 {
			Route route;
			
			if ((cmbRoute.getSelectedItem() == null) || (dfShowFrom.getSQLDate() == null))
				return;

			route = (Route)cmbRoute.getSelectedItem();
			// Choosing the route already loaded does nothing; propertyChange resets lastRouteID so
			// a date change still reloads.
			if (lastRouteID == route.getID())
				return;
			lastRouteID = route.getID();
				
			// Cleared first, so a failed lookup leaves null, and the branch below replaces it with
			// an empty RouteControl for the route.
			routeControl = null;
			try 
			{
				routeControl = (RouteControl)ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(route.getID(), ABSUtil.fromDateToLong(dfShowFrom.getSQLDate()));
				routeControl.setRoute(route);
			} 
			catch (Exception e) 
			{
				ExceptionHandler.handle(e);
			}
				
				
			// When no route control is found, the grids are not repopulated and keep their
			// previous rows.
			if (routeControl == null)
			{
				routeControl = new RouteControl();
				routeControl.setRoute(route);
					
				setCurrentObject(routeControl);
			}
			else
			{
			    setCurrentObject(routeControl);
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("routeControl", 1, Long.valueOf(routeControl.getID()), 9);
				routeUnsettledTable.setExtraSelectionCriteria(sc);
				routeUnsettledTable.populate(routeUnsettledTable.getSelectionCriteriaFromDB());
				routeSettledTable.setExtraSelectionCriteria(sc);
				routeSettledTable.populate(routeSettledTable.getSelectionCriteriaFromDB());
			}

			// Besides the grid's usual checks, a PocketPC status of 1 also keeps the add button
			// disabled.
			routeUnsettledTable.setEnabledAddButton((routeControl != null) && (routeControl.getID() > 0)
														&& (routeControl.getSettlementstatus() != 3)
														&& (routeControl.getPocketPCStatus() != 1)
														&& (getAccessLevel()==0));
		 }
	 }

	public void propertyChange(PropertyChangeEvent evt)
	 {
		super.propertyChange(evt);
		// cmbRoute is non-null only under settlement. A new date reloads the combo for that date
		// and forces the route action to run again.
		if ((evt.getPropertyName().equals("selectedItem")) && (evt.getSource().equals(dfShowFrom)) && (cmbRoute != null))
		{
		    lastRouteID = -1;
		    cmbRoute.refreshForRouteControls(dfShowFrom.getSQLDate());
		    new RouteActionListener().actionPerformed(null);
		}
	 }
}
