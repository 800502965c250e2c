/*
 * Runs a round-robin tournament of the Freedom board game between connected players over a message
 * protocol, then scores and logs the results. startGame pairs every two players twice, swapping
 * colours, and calls startMatch for each match. startMatch resets the shared Table and alternates
 * playerPlay calls until a fault or until 100 moves. playerPlay exchanges play/played messages,
 * enforces the range, adjacency and empty-field rules, and updates the shared fields turn,
 * brPoteza, lastX and lastY. Statistics accumulate in stats, indexed by list position, until they
 * are sorted and logged at the end.
 */
package freedom;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.PropertyConfigurator;

import server.GameProtocol;
import server.MultiplayerServer;
import server.MultiplayerServerConnection;

import util.Message;

/**
 * FreedomGameProtocol klasa implementira GameProtocol interfejs.
 * 
 * Ova klasa treba da implementira taj interfejs u skladu sa metodama koje su deklarisane i opisane u okviru interfejsa.
 * 
 */
public class FreedomGameProtocol implements GameProtocol {
	/**
	 * During play, turn holds WHITE or BLACK; after a match ends, startMatch reuses it to hold the
	 * outcome, with DRAW marking a tie.
	 */
	private static final int DRAW = -1, WHITE = 0, BLACK = 1;
	
	private LinkedList<MultiplayerServerConnection> players;
	private Table tabla;
	private MultiplayerServer server;
	private boolean matchEnded;
	/**
	 * Side to move; player1 of startMatch is always WHITE and moves first.
	 */
	private int turn;
	/**
	 * Moves made in the current match, including a final pass; 100 equals the 10x10 field count
	 * and ends the match.
	 */
	private int brPoteza;
	/**
	 * Coordinates of the last placed stone, used by playerPlay for the adjacency rule and read
	 * only when brPoteza > 0.
	 */
	private int lastX, lastY;
	/**
	 * One entry per player, indexed by position in players until insertionSortStats reorders it.
	 */
	private FreedomPlayerStats[] stats;
	
	/**
	 * konstruktor.
	 */
	public FreedomGameProtocol(MultiplayerServer server) {
		this.server = server;
	}
	
	// za stampanje
	private void debug(String msg) {
		server.debug(msg);
	}
	
	private void error(String msg) {
		server.error(msg);
	}
	
	// za generisanje statistike
	private void stats(String msg) {
		server.info(msg);
	}
	
	@Override
	public void startGame(LinkedList<MultiplayerServerConnection> players) {
		this.players = players;
		
		int size = players.size();
		stats = new FreedomPlayerStats[size];
		
		for (int i=0; i<size; i++) {
			stats[i] = new FreedomPlayerStats();
		}
		
		// Each pair plays two matches, so each player is white once against each opponent; for 3
		// players that is 3 pairs, 6 matches and 4 per player.
		for (int i=0; i<size-1; i++) {
			for (int j=i+1; j<size; j++) {
				debug("Zapoceli partiju " + players.get(i).getIndex() + " i " + players.get(j).getIndex() + ".");
				
				startMatch(players.get(i),players.get(j),i,j);
				
				debug("Odigrali partiju " + players.get(i).getIndex() + " i " + players.get(j).getIndex() + ".");
				debug("Zapoceli partiju " + players.get(j).getIndex() + " i " + players.get(i).getIndex() + ".");
				
				startMatch(players.get(j),players.get(i),j,i);
				
				debug("Odigrali partiju " + players.get(j).getIndex() + " i " + players.get(i).getIndex() + ".");
			}
			
			// Player i has no matches left once its inner loop ends, so it is named and sent quit
			// here; the name must be set before sorting, because sorting moves entries away from
			// their player positions.
			stats[i].setName(players.get(i).getIndex());
			quitPlayer(players.get(i));
		}
		
		// The last player never takes the role of i in the outer loop, so it is handled
		// separately.
		stats[size-1].setName(players.get(size-1).getIndex());
		quitPlayer(players.get(size-1));
		
		
		
		// Ispisivanje statistike
		PropertyConfigurator.configure("log4j-stats.properties");
		
		// sortiranje statistike po broju pobeda
		insertionSortStats();
		
		// These lines go through server.info while log4j is configured from
		// log4j-stats.properties; the server configuration is restored afterwards.
		stats("Statistika igre \"Freedom\":");
		stats("Broj ukupno odigranih partija: " + size*(size-1));
		stats("Broj igraca: " + size);
		
		DecimalFormat df = new DecimalFormat("#.##");
		
		for (int i=0; i<size; i++) {
			// Each player plays (size-1)*2 matches; the average counts only validMatches and is
			// skipped at zero to avoid dividing by zero, with #.## giving at most two decimals.
			stats((i+1) + ". " + stats[i].getName() + ": " + "Broj pobeda: " + stats[i].getWins() + "/" + (size-1)*2 + ", " + (stats[i].getDraws()>0? "Broj neresenih: " + stats[i].getDraws() + "/" + (size-1)*2 + ", " : "") + "Broj poena: " + stats[i].getPoints() + (stats[i].getValidMatches()>0? ", " + df.format((double)stats[i].getPoints()/stats[i].getValidMatches()) + " prosecno po partiji" : "") + (stats[i].getErrors()>0? ", Broj neregulatnih situacija: " + stats[i].getErrors() + "!" : ""));
		}
		
		PropertyConfigurator.configure("log4j-server.properties");
	}
	
