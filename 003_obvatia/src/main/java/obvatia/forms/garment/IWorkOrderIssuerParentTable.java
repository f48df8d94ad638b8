package obvatia.forms.garment;

/**
 * A table from which work orders are issued through a WorkOrderIssuer: the issuer switches the
 * table's buttons off while an issue runs and on again afterwards.
 */
public interface IWorkOrderIssuerParentTable {

	/** Switches the issue buttons off while an issue dialog is open. */
	void disableButtons();

	/** Enables the buttons again after the access level and the selection. */
	void refreshButtons();
}
