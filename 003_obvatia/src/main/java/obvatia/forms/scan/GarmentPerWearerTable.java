/*
 * Shows one wearer's garments in a grid: unique items, non-unique items and rags, loaded from the
 * application server's scan manager. A radio group (in circulation or rags) and three checkboxes
 * (unique, non-unique, only this employment) filter the rows, and each change reloads through
 * populate and getCollection. When all employments are shown, the rows are loaded one employment
 * at a time and cached per employment in emplData, which populateEmployment can reuse. Replacement
 * runs in three steps: actionReplace checks the selection, shows warnings and opens a work order
 * form. startReplace then groups the selected rows into ReplacementRenewal entries, and
 * ReplaceThread sends them to the server and reloads the grid when the process finishes. System
 * settings read in the constructor decide which replacement checks run.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.garment.DTOWearerProduct;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.models.scan.GarmentsPerWearerTableModel;
import obvatia.models.scan.MultipleFlagCellRenderer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.IForcedRefreshTable;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.MoveUniqueItemsAction;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Overview the garments which are placed on, are in circulation for wearer. Functionality provided is generally related
 * to a wearer.
 */

public class GarmentPerWearerTable extends JABSTablePanel implements IForcedRefreshTable {
    // start init for components of graphical interface

	private transient ABSResourceBundle res;
	/**
	 * Second resource bundle, loaded in createHeaderPanel, that supplies the replacement warning
	 * texts used in actionReplace.
	 */
	private transient ABSResourceBundle res1 ;

	/**
	 * Header filter controls built in createHeaderPanel. getCollection, actionSelectionChanged and
	 * the listeners read their state on every reload.
	 */
	JLabel lblShowInGrid;
	ABSRBBtnGroup rbShowFilter;
	JABSCheckBox cbUnique;
	JABSCheckBox cbNonUnique;
	JABSCheckBox cbOnlyThisEmployment;
    // end init for components of graphical interface

    /** Garments shown in the grid */
    ArrayList data;

    /** Number of employment */
    short employmentNr;

    /** Garments per employment */
    ArrayList emplData[];

    /**
     * Number of employments of the wearer. getCollection loops from 1 to this value and writes
     * emplData[i - 1], so it must not exceed the five slots that populate allocates.
     */
    int nrEmpl;
    /**
     * Optional inventory line that narrows the query. When it is null, getCollection sends -1 for
     * the inventory, product and size IDs.
     */
    WearerInventory wi;
    /**
     * Work order form from the latest actionReplace. A new call disposes it before replacing it,
     * and actionDestroy disposes it as well.
     */
    GenerateWorkOrderForm dialogGenerateWorkOrder;
    /**
     * Day threshold from the MARKLASTSCANDATE setting. A value of 0 or less, including when the
     * read fails, means the last-scan column gets no colouring renderer.
     */
    int settingMarkLastScanDate;
    JABSButton btnMove;
    /**
     * True when the plant has the BATCHJOB module. Together with sysSettingCheckWoReplacement ==
     * 1, it turns on the check for outstanding work orders before a replacement.
     */
    private boolean hasBatchJob;
    /**
     * Integer setting CHECKWOREPLACEMENT. Only the value 1 enables the outstanding work order
     * check, and it stays 0 if the read fails.
     */
    private int sysSettingCheckWoReplacement;
    /**
     * Plant setting ALLOWFREEINVENTORY. It falls back to false when the read fails or the value is
     * not a Boolean.
     */
    private boolean allowFreeInventorySetting;
    /**
     * Plant setting ALLOWREPLACEFREEINVENTORY. Only the value 1, together with
     * allowFreeInventorySetting, enables the free-of-charge lookup and the free inventory options
     * in the work order form.
     */
    private int allowReplaceFreeInventorySetting;
    /**
     * Whether ALLOWREPLACEFREEINVENTORY is taken from its default. This becomes the initial
     * generate-free-inventory choice passed to the work order form.
     */
    private boolean isDefaultAllowReplaceFreeInventorySetting;
    /**
     * Set while the radio group flips the checkboxes. It stops each checkbox item event from
     * reloading the grid, so the radio change reloads only once.
     */
    private boolean isShowInGridChanged;
    /**
     * Kept so that actionDestroy can detach the listener from btnMove.
     */
    private MoveUniqueItemsAction actionMove;

	/**
	 * Separator used to cut date strings at the first space, so that only the date part before any
	 * time part is shown in messages.
	 */
	private static final String SPACE = " ";

