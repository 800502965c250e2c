/*
 * Keeps one tournament player's tallies: an index set through setName, counters that each rise by
 * one per win, draw, full-board match or error, and a running points sum.
 */
package freedom;

/**
 * FreedomPlayerStats klasa cuva statistiku jednog igraca na turniru.
 */
public class FreedomPlayerStats {
	/** indeks igraca */
	private int name;
	private int wins, draws, points, validMatches, errors;
	
	public void setName(int name) {
		this.name = name;
	}
	
	public int getName() {
		return name;
	}
	
	public void incWins() {
		wins++;
	}
	
	public int getWins() {
		return wins;
	}
	
	public void incDraws() {
		draws++;
	}
	
	public int getDraws() {
		return draws;
	}
	
	/**
	 * Adds to the total rather than replacing it, so calls with 8 and then 4 leave 12.
	 */
	public void addPoints(int points) {
		this.points += points;
	}
	
	public int getPoints() {
		return points;
	}
	
	/** Partija odigrana do pune table. */
	public void incValidMatches() {
		validMatches++;
	}
	
	public int getValidMatches() {
		return validMatches;
	}
	
	public void incErrors() {
		errors++;
	}
	
	public int getErrors() {
		return errors;
	}
}
