/*
 * Lists the invoice headers of a route control and manages an extra toolbar button whose label,
 * icon and enabled state follow the selected row and the current user's group. Selection changes
 * and toolbar refreshes both call adjustToolbarButton, which switches the button to a view label
 * when the selected invoice belongs to route 1000. The button, the Enter key and a double-click
 * all run AdjustHeaderAction, which opens a lazily created adjust dialog in edit or view mode.
 * Rows with any missing price are tinted red, and a PO-required column is colored from the
 * customer's PO rule.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.RouteStop;
import obvatia.dto.billing.DTORouteStop;
import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InvoiceHeaderTable extends JABSTablePanel implements ListSelectionListener {
	
	/**
	 * Assigned only in createActionsAndButtons, so that method has to have run before the
	 * constructor reads it for the title.
	 */
	ABSResourceBundle res;

	protected JABSButton btnAdjustHeader;

	protected AbstractAction actionAdjustHeader = null;

	protected DataEntryFormIC adjustDataEntryDialog;

	/**
	 * Caches the route state last applied to the button, so its text and icon are rewritten only
	 * when that state flips.
	 */
	private boolean isBlueMartiniRoute = false;

	private static final int BLUE_MARTINI_ROUTE = 1000; 

	private SysUserProfile currentUser;

	public InvoiceHeaderTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 33);
        setTitle(res.getString("titleInvoices"));
        setParentPresentationObject(parentDataEntryForm);
        table.getSelectionModel().addListSelectionListener(this);
	}

	public void adjustToolbarButton() {
		if (btnAdjustHeader == null)
			return;
		
		int viewRow = table.getSelectedRow();
		// Converting to a model row matters when the view order differs from the model; -1 means
		// nothing is selected and leaves the flag false.
		int row = table.convertViewRowToModelRow(viewRow);
		boolean newBlueMartiniRoute = false;
		if (row != -1) {
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			DTORouteStop dtoRS = invoiceHeader.getDTORouteStop();
			RouteStop rs = invoiceHeader.getRouteStop(false);
			long routeNumber = 0;

			// The route number comes from the DTO route stop first and falls back to the loaded
			// RouteStop; a missing stop or route yields 0, which never matches 1000.
			if (dtoRS != null)
				routeNumber = (dtoRS.getDTORoute() == null) ? 0 : dtoRS.getDTORoute().getRouteNumber();
			else
				if (rs != null)
					routeNumber = (rs.getRoute() == null) ? 0 : rs.getRoute().getRouteNumber(); 

			newBlueMartiniRoute = routeNumber == BLUE_MARTINI_ROUTE;
		} else
			newBlueMartiniRoute = false;

		// Moving between two ordinary rows, or between two route-1000 rows, leaves the button
		// untouched.
		if (this.isBlueMartiniRoute != newBlueMartiniRoute) {
			if (newBlueMartiniRoute) {
				//adjust toolbar for Blue Martini invoices
                btnAdjustHeader.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
                btnAdjustHeader.setText(res.getString("btnView"));
                btnAdjustHeader.setToolTipText(res.getString("btnView"));
				btnAdjustHeader.setEnabled(true);
			} else {
				// Users whose group lacks settlement adjustments get the cash-collected label and
				// find icon; everyone else, including a null user or group, gets the adjust label,
				// matching the choice made in createActionsAndButtons.
				if (currentUser != null && currentUser.getUserGroup() != null && !currentUser.getUserGroup().isSettlementAdjustments()) {
					btnAdjustHeader.setText(res.getString("btnCashCollected"));
					btnAdjustHeader.setToolTipText(res.getString("btnCashCollected"));
					btnAdjustHeader.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
				} else {
					btnAdjustHeader.setText(res.getString("btnAdjustHeader_Text"));
					btnAdjustHeader.setToolTipText(res.getString("btnAdjustHeader_ToolTipText") + res.getString("btnAdjustHeader_ToolTipText1"));
					btnAdjustHeader.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Adjust.gif"));
				}
			}

			if (ABSSettings.isShowToolbarText()) 
				btnAdjustHeader.setABSText();
		}
		
		this.isBlueMartiniRoute = newBlueMartiniRoute;		
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		
		// Access level 0 is treated as full access, the same test openAdjustHeaderDialog uses to
		// pick edit mode.
		boolean fullAccess = (getAccessLevel() == 0);
		boolean gridFilled = (tableModel.getRowCount() != 0);

		// Runs before the enable step below so the fullAccess-and-rows result overrides the
		// setEnabled(true) made for route-1000 rows.
		adjustToolbarButton();

		if (btnAdjustHeader != null)
			btnAdjustHeader.setEnabled(fullAccess && gridFilled);
	}

    public void valueChanged(ListSelectionEvent e) {
	    // Intermediate events during a drag are skipped so the button is updated once per finished
	    // selection.
	    if (e.getValueIsAdjusting()) return;
		adjustToolbarButton();
    }
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
			conditions, InvoiceHeader.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

   	public void populate(RouteControl routeControl) throws Exception {

 		// routeControl must be non-null because its ID becomes the filter value.
 		SelectionCriteria sc = new SelectionCriteria();
 		sc.addCondition("routeControl", 1, 
						Long.valueOf(routeControl.getID()), 9);

		populate(sc);
 		
		// The parent is stored after loading; the adjust dialog later receives it through
		// getParentObject.
		setParentObject(routeControl);
		
	}
  

	@Override
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		
		res = ABSResourceBundle.getBundle("Settlement_Res");
		
		currentUser = null;

		try {
			// If loading the profile fails, the error is shown and currentUser stays null, which
			// selects the adjust label below.
			currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
					ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString(""));
		}

		btnAdjustHeader = new JABSButton(true);
		if (currentUser != null && currentUser.getUserGroup() != null && !currentUser.getUserGroup().isSettlementAdjustments()) {
			btnAdjustHeader.setText(res.getString("btnCashCollected"));
			btnAdjustHeader.setToolTipText(res.getString("btnCashCollected"));
			btnAdjustHeader.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		} else {
			btnAdjustHeader.setText(res.getString("btnAdjustHeader_Text"));
			btnAdjustHeader.setToolTipText(res.getString("btnAdjustHeader_ToolTipText") + res.getString("btnAdjustHeader_ToolTipText1"));
			btnAdjustHeader.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Adjust.gif"));
		}

		actionAdjustHeader = new AdjustHeaderAction();
		// The Enter keystroke fires on key release for the button and on key press for the table.
		linkActionToButton(actionAdjustHeader, btnAdjustHeader, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
		linkActionToTable(actionAdjustHeader, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false));
		
		// The cast holds because AdjustHeaderAction also implements MouseListener, letting a
		// double-click on any row open the dialog.
		table.addMouseListener((MouseListener)actionAdjustHeader);
	}

	protected class AdjustHeaderAction extends AbstractAction implements MouseListener {

		ABSResourceBundle res = ABSResourceBundle
	    .getBundle("Settlement_Res");

		public void actionPerformed(ActionEvent e) {
			// getRowSelected has already warned the user when this is -1.
			int row = getRowSelected();
			if( row == -1 )
				return;
			
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			
			try {
				openAdjustHeaderDialog(invoiceHeader);
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_adjust_this"));
			}
		}
		
		public void mouseClicked(MouseEvent e) {
			// The event is passed as null, which works because actionPerformed never reads it.
			if (e.getClickCount() == 2) 
				actionPerformed(null);
		}

		public void mousePressed(MouseEvent e){}
		public void mouseReleased(MouseEvent e){}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
	}

	/**
	 * Mode 2 is used only with full access on a row outside route 1000, otherwise mode 3; for
	 * route-1000 rows the dialog's access level is also forced to 1.
	 */
	protected void openAdjustHeaderDialog(InvoiceHeader invoiceHeader) throws Exception {
		// open the form in appropriate dialog mode
		int mode = (getAccessLevel() == 0 && !isBlueMartiniRoute)
							? 2 
							: 3; 
		
		// The dialog is built once and reused, while parent object and access level are refreshed
		// on every open.
		if (adjustDataEntryDialog == null) 
			adjustDataEntryDialog = createAdjustDataEntryDialog();

		adjustDataEntryDialog.setParentObject(getParentObject());
		adjustDataEntryDialog.setAccessLevel(isBlueMartiniRoute ? 1 : getAccessLevel());
		adjustDataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
		dialogOpened();
	}
	

	protected int getRowSelected() {
		// -1 means nothing is selected in the table
		int viewRow = table.getSelectedRow();
		
		int row = table.convertViewRowToModelRow(viewRow);
		// Shows the warning before returning, so callers only need to stop on -1.
		if( row == -1 )
			JOptionPane.showMessageDialog(getParentFrame(), 
				res.getString("msgNo_invoice_selected_"), res.getString("msgWarning"), 
				JOptionPane.WARNING_MESSAGE);
		return row;
	}

	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// The adjust dialog, once it exists, is destroyed first; the superclass destroy follows
		// unless that dialog's destroy fails.
		if (adjustDataEntryDialog != null && !adjustDataEntryDialog.actionDestroy())
			return false;
		return super.actionDestroy(poolJPO);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList tbList = new ArrayList();
		tbList.add(btnAdjustHeader);
		return tbList;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Row maintenance uses a separate dialog from the adjust dialog, which
		// createAdjustDataEntryDialog builds.
		return new MaintainInvoiceHeaderDialog(
				getAccessLevel(), tableModel, false);
	}

	protected DataEntryFormIC createAdjustDataEntryDialog() throws Exception {
		return new AdjustInvoiceHeaderDialog(
				getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		// The anonymous subclass routes row coloring back to this panel so it can read the table's
		// alternating backgrounds.
		return new InvoiceHeaderTableModel(true, false, false, false) {
            public Color getBackgroundColorForRow(int modelRow) {
                return getBackgroundColorForRow2(modelRow);
            }
        };
	}
	
	/**
	 * Even model rows take the alternate background and odd rows the normal one, and a missing
	 * price overrides both; for example model row 4 with a missing price is red, while row 3
	 * without one gets table.getBackground(). A null object returns null.
	 */
	private Color getBackgroundColorForRow2(int modelRow) {
		Object obj = tableModel.getObjectAt((modelRow));
		if(obj == null)
			return null;
		
		InvoiceHeader ih = (InvoiceHeader)obj;
		boolean missingPrices = ih.isAnyMissingPrice();
		Color color = null;
		
		if(modelRow % 2 == 0)
			color = table.getBackgroundAlt();
		else
			color = table.getBackground();
		
		if(missingPrices)
			color = ABSStyleProperties.NEW_RED_COLOR;
				
		return color;
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(35, 50));
		tcm.addColumn(new TableColumn(28, 150));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(11, 75));
		tcm.addColumn(new TableColumn(12, 75));
		tcm.addColumn(new TableColumn(13, 75));
		tcm.addColumn(new TableColumn(15, 75));
		tcm.addColumn(new TableColumn(16, 75));			
		tcm.addColumn(new TableColumn(41, 75));			
		
		return tcm;
	}  
	
	protected void configureTable(){
		// A single renderer instance is shared by all the amount columns.
		AmountCellRenderer amtCellRenderer = new AmountCellRenderer();	
		table.setCellRenderer(12, amtCellRenderer);
		table.setCellRenderer(13, amtCellRenderer);
		table.setCellRenderer(14, amtCellRenderer);
		table.setCellRenderer(15, amtCellRenderer);
		table.setCellRenderer(16, amtCellRenderer);
		table.setCellRenderer(45, amtCellRenderer);
		table.setCellRenderer(46, amtCellRenderer);
		// PO required column
		table.setCellRenderer(94, new MyColorCellRenderer());

	}
	
	protected class MyColorCellRenderer extends DefaultTableCellRenderer {

		private NumberFormat numberFormat;
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
				
			// Right alignment is set on every call, including the null path.
			setHorizontalAlignment(SwingConstants.RIGHT);
			
			if(value == null) {
				Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
				return comp;
			}

			// Coloring happens only when the table is a JABSTable able to map the view row to a
			// model row.
			int modelRow = (table instanceof JABSTable)?
					((JABSTable)table).convertViewRowToModelRow(row):-1;
			
			if(modelRow!=-1) {
				InvoiceHeader invoiceheader = (InvoiceHeader)getTableModel().getObjectAt(modelRow);
				int poRequired = 0;

				// The PO rule is read from the DTO customer first, then the loaded customer, and
				// stays 0 when neither exists.
				if (invoiceheader.getDTOCustomer() != null)
					poRequired = invoiceheader.getDTOCustomer().getPoRequired();
				else if (invoiceheader.getCustomer() != null)
					poRequired = invoiceheader.getCustomer().getPoRequired();
				// 0 = not needed, 1 = required, -1 = unknown
				int poNeeded = ((((Double) value).equals(Double.valueOf(0.0))) ? 0 : (poRequired == 1 ? 1 : -1));
				
				// The formatter fixes two fraction digits in the default locale, so 12.5 renders
				// as "12.50" under an English locale.
				numberFormat = NumberFormat.getInstance(Locale.getDefault());
				numberFormat.setMaximumFractionDigits(2);
				numberFormat.setMinimumFractionDigits(2);
			
				switch (poNeeded) {
				case -1:
					setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
					break;
				case 0:
					setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
					break;
				case 1:
					setBackground(ABSStyleProperties.NEW_RED_COLOR);
					break;
				default:
					setBackground(Color.WHITE);
				}
			}
			

			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(((Double)value).doubleValue()), isSelected, hasFocus, row, col);
			// Opaque is required for the background set above to be painted.
			setOpaque(true);
			return comp;
		}
	}
	
}
