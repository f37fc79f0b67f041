/*
 * Fills a paging criterion with two where clauses, a limit and a descending id order, fills a
 * CustomUpdate with a field map and a where map, and prints the where list and the CustomUpdate as
 * JSON through fastjson.
 */
package com.fentavio;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test {

	public static void main(String[] args) {
		PageWhereQueryCriterion p=new PageWhereQueryCriterion();
		List<String> where=new ArrayList<String>();
		where.add("id=2");
		where.add("status=2");
		p.setWhere(where);
		p.setLimit(2);
		p.setOrderByColumn("id");
		p.setOrderBySort("desc");
		
		CustomUpdate c=new CustomUpdate();
		Map m1=new HashMap();
		Map m2=new HashMap();
		m1.put("id", 2);
		m1.put("status", "fsd");
		m2.put("order", "desc");
		c.setFieldMap(m1);
		c.setWhereMap(m2);
	            
		System.out.println(JSON.toJSONString(where));
	    // fastjson reads c through its getters, so the output is one object with fieldMap and
	    // whereMap entries.
	    System.out.println(JSON.toJSONString(c));

	}
	  public static void myprint(String arg1){
			 System.out.println(arg1);
	    }

}
