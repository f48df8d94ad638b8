package obvatia.dal.garment;

import obvatia.bl.MethodObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helper bean of the status quo processing that the invoice generators hold; the generators take it
 * from the context and call none of its members yet.
 */
@Service
@Scope("prototype")
public class SQProcessHelper implements MethodObject {
}
