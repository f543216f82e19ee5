/*
 * Static game state lives here, shared by the rest of the game. load() reads the saved board,
 * scores, settings and help flags through GameStorage. It also loads texts through GameTexts and,
 * only when the stored language is 0 or 1, calls initPieces to draw random layouts. insertScore
 * keeps scores and signatures in descending order as parallel arrays and rewrites record store "1"
 * through saveScores after every call. The layout grids are grouped four by six, and initPieces
 * picks four distinct ascending indices from each group into pieces.
 */
package src;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Static holder for saved progress, the top-10 score table and the tile layouts; load() must run
 * before isHighScore or insertScore, which read scores and signatures.
 */
public final class GameData {

	/**
	 * Filled by load() from record 0 through GameStorage.loadBoard.
	 */
	static boolean[][] visited;
	// language: 0 or 1 when stored, otherwise -1
	static int language;
	static boolean vibrationOn;
	/**
	 * Takes the stored value as read, with no fallback, unlike cameraMode and resolution.
	 */
	static int volume;
	static int cameraMode;
	static int resolution;

	/**
	 * Stays false until load() reads record 34.
	 */
	static boolean backgroundOn = false;

	// top 10 scores and signatures
	static int[] scores;
	/**
	 * Parallel to scores: signatures[i] belongs to scores[i], and insertScore and saveScores
	 * always move or write each pair together.
	 */
	static long[] signatures;

	static short[][] pieces = null;	// chosen layout indices per layout group
	/**
	 * initPieces replaces this with a new four-element array of zeros; nothing in this class
	 * writes its entries.
	 */
	static short[] piece = null;

	static final int tableCount = GameTexts.charset.length;
	/**
	 * Filled by load() from GameStorage.loadFlags rather than a numbered int record.
	 */
	static boolean[] helpShown;
	/**
	 *Load saved data
	 */
	public static void load() {
		// The board and score table are read before the language, so they are loaded even when the
		// language turns out invalid.
		visited = GameStorage.loadBoard(0);

		GameStorage.loadScores(1);

		// The stored language is passed to GameTexts before validation, so an out-of-range value is
		// briefly set and then replaced with -1 below.
		GameTexts.loadTexts(language = GameStorage.loadInt(2));
		// initPieces runs only for a valid language; otherwise pieces and piece keep their
		// previous values, which are null on a first load.
		if (language >= 0 && language <= 1)
			initPieces();
		else {
			language = -1;
			// Reloading with -1 replaces whatever texts the out-of-range value selected above.
			GameTexts.loadTexts(-1);
		}

		// Any stored value other than -1 turns vibration on, so a missing record (read as -1)
		// means vibration off.
		vibrationOn = GameStorage.loadInt(3) != -1;

		volume = GameStorage.loadInt(4);

		// A missing camera record (read as -1) falls back to camera 0.
		if ((cameraMode = GameStorage.loadInt(5)) == -1)
			cameraMode = 0;

		// A missing resolution record (read as -1) falls back to 100.
		if ((resolution = GameStorage.loadInt(6)) == -1)
			resolution = 100;

		helpShown = GameStorage.loadFlags();

		// Only an exact stored 1 turns the background on; any other value, including a missing
		// record, leaves it off.
		backgroundOn = GameStorage.loadInt(34) == 1;
	}

