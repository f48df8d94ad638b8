package obvatia.swing;

/**
 * Marks a table panel that reloads its rows each time it is shown.
 */
public interface IForcedRefreshTable {
}
