/*
 * Gives a MINA filter chain the ProxyEncoder and ProxyDecoder that frame traffic on a file
 * transfer proxy connection.
 */
package com.syrenia.im.client.filetransfer;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Framing of a file transfer proxy connection.
 */
public class ProxyCodecFactory implements ProtocolCodecFactory
{
	/**
	 * Each is created once per factory and returned for every session, because both getters ignore
	 * their session argument. Any state needed per connection therefore has to live in the
	 * IoSession, not in these objects.
	 */
	private final ProxyEncoder encoder = new ProxyEncoder();
	private final ProxyDecoder decoder = new ProxyDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception
	{
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception
	{
		return decoder;
	}
}
