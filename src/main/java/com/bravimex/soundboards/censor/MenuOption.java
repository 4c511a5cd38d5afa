/*
 * Immutable pair of a menu option's display name and its function string, both set once in the
 * constructor.
 */
package com.bravimex.soundboards.censor;

public class MenuOption 
{
	private String name;
	private String function;
	
	public MenuOption(String optionName, String optionFunction)
	{
		name = optionName;
		function = optionFunction;
	}
	
	public String getOptionName()
	{
		return name;
	}
	
	public String getOptionFunction()
	{
		return function;
	}
}
