/*
 * Lists general prices awaiting ratification and lets the user confirm or delete them, building on
 * PriceRatificationTable. The header offers price list type, price list and currency filters, each
 * with an "all" checkbox. Changing the type or the currency refreshes the price list choices.
 * getCollection turns the current selections into IDs for the contract manager's query. Confirm
 * and delete hand the rows to the server calls for general prices.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.models.customer.PriceRatificationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralPriceRatificationTable extends PriceRatificationTable {

    public GeneralPriceRatificationTable() {
        super();
        setTitle(res.getString("titleGeneralPricesForRatification"));
        
        setInnerFaddingLabelText(res.getString("titlePricesForRatification"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new PriceRatificationTableModel(0);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = super.initTableColumnModel();
        // Model column 6, 50 pixels wide, is added after the columns the parent defines.
        tcm.addColumn(new TableColumn(6, 50));
        
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        int priceType = cbAllPriceListTypes.isSelected() ? -1 : cmbPriceListType.getSelectedOption();
        long generalPriceListID = (cbAllPriceLists.isSelected() || cmbPriceList.getSelectedItem() == null) ? -1 : ((PersistentObject) cmbPriceList.getSelectedItem()).getID();
        long currencyID = (cbAllCurrencies.isSelected() || cmbCurrency.getSelectedItem() == null) ? -1 : ((Currency) cmbCurrency.getSelectedItem()).getID();
        
        return ProxyAppServer.getInstance().getContractMgr().getGeneralPricesForRatificationDialog(priceType, generalPriceListID, currencyID);
    }

    
    @Override
    protected void createHeaderPanel() {
        // The parent runs first because cmbCurrency, the labels and the "all" checkboxes used
        // below are not created here.
        super.createHeaderPanel();
        
        lblPriceListType.setText(res.getString("lblPriceListType"));
        // This replaces the parent's price type combo with one built from the price type group
        // model, before a listener is attached to it.
        cmbPriceListType = PriceListPrioritiesTableModel.createPriceTypeRBGroupModel().createComboBox();
        // Changing either the type or the currency refreshes the price list combo with both
        // current values, so its choices follow them.
        cmbPriceListType.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                ((GeneralPriceListComboBox) cmbPriceList).refresh(cmbPriceListType.getSelectedOption(), (Currency) cmbCurrency.getSelectedItem());
            }
        });
        
        lblPriceListType.setLabelFor(cmbPriceListType);
        
        cmbCurrency.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                ((GeneralPriceListComboBox) cmbPriceList).refresh(cmbPriceListType.getSelectedOption(), (Currency) cmbCurrency.getSelectedItem());
            }
        });
        
        lblPriceList.setText(res.getString("lblPriceList"));
        // The price list combo is created after the listeners are attached and refreshed once at
        // once, so it starts with choices for the initial type and currency.
        cmbPriceList = GeneralPriceListComboBox.createComboBox();
        ((GeneralPriceListComboBox) cmbPriceList).refresh(cmbPriceListType.getSelectedOption(), (Currency) cmbCurrency.getSelectedItem());
        
        lblPriceList.setLabelFor(cmbPriceList);
        
        ABSGridBagPanel innerPanel = new ABSGridBagPanel();
        // Components go in row 1 at consecutive columns: the type label at 1, the type combo at 2,
        // its "all" box at 3, and so on up to the currency "all" box at 9.
        int colIdx = 1;
        innerPanel.addComponent(lblPriceListType, 1, colIdx++);
        innerPanel.addComponent(cmbPriceListType, 1, colIdx++);
        innerPanel.addComponent(cbAllPriceListTypes, 1, colIdx++);
                
        innerPanel.addComponent(lblPriceList, 1, colIdx++);
        innerPanel.addComponent(cmbPriceList, 1, colIdx++);
        innerPanel.addComponent(cbAllPriceLists, 1, colIdx++);
        
        innerPanel.addComponent(lblCurrency, 1, colIdx++);
        innerPanel.addComponent(cmbCurrency, 1, colIdx++);
        innerPanel.addComponent(cbAllCurrencies, 1, colIdx++);
        
        
        // The header is rebuilt as a BorderLayout with the grid at WEST, which keeps the filters
        // at the left edge.
        headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(innerPanel, BorderLayout.WEST);
    }

    @Override
    protected void confirmRatificationProcessing() throws ServerArchipelException {
        // The model's prices for ratification are sent to the server's confirmation call for
        // general prices.
        ProxyAppServer.getInstance().getContractMgr().confirmRatificationForGeneralPrices(((PriceRatificationTableModel) tableModel).getPricesForRatification());
    }

    @Override
    protected void deleteProcessing(List<DTOPriceRatification> rowsToDelete) throws ServerArchipelException {
        // The rows chosen for deletion go to the server's delete call for general prices.
        ProxyAppServer.getInstance().getContractMgr().deleteGeneralPricesForRatification(rowsToDelete);
    }
}
