package obvatia.swing;

/**
 * A button of the ObvaTia forms.
 */
public interface IABSButton {
}
