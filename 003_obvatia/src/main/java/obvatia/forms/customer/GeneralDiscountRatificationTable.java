/*
 * Lists general discounts awaiting ratification, reusing PriceRatificationTable but swapping its
 * header combo boxes for discount versions. The discount type combo drives the contents of the
 * discount list combo. getCollection reads both combos and their "all" checkboxes to ask the
 * contract manager for matching entries. Confirming and deleting hand DTOPriceRatification rows
 * from the model to the matching general-discount server calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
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

public class GeneralDiscountRatificationTable extends PriceRatificationTable {
	public GeneralDiscountRatificationTable() {
        setTitle(res.getString("titleGeneralDiscountsForRatification"));
        setInnerFaddingLabelText(res.getString("titleDiscountsForRatification"));
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new PriceRatificationTableModel(1);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Ticking the all-types box sends -1 in place of the chosen option; the list ID is also -1
		// when the all-lists box is ticked or no list is selected. Example: types box ticked and a
		// list with ID 42 selected sends (-1, 42).
		int priceType = cbAllPriceListTypes.isSelected() ? -1 : cmbPriceListType.getSelectedOption();
		long generalPriceListID = cbAllPriceLists.isSelected() || cmbPriceList.getSelectedItem() == null ?
				-1 :
				((PersistentObject) cmbPriceList.getSelectedItem()).getID();

		return ProxyAppServer.getInstance().getContractMgr()
								.getGeneralDiscountsForRatificationDialog(priceType, generalPriceListID);
	}

	@Override
    protected void createHeaderPanel() {
		// Runs the superclass header setup first, then relabels it and replaces both combo boxes
		// and the header panel with discount-specific ones.
		super.createHeaderPanel();

		lblPriceListType.setText(res.getString("lblDiscountListType"));
		cmbPriceListType = PriceListPrioritiesTableModel.createDiscountTypeRBGroupModel().createComboBox();
		// The listener reads cmbPriceList only when it fires, so it reaches the discount combo
		// assigned below; each type change reloads the list combo for that type.
		cmbPriceListType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				((GeneralDiscountListComboBox)cmbPriceList).refresh(cmbPriceListType.getSelectedOption());
			}
		});
		lblPriceListType.setLabelFor(cmbPriceListType);

		lblPriceList.setText(res.getString("lblDiscountList"));
		cmbPriceList = GeneralDiscountListComboBox.createComboBox();
		((GeneralDiscountListComboBox)cmbPriceList).refresh(cmbPriceListType.getSelectedOption());

        lblPriceList.setLabelFor(cmbPriceList);
        // Places the six components in row 1, columns 1 to 6, and anchors them to the west of a
        // new header panel.
        int colIdx = 1;
        ABSGridBagPanel innerPanel = new ABSGridBagPanel();
        innerPanel.addComponent(lblPriceListType, 1, colIdx++);
		innerPanel.addComponent(cmbPriceListType, 1, colIdx++);
		innerPanel.addComponent(cbAllPriceListTypes, 1, colIdx++);
        innerPanel.addComponent(lblPriceList, 1, colIdx++);
        innerPanel.addComponent(cmbPriceList, 1, colIdx++);
        innerPanel.addComponent(cbAllPriceLists, 1, colIdx++);
        headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(innerPanel, BorderLayout.WEST);
    }

	@Override
	protected void confirmRatificationProcessing() throws ServerArchipelException {
		ProxyAppServer.getInstance().getContractMgr()
					  .confirmRatificationForGeneralDiscounts(((PriceRatificationTableModel)tableModel).getPricesForRatification());
	}

	@Override
	protected void deleteProcessing(List<DTOPriceRatification> rowsToDelete) throws ServerArchipelException {
		ProxyAppServer.getInstance().getContractMgr().deleteGeneralDiscountsForRatification(rowsToDelete);
	}
}
