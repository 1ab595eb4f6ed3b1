/*
 * Lets static code fetch Spring beans by name. Spring hands in the context through
 * setApplicationContext, and it is kept in a static field, so getBean works only after this class
 * is registered as a bean and the context is built.
 */
package com.fennovik.pushlet.service;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 按名称从Spring容器获取bean；本类作为bean注册后由容器注入上下文
 */
public class BeanGetter implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}
