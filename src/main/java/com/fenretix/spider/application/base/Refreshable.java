/*
 * Contract for a list holder whose contents can be cleared, replaced, extended, or trimmed by
 * position.
 */
package com.fenretix.spider.application.base;

import java.util.List;

/**
 * 可复刷新的
 */
public interface Refreshable {
	void clear();

	void refresh(List list);

	void add(Object item);

	void addAll(List list);

	void delete(int position);
}
