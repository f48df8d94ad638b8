package obvatia.swing;

/**
 * Marks a group of data entry fields that a form holds in one field; the tooltips of the fields
 * inside are looked up under the container's field name.
 */
public interface ABSDataEntryContainer {
}
