// Stand-in: part of a plain replacement for the multiplayer game server, not the real host.
package util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Poruka izmedju servera i igraca: format i lista vrednosti.
 */
public class Message implements Serializable {
	private String format;
	private ArrayList<Object> list;
	
	public Message(String format, ArrayList<Object> list) {
		this.format = format;
		this.list = list;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public ArrayList<Object> getList() {
		return list;
	}
}
