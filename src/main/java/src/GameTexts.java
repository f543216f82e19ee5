/*
 * Holds the game's on-screen strings in static fields and fills them one language at a time
 * through loadTexts. A call with 0 or 1 overwrites every menu array, label and help entry with
 * that language's text and clears the language selection texts. A call with -1 fills only those
 * selection texts and leaves everything else as it was. The game menu line is built from the
 * current environment names and MenuCanvas's level and stage indexes when the call runs, so it
 * shows them only as of the last call. The hidden about text is rebuilt in English after every
 * call, whatever the argument.
 */
package src;

/**
 * Only static members are declared and there is no instance state. loadTexts replaces each field
 * with a new array or string rather than editing the old one, so a reader holding an earlier
 * reference keeps the previous language's text.
 */
public final class GameTexts
{
    /**
     * These nine single labels stay null until loadTexts runs with 0 or 1. Loading with -1 does
     * not touch them, and switching between 0 and 1 overwrites all nine.
     */
    public static String scoreLabel;
    public static String pressFiveHint;
    public static String pointsRemainingLabel;
    public static String yourScoreLabel;
    public static String levelFinishedText;
    public static String environmentLabel;
    public static String levelLabel;
    public static String resumeLabel;
    public static String pointsLabel;

    /**
     * Apart from environmentNames, the arrays here share one layout. Index 0 is the title, empty
     * in the two selection arrays. Index 1 is either an empty string or a paragraph of body text,
     * and the choosable labels start at index 2. Each array has the same length in English and
     * Czech, so index-based handling works for either language.
     */
    public static String[] environmentNames;
    /**
     * Set only by loadTexts(-1) and reset to null by 0 or 1, as is languageNames. Code that shows
     * the language selection needs a -1 call first, or it reads null.
     */
    public static String[] optionHints;
    public static String[] languageNames;
    public static String[] soundOptions;
    public static String[] mainMenuItems;
    public static String[] gameMenuItems;
    public static String[] settingsMenuItems;
    public static String[] helpMenu;
    public static String[] aboutMenu;
    public static String[] highScoreMenu;
    public static String[] exitMenu;
    public static String[] soundsMenu;
    public static String[] vibrationsMenu;
    public static String[] cameraMenu;
    public static String[] resolutionMenu;
    public static String[] languageMenu;
    public static String[] clearDataMenu;
    public static String[] ingameHelpMenu;
    public static String[] backgroundMenu;
    public static String[] signatureMenu;
    /**
     * Unlike every other field, this one is assigned after the switch, so it is set even for an
     * unrecognised language value.
     */
    public static String[] hiddenAboutMenu;

    /**
     * Twenty-five rows indexed by help topic. A populated row is {title, text}, and an unused slot
     * is a one-element row holding null. Callers must test row[0] for null before reading row[1],
     * which is out of bounds in those slots. Row 0 is the general help; for example, index 1 is
     * the teleport entry and index 24 the bonus letter entry. The null slots sit at 4, 6, 12, 13,
     * 14, 17, 19, 20 and 22 in both languages.
     */
    public static String[][] tileHelpEntries;
    /**
     * Forty-one symbols in a fixed order: '.' at 0, 'A' to 'Z' at 1 to 26, digits '0' to '9' at 27
     * to 36, then '_', '@', '!' and space at 37 to 40. For example, 'C' is at index 3 and '5' at
     * index 32. The final modifier fixes only the reference, so elements can still be assigned.
     * loadTexts never changes this array.
     */
    public static final char[] charset = {
        '.', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '_', '@', '!', ' '
    };

