/*
 * Opens, as it is constructed, the stream connection at the URL the descriptor gives, and forwards
 * every stream and close call to it unchanged. The streams returned are the target's own, so
 * closing this object closes the single underlying connection.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The stream connection named by the descriptor's Connection-URL attribute. Every call is handed
 * on to it.
 */
public class Connection implements StreamConnection {

	private StreamConnection target;

	public Connection() throws IOException {
		// Connector.open connects at once, so a failure to open the address surfaces from this
		// constructor as an IOException.
		target = (StreamConnection) Connector.open(GameCore.midlet.getAppProperty("Connection-URL"));
	}

	public InputStream openInputStream() throws IOException {
		return target.openInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return target.openDataInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return target.openOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return target.openDataOutputStream();
	}

	public void close() throws IOException {
		target.close();
	}
}
