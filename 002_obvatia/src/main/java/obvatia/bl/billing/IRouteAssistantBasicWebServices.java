package obvatia.bl.billing;

/**
 * The route assistant's web services. In the zipped exchange the XML tags are written between the
 * ST and ED markers instead of '&lt;' and '&gt;'; the receiver turns the markers back into the tag
 * brackets. The markers differ from anything the escaped XML text holds, and hold no regular
 * expression characters.
 */
public interface IRouteAssistantBasicWebServices {

	/** Stands for '&lt;' in the zipped exchange. */
	String ST = "#ST#";

	/** Stands for '&gt;' in the zipped exchange. */
	String ED = "#ED#";
}
