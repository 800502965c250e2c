package freedom;

import java.io.Serializable;

/**
 * Field klasa predstavlja polje table na koje se igra potez. Putuje u poruci u oba smera.
 */
public class Field implements Serializable {
	private int x, y;
	
	/**
	 * Tests expect exactly this text, for example "fault (-1,-1)" for an off-board move.
	 */
	public Field(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
