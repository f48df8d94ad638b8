/*
 * Lists price ratification rows with a currency filter in the header and two extra toolbar
 * buttons. Each filter combo has an "all" check box that starts ticked, and toggling it re-runs
 * enableFilters. Confirm and delete pass the work to the subclass hooks and, only when these
 * succeed, reload the grid with the last selection criteria. Any exception goes to the exception
 * handler and leaves the grid as it was.
 */
package obvatia.forms.customer;

import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.PriceRatificationTableModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Prices or discounts waiting for ratification, filtered in the header by type, list and
 * currency (each with an "all" box). Confirm ratifies the rows ticked in the grid, delete removes
 * the selected rows; a subclass says how, for its kind of rows.
 */
public abstract class PriceRatificationTable extends JABSTablePanel {

    protected ABSResourceBundle res = ABSResourceBundle.getBundle("PriceRatification_Res");
    protected JLabel lblPriceListType, lblPriceList, lblCurrency;
    protected JABSOptionsComboBox cmbPriceListType;
    protected JABSComboBox cmbPriceList;
    protected CurrencyComboBox cmbCurrency;
    protected JABSCheckBox cbAllPriceListTypes, cbAllPriceLists, cbAllCurrencies;
    protected JABSButton btnConfirm, btnDeleteRows;

    /**
     * Ratifies the rows ticked in the grid; it is called only when the model counts at least one
     * of them.
     */
    protected abstract void confirmRatificationProcessing() throws ServerArchipelException;

    /**
     * Removes the given rows; the list always holds at least one row.
     */
    protected abstract void deleteProcessing(List<DTOPriceRatification> rowsToDelete) throws ServerArchipelException;

    /**
     * Every "all" box starts ticked, so the combo it governs starts out disabled.
     */
    private JABSCheckBox allBox(String key) {
        JABSCheckBox cb = new JABSCheckBox();
        cb.setText(res.getString(key));
        cb.setSelected(true);
        cb.addActionListener(e -> enableFilters());
        return cb;
    }

    /** a filter combo is used only while its "all" box is off */
    protected void enableFilters() {
        // The type and list combos are never created in this class, so each is null-checked. The
        // type combo also stays off while its "all" box is disabled, and the currency combo is
        // left untouched while its box is disabled.
        if (cmbPriceListType != null)
            cmbPriceListType.setEnabled(!cbAllPriceListTypes.isSelected() && cbAllPriceListTypes.isEnabled());
        if (cmbPriceList != null)
            cmbPriceList.setEnabled(!cbAllPriceLists.isSelected());
        if (cmbCurrency != null && cbAllCurrencies.isEnabled())
            cmbCurrency.setEnabled(!cbAllCurrencies.isSelected());
    }

    @Override
    protected void createHeaderPanel() {
        // Fetched again so res is set even when this runs from the superclass constructor, before
        // the field initializer has run.
        res = ABSResourceBundle.getBundle("PriceRatification_Res");
        lblPriceListType = new JLabel();
        lblPriceList = new JLabel();
        lblCurrency = new JLabel(res.getString("lblCurrency"));
        cbAllPriceListTypes = allBox("cbAll");
        cbAllPriceLists = allBox("cbAll");
        cbAllCurrencies = allBox("cbAll");
        cmbCurrency = CurrencyComboBox.createComboBox();
        lblCurrency.setLabelFor(cmbCurrency);
        // Disabled to match the ticked "all currencies" box.
        cmbCurrency.setEnabled(false);
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headerPanel.add(lblCurrency);
        headerPanel.add(cmbCurrency);
        headerPanel.add(cbAllCurrencies);
    }

    /** the first six model columns: list, product and the prices */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Columns 0 and 1 get width 120, columns 2 to 5 width 75.
        for (int i = 0; i < 6; i++)
            tcm.addColumn(new TableColumn(i, i < 2 ? 120 : 75));
        return tcm;
    }

    @Override
    protected ArrayList getButtonsToolBarOthers() {
        ArrayList list = super.getButtonsToolBarOthers();
        // Fetched again for the same reason as in createHeaderPanel.
        res = ABSResourceBundle.getBundle("PriceRatification_Res");
        btnConfirm = new JABSButton(true);
        btnConfirm.setText(res.getString("btnConfirmRatification"));
        btnConfirm.addActionListener(e -> actionConfirm());
        btnDeleteRows = new JABSButton(true);
        btnDeleteRows.setText(res.getString("btnDeleteRatification"));
        btnDeleteRows.addActionListener(e -> actionDeleteRows());
        list.add(btnConfirm);
        list.add(btnDeleteRows);
        return list;
    }

    protected void actionConfirm() {
        // With nothing ticked there is nothing to ratify, so the subclass is not called.
        if (((PriceRatificationTableModel) tableModel).countPricesForRatification() == 0)
            return;
        try {
            confirmRatificationProcessing();
            // Reloaded only after success, so the grid shows the rows as they stand after
            // ratification.
            populateLastSelectionCriteria();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    protected void actionDeleteRows() {
        List<DTOPriceRatification> rows = new ArrayList<DTOPriceRatification>();
        for (int viewRow : getTable().getSelectedRows()) {
            // Selected indices are view rows; converting them keeps the right object when the grid
            // is sorted.
            Object o = ((ABSPOTableModel) tableModel).getObjectAt(getTable().convertViewRowToModelRow(viewRow));
            if (o instanceof DTOPriceRatification)
                rows.add((DTOPriceRatification) o);
        }
        // An empty selection calls nothing.
        if (rows.isEmpty())
            return;
        try {
            deleteProcessing(rows);
            populateLastSelectionCriteria();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
