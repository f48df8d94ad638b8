package obvatia.swing;

/**
 * Marks a table panel whose rows keep the sorting of the grid view last used.
 */
public interface ISortGridLastView {
}
