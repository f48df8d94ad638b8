package obvatia.swing;

/**
 * A component that registers with the presentation object it stands in, like a data entry field.
 */
public interface IAttachable {
}
