/*
 * Implementers supply one string through getFilterStr; nothing else is required.
 */
package com.fenretix.spider.bean;

public interface BaseFilter {

	String getFilterStr();

}
