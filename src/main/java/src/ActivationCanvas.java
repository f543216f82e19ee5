/*
 * Runs a full-screen activation menu for the game. A background thread repaints the canvas about
 * every 40 ms, key presses move a selection or edit an activation code, and onSelect switches
 * currentMenu between the static menu arrays. Each array keeps its title at index 0 and its items
 * from index 1, and the class compares currentMenu by reference to decide what to draw and what to
 * do. checkActivation loads or creates the stored code and sets expectedCode, which verifyCode
 * later compares the typed code against. On a match, verifyCode writes the code and a checksum
 * derived from device properties to GameStorage slots 7 and 8.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ActivationCanvas extends Canvas implements Runnable {
	private Thread thread = null; //vlakna pro plynuly chod hry
	/**
	 * Loop flag for run; while it stays true the thread keeps repainting.
	 */
	private boolean running = false;
    
    private boolean bShouldRepaint = true; //nastavi se pred repaint, paint ho vynuluje
    /**
     * Static and refreshed on every paint; wrapText and the scroll limit in keyPressed read these
     * values, so before the first paint they are still 0.
     */
    private static int screenHeight, width2; //vyska obrazovky a polovina sirky
    
    static boolean activated = false; //je hra aktivovana?
    
	private int menuSize; //pocet polozek aktualniho menu
    private int selected; //index vybrane polozky
    
    /**
     * Index 0 is drawn as the title; items 1 to 4 map to cases 1 to 4 in onSelect.
     */
    private static String[] mainMenu = {"Demo", "Vyzkou\u0161et", "Koupit", "Aktivovat", "Ukon\u010dit"}; 
    /**
     * Shown as a text page: index 1 is the body passed to wrapText and index 2 labels the button
     * at the bottom.
     */
    private static String[] noticeTexts = {"Upozorn\u011bn\u00ed", "Cena za odesl\u00e1n\u00ed sms je 30 K\u010d v\u010detn\u011b DPH pro \u010cR a 1,19 \u20ac v\u010detn\u011b DPH pro SR. Technicky zaji\u0161\u0165uje AGMO s.r.o., Hotline: customer.xpay.cz", "D\u00e1le"};
    /**
     * Index 0 is the title line; items 1 and 2 send the purchase message and item 3 goes back.
     */
    private static String[] buyMenu = {"Cena hry: 30 K\u010c / 1,19 \u20ac", "Koupit (\u010cesk\u00e1 republika)", "K\u00fapi\u0165 (Slovensk\u00e1 republika)", "Zp\u011bt"};
    private static String[] activateMenu = {"Aktivovat"};
    /**
     * Not private; index 2 labels the text page button, and confirming on this menu clears the
     * wrapped text and returns to the main menu.
     */
    static String[] howToBuyMenu = {"Jak zakoupit","", "Zp\u011bt"};
    /**
     * Title-only arrays used as markers for the result screens; paint adds the message under the
     * title.
     */
    private static String[] wrongCodeMenu = {""};
    private static String[] successMenu = {""};
    
    /**
     * Holds at most 8 digits, so parseInt in verifyCode stays within int range.
     */
    private String enteredCode = ""; //data pro zadavani aktivacniho kodu
    
    /**
     * Compared by reference against the arrays above, so it must always point at one of them,
     * never a copy.
     */
    static String[] currentMenu; //reference na aktualni pole
    
    private static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static Font inputFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	/**
	 * The code the user must type; checkActivation replaces it with the stored or a freshly
	 * generated one, and computeGameId derives its digits from it.
	 */
	private static int expectedCode = 162738495;
	/**
	 * Overwritten with computeGameId before each purchase message, and with the combined value at
	 * the end of an unsuccessful checkActivation.
	 */
	static int gameId = 594837261;
	
    /**
     * Mirrors GameStorage slot 8.
     */
    private static int storedChecksum = 999999999; //kontrolni soucet hry a imei
    /**
     * Mirrors GameStorage slot 7; -5 counts as activated in checkActivation, and the save calls
     * write -5 back instead of the code.
     */
    static int storedCode = -1; //ulozeny kod hry
	
	private static Random random = new Random();
    
	/**
	 * Sets the main menu with item 1 selected, then starts the repaint thread, so run never sees
	 * an unset menu.
	 */
	public ActivationCanvas()
	{
        setFullScreenMode(true);
		currentMenu = mainMenu;
		menuSize = currentMenu.length;
		selected = 1; //indexuje od jednicky, nulti je titulek
		thread = new Thread(this);
		running = true;
		thread.start();
	}
	
	/**
	 * Each round requests a repaint, busy-waits in 1 ms steps until paint clears bShouldRepaint,
	 * then pads the round to 40 ms. For example, a round whose paint took 15 ms sleeps another 25
	 * ms, while a round over 40 ms only yields for 1 ms.
	 */
	public final void run()
	{
		long start, howlong;
		while (running)
		{
			start = System.currentTimeMillis();
			bShouldRepaint = true;
			repaint();
			//pokud zrovna neni dokonceno prekreslovani, pocka to
            while (bShouldRepaint) try {Thread.sleep(1);} catch(Exception e) {}
            
			
			howlong = System.currentTimeMillis() - start;
			if (howlong < 40) //minimalni cas jednoho kola je 40 ms
				{try {Thread.sleep(40 - howlong);} catch(Exception e) {}}
			else 
				{try {Thread.sleep(1);} catch(Exception e) {}}
		}
	}

	/**
	 * Redraws the whole screen: a white background, a two-colour title, then either the menu items
	 * (with extra text for the activation and result screens) or the wrapped text page when
	 * wrappedLines is set. Ends by clearing bShouldRepaint, which releases the waiting run loop.
	 */
	protected final void paint(Graphics pGC)
	{
		Graphics g = pGC;
		// Size is read on every frame and stored statically for key handling and text wrapping.
		screenHeight = getHeight();
		width2 = getWidth() >> 1;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		//---titulek---
		g.setFont(titleFont);
		// The darker copy drawn half a font height lower sits behind the bright title as a shadow.
		g.setColor(0x880000);
		g.drawString(currentMenu[0], width2, (screenHeight >> 3) + (titleFont.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFF0000);
		g.drawString(currentMenu[0], width2, screenHeight >> 3, Graphics.HCENTER | Graphics.TOP);
		//---polozky menu---
		if (wrappedLines == null)
		{
			g.setFont(textFont);
			int len = currentMenu.length, charHeight = textFont.getHeight();
			// Items are spaced evenly. With a 320 px screen and mainMenu (menuSize 5), the step is
			// 320 / 6 = 53, so item 1 sits at y 106 and item 4 at y 265.
			for (int i = 1; i < len; i++) //zacina od jednicky, nulta je titulek
			{
				if (i == selected) //pokud to je zvolena polozka, zobraz ji zvlast
				{
					g.setColor(0xBBFFBB);
					g.drawString("> " + currentMenu[i] + " <", width2, screenHeight / (menuSize + 1) * (i + 1), Graphics.HCENTER | Graphics.TOP);
					g.setColor(0x44BB44);
					g.drawString("> " + currentMenu[i] + " <", width2, screenHeight / (menuSize + 1) * (i + 1) + (charHeight >> 2), Graphics.HCENTER | Graphics.TOP);
				}
				else //zbytek jede obyc
				{
					// Unselected items put the light copy lower and the dark one on top, the
					// reverse of the selected item.
					g.setColor(0xBBBBBB);
					g.drawString(currentMenu[i], width2, screenHeight / (menuSize + 1) * (i + 1) + (charHeight >> 2), Graphics.HCENTER | Graphics.TOP);
					g.setColor(0x444444);
					g.drawString(currentMenu[i], width2, screenHeight / (menuSize + 1) * (i + 1), Graphics.HCENTER | Graphics.TOP);
				}
			}
			// The extra screens are picked by reference; their arrays have no items, so only this
			// text appears under the title.
			if (currentMenu == activateMenu)
        	{
				g.setFont(inputFont);
				g.setColor(0xFF4466);
				g.drawString("Activa\u010dn\u00ed k\u00F3d:", width2, (screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0x6644FF);
				g.drawString(enteredCode, width2, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
        	}
			else if (currentMenu == wrongCodeMenu)
			{
				g.setFont(titleFont);
				g.setColor(0xFF4466);
				g.drawString("\u0160PATN\u00DD K\u00D3D!", width2, (screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.BOTTOM);
			}
			else if (currentMenu == successMenu)
			{
				g.setFont(titleFont);
				g.setColor(0x44FF66);
				g.drawString("HRA BYLA AKTIVOV\u00C1NA!", width2, (screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		else //zobrazeni textovych stran
		{
			// Half the screen height's worth of lines is shown, starting at scrollOffset; for
			// example, 320 px and a 16 px font give 10 lines.
			int charHeight = textFont.getHeight(), allowedTextlines = (screenHeight >> 1) / charHeight;
			g.setFont(textFont);
			g.setColor(0x444444);
			for (int i = 0; i < allowedTextlines; i++)
			{
				// Indexes past the end of wrappedLines and null lines throw, and the empty catch
				// leaves those rows blank.
				try {g.drawString(wrappedLines[i + scrollOffset], width2, screenHeight / 3 + charHeight * i, Graphics.HCENTER | Graphics.TOP);}
				catch (Exception e) {}
			}
			g.setColor(0xBBFFBB);
			// The page button label is always index 2 of the current array, so any array shown as
			// a text page needs at least three entries.
			g.drawString("> " + currentMenu[2] + " <", width2, (screenHeight * 7) >> 3, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x44BB44);
			g.drawString("> " + currentMenu[2] + " <", width2, ((screenHeight * 7) >> 3) + (charHeight >> 2), Graphics.HCENTER | Graphics.TOP);
		}
		bShouldRepaint = false;
	}
	
	/**
	 * Acts on the selected item of the current menu, then resets menuSize and the selection to
	 * item 1 for whatever menu is now current. Arrays with no branch here, such as activateMenu
	 * when reached by the left soft key, only get that reset.
	 */
	private void onSelect() //potvrzeni vybrane polozky
	{
		if (currentMenu == mainMenu)
		{
			switch (selected)
			{
	        	case 1: Fony3DFruities.showMenu(); break;
	        	// Opens the notice page with its body wrapped into lines.
	        	case 2: currentMenu = noticeTexts; wrapText(noticeTexts[1]); break;
	        	case 3: enteredCode = ""; currentMenu = activateMenu; break;
	        	case 4: Fony3DFruities.exitApp(); break;
			}
		}
		else if (currentMenu == noticeTexts)
		{
			switch (selected)
			{
	        	// The notice page is confirmed with selected still 1, since the arrow keys there
	        	// scroll instead of moving the selection.
	        	case 1: wrapText(null); currentMenu = buyMenu; break;
			}
		}
		else if (currentMenu == buyMenu)
		{
			switch (selected)
			{
	        	case 1: 
	        		// gameId is recomputed from expectedCode just before it is put into the
	        		// message text.
	        		gameId = computeGameId();
	        		SmsSender sender = new SmsSender();
	        		sender.sendSms("9030930", "LW GAME "+gameId); break;
	        	case 2: 
	        		gameId = computeGameId();
	        		SmsSender sender2 = new SmsSender();
	        		sender2.sendSms("7603", "LW GAME "+gameId); break;
	        	case 3: currentMenu = mainMenu;
	        	break;
			}
        	// Runs after every case, so the buy menu always returns to the main menu, even after
        	// sending.
        	currentMenu = mainMenu;
		}
		else if (currentMenu == howToBuyMenu)
		{
			// Dropping wrappedLines switches paint back to menu mode.
			wrapText(null);
			currentMenu = mainMenu;
		}
        else if (currentMenu == wrongCodeMenu)
        {
        	currentMenu = mainMenu;
        }
        else if (currentMenu == successMenu)
        {
        	Fony3DFruities.showMenu();
        }
        
        menuSize = currentMenu.length;
        selected = 1;
	}
	
	/**
	 * Mixes the digits of expectedCode into a new number. Its 9 lowest decimal digits, most
	 * significant first and zero-padded, fill a 3x3 grid row by row. One pass replaces each cell
	 * by the running XOR along a snake path through the rows, and a second does the same along a
	 * snake path through the columns. Finally each cell is XORed with transformMat, and the cells
	 * are concatenated as decimal text and parsed.
	 */
	private static int computeGameId()
	{
		int kood = expectedCode, dlzka = 3, clist[] = new int[dlzka * dlzka];
		int mat[][] = new int[dlzka][dlzka], pointer = 10;
		// Example: for 12345678 the grid rows are 0 1 2, 3 4 5 and 6 7 8, since the 10^8 digit is
		// 0.
		for (int i = (dlzka * dlzka) - 1; i >= 0; i--)
    	{
			clist[i] = (kood % pointer) / (pointer / 10);
			pointer *= 10;
    	}
		
		//prevod do matice 3x3
		int index = 0, invertIndex1 = 0;
		for (int iRadek = 0; iRadek < dlzka; iRadek++)
    	{
			for (int iPolozka = 0; iPolozka < dlzka; iPolozka++)
	    	{
				mat[iRadek][iPolozka] = clist[index];
				index++;
	    	}
    	}
		
		//xor operace
		for (int i = 0; i < 3; i++)
		{
			if (i == 0)
    		{
				invertIndex1 = 0;
				for (int iPolozka = 1; iPolozka < dlzka; iPolozka++)
		    	{
					mat[0][iPolozka] = mat[0][invertIndex1] ^ mat[0][iPolozka];
					invertIndex1++;
		    	}
				
    		}
			else if (i == 1)
    		{
				mat[1][2] = mat[0][2] ^ mat[1][2];
				invertIndex1 = 2;
				for (int iPolozka = 1; iPolozka >= 0; iPolozka--)
		    	{
					mat[1][iPolozka] = mat[1][invertIndex1] ^ mat[1][iPolozka];
					invertIndex1--;
		    	}
				
    		}
			else
    		{
				mat[2][0] = mat[1][0] ^ mat[2][0];
				invertIndex1 = 0;
				for (int iPolozka = 1; iPolozka < dlzka; iPolozka++)
		    	{
					mat[2][iPolozka] = mat[2][invertIndex1] ^ mat[2][iPolozka];
					invertIndex1++;
		    	}
				
    		}
		}
		// The column pass visits (2,2)(1,2)(0,2)(0,1)(1,1)(2,1)(2,0)(1,0)(0,0), again as a running
		// XOR.
		for (int i = 2; i >= 0; i--)
		{
			if (i == 2)
    		{
				invertIndex1 = 2;
				for (int iRadek = 1; iRadek >= 0; iRadek--)
		    	{
					mat[iRadek][2] = mat[invertIndex1][2] ^ mat[iRadek][2];
					invertIndex1--;
		    	}
				
    		}
			else if (i == 1)
    		{
				mat[0][1] = mat[0][2] ^ mat[0][1];
				invertIndex1 = 0;
				for (int iRadek = 1; iRadek < dlzka; iRadek++)
		    	{
					mat[iRadek][1] = mat[invertIndex1][1] ^ mat[iRadek][1];
					invertIndex1++;
		    	}
				
    		}
			else
    		{
				mat[2][0] = mat[2][1] ^ mat[2][0];
				invertIndex1 = 2;
				for (int iRadek = 1; iRadek >= 0; iRadek--)
		    	{
					mat[iRadek][0] = mat[invertIndex1][0] ^ mat[iRadek][0];
					invertIndex1--;
		    	}
				
    		}
		}
		//klic transformace, doplnit
		int transformMat[][] = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
		
		//matice klice,transformacni
		String vystup = "";
		for (int iRadek = 0; iRadek < dlzka; iRadek++)
    	{
			for (int iPolozka = 0; iPolozka < dlzka; iPolozka++)
	    	{
				mat[iRadek][iPolozka] = transformMat[iRadek][iPolozka] ^ mat[iRadek][iPolozka];
				vystup += mat[iRadek][iPolozka];
	    	}
    	}
		
		
		
		// Leading zero cells disappear when parsed, so the result can have fewer digits than there
		// are cells.
		return Integer.parseInt(vystup);
	}
	
	/**
	 * Loads the stored code and checksum. When slot 7 is empty it generates and stores a new code.
	 * Otherwise it accepts -5 outright, or recomputes combineDigits(computeGameId(), device value)
	 * and compares that with the stored checksum. Any path that does not return sets gameId to
	 * that combined value and leaves activated false.
	 */
	public static void checkActivation()
	{
		int checksum = readDeviceId(); //kontrolni soucet vlastnosti zarizeni
		
		storedCode = GameStorage.loadInt(7);
		storedChecksum = GameStorage.loadInt(8);
		if (storedCode == -1) //prazdny klic(empty = -1), vygenerovat novy
		{
			// The new code is the clock XORed with two random values, kept below 10^8 so it has at
			// most 8 digits; all operands are non-negative, so the remainder is too.
			long teper = System.currentTimeMillis();
			teper ^= random.nextInt(99999999);
			teper ^= random.nextInt(99999999);
			teper = (int)(teper % 100000000);
			
			String vystup = ""+teper, prekodovat = "";
			
	        for (int i = 0; i < vystup.length(); i++) //cislice 8 a 9 nahradi nahodnou 1-7
	        {
	        	int cislo = Integer.parseInt(""+vystup.charAt(i));
	        	if ((cislo == 9) || (cislo == 8)) cislo = random.nextInt(7) + 1;
	        	prekodovat = prekodovat + cislo;
        	}
			
			// Leading zeros were already lost in the string, so the code can be shorter than 8
			// digits, and every digit is 0 to 7.
			expectedCode = Integer.parseInt(prekodovat);
			//ulozeni klice a kontrolniho souctu
			GameStorage.saveInt(7, storedCode == -5 ? -5 : expectedCode);
			// Slot 8 gets whatever storedChecksum holds after the load.
			GameStorage.saveInt(8, storedChecksum);
		}
		else //klic nalezen
		{
			if (storedCode == -5)
			{
				activated = true;
				return;
			}
			expectedCode = storedCode;
			// This matches only when the stored code and the current device value give the same
			// combined digits that verifyCode saved.
			if (combineDigits(computeGameId(), checksum) == storedChecksum)
			{
				activated = true;
				return;
			}
		}
		
		gameId = combineDigits(computeGameId(), checksum);
		activated = false;
	}
	
	/**
	 * Null means menu mode; non-null makes paint show a text page and makes the up and down keys
	 * scroll it.
	 */
	private static String wrappedLines[]; //jednotlive radky textoveho pole
	/**
	 * keyPressed stops increasing it once scrollOffset plus the visible line count reaches the
	 * array length.
	 */
	private static int scrollOffset = 0; //pokud vic radku tak zacne zobrazovat radky od
		
	/**
	 * Splits text into words at spaces and '#' marks and packs the words greedily into lines no
	 * wider than 12/7 of width2, about 86% of the screen; a '#' starts a new line. A first pass
	 * only counts lines to size the array and the second fills it with the same rules, so the two
	 * passes must stay in step. Null clears the page.
	 */
	public static void wrapText(String ptext)
	{
		if (ptext == null)
		{
			wrappedLines = null;
			scrollOffset = 0;
			return;
		}
	    String text = ptext, seperator = " ";
	    int textLen = text.length(), wordCount = 1, carIndex = 0, seperatorIndex = 0, length = 0, lineCounter = 1;
	    // The word count is the number of spaces plus '#' marks plus one, an upper bound for the
	    // tokens filled below.
	    for (int i = 0; i < textLen ; i++)
        {
            if (text.charAt(i) == ' ')
            {
            	wordCount++;
            }
            else if (text.charAt(i) == '#')
            {
            	wordCount++;
            }
        }
	    String stringArray[] = new String[wordCount];
	    for (int i = 0; i < textLen ; i++)
        {
            if (text.charAt(i) == ' ')
            {
            	carIndex++;
            }
            else if (text.charAt(i) == '#')
            {
            	carIndex++;
            	// A '#' becomes its own token holding the literal "#", which the passes below
            	// detect by comparing with that same literal.
            	stringArray[carIndex] = "#";
            }
            else
            {
            	if (stringArray[carIndex] != null)
            		stringArray[carIndex] += text.charAt(i);
            	else
            		stringArray[carIndex] = ""+text.charAt(i);
            }
        }
	    
	    for (int i = 0, len2 = stringArray.length; i < len2; i++)
		{
		    if (stringArray[i] == "#") {lineCounter++; length = 0;}
		    else if (i == 0) length += textWidth(stringArray[i] + seperator, textFont);
		    else if (length + textWidth(stringArray[i] + seperator, textFont) <= (width2 * 12) / 7) length += textWidth(stringArray[i] + seperator, textFont);
		    else
		    {
		        lineCounter++;
		        length = 0 + textWidth(stringArray[i] + seperator, textFont);
		    }
		}
		// One spare slot beyond the counted lines; unused slots stay null and paint leaves them
		// blank.
		String stringLine[] = new String[lineCounter + 1];
		for (int i = 0, len2 = stringArray.length; i < len2; i++)
		{
		    if (stringArray[i] == "#")
		    {
		        seperatorIndex++;
		        stringLine[seperatorIndex] = " ";
		        length = 0;
		    }
		    else if (i == 0)
		    {
		        stringLine[seperatorIndex] = stringArray[i];
		        length += textWidth(stringArray[i] + seperator, textFont);
		    }
		    else if (length + textWidth(stringArray[i] + seperator, textFont) <= (width2 * 12) / 7)
		    {
		        stringLine[seperatorIndex] = stringLine[seperatorIndex] + seperator + stringArray[i];
		        length += textWidth(stringArray[i] + seperator, textFont);
		    }
		    else
		    {
		        seperatorIndex++;
		        stringLine[seperatorIndex] = stringArray[i];
		        length = 0 + textWidth(stringArray[i] + seperator, textFont);
		    }
		}
		wrappedLines = stringLine;
		scrollOffset = 0;
	}
	
	/**
	 * Sums the advance width of each character in the given font.
	 */
	private static int textWidth(String ptext, Font pFont)
	{
		String text = ptext;
		Font joriginaly = pFont;
		int len = text.length(), sirka = 0;
		for (int i = 0; i < len; i++)
		{
			sirka += joriginaly.charWidth(text.charAt(i));
		}
		return sirka;
	}
	
    /**
     * The left soft key (-6) goes straight to onSelect and the right soft key (-7) is ignored. On
     * the activation screen, keys edit enteredCode and fire submits it. Elsewhere, up or 2 and
     * down or 8 move the selection with wrap-around or scroll a text page, and fire or 5 calls
     * onSelect.
     */
    protected final void keyPressed(int pkeyCode) //pokud je zmacknuta klavesa
    {
    	int keyCode = pkeyCode;
    	if (keyCode != -6) //leva soft klavesa rovnou potvrzuje volbu
    	{
    		if (keyCode == -7) return; //prava soft klavesa nic nedela
    		int gameAction = getGameAction(keyCode);
    		
	    	//---ovladani po zadani aktivacniho kodu---
	    	if (currentMenu == activateMenu)
	    	{
	    		int cislo = -1; //pokud -1, tak to neni znak s cislem
	    		
	    		switch (keyCode)
				{
					case Canvas.KEY_NUM0:
						cislo = 0;
						break;
					case Canvas.KEY_NUM1:
						cislo = 1;
						break;
					case Canvas.KEY_NUM2:
						cislo = 2;
						break;
					case Canvas.KEY_NUM3:
						cislo = 3;
						break;
					case Canvas.KEY_NUM4:
						cislo = 4;
						break;
					case Canvas.KEY_NUM5:
						cislo = 5;
						break;
					case Canvas.KEY_NUM6:
						cislo = 6;
						break;
					case Canvas.KEY_NUM7:
						cislo = 7;
						break;
					case Canvas.KEY_NUM8:
						cislo = 8;
						break;
					case Canvas.KEY_NUM9:
						cislo = 9;
						break;
				}
	    		
	    		if (cislo != -1)
	    		{
	    			if (enteredCode.length() < 8) //maximalne 8 cisel
	    				enteredCode += cislo;
	    		}
	    		else
	    		{
	    			if ((keyCode != -6) && (keyCode != -7))
	    			{
		    			// Arrow actions edit the code: left deletes the last digit, right appends
		    			// a 0, and up and down step the last digit with wrap, so up on 9 gives 0
		    			// and down on 0 gives 9.
		    			int keyAction = getGameAction(keyCode);
		    			if (keyAction == Canvas.LEFT)
		        		{
		    				if (enteredCode.length() > 0)
		    					enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
		        		}
		        		if (keyAction == Canvas.RIGHT)
		        		{
		        			if (enteredCode.length() < 8)
		        				enteredCode += 0;
		        		}
		        		if (keyAction == Canvas.UP)
		        		{
		        			//inkrementovat posledni cislo
		        			if (enteredCode.length() > 0)
		        			{
		        				int posledni = Integer.parseInt(enteredCode.substring(enteredCode.length() - 1));
		        				posledni = (posledni < 9) ? posledni + 1 : 0;
		        				enteredCode = enteredCode.substring(0, enteredCode.length() - 1) + posledni;
		        			}
		        		}
		        		if (keyAction == Canvas.DOWN)
		        		{
		        			//dekrementovat posledni cislo
		        			if (enteredCode.length() > 0)
		        			{
		        				int posledni = Integer.parseInt(enteredCode.substring(enteredCode.length() - 1));
		        				posledni = (posledni > 0) ? posledni - 1 : 9;
		        				enteredCode = enteredCode.substring(0, enteredCode.length() - 1) + posledni;
		        			}
		        		}
		        		if (keyAction != Canvas.FIRE) return;
		        		// An empty entry is submitted as 0 so that parseInt in verifyCode gets a
		        		// number.
		        		if (enteredCode.length() == 0) enteredCode = "0";
	    			}
	    			verifyCode();
	    		}
	    		return;
	    	}
	    	
	    	//---obecne ovladani v menu---
	    	if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) //vyse v menu
	        {
	    		if (wrappedLines == null)
	    			selected = (selected > 1) ? selected - 1 : menuSize - 1; //nulta polozka je titulek
	    		else
	    		{
	    			scrollOffset = (scrollOffset > 0) ? scrollOffset - 1 : scrollOffset;
	    		}
	        }
	    	if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) //dole v menu
	        {
	    		if (wrappedLines == null)
	    			selected = (selected < menuSize - 1) ? selected + 1 : 1;
	    		else
	    		{
	    			int allowedTextlines = (screenHeight >> 1) / textFont.getHeight();
	    			// Stops once the page already reaches the last line: with 12 lines and 10
	    			// visible, scrollOffset stops at 2.
	    			scrollOffset = (scrollOffset + allowedTextlines < wrappedLines.length) ? scrollOffset + 1 : scrollOffset;
	    		}
	        }
	        if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) return;
    	}
    	onSelect(); //aktivace nebo navrat
    }
    
    /**
     * On a match, marks the game activated, stores the code (keeping -5) and a checksum combining
     * computeGameId with the device value, and shows the success screen; any other entry shows the
     * wrong-code screen.
     */
    private void verifyCode()
	{
		if (Integer.parseInt(enteredCode) == expectedCode)
		{
			activated = true;
    		storedChecksum = combineDigits(computeGameId(), readDeviceId());
    		GameStorage.saveInt(7, storedCode == -5 ? -5 : expectedCode);
	        GameStorage.saveInt(8, storedChecksum);
			currentMenu = successMenu;
			return;
		}
		currentMenu = wrongCodeMenu;
	}
    
	/**
	 * Concatenates every available system property in the fixed order below, skipping missing
	 * ones, and hashes the text into an 8-digit number, so the value depends on which properties
	 * the device reports and on their values.
	 */
	private static int readDeviceId() //nacte vlastnosti zarizeni a vrati z nich kod
	{
		String id = "";
		
		String IMEI = System.getProperty("phone.imei");
		String phoneImei = System.getProperty("com.nokia.IMEI");
		String IMEI2 = System.getProperty("com.nokia.mid.imei");
		String IMEI3 = System.getProperty("com.sonyericsson.imei");
		String IMEI4 = System.getProperty("com.siemens.IMEI");
		String IMEI5 = System.getProperty("IMEI");
		String platform = System.getProperty("microedition.platform");
		String encoding = System.getProperty("microedition.encoding");
		String configuration = System.getProperty("microedition.configuration");
		String profile = System.getProperty("microedition.profiles");
		String locale = System.getProperty("microedition.locale");
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		String wapUrl = System.getProperty("wireless.messaging.mms.mmsc");
		String cardSlots = System.getProperty("microedition.smartcardslots");
		String commPorts = System.getProperty("microedition.commports");
		String hostName = System.getProperty("microedition.hostname");
		String directory = System.getProperty("file.separator");
		String filesystem = System.getProperty("fileconn.dir.photos");
		String odd = System.getProperty("microedition.jtwi.version");
		String me = System.getProperty("fileconn.dir.private");
		String adresar = System.getProperty("fileconn.dir.memorycard");
		String mel = System.getProperty("fileconn.dir.tones");
		String folder = System.getProperty("fileconn.dir.videos");
		String max = System.getProperty("microedition.pim.version");
		String cluegg = System.getProperty("microedition.io.file.FileConnection.version");
		String ticketfulupi = System.getProperty("microedition.media.version");
		String mixing = System.getProperty("supports.mixing");
		String audioCapture = System.getProperty("supports.audio.capture");
		String videoCapture = System.getProperty("supports.video.capture");
		String recording = System.getProperty("supports.recording");
		String recording2 = System.getProperty("supports.recording");
		String videoEncodings = System.getProperty("video.encodings");
		String snapshotEncodings = System.getProperty("video.snapshot.encodings");
		String streamable = System.getProperty("streamable.contents");
		String bluetooth = System.getProperty("bluetooth.api.version");
		String chapi = System.getProperty("microedition.chapi.version");
		String global = System.getProperty("microedition.global.version");
		String location = System.getProperty("microedition.location.version");
		
		//spojeni vsech nalezenych hodnot
	    if (IMEI != null) id += IMEI;
	    if (phoneImei != null) id += phoneImei;
	    if (IMEI2 != null) id += IMEI2;
	    if (IMEI3 != null) id += IMEI3;
	    if (IMEI4 != null) id += IMEI4;
	    if (IMEI5 != null) id += IMEI5;
	    if (platform != null) id += platform;
	    if (encoding != null) id += encoding;
	    if (configuration != null) id += configuration;
	    if (profile != null) id += profile;
	    if (locale != null) id += locale;
	    if (smsc != null) id += smsc;
	    if (wapUrl != null) id += wapUrl;
	    if (cardSlots != null) id += cardSlots;
	    if (commPorts != null) id += commPorts;
	    if (hostName != null) id += hostName;
	    if (directory != null) id += directory;
	    if (filesystem != null) id += filesystem;
	    if (odd != null) id += odd;
	    if (me != null) id += me;
	    if (adresar != null) id += adresar;
	    if (mel != null) id += mel;
	    if (folder != null) id += folder;
	    if (max != null) id += max;
	    if (cluegg != null) id += cluegg;
	    if (ticketfulupi != null) id += ticketfulupi;
	    if (mixing != null) id += mixing;
	    if (audioCapture != null) id += audioCapture;
	    if (videoCapture != null) id += videoCapture;
	    if (recording != null) id += recording;
	    if (recording2 != null) id += recording2;
	    if (videoEncodings != null) id += videoEncodings;
	    if (snapshotEncodings != null) id += snapshotEncodings;
	    if (streamable != null) id += streamable;
	    if (bluetooth != null) id += bluetooth;
	    if (chapi != null) id += chapi;
	    if (global != null) id += global;
	    if (location != null) id += location;
		
		//8mistny kod z retezce
		return hashDigits(id, 8);
	}
	
	/**
	 * Starts eight slots at 1 to 8, adds each character's digit sum to the next slot in turn
	 * (cycling through slots 0 to 7) and reduces the total to one digit, then reads slot 0 as the
	 * units digit. Every slot stays between 1 and 9, so the result never contains 0; an empty
	 * string gives 87654321.
	 */
	private static int hashDigits(String inp, int maxlength)
    {
		String vystup = inp;
        int counterpos = 0;
        int all[] = new int[maxlength];
        for (int i = 0; i < maxlength; i++)
        {
        	all[i] = (i % 9) + 1;
        }
        while (vystup.length() > 0)
        {
        	// Example: 'A' has code 65, whose digits reduce to 2; added to slot 0 holding 1, this
        	// gives 3.
        	all[counterpos] = reduceDigits(true, all[counterpos] + reduceDigits(true, vystup.charAt(0)));
        	vystup = vystup.substring(1);
        	counterpos = (counterpos < 7) ? counterpos + 1 : 0;
        }
        counterpos = 0;
        for (int radek = 0; radek < 8; radek++)
        {
        	int mocnitel = 1;
        	for (int i = 1; i < radek + 1; i++)
	    	{
        		mocnitel = mocnitel * 10;
	    	}
        	counterpos += mocnitel * all[radek];
        }
        return counterpos;
    }
	
	/**
	 * Adds the two numbers digit by digit without carry, reducing each digit sum to one digit,
	 * until both run out of digits. Example: 47 and 85 give 7+5=12, reduced to 3, and 4+8=12,
	 * reduced to 3, so the result is 33.
	 */
	private static int combineDigits(int one, int two)
	{
		int porzadky = 1, vysledek = 0;
		while ((one > 0) || (two > 0)) //dokud ma aspon jeden operand cislice
		{
			vysledek += porzadky * reduceDigits(true, ((one % 10) + (two % 10)));
			one = one / 10;
			two = two / 10;
			porzadky = porzadky * 10;
		}
		return vysledek;
	}
	
	/**
	 * Returns the repeated digit sum of kterej, so values below 10 come back unchanged, and sure
	 * is not read. Example: 38 gives 11, then 2.
	 */
	private static int reduceDigits(boolean sure, int kterej)
	{
		int soucet, sum, keys = kterej;
		while (keys >= 10) //scita cislice, dokud nezbude jedna
		{
			soucet = keys;
			sum = 0;
			while (soucet > 0)
			{
				sum += soucet % 10;
				soucet = soucet / 10;
			}
			keys = sum;
		}
		return keys;
	}
};
