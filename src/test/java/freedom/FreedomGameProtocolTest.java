package freedom;

import static org.junit.Assert.assertEquals;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.MultiplayerServer;
import util.Message;

/**
 * Runs MultiplayerServer.main on a free loopback port and lets scripted players join it.
 */
public class FreedomGameProtocolTest {
	/**
	 * A legal order of all 100 cells. Columns 0 and 1 end in the corner (0,0), whose neighbours
	 * are then all taken, so the freedom rule lets (2,1) follow. Rows 0 and 1 then go column by
	 * column, (x,0) first where TOPS says T, and rows 2 to 9 snake from (9,2) to (9,9). White
	 * plays the even moves, so white holds the cells with x+y odd, except that (3,0) is black and
	 * (3,1) white. Worked out by hand: white scores 4 on the anti-diagonal (6,9)-(9,6), which
	 * (3,0) breaks at (0,3)-(3,0); black scores 4 on (6,0)-(9,3) and 4 on (0,6)-(3,9). The
	 * diagonals of five, such as (5,0)-(9,4), score nothing, so black wins 8:4.
	 */
	static final List<Field> PATH = new ArrayList<Field>();
	/**
	 * One letter per column 2 to 9: T plays (x,0) before (x,1), F the reverse. It must stay 8
	 * letters long for charAt(x - 2).
	 */
	static final String TOPS = "FFFTFTFT";
	static {
		PATH.addAll(Arrays.asList(new Field(1, 0), new Field(1, 1), new Field(0, 1), new Field(0, 0)));
		for (int x = 2; x < 10; x++) {
			int top = TOPS.charAt(x - 2) == 'T' ? 0 : 1;
			PATH.add(new Field(x, top));
			PATH.add(new Field(x, 1 - top));
		}
		for (int y = 2; y < 10; y++) {
			for (int i = 0; i < 10; i++) {
				// Even rows run right to left and odd rows left to right, so each cell touches the
				// one played before it.
				PATH.add(new Field(y % 2 == 0 ? 9 - i : i, y));
			}
		}
	}
	
	/**
	 * It has no list and so carries no move. The tests expect it to count as an error of its
	 * sender, with no fault message sent.
	 */
	static final Message BAD_REPLY = new Message("hello", null);
	
	/** Plays PATH by the number of stones on the board; replies holds other replies by that number. */
	static class Player extends Thread {
		final List<String> got = new ArrayList<String>();
		final ObjectOutputStream out;
		final ObjectInputStream in;
		final Map<Integer, Object> replies;
		
		Player(int port, Map<Integer, Object> replies) throws Exception {
			Socket socket = null;
			// The server thread may not be listening yet. This tries 101 times, 50 ms apart, and
			// rethrows the last failure.
			for (int i = 0; socket == null; i++) {
				try {
					socket = new Socket("localhost", port);
				} catch (java.net.ConnectException e) {
					if (i == 100) throw e;
					Thread.sleep(50);
				}
			}
			socket.setTcpNoDelay(true);
			// The header is flushed before the input stream is opened, because the
			// ObjectInputStream constructor blocks until the peer's header arrives.
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
			this.replies = replies;
			start();
		}
		
		@Override
		public void run() {
			try {
				// This is the number of stones on the board, so it is also the index of the next
				// PATH move.
				int stones = 0;
				for (String format = ""; !format.equals("quit");) {
					Message m = (Message)in.readObject();
					format = m.getFormat();
					if (format.equals("start")) {
						stones = 0;
					} else if (format.equals("opponent-play")) {
						stones++;
					} else if (format.equals("play")) {
						// Keys in replies are stone counts, and a matching entry replaces the PATH
						// move.
						Object reply = replies.getOrDefault(stones, PATH.get(stones));
						if (reply instanceof Field) {
							reply = new Message("played", new ArrayList<Object>(Arrays.asList(reply)));
						}
						out.writeObject(reply);
						out.flush();
						// Our own stone counts too, since the server sends opponent-play only to
						// the other player.
						stones++;
					}
					if (!format.equals("play") && !format.equals("opponent-play")) {
						got.add(format + (m.getList() == null ? "" : " " + m.getList().get(0)));
					}
				}
			} catch (Exception e) {
				// Recording the exception ends the loop, and the asserts then show it.
				got.add(e.toString());
			}
		}
	}
	