	/**
	 * Insertion sort of stats by wins, highest first; the strict > keeps tied players in their
	 * earlier order.
	 */
	void insertionSortStats() {
		for (int i=1; i<players.size(); i++) {
			FreedomPlayerStats temp = stats[i];
			int j;
			
			for (j=i; j>0 && temp.getWins()>stats[j-1].getWins(); j--) {
				stats[j] = stats[j-1];
			}
			
			stats[j] = temp;
		}
	}
	
	/**
	 * Reuses one Table across matches, clearing it and the per-match counters before each start.
	 */
	private void matchInit() {
		if (tabla == null)
			tabla = new Table();
		else
			tabla.reset();
		
		brPoteza = 0;
		matchEnded = false;
		turn = WHITE;
	}
	
	private void startMatch(MultiplayerServerConnection player1, MultiplayerServerConnection player2,
			int player1Index, int player2Index) {
		matchInit();
		
		ArrayList<Object> alo = new ArrayList<Object>();
		Message m = new Message(null, alo);
		String result = "";
		
		int whitep = 0, blackp = 0;
		
		// saljem startnu poruku, pola onome koji pocinje, pola onome koji ne:
		m.setFormat("start");
		
		// The start message carries the opponent's index: the shared list holds player2's index
		// for player1's write, then is refilled with player1's index for player2.
		alo.add(player2.getIndex());
		player1.write(m);
		
		alo.clear();
		alo.add(player1.getIndex());
		player2.write(m);
		
		
		// After a valid move playerPlay flips turn and increments brPoteza; on a fault it sets
		// matchEnded, so sides alternate until a fault or 100 moves.
		while (!matchEnded) {
			switch (turn) {
			case WHITE:
				playerPlay(player1, player2,player1Index);
				break;
			case BLACK:
				playerPlay(player2, player1,player2Index);
				break;
			}
			
			if (brPoteza == 100) {
				matchEnded = true;
			}
		}
		
		// Fewer than 100 moves means a fault ended the match; playerPlay returns before flipping
		// turn, so turn still names the offender, and flipping it makes the opponent the winner.
		// No points or valid matches are recorded here.
		if (brPoteza < 100) {
			switch (turn) {
			case WHITE:
				result = player1.getIndex() + " nacinio gresku";
				break;
			case BLACK:
				result = player2.getIndex() + " nacinio gresku";
				break;
			}
			
			turn = (turn+1)%2;			
		} else {
			// oznacavanje nizova od tacno cetiri kamena iste boje (horizontalno, vertikalno, dijagonalno) kao zivih
			for (int i=0; i<Table.DIMENSION; i++) {
				// Marks runs of exactly four same-coloured stones in four directions from (i, j).
				// Colour is compared by value %2 (1 and 3 are white, 2 and 4 black), so stones
				// already marked live still match in another direction, and >0 excludes empty
				// fields and off-board GRESKA.
				for (int j=0; j<Table.DIMENSION; j++) {
					// Run along x: the fields after the fourth stone and before the first must not
					// hold the same colour. For example, white at x=2..5 with x=1 empty and x=6
					// black is marked BELI_ZIV; white at x=2..6 fails at x=6 from start 2 and at
					// x=1 from start 3, so it stays unmarked.
					if (tabla.getField(i, j)>0 && tabla.getField(i,j)%2 == tabla.getField(i+1, j)%2 && tabla.getField(i+1, j)>0 && tabla.getField(i,j)%2 == tabla.getField(i+2, j)%2 && tabla.getField(i+2, j)>0 && tabla.getField(i,j)%2 == tabla.getField(i+3, j)%2 && tabla.getField(i+3, j)>0 && (tabla.getField(i, j)%2 != tabla.getField(i+4, j)%2 || tabla.getField(i+4, j)<=0) && (tabla.getField(i, j)%2 != tabla.getField(i-1, j)%2 || tabla.getField(i-1, j)<=0)) {
						if (tabla.getField(i, j)%2 == 1) {
							tabla.setField(i, j, Table.BELI_ZIV);
							tabla.setField(i+1, j, Table.BELI_ZIV);
							tabla.setField(i+2, j, Table.BELI_ZIV);
							tabla.setField(i+3, j, Table.BELI_ZIV);
						} else {
							tabla.setField(i, j, Table.CRNI_ZIV);
							tabla.setField(i+1, j, Table.CRNI_ZIV);
							tabla.setField(i+2, j, Table.CRNI_ZIV);
							tabla.setField(i+3, j, Table.CRNI_ZIV);
						}
					}
					
					// Same test along y.
					if (tabla.getField(i, j)>0 && tabla.getField(i,j)%2 == tabla.getField(i, j+1)%2 && tabla.getField(i, j+1)>0 && tabla.getField(i,j)%2 == tabla.getField(i, j+2)%2 && tabla.getField(i, j+2)>0 && tabla.getField(i,j)%2 == tabla.getField(i, j+3)%2 && tabla.getField(i, j+3)>0 && (tabla.getField(i, j)%2 != tabla.getField(i, j+4)%2 || tabla.getField(i, j+4)<=0) && (tabla.getField(i, j)%2 != tabla.getField(i, j-1)%2 || tabla.getField(i, j-1)<=0)) {
						if (tabla.getField(i, j)%2 == 1) {
							tabla.setField(i, j, Table.BELI_ZIV);
							tabla.setField(i, j+1, Table.BELI_ZIV);
							tabla.setField(i, j+2, Table.BELI_ZIV);
							tabla.setField(i, j+3, Table.BELI_ZIV);
						} else {
							tabla.setField(i, j, Table.CRNI_ZIV);
							tabla.setField(i, j+1, Table.CRNI_ZIV);
							tabla.setField(i, j+2, Table.CRNI_ZIV);
							tabla.setField(i, j+3, Table.CRNI_ZIV);
						}
					}
					
					// Diagonal with x and y both increasing.
					if (tabla.getField(i, j)>0 && tabla.getField(i,j)%2 == tabla.getField(i+1, j+1)%2 && tabla.getField(i+1, j+1)>0 && tabla.getField(i,j)%2 == tabla.getField(i+2, j+2)%2 && tabla.getField(i+2, j+2)>0 && tabla.getField(i,j)%2 == tabla.getField(i+3, j+3)%2 && tabla.getField(i+3, j+3)>0 && (tabla.getField(i, j)%2 != tabla.getField(i+4, j+4)%2 || tabla.getField(i+4, j+4)<=0) && (tabla.getField(i, j)%2 != tabla.getField(i-1, j-1)%2 || tabla.getField(i-1, j-1)<=0)) {
						if (tabla.getField(i, j)%2 == 1) {
							tabla.setField(i, j, Table.BELI_ZIV);
							tabla.setField(i+1, j+1, Table.BELI_ZIV);
							tabla.setField(i+2, j+2, Table.BELI_ZIV);
							tabla.setField(i+3, j+3, Table.BELI_ZIV);
						} else {
							tabla.setField(i, j, Table.CRNI_ZIV);
							tabla.setField(i+1, j+1, Table.CRNI_ZIV);
							tabla.setField(i+2, j+2, Table.CRNI_ZIV);
							tabla.setField(i+3, j+3, Table.CRNI_ZIV);
						}
					}

					// Anti-diagonal with x increasing and y decreasing; the preceding field is
					// (i-1, j+1).
					if (tabla.getField(i, j)>0 && tabla.getField(i,j)%2 == tabla.getField(i+1, j-1)%2 && tabla.getField(i+1, j-1)>0 && tabla.getField(i,j)%2 == tabla.getField(i+2, j-2)%2 && tabla.getField(i+2, j-2)>0 && tabla.getField(i,j)%2 == tabla.getField(i+3, j-3)%2 && tabla.getField(i+3, j-3)>0 && (tabla.getField(i, j)%2 != tabla.getField(i+4, j-4)%2 || tabla.getField(i+4, j-4)<=0) && (tabla.getField(i, j)%2 != tabla.getField(i-1, j+1)%2 || tabla.getField(i-1, j+1)<=0)) {
						if (tabla.getField(i, j)%2 == 1) {
							tabla.setField(i, j, Table.BELI_ZIV);
							tabla.setField(i+1, j-1, Table.BELI_ZIV);
							tabla.setField(i+2, j-2, Table.BELI_ZIV);
							tabla.setField(i+3, j-3, Table.BELI_ZIV);
						} else {
							tabla.setField(i, j, Table.CRNI_ZIV);
							tabla.setField(i+1, j-1, Table.CRNI_ZIV);
							tabla.setField(i+2, j-2, Table.CRNI_ZIV);
							tabla.setField(i+3, j-3, Table.CRNI_ZIV);
						}
					}
				}
			}
			
			// Only live stones score; player1 played white, so whitep is its points.
			for (int i=0; i<Table.DIMENSION; i++) {
				for (int j=0; j<Table.DIMENSION; j++) {
					switch (tabla.getField(i, j)) {
					case Table.BELI_ZIV:
						whitep++;
						break;
					case Table.CRNI_ZIV:
						blackp++;
						break;
					}
				}
			}
			
			stats[player1Index].addPoints(whitep);
			stats[player2Index].addPoints(blackp);
			
			stats[player1Index].incValidMatches();
			stats[player2Index].incValidMatches();
			
			// The winner's score is written first; equal counts set turn to DRAW.
			if (whitep > blackp) {
				turn = WHITE;
				result = whitep + ":" + blackp;
			} else if (whitep < blackp) {
				turn = BLACK;
				result = blackp + ":" + whitep;
			} else {
				turn = DRAW;
				result = blackp + ":" + whitep;
			}
		}
		
		alo = new ArrayList<Object>();
		alo.add(result);
		
		// After a fault, result holds the offender text instead of a score, and the winner still
		// gets a win counted.
		switch (turn) {
		case DRAW:
			debug("Partija neresena izmedju " + player1.getIndex() + " i " + player2.getIndex() + " " + result + ".");
			
			player2.write(new Message("draw",alo));
			player1.write(new Message("draw",alo));
			
			stats[player1Index].incDraws();
			stats[player2Index].incDraws();
			break;
		case WHITE:
			debug(player1.getIndex() + " pobedio " + result + ".");
			debug(player2.getIndex() + " izgubio " + result + ".");
			
			player1.write(new Message("won",alo));
			player2.write(new Message("lost",alo));
			
			stats[player1Index].incWins();
			break;
		case BLACK:
			debug(player2.getIndex() + " pobedio " + result + ".");
			debug(player1.getIndex() + " izgubio " + result + ".");
			
			player2.write(new Message("won",alo));
			player1.write(new Message("lost",alo));
			
			stats[player2Index].incWins();
			break;
		}
		
		// After a fault both printed counts are zero.
		System.out.print(player1.getIndex() + " - " + player2.getIndex() + " " + whitep + ":" + blackp + "\n");
		System.out.print(tabla.toString() + "\n");
	}
	
