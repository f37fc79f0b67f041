/*
 * Holds a paging query in four public mutable fields. Each setter stores its value as given with
 * no checks, so a null list, a zero or negative limit, or null order values pass through
 * unchanged.
 */
package com.fentavio;

import java.util.List;

/**
 * A paging query: where conditions, a row limit and the column and direction to order by.
 */
public class PageWhereQueryCriterion {
	/**
	 * The setter keeps the caller's list reference rather than a copy, so later changes to that
	 * list show up here.
	 */
	public List<String> where;
	public int          limit;
	public String       orderByColumn;
	public String       orderBySort;
	/**
	 * @param where the where to set
	 */
	public void setWhere(List<String> where) {
		this.where = where;
	}
	/**
	 * @param limit the limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * @param orderByColumn the orderByColumn to set
	 */
	public void setOrderByColumn(String orderByColumn) {
		this.orderByColumn = orderByColumn;
	}
	/**
	 * @param orderBySort the orderBySort to set
	 */
	public void setOrderBySort(String orderBySort) {
		this.orderBySort = orderBySort;
	}
}
