package obvatia.bl.invgen.cust;

/**
 * The kinds of data that a client (residential) invoice generator collects per client.
 */
public enum ClientCollection {
	CLIENTDELIVERYNOTELINES, CLIENTDELIVERYNOTES, PRINTQUEUERESIDENTIAL, CLIENTDELIVERYNOTESPECIALCHARGE, SPECIALCHARGEPERINVCATEGORY;
}
