package com.ralverel.stub.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Test-side stand-in for the https protocol (picked up through -Djava.protocol.handler.pkgs=com.ralverel.stub):
 * the app's https calls go out as plain http, so the http proxy setting sends them to the local NewsServer.
 */
public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		// Opens plain http, unlike the JDK https handler, which uses TLS; a URL without a port
		// gets 80, not 443.
		return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
	}
}
