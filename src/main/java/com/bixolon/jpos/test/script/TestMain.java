/*
 * Entry point that runs a single pass of PrintNormalSample against the logical device name
 * defaultPrinter.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;

public class TestMain
{
	public static void logTest()
	{
		StringBuilder temp = new StringBuilder();
		temp.append("");

		for (int i = 0; i < temp.length(); i++)
		{
			if (temp.charAt(i) <= 0x80)
			{
				int j = temp.charAt(i);
				// replace control characters with an escaped form
				if (j < 32 || j == 127)
				{
					temp.insert(i++, '%');
					temp.deleteCharAt(i);
					temp.insert(i++, String.format("", j));
				}
			}
		}
		System.out.println(temp);

	}

	public static void main(String[] args) throws JposException
	{
		// open receives this name, so it has to be a device known to the JavaPOS configuration.
		PrintNormalSample s = new PrintNormalSample("defaultPrinter");
		s.run(1);

	}
}