	public void quitPlayer(MultiplayerServerConnection player) {
		player.write(new Message("quit",null));
	}
	
	private void playerPlay(MultiplayerServerConnection player, MultiplayerServerConnection opponent,
			int playerIndex) {
		// One request-reply round: the player must answer with a played message holding exactly
		// one Field.
		player.write(new Message("play",null));
		Message m = (Message)player.read();
		Field f;
		
		if (m.getFormat()!=null && m.getFormat().equals("played") && m.getList() != null && m.getList().size()==1 && (m.getList().get(0) instanceof Field)) {
			f = (Field)m.getList().get(0);
		} else {
			// A malformed reply ends the match and counts an error, but unlike the rule faults
			// below, it sends no fault message.
			error(player.getIndex() + " greska u protokolu (playerPlay). Pretpostavka varanja!");
			matchEnded = true;
			stats[playerIndex].incErrors();
			return;
		}
		
		if (f.getX()<0 || f.getX()>=Table.DIMENSION || f.getY()<0 || f.getY()>=Table.DIMENSION) {
			// Only on the last move (brPoteza 99) may a player pass with (-1, -1); this counts as
			// a move without placing a stone or flipping turn, so brPoteza reaches 100.
			if (brPoteza==99 && f.getX()==-1 && f.getY()==-1) {
				debug(player.getIndex() + " propustio poslednji potez.");
				
				brPoteza++;
				return;
			} else {
				error(player.getIndex() + " Polje " + f + " van opsega table. Mana u algoritmu!");
				matchEnded = true;
				// The same message object goes to the offender as fault, then with its format
				// changed to the opponent as opponent-fault.
				m = new Message("fault",new ArrayList<Object>());
				m.getList().add(f);
				player.write(m);
				m.setFormat("opponent-fault");
				opponent.write(m);
				stats[playerIndex].incErrors();
				return;
			}
		}
		
		if (brPoteza > 0) {
			// If all eight neighbours of the last stone are non-empty, the player may play
			// anywhere; off-board neighbours count as filled because getField returns GRESKA.
			// Otherwise the move must be within one step of the last stone in both x and y.
			if (tabla.getField(lastX-1, lastY-1) != Table.PRAZNO && tabla.getField(lastX, lastY-1) != Table.PRAZNO && tabla.getField(lastX+1, lastY-1) != Table.PRAZNO && tabla.getField(lastX-1, lastY) != Table.PRAZNO && tabla.getField(lastX+1, lastY) != Table.PRAZNO && tabla.getField(lastX-1, lastY+1) != Table.PRAZNO && tabla.getField(lastX, lastY+1) != Table.PRAZNO && tabla.getField(lastX+1, lastY+1) != Table.PRAZNO) {
				debug(player.getIndex() + " dobio \"slobodu\" za igranje sledeceg poteza.");
			} else {
				if (Math.abs(f.getX()-lastX) > 1 || Math.abs(f.getY()-lastY) > 1) {
					error(player.getIndex() + " Polje " + f + " nije uz prethodno odigrano. Mana u algoritmu!");
					matchEnded = true;
					m = new Message("fault",new ArrayList<Object>());
					m.getList().add(f);
					player.write(m);
					m.setFormat("opponent-fault");
					opponent.write(m);
					stats[playerIndex].incErrors();
					return;
				}
			}
		}

		// A field at distance zero passes the adjacency test but is rejected here as occupied.
		if (tabla.getField(f.getX(), f.getY()) != Table.PRAZNO) {
			error(player.getIndex() + " Polje " + f + " neprazno. Mana u algoritmu!");
			
			matchEnded = true;
			
			m = new Message("fault",new ArrayList<Object>());
			m.getList().add(f);
			player.write(m);
			m.setFormat("opponent-fault");
			opponent.write(m);
			stats[playerIndex].incErrors();
			return;
		}
		
		// Only a fully valid move is forwarded to the opponent.
		m = new Message("opponent-play",new ArrayList<Object>());
		m.getList().add(f);
		
		opponent.write(m);
		
		debug(player.getIndex() + " Odigrao potez na polju " + f.toString() + ".");
		
		lastX = f.getX();
		lastY = f.getY();
		
		// turn+1 maps WHITE to BELI (1) and BLACK to CRNI (2).
		tabla.setField(lastX, lastY, turn+1);
		turn = (turn+1)%2;
		brPoteza++; 
	}
}
