// Stand-in: a plain replacement for the multiplayer game server that hosts a GameProtocol, not the real host.
package server;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import freedom.FreedomGameProtocol;

/**
 * Ceka da se prikljuci zadati broj igraca, pa pokrece turnir.
 */
public class MultiplayerServer {
	private static final Logger logger = Logger.getLogger(MultiplayerServer.class);
	
	public void debug(String msg) {
		logger.debug(msg);
	}
	
	public void info(String msg) {
		logger.info(msg);
	}
	
	public void error(String msg) {
		logger.error(msg);
	}
	
	/**
	 * @param args port i broj igraca
	 */
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		int count = Integer.parseInt(args[1]);
		
		PropertyConfigurator.configure("log4j-server.properties");
		MultiplayerServer server = new MultiplayerServer();
		LinkedList<MultiplayerServerConnection> players = new LinkedList<MultiplayerServerConnection>();
		
		try (ServerSocket listener = new ServerSocket(port)) {
			server.info("Server slusa na portu " + port + " i ceka " + count + " igraca.");
			
			while (players.size() < count) {
				players.add(new MultiplayerServerConnection(listener.accept(), players.size() + 1));
				server.info("Prikljucio se igrac " + players.size() + ".");
			}
			
			new FreedomGameProtocol(server).startGame(players);
		}
	}
}
