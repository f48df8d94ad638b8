package obvatia.bl.applicationaccess;

/**
 * A record of the label print queue (of an item or of a residential item), as the label printing
 * hands it on.
 */
public interface IPrintQueue {

	/** @return the label printer that prints the record */
	LabelPrinter getLabelPrinter();
}
