/*
 * Builds a Spring ApplicationContext for tests from beans registered by name and from classpath
 * XML files. The builder methods only collect beans and XML locations. build() puts the beans into
 * a refreshed parent context, then loads the XML files in a child context on top of it.
 */
package com.jalnelin.common.webapp.testing;

import com.google.common.collect.Sets;

import java.util.Set;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class ContextBuilder {
	
	/**
	 * A linked set keeps the XML files in the order they were added and drops repeated locations.
	 */
	private final Set<String> xmlLocations = Sets.newLinkedHashSet();
	private final Set<NamedBean> beans = Sets.newHashSet();
	
	public ContextBuilder withBean(String name, Object bean) {
		beans.add(new NamedBean(name, bean));
		return this;
	}
	
	public ContextBuilder withBean(Object bean) {
		// The name is the lowercased simple class name, so a MyService instance is registered as
		// "myservice"; a null bean throws NullPointerException here.
		beans.add(new NamedBean(bean.getClass().getSimpleName().toLowerCase(), bean));
		return this;
	}
	
	public ContextBuilder withXml(String xmlFile) {
		xmlLocations.add(xmlFile);
		return this;
	}
	
	public ApplicationContext build() {
		StaticListableBeanFactory beanFactory = new StaticListableBeanFactory();
		for (NamedBean namedBean : beans) {
			beanFactory.addBean(namedBean.name, namedBean.bean);
		}
		// the registered beans live in a parent context so the XML contexts can reference them
		GenericApplicationContext parent = new GenericApplicationContext(new DefaultListableBeanFactory(beanFactory));
		// The parent is refreshed before the child is created, so its beans are ready when the XML
		// contexts look them up.
		parent.refresh();
	    // Passing true refreshes the XML context at once, so errors in the bean definitions
	    // surface from build().
	    return new ClassPathXmlApplicationContext(xmlLocations.toArray(new String[]{}), true, parent);
	}
	
	/**
	 * Equal by name, so the Set keeps the first bean added under a name.
	 */
	private static class NamedBean {
		private String name;
		private Object bean;
		private NamedBean(String name, Object bean) {
			this.name = name;
			this.bean = bean;
		}
		@Override
		public boolean equals(Object other) {
			return other instanceof NamedBean && name.equals(((NamedBean) other).name);
		}
		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}
}