    /**
     * Constructor for the GarmentPerWearerTable object
     *
     * @param parentDataEntryForm -
     *            the presentation object that owns this grid
     */
    public GarmentPerWearerTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98, false, true, true, true);
        setTitle(res.getString("titleGarments"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        // The standard modify button is turned into a details button. Its tooltip includes the F2
        // shortcut.
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnModify.setText(res.getString("btnModify_Text"));
        btnModify.setToolTipText(res.getString("btnModify_Text") + "(F2)");
        if (ABSSettings.isShowToolbarText())
        {
        	btnModify.setABSText();
        }

        // Every selection change recomputes whether the modify and move buttons are enabled and
        // notifies the parent window.
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()

        {
            public void valueChanged(ListSelectionEvent e)
            {
                actionSelectionChanged();
            }
        });
		titleLabel.setVisible(false);

		// The settings are read once, when the panel is built. fillDefaultValues reads
		// rbShowFilter, so the header panel must already exist at this point.
		readSystemSettings();
		fillDefaultValues();
    }

    /**
     * Reads each setting in its own try block, so one failing read does not stop the others. The
     * first two report errors through ExceptionHandler and keep their defaults; the last two fall
     * back quietly.
     */
    private void readSystemSettings() {
        try {
            hasBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

		try {
			sysSettingCheckWoReplacement = ProxyAppServer.getInstance().getIntegerSettingValue("CHECKWOREPLACEMENT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

        try {
            // A null or non-Boolean value fails the cast or unboxing, and the catch then sets
            // false.
            allowFreeInventorySetting = (Boolean) ProxyAppServer.getInstance().
                    getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "ALLOWFREEINVENTORY");
        } catch (Exception ex) {
            allowFreeInventorySetting = false;
        }

        try {
            // If this read succeeds but the next one throws, the catch resets both values, to 0
            // and true.
            allowReplaceFreeInventorySetting = (Integer) ProxyAppServer.getInstance().
                    getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "ALLOWREPLACEFREEINVENTORY");
            isDefaultAllowReplaceFreeInventorySetting =
                    ProxyAppServer.getInstance().isSettingUsedAsDefault("ALLOWREPLACEFREEINVENTORY");
        } catch (Exception ex) {
            allowReplaceFreeInventorySetting = 0;
            isDefaultAllowReplaceFreeInventorySetting = true;
        }
    }

	/**
	 * Returns the custom buttons to be added to the right of the standard buttons.
	 */

	protected ArrayList getButtonsToolBarSpecial() {
		// The button texts need the bundle, so it is loaded here as well as in createHeaderPanel.
		res = ABSResourceBundle.getBundle("GarmentsPerWearer_Res");
		btnMove = new JABSButton(true);
		btnMove.setText(res.getString("btnMove_Text"));
		btnMove.setToolTipText(res.getString("btnMove_ToolTipText"));
		btnMove.setTABTraverseable(false);
		btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		// Move action that supplies the selected model objects, a grid reload after the move and
		// an owner frame for its dialogs.
		actionMove = new MoveUniqueItemsAction() {

            protected ArrayList<Object> getItemsToMove() {
				// Returns null, not an empty list, when no row is selected.
				int noOfSelectedRows = table.getSelectedRows().length;
				if (noOfSelectedRows <= 0) return null;
				ArrayList<Object> list = new ArrayList<Object>();
				int[] selectedRows = table.getSelectedRows();
				int i = 0;
				while (i < noOfSelectedRows) {
					// View rows are converted to model rows because the table is sorted, so view
					// and model order can differ.
					list.add(tableModel.getObjectAt(
								 table.convertViewRowToModelRow(selectedRows[i++])));
				}
				return list;
			}

            // Reloads the grid after a move. A failure is only logged, with the bundle's Error
            // text.
            public void refreshAfterMove() {
                try {
                    populate();
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
                }
            }

            // Uses this panel's getParentFrame override, which never returns null.
            public Frame getCurrentFr() {
				return getParentFrame();
			}
		};
		btnMove.addActionListener(actionMove);
		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnMove);
		return listToolBar;
	}

	/**
	 * Refreshes the enabled condition for the tool bar buttons, depending on current selection.
	 */
	protected void refreshToolbar() {
		// The move button is enabled whenever the grid has rows. actionSelectionChanged then
		// narrows this using the filters and the current selection.
		super.refreshToolbar();
		btnModify.setEnabled(checkConditionsBtnModify());
		btnMove.setEnabled(tableModel.getRowCount() > 0);
	}

	/**
	 * This method checks it is possible to perform the btnModify function.
	 * @return boolean value
	 */
	private boolean checkConditionsBtnModify() {
		// True only when exactly one row is selected and its object is non-null and not a
		// NonUniqueItem. The model lookup runs only when the count is 1, so getSelectedRow
		// returning -1 is never used.
		int noOfSelectedRows = getTable().getSelectedRows().length;
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		return (noOfSelectedRows == 1) && (getTableModel().getObjectAt(row)!=null) && getTableModel().getObjectAt(row).getClass() != NonUniqueItem.class;
	}

    /**
     * This method configurates states for action event
     */
    public void actionSelectionChanged()
    {
        // An access level of 0 is taken as full access. Any other level keeps the move button
        // disabled.
        boolean isFullAccess = getAccessLevel() == 0;
        // With no selected row the method returns early, so both buttons keep their previous
        // state.
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        if (row >= 0)
        {
            btnModify.setEnabled(checkConditionsBtnModify());
            if (getParentPresentationObject() instanceof JGarmentsPerWearer)
                ((JGarmentsPerWearer) getParentPresentationObject()).actionGarmentsSelectionChanged();
			// Move needs all of the following: full access, the in-circulation view (value 1),
			// unique or only-this-employment ticked, and a selection with no non-unique rows. For
			// example, the rags view (value 2) always disables it.
			btnMove.setEnabled(isFullAccess &&
							   (rbShowFilter.getSelectedValue() == 1) &&
							   (cbUnique.isSelected() || cbOnlyThisEmployment.isSelected()) &&
							   areLinesSelectedForMoveAction());
        } else
            return;
    }

	/**
	 * Returns true if there is at least one row selected and none of the selected rows is a non-unique item.
	 * If there are no rows selected, then it returns false.
	 */

	private boolean areLinesSelectedForMoveAction() {
		// Scans the selected rows and stops at the first NonUniqueItem. For a selection of unique,
		// non-unique and unique rows, the loop ends after the second row and returns false.
		int noOfSelectedRows = table.getSelectedRows().length;
		if (noOfSelectedRows <= 0)
			return false;
		else {
			int[] selectedRows = table.getSelectedRows();
			int i = 0;
			int row;
			boolean ok = true;
			Object obj;
			while (ok && i < noOfSelectedRows) {
				row = table.convertViewRowToModelRow(selectedRows[i++]);
				obj = tableModel.getObjectAt(row);
				if (obj.getClass() == NonUniqueItem.class) {
					ok = false;
				}
			}
			return ok;
		}
	}

    /**
     * Opens dialog
     *
     * @param mode - parameter
     * @exception Exception - when the dialog cannot be opened
     */
    protected void openDialogFromExistingRow(int mode) throws Exception
    {
        mode = 3; // the dialog is always opened read-only
        // The dialog is created once and reused for every later opening.
        if (dataEntryDialog == null)
            dataEntryDialog = createDataEntryDialog();
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());

        // A non-unique row cannot be shown in the single item dialog, so a warning appears
        // instead.
        if (row >= 0 && tableModel.getRowCount() > 0 && getTableModel().getObjectAt(row) != null && (getTableModel().getObjectAt(row).getClass() == NonUniqueItem.class))
        {
            JOptionPane.showMessageDialog(this, res.getString("msgNon_uniqueitems"), res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
                return;
        }
        super.openDialogFromExistingRow(mode);
    }

    /**
     * This method creates header panel
     */
    protected void createHeaderPanel()
    {
        // Both bundles are loaded here: res for the header texts and res1 for the replacement
        // warnings.
        res = ABSResourceBundle.getBundle("GarmentsPerWearer_Res");
        res1 = ABSResourceBundle.getBundle("Wearer_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblShowInGrid = new JLabel();
        lblShowInGrid.setText(res.getString("lblShowInGrid"));

        /*********** Show in GRID section ************/
        rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
        // The grid starts in the in-circulation view.
        rbShowFilter.setSelectedValue(1);
        rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());
        cbUnique = new JABSCheckBox();
        cbUnique.setText(res.getString("cbUnique_Text"));
        // All three checkboxes start ticked, so by default the grid shows unique and non-unique
        // items of the current employment only.
        cbUnique.setSelected(true);
        cbUnique.addItemListener(new MyItemListener());
        cbNonUnique = new JABSCheckBox();
        cbNonUnique.setText(res.getString("cbNonUnique_Text"));
        cbNonUnique.setSelected(true);
        cbNonUnique.addItemListener(new MyItemListener());
        cbOnlyThisEmployment = new JABSCheckBox();
        cbOnlyThisEmployment.setText(res.getString("cbOnlyThisEmployment_Text"));
        cbOnlyThisEmployment.setSelected(true);

        cbOnlyThisEmployment.addItemListener(new MyItemListener());
        headerPanel.add(lblShowInGrid);
        // Only the two radio buttons (values 1 and 2) go into the header, followed by the
        // checkboxes.
        headerPanel.add(rbShowFilter.getRBButton(1));
        headerPanel.add(rbShowFilter.getRBButton(2));
        headerPanel.add(cbUnique);
        headerPanel.add(cbNonUnique);
        headerPanel.add(cbOnlyThisEmployment);
    }

    /**
     * Records are not deleted from this grid.
     *
     * @param id the record ID
     */
    public void deleteRecord(long id) throws Exception
    {
    }

    /**
     * @param conditions -
     *            can be null
     * @return a collection of objects.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        // The result list is new on every call. The wearer is cast without a null check, so this
        // needs a parent wearer; populate only calls it for a saved wearer.
        data = new ArrayList();
        Wearer wearer = (Wearer) getParentObject();
        if (conditions == null)
            conditions = new SelectionCriteria();
        conditions.addCondition("wearerID", 1, Long.valueOf(wearer.getID()), 9);
        // Without an inventory line, -1 is sent for the inventory, product and size IDs.
        conditions.addCondition("wearerInventoryID", 1, wi != null ? Long.valueOf(wi.getID()) : Long.valueOf(-1L), 9);
        conditions.addCondition("productID", 1, wi != null  ? Long.valueOf(wi.getProduct().getID()) : Long.valueOf(-1L), 9);
        conditions.addCondition("sizeID", 1, wi != null ? Long.valueOf(wi.getSizeDefinition().getID()) : Long.valueOf(-1L), 9);
        try
        {
            // For all employments, the server is called once per employment. Each result is
            // appended to data and cached in emplData, and the employment condition is removed
            // again so the next call does not also carry it. For example, with nrEmpl = 3 there
            // are three calls, for 1, 2 and 3, which fill emplData[0] to emplData[2].
            if (!cbOnlyThisEmployment.isSelected())
            {
                ArrayList listItems;
                for (int i = 1; i <= nrEmpl; i++)
                {
                    conditions.addCondition("employmentNr", 1, Short.valueOf((short) i), 9);
                    // The first boolean is true only for the in-circulation view. The other two
                    // pass the unique and non-unique checkbox states.
                    listItems = ProxyAppServer.getInstance().getScanMgr().getGarmentsPerWearer(conditions,
                            rbShowFilter.getSelectedValue() == 1,cbUnique.isSelected(),cbNonUnique.isSelected());

                    data.addAll(listItems);
                    emplData[i - 1] = listItems;
                    conditions.removeCondition("employmentNr", 1, Short.valueOf((short) i), 9);
                }
            } else
            {
                // For one employment, a single server call is made and its result replaces data.
                // emplData is not filled in this branch.
                conditions.addCondition("employmentNr", 1, Short.valueOf(employmentNr), 9);
                data = ProxyAppServer.getInstance().getScanMgr().getGarmentsPerWearer(conditions,
                        rbShowFilter.getSelectedValue() == 1,cbUnique.isSelected(),cbNonUnique.isSelected());
                conditions.removeCondition("employmentNr", 1, Short.valueOf((short) 0), 9);
            }
        } catch (Exception e)
        {
            // On failure the error is reported and the rows collected so far are returned. That
            // may be a partial list, or the empty list when the single call fails.
            ExceptionHandler.handle(e);
        }
        return data;
    }

    /**
     * @exception Exception - when the dialog cannot be created
     * @return dialog for entry data.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog shares this grid's table model with the panel.
        return new GarmentsDialog(getAccessLevel(), tableModel);
    }

    /**
     * @return table model associated with this grid.
     */
    protected IABSTableModel initTableModel()
    {
        return new GarmentsPerWearerTableModel();
    }

    /**
     * Sets specific properties for the table's columns
     *
     * @return The TableColumnModel value
     */
    protected TableColumnModel initTableColumnModel()
    {
        // Maps model columns 0 to 7 and 12 to 14, in that order, each with its preferred pixel
        // width.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 65));
        tcm.addColumn(new TableColumn(3, 85));
        tcm.addColumn(new TableColumn(4, 85));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 85));
        tcm.addColumn(new TableColumn(7, 85));
        tcm.addColumn(new TableColumn(12, 85));
        tcm.addColumn(new TableColumn(13, 85));
        tcm.addColumn(new TableColumn(14, 85));
        return tcm;
    }

    /**
     * Sets specific custom properties for the table's columns
     */
    protected void configureTable()
    {
        // Column 6 holds modification lists and column 7 holds flags, each with its own renderer.
        table.setCellRenderer(6, new ModificationCellRenderer());
        table.setCellRenderer(7, new MultipleFlagCellRenderer());
        table.setIndexValidator(new MyIndexValidator());
        try
        {
            // If reading MARKLASTSCANDATE fails, the value stays 0 and column 17 gets no colouring
            // renderer.
            settingMarkLastScanDate = ProxyAppServer.getInstance().getIntegerSettingValue("MARKLASTSCANDATE");
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        if (settingMarkLastScanDate > 0) {
            table.setCellRenderer(17, new LastScanCellRenderer());
        }
        // Initial sorting is by model column 1, then column 4, applied once before the grid is
        // shown.
        table.addSortCriteria(1, true,false);
        table.addSortCriteria(4, true,true);
		table.sort();
		// Several separate ranges can be selected, because move and replace work on multi-row
		// selections.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    /**
     * Class filter implementation <code>IndexValidator</code>
     */
    private class MyIndexValidator implements IndexValidator {
        /**
         * Returns false for rows whose class is NonUniqueItem or one of its supertypes, and true
         * for unique items and rags.
         */
        public boolean validate(int index)
        {
            boolean bOk = !tableModel.getObjectAt(index).getClass().isAssignableFrom(NonUniqueItem.class);

            return bOk;
        }
    }

    /**
     * The class <code>ModificationCellRenderer </code> redefines the class
     * <code>DefaultTableCellRenderer</code>. This class is a table cell
     * renderer.
     */

    private class ModificationCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Gets the table cell renderer component attribute of the ModificationCellRenderer
         * object
         *
         * @return The TableCellRendererComponent value
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // Renderers are reused across cells, so the tooltip must be cleared for empty cells.
            // Otherwise an earlier modification tooltip would remain.
            if (value == null)
            {
                Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
                setToolTipText(null);
                return comp;
            }
            // Only a value whose class is exactly ArrayList is treated as a modification list.
            // Subclasses of ArrayList fall through to plain text.
            if (value.getClass() == ArrayList.class)
            {
                // The super call runs first, so the later setText replaces the list's default
                // string with the multiple-modifications label.
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

                // generate documentation for every Modification code from list
                StringBuffer tooltipText = new StringBuffer("<HTML><head><title></title>" +
                        "<style type=\"text/css\"><!-- td { font-size : 10pt;font-family :  " + ABSSettings.getABSFontName() + ";}//" +
                        "--></style></head><body>   <table border=\"0\" width=\"100%\">" + "<tr>" + "<td>" +
                        res.getString("lblModification") + " </td><td>" + res.getString("lblDescription") + "</td></tr>");
                Modification modif;
                Iterator it = ((ArrayList) value).iterator();
                while (it.hasNext())
                {
                    // Each non-null Modification becomes one table row with its code. The
                    // description cell is added only when a description exists for the current
                    // language.
                    modif = (Modification) it.next();
                    if (modif != null)
                    {
                        tooltipText.append("<tr>" + "\t<td>").append(modif.getCode());
                        if (modif.getDescription(ABSSettings.getCurrentLanguage()) != null)
                        {
                            tooltipText.append("</td>" + "<td>").append(modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                        }
                        tooltipText.append("</td></tr>");
                    }
                }

                tooltipText.append("</table></body></html>");

                // The HTML tooltip lists every modification, while the cell itself shows only the
                // bundle's Multiple1 text in angle brackets.
                setToolTipText(tooltipText.toString());
                // if multiple modifications, generate string as '<Multiple>'
                setText("<" + res.getString("Multiple1") + ">");
                return comp;
            } else
            {
                // Any other value is shown as plain text without a tooltip.
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                setToolTipText(null);
                return comp;
            }
        }
    }

    /**
     * Reuses the cached rows of employmentNr instead of asking the server again, but only while
     * only-this-employment is ticked. A slot holds a list only after getCollection has run its
     * all-employments branch since the last populate; until then the slot is null.
     */
    public void populateEmployment() {
        if (cbOnlyThisEmployment.isSelected()) {
            data = emplData[employmentNr - 1];
            populate(null);

        }
    }

    /**
     * This method populates employment values
     */
    public void populate()
    {
        // Clears the rows and resets the cache to five empty slots before reloading, so cached
        // lists never outlive a reload.
        tableModel.removeAllRows();
        emplData = new ArrayList[5];
        for (int i = 0; i < 5; i++)
            emplData[i] = null;

        Wearer wearer = (Wearer) getParentObject();
        // Only a saved wearer (ID > 0) loads data. For an unsaved or missing wearer, the grid
        // stays empty and the employment count is reset to 1, which disables the
        // only-this-employment checkbox.
        if (wearer != null && wearer.getID() > 0)
        {
            populate(null);
            return;
        }
        setNumberOfEmployments(1);
    }

    /**
     * The class <code>GarmentsDialog </code> redefines the class <code>JDataEntryDialog</code>. This is
     * a kind of modal dialog window.
     */
    private class GarmentsDialog extends JDataEntryDialog
    {

        /**
         * Constructor for the GarmentsDialog object
         *
         * @param accessLevel - access level of the dialog
         * @param myModel - parameter
         * @exception Exception - when the dialog cannot be created
         */
        public GarmentsDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            // The dialog uses the grid's table model and gets its own title from the bundle.
            super(accessLevel, myModel);

            setTitleForm(res.getString("titleGarment"));
        }

		/**
		 * Closes the com ports before destroying the dialog.
		 */
		public boolean actionDestroy() {
			((JUniqueItem) absPresentationObject).closeComports();
			// The single item panel is cast to JUniqueItem so its com ports are closed before the
			// dialog is destroyed.
			return super.actionDestroy();
		}

        /**
         * Creates the single item panel shown in the dialog.
         */
        protected JABSPresentationObject createPresentationObject()
        {
            // The dialog's content is a JUniqueItem panel, which gets a user instructions dialog
            // attached to this dialog.
            JUniqueItem jUniqueItem = new JUniqueItem(true);

            jUniqueItem.createUserInstructionsDlg(this, false);

            return jUniqueItem;
        }

        /**
         * Tells whether the parent window (Single item window) was opened in modify mode.
         */
        protected boolean isParentInModifyMode() {
			// True when the grid has no parent window, or when the parent's mode is 2 or 3.
			boolean parentInModifyMode = true;
			if (tablePanel.getParentPresentationObject() != null) {
				parentInModifyMode = (tablePanel.getParentPresentationObject().getMode() == 2) ||
									 (tablePanel.getParentPresentationObject().getMode() == 3);
			}
			return parentInModifyMode;
		}

        /**
         * After cancel, the only-this-employment checkbox is enabled again by the same rule as in
         * setNumberOfEmployments: disabled for one employment, enabled otherwise.
         */
        public void actionCancel()
        {
            super.actionCancel();
            if (nrEmpl == 1)
                cbOnlyThisEmployment.setEnabled(false);
            else
                cbOnlyThisEmployment.setEnabled(true);
        }
    }

    /**
     * The class <code>ShowFilterRBBtnGroup </code> redefines the class
     * <code>ABSRBBtnGroupModel</code>. This class is a model for describing a
     * set of ABSRadioButton components.
     */

    private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
    {

        /**
         * Constructor for the ShowFilterRBBtnGroup object
         */
        ShowFilterRBBtnGroup()
        {
            // Loads res itself when it is still null, since the option texts need it.
            if (res == null)
                res = ABSResourceBundle.getBundle("GarmentsPerWearer_Res");
            // Option value 1 is in circulation and 2 is rags. getCollection and
            // actionSelectionChanged compare the selected value with 1.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Show_In_Circulation");
            optionValues[1] = 2;
            optionText[1] = res.getString("Show_Rags");
        }
    }

    /**
     * This class implements <code>PropertyChangeListener</code> interface. It
     * is used for configuration changeable states for action event.
     */
    private class ShowFilterChangeListener implements PropertyChangeListener
    {
        /**
         * In the rags view both checkboxes are cleared and disabled. Back in circulation, both are
         * enabled and ticked again.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getSource() == rbShowFilter)
            {
				// Setting the flag first makes the item events caused by setSelected below skip
				// their reload, so the grid reloads only once, at the populate call.
				isShowInGridChanged= true;
                if (rbShowFilter.getSelectedValue() == 1)
                {
                    cbUnique.setEnabled(true);
                    cbUnique.setSelected(true);
                    cbNonUnique.setEnabled(true);
                    cbNonUnique.setSelected(true);
                } else
                {
                    cbUnique.setEnabled(false);
                    cbUnique.setSelected(false);
                    cbNonUnique.setEnabled(false);
                    cbNonUnique.setSelected(false);
                }
                populate();
				// Cleared after the reload, so later checkbox clicks reload the grid again.
				isShowInGridChanged = false;
            }
        }
    }

    /**
     * This class implements <code>ItemListener</code> interface. It is used for configuration changeable states for
     * items.
     */
    private class MyItemListener implements ItemListener
    {
        /**
         * Every checkbox toggle reloads the grid from the server, unless a radio change is in
         * progress.
         */
        public void itemStateChanged(ItemEvent ie)
        {
            if (!isShowInGridChanged) {
                populate();
            }
        }
    }

    /**
     * Returns the header to be applied to print the grid.
     * @return the header rows for customer and wearer
     */
    public ArrayList getHeaderForPrint() {
        // Builds two print header rows: the customer number and name, then the wearer number and
        // full name. A parent wearer must be set.
        ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
        Wearer wearer = (Wearer) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"),
                String.valueOf(wearer.getCustomer().getNumber()), wearer.getCustomer().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblWearer"),
                String.valueOf(wearer.getWearerNumber()), wearer.getFullName()));
        return header;
    }

    /**
     * Falls back to a new empty frame, so dialogs and the move action always get a non-null owner.
     */
    public JFrame getParentFrame() {
		JFrame frame = super.getParentFrame();
		if (frame == null) {
			return new JFrame();
		} else {
			return frame;
		}
	}

    /**
     * This method sets employment number
     *
     * @param employmentNr -
     *            value of employment
     */
    public void setEmploymentNr(short employmentNr)
    {
        // Must be between 1 and 5, because populateEmployment uses employmentNr - 1 as an index
        // into emplData.
        this.employmentNr = employmentNr;
    }

    /**
     * This method sets number of employments
     *
     * @param nrEmpl -
     *            number of employments
     */
    public void setNumberOfEmployments(int nrEmpl)
    {
        // With a single employment, "only this employment" and "all" give the same rows, so the
        // checkbox is disabled.
        this.nrEmpl = nrEmpl;
        if (nrEmpl == 1)
            cbOnlyThisEmployment.setEnabled(false);
        else
            cbOnlyThisEmployment.setEnabled(true);
    }

	/**
	* Refreshes the grid.
	*/
	public void actionRefreshGrid() {
		// If the pre-refresh hook returns false, the refresh is cancelled and the after-refresh
		// hook does not run.
		if (!actionsBeforeRefresh())
			return;
		populate();
		actionsAfterRefresh();
	}

    /**
     * Takes effect at the next getCollection call, which adds this line's IDs as conditions.
     */
    public void setWearerInventory(WearerInventory wi) {
        this.wi = wi;
    }

    /**
     * Builds the employment, product, size and finishing method key for the outstanding work order
     * check. Non-unique items take these through their inventory line, and unique items without a
     * finishing method use -1.
     */
    public static DTOWearerProduct createDtoWearerProduct(Object po) {
        DTOWearerProduct dto = null;

        if (po instanceof NonUniqueItem) {
            NonUniqueItem n = (NonUniqueItem) po;
            dto = new DTOWearerProduct(n.getWearerInventory().getWearerEmployment().getID(),
                    n.getWearerInventory().getProduct().getID(), n.getWearerInventory().getSizeDefinition().getID(), n.getWearerInventory().getFinishingMethod().getID());
        } else {
            UniqueItemNonPool u = (UniqueItemNonPool) po;
            dto = new DTOWearerProduct(u.getWearerEmployment().getID(),
                    u.getProduct().getID(), u.getSizeDefinition().getID(), u.getFinishingMethod() == null ? -1 : u.getFinishingMethod().getID());
        }
        return dto;
    }

    /**
     * Checks the selection, asks for confirmation on each warning found and opens the work order
     * form. Returns false if a replacement is refused or any warning is cancelled, and true
     * otherwise.
     */
    protected boolean actionReplace() {
        int noOfSelectedRows = table.getSelectedRows().length;
        int[] selectedRows = table.getSelectedRows();
        int i = 0;
        // The outstanding work order check runs only when the batch job module is present and
        // CHECKWOREPLACEMENT is 1.
        boolean bnlCheckBeforeReplace = hasBatchJob && (sysSettingCheckWoReplacement == 1);
        // This local list of work order keys hides the data field. wearerInventories collects each
        // inventory line once, for the work order form.
        ArrayList data = new ArrayList();
        ArrayList wearerInventories = new ArrayList();
        boolean foundReplaced = false;
        boolean foundCustomerOwnedItem = false;
        boolean foundLeaseItem = false;
        boolean foundFreeOfChargeItem = false;
        boolean foundCustomerInactive = false;
        boolean foundWearerQuit = false;
        boolean foundWearerInventoryQuit = false;
        String startDateWearerQuit = null;
        String startDateWearerInventoryQuit = null;

        try {
            // Compares the automatic flag behind the wearer's own flag with the one the garment
            // manager returns for 8. If they match, foundWearerQuit is set and the wearer's
            // inactive date is kept for the message.
            Wearer wearer = (Wearer) getParentObject();
            if (wearer != null) {
                Flag wearerFlag = wearer.getFlag();
                if (wearerFlag != null) {
                    AutomaticFlag automaticFlag =
                            (AutomaticFlag) ProxyAppServer.getInstance().getScanMgr().getAutomaticFlagForFlagID(
                                    wearerFlag.getID());
                    Flag flag = ProxyAppServer.getInstance().getGarmentMgr().getAutomaticFlag(8);

                    if (automaticFlag != null && flag != null && automaticFlag.getFlag().getID() == flag.getID()) {
                        foundWearerQuit = true;
                        startDateWearerQuit = wearer.getDateInactive().toString();
                        // Keeps only the text before the first space, so a value with a time part
                        // shows just its date part.
                        if (startDateWearerQuit.contains(SPACE)) {
                            startDateWearerQuit = startDateWearerQuit.substring(0, startDateWearerQuit.indexOf
                                                                                (SPACE));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure in this lookup, including a missing inactive date, counts as the wearer
            // not having quit.
            foundWearerQuit = false;
        }

        while (i < noOfSelectedRows) {
            int row = table.convertViewRowToModelRow(selectedRows[i++]);
            Object obj = tableModel.getObjectAt(row);
            // filter rags
            if (obj.getClass() != RaggedItem.class) {
                if (obj.getClass() == NonUniqueItem.class) {
                    // contains uses equals, so each inventory line is added only once, however
                    // many of its items are selected.
                    if (!wearerInventories.contains(((NonUniqueItem) obj).getWearerInventory())) {
                        wearerInventories.add(((NonUniqueItem) obj).getWearerInventory());
                    }
                    if (((NonUniqueItem) obj).getReplacementWorkOrderLine() != null) {
                        foundReplaced = true;
                    }
                    // Once a row has set foundCustomerInactive, later rows are no longer checked;
                    // a failing call counts as not inactive.
                    if (!foundCustomerInactive) try {
                        foundCustomerInactive = ProxyAppServer.getInstance().getGarmentMgr().existsAutomaticFlagForNonUnique(18,
                                ((NonUniqueItem) obj).getID());
                    } catch (Exception e) {
                        foundCustomerInactive = false;
                    }
                } else {
                    if (!wearerInventories.contains(((UniqueItemNonPool) obj).getWearerInventory())) {
                        wearerInventories.add(((UniqueItemNonPool) obj).getWearerInventory());
                    }
                    // An already replaced unique item ends the scan at once, since the replacement
                    // is refused anyway. An already replaced non-unique item does not stop the
                    // loop.
                    if (((UniqueItemNonPool) obj).getReplacementWorkOrderLine() != null) {
                        foundReplaced = true;
                        break;
                    }

                    // The lease warning counts only for items that are not customer owned, so one
                    // item never triggers both flags.
                    if (((UniqueItemNonPool) obj).isCustomerOwned()) {
                        foundCustomerOwnedItem = true;
                    }

                    if (!((UniqueItemNonPool) obj).isCustomerOwned() && ((UniqueItemNonPool) obj).getLeaseWeeks() != null) {
                        foundLeaseItem = true;
                    }

                    // Looked up only until one free-of-charge item is found and only when both
                    // free inventory settings allow it. A stored value of "Y" marks the item, and
                    // a failed lookup counts as not free.
                    if (!foundFreeOfChargeItem && allowFreeInventorySetting &&
                        allowReplaceFreeInventorySetting == 1) {
                        try {
                            foundFreeOfChargeItem =
                                    "Y".equals(ProxyAppServer.getInstance().getHelperMgr().
                                    getObjectByCode("UNIQUEITEMNONPOOL",
                                    "FREEEXTRAGARMENT", 1, new String[]{"UNIQUEITEM_ID"},
                                    new Long[]{Long.valueOf(((UniqueItemNonPool) obj).getID())}));
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    if (!foundCustomerInactive) try {
                        foundCustomerInactive = ProxyAppServer.getInstance().getGarmentMgr().existsAutomaticFlagForUnique(18,
                                ((UniqueItemNonPool) obj).getID());
                    } catch (Exception e) {
                        foundCustomerInactive = false;
                    }
                }

                // When the check is on, every non-rag row adds its key. Duplicate keys are not
                // removed.
                if (bnlCheckBeforeReplace) data.add(GarmentPerWearerTable.createDtoWearerProduct(obj));

                // This lookup casts every non-rag row to UniqueItemNonPool, so for a NonUniqueItem
                // the cast throws and the catch leaves foundWearerInventoryQuit false. Once a row
                // has set the flag, later rows are no longer checked.
                if (!foundWearerInventoryQuit) try {
                    foundWearerInventoryQuit = ProxyAppServer.getInstance().getGarmentMgr().existsAutomaticFlagForUnique(24,
                        ((UniqueItemNonPool) obj).getID());
                    startDateWearerInventoryQuit = ProxyAppServer.getInstance().getGarmentMgr().getStartDateForUniqueItemAutomaticFlag(24,
                        ((UniqueItemNonPool) obj).getID());
                        if (startDateWearerInventoryQuit.contains(SPACE)) {
                            startDateWearerInventoryQuit = startDateWearerInventoryQuit.substring(0, startDateWearerInventoryQuit.indexOf
                                                                                (SPACE));
                        }
                } catch (Exception exception) {
                   foundWearerInventoryQuit = false;
                }

            }

        }
        // The checks run in a fixed order: an already replaced item stops with a message. Then
        // come customer owned or lease, inactive customer, wearer quit, inventory line quit and
        // outstanding work orders, and cancelling any of these confirmations aborts the
        // replacement.
        if (foundReplaced) {
            JOptionPane.showMessageDialog(this, res.getString("msgAlreadyReplaced"));
            return false;
        }
        if (foundCustomerOwnedItem) {
            int ret = JOptionPane.showConfirmDialog(this, res1.getString("msgCustomerOwnedItems") ,
                                                    res1.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
            if (ret == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        // The lease warning appears only when there was no customer owned warning, so at most one
        // of the two is shown.
        if (foundLeaseItem && !foundCustomerOwnedItem) {
            int ret = JOptionPane.showConfirmDialog(this, res1.getString("msgLeaseItems") ,
                                                    res1.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
            if (ret == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        if (foundCustomerInactive) {
            int ret = JOptionPane.showConfirmDialog(this, res1.getString("msgCustomerInactive"),
                                                    res1.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
            if (ret == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        if (foundWearerQuit) {
            // The pattern's {0} placeholder is filled with the trimmed inactive date, and the
            // are-you-sure text is appended after a space.
            String pattern = res1.getString("msgWearerQuit");
            MessageFormat messageFormat = new MessageFormat("");
            messageFormat.applyPattern(pattern);
            String message = messageFormat.format( new String[] {startDateWearerQuit} );
            message += SPACE + res1.getString("msgAreYouSureReplace");
            int ret = JOptionPane.showConfirmDialog(this, message,
                                                    res1.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
            if (ret == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        if (foundWearerInventoryQuit) {
            String pattern = res1.getString("msgWearerInventoryQuit");
            MessageFormat messageFormat = new MessageFormat("");
            messageFormat.applyPattern(pattern);
            String message = messageFormat.format( new String[] {startDateWearerInventoryQuit} );
            message += SPACE + res1.getString("msgAreYouSureReplace");

            int ret = JOptionPane.showConfirmDialog(this, message,
                                                    res1.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);
            if (ret == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        // If the server check fails, the error is reported and the replacement goes on as if there
        // were no outstanding orders.
        if (bnlCheckBeforeReplace && data != null && data.size() > 0) {
            boolean b = false;
            try {
                b = ProxyAppServer.getInstance().getContractMgr().existsNotCompletedWorkOrders(data);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            if (b) {
                int ret = JOptionPane.showConfirmDialog(this,
                        res1.getString("msgOutstandingWorkOrders1") + "\n" + res1.getString("msgOutstandingWorkOrders2"),
                        res1.getString("Warning"), JOptionPane.YES_NO_OPTION);
                // Closing the dialog counts as No here.
                if (ret == JOptionPane.NO_OPTION || ret == JOptionPane.CLOSED_OPTION) {
                    return false;
                }
            }
        }
        try
        {
            // Only one work order form is open at a time. The previous one is disposed first.
            if (dialogGenerateWorkOrder != null) dialogGenerateWorkOrder.dispose();

            boolean generateFreeInventory = false;
            boolean allowFreeInventory = false;
            // Free inventory is offered only when the setting is on, a free-of-charge item was
            // found and ALLOWREPLACEFREEINVENTORY is 1. Its initial choice follows whether that
            // setting uses its default.
            if (allowFreeInventorySetting && foundFreeOfChargeItem &&
                allowReplaceFreeInventorySetting == 1) {
                allowFreeInventory = true;
                generateFreeInventory = isDefaultAllowReplaceFreeInventorySetting;
            }
            dialogGenerateWorkOrder = new GenerateWorkOrderForm(getParentFrame(), null, null,
                    true, generateFreeInventory, allowFreeInventory, false, false, null, wearerInventories, false, null, false, null,
                    true, false, true, true, allowFreeInventory);
            // Passes this grid, the wearer's customer and the wearer, so the form works for this
            // wearer's replacement.
            dialogGenerateWorkOrder.setReplacementRenewal(this, ((Wearer) getParentObject()).getCustomer(), (Wearer) getParentObject());

            // Requested-date attributes come from the parent window's current item, and only when
            // that item is a UniqueItemNonPool.
            JABSPresentationObject poGarmentsPerWearer = GarmentPerWearerTable.this.getParentPresentationObject();
            if(poGarmentsPerWearer instanceof JGarmentsPerWearer) {
                if (((JGarmentsPerWearer)poGarmentsPerWearer).getCurrentUniqueItem() instanceof UniqueItemNonPool)
                dialogGenerateWorkOrder.setAttributesForRequestedDate(
                        ((UniqueItemNonPool)((JGarmentsPerWearer)poGarmentsPerWearer).getCurrentUniqueItem()).getWearerEmployment());
            }
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        // Returns true once the checks pass, even if opening the form failed, because that failure
        // is only reported.
        return true;
    }

	/**
	 * Groups the selected rows into one ReplacementRenewal per employment sequence number, product
	 * and size, adding each item's ID to its group. For example, two unique items and one
	 * non-unique item of employment 1 with the same product and size give one entry holding two
	 * unique IDs and one non-unique ID.
	 */
	public void startReplace(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, boolean  printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, boolean allowPhasedDelivery, long priorityID, long workOrderReferenceNumberID, ReasonCode reasonCodeFreeOfCharge)
		 {
		try {
			ArrayList<ReplacementRenewal> selections = new ArrayList<ReplacementRenewal>();
			ReplacementRenewal rr;
			UniqueItemNonPool uinp;
			NonUniqueItem nui;
			int noOfSelectedRows = table.getSelectedRows().length;

			Wearer wearer = (Wearer) getParentObject();
			int i = 0;
			int row;
			BusinessUnit bu = null;
			int[] selectedRows = table.getSelectedRows();
			Object obj;
			while (i < noOfSelectedRows) {
				row = table.convertViewRowToModelRow(selectedRows[i++]);
				obj = tableModel.getObjectAt(row);

				rr = null;

				// Rags are skipped as in actionReplace; any other class than UniqueItemNonPool
				// is cast to NonUniqueItem below.
				if (obj.getClass() == RaggedItem.class) continue;
				if (obj.getClass() == UniqueItemNonPool.class)
				{
					uinp = (UniqueItemNonPool) obj;
                    // The business unit of the last unique row processed is sent. It stays null
                    // when only non-unique rows are selected.
                    bu = uinp.getBusinessUnit();
					rr = getExistingReplacementRenewal(selections,
													   uinp.getWearerEmployment().getSequenceNumber(),
													   uinp.getProduct().getID(),
													   uinp.getSizeDefinition().getID());
					if (rr == null) {
						rr = new ReplacementRenewal();
						rr.setWearerEmployment(uinp.getWearerEmployment());
						// Links the employment object to the current wearer before it goes to the
						// server.
						rr.getWearerEmployment().setWearer(wearer);
						rr.setEmploymentNr(uinp.getWearerEmployment().getSequenceNumber());
						rr.setProduct(uinp.getProduct());
						rr.setStartDate(orderedDate);
						rr.setSize(uinp.getSizeDefinition());
						rr.setWearerInventoryId(uinp.getWearerInventory() != null ? uinp.getWearerInventory().getID() : -1);
						selections.add(rr);
					}
					rr.addUniqueID(uinp.getID());
				} else   //NonUniqueItem
				{
					nui = (NonUniqueItem) obj;
					rr = getExistingReplacementRenewal(selections,
													   nui.getWearerInventory().getWearerEmployment().getSequenceNumber(),
													   nui.getWearerInventory().getProduct().getID(),
													   nui.getWearerInventory().getSizeDefinition().getID());
					if (rr == null) {
						rr = new ReplacementRenewal();
						rr.setWearerEmployment(nui.getWearerInventory().getWearerEmployment());
						rr.getWearerEmployment().setWearer(wearer);
						rr.setEmploymentNr(nui.getWearerInventory().getWearerEmployment().getSequenceNumber());
						rr.setProduct(nui.getWearerInventory().getProduct());
						rr.setSize(nui.getWearerInventory().getSizeDefinition());
						rr.setWearerInventoryId(nui.getWearerInventory() != null ? nui.getWearerInventory().getID() : -1);
						selections.add(rr);
					}
					rr.addNonUniqueID(nui.getID());
				}
			}

			// Starts the server replacement on a background thread with test set to false, so the
			// work is done for real and the grid does not wait for it.
			new ReplaceThread(selections, false,
							  customerReference,
							  orderedDate, requestedDate, reasonCode, deliverFrom, customerOwned, customerRelated,
							  activateFlag,  printWorkOrders, remark, stockroomID, isExpressOrder, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, bu
							  , reasonCodeFreeOfCharge).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Linear search returning the first entry with the same employment number, product ID and size
	 * ID, or null if none matches or the list is empty.
	 */
	private ReplacementRenewal getExistingReplacementRenewal(ArrayList<ReplacementRenewal> selections, int employmentNr, long productID, long sizeID)
	{
		if (selections.size() == 0) return null;
		Iterator<ReplacementRenewal> it = selections.iterator();
		ReplacementRenewal rr;
		while (it.hasNext())
		{
			rr = it.next();
			if (rr.getEmploymentNr() == employmentNr && rr.getProduct().getID() == productID && rr.getSize().getID() == sizeID) return rr;
		}
		return null;
	}

	/**
	 * Disposes any open work order form and detaches the move listener before the standard
	 * destroy.
	 */
	public boolean actionDestroy(boolean poolJPO) {
        if (dialogGenerateWorkOrder != null) dialogGenerateWorkOrder.dispose();
        if (actionMove != null) btnMove.removeActionListener(actionMove);
        return super.actionDestroy(poolJPO);
    }

    /**
     * The constructor runs on the caller's thread: it shows a progress dialog, registers this
     * object as its process listener and starts a callback thread tied to a callback object named
     * after this thread's hash code. run then makes the server call.
     */
    private class ReplaceThread extends Thread implements ABSProcessListener
    {
        /**
         * This thread's own bundle, for the progress and failure texts. It hides the outer res.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
        ArrayList selections;
        boolean test;
        String customerReference;
        String remark;
        Date orderedDate;
        Date requestedDate;
        ReasonCode reasonCode;
        int deliverFrom;
        boolean customerOwned;
        boolean customerRelated;
        JGenerationProgress progressDlg;
        int activateFlag;
		boolean printWorkOrders;
        long stockroomID;
        boolean isExpressOrder;
		ArrayList workorders;
		private boolean allowPhasedDelivery;
		long priorityID;
		private long workOrderReferenceNumberID;
        BusinessUnit bu;
        ReasonCode reasonCodeFreeOfCharge;

        ReplaceThread(ArrayList selections, boolean test, String customerReference,
 			 Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, boolean allowPhasedDelivery,  long priorityID,  long workOrderReferenceNumberID, BusinessUnit bu, ReasonCode reasonCodeFreeOfCharge)
 			 throws RemoteException
        {
            // As a daemon thread, it does not keep the JVM running on its own.
            this.setDaemon(true);
            this.selections = selections;
            this.test = test;
            this.customerReference = customerReference;
            this.remark = remark;
            this.orderedDate = orderedDate;
            this.requestedDate = requestedDate;
            this.reasonCode = reasonCode;
			this.deliverFrom = deliverFrom;
			this.customerOwned=customerOwned;
			this.customerRelated = customerRelated;
			this.activateFlag = activateFlag;
			this.printWorkOrders = printWorkOrders;
			this.stockroomID = stockroomID;
			this.isExpressOrder = isExpressOrder;
			this.allowPhasedDelivery = allowPhasedDelivery;
			this.priorityID = priorityID;
			this.workOrderReferenceNumberID = workOrderReferenceNumberID;
            this.bu = bu;
            this.reasonCodeFreeOfCharge = reasonCodeFreeOfCharge;

            progressDlg = new JGenerationProgress(res.getString("Replacement_Renewal1"),
                    false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            progressDlg.setCreateFinishedThread(true);
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run()
        {
            try
            {
				// The server reports progress through the progress dialog's callback object. The
				// returned work orders are kept for printing in processFinished.
				workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewalWithPhasedDelivery(progressDlg.getCallbackObject(),
                        ((Wearer) getParentObject()).getCustomer().getID(), selections, test,
                        customerReference, ABSUtil.fromDateToLong(orderedDate),
							 ABSUtil.fromDateToLong(requestedDate), reasonCode, deliverFrom, customerOwned,  customerRelated, activateFlag, remark, false, "GarmentsPerWearer", stockroomID, isExpressOrder, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, bu, reasonCodeFreeOfCharge);
            } catch (Exception ex)
            {
                // On failure the progress dialog is closed and an error dialog is shown.
                // workorders stays null.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
            }
        }
        /**
         * Called by the progress dialog when the process ends. It reloads the grid, then prints
         * the returned work orders if the user asked for printing.
         */
        public void processFinished()
        {
			populate();
			if (printWorkOrders)
				GenerateWorkOrderForm.printWorkOrders(workorders);
        }
        // process started
        public void processStarted()
        {
        }
    }

    /**
     * Colours last-scan timestamps that are at least settingMarkLastScanDate days old. With a
     * threshold of 30, a scan 45 days ago is red and one 10 days ago is black.
     */
    private class LastScanCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int col)
        {
            if (value == null)
            {
                Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
                return comp;
            }
            // The value must be a Timestamp. It is compared with the current time as whole days
            // between the two dates.
            int noDays = ABSUtil.getNoDaysInBetween(new Date(((Timestamp)value).getTime()),
                    new Date(System.currentTimeMillis()));
            // setForeground is called before the super call, so DefaultTableCellRenderer uses it
            // as the unselected colour. Selected cells still get the table's selection foreground.
            if (noDays >= settingMarkLastScanDate) {
                setForeground(ABSStyleProperties.NEW_RED_COLOR);
            } else {
                setForeground(isSelected ? table.getSelectionForeground() : Color.black);
            }
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
    }

    /**
     * Reloads the rows after the visible columns change.
     */
    public void actionsAfterShowColumns() {
        populate();
    }

	/**
	 * Matches the checkbox state to the radio selection. In circulation the checkboxes are only
	 * enabled and their ticks are left as they are; in rags they are also cleared.
	 */
	protected void fillDefaultValues() {
        if (rbShowFilter.getSelectedValue() == 1)
        {
        	cbUnique.setEnabled(true);
        	cbNonUnique.setEnabled(true);
        }
        else
        {
        	cbUnique.setEnabled(false);
        	cbUnique.setSelected(false);
        	cbNonUnique.setEnabled(false);
        	cbNonUnique.setSelected(false);
        }
    }

}
