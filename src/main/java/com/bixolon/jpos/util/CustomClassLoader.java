package com.bixolon.jpos.util;

/**
 * Class loader with the default parent whose toString gives its class name.
 */
public class CustomClassLoader extends ClassLoader{

	public CustomClassLoader()
	{
		
	}
	
	@Override 
	public String toString(){
		return CustomClassLoader.class.getName();
	}
	
}
