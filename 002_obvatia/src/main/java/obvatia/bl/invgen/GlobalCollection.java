package obvatia.bl.invgen;

/**
 * The kinds of data that an invoice generator collects once for all the customers of a run.
 */
public enum GlobalCollection {
	ROUTESTOP;
}
