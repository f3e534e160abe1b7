/*
 * A configuration error carrying a message and, optionally, the exception behind it, which is also
 * passed on as the standard cause.
 */
package com.bixolon.jpos.jclutility.editor.xml;

public class JposConfigException extends Exception
{
  private Exception origException;

  public JposConfigException(String info)
  {
    this(info, null);
  }

  public JposConfigException(String info, Exception e)
  {
    super(info, e);
    origException = e;
  }

  public Exception getOrigException()
  {
    return origException;
  }
}
