/*
 * Wraps the strings of a handler message; indexes past the end read as empty strings.
 */
package com.pribevan.mars.core.view;

public class MsgBody 
{
	private String[] _body = null;

	public MsgBody(String[] body)
	{
		_body = body;
	}

	public String GetData(int index)
	{
		if(index >= _body.length)
		{
			return "";
		}

		return _body[index];
	}

	public int GetBodySize()
	{
		return _body.length;
	}
}
