/*
 * Holds one carousel entry: the image address, the target address, and whether the target is a
 * module name.
 */
package com.lanleza.Home;

public class CaruselItem {

	public String URL;
	public String Item_URL;
	public boolean is_module;
	
	public CaruselItem(String URL,String Item_URL,boolean is_module)
	{
		this.URL = URL;
		this.Item_URL = Item_URL;
		this.is_module = is_module;
	}
}