	/**
	 * Returns true when score is strictly greater than any of the first ten entries. A tie never
	 * qualifies: with all ten scores at 100, a score of 100 gives false and 101 gives true. The
	 * scores array must hold at least ten entries.
	 */
	public static boolean isHighScore (int score) {
		boolean result = false;

		for (int i = 0; i < 10; i++) {
			if (score > scores[i]) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 *Insert score and signature into top 10 list
	 *@param s score value
	 *@param t packed signature
	 */
	public static void insertScore (int s, long t) {
		// b records that s has been placed. temp and temp2 then carry the displaced score and
		// signature one slot further down on each later pass.
		boolean b = false;
		int temp = 0;
		long temp2 = 0;
		// Example: with scores {50, 40, 30, ...} and s = 45, slot 0 is kept because 45 is not
		// above 50. Slot 1 takes 45 and temp holds 40. Slot 2 takes 40 and temp holds 30, and so
		// on down the table. The value carried out of slot 9 is dropped. Because the test is
		// strict, an equal score lands below existing equal entries, and a score not above any
		// entry leaves the table unchanged.
		for (int i=0; i<10; i++){
			if (b) {
				int temp3 = scores[i];
				scores[i] = temp;
				temp = temp3;

				long temp4 = signatures[i];
				signatures[i] = temp2;
				temp2 = temp4;
			}
			else
				if (s > scores[i]){
					temp = scores[i];
					temp2 = signatures[i];
					scores[i] = s;
					signatures[i] = t;
					b = true;
				}
		}
		// The table is written back even when nothing was inserted.
		saveScores();
	}

	/**
	 *Save scores and signatures to RMS
	 */
	public static void saveScores(){
		try {
			// Deleting the store first means the single addRecord below leaves exactly one record.
			// A failure here, such as the store not existing yet, is only printed and the save
			// continues.
			RecordStore.deleteRecordStore(Integer.toString(1));
		}
		catch (Exception d) {
			System.out.println("SaveLoad 9: "+d);
		}
		try {
			RecordStore r = RecordStore.openRecordStore(Integer.toString(1), true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Record layout: ten pairs of a 4-byte int and an 8-byte long, 12 bytes each, 120
			// bytes in total, in table order.
			for (int i = 0; i < 10; i++) {
				out.writeInt(scores [i]);
				out.writeLong(signatures[i]);
			}
			byte [] ba = bytes.toByteArray();
			try {
				r.addRecord(ba, 0,ba.length);
			}
			finally {
				// The store is closed even if addRecord throws. Any exception is printed and not
				// rethrown, so callers get no sign that saving failed.
				r.closeRecordStore();
			}
		}
		catch (Exception e) {
			System.out.println("SaveLoad 10: " + e);
		}
	}

	/**
	 * Each layout is a square grid of cell codes. Within every group of six, the sizes run 7, 9,
	 * 9, 11, 11 and 13 cells per side by index.
	 */
	private static int[][] layoutP = {
		{0, 2, 2, 2, 2, 2, 0},
		{2, 5, 0, 2, 0, 5, 2},
		{2, 0, 2, 2, 2, 0, 2},
		{2, 80, 2, 0, 2, 80, 2},
		{2, 0, 2, 2, 2, 0, 2},
		{2, 2, 0, 2, 0, 2, 2},
		{0, 2, 2, 4, 2, 2, 0}
	};

	private static int[][] layoutQ = {
		{80, 2, 2, 0, 21, 0, 2, 2, 80},
		{2, 0, 2, 2, 5, 2, 2, 0, 2},
		{2, 2, 0, 2, 0, 2, 0, 2, 2},
		{0, 2, 2, 2, 2, 2, 2, 2, 0},
		{25, 5, 0, 2, 0, 2, 0, 5, 25},
		{0, 2, 2, 2, 2, 2, 2, 2, 0},
		{2, 2, 0, 2, 0, 2, 0, 2, 2},
		{2, 0, 2, 2, 4, 2, 2, 0, 2},
		{80, 2, 2, 0, 21, 0, 2, 2, 80}
	};

	private static int[][] layoutR = {
		{2, 5, 2, 0, 29, 0, 2, 5, 2},
		{2, 0, 2, 2, 5, 2, 2, 0, 2},
		{2, 2, 80, 0, 2, 0, 80, 2, 2},
		{0, 2, 0, 0, 7, 0, 0, 2, 0},
		{0, 2, 2, 2, 0, 2, 2, 2, 0},
		{2, 2, 0, 2, 4, 2, 0, 2, 2},
		{2, 0, 7, 0, 7, 0, 7, 0, 2},
		{2, 2, 2, 2, 0, 2, 2, 2, 2},
		{0, 29, 0, 2, 10, 2, 0, 29, 0}
	};

	private static int[][] layoutS = {
		{2, 2, 2, 0, 0, 25, 0, 0, 2, 2, 2},
		{2, 0, 2, 2, 2, 5, 90, 0, 2, 0, 2},
		{2, 2, 2, 0, 2, 0, 2, 2, 2, 2, 2},
		{0, 0, 2, 0, 2, 0, 33, 0, 0, 2, 0},
		{0, 90, 2, 32, 2, 80, 2, 2, 2, 2, 0},
		{21, 5, 0, 0, 80, 0, 80, 0, 0, 5, 21},
		{0, 2, 2, 2, 2, 80, 2, 34, 2, 90, 0},
		{0, 2, 0, 0, 31, 0, 2, 0, 2, 0, 0},
		{2, 2, 2, 2, 2, 0, 2, 0, 2, 2, 2},
		{2, 0, 2, 0, 90, 4, 2, 2, 2, 0, 2},
		{2, 2, 2, 0, 0, 25, 0, 0, 2, 2, 2}
	};

	private static int[][] layoutT = {
		{2, 2, 2, 2, 2, 0, 2, 2, 2, 2, 2},
		{2, 0, 33, 0, 2, 6, 2, 0, 33, 0, 2},
		{2, 32, 88, 32, 2, 0, 2, 34, 88, 34, 2},
		{2, 0, 33, 0, 2, 2, 2, 0, 33, 0, 2},
		{2, 2, 2, 2, 0, 4, 0, 2, 2, 2, 2},
		{0, 6, 0, 2, 5, 0, 5, 2, 0, 6, 0},
		{2, 2, 2, 2, 0, 5, 0, 2, 2, 2, 2},
		{2, 0, 31, 0, 2, 2, 2, 0, 31, 0, 2},
		{2, 32, 88, 32, 2, 0, 2, 34, 88, 34, 2},
		{2, 0, 31, 0, 2, 6, 2, 0, 31, 0, 2},
		{2, 2, 2, 2, 2, 0, 2, 2, 2, 2, 2}
	};

	private static int[][] layoutU = {
		{0, 2, 2, 2, 0, 2, 2, 2, 0, 2, 2, 2, 0},
		{2, 80, 0, 2, 2, 2, 0, 2, 2, 2, 0, 80, 2},
		{2, 0, 5, 2, 0, 2, 33, 2, 0, 2, 5, 0, 2},
		{2, 2, 2, 0, 2, 2, 2, 2, 2, 0, 2, 2, 2},
		{0, 2, 0, 2, 2, 0, 7, 0, 2, 2, 0, 2, 0},
		{2, 2, 2, 2, 0, 0, 31, 0, 0, 2, 2, 2, 2},
		{5, 0, 32, 2, 7, 34, 85, 32, 7, 2, 34, 0, 5},
		{2, 2, 2, 2, 0, 0, 33, 0, 0, 2, 2, 2, 2},
		{0, 2, 0, 2, 2, 0, 7, 0, 2, 2, 0, 2, 0},
		{2, 2, 2, 0, 2, 2, 2, 2, 2, 0, 2, 2, 2},
		{2, 0, 2, 2, 0, 2, 31, 2, 0, 2, 2, 0, 2},
		{2, 80, 0, 2, 2, 2, 0, 2, 2, 2, 0, 80, 2},
		{0, 2, 2, 2, 0, 2, 4, 2, 0, 2, 2, 2, 0}
	};

	private static int[][] layoutV = {
		{5, 2, 2, 0, 2, 2, 5},
		{2, 0, 2, 80, 2, 0, 2},
		{2, 2, 0, 33, 0, 2, 2},
		{0, 6, 34, 88, 32, 6, 0},
		{2, 2, 0, 31, 0, 2, 2},
		{2, 0, 2, 4, 2, 0, 2},
		{2, 2, 2, 0, 2, 2, 2}
	};

	private static int[][] layoutW = {
		{0, 2, 2, 34, 0, 32, 2, 2, 0},
		{2, 5, 0, 2, 88, 2, 0, 5, 2},
		{2, 0, 80, 2, 0, 2, 80, 0, 2},
		{2, 2, 0, 2, 0, 2, 0, 2, 2},
		{0, 2, 2, 2, 5, 2, 2, 2, 0},
		{2, 2, 0, 2, 0, 2, 0, 2, 2},
		{2, 0, 2, 2, 2, 2, 2, 0, 2},
		{2, 0, 90, 0, 4, 0, 90, 0, 2},
		{2, 2, 2, 2, 13,2, 2, 2, 2}
	};

	private static int[][] layoutX = {
		{2, 2, 2, 2, 0, 2, 2, 2, 2},
		{2, 0, 0, 2, 85,2, 0, 0, 2},
		{2, 0, 5, 2, 0, 2, 5, 0, 2},
		{2, 2, 2, 0, 7, 0, 2, 2, 2},
		{2, 0, 0, 2, 5, 2, 0, 0, 2},
		{80,2, 2, 2, 0, 2, 2, 2, 80},
		{2, 0, 0, 2, 0, 2, 0, 0, 2},
		{2, 90,0, 2, 4, 2, 0, 90,2},
		{0, 2, 2, 2, 0, 2, 2, 2, 0}
	};

	private static int[][] layoutY = {
		{0, 20,5, 0, 0, 0, 0, 0, 2, 21,0},
		{23,0, 2, 2, 2, 0, 2, 2, 2, 0, 22},
		{2, 2, 80,0, 2, 0, 2, 0, 80,2, 5},
		{0, 2, 0, 0, 7, 8, 7, 0, 0, 2, 0},
		{0, 2, 2, 7, 0, 7, 0, 7, 2, 2, 0},
		{0, 0, 0, 8, 7, 8, 7, 8, 0, 0, 0},
		{0, 2, 2, 7, 0, 7, 0, 7, 2, 2, 0},
		{0, 2, 0, 0, 7, 8, 7, 0, 0, 2, 0},
		{5, 2, 80,0, 2, 0, 2, 0, 80,2, 2},
		{22,0, 2, 2, 2, 0, 2, 2, 2, 0, 23},
		{0, 21,2, 0, 0, 0, 0, 0, 4, 20,0}
	};

	private static int[][] layoutZ = {
		{84,2,2,2,2,5,2,2,2,2,90},
		{0, 0,8,0,0,8,0,0,8,0, 33},
		{2, 2,2,2,2,2,2,2,2,8, 7},
		{2, 0,2,0,33,0,33,0,2,0,2},
		{2, 0,2,2,5,0,5,2,2,0, 2},
		{2, 34,2,0,2,85,2,0,2,32,2},
		{2, 0, 2,2,2,0,2, 2,2,0, 2},
		{2, 0, 2,0,31,0, 31,0,2,0,2},
		{7, 8, 2,2,2,4,2, 2,2,2, 2},
		{31,0,8, 0,0,8,0,0,8,0, 0},
		{90,2,2,2,2,2,2,2,2,2, 84}
	};

	private static int[][] layoutTableA = {
		{0, 84,2,2,5,2,2, 2, 2, 0, 2, 2, 2},
		{84,0,0,0,8,0,8,0, 88,0, 2, 9, 2},
		{2, 0,13, 2,2,0,2,32,2, 2, 2, 2, 2},
		{2, 0,2,0,2,2, 2, 0, 2,0,2, 0, 0},
		{5, 8, 2,2,2,0,2,2, 6, 2, 2, 88,2},
		{2, 0,0,2,0,0,2,0, 2, 0, 31,0,2},
		{2, 8,2,2,2,2,10, 2,2, 2, 2,8, 2},
		{2, 0,33,0,2, 0, 2,0, 0,2,0,0, 2},
		{2, 88, 2,2,6,2,4, 0, 2,2,2,8, 5},
		{0, 0, 2,0,2,0,2,2,2,0,2, 0, 2},
		{2, 2,2,2,2,34,2, 0, 2,2, 13, 0, 2},
		{2, 9,2,0,88,0,8,0,8,0,0,0, 84},
		{2, 2,2,0,2,2, 2,2, 5, 2, 2,84,0}
	};

	private static int[][] layoutTableB = {
		{22,2,0,0,5,34,0},
		{2, 14,32,2,2,22,33},
		{0, 33,0,2,0,2,2},
		{0,2,2,8, 2,2,0},
		{2,2,0,2,0,31,0},
		{31,23,2,2,34,14, 2},
		{0, 32,4,0,0,2,23}
	};

	private static int[][] layoutTableC = {
		{21,2,0,2,8,5,0,2,22},
		{2, 7, 0,2,0,2,0, 7,2},
		{0,0,80,2,6, 2,80,0,0},
		{5, 2,2,0,2,0, 2,2,2},
		{8, 0,6,2, 29,2,6,0,8},
		{2,2,2,0, 4,0,2,2,5},
		{0,0,80,2,6,2,80,0,0},
		{2, 7, 0,2,0,2,0,7, 2},
		{23,2,0,2,8,2,0,2,20}
	};

	private static int[][] layoutTableD = {
		{2,2,2,0,5, 0,2,2,2},
		{2,0,2,2,2,8,2,0,2},
		{2,2,2,0,2, 0,2,2,2},
		{0,31,0, 32,2,33,0, 2,0},
		{5,2,2,80, 8,80,2,2,5},
		{0, 2,0,31, 2,34,0,33,0},
		{2,2,2,0,2, 0,2,2,2},
		{2, 0, 2, 8, 2, 2, 2, 0, 2},
		{2,2,2, 0,  4, 0,2,2,2}
	};

	private static int[][] layoutTableE = {
		{0,0,14,0,2,9, 2,0,14,0,0},
		{14,32,5,2,2,7,2,2,5, 34,14},
		{2,0,2,0, 0,0,0, 0,2, 0, 2},
		{2, 0,2,0,2,80,2, 0, 2,0,2},
		{33,2, 2 ,2,2,0, 2,2,2,2,33},
		{7, 8,0,88,0,0,0, 88,0,8, 7},
		{31,2,2,2,2,0,2,2,2,2,31},
		{2,0,2,0,2,80,2,0,2,0,2},
		{2,0,2,0,0,0,0, 0,2,0,2},
		{14,32,5,2, 2,7,2,2,4, 34,14},
		{0,0,14,0,2,9,2,0,14,0,0}
	};

	private static int[][] layoutTableF = {
		{0,2, 2,0,7,5,7, 0, 2,2,0},
		{2,7,0,2,0,6,0,2,0,7,2},
		{2, 0,0,2,32,14, 34,2,0,0,2},
		{0,2, 2,0,0,6,0,0, 2,2,0},
		{7, 0, 33,0, 7,80,7,0,33,0, 7},
		{5, 6, 14,6,80,8, 80,6,14,6, 5},
		{7,0,31, 0, 7,80,7,0,31,0,7},
		{0,2, 2,0,0,6,0,0, 2,2,0},
		{2,0,0,2,32,14, 34,2, 0,0,2},
		{2,7,0,2,0,6,0,2,0,7,2},
		{0,2, 2,0,7,4,7,0, 2,2,0}
	};

	private static int[][] layoutTableG = {
		{90, 2,2,2,2,2,8,2,2,2,2,2,90},
		{2, 0,8,0,0,33,0,31,0,0,8,0,2},
		{2, 8, 2,2,0,2,5,2,0,2,2,8, 2},
		{2,0,2,5,2,0, 9,0,2,5,2,0,2},
		{2,0,0,2,2,2, 2,2,2,2,0,0,2},
		{2, 34, 2,0,2,0,2,0, 2,0,2, 34,2},
		{8,0,85,9,2,2,13,2,2,9,85,0,8},
		{2, 32, 2,0,2,0,2,0,2,0,2, 32,2},
		{2, 0,0,2,2,2,2,2,2,2,0,0,2},
		{2,0,2,5,2,0,9,0,2,5,2,0,2},
		{2,8,2,2,0,2,4,2,0,2,2,8,2},
		{2,0,8,0,0,33,0,31,0,0,8,0,2},
		{90, 2,2,2,2,2,8,2,2,2,2,2,90}
	};

	private static int[][] layoutTableH = {
		{24, 9, 2,2,0,7,25},
		{9, 8, 8,2,80,0,7},
		{2, 8, 0,2,8,80,0},
		{5, 2, 2,9,2,2,5},
		{0, 80, 8,2,0,8,2},
		{7, 0, 80,2,8,8,9},
		{24,7,0,4,2,9,25}
	};

	private static int[][] layoutTableI = {
		{2,7,0,2,5, 2,0,7,2},
		{2,0,2,2,31,2,2,0,2},
		{5,2,2,32,13,34,2,2,5},
		{33,31,2,2,33, 2,2,31,33},
		{24,80,8,2, 88,2,8,80,24},
		{31,33 ,2,2,31,2,2,33,31},
		{2, 2,2, 32,13,34, 2,2,2},
		{2,0,2,2,33, 2,2,0,2},
		{2,7,0,2,4,2,0,7, 2}
	};

	private static int[][] layoutTableJ = {
		{0,14, 32,14,2,14,34,14,0},
		{22,5,9 ,2, 80,2, 9,5,22},
		{0, 2,2,2,9,2,2,2, 0},
		{14, 2,9,32,14,34,9,2,14},
		{31,2,2,14,6, 14,  2,2,31},
		{0,14,9,31,4,31,9,14,0},
		{80,0,14,2,2,2,14,0,80},
		{2,7,0,2,0,2,0,7,2},
		{9,2,2,6,8,6,2,2,9}
	};

	private static int[][] layoutTableK = {
		{90,2,2,2,5,14,5,2,2,2,2},
		{2,0,31,0, 0,1,0, 0,33,0,2},
		{2,32,2,32,2,14,2,32,2, 32,2},
		{2,0,31,0,2,0,2,0, 33,0,2},
		{5,0,2,2,88, 34,80,2,2,0,5},
		{14, 1, 14, 0, 33, 0, 31, 0, 14,1,14},
		{2, 0,2, 2, 80,32,88,2,2,0,2},
		{2,0,31,0,2,0,2,0,33,0,2},
		{2,34, 2,34,2,14,2,34,2,34,2},
		{2, 0,31,0,0,4,0,0,33,0,2},
		{2,2,2, 2,2,14,2,2, 2,2,90}
	};

	private static int[][] layoutTableL = {
		{9,2,0,0,14,1,14,0, 0,2,9},
		{5,2,7,0,5,13,5,0, 7,2,5},
		{31,0,33 ,34,2,0,2,32,33,0, 31},
		{2,2,2,0,2, 8,2,0,2,2,2},
		{14, 2, 2 ,2,32,7,34, 2 ,2, 2, 14},
		{8,0,0,80,33,8,31, 80, 0,0,8},
		{14,2,2,2, 32,7,34,2, 2, 2, 14},
		{2,2,2,0, 2,8,2,0,2,2,2},
		{33,0,31,34,2,0,2,32,31,0,33},
		{2,2,7,0,2,13 ,2,0,7,2,2},
		{9,2,0,0,14,4,14,0,0,2,9}
	};

	private static int[][] layoutTableM = {
		{10,2,2,32,2,32,14,34,2, 0, 2, 2, 2},
		{2,84,0,0,2,2,2,2,2,2,2, 8, 2},
		{2, 0,0, 2, 2,0,2,9,2, 0,7, 2, 2},
		{31, 0,2,8,0,0,2,2,2,2,0,2,0},
		{2, 2, 2, 0, 2, 2,2,0,88,2,2, 2, 13},
		{0,0,2,2,2,0,33,6,0,2,2,0,0},
		{22,5,2,0,5,2,85,2,5, 0,2,5,22},
		{0,0,2,2,0,6,31 ,0,2,2,2,0,0},
		{13,2,2,2,88,0,2,2,2,0,2,2, 2},
		{0,2,0,2,2,2,2,0,0,8,2,0, 33},
		{2,2,7,0,2,9,2,0,2,2,0,0,2},
		{2, 8, 2, 2, 2,2,4,2,2,0,0, 84, 2},
		{2,2,2,0,2,32,14,34,2,34,2,2,10}
	};

	/**
	 * Indexed as layouts[group][index][row][column]: four groups of six grids.
	 */
	static int[][][][] layouts = {{layoutP, layoutQ, layoutR, layoutS, layoutT, layoutU},
	{layoutV, layoutW, layoutX, layoutY, layoutZ, layoutTableA},
	{layoutTableB, layoutTableC, layoutTableD, layoutTableE, layoutTableF, layoutTableG},
	{layoutTableH, layoutTableI, layoutTableJ, layoutTableK, layoutTableL, layoutTableM}};

	/**
	 * Four groups, from the outer length of layouts.
	 */
	static final int layoutCount = layouts.length;
	/**
	 * Taken from group 0 only, so every group must keep at least as many layouts as group 0, here
	 * six.
	 */
	private static int pieceSize = layouts[0].length;

	/**
	 *Pick four random layouts for each layout group
	 */
	public static void initPieces () {
		// The outer length 4 matches layoutCount. Each inner array is replaced by the result of
		// pickPieces.
		pieces = new short[4][4];
		// Unseeded, so each call can draw a different set of layouts.
		Random r = new Random();
		for(int i = 0; i < layoutCount; i++) {
			pieces[i] = pickPieces(r);
		}
		// Reset to four zeros on every call, discarding earlier values.
		piece = new short[4];
	}

	// picks four distinct layout indices and returns them in ascending order
	private static short[] pickPieces (Random r) {
		// Holds candidate indices 0 to pieceSize-1. Drawing one and removing it makes the four
		// picks distinct. pieceSize must be at least 4, or nextInt would be called with 0 and
		// throw IllegalArgumentException.
		Vector t = new Vector();
		short[] table = new short[4];

		for(int j=0; j<pieceSize; j++)
			t.addElement(new Integer(j));

		for(int i=0; i<4; i++) {
			short c = (short)((Integer)t.elementAt(r.nextInt(t.size()))).intValue();
			table[i] = c;
			// removeElement matches by equals, so a fresh Integer with the same value removes the
			// drawn entry.
			t.removeElement(new Integer(c));
		}

		// A selection sort: each pass finds the smallest remaining entry and then overwrites it
		// with pieceSize. No index can reach pieceSize, so that entry is never chosen again.
		// Example: table {4, 1, 5, 0} yields temp {0, 1, 4, 5}.
		short[] temp = new short[4];
		for(int i=0; i<4; i++) {
			int max = pieceSize;
			int index = 0;
			for(short j=0; j<4; j++) {
				// max starts at pieceSize and the test is strict. Each pass therefore finds one of
				// the still unused entries, which are always below pieceSize.
				if(table[j]< max) {
					index = j;
					max = table[j];
				}
			}
			temp[i] = table[index];
			table[index] = (short)pieceSize;
		}
		return temp;
	}	
}
