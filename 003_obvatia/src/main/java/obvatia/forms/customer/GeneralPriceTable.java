/*
 * Shows, filters and edits the price lines of a general price list in a grid, and subclasses
 * supply the table model, columns and edit dialog. getCollection builds the selection criteria
 * from the optional product-group header and the list's price type, loads the lines through
 * getPriceLines, then marks and rounds them. Refreshes keep the selected row index through
 * actionsBeforeRefresh and actionsAfterRefresh. When the plant has the PRICERATIFICATION module
 * and the user has a nonzero ratification level, initialize, refreshToolbar,
 * actionSelectionChanged and openDialog limit the toolbar buttons and editing according to each
 * price's start date.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.ProductGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Subclasses must supply the table model, column model, renderers and edit dialog, and can turn on
 * the product-group header by overriding hasProductGroupSelection.
 */
public abstract class GeneralPriceTable extends JABSTablePanel {

	protected JCheckBox cbOnlyShowActive;
	protected int decimals;
	protected int priceType;
	protected AmountCellRenderer acr;
	protected ABSResourceBundle res;
	private JABSCheckBox cbProductGroup;
	private ProductGroupComboBox cmbProductGroup;
	Object deleted;
	/**
	 * Holds the ID of the product group used by the last load, or -1 when there was none, so the
	 * combo listener can skip a reload when the same group is picked again.
	 */
	private long productGroupID = -1;
	protected boolean hasTrade;
	private boolean hasPriceRatification;
	/**
	 * Holds the first selected row index taken before a refresh and reselected after it. It is an
	 * index, so a different record is selected if the rows change order.
	 */
	private int selectedRow;