    // -1 loads the language selection texts, 0 the English and 1 the Czech texts
    public static void loadTexts(final int language)
    {
        // Cases 0 and 1 assign exactly the same set of fields, so switching between them leaves no
        // text from the other language behind.
        switch (language)
        {
            // Only the two selection arrays are written here. Labels, menus and help keep their
            // previous values, which are null before any 0 or 1 load. The hint holds both
            // languages in a single string, so it can be shown before either one is chosen.
            case -1:
                GameTexts.optionHints = new String[]{"", "Select and confirm menu options by dragging your finger in appropriate direction.§§ Pro výběr a potvrzení položek v menu tahněte prstem v příslušném směru.", "OK"};
                // English sits at index 2 for loadTexts(0) and Czech at index 3 for loadTexts(1),
                // so each position is the argument plus two. languageMenu uses the same positions.
                GameTexts.languageNames = new String[]{"", "", "English", "Čeština"};
                break;
            case 0:
                // The name order must stay aligned with the Czech list, since the same
                // MenuCanvas.levelIndex picks the entry in either language.
                GameTexts.environmentNames = new String[]{"Strawberry", "Orange", "Apple", "Banana"};
                // Clearing these means the selection texts exist only between a -1 call and the
                // next language load.
                GameTexts.optionHints = null;
                GameTexts.languageNames = null;
                // A two-state Off/On list, stored separately from soundsMenu, which offers four
                // sound levels.
                GameTexts.soundOptions = new String[]{"Sounds", "", "Off", "On"};
                // Six choices at indices 2 to 7, with Exit last.
                GameTexts.mainMenuItems = new String[]{"Main menu", "", "New game", "Settings", "Help", "About", "Highest scores", "Exit"};
                // This line depends on environmentNames, which the assignment above just set.
                // Moving it earlier would read the previous language's names, or hit a null array
                // on the first load. MenuCanvas.levelIndex must be 0..3, because there
                // are 4 names; any other value throws. The level is shown 1-based, so levelIndex 0
                // displays "Level: 1". The text is built once here, so after the environment or
                // level changes, loadTexts has to be called again to refresh this item.
                GameTexts.gameMenuItems = new String[]{"New game", "", "Run game", "Environment: " + GameTexts.environmentNames[MenuCanvas.levelIndex], "Level: " + (MenuCanvas.stageIndex + 1), "Back"};
                // Eight setting entries at indices 2 to 9 and Back at 10. Their order (Sounds,
                // Vibrations, Camera, Resolution, Language, Clear data, Ingame help, Background)
                // matches the order of the submenu arrays assigned below.
                GameTexts.settingsMenuItems = new String[]{"Settings", "", "Sounds", "Vibrations", "Camera", "Resolution", "Language", "Clear data", "Ingame help", "Background", "Back"};
                // Here index 1 carries the body text instead of an empty string, and Back is the
                // only choice.
                GameTexts.helpMenu = new String[]{"Help", "Guide Fony through all levels in all environments, collect all points and avoid monsters by using special tiles and bonuses.", "Back"};
                // The body at index 1 keeps its § markers inside the string. loadTexts stores it
                // as written and does no splitting.
                GameTexts.aboutMenu = new String[]{"About", "Programming: Petr Holan§ Graphics: Ivan Kostka§ Music: Jakub Mlynar§§ Game by Holansoft§ www.holansoft.example", "Back"};
                // The body slot is empty, so the only choice is Back at index 2.
                GameTexts.highScoreMenu = new String[]{"Highest score", "", "Back"};
                // No comes before Yes, so index 2 is the refusing choice. clearDataMenu uses the
                // same order.
                GameTexts.exitMenu = new String[]{"Exit", "", "No", "Yes"};
                // Four levels from loudest to no sound at indices 2 to 5, then Back at 6.
                GameTexts.soundsMenu = new String[]{"Sounds", "", "Loud", "Medium", "Silent", "No sounds", "Back"};
                // Off at 2 and On at 3, the same order as backgroundMenu and soundOptions.
                GameTexts.vibrationsMenu = new String[]{"Vibrations", "", "Off", "On", "Back"};
                // Five camera modes at indices 2 to 6 and Back at 7. The Czech array lists the
                // modes in the same order.
                GameTexts.cameraMenu = new String[]{"Camera", "", "Far", "Close", "Center", "Rotary", "Closest enemy", "Back"};
                // Six scale steps falling by ten percent, from 100% at index 2 to 50% at index 7.
                // The labels are plain strings and carry no number for code to read.
                GameTexts.resolutionMenu = new String[]{"Resolution", "", "100%", "90%", "80%", "70%", "60%", "50%", "Back"};
                // The two language names sit at the same indices 2 and 3 as in languageNames, with
                // Back at 4. The names stay in their own languages in both text sets.
                GameTexts.languageMenu = new String[]{"Change language", "", "English", "Čeština", "Back"};
                GameTexts.clearDataMenu = new String[]{"Clear data", "", "No", "Yes"};
                // Turn on is at 2 and Turn off at 3, the reverse of the Off-then-On order in
                // vibrationsMenu and backgroundMenu. Index handling written for those menus does
                // not carry over to this one.
                GameTexts.ingameHelpMenu = new String[]{"Ingame help", "", "Turn on", "Turn off", "Back"};
                GameTexts.backgroundMenu = new String[]{"Background", "", "Off", "On", "Back"};
                // Holds only the title and an OK label; the body slot is empty.
                GameTexts.signatureMenu = new String[]{"Enter signature", "", "OK"};
                // pointsLabel is lower case, while the other labels start with a capital.
                GameTexts.scoreLabel = "Score";
                GameTexts.pressFiveHint = "Press 5...";
                GameTexts.pointsRemainingLabel = "Points remaining";
                GameTexts.yourScoreLabel = "Your score";
                GameTexts.levelFinishedText = "Level finished!";
                GameTexts.environmentLabel = "Environment";
                GameTexts.levelLabel = "Level";
                GameTexts.resumeLabel = "Resume";
                GameTexts.pointsLabel = "points";
                // A new table is built on each call, so the English and Czech tables never share
                // rows. Every row position matches the Czech table.
                GameTexts.tileHelpEntries = new String[][]
                {
                    {
                        "HELP",
                        "Your goal is to collect all points in the level. After every 2500 points you get extra life. "
                        + "To look around press 1,3; to look backwards press 5 (or drag your finger on your touch-screen). "
                        + "You can use special bonuses in form of special points or special tiles. "
                        + "Description of the nearest special bonus point or tile can be shown by pressing number 7 or 9 (or button in the bottom left corner on touch-screens). "
                        + "The game is paused by pressing number 0 or by pressing any of the softkeys."
                        + "§ Tip1: Closest monster camera always locks on the nearest monster to Fony."
                        + "§ Tip2: Stop by presing 1x backward arrowkey and look aroud from time to time."
                    },
                    {
                        "TELEPORT",
                        "This special tile will transport Fony to another teleport of the same color, "
                        + "or to a black teleport. Black teleports have exits on random colored or other black teleports. "
                        + "The monsters can't use teleports so they can be used to flee before them, but always look where you want to get teleported. "
                        + "You don't want to exit right next to a monster, do you?"
                    },
                    {
                        "SLEEP TILE",
                        "All monsters in the level will fall asleep for a short while by activating this tile (step on it). "
                        + "Fony can move freely and undisturbed by them for a short period of time ."
                        + "The monsters are still a danger if you touch them even if they are asleep!"
                    },
                    {
                        "SWAP TILE",
                        "Thanks to this tile you can swap your position with the monster that is furthest away from you."
                    },
                    {
                        (String)null
                    },
                    {
                        "BLINK TILE",
                        "By stepping on this tile, Fony is quickly transported to the end of the path. "
                        + "During this transportation he won't collect the points he passes trough, but "
                        + "the monsters won't hur him either."
                    },
                    {
                        (String)null
                    },
                    {
                        "STOP TILE",
                        "This tile affects only monsters. Fony can freely pass trough it, but the monsters will stop on it and can't move for a short while."
                    },
                    {
                        "JUMP TILE",
                        "Fony can jump on the JUMP TILE in the direction of his movement for the distance of two tiles (he jumps over one and lands on the second)."
                        + "This way he can jump over empty spaces or monsters. If Fony lands on a monster, he squeezes it trough the ground (no score for this action, but the monster is no more a danger for a while). "
                        + "Monsters can not use this tile."
                    },
                    {
                        "MONSTERS ONLY TILE",
                        "Only monsters can step on this tile..."
                    },
                    {
                        "FONY ONLY TILE",
                        "Only Fony can enter this tile, so he can easily escape the monsters."
                    },
                    {
                        "DIRECTIONAL TILE",
                        "This tile will force Fony and monsters in the direction the arrows show. It is not possible to enter this tile in the opposite direction, but can be entered from the sides. It's not possible to stop on this tile!"
                    },
                    {
                        (String)null
                    },
                    {
                        (String)null
                    },
                    {
                        (String)null
                    },
                    {
                        "RUSH",
                        "This bonus literally shoots Fony forward in his direction to the end of the path. "
                        + "During this effect he can not change directions until he arrives at the paths end, "
                        + "but he collects all the points and knocks the monsters off the map "
                        + "(but won't get any score for the monsters). This bonus has a time limit. "
                        + "You have to spend this bonus within the shown timelimit (on the bottom of the screen) "
                        + "or it will disappear. It can be only used once per collection. "
                        + "It is activated by pressing the forward movement key while moving."
                    },
                    {
                        "EATING",
                        "Hunting time! This bonus allows Fony to hunt down and eat monsters for a short period of time (timer is shown on the bottom of the screen). "
                        + "Not only that you don't have to worry about the monsters for that time, "
                        + "but you will get 250 points for every monster you eat! Monsters will respawn after got eaten, but can't be eaten again while flashing "
                        + "and they will run from you if you have this bonus."
                    },
                    {
                        (String)null
                    },
                    {
                        "FEAR",
                        "Thanks to this bonus the monsters will run in fear from Fony as far as possible. "
                        + "Be carefull though, monsters are still dangerous for Fony even if they are fearing him. "
                        + "Remaining time of this bonus is shown at the bottom of the screen."
                    },
                    {
                        (String)null
                    },
                    {
                        (String)null
                    },
                    {
                        "SAFETY",
                        "Thanks to this bonus Fony can disappear anytime and anywhere he wants. "
                        + "Simply stop Fony and he disappears from screen for you and the monsters "
                        + "so they can pass trough him and won't hurt him. "
                        + "This bonus has a time limit shown on the bottom of the screen."
                    },
                    {
                        (String)null
                    },
                    {
                        "GHOST",
                        "This bonus makes fony untouchable by the monsters, but he also can not collect points. "
                        + "This bonus is active for a small period of time shown on the bottom of the screen."
                    },
                    {
                        "BONUS LETTER",
                        "This is a special latter that adds another 750 points to your score."
                        + "If you collect all the latters (F,O,N,Y) you get another 1200 extra points."
                    }
                };
                // Without this break, control would fall into case 1 and overwrite every English
                // text with Czech.
                break;
            // Writes the same fields as case 0, in the same order, including nulling the two
            // selection arrays.
            case 1:
                // Same four positions as the English names, so a given levelIndex picks the same
                // environment in either language.
                GameTexts.environmentNames = new String[]{"Jahoda", "Pomeranč", "Jablko", "Banán"};
                GameTexts.optionHints = null;
                GameTexts.languageNames = null;
                GameTexts.soundOptions = new String[]{"Zvuky", "", "Vypnuté", "Zapnuté"};
                GameTexts.mainMenuItems = new String[]{"Hlavní menu", "", "Nová hra", "Nastavení", "Nápověda", "O hře", "Nejlepší skóre", "Ukončit"};
                // Same dependency and index range as the English line; only the prefixes differ.
                // For example, levelIndex 2 and stageIndex 0 give "Prostředí: Jablko" and "Úroveň:
                // 1".
                GameTexts.gameMenuItems = new String[]{"Nová hra", "", "Spustit hru", "Prostředí: " + GameTexts.environmentNames[MenuCanvas.levelIndex], "Úroveň: " + (MenuCanvas.stageIndex + 1), "Zpět"};
                // The setting entries keep indices 2 to 9 and Back stays at 10, as in English.
                GameTexts.settingsMenuItems = new String[]{"Nastavení", "", "Zvuk", "Vibrace", "Kamera", "Rozlišení", "Jazyk", "Vymazat data", "Pomoc ve hře", "Pozadí", "Zpět"};
                GameTexts.helpMenu = new String[]{"Pomoc", "Proveďte Fonyho skrze všechny úrovně a všechna prostředí a posbírejte v nich všechny body. Nenechte se při tom však chytit žádnou příšerkou. V úniku před nimi vám pomohou speciální políčka a bonusy.", "Zpět"};
                // The credits body keeps its § markers in the same places as the English text.
                GameTexts.aboutMenu = new String[]{"O hře", "Programování: Petr Holan§ Grafika: Ivan Kostka§ Hudba: Jakub Mlynar§§ Game by Holansoft§ www.holansoft.example", "Zpět"};
                GameTexts.highScoreMenu = new String[]{"Nejlepší skóre", "", "Zpět"};
                GameTexts.exitMenu = new String[]{"Ukončit", "", "Ne", "Ano"};
                GameTexts.soundsMenu = new String[]{"Zvuky", "", "Hlasité", "Středně hlasité", "Tiché", "Bez zvuků", "Zpět"};
                GameTexts.vibrationsMenu = new String[]{"Vibrace", "", "Vypnuté", "Zapnuté", "Zpět"};
                GameTexts.cameraMenu = new String[]{"Kamera", "", "Vzdálená", "Blízká", "Středová", "Rotující", "Nejbližší příšerka", "Zpět"};
                GameTexts.resolutionMenu = new String[]{"Rozlišení", "", "100%", "90%", "80%", "70%", "60%", "50%", "Zpět"};
                // The title differs from the English one, but the two names and Back keep indices
                // 2 to 4.
                GameTexts.languageMenu = new String[]{"Jazyk", "", "English", "Čeština", "Zpět"};
                GameTexts.clearDataMenu = new String[]{"Vymazat data", "", "Ne", "Ano"};
                // Keeps the English order of Zapnout (on) at 2 and Vypnout (off) at 3, the reverse
                // of the off-first menus.
                GameTexts.ingameHelpMenu = new String[]{"Pomoc ve hře", "", "Zapnout", "Vypnout", "Zpět"};
                GameTexts.backgroundMenu = new String[]{"Pozadí", "", "Vypnuté", "Zapnuté", "Zpět"};
                GameTexts.signatureMenu = new String[]{"Zadejte podpis", "", "OK"};
                GameTexts.scoreLabel = "Skóre";
                GameTexts.pressFiveHint = "Stiskněte 5...";
                GameTexts.pointsRemainingLabel = "Zbývá bodů";
                GameTexts.yourScoreLabel = "Vaše skóre";
                GameTexts.levelFinishedText = "Úroveň dokončena!";
                GameTexts.environmentLabel = "Prostředí";
                GameTexts.levelLabel = "Úroveň";
                GameTexts.resumeLabel = "Pokračovat";
                GameTexts.pointsLabel = "bodů";
                // Rows line up with the English table at every index, including the nine null
                // slots. A topic index chosen elsewhere selects the same tile in either language.
                GameTexts.tileHelpEntries = new String[][]
                {
                    {
                        "NÁPOVĚDA",
                        "Vaším cílem je sebrat všechny body nacházející se v dané úrovni. "
                        + "Vždy po nasbírání 2500 bodů získáte život navíc. "
                        + "Také můžete využívat bonusů v podobě speciálních bodů nebo políček. "
                        + "Popis bonusu nebo speciálního políčka nejblíže vaší pozici vyvoláte stiskem klávesy 7 nebo 9 "
                        + "(u dotykového displeje tlačítkem v levém dolním rohu), hru pozastavíte klávesou 0 nebo některou z kontextových kláves. "
                        + "U vzdálené a blízké kamery se můžete rozhlížet do stran klávesami 1 a 3, za sebe se můžete "
                        + "podívat klávesou 5 (v případě dotykového disleje tahem prstu po displeji)."
                        + "§ Tip1: kamera nejbližší příšerka se zaměřuje na příšerku, která ho aktuálně nejvíce ohrožuje."
                        + "§ Tip2: Čas od času se třeba zastavte (stisknutím klávesy dozadu) a porozhlédněte se po svém okolí."
                    },
                    {
                        "TELEPORT",
                        "Toto políčko Fonyho přenese do teleportu stejné nebo černé barvy jinde v této úrovni. "
                        + "Černé teleporty Fonyho přenesou do jiného, náhodně vybraného teleportu. "
                        + "Příšerky tohoto políčka využívat nemohou, což Fonymu pomáhá v útěku před nimi. "
                        + "Ale vždy si dávejte pozor, kam se teleportujete. Určitě se nechcete objevit hned vedle nějaké příšerky."
                    },
                    {
                        "POLE SPÁNKU",
                        "Pomocí tohoto políčka dočasně uspíte všechny příšerky na scéně, takže se Fony bude moci klidně a nerušeně "
                        + "pohybovat úrovní. Ale pozor, příšerky zůstávají nebezpečné i když se nepohybují!"
                    },
                    {
                        "POLE VÝMĚNY",
                        "Díky tomuto políčku si prohodíte pozici s nejvzdálenější příšerkou na mapě."
                    },
                    {
                        (String)null
                    },
                    {
                        "POLE PŘENESENÍ",
                        "Toto políčko Fonyho okamžitě přenese na konec cesty, kam až může projít. Cestou nesebere body, "
                        + "ale zároveň mu ani neublíží příšerky, které mu stojí v cestě."
                    },
                    {
                        (String)null
                    },
                    {
                        "POLE ZASTAVENÍ",
                        "Toto políčko ovlivňuje pouze příšerky. Fony přes něho může v klidu projít, zato příšerky se na něm na chvíli "
                        + "zastaví a nemohou se pohybovat."
                    },
                    {
                        "POLE SKOKU",
                        "Na tomto políčku Fony vyskočí tak, že je schopný přeskočit jedno políčko (případně mezeru nebo příšerky) před ním. "
                        + "Když Fony dopadne na příšerku, zašlápne ji do země (nezíská za ni žádné extra body, ale dočasně ji odstraní ze hry). "
                        + "Navíc tohoto políčka nemohou příšerky využívat, takže jim Fony může snáze uniknout."
                    },
                    {
                        "POLE PŘÍŠER",
                        "Na toto políčko smějí vstoupit pouze příšerky, Fony se na něj dostat nemůže."
                    },
                    {
                        "FONYHO POLE",
                        "Na toto políčko může vstoupit pouze Fony, takže přes něj může snadno uniknout příšerkám, "
                        + "které ho pronásledují."
                    },
                    {
                        "JEDNOSMĚRKA",
                        "Toto políčko Fonyho nasměruje tam, kam znázorňuje šipka. Ani příšerky na něj nemohou nastoupit v opačném směru. "
                        + "Ale pozor, nelze na něm zastavit!"
                    },
                    {
                        (String)null
                    },
                    {
                        (String)null
                    },
                    {
                        (String)null
                    },
                    {
                        "SPĚCH",
                        "Tento bonus Fonyho doslova vystřelí v přímém směru. Během toho nelze zatáčet, ale Fony po cestě sbírá "
                        + "body a stojí-li mu v cestě nějaká příšerka, vrazí do ní takovou silou, že ji vyhodí z mapy "
                        + "(nedostane za ni žádné extra body, ale dočasně ji odstraní ze hry). Bonus je omezený časem "
                        + "(znázorněným na spodní straně displeje) a lze použít pouze jednou a to tak, že během pohybu "
                        + "stisknete klávesu pro pohyb vpřed."
                    },
                    {
                        "POŽÍRÁNÍ",
                        "Čas vyrazit na lov! Tento bonus umožní Fonymu dočasně požírat příšerky a získávat tím body navíc (za každou příšerku "
                        + "získá 250 extra bodů). Je ovšem časově omezený (zbývající čas znázorňuje ukazatel na spodní straně displeje). Po chvíli "
                        + "se příšerky opět objeví, ale dokud blikají tak je nelze znovu sežrat. Když máte tento bonus, příšerky se "
                        + "od Fonyho budou pokoušet utéct... Nenechte je!"
                    },
                    {
                        (String)null
                    },
                    {
                        "STRACH",
                        "Díky tomuto bonusu se začnou příšerky Fonyho bát. Začnou od něho utíkat co nejdál budou moci. "
                        + "Ale pozor, i tak mohou být pro Fonyho stále nebezpečné. Tento bonus je "
                        + "časově omezený (zbývající čas znázorňuje ukazatel na spodní straně displeje)."
                    },
                    {
                        (String)null
                    },
                    {
                        (String)null
                    },
                    {
                        "BEZPEČÍ",
                        "Díky tomuto bonusu může Fony zmizet kdykoliv a kdekoliv se mu jen zachce. "
                        + "Stačí se zastavit, a příšerky nebudou vědět, kde se nachází. "
                        + "Navíc jím budou klidně moci projít, aniž by mu tím nějak ublížily. To ovšem "
                        + "může pouze po určitý čas, znázorněný na spodní straně displeje."

                    },
                    {
                        (String)null
                    },
                    {
                        "NEHMOTNOST",
                        "Tento bonus Fonyho učiní dočasně nehmotným, takže může klidně procházet příšerkami. "
                        + "Zároveň ale nemůže sbírat body. Bonus trvá po určitý čas, znázorněný na spodní straně displeje."
                    },
                    {
                        "EXTRA BONUS",
                        "Toto je speciální písmenko, které k aktuálnímu skóre přidá dalších 750 bodů. Když "
                        + "sesbíráte všechny písmenka (F,O,N,Y), dostanete dalších 1200 bodů."
                    }
                };
                // Ends the Czech set; control goes on to the hidden about assignment.
                break;
            // Values other than -1, 0 and 1 change no language field. The texts of the last load
            // stay in place, or stay null if no load has run.
            default:
                break;
        }

        // This runs after the switch, so every call rebuilds this array with the same English
        // text, including -1 and unmatched values. It does not follow the chosen language. The
        // body at index 1 is one long concatenated string with § markers, and Back is at index 2.
        GameTexts.hiddenAboutMenu = new String[]{
            "Hidden about",
            "Programming, graphics of menu, bonuses and special tiles:§ Petr Holan§§ Models, graphics of splashscreen, tiles and backgrounds by:§ Ivan Kostka§§§§§ Special thanks to:§§ Adam Sedlak§ Filip Kral§ Eva Benesova§ "
            + "(for their good suggestions, for borrowing me their phones to test this game on them "
            + "and for so many other things)§§ My family, especially my brothers§ "
            + "(for testing, borrowing me their phones or bringing me food into my bed when I was programming)§§ "
            + "Ondrej Vlk§ (for distribution of this game and for supporting and helping me with programming)§§ "
            + "All of you, who bought this game, or at least enjoyed it and had fun with it :-)§§§§§ If you see this text, "
            + "please email me at dev@holansoft.example. I'm really looking forward to it, "
            + "thanks, P.Holan§§§§§ Project started: August 2008§ Project finished: March 2009", "Back"
        };
    }
}
