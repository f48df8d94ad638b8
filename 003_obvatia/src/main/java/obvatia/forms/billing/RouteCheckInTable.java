/*
 * Shows a grid of routes for one driving date and the current plant, from which a user opens route
 * check-in details, settles selected routes and runs the soil-count actions. getCollection
 * rebuilds the query criteria from the header controls (date, hide-processed checkbox and the
 * optional manager filter) and loads the rows from the billing manager, while each of those
 * controls calls actionRefresh when it changes. refreshToolbar recomputes which buttons are
 * visible and enabled from the current selection and two server settings, and it runs on every
 * selection change. Settling runs on a daemon CompleteSettlementThread that calls
 * completeSettlement on the server, prints the returned direct invoices and then refreshes the
 * grid on the event thread. The soil-count buttons delegate to a SoilCountCommonView built around
 * this panel.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.billing.RouteCheckInTableModel;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself on its own table's selection model, so every selection change goes through
 * valueChanged to refreshToolbar.
 */
public class RouteCheckInTable extends JABSTablePanel implements ListSelectionListener
{
	/**
	 * Field initializers run only after the superclass constructor returns, so any override called
	 * from that constructor sees res as null; createHeaderPanel and getButtonsToolBarSpecial
	 * therefore load the bundle themselves.
	 */
	private ABSResourceBundle				res					= ABSResourceBundle.getBundle("RouteCheckIn_Res");

	private JLabel lblDate; 										// label of when the RouteCheckIn are taking place
	private JABSDateField dfDate; 									// date of the RouteCheckIn
	private JABSRedisplayDate txtDateTime; 							// used to show the date on the screen
	private JABSCheckBox cbFilterBy; 								// filter by Route/District Manager
	private JCheckBox cbHideProcessedRoutes;
	private RouteOrDistrictManagerComboBox cmbFilterByRouteDistrictMan; // route
															// /district
															// manager
															// combo
	private JABSButton btnSettleSelectedRoutes;
	private JABSButton btnEnterSoilCount;
	private JABSButton btnMarkSoilCountCompleted;
	private JABSButton btnPrintSoilReasonabilityReport;
	private JABSButton btnMarkAll;
	private JABSButton btnUnMarkAll;
	
	/**
	 * Number of fraction digits taken from the plant country's default currency, used by every
	 * AmountCellRenderer and by the footer renderer added in getCollection.
	 */
	private int decimals;

	/**
	 * Created by each CompleteSettlementThread constructor and read again in its run method, so a
	 * new settlement replaces the dialog of the previous one.
	 */
	private JGenerationProgress progressDlg;						// used when the complete settlement is called
	
	/**
	 * Captured once in the constructor and passed to PrintInvoiceReportNew when settled invoices
	 * are printed.
	 */
	private String formName;

	/**
	 * Re-read from the server on every refreshToolbar call; if that call throws, the previous
	 * value (initially false) is kept.
	 */
	private boolean hasRASModule;

	private boolean settlementActive;
	
	/**
	 * Reused list filled by getSelectedRoutesID; it holds the IDs of the selected rows at the time
	 * of the last call.
	 */
	private List<Long> selectedRoutesIds;
	
	/**
	 * Handles soil-count entry, the reasonability report and marking soil counts completed for the
	 * selected route.
	 */
	private SoilCountCommonView soilCountCommonOperations;
	
