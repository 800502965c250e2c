// Stand-in: part of a plain replacement for the multiplayer game server, not the real host.
package server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * Jedan prikljuceni igrac: objekti putuju preko TCP soketa.
 */
public class MultiplayerServerConnection {
	private int index;
	private ObjectOutputStream out;
	private ObjectInputStream in;
	
	public MultiplayerServerConnection(Socket socket, int index) throws IOException {
		this.index = index;
		// Without it each small message waits for a delayed acknowledgement.
		socket.setTcpNoDelay(true);
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}
	
	/** @return 1, 2, ... redom kojim su se igraci prikljucili */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Salje objekat odmah i ceo. The protocol changes a Message and sends it again, so the stream
	 * is reset instead of sending a back-reference.
	 */
	public void write(Object o) {
		try {
			out.writeObject(o);
			out.reset();
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/** @return sledeci objekat koji je igrac poslao */
	public Object read() {
		try {
			return in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
