package com.fentavio;

import java.util.HashMap;
import java.util.Map;

/**
 * Both setters store the caller's map itself, so later changes to that map show up here.
 */
public class CustomUpdate {
	public Map         fieldMap = new HashMap();
	public Map         whereMap = new HashMap();
	/**
	 * @return the fieldMap
	 */
	public Map getFieldMap() {
		return fieldMap;
	}
	/**
	 * @param fieldMap the fieldMap to set
	 */
	public void setFieldMap(Map fieldMap) {
		this.fieldMap = fieldMap;
	}
	/**
	 * @return the whereMap
	 */
	public Map getWhereMap() {
		return whereMap;
	}
	/**
	 * @param whereMap the whereMap to set
	 */
	public void setWhereMap(Map whereMap) {
		this.whereMap = whereMap;
	}
	
	
}