	//#region Constructor
	public RouteCheckInTable(Frame f)
	{
		super(true, 114, true, true, true);

		this.setTitle(res.getString("titleRouteCheckIn_Text"));

		// For example, a currency with 2 invoice decimals makes every amount cell and footer total
		// show two fraction digits, such as 12.50.
		this.decimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
		
		// Turns the inherited modify button into a Details button with its own icon, text and
		// tooltip, because the dialog it opens hides Save; the null check covers a superclass that
		// does not create it.
		if (this.btnModify != null)
		{
			ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			this.btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			this.btnModify.setText(resButtons.getString("btnDetails_Text"));
			this.btnModify.setToolTipText(resButtons.getString("btnDetails_ToolTipText"));
			if (ABSSettings.isShowToolbarText())
			{
				this.btnModify.setABSText();
			}
		}

		// Multiple intervals are allowed so that settling, Mark All and marking soil counts
		// completed can act on several routes at once.
		this.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(this);
		// Read after the superclass constructor so the name is available to the settlement thread
		// later.
		formName = getFormName();
		// Built last, once the table and its listener are in place.
		soilCountCommonOperations = new SoilCountCommonView(this);
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new RouteCheckInTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Each TableColumn maps a model column index to a preferred width in pixels; the order of
		// the addColumn calls is the display order.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60)); // Route Number
		tcm.addColumn(new TableColumn(1, 90)); // Description
		tcm.addColumn(new TableColumn(2, 120)); // Pocket Pc Status
		tcm.addColumn(new TableColumn(3, 120)); // Settlement Status
		tcm.addColumn(new TableColumn(4, 80)); // Supervisor
		tcm.addColumn(new TableColumn(5, 80)); // Warehouse
		tcm.addColumn(new TableColumn(6, 60)); // Checked out FullBottles
		tcm.addColumn(new TableColumn(7, 80)); // Rec FullBottles Standard
		tcm.addColumn(new TableColumn(8, 80)); // Checked in FullBottles
		tcm.addColumn(new TableColumn(9, 80)); // Delivered FullBottles
		tcm.addColumn(new TableColumn(10, 80)); // Checked out EmptyBottles
		tcm.addColumn(new TableColumn(11, 80)); // Rec EmptyBottles Standard
		tcm.addColumn(new TableColumn(12, 80)); // Picked Up EmptyBottles
		tcm.addColumn(new TableColumn(13, 80)); // Checked in EmptyBottles
		tcm.addColumn(new TableColumn(14, 80)); // Checked out Cans
		tcm.addColumn(new TableColumn(15, 80)); // Rec Cans
		tcm.addColumn(new TableColumn(16, 80)); // NonReturnedCustomers
		tcm.addColumn(new TableColumn(17, 80)); // CheckInDate
		tcm.addColumn(new TableColumn(18, 80)); // CheckInAmt
		tcm.addColumn(new TableColumn(19, 80)); // DrivingDate
		tcm.addColumn(new TableColumn(20, 80)); // UserID
		tcm.addColumn(new TableColumn(21, 80)); // ModifyDate
		return tcm;
	}
	
	@Override
	protected void configureTable()
	{
		// Status columns 2 and 3 show the option text of their code in a status-specific color
		// instead of the raw integer.
		PocketPcStatusCellRenderer renderer = new RouteCheckInTable.PocketPcStatusCellRenderer();
		table.setCellRenderer(2, renderer);
		
		SettlementStatusCellRenderer renderer2 = new RouteCheckInTable.SettlementStatusCellRenderer();
		table.setCellRenderer(3, renderer2);
		
		// AmountCellRenderer casts each non-null value to Double, so the model must supply Double
		// or null in every column registered with it here.
		table.setCellRenderer(6, new AmountCellRenderer());
		table.setCellRenderer(7, new AmountCellRenderer());
		table.setCellRenderer(8, new AmountCellRenderer());
		table.setCellRenderer(9, new AmountCellRenderer());
		table.setCellRenderer(10, new AmountCellRenderer());
		table.setCellRenderer(11, new AmountCellRenderer());
		table.setCellRenderer(12, new AmountCellRenderer());
		table.setCellRenderer(13, new AmountCellRenderer());
		
		table.setCellRenderer(18, new AmountCellRenderer()); // checkin amt
		table.setCellRenderer(35, new AmountCellRenderer()); 
		table.setCellRenderer(36, new AmountCellRenderer());
		table.setCellRenderer(37, new AmountCellRenderer());
		table.setCellRenderer(38, new AmountCellRenderer());
		table.setCellRenderer(39, new AmountCellRenderer());
		table.setCellRenderer(40, new AmountCellRenderer());
		table.setCellRenderer(41, new AmountCellRenderer());
		table.setCellRenderer(42, new AmountCellRenderer());
		table.setCellRenderer(43, new AmountCellRenderer());
		table.setCellRenderer(44, new AmountCellRenderer());
		table.setCellRenderer(45, new AmountCellRenderer());
		table.setCellRenderer(46, new AmountCellRenderer());
		table.setCellRenderer(47, new AmountCellRenderer());
		table.setCellRenderer(48, new AmountCellRenderer());

	}
	
	//#endregion

	//#region Override JABSTablePanel methods
	
