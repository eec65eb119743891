/*
 * Checked exception for page-label errors; each of its four constructors only passes its message
 * and/or cause on to Exception.
 */
package com.amazon.pagelabel;

public class PageLabelException extends Exception
{
  
  private static final long serialVersionUID = 1L;
  
  public PageLabelException()
  {
    super();
  }

  public PageLabelException(String message)
  {
    super(message);
  }

  public PageLabelException(Throwable cause)
  {
    super(cause);
  }

  public PageLabelException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
}
