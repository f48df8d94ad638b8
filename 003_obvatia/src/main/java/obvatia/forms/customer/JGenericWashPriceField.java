package obvatia.forms.customer;

import obvatia.forms.contract.GenericPriceTable;
import obvatia.models.customer.GenericWashPriceTableModel;
import obvatia.swing.table.IABSTableModel;

import javax.swing.JDialog;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The wash price field (price type 1). The wash price type selects the variant: 1 the plain wash
 * price, 3 the price on the delivery note, 5 the price read as type 105. Its history shows whether
 * a price is charged for COG only (price type 2), a column that is shown and ticked where COG is
 * charged.
 */
public class JGenericWashPriceField extends JGenericPriceField {

  public JGenericWashPriceField() {
    this(1, null);
  }

  public JGenericWashPriceField(final int washPriceType, final PricesContainer parentPriceContainer) {
    super(1, washPriceType, parentPriceContainer);
  }

  @Override
  public GenericPriceTable createPriceTable(final JDialog dialog) {
    return new GenericPriceTable(dialog, this) {
      @Override
      protected IABSTableModel initTableModel(final int priceType) {
        final GenericWashPriceTableModel model = new GenericWashPriceTableModel();
        model.setCOGOnly(cogEnabled);
        return model;
      }

      @Override
      protected TableColumnModel initTableColumnModel() {
        final TableColumnModel tcm = super.initTableColumnModel();
        if (cogEnabled)
          tcm.addColumn(new TableColumn(9, 75));
        return tcm;
      }
    };
  }
}
