// Stand-in: part of a plain replacement for the multiplayer game server, not the real host.
package server;

import java.util.LinkedList;

/**
 * Igra koju server pokrece kada se svi igraci prikljuce.
 */
public interface GameProtocol {
	void startGame(LinkedList<MultiplayerServerConnection> players);
}
