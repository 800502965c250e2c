package freedom;

/**
 * Table klasa implementira struktuiranje stanja igre u dve dimenzije. Polja table mogu da budu
 * prazna, zauzeta belim igracem ili zauzeta crnim igracem:
 * 		PRAZNO 0
 * 		BELI   1
 * 		CRNI   2
 */
public class Table {
	/**
	 * Returned by getField for coordinates off the board. Because it is negative, callers can test
	 * for occupied cells with > 0.
	 */
	final public static int GRESKA = -1;
	
	/** konstatne za stanje polja */
	final public static int PRAZNO = 0;
	final public static int BELI = 1;
	final public static int CRNI = 2;
	/**
	 * BELI_ZIV and CRNI_ZIV mark stones belonging to a scoring run of four. They keep the parity
	 * of BELI and CRNI.
	 */
	final public static int BELI_ZIV = 3;
	final public static int CRNI_ZIV = 4;
	
	/** dimenzija table (10x10 za freedom) */
	final public static int DIMENSION = 10;
	
	/** dvodimenziona tabla, realizovana preko matrice (indeksirana kao [y][x]) */
	int[][] table = new int[DIMENSION][DIMENSION];

	/**
	 * Vraca stanje posmatranog polja.
	 * @param x koordinata X
	 * @param y koordinata Y
	 * @return stanje polja, ili GRESKA ako je polje van table
	 */
	public int getField(int x, int y) {
		// Out-of-range reads are allowed and return GRESKA, which lets neighbour scans run past
		// the edges without throwing.
		if (x < 0 || x >= DIMENSION || y < 0 || y >= DIMENSION) {
			return GRESKA;
		}
		
		return table[y][x];
	}
	
	/**
	 * Setuje vrednost na posmatranom polju.
	 * @param x koordinata X
	 * @param y koordinata Y
	 * @param value vrednost koja se upisuje u polje
	 * @return da li je operacija dozvoljena.
	 */
	public boolean setField(int x, int y, int value) {
		// Out-of-range writes are ignored and reported by returning false.
		if (x<0 || x>=DIMENSION || y<0 || y>=DIMENSION) {
			return false;
		}

		// Storage is indexed row-first, [y][x].
		table[y][x] = value;
		
		return true;
	}
	
	/**
	 * Brise sadrzaj table, svih polja.
	 * Koristi se za ponovno pokretanje igre na istoj tabli.
	 */
	public void reset() {
		// A new array replaces the old one, so every cell becomes PRAZNO.
		table = new int[DIMENSION][DIMENSION];
	}

	@Override
	public String toString() {
		String str = "";
		
		// Each printed line is one y row, listed x from 0 to 9.
		for (int i=0; i<Table.DIMENSION; i++) {
			str+="[";
			for (int j=0; j<Table.DIMENSION; j++) {
				str+=table[i][j];
				if (j<Table.DIMENSION-1)
					str+=",";
				else
					str+="]\n";
			}
		}
		
		return str;
	}
}