	/** Runs one tournament and returns what each player got, play and opponent-play left out. */
	@SafeVarargs
	static List<List<String>> tournament(Map<Integer, Object>... replies) throws Exception {
		int port;
		// The port is closed again at once so the server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				MultiplayerServer.main(new String[] {"" + port, "" + replies.length});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		List<Player> players = new ArrayList<Player>();
		for (Map<Integer, Object> r : replies) {
			// Players connect one after another, so the server's player i plays replies[i - 1].
			players.add(new Player(port, r));
		}
		List<List<String>> got = new ArrayList<List<String>>();
		for (Player p : players) {
			// The timeout keeps a stuck game from hanging the test; an incomplete list then fails
			// the asserts.
			p.join(60000);
			got.add(p.got);
		}
		server.join(60000);
		return got;
	}
	
	static final Map<Integer, Object> PLAIN = Collections.emptyMap();
	
	@Test
	public void everyPairPlaysTwiceWithColoursSwapped() throws Exception {
		// Three players: each pair plays twice, so there are 6 matches and 4 per player.
		List<List<String>> got = tournament(PLAIN, PLAIN, PLAIN);
		
		// Black wins every match 8:4.
		assertEquals(Arrays.asList("start 2", "lost 8:4", "start 2", "won 8:4", "start 3", "lost 8:4", "start 3", "won 8:4", "quit"), got.get(0));
		assertEquals(Arrays.asList("start 1", "won 8:4", "start 1", "lost 8:4", "start 3", "lost 8:4", "start 3", "won 8:4", "quit"), got.get(1));
		assertEquals(Arrays.asList("start 1", "won 8:4", "start 1", "lost 8:4", "start 2", "won 8:4", "start 2", "lost 8:4", "quit"), got.get(2));
	}
	
	@Test
	public void reportIsSortedByWinsAndCounts() throws Exception {
		// 1 plays a taken cell at move 3, so it loses to 3 when black; 2 always replies badly.
		tournament(Map.of(3, PATH.get(2)), Map.of(0, BAD_REPLY, 1, BAD_REPLY), PLAIN);
		
		// stats.log is read from the working directory after tournament has joined the server
		// thread.
		assertEquals(Arrays.asList(
				"Statistika igre \"Freedom\":",
				"Broj ukupno odigranih partija: 6",
				"Broj igraca: 3",
				"1. 3: Broj pobeda: 4/4, Broj poena: 8, 8 prosecno po partiji",
				"2. 1: Broj pobeda: 2/4, Broj poena: 4, 4 prosecno po partiji, Broj neregulatnih situacija: 1!",
				"3. 2: Broj pobeda: 0/4, Broj poena: 0, Broj neregulatnih situacija: 4!"),
				Files.readAllLines(Paths.get("stats.log")));
	}
	
	@Test
	public void faultsAreChargedToTheMover() throws Exception {
		// 1 is white in the first match and black in the second. (-1,-1) before the 100th move is
		// off the board; (9,9) is not next to (2,1); (2,1) is the stone just played.
		List<List<String>> got = tournament(Map.of(2, new Field(-1, -1), 5, new Field(9, 9)), PLAIN);
		assertEquals(Arrays.asList("start 2", "fault (-1,-1)", "lost 1 nacinio gresku", "start 2", "fault (9,9)", "lost 1 nacinio gresku", "quit"), got.get(0));
		assertEquals(Arrays.asList("start 1", "opponent-fault (-1,-1)", "won 1 nacinio gresku", "start 1", "opponent-fault (9,9)", "won 1 nacinio gresku", "quit"), got.get(1));
		
		// With 1 stone down, 2 is black in the first match and sends BAD_REPLY. With 4 stones down
		// in the second match, 2 is white and plays (0,0), which is already taken.
		got = tournament(PLAIN, Map.of(1, BAD_REPLY, 4, PATH.get(3)));
		assertEquals(Arrays.asList("start 2", "won 2 nacinio gresku", "start 2", "opponent-fault (0,0)", "won 2 nacinio gresku", "quit"), got.get(0));
		assertEquals(Arrays.asList("start 1", "lost 2 nacinio gresku", "start 1", "fault (0,0)", "lost 2 nacinio gresku", "quit"), got.get(1));
	}
	
	@Test
	public void freedomRuleAndPassingTheLastMove() throws Exception {
		// Move 4 leaves the surrounded corner by the freedom rule. 2 passes the 100th move as
		// black; (9,9) stays empty, which changes no run.
		List<List<String>> got = tournament(PLAIN, Map.of(99, new Field(-1, -1)));
		assertEquals(Arrays.asList("start 2", "lost 8:4", "start 2", "won 8:4", "quit"), got.get(0));
		assertEquals(Arrays.asList("start 1", "won 8:4", "start 1", "lost 8:4", "quit"), got.get(1));
	}
}
