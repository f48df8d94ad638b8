package obvatia.swing.table;

import javax.swing.ComboBoxModel;

/**
 * Model of an ObvaTia combo box: a table model whose rows are the items, so the popup shows
 * them with all their columns.
 */
public interface IABSComboBoxModel extends ComboBoxModel, IABSTableModel {
}
