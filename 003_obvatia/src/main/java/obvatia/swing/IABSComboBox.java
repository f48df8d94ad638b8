package obvatia.swing;

/**
 * A combo box of the ObvaTia forms.
 */
public interface IABSComboBox {
}
