/*
 * Checks DependencyInjector.injectDependencies against two Spring GenericApplicationContexts.
 * First comes a refreshed empty context, where the bean for Holder's IPDClientInvoiceCategory
 * field is missing and NoSuchBeanDefinitionException escapes. Then comes a context with one bean
 * of that type, where injection must succeed. The failing call runs first on purpose, so whatever
 * state it leaves behind is present during the second.
 */
package obvatia.spring;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.GenericApplicationContext;

import obvatia.dal.pwb.IPDClientInvoiceCategory;

class DependencyInjectorTest {

	/**
	 * One field of an interface type, which the injector is to fill from the context.
	 */
	static class Holder {
		IPDClientInvoiceCategory pd;
	}

	/** A lookup that fails once does not make later injections of the same type count as cyclic. */
	@Test
	void injectsAfterAFailedLookupOfTheSameType() {
		try (GenericApplicationContext empty = new GenericApplicationContext();
				GenericApplicationContext ctx = new GenericApplicationContext()) {
			empty.refresh();
			assertThrows(NoSuchBeanDefinitionException.class, () -> DependencyInjector.injectDependencies(new Holder(), empty));

			// A proxy whose every method returns null serves as the only bean of the type.
			IPDClientInvoiceCategory pd = (IPDClientInvoiceCategory) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IPDClientInvoiceCategory.class }, (p, m, a) -> null);
			ctx.registerBean(IPDClientInvoiceCategory.class, () -> pd);
			ctx.refresh();
			Holder holder = new Holder();
			assertTrue(DependencyInjector.injectDependencies(holder, ctx).isEmpty());
			assertNotNull(holder.pd);
		}
	}
}
