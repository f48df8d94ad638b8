package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Country;
import obvatia.forms.delivery.RouteControlContainersPickedUpDialog;
import obvatia.maps.JABSMapsButton;
import obvatia.maps.MapsForm;
import obvatia.models.billing.RouteStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.BooleanColorRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {

	public transient ABSResourceBundle res;
	JABSButton btnMarkAll, btnUnMarkAll, btnStops, btnRouteCollectionAssign;
	JABSMapsButton btnMapRoute;
	boolean settingSettlementActive = false;
	boolean displayOnlyVisitedStops = false;
	public boolean hasRouteAssistant = false;
	public boolean hasRouteAssistantEU = false;
	public boolean hasRouteAssistantPDS = false;
	private boolean hasBagTags = false;
	private boolean hasCGPWORKSPOTS = false;
	private RouteControlContainersPickedUpDialog routeControlContainersPickedUpDialog;
	private MapsForm routeMappingDlg;
	private String googleApiKey;



	private void actionContainersPickedUp() {
		// The earlier dialog is disposed so that only one containers-picked-up dialog stays open.
		if (routeControlContainersPickedUpDialog != null) {
			routeControlContainersPickedUpDialog.dispose();
			routeControlContainersPickedUpDialog = null;
		}

		// A single selected row is expected here. With no selection getSelectedRow returns -1, and
		// this conversion then receives -1. The view index is converted so the right object is
		// picked after sorting.
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		RouteControl rc = (RouteControl) tableModel.getObjectAt(row);

		routeControlContainersPickedUpDialog = new RouteControlContainersPickedUpDialog(rc);
		routeControlContainersPickedUpDialog.setVisible(true);

	}



	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
  protected void openDialog(int mode) throws Exception {
		if (dataEntryDialog != null) {
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		if (mode == 1) {
			dataEntryDialog = new AvailableRoutesStatusControl(getAccessLevel(), this);
		}
		if (mode == 2) {
			dataEntryDialog = new RouteStatusControlDialog(getAccessLevel(), tableModel);
		}
		super.openDialog(mode);
	}


  public class RouteStatusControlDialog extends JDataEntryDialog {

		public RouteStatusControlDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(RouteStatusControlTable.this.res.getString("msgRoute_one_time_not"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JRouteStatusControl();
		}
	}

	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		// Deletion is vetoed, returning false, if the route control is not eligible, if straight
		// or even returns exist for it, or if stops were moved from it. Any exception during these
		// checks is only logged and also vetoes the delete.
		try {
			RouteControl rc = (RouteControl) obj;
			if (!isEligibleToDeleteRouteControl(rc))
				return false;
			
			
			boolean bExists = ProxyAppServer.getInstance().getDeliveryMgr()
					.existsStraightEvenReturnsForRouteControl(rc.getID());
			if (bExists) {
				JOptionPane.showMessageDialog(RouteStatusControlTable.this,
						res.getString("msgCanNotDelete"),
						res.getString("msgWarning"), 
						JOptionPane.WARNING_MESSAGE);
				return false;
			}

			//Check for moved stops
			bExists = ProxyAppServer.getInstance().getDeliveryMgr()
					.existsMovedStopsForRouteControl(rc.getID());
			if (bExists) {
				JOptionPane.showMessageDialog(RouteStatusControlTable.this,
						res.getString("msgCannotDeleteExistsMovedStops")+ rc.getDTORoute().getRouteNumber() + " "+ res.getString("msgCannotDeleteExistsMovedStops2"),
						res.getString("msgWarning"), 
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().deleteRouteControl(id);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RouteStatusControlTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		
		try {
			// If the module lookup fails, the exception is reported and hasBagTags keeps its
			// earlier value, false by default, so all columns are shown.
			hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		// With the BAGTAGS module, model columns 4 and 7 are left out of the column model. The
		// model indices of every other column stay the same, so renderers keyed by model index
		// still line up.
		if (!hasBagTags) {
			tcm.addColumn(new TableColumn(4, 80));
		}
		
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		if (!hasBagTags) {
			tcm.addColumn(new TableColumn(7, 80));
		}
		
		tcm.addColumn(new TableColumn(8, 80));

		tcm.addColumn(new TableColumn(9, 80));
		tcm.addColumn(new TableColumn(10, 80));
		tcm.addColumn(new TableColumn(11, 80));
		tcm.addColumn(new TableColumn(12, 80));
		tcm.addColumn(new TableColumn(13, 80));


		return tcm;
	}
	

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// The current plant's ID is always added as a condition, so the list never shows route
		// controls of other plants. A null criteria object is replaced with an empty one first.
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		ArrayList al = ProxyAppServer.getInstance().getBillingMgr().getDetailsAllRouteControls(sc);
		return al;
	}

	public void actionMarkAll() {
		// Selects every row from 0 to rowCount - 1. With an empty table the range is 0 to -1.
		table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
		refreshButtons();
	}

	public void actionUnMarkAll() {
		// "Unmark all" keeps row 0 selected instead of clearing the selection.
		table.setRowSelectionInterval(0, 0);
		refreshButtons();
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		// The resource bundle is loaded here. Dialog titles and delete messages read res later, so
		// this method must run before them.
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("markall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		};
		// The key bindings work anywhere in the focused window. Ctrl+A marks all, Ctrl+U unmarks
		// and F3 opens the stops. The final true argument binds each key to its release, not its
		// press.
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true), "markall");
		btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
		btnMarkAll.addActionListener(ev -> actionMarkAll());
		listToolBar.add(btnMarkAll);

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		};
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true), "unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(ev -> actionUnMarkAll());
		listToolBar.add(btnUnMarkAll);

		btnStops = new JABSButton(true);
		btnStops.setText(res.getString("btnStops_Text"));
		btnStops.setToolTipText(res.getString("btnStops_ToolTipText"));
		btnStops.setTABTraverseable(false);
		btnStops.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		AbstractAction stopsAction = new AbstractAction("stops") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionStops();
			}
		};
		btnStops.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), "stops");
		btnStops.getActionMap().put(stopsAction.getValue(Action.NAME), stopsAction);
		btnStops.addActionListener(ev -> actionStops());
		listToolBar.add(btnStops);

		// Access to Google Maps API - only if a Google Api Key is found
		googleApiKey = ProxyAppServer.getInstance().getConfigurationMgr().getClientGoogleApiKey();
		// The map button is created only when a non-empty Google API key is configured. Without a
		// key, btnMapRoute stays null.
		if (googleApiKey != null && googleApiKey.length() > 0) {
			btnMapRoute = new JABSMapsButton(true);
			btnMapRoute.setText(res.getString("btnMapRoute_Text"));
			btnMapRoute.setTABTraverseable(false);
			btnMapRoute.addActionListener(ev -> actionMapRoute());
			listToolBar.add(btnMapRoute);
		}
		
		try {
			hasCGPWORKSPOTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CGPWORKSPOTS");
		} catch (Exception e) {
			hasCGPWORKSPOTS = false;
			ExceptionHandler.handle(e);
		}
		// The collection-assign button appears only for plants that have the CGPWORKSPOTS module.
		// A failed module lookup counts as not having the module.
		if (hasCGPWORKSPOTS) {
			btnRouteCollectionAssign = new JABSButton(true);
			btnRouteCollectionAssign.setText(res.getString("btnRouteCollectionAssign"));
			btnRouteCollectionAssign.setTABTraverseable(false);
			btnRouteCollectionAssign.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mobiledevice4.gif"));
			btnRouteCollectionAssign.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionCollectionAssign();
				}
			});

			listToolBar.add(btnRouteCollectionAssign);
		}

		return listToolBar;
	}

	protected void actionMapRoute() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ArrayList listRC = getSelectedRows();
			if (listRC!= null && !listRC.isEmpty()) {
				// Only the first selected route control is mapped, even when several rows are
				// selected.
				RouteControl rc = (RouteControl)listRC.get(0);
				//A single and selected RouteControl 
					// Display the stops
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("routeControl", 1, Long.valueOf(rc.getID()), 9);
					ArrayList<Stop> stopsList = null;
					
					// When only visited stops are shown, the route control ID and true are passed.
					// Otherwise -1 is passed as the ID, and the settlement flag is passed through.
					if (displayOnlyVisitedStops){
						stopsList = ProxyAppServer.getInstance().getBillingMgr().getAllStopsForMaps(sc, rc.getID(), true);
					}else{
						stopsList = ProxyAppServer.getInstance().getBillingMgr().getAllStopsForMaps(sc, -1L, settingSettlementActive);
					}
					showRouteMappingDlg(rc, stopsList);
			
			}
			
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			// The wait cursor is always reset, even when loading the stops fails.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void showRouteMappingDlg(RouteControl rc, ArrayList<Stop> stopsList)
	{
		// Any previous map window is disposed so that only one is open.
		if (routeMappingDlg != null) {
			routeMappingDlg.dispose();
			routeMappingDlg = null;
		}
		routeMappingDlg = new MapsForm(
				btnMapRoute,
				hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant,
				googleApiKey
			);
		routeMappingDlg.initialize(rc, stopsList);
	}

	@Override
	protected void configureTable() {

		// Configure the colum sort.
		table.addSortCriteria(0, false, false);
		table.addSortCriteria(2, true, true);
		table.sort();
		// Two decimals apply when the plant's country or currency cannot be loaded. The catch
		// below swallows that failure, and the table still opens.
		int decimals = 2;
		try {
			Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
			// The country is reloaded from the customer manager before its default currency is
			// read, rather than taken straight from the plant object.
			country = (Country)ProxyAppServer.getInstance().getCustomerMgr().genericLoad( country.getID(), Country.class);
			decimals = country.getDefaultCurrency().getInvoiceAmountDecimals();
		}catch( Exception e )
		{
			// No fatal error, we take the default value
		}

		//Amounts for decimals
		AmountCellRenderer renderer = new AmountCellRenderer();
		renderer.setFractionDigits(decimals);
		// Model columns 16 through 29 show amounts with the invoice decimals of the plant's
		// default currency. The upper bound 30 is exclusive, so 14 columns get the renderer.
		for (int i = 16; i < 30; i++) {
			table.setCellRenderer(i, renderer);
		}
		
		// Colored columns, each with its own renderer
		table.setCellRenderer(4, new MyColorCellRenderer());
		table.setCellRenderer(6, new MyColorCellRenderer());
		table.setCellRenderer(7, new MyColorCellRenderer());
		table.setCellRenderer(8, new MyColorCellRenderer());
		table.setCellRenderer(36, new MyColorCellRenderer());
		table.setCellRenderer(37, new MyColorCellRenderer());
		table.setCellRenderer(67, new MyColorCellRenderer());
		table.setCellRenderer(68, new MyColorCellRenderer());

		//Decimal Columns Quantity
		AmountCellRenderer rendererfordecimal = new AmountCellRenderer(1 /*fractions*/);
		table.setCellRenderer(34, rendererfordecimal);
		table.setCellRenderer(35, rendererfordecimal);

		// A status sorting column is colored only when the model reports an index greater than
		// zero.
		if(((RouteStatusControlTableModel)tableModel).getIndexOfSortingStatus() > 0)
			table.setCellRenderer(((RouteStatusControlTableModel)tableModel).getIndexOfSortingStatus(), new MyColorCellRenderer());

		BooleanColorRenderer booleancellRenderer = new BooleanColorRenderer(BooleanColorRenderer.MyTables.ROUTESTATUSCONTROL);
		table.setCellRenderer(81, booleancellRenderer);
	}
	

}