	/**
	 * Loads the route check-in filter type from the settings table
	 * @return 1 to filter by route manager, 2 to filter by district manager, 0 for no filter
	 */
	private int getRouteCheckInFilter()
	{
		// Stays 0 when the setting cannot be read; the error is only logged, so the screen still
		// builds without a manager filter. Each call asks the server again, as nothing is cached.
		int routeCheckInFilter = 0;
		try
		{
			routeCheckInFilter = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTECHECKINFILTER");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		return routeCheckInFilter;
	}

	//#region Overrides
	@Override
	public Collection getCollection(SelectionCriteria conditions)
	{
		// Remains null when the server call fails, so the method then returns null after the error
		// is shown.
		ArrayList data = null;

		// A null argument is replaced by empty criteria so the conditions below can always be
		// added.
		if (conditions == null)
		{
			conditions = new SelectionCriteria();
		}

		// settlement status
		SelectionCriteria.ConditionObject co = conditions.getConditionForField("settlementstatus");
		// The settlement status and driving date conditions are removed first so that reusing the
		// same criteria on a later refresh does not stack a second copy of each.
		if (co != null)
		{
			conditions.removeCondition(co);
		}

		// driving Date
		co = conditions.getConditionForField("drivingDate");
		if (co != null)
		{
			conditions.removeCondition(co);
		}
		
		// When hiding processed routes, a settlement status condition is added with operator code
		// 2 and value 3, both passed as they stand.
		if (cbHideProcessedRoutes.isSelected())
		{
			conditions.addCondition("settlementstatus", 2, Integer.valueOf(3), 9);
		}

		// filter by date of the check in
		conditions.addCondition("drivingDate", 1, dfDate.getSQLDate(), 9);

		// filter by the current plant
		conditions.addCondition("plant", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
				9);

		// filter by route manager or district manager
		Employee emp = (Employee) cmbFilterByRouteDistrictMan.getSelectedItem();
		// The manager filter applies only when the checkbox is ticked and an employee is selected;
		// the setting value decides the field, and any value other than 1 or 2 adds no condition.
		if (cbFilterBy.isSelected() && emp != null)
		{
			int routeCheckInFilter = getRouteCheckInFilter();
			if (routeCheckInFilter == 1)
			{
				conditions.addCondition("routeManager", 1, emp.getID(), 9);
			}
			else if (routeCheckInFilter == 2)
			{
				conditions.addCondition("plantDistrictManager", 1, emp.getID(), 9);
			}
		}
		
		// A footer with the current decimals is installed on every load, before the rows are
		// fetched.
		addFooter(new FooterAmountCellRenderer(this, decimals), true);

		try
		{
			// The server receives the full criteria, so the date, plant, status and manager
			// filters are all applied there.
			data = ProxyAppServer.getInstance().getBillingMgr().getRoutesForCheckInScreen(conditions);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		return data;
	}
	//#endregion
	//#endregion
	
	protected void createHeaderPanel()
	{
		// Loaded here because this may run before the field initializer has set res.
		res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
		
		this.lblDate = new JLabel();
		this.lblDate.setText(res.getString("lblDate_Text"));

		this.dfDate = new JABSDateField();
		// The date may not be empty, which keeps dfDate.getSQLDate usable as the driving date
		// filter in getCollection.
		this.dfDate.setNotNull(true);
		// On a date change the displayed date is synced and the manager filter is switched off and
		// cleared, because the combo is filled for one specific date; the grid is then reloaded.
		this.dfDate.addDateChangeListener(new DateChangeListener()
			{
				public void dateChanged(DateChangeEvent e)
				{
					txtDateTime.setDate(dfDate.getDate());
					cbFilterBy.setSelected(false);
					cmbFilterByRouteDistrictMan.setEnabled(false);
					cmbFilterByRouteDistrictMan.setSelectedItem(null);
					actionRefresh();
				}
			});
		lblDate.setLabelFor(this.dfDate);

		this.txtDateTime = new JABSRedisplayDate(0);
		
		// The checkbox label follows the filter setting; with setting 0 the text stays empty and
		// the checkbox is not added to the header at all.
		String districtOrRouteMgrStr = "";
		if (getRouteCheckInFilter() == 1)
		{
			districtOrRouteMgrStr = res.getString("cbFilterByRouteManager_Text");
		}
		else if (getRouteCheckInFilter() == 2)
		{
			districtOrRouteMgrStr = res.getString("cbFilterByDistrictManager_Text");
		}

		this.cbFilterBy = new JABSCheckBox(districtOrRouteMgrStr);
		this.cbFilterBy.setSelected(false);
		this.cbFilterBy.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Enablement and the not-null rule of the combo follow the checkbox, the old
					// selection is dropped, and the combo is refilled for the current filter type
					// and date only when the filter is switched on.
					cmbFilterByRouteDistrictMan.setEnabled(cbFilterBy.isSelected());
					cmbFilterByRouteDistrictMan.setNotNull(cbFilterBy.isSelected());
					cmbFilterByRouteDistrictMan.setSelectedItem(null);
					if (cbFilterBy.isSelected())
					{
						cmbFilterByRouteDistrictMan.refresh(getRouteCheckInFilter(), dfDate.getSQLDate());
					}
					actionRefresh();
				}
			});

