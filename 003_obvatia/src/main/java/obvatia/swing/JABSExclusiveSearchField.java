package obvatia.swing;

/**
 * Search field that lets the user choose which of several columns to search on.
 * Depending on the selection, the additional conditions are added to the selectionCriteria.
 */
public abstract class JABSExclusiveSearchField extends JABSSearchField implements IExclusiveSearch {

}
