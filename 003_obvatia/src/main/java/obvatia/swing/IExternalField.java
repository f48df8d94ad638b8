package obvatia.swing;

/**
 * A field whose value is kept outside the form's object (e.g. edited in a dialog of its own); a
 * change of it marks the form's external data as changed instead of the form itself.
 */
public interface IExternalField {
}