		// The combo starts disabled and empty; picking an employee reloads the grid with the new
		// manager condition.
		this.cmbFilterByRouteDistrictMan = RouteOrDistrictManagerComboBox.createComboBox();
		this.cmbFilterByRouteDistrictMan.setEnabled(false);
		this.cmbFilterByRouteDistrictMan.setSelectedItem(null);
		this.cmbFilterByRouteDistrictMan.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbFilterByRouteDistrictMan.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionRefresh();
				}
			});

		// Adding and arranging the components
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Replaces the inherited header panel with one that holds only this form's controls on its
		// west side.
		headerPanel = new JPanel(new BorderLayout()); // override the JForm
														// headerPanel

		gridBagPanel.addComponent(this.lblDate, 1, 1);
		gridBagPanel.addComponent(this.dfDate, 1, 2);
		gridBagPanel.addComponent(this.txtDateTime, 1, 3);
		// The manager filter controls are shown only when the setting selects a route or district
		// manager filter.
		if (getRouteCheckInFilter() != 0)
		{
			gridBagPanel.addComponent(this.cbFilterBy, 1, 5);
			gridBagPanel.addComponent(this.cmbFilterByRouteDistrictMan, 1, 7);
		}
		headerPanel.add(gridBagPanel, BorderLayout.WEST);

	}

	protected void createAddToolPanel()
	{
		this.addToolPanel = new JPanel();

		// An ItemListener fires on both ticking and unticking, so every toggle reloads the grid
		// with or without the settlement status condition.
		this.cbHideProcessedRoutes = new JCheckBox(res.getString("cbHide_processedRoutes"));
		this.cbHideProcessedRoutes.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					actionRefresh();
				}
			});
		addToolPanel.add(cbHideProcessedRoutes);

	}

	@Override
	protected ArrayList getButtonsToolBarSpecial()
	{
		// This method can run before the field initializer has set res, so the bundle is loaded on
		// demand.
		if (this.res == null)
		{
			res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
		}
		ArrayList list = new ArrayList();

		this.btnSettleSelectedRoutes = new JABSButton(true);
		this.btnSettleSelectedRoutes.setToolTipText(res.getString("btnSettleSelectedRoute"));
		this.btnSettleSelectedRoutes.setText(res.getString("btnSettleSelectedRoute"));
		this.btnSettleSelectedRoutes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));

		// The action only starts the settlement flow; whether the button can be pressed is decided
		// in refreshToolbar.
		AbstractAction actionReprocess = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionSettleSelectedRoutes();
				}
			};

		linkActionToButton(actionReprocess, this.btnSettleSelectedRoutes, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

		list.add(btnSettleSelectedRoutes);

		
		this.btnEnterSoilCount = new JABSButton(true);
		this.btnEnterSoilCount.setToolTipText(res.getString("btnEnterSoilCount"));
		this.btnEnterSoilCount.setText(res.getString("btnEnterSoilCount"));
		this.btnEnterSoilCount.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/soilcountentry.gif"));

		AbstractAction actionEnterSoilCoint = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button is passed along with the call, and the action applies to the
					// single selected route that refreshToolbar requires.
					soilCountCommonOperations.actionSoilCountEntry(btnEnterSoilCount);
				}
			};

		linkActionToButton(actionEnterSoilCoint, this.btnEnterSoilCount, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

		list.add(btnEnterSoilCount);

		this.btnPrintSoilReasonabilityReport = new JABSButton(true);
		this.btnPrintSoilReasonabilityReport.setToolTipText(res.getString("btnPrintSoilReasonabilityReport"));
		this.btnPrintSoilReasonabilityReport.setText(res.getString("btnPrintSoilReasonabilityReport"));
		this.btnPrintSoilReasonabilityReport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/soilcountreasonabilityreport.gif"));

		AbstractAction actionPrintSoilResReport = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					soilCountCommonOperations.actionReasonabilityReport();
				}
			};

		linkActionToButton(actionPrintSoilResReport, this.btnPrintSoilReasonabilityReport, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

		list.add(btnPrintSoilReasonabilityReport);

		this.btnMarkSoilCountCompleted = new JABSButton(true);
		this.btnMarkSoilCountCompleted.setToolTipText(res.getString("btnMarkSoilCountCompleted"));
		this.btnMarkSoilCountCompleted.setText(res.getString("btnMarkSoilCountCompleted"));
		this.btnMarkSoilCountCompleted.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/completesoilcount.gif"));

		AbstractAction actionMarkSoilCountCompleted = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					soilCountCommonOperations.actionMarkCompleted();
				}
			};

		linkActionToButton(actionMarkSoilCountCompleted, this.btnMarkSoilCountCompleted, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

		list.add(btnMarkSoilCountCompleted);

		// Mark All is left out of TAB traversal and reached by click or by Ctrl+A anywhere in the
		// focused window.
		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));

		AbstractAction markAllAction = new AbstractAction("markall")
			{
				public void actionPerformed(ActionEvent e)
				{
					actionMarkAll();
				}
			};

		// The final true binds the keystroke to key release, so the action fires once when Ctrl+A
		// is let go.
		btnMarkAll.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true),
				"markall");
		// The action map key is the action's name, "markall", which matches the input map entry
		// above.
		btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);

		// Clicks go through this separate listener, while the key binding uses the action map.
		btnMarkAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionMarkAll();
				}
			});
		list.add(btnMarkAll);

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall")
			{
				public void actionPerformed(ActionEvent e)
				{
					actionUnMarkAll();
				}
			};
		btnUnMarkAll.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true),
				"unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
		
		btnUnMarkAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionUnMarkAll();
				}
			});
		list.add(btnUnMarkAll);
		return list;
	}
	
	public void actionMarkAll()
	{
		// With, say, 5 rows the interval 0 to 4 is selected; with no rows nothing changes, and the
		// toolbar is still refreshed.
		if (this.getTableModel().getRowCount() > 0)
		{
			table.setRowSelectionInterval(0, this.getTableModel().getRowCount() - 1);
		}
		refreshToolbar();
	}

	public void actionUnMarkAll()
	{
		// Clears the selection, so the selection-dependent buttons are disabled.
		table.clearSelection();
		refreshToolbar();
	}
	
	public void actionsAfterRefresh()
	{
		super.actionsAfterRefresh();
	}
	
	/**
	 * Runs for every selection event, including those sent while a drag selection is still
	 * adjusting, and each run makes the server calls in refreshToolbar.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		refreshToolbar();
	}
	
	protected void refreshToolbar()
	{
		// Row counts come from the model, and selection counts from the view, which counts every
		// selected row even if it maps to no route.
		boolean hasRows = (super.getTableModel().getRowCount() != 0);
		boolean hasRowsSelected = table.getSelectedRowCount() != 0;
		boolean hasOnlyOneRowSelected = table.getSelectedRowCount() == 1;
		// Access level 0 is treated as full access; settling and the header filters need it.
		boolean fullAccess = (getAccessLevel() == 0);
		try
		{
			// Both values are fetched anew on each call and decide whether the three soil-count
			// buttons are shown.
			hasRASModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RAS");
			settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		// Only rows with a non-null route and a non-negative ID are included; the soil-count
		// checks below also require its size to be 1, which both guards get(0) and disables them
		// when the single selected row yields no route.
		ArrayList<RouteControl> selectedRoutes = getSelectedRoutes();
		// Starts true, so with no routes selected it stays true, but the settle button also needs
		// hasRowsSelected; the loop stops at the first route that fails a check.
		boolean shouldSettleBeEnabled = true;
		boolean shouldSoilCountBeEnabled = true;
		boolean shouldSoilReasonabilityReportBeEnabled = false;
		boolean shouldMarkSoilCompletedBeEnabled = false;
		
		Iterator<RouteControl> itRc = selectedRoutes.iterator();
		while (itRc.hasNext())
		{
			RouteControl rc = itRc.next();
			// only unsettled routes whose pocket pc status is complete can be settled
			if (rc.getSettlementstatus() == 1 && rc.getPocketPCStatus() == 2)
			{
				shouldSettleBeEnabled = true;
			}
			else
			{
				shouldSettleBeEnabled = false;
				break;
			}
			// Runs one remote hasOrdersPending call per selected route on every selection change.
			// A failed call is reported and settling is disabled for the selection.
			try
			{
				// a route can not be completed if it has at least one order list pending.
				boolean hasOrderPending = ProxyAppServer.getInstance().getBillingMgr()
						.hasOrdersPending(rc.getID(), 2L) > 0;
				// For example, with three routes selected, if the second has pending orders the
				// loop stops there, the third is never checked and settling is disabled.
				if (hasOrderPending)
				{
					shouldSettleBeEnabled = false;
					break;
				}
			}
			catch (Exception ex)
			{
				// A failing server call shows the error and disables settling for the whole
				// selection.
				ExceptionHandler.handle(ex);
				shouldSettleBeEnabled = false;
				break;
			}
		}
		
		// soil count should be enabled when
		// only one row is selected
		// and the route's soil count is not yet completed
		shouldSoilCountBeEnabled = hasOnlyOneRowSelected && selectedRoutes.size() == 1 &&
				selectedRoutes.get(0).getSoilcountstatus()!=3;
		
		// reasonability report is enabled when only one row is selected
		// and its soil count is incomplete or completed
		shouldSoilReasonabilityReportBeEnabled = hasOnlyOneRowSelected && selectedRoutes.size() == 1 &&
				(selectedRoutes.get(0).getSoilcountstatus()==2 
				|| selectedRoutes.get(0).getSoilcountstatus()==3);
		
		// marking as completed is enabled if any selected route has an incomplete soil count
		itRc = selectedRoutes.iterator();
		// The first route with soil count status 2 is enough, so marking stays enabled for mixed
		// selections.
		while (itRc.hasNext())
		{
			RouteControl rc = itRc.next();
			if (rc.getSoilcountstatus() == 2)
			{
				shouldMarkSoilCompletedBeEnabled = true;
				break;
			}
		}
		
		
		// The soil-count buttons are shown only when the plant has the RAS module and the
		// settlement setting is on; their enabled state is still set below.
		btnEnterSoilCount.setVisible(hasRASModule && settlementActive);
		btnPrintSoilReasonabilityReport.setVisible(hasRASModule && settlementActive);
		btnMarkSoilCountCompleted.setVisible(hasRASModule && settlementActive);
		
		// set the status of all the buttons
		btnEnterSoilCount.setEnabled(shouldSoilCountBeEnabled);
		btnPrintSoilReasonabilityReport.setEnabled(shouldSoilReasonabilityReportBeEnabled);
		btnMarkSoilCountCompleted.setEnabled(hasRows && hasRowsSelected && shouldMarkSoilCompletedBeEnabled);
		btnModify.setEnabled(hasRows && hasRowsSelected);
		// Settling needs full access, at least one selected row and every selected route passing
		// the checks in the loop above.
		btnSettleSelectedRoutes.setEnabled(fullAccess && hasRows && hasRowsSelected && shouldSettleBeEnabled);
		
		// Mark All and Unmark All depend only on the grid having rows, not on the current
		// selection.
		btnMarkAll.setEnabled(hasRows);
		btnUnMarkAll.setEnabled(hasRows);
		
		// Without full access the date, its display and both filter checkboxes stay disabled, so
		// the user cannot change which routes are listed.
		dfDate.setEnabled(fullAccess);
		txtDateTime.setEnabled(fullAccess);
		cbFilterBy.setEnabled(fullAccess);
		cbHideProcessedRoutes.setEnabled(fullAccess);
		// The combo is enabled only with full access and the filter checkbox set, matching the
		// state set by the checkbox listener.
		cmbFilterByRouteDistrictMan.setEnabled(fullAccess && cbFilterBy.isSelected());
	}
	
	
	public ArrayList<RouteControl> getSelectedRoutes()
	{
		// Selected view rows are converted to model rows so the right routes are found even when
		// the table is sorted.
		int[] selected = table.getSelectedRows();
		ArrayList<RouteControl> rcList = new ArrayList<RouteControl>();
		for (int i = 0; i < selected.length; i++)
		{
			RouteControl rc = (RouteControl) (tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
			// Rows whose object is null or whose ID is negative are left out of the result.
			if (rc != null && rc.getID() >= 0l)
			{
				rcList.add(rc);
			}
		}
		return rcList;
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog shares this panel's table model and access level.
		return new RouteCheckInDialog(getAccessLevel(), tableModel);
	}
	
	public void deleteRecord(long id) throws Exception
	{
	}

	class AmountCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// Every cell is right-aligned, empty or not, because the renderer instance is reused
			// across cells.
			this.setHorizontalAlignment(RIGHT);
			// A null value is shown as an empty cell with no tooltip.
			if (value == null)
			{
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				this.setToolTipText(null);
				return comp;
			}

			Double amount = (Double) value;
			
			// A new locale-default formatter is built per cell with equal minimum and maximum
			// fraction digits; with 2 decimals, 1234.5 becomes 1,234.50 in a US locale.
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);

			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);

			return comp;
		}
	} 
	
	/****************************************************************************
	 * Pocket pc status renderer
	 * 
	 * 
	 ****************************************************************************/
	class PocketPcStatusCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Supplies the display text for each pocket PC status code.
		 */
		private RouteCheckInTableModel.PocketPcStatusRBBtnGroup priorityRBBtnGroup;

		public PocketPcStatusCellRenderer()
		{
			priorityRBBtnGroup = new RouteCheckInTableModel.PocketPcStatusRBBtnGroup();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// A null value leaves the foreground unchanged and shows an empty cell.
			Color color = getForeground();
			int priority = 0;
			if (value != null)
			{
				priority = ((Integer) value).intValue();
				// The code is swapped for its option text before the superclass call, so the cell
				// shows text rather than the number; codes 0 to 3 each get their own color.
				value = priorityRBBtnGroup.getOptionText(priority);
				switch (priority)
				{
				case 0:
					color = ABSStyleProperties.NEW_RED_COLOR;
					break;
				case 1:
					color = Color.BLUE;
					break;
				case 2:
					color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
					break;
				case 3:
					color = new Color(255, 0, 255);
					break;
				}
				setForeground(color);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}
	
	/****************************************************************************
	 * Settlement status renderer
	 * 
	 * 
	 ****************************************************************************/
	class SettlementStatusCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Supplies the display text for each settlement status code.
		 */
		private RouteCheckInTableModel.SettlementStatusRBBtnGroup settlementStatusRBBtnGroup;

		public SettlementStatusCellRenderer()
		{
			settlementStatusRBBtnGroup = new RouteCheckInTableModel.SettlementStatusRBBtnGroup();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			Color color = getForeground();
			int priority = 0;
			if (value != null)
			{
				priority = ((Integer) value).intValue();
				// Only codes 1 to 3 get a specific color; the text always comes from the option
				// group.
				value = settlementStatusRBBtnGroup.getOptionText(priority);
				switch (priority)
				{
				case 1:
					color = ABSStyleProperties.NEW_RED_COLOR;
					break;
				case 2:
					color = Color.BLUE;
					break;
				case 3:
					color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
					break;
				}
				setForeground(color);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}
	
	
	//#region RouteCheckInDialog
	public class RouteCheckInDialog extends JDataEntryDialog
	{

		public RouteCheckInDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, false);
			// Save is hidden, so the dialog is used to view details; the title comes from the
			// outer panel's bundle.
			this.btnSave.setVisible(false);
			this.setTitleForm(res.getString("titleRouteCheckInDialog"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			// The presentation object is a JRouteCheckIn, which saveCurrentRecord casts to reach
			// its orders table.
			return new JRouteCheckIn();
		}

		public boolean saveCurrentRecord()
		{
			if (!super.saveCurrentRecord())
			{
				return false;
			}
			// The dialog's own save runs first, then the orders table is saved. The result is
			// false when the dialog's own save fails.
			if (((JRouteCheckIn) this.getPresentationObject()) != null
					&& ((JRouteCheckIn) this.getPresentationObject()).getRouteCheckInOrdersTable() != null)
			{
				((JRouteCheckIn) this.getPresentationObject()).getRouteCheckInOrdersTable().actionSave();
			}
			// The outcome of the orders table's actionSave does not change the returned value.
			return true;
		}

		 public boolean actionClose()
		 {
			// Before closing, the grid is reloaded with the outer panel's current criteria and the
			// toolbar recomputed, so changes made in the dialog appear at once.
			if (this.getTablePanel() != null)
			{
				// Refresh Table
				RouteCheckInTable checkInTable = (RouteCheckInTable)this.getTablePanel();
				checkInTable.populate(RouteCheckInTable.this.getCurrentSelectionCriteria());
				checkInTable.refreshToolbar();
			}
			return super.actionClose();
		 }
	}
	//#endregion
	
	private void actionSettleSelectedRoutes()
	{
		ArrayList<RouteControl> selectedRoutes = getSelectedRoutes();
		// Settling stops with a warning when any selected route has open contract transactions. If
		// that check fails, the error is reported and settling stops with the same warning.
		if(selectedRoutes != null && selectedRoutes.size() >= 1){

			// This server check runs before the confirmation, so the user is not asked to confirm
			// a settlement that would be refused.
			if (existOpenTransForContract(selectedRoutes))
			{
				JOptionPane.showMessageDialog(this,
						res.getString("msgContractRouteTransPending"), res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// Any answer other than Yes, including closing the dialog, cancels the settlement.
			if (JOptionPane.showConfirmDialog(this,
				res.getString("msgCompleteRoutes"),
				res.getString("msgConfirmation"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				return;
			}
			// Create and execute complete settlement thread
			try
			{
				// The constructor shows the progress dialog on the calling thread; the server work
				// happens in run on the new thread.
				new CompleteSettlementThread(selectedRoutes).start();
			}
			catch(Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
		}
	}
	
	private boolean existOpenTransForContract(ArrayList<RouteControl> selectedRoutes)
	{
       try
       {
           // Route control IDs are sent to the server as one list, in selection order.
           List<Long> routeControlIDList = selectedRoutes.stream().map(PersistentObject::getID).collect(Collectors.toList());
           return ProxyAppServer.getInstance().getBillingMgr().existOpenTransactionsForContract(routeControlIDList);
       }
       catch (Exception ex)
       {
           ExceptionHandler.handle(ex);
           // On failure true is returned, which the caller treats as open transactions and so
           // blocks settling.
           return true;
       }
	}
	
	
	//#region Complete field Sales settlement
	/**
	 *	<BR><BR>Description :Thread to settle the field Sales and export the resulting direct invoices to PDF.
	 */
	private class CompleteSettlementThread extends Thread implements ABSProcessListener
	{
		/**
		 * Shadows the outer res, so inside this class every res lookup reads the settlement
		 * bundle.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");
		ArrayList<RouteControl> selectedRoutes;

		CompleteSettlementThread(ArrayList<RouteControl> selectedRoutes) throws RemoteException
		{
			// As a daemon it does not keep the JVM alive if the application exits during a
			// settlement.
			setDaemon(true);
			this.selectedRoutes = selectedRoutes;

			progressDlg = new JGenerationProgress(res.getString("titleComplete_Settlement"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);

			// The callback object is named after this thread's hash code, and run passes the same
			// object to completeSettlement, so the server call and the progress dialog share it.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);

			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run()
		{
			try
			{
				// Blocks until the server finishes settling the selected routes and returns the
				// invoices to print.
				ArrayList invoicesToBeExportedToPDF = ProxyAppServer.getInstance().getBillingMgr().completeSettlement
				(
					progressDlg.getCallbackObject(), selectedRoutes, "Settlement"
				);
				// With a null or empty result nothing is printed, but the grid is still refreshed
				// below.
				if (invoicesToBeExportedToPDF != null && invoicesToBeExportedToPDF.size() > 0)
				{
					// Create progress window
					JABSProgressBar progressBar = new JABSProgressBar(progressDlg);
					progressBar.setTitle(res.getString("msgExport_invoices_PDF"));
					progressBar.setNoOfUnitsBar(invoicesToBeExportedToPDF.size());
					progressBar.setSize(new Dimension(300, 50));
					progressBar.validate();
					Language language = null;
					try
					{
						// Uses the login language only if it translates descriptions; otherwise
						// the plant language is reloaded from the server. If this fails, no
						// invoice is exported but the grid is still refreshed.
						if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						{
							// Use the login language if it supports translation
							language = ABSSettings.getCurrentLanguage();
						}
						else
						{
							// Obtain the default language of the plant
							language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
							// Obtain Language object from ID.
							language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
									Language.class);
						}
					}
					catch (Exception ex)
					{
						ExceptionHandler.handle(ex);
						language = null;
					}
					Iterator it = invoicesToBeExportedToPDF.iterator();
					ReportEngineNew ren = null;
					// A null language ends the loop at once, so no invoice is printed.
					while (language != null && it.hasNext())
					{
						// A fresh report engine is created for each invoice.
						ren = new ReportEngineNew(null);
						InvoiceHeader ih = (InvoiceHeader) it.next();
						try
						{
							// Print the direct invoice
							new PrintInvoiceReportNew(formName, 3)
							.printDirectInvoiceRpt(ren, ih, language.getCode(), true);

							// The email and fax status columns are updated only for debtors set to
							// receive direct invoices that way, with the values passed as they
							// stand.
							if (ih.getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByEmail())
							{
								ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(),
										1, 4);
							}
							if (ih.getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByFax())
							{
								ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", ih.getID(),
										1, 4);
							}
						}
						catch (Exception e)
						{
							// A failure on one invoice is shown, and the loop moves on to the next
							// invoice after incrementing the bar.
							ExceptionHandler.handle(e);
						}
						progressBar.increment();
					}
					progressBar.dispose();
				}
				invoicesToBeExportedToPDF = null;
				// Swing components must be updated on the event dispatch thread, so the refresh is
				// queued there instead of run on this worker thread.
				SwingUtilities.invokeLater(() -> actionAfterCompleteSettlement(true));
				progressDlg.requestFocus();
			}
			catch (Exception ex)
			{
				// When settlement fails, the error is shown with the settlement message and no
				// grid refresh is queued.
				ExceptionHandler.handle(ex, res.getString("msgCannot_complete"));
			}
		} // end of run

		/**
		 * Required by ABSProcessListener; neither event triggers any work here.
		 */
		public void processFinished()
		{}

		public void processStarted()
		{}

	} // end of thread
	//#endregion
	
	/*****************************************************************************************************************************
	 * This method executes when complete settlement thread is finished.
	 * 
	 **************************************************************************************************************************** */
	public void actionAfterCompleteSettlement(boolean completeSuceeded)
	{
		// Only a true argument refreshes; the settlement thread passes true after the server call
		// and invoice printing finish.
		if (completeSuceeded)
		{
			actionRefreshGrid();
			refreshToolbar();
		}
	}
	
	public void getSelectedRoutesID()
	{
		// The list is created on first use and cleared on every call, so it only holds the current
		// selection.
		if (selectedRoutesIds == null)
		{
			selectedRoutesIds = new ArrayList<Long>();
		}
		selectedRoutesIds.clear();
		int[] selected = table.getSelectedRows();
		RouteControl rc;
		for (int i = 0; i < selected.length; i++)
		{
			rc = (RouteControl) (tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
			// Unlike getSelectedRoutes, this adds every selected row without skipping null routes
			// or negative IDs.
			selectedRoutesIds.add(rc.getID());
		}
	}
	
	public void enableButtonsOnToolBar(boolean value)
	{
		// Switches every toolbar button on or off at once, regardless of the rules in
		// refreshToolbar.
		toolBar.setEnableAllButtons(value);
	}
}
