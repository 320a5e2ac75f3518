/*
 * Holds a null-or-empty string check and AlarmItem, whose equals matches two items by itemId and
 * startT and falls back to identity otherwise. main shows the effect through ArrayList.contains.
 */
package com.minodor.utils;

import java.util.ArrayList;

public class StringUtil {
	
	
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}
	
	
	public static class AlarmItem {
		public String name;
		public String itemId;
		
		public String startT;

		@Override
		public boolean equals(Object o) {
			
			boolean result = false;
			if(o!=null && o instanceof AlarmItem )
			{
				AlarmItem tmp = (AlarmItem)o;
				
				// If the other item's itemId or startT is null or empty, it is never equal by
				// value, even to an item with the same empty fields.
				if(!isEmpty(tmp.itemId) && !isEmpty(tmp.startT)){
				
					// The other item's fields are non-empty here, so calling equals on them is
					// null-safe even when this item's fields are null.
					if(tmp.itemId.equals(itemId) && tmp.startT.equals(startT))
					{
						result = true;
					}
					
					
					
				}
				
			}
			
			if(result ){
				return result;
			}
			else{
				return super.equals(o);
			}
			
			
		}
	}
	
	public static void main(String[] args) {
		
		ArrayList<AlarmItem> list = new ArrayList<StringUtil.AlarmItem>();
		
		
		AlarmItem a1 = new  AlarmItem();
		a1.itemId = "1234";
		a1.startT = "3344";
		
		AlarmItem a2 = new AlarmItem();
		a2.itemId = "1234";
		a2.name = "name";
		a2.startT = "3344";
		
		
		AlarmItem a3 = new AlarmItem();
		a3.itemId = "1234";
		a3.startT = "3345";
		
		list.add(a1);
		
		System.out.println("list has a1");
		
		// Prints false, because == compares references, not equals.
		System.out.println("a1 == a2 " + (a1 == a2));
		
       // contains calls a2.equals(a1): the ids "1234" and start times "3344" match, so this is
       // true. For a3, "3345" differs, so the identity fallback gives false.
       System.out.println("list contain a2 " + list.contains(a2));
       System.out.println("list contain a3 " + list.contains(a3));
		
		
		
		
		
	}

}
