/*
 * Checks that ContextBuilder joins beans given in code with XML files into one ApplicationContext:
 * naming, duplicate names, XML order and missing references.
 */
package com.jalnelin.common.webapp.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.ApplicationContext;

public class ContextBuilderTest {
	
	@Test
	public void servesAddedBeansToXml() {
		StringBuilder builder = new StringBuilder("sb");
		ApplicationContext context = new ContextBuilder().withBean("greeting", "hi").withBean(builder)
				.withXml("context.xml").build();
		assertEquals("hi", context.getBean("greeting"));
		// A bean added without a name is expected as the same instance, both under its lower-cased
		// class name and by type.
		assertSame(builder, context.getBean("stringbuilder"));
		assertSame(builder, context.getBean(StringBuilder.class));
		assertEquals("sb", context.getBean("copy"));
	}
	
	@Test
	public void keepsFirstBeanAddedUnderOneName() {
		for (int i = 0; i < 50; i++) {
			// Fifty builds make an order-dependent choice between the two "x" beans likely to
			// show.
			assertEquals("a", new ContextBuilder().withBean("x", "a").withBean("x", "b").build().getBean("x"));
		}
	}
	
	@Test
	public void laterXmlOverridesEarlier() {
		assertEquals("", new ContextBuilder().withXml("context.xml").withXml("override-copy.xml").build().getBean("copy"));
	}
	
	@Test(expected = BeanCreationException.class)
	public void failsOnReferenceToBeanNobodyAdded() {
		// context.xml alone fails, so it needs beans supplied through withBean.
		new ContextBuilder().withXml("context.xml").build();
	}
}
