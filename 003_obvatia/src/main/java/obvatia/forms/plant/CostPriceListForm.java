package obvatia.forms.plant;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JTabbedPane;

/**
 * The cost price lists, a tab for each price type that a plant's cost price list has (merchandise, processing,
 * standard, standard CIW), each listed in its CostPriceList_Table, whose dialog maintains a list in JCostPriceList.
 */
public class CostPriceListForm extends JDataEntryPanel {

	public CostPriceListForm(Frame f) {
		super(0, f, "", 0);
		setTitle(ABSResourceBundle.getBundle("CostPriceList_Res").getString("titleCostPriceLists"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JABSPresentationObject() {
			@Override
			protected void jbInit() {
				// the price types 1 to 4, named as the cost price list of a plant names them
				ABSResourceBundle res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");
				String[] priceTypes = { "merchPriceList", "procePriceList", "standardPriceList", "standardPriceListCIW" };
				JTabbedPane tabs = new JTabbedPane();
				for (int priceType = 1; priceType <= priceTypes.length; priceType++) {
					CostPriceList_Table table = new CostPriceList_Table(parentFrame, priceType);
					table.populate();
					tabs.addTab(res.getString(priceTypes[priceType - 1]), table);
				}
				setLayout(new BorderLayout());
				add(tabs, BorderLayout.CENTER);
			}
		};
	}

	@Override
	public void enableKeyFields() {
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}
}
