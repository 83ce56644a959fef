/*
 * ImException subtype handed to listeners when a download cannot be activated or the server flags
 * uploaded content as not matching.
 */
package com.syrenia.im.client.filetransfer;

import com.syrenia.im.client.ImException;

public class FileContentInvalidException extends ImException
{

	public FileContentInvalidException()
	{

		super();
	}

	public FileContentInvalidException(String message)
	{

		super(message);
	}

	public FileContentInvalidException(String message, Throwable cause)
	{

		super(message, cause);
	}

	public FileContentInvalidException(Throwable cause)
	{

		super(cause);

	}

}