	public GeneralPriceTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, true);
	}

	public GeneralPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		super(false, 127, false, true, populateOnOpen, false);
		// res is assigned only in createAddToolPanel and createHeaderPanel, so one of them must
		// have run before this line or the lookup fails on a null bundle.
		setTitle(res.getString("titleProducts"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setOneFaddingLabel();
		this.initialize();
	}

	private void initialize() {
		
		// Each module check turns any failure, including a missing business unit or plant, into
		// false, so the grid then works without trade or ratification rules.
		try {
			ProxyAppServer appServer = ProxyAppServer.getInstance();
			hasTrade = appServer.hasModule(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"TRADE");
		} catch (Exception ex) {
			hasTrade = false;
		}
		try {
			ProxyAppServer appServer = ProxyAppServer.getInstance();
			hasPriceRatification = appServer
					.hasModule(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
							"PRICERATIFICATION");
		} catch (Exception ex) {
			hasPriceRatification = false;
		}

		// The selection listener is added only for users with a ratification level, so the button
		// rules in actionSelectionChanged run each time they select a row.
		if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {
			this.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					actionSelectionChanged();
				}
			});
		}

	}

	/**
	 * Returns false by default. The rent dialog's presentation object reads this value through
	 * GeneralRentPriceTable.
	 */
	protected boolean isAdditionalProductFilter() {
		return Boolean.FALSE;
	}

	protected void createAddToolPanel() {

		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

		// add tool Panel displays checkbox for showing active products
		addToolPanel = new JPanel();

		cbOnlyShowActive = new JCheckBox(res.getString("cbShow_active_only"));
		cbOnlyShowActive.addItemListener(new MyItemListener());

		addToolPanel.add(cbOnlyShowActive);
	}

	protected boolean hasProductGroupSelection() {
		return false;
	}

	protected void putDefaults() {

		// Resets the header to filtering by product group with no group chosen and productGroupID
		// at -1. The checkbox stays editable only while the parent is in mode 2 or 3.
		if (hasProductGroupSelection()) {
			cbProductGroup.setSelected(true);
			cbProductGroup.setEnabled(
					this.getParentPresentationObject().getMode() == 2
							|| this.getParentPresentationObject().getMode() == 3);
			cmbProductGroup.setEnabled(true);
			cmbProductGroup.setNotNull(true);
			cmbProductGroup.setSelectedItem(null);
			productGroupID = -1;
		}
	}

	@Override
	public void dialogClosed() {
		super.dialogClosed();
		// When the parent is in mode 1 or 6, both header controls are locked after a dialog
		// closes. The cmbProductGroup null check covers the case where the header was never built.
		if (hasProductGroupSelection() && cmbProductGroup != null
				&& (this.getParentPresentationObject().getMode() == 1
						|| this.getParentPresentationObject().getMode() == 6)) {
			cbProductGroup.setEnabled(false);
			cmbProductGroup.setEnabled(false);
		}
	}

	protected void createHeaderPanel() {

		// With no product-group selection there is no header, and cbProductGroup and
		// cmbProductGroup stay null.
		if (!hasProductGroupSelection()) {
			return;
		}

		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		cbProductGroup = new JABSCheckBox(res.getString("lblProductGroup_Text"));
		cbProductGroup.setSelected(true);

		// Ticking the box makes a group required and unticking it drops the filter. Either way the
		// choice is cleared and the grid reloads.
		cbProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmbProductGroup.setEnabled(cbProductGroup.isSelected());
				cmbProductGroup.setNotNull(cbProductGroup.isSelected());
				cmbProductGroup.setSelectedItem(null);
				actionRefresh();
			}
		});

		cmbProductGroup = ProductGroupComboBox.createComboBox();
		cmbProductGroup.refresh();
		cmbProductGroup.setNotNull(false);
		cmbProductGroup.setEnabled(true);
		cmbProductGroup.setSelectedItem(null);
		cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProductGroup.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// refresh only if changes was made
				if (productGroupID == -1 || !hasProductGroupSelection() || cmbProductGroup == null
						|| cmbProductGroup.getSelectedItem() == null
						|| productGroupID != ((obvatia.bl.product.ProductGroup) cmbProductGroup.getSelectedItem())
								.getID()) {
					actionRefresh();
				}
			}
		});
		headerPanel.add(cbProductGroup);
		headerPanel.add(cmbProductGroup);
	}

	public void actionRefreshGrid() {

		if (!actionsBeforeRefresh()) {
			return;
		}

		populate();

		actionsAfterRefresh();
	}

	@Override
	public boolean actionsBeforeRefresh() {
		// getMinSelectionIndex gives -1 when no row is selected.
		selectedRow = getTable().getSelectionModel().getMinSelectionIndex();
		return super.actionsBeforeRefresh();
	}

	@Override
	public void actionsAfterRefresh() {
		super.actionsAfterRefresh();
		getTable().getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
	}

	public void populate() {

		// When populate-on-focus is off, the first call only switches it on and loads nothing.
		// Later calls reload with the last selection criteria.
		if (!isPopulateOnFocus()) {
			this.setPopulateOnFocus(true);
			return;
		}

		this.populateLastSelectionCriteria();
	}

	public void setNumberOfPriceDecimals(int decimals) {
		// acr is created only in a subclass's configureTable, so before that this call has no
		// effect.
		if (acr != null)
			acr.setFractionDigits(decimals);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {

		obvatia.bl.customer.GeneralPriceList gpl = (obvatia.bl.customer.GeneralPriceList) this.getParentObject();
		ProductGroup pg = null;

		// With no parent list the grid gets null. A list whose ID is not positive is not loaded
		// from the server, and its in-memory lines are shown instead.
		if (gpl != null) {
			if (gpl.getID() > 0) {

				if (sc == null) {
					sc = new SelectionCriteria();
				}

				// pg is taken from the combo even when the box is unticked, so productGroupID
				// records that choice while no group condition is added.
				if (hasProductGroupSelection() && cmbProductGroup != null) {
					pg = (ProductGroup) cmbProductGroup.getSelectedItem();

					if (cbProductGroup.isSelected()) {
						// user checked the product group checkbox,
						// include product group in condition but
						// if he hasn't selected the product group, then
						// he shouldn't see any products (so
						// we return null collection)
						if (pg == null) {
							// A ticked box with no group chosen returns null, so the grid shows no
							// products instead of every product.
							return null;
						}

						sc.addCondition("productgroup_id", 1, Long.valueOf(pg.getID()), 9);
					}
				}

				// for these price types the memoryCheck condition is added
				// to the selection criteria when it is not already present
				if (gpl.getPriceType() == 1
						|| gpl.getPriceType() == 2
						|| gpl.getPriceType() == 3
						|| gpl.getPriceType() == 4
						|| gpl.getPriceType() == 12) {

					// Adding memoryCheck only when it is absent keeps it from being added twice
					// when the criteria object is reused between loads.
					SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
					if (co == null) {
						sc.addCondition("memoryCheck", 1, "", 9);
					}
				}

				if (pg != null) {
					productGroupID = pg.getID();
				} else {
					productGroupID = -1;
				}
				
				Collection lines = getPriceLines(sc, gpl);

				// in duplicate mode all loaded lines are marked for insert
				if (this.getParentPresentationObject().getMode() == 4) {

					Iterator it = lines.iterator();
					while (it.hasNext()) {
						IPOChild row = (IPOChild) it.next();
						row.setDbFlag('I');
					}
				}

				// round the prices to the decimals of the list currency
				if (lines != null && lines.size() > 0) {

					// Rounds each price to the list currency's decimals. For example, with 2
					// decimals 12.345 is stored to two places.
					int decimals = gpl.getCurrency().getDecimals();
					Iterator it = lines.iterator();
					GenericPrice gp;
					while (it.hasNext()) {
						gp = (GenericPrice) it.next();
						gp.setPrice(ABSUtil.round(gp.getPrice(), decimals));
					}
				}

				return lines;
			} else {
				return gpl.getPriceLines();
			}
		}
		return null;
	}

	/**
	 * Get price lines
	 */
	protected Collection getPriceLines(SelectionCriteria sc,
			obvatia.bl.customer.GeneralPriceList gpl) throws ServerArchipelException {

		Collection lines = null;

		lines = ProxyAppServer.getInstance().getContractMgr().loadAllPriceLines(gpl, sc);

		return lines;
	}

	public void tableChanged(javax.swing.event.TableModelEvent e) {
		
		super.tableChanged(e);

		JABSPresentationObject po = this.getParentPresentationObject();
		// Tells a JGenericPriceList parent about every model change.
		if (po != null && po instanceof JGenericPriceList) {
			((JGenericPriceList) po).productsTableChanged();
		}
	}

	public boolean isProductGroupSelected() {
		// Short-circuits so cbProductGroup is read only when the header exists.
		return (this.hasProductGroupSelection() && this.cbProductGroup.isSelected());
	}

	private class MyItemListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {

			// show only active lines in the table model, then repopulate
			((ABSPOActiveChildTableModel) tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
			populate();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// //////////
	// make changes in form according to user's selection.
	// /////////////////////////////////////////////////////////////////////////////////////////
	// //////////

	public void setVisibleProductGroup(boolean visible) {
		// Hiding the header also unticks the checkbox, which turns off group filtering in
		// getCollection. Showing it ticks the box again. The header must have been built first.
		cbProductGroup.setVisible(visible);
		cmbProductGroup.setVisible(visible);
		cbProductGroup.setSelected(visible);
	}
	
	public boolean isVisibleProductGroup() {
		// Before the header is built this returns true, so a subclass that bases
		// hasProductGroupSelection on it still gets its header created.
		if (cbProductGroup != null) {
			return cbProductGroup.isVisible();
		} else {
			return true;
		}
	}

	public void setEnabledAndUncheckedProductGroup(boolean enabled) {
		cbProductGroup.setEnabled(enabled);
		// setSelected does not fire the checkbox's ActionListener, so the combo state it would set
		// is repeated here before the grid reloads. Enabling the box leaves it unticked with the
		// combo off, and disabling it leaves it ticked with a group required.
		cbProductGroup.setSelected(!enabled);
		cmbProductGroup.setEnabled(cbProductGroup.isSelected());
		cmbProductGroup.setNotNull(cbProductGroup.isSelected());
		cmbProductGroup.setSelectedItem(null);
		this.actionRefreshGrid();
	}

	public void actionSelectionChanged() {
		if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {
			// Access level 0 counts as full access.
			boolean fullAccess = (this.getParentPresentationObject().getAccessLevel() == 0)
					? true
					: false;
			int ratification = currentUser.getRatificationAuthorization();
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
			boolean gridFilled = tableModel.getRowCount() == 0 ? false : true;
			// ratification level 2: modify depends on grid contents, delete is disabled
			if (ratification == 2) {
				adjustToolbarButtons(true);
				btnModify.setEnabled(gridFilled);
				btnDelete.setEnabled(false);
			}
			obvatia.bl.customer.GenericPrice price = (obvatia.bl.customer.GenericPrice) (this.getTableModel())
					.getObjectAt(row);
			// no price selected
			if (price == null) {
				return;
			}
			// For levels 1 and 3, a price starting today or later can be changed or deleted only
			// with full access. An older price keeps modify but loses delete. For example, a price
			// that started yesterday always has delete disabled.
			if (ratification == 1 || ratification == 3) {
				// prices starting today or later can be modified and deleted
				// according to the access level
				if (ABSUtil.compareSQLDates(price.getStartDate(), today) >= 0) {
					adjustToolbarButtons(false);
					btnModify.setEnabled(fullAccess && gridFilled);
					btnDelete.setEnabled(fullAccess && gridFilled);
				} else {
					adjustToolbarButtons(true);
					btnModify.setEnabled(gridFilled);
					btnDelete.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void refreshToolbar() {

		// Without a parent there is no access level to read, so the toolbar is left alone.
		if (this.getParentPresentationObject() == null) {
			return;
		}

		super.refreshToolbar();
		if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {
			// Only levels 1 and 3 with full access can add or duplicate. The row-level button
			// rules are then applied again. The work runs on the Swing event thread, either
			// directly or queued.
			Runnable run = new Runnable() {
				public void run() {
					boolean fullAccess = (getParentPresentationObject().getAccessLevel() == 0)
							? true
							: false;
					int ratification = currentUser.getRatificationAuthorization();
					if (ratification == 1 || ratification == 3) {
						btnAdd.setEnabled(fullAccess);
						btnDuplicate.setEnabled(fullAccess);
					} else {
						btnAdd.setEnabled(false);
						btnDuplicate.setEnabled(false);

					}
					actionSelectionChanged();
				}
			};
			if (javax.swing.SwingUtilities.isEventDispatchThread()) {
				run.run();
			} else {
				javax.swing.SwingUtilities.invokeLater(run);
			}
		}
	}

	protected void openDialog(int mode) throws Exception {
		if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {

			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			int ratification = currentUser.getRatificationAuthorization();
			int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
			// Modes 1, 4 and 6 open the normal dialog. Any other mode needs a selected price and
			// calls openDialogReadOnly, passing true only for levels 1 and 3 when the price starts
			// today or later.
			if (mode == 1 || mode == 6
					|| mode == 4) {
				super.openDialog(mode);
			} else {
				obvatia.bl.customer.GenericPrice price = (obvatia.bl.customer.GenericPrice) (this.getTableModel())
						.getObjectAt(row);
				if (price == null) {
					return;
				}

				if (ratification == 1 || ratification == 3) {
					this.openDialogReadOnly(ABSUtil.compareSQLDates(price.getStartDate(), today) >= 0, mode);
				} else {
					this.openDialogReadOnly(false, mode);
				}
			}
		} else {
			super.openDialog(mode);
		}
	}

}
