/*
 * Runs a Russian-roulette game against stars on an MIDP canvas: a title, a main menu, character
 * and name pickers, settings and reading pages, and the match. screenState selects what paint
 * draws and what tick updates. paint ends by scheduling a FrameTask on the Timer, and tick ends
 * with repaint. Every screen change passes through a curtain: a caller loads the overlay with
 * clearCachedFrames and sets uiDirty, tick closes the bars, and switchScreen picks the next screen
 * from flags left by keys and sequences. Sheets are kept as palette indices with one frame
 * expanded at a time, and settings and names persist in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Key events only write lastKey. tick and the paints it requests read and change all other fields.
 * handleInput acts on one key per step and then writes 10000 back, so each press acts once.
 */
public final class RouletteCanvas extends Canvas {
    private Random random;
    private Timer timer;
    /**
     * Index into soundNames of the last track playSound opened. The start value 1000 matches no
     * entry, so the first call always opens a player.
     */
    private int currentTrack = 1000;
    /**
     * Row count of int.b3d. The bar is drawn at y 320 - bottomBarHeight over every match frame.
     */
    private int bottomBarHeight;
    /**
     * Frame 0..12 of the turn sheet on show. It picks the drawn size (190 wide for 7 and 8, 120 by
     * 72 for 12, 144 by 160 otherwise) and the frameDurations entry.
     */
    private int animFrame;
    /**
     * Key code of the last press. The value 10000 stands for "no key" and is written after each
     * handled key and on release, so a held key acts only once.
     */
    private int lastKey;
    /**
     * Empty clicks left before the live chamber. A pull with 0 fires, every pull counts it down,
     * and a negative value or a spin draws a new value from 0..5.
     */
    private int bulletsLeft;
    /**
     * Rows covered by each curtain bar, raised by 20 per step. At 160 the top and bottom bars meet
     * in the middle of the 320-row screen.
     */
    private int shakeAmount;
    /**
     * Milliseconds the frame of the running sequence stays up before stepMatch asks for the next
     * one. It comes from the duration tables or from a random pause.
     */
    private int frameWait;
    private int textIndex;
    private int lineIndex;
    /**
     * 0 title, 1 closed curtain while the next screen loads, 2 main menu, 3 match, 4 character
     * pick, 5 name entry, 6 menu and reading pages.
     */
    private int screenState;
    private int mode;
    private int firstStar;
    /**
     * Number n of the /z<n>.b3d sheet that loadLevel reads, and the row of the line tables. It is
     * 0 on the player's turn and playerIndex on the star's turn; in mode 2 it is playerIndex on
     * both turns.
     */
    private int variantIndex;
    /**
     * Main-menu row 0..5 and index into menuLabels. After the menu it stays as the match rule:
     * mode 0 plays the stars one after another, mode 1 plays one chosen star, and mode 2 lets two
     * people share one chosen sheet.
     */
    private int menuSelection;
    /**
     * Paints of the drum-spin overlay, 0..11. It starts at 12 so that a pull without a spin does
     * not wait on it, and it goes back to 0 when frame 2 steps back to 1.
     */
    private int frameCounter = 12;
    /**
     * Page of screen 6: 0 settings, 1 reading topics, 2 exit question, 3 pause menu. Values of 4
     * and above, including follow-ups such as 41 or 51..57, are reading pages chained by
     * advanceStory.
     */
    private int subScreen;
    /**
     * Chosen star 1..4, or also 0 in mode 2. It picks the characterNames entry, the z<n>.b3d
     * preview and the starsMet slot playerIndex - 1.
     */
    private int playerIndex = 1;
    /**
     * 0 while the first name is typed, 1 while the second name of mode 2 is typed.
     */
    private int nameSlot;
    /**
     * Height in rows of the message band, 0..22 in steps of 2. Text shows only from 20 up.
     */
    private int messageIndex = 2;
    /**
     * Steps of 10 pixels that a scrolling line has moved left from the right edge.
     */
    private int textScroll;
    /**
     * y of the menu cursor icon. Row i of a menu page sits at 87 - kHeight/2 + 20*i, which centres
     * the icon on the 15-row text line drawn at 80 + 20*i.
     */
    private int textOffset;
    /**
     * Highlighted row on menu pages 0..3. On reading pages it keeps the topic that advanceStory
     * returns to.
     */
    private int menuItem = 0;
    /**
     * volume / 10, from 0 to 10, used as the index into percentLabels.
     */
    private int volumeLevel;
    /**
     * 0 or 1, used as the index into yesNoLabels and flipped together with vibrationEnabled.
     */
    private int vibrationOption;
    /**
     * Width of each side panel, half the width of p.b3d.
     */
    private int halfWidth;
    private int imageHeight;
    /**
     * Row count of the lower strips: the rows of p.b3d after the first 321, which are one skipped
     * row and 320 rows of panels.
     */
    private int scrollRange;
    /**
     * Top y of the lower strips. It moves down one row every 40 ms and wraps to 0 after 320 -
     * scrollRange, so the strips stay on screen.
     */
    private int backgroundY = 0;
    private int defaultVolume = 50;
    /**
     * Size of b.b3d. Each menu panel frame is its top or bottom half, panelHeight/2 rows high.
     */
    private int panelHeight;
    private int panelWidth;
    /**
     * Slot of the match bar: 0 pulls, 1..3 are the bonuses, 4 spins. chamberOffsets gives the x of
     * each slot.
     */
    private int menuCursor;
    /**
     * Celebration frame 0..4 on show, stepped by drawCelebration.
     */
    private int celebrationStage;
    /**
     * Steps taken since the celebration began. It decides when the wobble between frames 0 and 1
     * ends.
     */
    private int stageIndex;
    /**
     * Stars beaten before the final in mode 0. switchScreen raises it from 0 to 3, and once it is
     * above 2 the next celebration is the final one.
     */
    private int winCount = 0;
    /**
     * Bonus 0..2 given at the next win. It starts random and moves on to the next bonus not yet
     * given.
     */
    private int bonusIndex;
    /**
     * Blink phase 0..11 of the newest bonus. Its blink frame shows while the phase is below 6.
     */
    private int animStep;
    /**
     * Frame 0..12 of the friend sequence, on the same layout as the turn sheets.
     */
    private int friendStage;
    /**
     * Frame index into po50Frames.
     */
    private int po50Stage;
    /**
     * Frame index 0..6 into zalFrames.
     */
    private int zalStage;
    /**
     * Half width and height of st.b3d, the two side pictures on the pick screen.
     */
    private int stHeight;
    private int stWidth;
    /**
     * Size of k.b3d, the menu cursor icon.
     */
    private int kWidth;
    private int kHeight;
    /**
     * Size of n.b3d, the drum-spin overlay.
     */
    private int nWidth;
    private int nHeight;
    /**
     * Left x of the name grid. loadFont sets it to centre 13 columns of 14 pixels: 120 - 91 = 29.
     */
    private int textStartX;
    /**
     * Size of nsw.b3d, the title picture centred on screen 0.
     */
    private int bgImageWidth;
    private int bgImageHeight;
    /**
     * Minimum time between ticks, so there are at most 20 steps a second. The curtain and the
     * message band also move once per frameDelay.
     */
    private int frameDelay = 50;
    /**
     * Last prompt and line picks, kept so that the next pick differs.
     */
    private int lastTextIndex;
    private int lastLineIndex;
    /**
     * Time read at the start of tick and shared by everything tick calls.
     */
    private long currentTime;
    /**
     * When playSound last restarted the current track.
     */
    private long lastVolumeTime;
    /**
     * Start of the current frame of the turn sheet.
     */
    private long shotTime;
    /**
     * Time of the last curtain step.
     */
    private long curtainTime;
    /**
     * When construction finished. Screen 0 leaves 3000 ms later.
     */
    private long startTime;
    /**
     * When a main-menu move showed the pressed frame, which is held for 150 ms.
     */
    private long menuSwitchTime;
    private long hintTime;
    /**
     * Minimum gap before playSound restarts the current track. It is not assigned in this class,
     * so it keeps its default of 0.
     */
    private long musicRepeatDelay;
    /**
     * Last change of the band height.
     */
    private long messageTime;
    /**
     * Last scroll step of a long line; steps come at most every 60 ms.
     */
    private long scrollTime;
    /**
     * When a short line was first fully shown. It stays up 2000 ms after this.
     */
    private long nameTime;
    /**
     * Last move of the lower strips.
     */
    private long backgroundTime;
    /**
     * When the previous tick finished waiting.
     */
    private long lastTickTime;
    /**
     * Last flip of the lamp, every 500 ms.
     */
    private long lampTime;
    /**
     * Last fire key in the match. The pressed cursor shows for 200 ms after it.
     */
    private long fireTime;
    /**
     * Start of the current celebration frame.
     */
    private long celebrationTime;
    /**
     * Last blink step, every 100 ms.
     */
    private long bonusBlinkTime;
    /**
     * Start of the current frame of each bonus sequence.
     */
    private long friendTime;
    private long po50Time;
    private long zalTime;
    /**
     * When the final victory title appeared. The curtain closes 3000 ms later.
     */
    private long victoryTime;
    /**
     * Set by stepMatch once frameWait has passed. drawShotSprite then moves one frame, and paint
     * clears the flag after drawing.
     */
    private boolean redrawPending;
    private boolean showingSprite;
    /**
     * True when this pull meets the live chamber (bulletsLeft was 0). The turn sheet and the
     * friend and zal sequences then run on to their fatal frames.
     */
    private boolean animatingForward;
    private boolean needsRedraw;
    private boolean characterKilled;
    /**
     * Set at frame 12. Once the band closes, the curtain leads to the celebration or to the main
     * menu.
     */
    private boolean roundOver;
    /**
     * True from a pull until frame 6, the empty click. While it is set the frames climb; after it
     * they run back down.
     */
    private boolean shooting;
    /**
     * True after a spin. Frame 1 then goes on to 2 and back instead of jumping to 3.
     */
    private boolean chamberEmpty;
    /**
     * A curtain is closing. tick raises shakeAmount until switchScreen runs.
     */
    private boolean uiDirty;
    /**
     * The star, not the player, pulls this turn. stepMatch then feeds keys for the star, and the
     * cursor is hidden.
     */
    private boolean starTurn;
    /**
     * The main menu shows the bottom half of the panel for 150 ms after a move.
     */
    private boolean showingMenu2;
    /**
     * Allows the drum overlay. It is set when a match starts.
     */
    private boolean rollingVisible;
    /**
     * A short line is running its 2000 ms timer.
     */
    private boolean messageTimed;
    /**
     * The celebration sheet is loaded and playing.
     */
    private boolean celebrating;
    /**
     * The message band is open or closing.
     */
    private boolean messageVisible;
    /**
     * The line has finished. The band now closes by 2 rows a step.
     */
    private boolean textDone;
    /**
     * Which line the band shows: showLine1 is the prompt, showLine2 the reply after an empty
     * click, showWarning the line after a shot.
     */
    private boolean showWarning;
    private boolean showLine1;
    private boolean showLine2;
    /**
     * When set, shots vibrate for 100 ms.
     */
    private boolean vibrationEnabled;
    /**
     * The pause menu chose to go on with the match.
     */
    private boolean gameBack;
    /**
     * Screen 6 was opened from a match, so back returns to the pause menu instead of the main
     * menu.
     */
    private boolean inGameMenu;
    /**
     * Lamp phase, flipped every 500 ms. It picks which part of lampPixels is drawn.
     */
    private boolean bannerVisible;
    /**
     * Fire was pressed in the last 200 ms. drawChamber then shows the taller pressed cursor.
     */
    private boolean showStartHint;
    /**
     * Back or leave was asked for. switchScreen reads it to pick the menu or page to return to.
     */
    private boolean menuRefresh;
    /**
     * Bonus 0, 1 or 2 has not been used yet. drawBonuses stops drawing it once its sequence
     * starts.
     */
    private boolean hasSprite0;
    private boolean hasSprite1;
    private boolean hasSprite2;
    /**
     * The star died in mode 0 or 1, so roundOver leads to the celebration.
     */
    private boolean celebrationReady;
    private boolean updateFlag;
    /**
     * A bonus icon was loaded, so the match draws the icons.
     */
    private boolean bonusesLoaded;
    /**
     * The newest bonus blinks until the next turn change.
     */
    private boolean bonusBlinking;
    /**
     * Each bonus has its own flags. Mode is set when its slot fires; Active is set once its sheet
     * is loaded and playing; Redraw asks for one step. friendShooting, po50Flag and zalFlag mark
     * the climbing half of each sequence.
     */
    private boolean friendMode;
    private boolean friendActive;
    private boolean friendRedraw;
    private boolean friendShooting;
    private boolean po50Mode;
    private boolean po50Active;
    private boolean po50Flag;
    private boolean po50Redraw;
    private boolean zalActive;
    private boolean zalMode;
    private boolean zalFlag;
    private boolean zalRedraw;
    /**
     * The device lists an audio/mpeg content type. Only then are sounds 0..4 played as MP3.
     */
    private boolean mp3Supported;
    /**
     * Mode 2: the second person holds the phone, so the prompt uses secondName.
     */
    private boolean secondPlayerTurn;
    /**
     * The victory title of the final is up.
     */
    private boolean victoryShown;
    /**
     * Slot playerIndex - 1 is set once that star has been met in this match.
     */
    private boolean[] starsMet;
    /**
     * Slots of the match bar the cursor may stop on. 0 and 4 are opened by a new match and never
     * closed; 1..3 are open while their bonus is held.
     */
    private boolean[] unlockedSlots;
    /**
     * Bonus 0..2 has already been given in this match.
     */
    private boolean[] bonusShown;
    /**
     * Record store a1 holding one settings record. loadSettings opens it and the exit row closes
     * it.
     */
    private RecordStore saveStore;
    /**
     * Saved names. The name screen keeps them at 12 characters, padded with spaces.
     */
    private String firstName;
    /**
     * Full-screen 240 by 320 background under most screens.
     */
    private int[] bgPixels;
    private int[] bottomBarPixels;
    /**
     * Curtain picture sh.b3d, 240 by 320, loaded by clearCachedFrames. Its top 160 rows form the
     * top bar and the rest the bottom bar.
     */
    private int[] overlayPixels;
    /**
     * Title picture with its key colour cleared.
     */
    private int[] titlePixels;
    /**
     * Top and bottom halves of b.b3d: the normal main-menu panel and the panel shown just after a
     * move.
     */
    private int[] panelTopPixels;
    private int[] panelBottomPixels;
    /**
     * Drum-spin overlay n.b3d.
     */
    private int[] rollingPixels;
    /**
     * First frame of the picked star's sheet, shown on the pick screen.
     */
    private int[] characterPixels;
    /**
     * tbg.b3d, 240 by 22, drawn behind titles and the message band.
     */
    private int[] topBarPixels;
    /**
     * ARGB form of the current turn frame, rebuilt from shotFrames at each step.
     */
    private int[] shotPixels;
    /**
     * Side panels and lower strips cut from p.b3d.
     */
    private int[] barrelLeftPixels;
    private int[] barrelRightPixels;
    private int[] barrelBottomLeft;
    private int[] barrelBottomRight;
    /**
     * lamp.b3d, 276 by 50. drawLamp shows 240 columns of it, starting at column 0 or 36.
     */
    private int[] lampPixels;
    /**
     * Match cursor pictures: pressed (34 by 51) and idle (34 by 35).
     */
    private int[] fiPixels;
    private int[] fiAltPixels;
    /**
     * ARGB form of the current frame of the celebration and of each bonus sequence.
     */
    private int[] celebrationFrame;
    private int[] friendFrame;
    /**
     * Bonus icons, 26 by 26, and their blink frames.
     */
    private int[] bonus0Pixels;
    private int[] bonus1Pixels;
    private int[] bonus2Pixels;
    private int[] bonus0AltPixels;
    private int[] bonus1AltPixels;
    private int[] bonus2AltPixels;
    private int[] po50Frame;
    private int[] zalFrame;
    /**
     * st.b3d halves drawn beside the star on the pick screen.
     */
    private int[] stLeftPixels;
    private int[] stRightPixels;
    /**
     * k.b3d, the menu cursor icon.
     */
    private int[] kPixels;
    /**
     * Palette-index frames of the turn sheet, 13 entries. clearCachedFrames drops the ones no
     * longer needed.
     */
    private byte[][] shotFrames;
    /**
     * Palette-index frames of the celebration and of the three bonus sequences.
     */
    private byte[][] celebrationFrames;
    private byte[][] friendFrames;
    private byte[][] po50Frames;
    private byte[][] zalFrames;
    /**
     * 32 by 32 by 32 map from the top five bits of each channel to a palette index; -1 marks a
     * cell not seen yet.
     */
    private byte[][][] colorCube;
    /**
     * Up to 128 ARGB colours. paletteSize is the number in use.
     */
    private int[] paletteColors;
    private int paletteSize;
    /**
     * Name used in prompts: the confirmed first name, or the only name outside mode 2.
     */
    private String enteredName;
    private String secondName;
    /**
     * Key colour cleared to transparent. Several loaders reset it from the first pixel of their
     * image, so later loaders use whichever value was set last.
     */
    private int transparentColor;
    /**
     * Name-grid cursor. Rows 0..3 hold characters; row 4 holds two buttons at columns 0 and 1.
     */
    private int cursorColumn;
    private int cursorRow;
    /**
     * Name being edited, 12 characters with trailing spaces.
     */
    private String typedText;
    /**
     * Number of characters typed, 0..12. The caret and the next character go at this index.
     */
    private int typedLength;
    /**
     * ok.b3d, 20 by 15. Its left half marks the row-4 button at column 0, which deletes; its right
     * half marks the button at column 1, which confirms.
     */
    private int[] okIconPixels;
    /**
     * Rows of the settings page: row 0 is changed with the volume keys, row 1 flips vibration.
     */
    private final String[] settingsLabels = {"\u0433\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c",
            "\u0432\u0438\u0431\u0440\u0430\u0446\u0438\u044f"};
    /**
     * Six reading topics. The row picked opens its page chain in advanceStory, and the topic's
     * name titles its open pages.
     */
    private final String[] readingTopics = {"\u0438\u0441\u0442\u043e\u0440\u0438\u044f", "\u0447\u0435\u043b\u044b",
            "\u0438\u0433\u0440\u0430\u0442\u044c \u0432\u0434\u0432\u043e\u0451\u043c",
            "\u0447\u0451 \u0436\u0430\u0442\u044c", "\u0441\u0430\u0439\u0442\u0435\u0446", "gamestudio"};
    /**
     * Exit question: row 0 quits, row 1 goes back to the main menu.
     */
    private final String[] yesNoAnswers = {"\u0434\u0430 :(", "\u043d\u0435\u0442 ;)"};
    /**
     * Pause rows: 0 goes on with the match, 1 opens settings, 2 opens the reading topics, 3 ends
     * to the main menu.
     */
    private final String[] pauseMenuItems = {"\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
            "\u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", "\u0447\u0442\u0438\u0432\u043e",
            "\u0437\u0430\u043a\u043e\u043d\u0447\u0438\u0442\u044c \u0438\u0433\u0440\u0443"};
    /**
     * Indexed by volumeLevel 0..10.
     */
    private final String[] percentLabels = {"\u043d\u0435\u0442", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    /**
     * Indexed by vibrationOption.
     */
    private final String[] yesNoLabels = {"\u043d\u0435\u0442", "\u0434\u0430"};
    /**
     * Lines of the reading pages, which paint picks by subScreen. This array and the next serve
     * topic 0, storyText..storyText8 topic 1, storyText9 and storyText10 topic 2, the two
     * bonusHelp arrays topic 3, siteLinks topic 4, and the two credits arrays topic 5.
     */
    private final String[] introText = {"\u0442\u044b - \u0441\u0447\u0430\u0441\u0442\u043b\u0438\u0432\u0447\u0438\u043a,",
            "\u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0432\u044b\u0438\u0433\u0440\u0430\u043b",
            "\u043f\u0440\u0430\u0432\u043e \u0443\u0447\u0430\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c",
            "\u0432 \u0431\u0435\u0441\u043f\u0440\u0435\u0446\u0435\u043d\u0434\u0435\u043d\u0442\u043d\u043e\u043c",
            "\u0440\u0435\u0430\u043b\u0438\u0442\u0438-\u0448\u043e\u0443",
            "`\u0440\u0443\u0441\u0441\u043a\u0430\u044f \u0440\u0443\u043b\u0435\u0442\u043a\u0430",
            "\u0441\u043e \u0437\u0432\u0451\u0437\u0434\u0430\u043c\u0438`.",
            "\u043d\u0430\u0441\u0442\u043e\u044f\u0449\u0430\u044f \u043a\u0440\u043e\u0432\u0430\u0432\u0430\u044f",
            "`\u043f\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0430`",
            "\u043f\u043e-\u0440\u0443\u0441\u0441\u043a\u0438,\u043f\u043e\u0431\u0435\u0434\u0430"};
    private final String[] introText2 = {"\u0432 \u043a\u043e\u0442\u043e\u0440\u043e\u0439-\u0436\u0438\u0437\u043d\u044c,",
            "\u0438 \u043c\u0438\u043b\u043b\u0438\u043e\u043d", "\u0434\u043e\u043b\u043b\u0430\u0440\u043e\u0432,",
            "\u0430 \u043f\u0440\u043e\u0438\u0433\u0440\u044b\u0448 -",
            "\u043f\u043e\u0433\u0440\u0435\u0431\u0430\u043b\u044c\u043d\u0430\u044f",
            "\u043f\u0440\u043e\u0446\u0435\u0441\u0441\u0438\u044f \u0437\u0430 \u0441\u0447\u0451\u0442",
            "\u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0442\u043e\u0440\u043e\u0432..."};
    private final String[] storyText = {"\u0437\u0432\u0435\u0440\u0441\u043a\u0438\u0439-\u043d\u0435\u0440\u0435\u0430\u043b\u044c\u043d\u043e",
            "\u0433\u043b\u0430\u043c\u0443\u0440\u043d\u044b\u0439",
            "`\u0437\u0432\u0435\u0440\u0441\u043a\u0438\u0439 \u0447\u0435\u043b`,",
            "\u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f",
            "\u0432 \u0448\u043e\u043a\u0435 \u043e\u0442 \u0441\u0430\u043c\u043e\u0433\u043e",
            "\u0441\u0435\u0431\u044f \u0438 \u043f\u043e\u044d\u0442\u043e\u043c\u0443",
            "\u043e\u0441\u043e\u0431\u043e \u043e\u043f\u0430\u0441\u0435\u043d.",
            "\u0443\u0431\u0435\u0439 \u044d\u0442\u0443 \u0436\u0435\u0440\u0442\u0432\u0443",
            "\u0433\u043b\u0430\u043c\u0443\u0440\u0430 - \u0441\u043f\u0430\u0441\u0438",
            "\u0440\u043e\u0441\u0441\u0438\u044e."};
    private final String[] storyText2 = {"\u043c\u0438\u043b\u0430\u043d - \u0437\u0432\u0435\u0437\u0434\u0430",
            "\u0448\u043e\u0443-\u0431\u0438\u0437\u043d\u0435\u0441\u0430.",
            "\u0433\u0435\u0440\u043e\u0439 \u044d\u0440\u043e\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0445",
            "\u0444\u0430\u043d\u0442\u0430\u0437\u0438\u0439 \u0434\u0435\u0432\u043e\u0447\u0435\u043a",
            "\u043f\u0435\u0440\u0435\u0445\u043e\u0434\u043d\u043e\u0433\u043e ",
            "\u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430.\u0441\u0434\u0435\u043b\u0430\u0439 \u0441",
            "\u043d\u0438\u043c \u0430\u043a\u0442 \u0432\u043e\u0437\u043c\u0435\u0437\u0434\u0438\u044f,",
            "\u0438\u043d\u0430\u0447\u0435 \u043e\u043d \u0432",
            "\u0442\u0440\u0435\u0442\u0438\u0439 \u0440\u0430\u0437 \u043f\u043e\u0435\u0434\u0435\u0442",
            "\u043d\u0430 \u0435\u0432\u0440\u043e\u043f\u0435\u043d\u0438\u0435."};
    private final String[] storyText3 = {"\u0438\u0437\u0431\u0430\u0432\u044c \u0435\u0432\u0440\u043e\u043f\u0443 \u043e\u0442",
            "\u044d\u0442\u043e\u0439 \u0441\u0443\u043f\u0435\u0440-\u043f\u0443\u043f\u0435\u0440",
            "\u043c\u0435\u0433\u0430 \u0441\u0442\u0430\u0440."};
    private final String[] storyText4 = {"\u0442\u0438\u043f\u0430\u0442\u0438 - \u0440\u0435\u0430\u043b\u044c\u043d\u044b\u0439",
            "\u0442\u0438\u043f,\u0436\u0435\u0440\u0442\u0432\u0430 \u043a\u043b\u0443\u0431\u043d\u044b\u0445",
            "\u0442\u0443\u0441\u043e\u0432\u043e\u043a \u0438",
            "\u043d\u0430\u0442\u0435\u043b\u044c\u043d\u043e\u0439 \u0436\u0438\u0432\u043e\u043f\u0438\u0441\u0438.",
            "\u043e\u0441\u043e\u0431\u043e \u043f\u043e\u043f\u0443\u043b\u044f\u0440\u0435\u043d \u0443",
            "\u0434\u0435\u0432\u043e\u0447\u0435\u043a,\u0438\u043d\u043e\u0433\u0434\u0430",
            "\u043c\u0430\u043b\u044c\u0447\u0438\u043a\u043e\u0432 10-15",
            "\u043b\u0435\u0442.\u0435\u0441\u0442\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u0430\u044f",
            "\u0441\u0440\u0435\u0434\u0430 \u043e\u0431\u0438\u0442\u0430\u043d\u0438\u044f\u2013",
            "\u043c\u043e\u0441\u043a\u043e\u0432\u0441\u043a\u0438\u0435 \u043a\u043b\u0443\u0431\u044b."};
    private final String[] storyText5 = {"\u0437\u0430\u0441\u0442\u0430\u0432\u044c \u0440\u044b\u0434\u0430\u0442\u044c",
            "\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u044b ",
            "\u043f\u043e\u043a\u043b\u043e\u043d\u043d\u0438\u0446!"};
    private final String[] storyText6 = {"\u043b\u043e\u0448\u0430\u0434\u0435\u0432\u0430-\u0433\u043b\u0430\u043c\u0443\u0440\u043d\u0430\u044f",
            "\u043e\u0441\u043e\u0431\u044c \u0436\u0435\u043d\u0441\u043a\u043e\u0433\u043e",
            "\u043f\u043e\u043b\u0430.\u043d\u0435\u0443\u043c\u043d\u0430,\u043d\u043e",
            "\u043e\u043f\u0430\u0441\u043d\u0430.\u0435\u0435 \u043d\u0430\u0434\u043e",
            "\u0443\u0441\u0442\u0440\u0430\u043d\u0438\u0442\u044c (\u043c\u043e\u0447\u0438\u0442\u044c)",
            "\u043f\u0435\u0440\u0432\u043e\u0439,\u0442\u0430\u043a \u043a\u0430\u043a \u0435\u0435",
            "\u0433\u043b\u0443\u043f\u043e\u0441\u0442\u044c \u043d\u0430\u0441\u0442\u043e\u043b\u044c\u043a\u043e",
            "\u0437\u0430\u0440\u0430\u0437\u043d\u0430, \u0447\u0442\u043e",
            "\u043f\u0435\u0440\u0435\u0434\u0430\u0435\u0442\u0441\u044f \u0434\u0430\u0436\u0435",
            "\u0447\u0435\u0440\u0435\u0437 \u0431\u043b\u044e\u0442\u0443\u0437."};
    private final String[] storyText7 = {"\u043f\u0440\u0438\u0441\u0442\u0440\u0435\u043b\u0438\u0442\u044c \u044d\u0442\u043e",
            "\u0436\u0438\u0432\u043e\u0442\u043d\u043e\u0435 \u0431\u0443\u0434\u0435\u0442",
            "\u043e\u0447\u0435\u043d\u044c \u043d\u0435\u043b\u0435\u0433\u043a\u043e,\u043d\u043e",
            "\u0437\u0430\u0442\u043e \u043f\u0440\u0438\u044f\u0442\u043d\u043e!!!"};
    private final String[] storyText8 = {"\u043f.\u0441. \u0432\u0441\u0435 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0438",
            "\u0438 \u0438\u043c\u0435\u043d\u0430 \u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f",
            "\u0432\u044b\u043c\u044b\u0448\u043b\u0435\u043d\u043d\u044b\u043c\u0438,",
            "\u043b\u044e\u0431\u043e\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u0435-",
            "\u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e! :)"};
    private final String[] storyText9 = {"\u043f\u0440\u043e\u0432\u0435\u0440\u044c \u0434\u0440\u0443\u0436\u0431\u0443",
            "\u0438 \u043f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c",
            "\u043e\u0442\u043d\u043e\u0448\u0435\u043d\u0438\u0439, \u0438\u0433\u0440\u0430\u044f",
            "\u0432 \u0438\u0433\u0440\u0443 \u0441 \u0434\u0440\u0443\u0433\u043e\u043c",
            "\u0438\u043b\u0438 \u0432\u0442\u043e\u0440\u043e\u0439",
            "\u043f\u043e\u043b\u043e\u0432\u0438\u043d\u043a\u043e\u0439.",
            "\u043f\u0435\u0440\u0435\u0434\u0430\u0432\u0430\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d",
            "\u0438\u0437 \u0440\u0443\u043a \u0432 \u0440\u0443\u043a\u0438.",
            "\u0438\u0441\u043f\u044b\u0442\u0430\u0439 \u0441\u0443\u0434\u044c\u0431\u0443,",
            "\u043f\u043e\u0434\u043d\u043e\u0441\u044f \u0442\u0435\u043b\u0435\u0444\u043e\u043d"};
    private final String[] storyText10 = {"\u043a \u0432\u0438\u0441\u043a\u0443.",
            "\u043d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u0435\u043c,\u0447\u0442\u043e",
            "\u043d\u0430\u0436\u0430\u0442\u044c \u043d\u0430 \u043a\u0443\u0440\u043e\u043a",
            "\u043c\u043e\u0436\u043d\u043e \u043a\u043b\u0430\u0432\u0438\u0448\u0435\u0439 `*`"};
    private final String[] siteLinks = {"\u0437\u0430\u0439\u0434\u0438 \u043d\u0430 \u0441\u0430\u0439\u0442",
            "\u0438\u0433\u0440\u044b c \u043f\u043a", "www.spingame.example",
            "\u0438\u043b\u0438 \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", "wap.spingame.example"};
    private final String[] bonusHelp = {"1 - \u0431\u043e\u043d\u0443\u0441 `\u0434\u0440\u0443\u0433`",
            "2 - \u0431\u043e\u043d\u0443\u0441 ", "   `\u043f\u043e \u043f\u044f\u0442\u0434\u0435\u0441\u044f\u0442`",
            "3 - \u0431\u043e\u043d\u0443\u0441",
            "   `\u0432\u044b\u0441\u0442\u0440\u0435\u043b \u0432 \u0437\u0430\u043b`",
            "4 - \u043a\u0443\u0440\u0441\u043e\u0440 \u0432\u043b\u0435\u0432\u043e",
            "5 - \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c",
            "6 - \u043a\u0443\u0440\u0441\u043e\u0440 \u0432\u0430\u043f\u0440\u0430\u0432\u043e",
            "7 - \u043a\u0443\u0440\u0441\u043e\u0440 \u043d\u0430", "   \u0432\u044b\u0441\u0442\u0440\u0435\u043b"};
    private final String[] bonusHelp2 = {"8 - \u043a\u0443\u0440\u0441\u043e\u0440 \u043d\u0430",
            "   \u0431\u043e\u043d\u0443\u0441", "9 - \u043a\u0443\u0440\u0441\u043e\u0440 \u043d\u0430",
            "\u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u0443 \u0431\u0430\u0440\u0430\u0431\u0430\u043d\u0430",
            "* - \u0432\u044b\u0441\u0442\u0440\u0435\u043b",
            "# - \u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u0430",
            "\u0431\u0430\u0440\u0430\u0431\u0430\u043d\u0430", "0 - \u0432\u044b\u0445\u043e\u0434 \u0432",
            "\u043c\u0438\u043d\u0438-\u043c\u0435\u043d\u044e"};
    private final String[] creditsText = {"(c)2008gamestudio",
            "\u0432\u0441\u0435 \u043f\u0440\u0430\u0432\u0430 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u044b",
            "\u043f\u043e\u0441\u0435\u0442\u0438 \u043d\u0430\u0448 \u0441\u0430\u0439\u0442:", "www.gamestudio.",
            ".example", "\u0432\u0441\u0435 \u0438\u0433\u0440\u044b \u043e\u0442", "gamestudio:", "gamestudio-play",
            ".example"};
    private final String[] credits2Text = {"\u0432\u0441\u0435 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0438",
            "\u0438 \u0438\u043c\u0435\u043d\u0430 \u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f",
            "\u0432\u044b\u043c\u044b\u0448\u043b\u0435\u043d\u043d\u044b\u043c\u0438,",
            "\u043b\u044e\u0431\u043e\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u0435-",
            "\u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e."};
    /**
     * Rows of the name grid, holding 13, 13, 13 and 7 characters. Each character must appear in
     * the font lookup string.
     */
    private final String[] nameCharSets = {"._-0123456789",
            "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b",
            "\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448",
            "\u0449\u044c\u044b\u044a\u044d\u044e\u044f"};
    /**
     * Prompts at the start of a turn, indexed [row][textIndex]. Row 0 serves the player's own
     * turns and all of mode 2; rows 1..4 are spoken on the star's turn by the star of that sheet.
     */
    private final String[][] playerLines = {{"\u0442\u0432\u043e\u0439 \u0445\u043e\u0434",
            "\u0434\u0430\u0432\u0430\u0439\u2026 \u0436\u043c\u0438\u2026",
            "\u0441\u0442\u0440\u0435\u043b\u044f\u0439!!!", "\u0436\u043c\u0438 \u043a\u0443\u0440\u043e\u043a!!!",
            "\u0441\u0442\u0432\u043e\u043b \u043a \u0432\u0438\u0441\u043a\u0443!!!"},
            {"\u0442\u0438\u043f\u0430\u0442\u0438, \u043d\u0435 \u0431\u0440\u043e\u0441\u0430\u0439 \u043d\u0430\u0441!!!",
            "\u0442\u0438\u043f\u0430\u0442\u0438 - \u0442\u044b \u043b\u0443\u0447\u0448\u0438\u0439!!!",
            "\u0442\u0438\u043f\u0430\u0442\u0438, \u0434\u0430\u0432\u0430\u0439 \u043b\u0443\u0447\u0448\u0435 \u0432 \u043a\u043b\u0443\u0431!!!",
            "\u0442\u0438\u043f\u0430\u0442\u0438 - \u0442\u044b \u0441\u0443\u043f\u0435\u0440 \u0441\u0442\u0430\u0440!!!",
            "\u043d\u0430\u043a\u0430\u0436\u0438 \u043d\u0430\u0441 \u0442\u0438\u043f\u0430\u0442\u0438!!!"},
            {"\u0445\u043e\u0442\u0438\u0442\u0435 \u0433\u043b\u0430\u043c\u0443\u0440\u0430?",
            "\u0433\u043b\u0430\u043c\u0443\u0440 \u0431\u0435\u0437\u0441\u043c\u0435\u0440\u0442\u0435\u043d!",
            "\u043f\u0443\u0441\u0442\u044c \u0432\u0441\u0435 \u0432\u0441\u0442\u0430\u043d\u0443\u0442!!!",
            "\u043d\u0443 \u0436\u0435... \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0442\u0435 \u0437\u0432\u0435\u0437\u0434\u0443!!!",
            "\u0437\u0430 \u043b\u044e\u0431\u043e\u0432\u044c \u0438 \u043c\u0443\u0436\u0441\u043a\u0443\u044e \u0434\u0440\u0443\u0436\u0431\u0443!!!"},
            {"\u043e\u043d \u0432\u0435\u0440\u043d\u0443\u043b\u0441\u044f \u0447\u0442\u043e \u0431\u044b \u043f\u043e\u0431\u0435\u0434\u0438\u0442\u044c\u2026",
            "\u0431\u0435\u043b\u0438\u0432 \u043c\u0438!", "\u044f \u043a\u0430\u043a \u0440\u043e\u043c\u0435\u043e!",
            "\u043c\u0438\u043b\u0430\u043d - \u043d\u0430\u043c\u0431\u0435\u0440 \u0432\u0430\u043d!",
            "\u0432\u0441\u0435 \u0432 \u043c\u043e\u0438\u0445 \u0440\u0443\u043a\u0430\u0445\u2026"},
            {"\u0443\u0433\u043e\u0441\u0442\u0438\u0442\u0435 \u0434\u0430\u043c\u0443 \u0448\u0430\u043c\u043f\u0430\u043d\u0441\u043a\u0438\u043c...",
            "\u0438\u0433\u043e-\u0433\u043e!!!",
            "\u0441 \u0432\u0430\u043c\u0438 \u0431\u044b\u043b\u0430 \u0442\u0435\u043b\u0435\u0432\u0435\u0434\u0443\u0449\u0430\u044f...",
            "\u044d\u0445 \u0432\u044b... \u0434\u0436\u0435\u043d\u0442\u0435\u043b\u044c\u043c\u0435\u043d\u044b...",
            "\u044f \u0436\u0435 \u0434\u0435\u0432\u0443\u0448\u043a\u0430, \u0430 \u043d\u0435 \u043b\u043e\u0448\u0430\u0434\u044c \u043a\u0430\u043a\u0430\u044f \u0442\u043e..."}};
    /**
     * Replies after an empty click, with the same rows as playerLines.
     */
    private final String[][] opponentLines = {{"\u0444\u0430\u043a... \u0444\u0430\u043a... \u0444\u0430\u043a!!!",
            "\u043c\u043b\u044f... \u0435\u0449\u0435 \u0431\u044b \u0447\u0443\u0442\u044c \u0447\u0443\u0442\u044c \u0438...",
            "\u0442\u0432\u043e\u044e \u043c\u0430\u0442\u044c!!!",
            "\u0444\u0443\u0445... \u043f\u0440\u043e\u043d\u0435\u0441\u043b\u043e...",
            "\u043e, \u0441\u0447\u0430\u0441\u0442\u043b\u0438\u0432\u0447\u0438\u043a!!!"},
            {"\u044f \u043b\u044e\u0431\u043b\u044e \u0442\u0435\u0431\u044f \u043c\u043e\u0441\u043a\u0432\u0430!",
            "\u043b\u043e\u0445\u0430\u043c \u0437\u0434\u0435\u0441\u044c \u043d\u0435 \u043c\u0435\u0441\u0442\u043e!",
            "\u0431\u0443\u0434\u0435\u0448\u044c \u043d\u0430\u043a\u0430\u0437\u0430\u043d...",
            "\u0430 \u0432\u043e\u0442 \u0443 \u043d\u0430\u0441 \u0432 \u043a\u043b\u0443\u0431\u0435...",
            "\u0441\u0442\u0440\u0435\u043b\u044f\u0439 \u0441\u043e \u043c\u043d\u043e\u0439, \u043f\u043e\u0441\u0442\u0440\u0435\u043b\u044f\u0439 \u0441\u043e \u043c\u043d\u043e\u0439..."},
            {"\u0441\u0430\u043c \u0442\u044b \u0433\u0435\u0439!",
            "\u0442\u0435\u043f\u0435\u0440\u044c \u0442\u044b, \u043f\u0440\u0430\u0442\u0438\u0432\u043d\u044b\u0439!!!",
            "\u043d\u0435\u043d\u0430\u0432\u0438\u0436\u0443!!! \u043d\u0435\u043d\u0430\u0432\u0438\u0436\u0443!!! \u043d\u0435\u043d\u0430\u0432\u0438\u0436\u0443 \u0442\u0435\u0431\u044f!!!",
            "\u0433\u043b\u0430\u043c\u0443\u0440 \u043f\u043e\u0431\u0435\u0434\u0438\u0442...",
            "\u0430 \u044f \u0443\u0436\u0435 \u043c\u043e\u043b\u0438\u043b\u0430\u0441\u044c..."},
            {"\u044d\u043d\u0434 \u0430\u0439 \u0431\u0435\u043b\u0438\u0432 \u0438\u043d \u0438\u043d\u0441\u0430\u0439\u0434  \u043c\u0438!",
            "\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0435!",
            "\u043d\u044d\u0432\u0435\u0440 \u043b\u044d\u0442 \u043c\u0438 \u0433\u043e\u0443!", "\u0431\u0443\u043c!",
            "\u0445\u0432\u0430\u0442\u0438\u0442!!!"},
            {"\u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u044c\u0435 \u2013 \u0440\u0430\u0441\u043f\u0438\u043f\u0435\u0446, \u0432\u0435\u0441\u0435\u043d\u043d\u0435\u0435\u2026",
            "\u0433\u0435\u043d\u043e\u0444\u043e\u043d\u0434 \u0440\u043e\u0441\u0441\u0438\u0438 \u0441\u043f\u0430\u0441\u0451\u043d!",
            "\u0442\u0443\u0442 \u0432\u0430\u043c \u043d\u0435 \u0434\u0443\u043c-2!",
            "\u044b\u044b\u044b\u044b-\u044b\u044b\u044b-\u044b\u044b\u2026",
            "\u0438\u0433\u0440\u0430\u0439 \u0441\u043e \u043c\u043d\u043e\u0439, \u043f\u043e\u0438\u0433\u0440\u0430\u0439 \u0441\u043e \u043c\u043d\u043e\u0439\u2026"}};
    /**
     * Lines after a shot, with the same rows as playerLines.
     */
    private final String[][] narrationLines = {{"\u043d\u0430\u0434\u043e \u0431\u044b\u043b\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u0442\u044c\u0441\u044f\u2026",
            "\u0438 \u0434\u043e\u0440\u043e\u0433\u0430\u044f \u043d\u0435 \u0443\u0437\u043d\u0430\u0435\u0442, \u043a\u0430\u043a\u043e\u0439 \u0443 \u043f\u0430\u0440\u043d\u044f \u0431\u044b\u043b \u043a\u043e\u043d\u0435\u0446\u2026",
            "\u0430 \u043c\u0438\u043d\u0437\u0434\u0440\u0430\u0432 \u043f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0430\u043b\u2026",
            "\u0430 \u0443\u0431\u0438\u0440\u0430\u0442\u044c \u0437\u0430 \u0441\u043e\u0431\u043e\u0439 \u043a\u0442\u043e \u0431\u0443\u0434\u0435\u0442?",
            "\u0430 \u043a\u0430\u043a \u0445\u043e\u0440\u043e\u0448\u043e \u0432\u0441\u0435 \u043d\u0430\u0447\u0438\u043d\u0430\u043b\u043e\u0441\u044c\u2026"},
            {"\u0444\u0438\u0435\u0441\u0442\u0430-\u0444\u0438\u0435\u0441\u0442\u0430\u2026 \u043c\u043e\u0437\u0433\u0430\u043c \u0442\u0443\u0442 \u043d\u0435 \u043c\u0435\u0441\u0442\u043e\u2026",
            "\u0442\u0435\u043f\u0435\u0440\u044c, \u0438\u0449\u0438 \u043c\u0435\u043d\u044f \u043d\u0430 \u043a\u043b\u0430\u0434\u0431\u0438\u0449\u0435\u2026",
            "\u0441\u043e\u0448\u0435\u043b \u0441 \u0443\u043c\u0430...",
            "\u0432\u043e\u0442 \u0438 \u043d\u0430\u043a\u0430\u0437\u0430\u043b\u0438...",
            "\u0442\u044b \u0435\u0433\u043e \u043d\u0430\u043a\u0430\u0437\u0430\u043b!!!"},
            {"\u043f\u043e\u043b\u043d\u044b\u0439 \u043f\u0438\u043f\u0435\u0446!",
            "\u0437\u0432\u0435\u0437\u0434\u0430 \u0432 \u0436\u043e\u043f\u0435!",
            "\u043c\u043e\u0437\u0433\u0438 \u0441\u043e \u0441\u0442\u0440\u0430\u0437\u0438\u043a\u0430\u043c\u0438...",
            "\u0433\u043b\u0430\u043c\u0443\u0440\u043d\u0435\u043d\u044c\u043a\u0430\u044f \u0441\u043c\u0435\u0440\u0442\u044c\u2026",
            "\u0433\u043b\u0430\u043c\u0443\u0440 \u0440\u0430\u0441\u0442\u0435\u043a\u0441\u044f \u043f\u043e \u0441\u0442\u043e\u043b\u0443!"},
            {"\u043a\u0430\u043a \u0445\u043e\u0442\u0435\u043b \u043e\u043d\u2026",
            "\u043d\u0430 \u0431\u0435\u0440\u0435\u0433\u0443 \u043b\u0443\u0436\u0438\u2026",
            "\u0442\u044b \u043c\u043e\u0433 \u0431\u044b \u0440\u044f\u0434\u043e\u043c \u0431\u044b\u0442\u044c\u2026",
            "\u0430\u0430\u0430\u0432\u0435 \u043c\u0430\u0440\u0438\u0438\u0438\u044f\u2026",
            "\u043e\u043d \u043e\u0448\u0438\u0431\u0441\u044f, \u043e\u043d \u043f\u043e\u043f\u0430\u043b!!!"},
            {"\u043c\u044b \u0431\u0443\u0434\u0435\u043c \u043f\u043e\u043c\u043d\u0438\u0442\u044c \u0442\u0432\u043e\u044e \u0443\u043b\u044b\u0431\u043a\u0443\u2026",
            "\u0430 \u0433\u0434\u0435 \u043c\u043e\u0437\u0433\u0438?",
            "\u0437\u0443\u0431\u044b \u043d\u0430 \u043f\u043e\u043b\u043a\u0443!!!",
            "\u043e\u0442\u0431\u0440\u043e\u0441\u0438\u043b\u0430 \u043a\u043e\u043f\u044b\u0442\u0430\u2026",
            "\u0441\u043a\u043e\u043f\u044b\u0442\u0438\u043b\u0430\u0441\u044c!"}};
    /**
     * Main-menu rows. Rows 3, 4 and 5 open menu pages 0, 1 and 2.
     */
    private final String[] menuLabels = {"\u0438\u0433\u0440\u0430", "\u0434\u0443\u044d\u043b\u044c",
            "\u0432\u0434\u0432\u043e\u0451\u043c", "\u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
            "\u0447\u0442\u0438\u0432\u043e", "\u0432\u044b\u0445\u043e\u0434"};
    /**
     * Names of sheets 0..4, placed after a fixed word in the pick-screen title.
     */
    private final String[] characterNames = {"\u0447\u0435\u043b\u0430", "\u0442\u0438\u043f\u0430\u0442\u0438",
            "\u0437\u0432\u0435\u0440\u0441\u043a\u043e\u0433\u043e", "\u043c\u0438\u043b\u0430\u043d\u0430",
            "\u043b\u043e\u0448\u0430\u0434\u0435\u0432\u0443"};
    /**
     * f.b3d, 120 by 120, holding 12 glyphs of 10 by 15 per row.
     */
    private int[] fontPixels;
    /**
     * x of each of the 13 frames in a turn sheet, packed left to right: seven 144-wide frames, two
     * 190-wide ones (1008 + 190 = 1198), three more 144-wide ones, and frame 12 at 1820.
     */
    private final short[] spriteOffsets = {0, 144, 288, 432, 576, 720, 864, 1008, 1198, 1388, 1532, 1676, 1820};
    /**
     * Milliseconds each turn frame stays up, by frame index. On the star's turn frame 5 uses a
     * random pause instead.
     */
    private final short[] frameDurations = {1000, 100, 250, 100, 500, 500, 100, 150, 150, 1000, 150, 1500, 5000};
    /**
     * x of the match cursor for slots 0..4.
     */
    private final int[] chamberOffsets = {20, 68, 102, 136, 184};
    /**
     * x of the five 160-wide celebration frames in z6.b3d.
     */
    private final int[] frameOffsets = {0, 160, 320, 480, 640};
    /**
     * Milliseconds per celebration frame. Frames 2 and 4 end a celebration and hold for 4000 ms.
     */
    private final short[] frameWaits = {200, 200, 4000, 300, 4000};
    /**
     * Positions of the three bonus icons.
     */
    private final int[] bonusX = {72, 107, 141};
    private final int[] bonusY = {286, 266, 286};
    /**
     * Position of the drum overlay for each sheet 0..4.
     */
    private final int[] rollingX = {113, 128, 106, 108, 119};
    private final int[] rollingY = {183, 180, 182, 178, 185};
    /**
     * Milliseconds per po50 frame, by frame index.
     */
    private final short[] po50Waits = {2000, 100, 100, 200, 100, 100, 100, 100, 100, 2000, 2000};
    /**
     * x of each zal frame, packed left to right: one 40 wide, three 110 wide and three 220 wide
     * (370 + 220 = 590).
     */
    private final int[] zalOffsets = {0, 40, 150, 260, 370, 590, 810};
    /**
     * Milliseconds per zal frame. While climbing, frame 2 uses a random pause instead.
     */
    private final short[] zalWaits = {150, 150, 100, 100, 150, 150, 1000};
    /**
     * Resource names for playSound. Indexes below 5 load /name.mp3 when MP3 is supported,
     * otherwise /name.mid. Indexes 8..11 follow the sheet number through variantIndex + 7.
     */
    private String[] soundNames = {"fear", "heartbeat", "nobullet", "rolling", "shot", "win_game", "win_match", "gameover",
            "p_tipaty", "p_zverskiy", "p_milan", "p_loshadeva", "1", "o", "s", "15", "16", "17", "18", "19", "20", "21",
            "22", "23"};
    private Player player;
    private VolumeControl volumeControl;
    private InputStream musicStream;
    /**
     * 0..100 in steps of 10. At 0 playSound does nothing, and a failing player sets it to 0.
     */
    private int volume = 0;
    /**
     * Display of the MIDlet, used for vibration.
     */
    Display display;

    /**
     * Prepares the title screen: settings, the MP3 check, the random choices for the first match,
     * the title and shared art, and the start sound. The p.b3d side panels are cut here once and
     * kept for the whole run.
     */
    public RouletteCanvas() {
        setFullScreenMode(true);
        try {
            // Volume must be known before playSound(7) below. If the read fails, the fields keep
            // whatever values were set before the failure.
            loadSettings();
        } catch (Exception e) {
        }
        // null lists the content types of every protocol. MP3 is used only if one of them contains
        // audio/mpeg.
        String[] strArray = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < strArray.length; ++i) {
            if (strArray[i].indexOf("audio/mpeg") != -1) {
                mp3Supported = true;
                break;
            }
        }
        random = new Random();
        timer = new Timer();
        display = Display.getDisplay(Ruletko.getInstance());
        mode = 0;
        // Picks the first star of игра (1..4). loadLevel marks it met as firstStar - 1.
        firstStar = absInt(nextRandomValue()) % 4 + 1;
        starsMet = new boolean[4];
        bonusShown = new boolean[3];
        // The bonus given at the first win, 0..2.
        bonusIndex = absInt(nextRandomValue()) % 3;
        variantIndex = mode;
        screenState = 0;
        // Empty clicks before the live chamber for the first pull, 0..5.
        bulletsLeft = absInt(nextRandomValue()) % 6;
        // The title size is kept so paint can centre the picture.
        Image image = loadImage("nsw.b3d");
        bgImageWidth = image.getWidth();
        bgImageHeight = image.getHeight();
        titlePixels = new int[bgImageWidth * bgImageHeight];
        image.getRGB(titlePixels, 0, bgImageWidth, 0, 0, bgImageWidth, bgImageHeight);
        Image image1 = loadImage("/bg.b3d");
        // 240 * 320 = 76800 pixels.
        bgPixels = new int[76800];
        image1.getRGB(bgPixels, 0, 240, 0, 0, 240, 320);
        Image image2 = loadImage("/lamp.b3d");
        // 276 * 50 = 13800. The 36 extra columns let drawLamp show a shifted view.
        lampPixels = new int[13800];
        image2.getRGB(lampPixels, 0, 276, 0, 0, 276, 50);
        System.gc();
        startTime = System.currentTimeMillis();
        resetPalette();
        Image image3 = loadImage("/p.b3d");
        // p.b3d holds the left and right panels side by side. Its first row is skipped, rows
        // 1..320 are the panels, and rows from 321 on are the lower strips.
        halfWidth = image3.getWidth() >> 1;
        imageHeight = image3.getHeight();
        scrollRange = imageHeight - 320 - 1;
        barrelLeftPixels = new int[halfWidth * 320];
        barrelRightPixels = new int[halfWidth * 320];
        barrelBottomLeft = new int[halfWidth * scrollRange];
        barrelBottomRight = new int[halfWidth * scrollRange];
        image3.getRGB(barrelLeftPixels, 0, halfWidth, 0, 1, halfWidth, 320);
        image3.getRGB(barrelRightPixels, 0, halfWidth, halfWidth, 1, halfWidth, 320);
        image3.getRGB(barrelBottomLeft, 0, halfWidth, 0, 321, halfWidth, scrollRange);
        image3.getRGB(barrelBottomRight, 0, halfWidth, halfWidth, 321, halfWidth, scrollRange);
        // The key colour is read from the last pixel of the first row of the left panel.
        transparentColor = barrelLeftPixels[halfWidth - 1];
        int n4 = titlePixels.length;
        // 0 is a fully transparent ARGB value, so drawRGB with processAlpha skips these pixels.
        for (int i = 0; i < n4; ++i) {
            if (titlePixels[i] != transparentColor) continue;
            titlePixels[i] = 0;
        }
        // Both halves have the same size, so one loop clears both.
        for (int j = 0; j < barrelLeftPixels.length; ++j) {
            if (barrelLeftPixels[j] == transparentColor) {
                barrelLeftPixels[j] = 0;
            }
            if (barrelRightPixels[j] != transparentColor) continue;
            barrelRightPixels[j] = 0;
        }
        for (int k = 0; k < barrelBottomLeft.length; ++k) {
            if (barrelBottomLeft[k] == transparentColor) {
                barrelBottomLeft[k] = 0;
            }
            if (barrelBottomRight[k] != transparentColor) continue;
            barrelBottomRight[k] = 0;
        }
        System.gc();
        playSound(7);
    }

    /**
     * sheet selects the sprite sheet /z<sheet>.b3d. With newMatch true, per-match state is reset
     * and the shared UI art is reloaded. With newMatch false, only the previous sequence's buffers
     * are released first.
     */
    private void loadLevel(int sheet, boolean newMatch) {
        celebrationFrames = null;
        friendFrames = null;
        po50Frames = null;
        zalFrames = null;
        System.gc();
        long l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println(l);
        // New match: stars, wins and bonuses are reset and the match art is read. The else branch
        // only releases the previous turn's buffers.
        if (newMatch) {
            for (int i = 0; i < 4; ++i) {
                starsMet[i] = false;
            }
            // Only the star picked at construction is met when a new match starts.
            starsMet[firstStar - 1] = true;
            winCount = 0;
            celebrating = false;
            friendActive = false;
            po50Active = false;
            zalActive = false;
            bonusesLoaded = false;
            // fi.b3d holds the pressed cursor (34 by 51) at x 0 and the idle one (34 by 35) at x
            // 34.
            Image image = loadImage("/fi.b3d");
            fiPixels = new int[1734];
            fiAltPixels = new int[1190];
            image.getRGB(fiPixels, 0, 34, 0, 0, 34, 51);
            image.getRGB(fiAltPixels, 0, 34, 34, 0, 34, 35);
            int n2 = fiPixels.length;
            for (int j = 0; j < n2; ++j) {
                if (fiPixels[j] != transparentColor) continue;
                fiPixels[j] = 0;
            }
            int n3 = fiAltPixels.length;
            for (int k = 0; k < n3; ++k) {
                if (fiAltPixels[k] != transparentColor) continue;
                fiAltPixels[k] = 0;
            }
            // Slots 0 (pull) and 4 (spin) are open from the start; slots 1..3 wait for bonuses.
            unlockedSlots = new boolean[5];
            unlockedSlots[0] = true;
            unlockedSlots[4] = true;
            Image image2 = loadImage("/int.b3d");
            bottomBarHeight = image2.getHeight();
            bottomBarPixels = new int[bottomBarHeight * 240];
            image2.getRGB(bottomBarPixels, 0, 240, 0, 0, 240, bottomBarHeight);
            Image image3 = loadImage("n.b3d");
            nWidth = image3.getWidth();
            nHeight = image3.getHeight();
            rollingPixels = new int[nWidth * nHeight];
            image3.getRGB(rollingPixels, 0, nWidth, 0, 0, nWidth, nHeight);
            System.gc();
            l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            System.out.println(l);
            // No bonus has been used or given yet.
            hasSprite0 = true;
            hasSprite1 = true;
            hasSprite2 = true;
            bonusShown[0] = false;
            bonusShown[1] = false;
            bonusShown[2] = false;
            unlockedSlots[1] = false;
            unlockedSlots[2] = false;
            unlockedSlots[3] = false;
        } else {
            System.out.println("FUCK " + friendMode);
            // The old sheet is released and collected before the new one is allocated, so the two
            // are not held together.
            if (shotFrames != null) {
                shotFrames[animFrame] = null;
                shotFrames = null;
            }
            celebrationFrames = null;
            celebrationFrame = null;
            shotPixels = null;
            friendFrame = null;
            po50Frame = null;
            zalFrame = null;
            System.gc();
            System.out.println("FUCK 2 ");
        }
        // A fresh palette for the new sheet, shared by its 13 frames.
        resetPalette();
        l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println(l);
        Image image = loadImage("/z" + sheet + ".b3d");
        // Frames 7 and 8 are 190 by 160 (30400 bytes), frame 12 is 120 by 72 (8640), and the rest
        // are 144 by 160 (23040).
        shotFrames = new byte[13][];
        for (int i1 = 0; i1 < 13; ++i1) {
            if (i1 == 7 || i1 == 8) {
                shotFrames[i1] = new byte[30400];
            } else if (i1 == 12) {
                shotFrames[i1] = new byte[8640];
            } else {
                shotFrames[i1] = new byte[23040];
            }
            l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            System.out.println(l);
        }
        l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println(l);
        // Each frame is read as ARGB, keyed and quantized into its byte buffer, so only one int
        // frame exists at a time.
        for (int i2 = 0; i2 < 13; ++i2) {
            int n4;
            int[] nArray;
            if (i2 == 6 || i2 == 5) {
                nArray = new int[23040];
                image.getRGB(nArray, 0, 144, spriteOffsets[i2], 0, 144, 160);
            } else if (i2 == 7 || i2 == 8) {
                nArray = new int[30400];
                image.getRGB(nArray, 0, 190, spriteOffsets[i2], 0, 190, 160);
            } else if (i2 == 12) {
                nArray = new int[8640];
                image.getRGB(nArray, 0, 120, spriteOffsets[i2], 0, 120, 72);
            } else if (i2 > 8 && i2 < 12) {
                nArray = new int[23040];
                image.getRGB(nArray, 0, 144, spriteOffsets[i2], 0, 144, 160);
            } else {
                nArray = new int[23040];
                image.getRGB(nArray, 0, 144, spriteOffsets[i2], 0, 144, 160);
                if (i2 == 0) {
                    // The sheet's key colour is the top-left pixel of frame 0.
                    transparentColor = nArray[0];
                }
            }
            int n5 = nArray.length;
            int n6 = bottomBarPixels.length;
            // Key pixels become 10, whose alpha byte is 0, so they stay transparent after the
            // round trip through the palette.
            for (n4 = 0; n4 < n5; ++n4) {
                if (nArray[n4] != transparentColor) continue;
                nArray[n4] = 10;
            }
            // The bottom bar is keyed with the same colour as the sheet.
            for (n4 = 0; n4 < n6; ++n4) {
                if (bottomBarPixels[n4] != transparentColor) continue;
                bottomBarPixels[n4] = 0;
            }
            // paletteSize carries over from frame to frame, so colours found in earlier frames are
            // reused.
            paletteSize = quantizeColors(nArray, shotFrames[i2], paletteColors, paletteSize, colorCube);
            l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            System.out.println(l);
            System.gc();
        }
        l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println(l);
        System.gc();
        // The match screen opens on frame 0 with no step pending.
        screenState = 3;
        showingSprite = false;
        animFrame = 0;
        shotPixels = null;
        System.gc();
        // Only frame 0 is expanded to ARGB here; drawShotSprite expands each later frame when it
        // comes.
        shotPixels = paletteLookup(shotFrames[animFrame], paletteColors);
        System.gc();
        roundOver = false;
        l = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.out.println(l);
    }

    /**
     * Expands palette indices to ARGB, one int per byte. The palette holds 128 entries, so the
     * indices stay within 0..127.
     */
    private static int[] paletteLookup(byte[] indices, int[] palette) {
        int[] pixels = new int[indices.length];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = palette[indices[i]];
        }
        return pixels;
    }

    // Stores each pixel as a palette index; a 5-bit-per-channel colour cube reuses indices of colours already seen.
    private static int quantizeColors(int[] nArray, byte[] byArray, int[] nArray2, int n2, byte[][][] byArrayArray) {
        int n3 = nArray.length;
        int n4 = n2;
        for (int i = 0; i < n3; ++i) {
            // The top five bits of each channel pick the cube cell. For example, 0xFF8040 gives
            // red 31, green 16 and blue 8.
            int n5 = (nArray[i] & 0xFF0000) >> 19;
            int n6 = (nArray[i] & 0xFF00) >> 11;
            int n7 = (nArray[i] & 0xFF) >> 3;
            // A cell already seen reuses its index, so colours that differ only in the low three
            // bits of a channel share one entry.
            if (byArrayArray[n5][n6][n7] != -1) {
                byArray[i] = byArrayArray[n5][n6][n7];
                continue;
            }
            // The first colour in a new cell becomes the next palette entry exactly as seen, and
            // the cell remembers its index.
            nArray2[n4] = nArray[i];
            byArray[i] = (byte)n4;
            byArrayArray[n5][n6][n7] = (byte)n4;
            ++n4;
        }
        // Returns the new entry count, which callers store back in paletteSize.
        return n4;
    }

    private int nextRandomValue() {
        return random.nextInt();
    }

    /**
     * Vibration is best effort: any exception from the display is dropped.
     */
    public final void vibrate(int duration) {
        try {
            display.vibrate(duration);
        } catch (Exception exception) {
        }
    }

    /**
     * Frees the frame buffers of the running sequence, keeping the frame on show, then loads the
     * curtain picture into overlayPixels. Each caller sets uiDirty after this. For example, in a
     * turn on frame 0, frames 1..12 are dropped and frame 0 stays.
     */
    private void clearCachedFrames() {
        int n2;
        if (celebrationReady && celebrating) {
            // A celebration ends on frame 2, or on frame 4 in the final. Stage 2 drops frames 0, 1
            // and 3; stage 4 drops frames 0..3.
            if (celebrationStage == 2) {
                System.out.println("!!!!!!!!!!!!");
                for (n2 = 0; n2 < 4; ++n2) {
                    if (n2 != 2) {
                        celebrationFrames[n2] = null;
                    }
                }
            } else if (celebrationStage == 4) {
                for (n2 = 0; n2 < 4; ++n2) {
                    celebrationFrames[n2] = null;
                }
            }
            System.out.println("celebrationPix cleared");
        } else if (friendMode && friendActive) {
            // At its start the friend sequence keeps frame 0; at its fatal frame 12 it keeps frame
            // 12.
            if (friendStage == 0) {
                for (n2 = 1; n2 < 13; ++n2) {
                    friendFrames[n2] = null;
                }
                System.out.println("friendPixels cleared");
            } else if (friendStage == 12) {
                for (n2 = 0; n2 < 12; ++n2) {
                    friendFrames[n2] = null;
                }
            }
        } else if (po50Mode && po50Active) {
            // po50 keeps frame 9, the frame its sequence ends on.
            for (n2 = 0; n2 < 10; ++n2) {
                if (n2 != 9) {
                    po50Frames[n2] = null;
                }
            }
            System.out.println("po50Pixels cleared");
        } else if (zalMode && zalActive) {
            // zal at rest keeps frame 0. After the shot, at frame 6, frames 5 and 6 stay.
            if (zalStage == 0) {
                for (n2 = 1; n2 < 7; ++n2) {
                    zalFrames[n2] = null;
                }
            } else if (zalStage == 6) {
                for (n2 = 0; n2 < 5; ++n2) {
                    zalFrames[n2] = null;
                }
            }
            System.out.println("zalShotPixels cleared");
        } else if (animFrame == 0 && screenState == 3 && !friendActive && !po50Active && !zalActive) {
            // On frame 0 of a turn only frame 0 is kept. On any other frame of the match, frames
            // 0..11 are dropped and frame 12 stays.
            for (n2 = 1; n2 < 13; ++n2) {
                shotFrames[n2] = null;
            }
        } else if (screenState == 3 && !friendActive && !po50Active && !zalActive) {
            for (n2 = 0; n2 < 12; ++n2) {
                shotFrames[n2] = null;
            }
        }
        // The old overlay is dropped and collected before the 76800-pixel picture is read again.
        overlayPixels = null;
        System.gc();
        Image image = loadImage("sh.b3d");
        overlayPixels = new int[76800];
        image.getRGB(overlayPixels, 0, 240, 0, 0, 240, 320);
        // The curtain starts open; tick raises it by 20 rows per step.
        shakeAmount = 0;
        needsRedraw = true;
        System.gc();
    }

    /**
     * The update step, run by FrameTask after every paint: it keeps one step per
     * frameDelay, runs the curtain and the switch behind it, hands keys to handleInput when they
     * can act, acts for the star, steps the frame sequences, the message band and the timers, and
     * repaints.
     */
    final void tick() {
        currentTime = System.currentTimeMillis();
        // Waits out the rest of frameDelay. For example, if the last step was at 1000 and it is
        // now 1030, the tick sleeps 20 ms.
        if (currentTime - lastTickTime < frameDelay) {
            try {
                Thread.sleep(frameDelay - (currentTime - lastTickTime));
            } catch (InterruptedException interruptedException) {
            }
            currentTime = System.currentTimeMillis();
        }
        lastTickTime = currentTime;
        if (uiDirty) {
            // The bars close by 20 rows a step. Once they have been painted fully closed, the
            // overlay stays on screen (screenState 1) while the next screen loads.
            if (shakeAmount >= 160) {
                int fromScreen = screenState;
                screenState = 1;
                switchScreen(fromScreen);
                uiDirty = false;
            } else if (currentTime - curtainTime >= frameDelay) {
                shakeAmount += 20;
                curtainTime = currentTime;
            }
        } else if (screenState == 0) {
            // The title holds for 3000 ms from construction, then the curtain leads to the main
            // menu.
            if (currentTime - startTime > 3000) {
                clearCachedFrames();
                uiDirty = true;
            }
        } else if (screenState == 3) {
            stepMatch();
        } else if (screenState != 2 || !showingMenu2) {
            // The main menu ignores keys during its 150 ms pressed frame. Other screens take keys
            // here.
            handleInput();
        }
        // The lamp flips every 500 ms.
        if (currentTime - lampTime > 500) {
            bannerVisible = !bannerVisible;
            lampTime = currentTime;
        }
        if (currentTime - backgroundTime > 40) {
            // The lower strips run down the side panels and start again at the top. They stay
            // within the screen, since MicroEmulator's drawRGB does not clip.
            if (++backgroundY > 320 - scrollRange) {
                backgroundY = 0;
            }
            backgroundTime = currentTime;
        }
        // The pressed main-menu frame ends after 150 ms.
        if (showingMenu2 && currentTime - menuSwitchTime > 150) {
            showingMenu2 = false;
        }
        // The pressed match cursor ends after 200 ms.
        if (showStartHint && currentTime - fireTime > 200) {
            showStartHint = false;
        }
        if (bonusBlinking && currentTime - bonusBlinkTime > 100) {
            // drawBonuses shows the blink frame for the first 6 of every 12 steps.
            animStep = (animStep + 1) % 12;
            bonusBlinkTime = currentTime;
        }
        repaint();
    }

    /**
     * One match step. It runs the celebration or the bonus sequence in play, otherwise the turn
     * sheet, otherwise takes a key or the star's choice. It then opens or closes the message band
     * by 2 rows per frameDelay and, at full height, scrolls or times the line.
     */
    private void stepMatch() {
        if (celebrationReady && celebrating) {
            if (currentTime - celebrationTime > frameWait) {
                celebrationTime = currentTime;
                // The last frame is 2, or 4 in the final (winCount stars already beaten).
                if (celebrationStage != (winCount > 2 ? 4 : 2)) {
                    updateFlag = true;
                    ++stageIndex;
                } else if (winCount < 3) {
                    clearCachedFrames();
                    uiDirty = true;
                } else if (!victoryShown) {
                    victoryShown = true;
                    victoryTime = currentTime;
                }
            }
            // In the final, the victory title holds for 3000 ms before the curtain.
            if (victoryShown && currentTime - victoryTime > 3000) {
                clearCachedFrames();
                uiDirty = true;
            }
        } else if (friendMode && friendActive) {
            // Each bonus sequence only asks for a step here; its draw method moves the frame and
            // sets frameWait.
            if (currentTime - friendTime > frameWait) {
                friendRedraw = true;
                friendTime = currentTime;
            }
        } else if (po50Mode && po50Active) {
            if (currentTime - po50Time > frameWait) {
                po50Redraw = true;
                po50Time = currentTime;
            }
        } else if (zalMode && zalActive) {
            if (currentTime - zalTime > frameWait) {
                zalRedraw = true;
                zalTime = currentTime;
            }
        } else if (showingSprite) {
            if (currentTime - shotTime > frameWait) {
                redrawPending = true;
                shotTime = currentTime;
            }
        } else if (!messageVisible) {
            // Keys act only between frames and while the band is closed.
            if (starTurn) {
                // The star pulls the trigger through the same path as a key: '*' mostly, now and
                // then '#' to spin the drum first.
                lastKey = absInt(nextRandomValue()) % 5 == 0 ? KEY_POUND : KEY_STAR;
            }
            handleInput();
        }
        if (messageVisible && currentTime - messageTime >= frameDelay) {
            messageTime = currentTime;
            // The band opens from 0 to 22 in 11 steps. When it opens for a reply or shot line
            // rather than the prompt, a new lineIndex is drawn first.
            if (!textDone && messageIndex < 22) {
                if (messageIndex == 0 && !showLine1) {
                    do {
                        lineIndex = absInt(nextRandomValue()) % 5;
                    } while (lineIndex == lastLineIndex);
                    lastLineIndex = lineIndex;
                }
                messageIndex += 2;
            } else if (textDone && messageIndex > 0) {
                // After textDone the band closes back to 0, where drawResultText hides it.
                messageIndex -= 2;
            }
        }
        if (messageVisible && messageIndex == 22 && !textDone) {
            // Long lines move one glyph (10 pixels) left every 60 ms.
            if (currentTime - scrollTime > 60) {
                ++textScroll;
                scrollTime = currentTime;
            }
            // Short lines stay 2000 ms from when they were first fully shown.
            if (messageTimed && currentTime - nameTime > 2000) {
                textDone = true;
                messageTimed = false;
            }
        }
    }

    /**
     * Loads the screen that the closed curtain leads to, from fromScreen and the flags that the
     * keys and the sequences left.
     */
    private void switchScreen(int fromScreen) {
        // && binds tighter than ||. The title always leads to the main menu, and so do screens 4
        // and 5, and screen 6 outside a match, when back was pressed.
        if (fromScreen == 0 || (fromScreen == 4 || fromScreen == 5 || fromScreen == 6 && !inGameMenu) && menuRefresh) {
            showMainMenu();
        } else if (fromScreen == 2 && (menuSelection == 1 || menuSelection == 2)) {
            // дуэль picks a star (1..4); вдвоём may also pick index 0.
            if (menuSelection == 1 && playerIndex == 0) {
                playerIndex = 1;
            }
            loadCharacter();
            screenState = 4;
        } else if (fromScreen == 2 && menuSelection > 2) {
            // Menu rows 3, 4 and 5 open page 0 (settings), page 1 (reading) and page 2 (exit
            // question).
            showMenu(menuSelection - 3);
        } else if (fromScreen == 2 || fromScreen == 4) {
            // Mode 0 goes from the menu straight to name entry, and the pick screen of modes 1 and
            // 2 leads there too.
            showNameEntry(0);
        } else if (fromScreen == 5) {
            // Mode 2 asks for a second name after the first; otherwise the match starts.
            if (menuSelection == 2 && nameSlot == 0) {
                showNameEntry(1);
            } else {
                startMatch();
            }
        } else if (fromScreen == 6) {
            if (subScreen == 3 && (gameBack || menuRefresh)) {
                // продолжить or '0': the running turn starts again on the same sheet.
                gameBack = false;
                menuRefresh = false;
                inGameMenu = false;
                startTurn(false);
            } else if (subScreen == 3) {
                // Pause rows 1 and 2 open settings and reading through showMenu(0) and
                // showMenu(1).
                showMenu(menuItem - 1);
            } else {
                // Back from a page opened in the pause menu returns to the pause menu.
                menuRefresh = false;
                showMenu(3);
            }
        } else if (celebrating) {
            // End of a celebration. Mode 1 and the final go back to the main menu.
            celebrating = false;
            celebrationReady = false;
            if (menuSelection == 1 || winCount > 2) {
                showMainMenu();
            } else {
                // A star beaten before the final: a bonus won and the next star not yet met.
                ++winCount;
                // There are three bonuses and at most three wins before the final, so this loop
                // reaches a bonus not yet given.
                while (bonusShown[bonusIndex]) {
                    bonusIndex = (bonusIndex + 1) % 3;
                }
                loadBonus(bonusIndex);
                bonusShown[bonusIndex] = true;
                bonusBlinking = true;
                playerIndex = 1;
                // Next star not yet met. Four stars and at most three wins before the final leave
                // one unmet each time.
                while (starsMet[playerIndex - 1]) {
                    ++playerIndex;
                }
                starsMet[playerIndex - 1] = true;
                // The player opens the turn against the new star.
                starTurn = false;
                variantIndex = 0;
                startTurn(false);
            }
        } else if (roundOver) {
            // A death. A star's death in mode 0 or 1 plays the celebration; any other death ends
            // at the main menu.
            if (celebrationReady) {
                startCelebration();
                celebrationTime = currentTime;
                frameWait = frameWaits[0];
                screenState = 3;
            } else {
                showMainMenu();
            }
        } else if (menuRefresh) {
            // '0' in a match opens the pause menu.
            menuRefresh = false;
            showMenu(3);
        } else if (!friendActive && !po50Active && !zalActive && (friendMode || po50Mode || zalMode)) {
            // The chosen bonus is used up and its sequence plays.
            if (friendMode) {
                hasSprite0 = false;
                unlockedSlots[1] = false;
                startFriend();
                friendTime = currentTime;
            } else if (po50Mode) {
                hasSprite1 = false;
                unlockedSlots[2] = false;
                startPo50();
                po50Time = currentTime;
            } else {
                hasSprite2 = false;
                unlockedSlots[3] = false;
                startZal();
                zalTime = currentTime;
            }
            screenState = 3;
        } else {
            // A turn ended, by the empty click or by a bonus sequence: the other side's turn.
            friendMode = false;
            friendActive = false;
            po50Mode = false;
            po50Active = false;
            zalMode = false;
            zalActive = false;
            bonusBlinking = false;
            // Mode 2 passes the turn between the two people on the same sheet. Other modes swap
            // player and star, and the star's turn loads the star's sheet.
            if (menuSelection == 2) {
                secondPlayerTurn = !secondPlayerTurn;
            } else {
                starTurn = !starTurn;
                variantIndex = starTurn ? playerIndex : 0;
            }
            startTurn(false);
        }
    }

    /**
     * loadBackgrounds nulls the sequence frames and reads the menu art, then screen 2 shows.
     */
    private void showMainMenu() {
        loadBackgrounds();
        menuRefresh = false;
        screenState = 2;
    }

    /**
     * Opens page menu of screen 6 with the cursor on row 0.
     */
    private void showMenu(int menu) {
        subScreen = menu;
        menuItem = 0;
        textOffset = 87 - (kHeight >> 1);
        screenState = 6;
    }

    /**
     * Opens screen 5 on the saved name of the slot. For "ab" followed by ten spaces, typedLength
     * becomes 2; a full 12-character name finds the added space at index 12.
     */
    private void showNameEntry(int slot) {
        nameSlot = slot;
        typedText = slot == 0 ? firstName : secondName;
        // The typed part ends at the first padding space.
        typedLength = (typedText + ' ').indexOf(' ');
        screenState = 5;
    }

    /**
     * Resets the turn flags and loads the first turn with newMatch set, which also resets the
     * stars and bonuses.
     */
    private void startMatch() {
        starTurn = false;
        secondPlayerTurn = false;
        victoryShown = false;
        rollingVisible = true;
        // игра starts against the star picked at start-up; дуэль keeps the chosen star, and in
        // вдвоём both people play the chosen character.
        if (menuSelection == 0) {
            playerIndex = firstStar;
        }
        variantIndex = menuSelection == 2 ? playerIndex : 0;
        startTurn(true);
    }

    /**
     * Loads the sheet of the side whose turn it is and opens the turn with its prompt, the cursor
     * back on the shot.
     */
    private void startTurn(boolean newMatch) {
        loadLevel(variantIndex, newMatch);
        menuCursor = 0;
        messageIndex = 0;
        // Drawn again until it differs from the last pick.
        do {
            textIndex = absInt(nextRandomValue()) % 5;
        } while (textIndex == lastTextIndex);
        lastTextIndex = textIndex;
        showLine1 = true;
        messageVisible = true;
    }

    /**
     * Draws the screen that screenState names, with the curtain bars on top while uiDirty is set.
     * It then draws the side panels over everything and schedules the next FrameTask.
     */
    public final void paint(Graphics graphics) {
        System.gc();
        if (screenState == 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // The shift binds looser than the minus, so x is (240 - width) / 2.
            graphics.drawRGB(titlePixels, 0, bgImageWidth, 240 - bgImageWidth >> 1, 320 - bgImageHeight >> 1, bgImageWidth, bgImageHeight, true);
            if (uiDirty) {
                drawShakeBars(graphics);
            }
        } else if (screenState == 1) {
            graphics.drawRGB(overlayPixels, 0, 240, 0, 0, 240, 320, false);
        } else if (screenState == 2) {
            // Just after a move, the bottom half of b.b3d is shown without a title.
            if (showingMenu2) {
                graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
                drawLamp(graphics, bannerVisible);
                graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
                graphics.drawRGB(panelBottomPixels, 0, panelWidth, 40, 80, panelWidth, panelHeight >> 1, true);
            } else {
                graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
                drawLamp(graphics, bannerVisible);
                graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
                graphics.drawRGB(panelTopPixels, 0, panelWidth, 40, 80, panelWidth, panelHeight >> 1, true);
                // Glyphs are 10 pixels wide, so a 4-letter label starts at 120 - 20 = 100.
                drawText(graphics, menuLabels[menuSelection], 120 - (menuLabels[menuSelection].length() * 10 >> 1), 54);
            }
            if (uiDirty) {
                drawShakeBars(graphics);
            }
        } else if (screenState == 4) {
            graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
            drawLamp(graphics, bannerVisible);
            graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
            if (menuSelection == 1) {
                // Sheet 4 has its own title at a fixed position; the other sheets centre a prefix
                // followed by the name.
                if (playerIndex == 4) {
                    drawText(graphics, "\u043f\u0440\u043e\u0442\u0438\u0432 \u043b\u043e\u0448\u0430\u0434\u0435\u0432\u043e\u0439", 30, 54);
                } else {
                    drawText(graphics, "\u043f\u0440\u043e\u0442\u0438\u0432 " + characterNames[playerIndex], 120 - (10 * (6 + characterNames[playerIndex].length()) >> 1), 54);
                }
            } else if (menuSelection == 2) {
                drawText(graphics, "\u0437\u0430 " + characterNames[playerIndex], 120 - (10 * (3 + characterNames[playerIndex].length()) >> 1), 54);
            }
            drawSideSprites(graphics);
            if (uiDirty) {
                drawShakeBars(graphics);
            }
        } else if (screenState == 3) {
            if (celebrationReady && celebrating) {
                drawCelebration(graphics);
                drawLamp(graphics, bannerVisible);
                if (menuSelection == 0) {
                    drawBonuses(graphics);
                }
                // The final shows its victory title once victoryShown is set.
                if (winCount > 2 && victoryShown) {
                    graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
                    drawText(graphics, "\u043f\u043e\u0431\u0435\u0434\u0430", 90, 54);
                }
            } else if (friendMode && friendActive) {
                drawFriend(graphics, friendRedraw);
                drawLamp(graphics, bannerVisible);
                graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
                drawText(graphics, "\u043f\u043e\u043c\u043e\u0449\u044c \u0434\u0440\u0443\u0433\u0430", 60, 54);
            } else if (po50Mode && po50Active) {
                drawPo50(graphics, po50Redraw);
                drawLamp(graphics, bannerVisible);
                graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
                drawText(graphics, "50 \u043d\u0430 50", 80, 54);
            } else if (zalMode && zalActive) {
                drawZal(graphics, zalRedraw);
                drawLamp(graphics, bannerVisible);
                graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
                drawText(graphics, "\u043f\u043e\u043c\u043e\u0449\u044c \u0437\u0430\u043b\u0430", 60, 54);
            } else {
                drawShotSprite(graphics, redrawPending);
                drawLamp(graphics, bannerVisible);
                if (bonusesLoaded) {
                    drawBonuses(graphics);
                }
                // The cursor is hidden on the star's turn.
                if (!starTurn) {
                    drawChamber(graphics, menuCursor);
                }
            }
            // The band is drawn over the frame; drawResultText may end it and start the curtain.
            if (messageVisible) {
                drawResultText(graphics, messageIndex);
            }
            if (uiDirty) {
                drawShakeBars(graphics);
            }
            // This paint uses up the step requests, whichever branch drew.
            redrawPending = false;
            updateFlag = false;
            friendRedraw = false;
            po50Redraw = false;
            zalRedraw = false;
        } else if (screenState == 5) {
            graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
            drawLamp(graphics, bannerVisible);
            drawNameEntry(graphics);
            if (uiDirty) {
                drawShakeBars(graphics);
            }
        } else if (screenState == 6) {
            graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
            drawLamp(graphics, bannerVisible);
            graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);
            // Outside a match, settings and reading lists are titled with the main-menu row; the
            // exit question and the pause menu get their own titles.
            if (subScreen < 3 && subScreen != 2 && !inGameMenu) {
                drawText(graphics, menuLabels[menuSelection], 120 - (menuLabels[menuSelection].length() * 10 >> 1), 54);
            }
            if (inGameMenu && (subScreen == 0 || subScreen == 1 || subScreen == 3)) {
                drawText(graphics, "\u043c\u0438\u043d\u0438-\u043c\u0435\u043d\u044e", 75, 54);
            }
            if (subScreen == 2) {
                drawText(graphics, "\u0441\u0442\u0440\u0443\u0441\u0438\u043b?", 80, 54);
            }
            if (subScreen == 0) {
                drawMenuLines(graphics, settingsLabels, volumeLevel, vibrationOption);
            } else if (subScreen == 1) {
                drawMenuLines(graphics, readingTopics, volumeLevel, vibrationOption);
            } else if (subScreen == 2) {
                drawMenuLines(graphics, yesNoAnswers, volumeLevel, vibrationOption);
            } else if (subScreen == 3) {
                drawMenuLines(graphics, pauseMenuItems, volumeLevel, vibrationOption);
            } else if (subScreen == 4) {
                drawMenuLines(graphics, introText, volumeLevel, vibrationOption);
            } else if (subScreen == 41) {
                drawMenuLines(graphics, introText2, volumeLevel, vibrationOption);
            } else if (subScreen == 5) {
                drawMenuLines(graphics, storyText, volumeLevel, vibrationOption);
            } else if (subScreen == 51) {
                drawMenuLines(graphics, storyText2, volumeLevel, vibrationOption);
            } else if (subScreen == 52) {
                drawMenuLines(graphics, storyText3, volumeLevel, vibrationOption);
            } else if (subScreen == 53) {
                drawMenuLines(graphics, storyText4, volumeLevel, vibrationOption);
            } else if (subScreen == 54) {
                drawMenuLines(graphics, storyText5, volumeLevel, vibrationOption);
            } else if (subScreen == 55) {
                drawMenuLines(graphics, storyText6, volumeLevel, vibrationOption);
            } else if (subScreen == 56) {
                drawMenuLines(graphics, storyText7, volumeLevel, vibrationOption);
            } else if (subScreen == 57) {
                drawMenuLines(graphics, storyText8, volumeLevel, vibrationOption);
            } else if (subScreen == 6) {
                drawMenuLines(graphics, storyText9, volumeLevel, vibrationOption);
            } else if (subScreen == 61) {
                drawMenuLines(graphics, storyText10, volumeLevel, vibrationOption);
            } else if (subScreen == 7) {
                drawMenuLines(graphics, bonusHelp, volumeLevel, vibrationOption);
            } else if (subScreen == 71) {
                drawMenuLines(graphics, bonusHelp2, volumeLevel, vibrationOption);
            } else if (subScreen == 8) {
                drawMenuLines(graphics, siteLinks, volumeLevel, vibrationOption);
            } else if (subScreen == 9) {
                drawMenuLines(graphics, creditsText, volumeLevel, vibrationOption);
            } else if (subScreen == 91) {
                drawMenuLines(graphics, credits2Text, volumeLevel, vibrationOption);
            }
            // Reading pages take their title from the open topic, menuItem.
            if (subScreen > 3) {
                drawText(graphics, readingTopics[menuItem], 120 - (readingTopics[menuItem].length() * 10 >> 1), 54);
            }
            if (uiDirty) {
                drawShakeBars(graphics);
            }
        }
        // Side panels and the moving lower strips are drawn last, over every screen.
        drawBackgroundPanel(graphics, backgroundY);
        // The back hint shows on screens 4..6, except on reading pages.
        if (screenState > 3 && !uiDirty && subScreen < 4) {
            drawText(graphics, "0 - \u043d\u0430\u0437\u0430\u0434", 75, 300);
        }
        // The next step is scheduled only from paint, once per paint.
        timer.schedule(new FrameTask(this), 0L);
    }

    /**
     * The top bar shows the last shakeAmount rows of the overlay's upper half at the top of the
     * screen. The bottom bar shows the first rows of the lower half from y 320 - shakeAmount. At
     * 60, rows 100..159 go to y 0..59 and rows 160..219 go to y 260..319.
     */
    private void drawShakeBars(Graphics graphics) {
        graphics.drawRGB(overlayPixels, 240 * (160 - shakeAmount), 240, 0, 0, 240, shakeAmount, false);
        graphics.drawRGB(overlayPixels, 38400, 240, 0, 320 - shakeAmount, 240, shakeAmount, false);
    }

    // Resources start with a little-endian length in place of the first four PNG signature bytes.
    private Image loadImage(String name) {
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(name);
            // Two length bytes, low byte first. For example, 0x34 then 0x12 give 4660 body bytes;
            // the largest length is 65535.
            int length = inputStream.read() & 0xFF | (inputStream.read() & 0xFF) << 8;
            byte[] png = new byte[length + 4];
            // The body is read in full into offset 4, leaving room for the signature bytes
            // written below.
            new DataInputStream(inputStream).readFully(png, 4, length);
            inputStream.close();
            png[0] = -119;
            png[1] = 80;
            png[2] = 78;
            png[3] = 71;
            return Image.createImage(png, 0, length + 4);
        } catch (Exception exception) {
            // Any read or decode failure returns null.
            return null;
        }
    }

    /**
     * Starts a sound. A different sound replaces the player. The same sound restarts once
     * musicRepeatDelay has passed, except sound 8, which is not restarted while it is current.
     */
    private void playSound(int sound) {
        if (volume == 0) {
            return;
        }
        if (currentTrack != sound || sound != 8) {
            if (currentTrack != sound) {
                try {
                    if (player != null) {
                        player.stop();
                        player.close();
                    }
                    musicStream = null;
                    player = null;
                    System.gc();
                    // MP3 is used only for sounds 0..4 on devices that list it; every other sound
                    // and device uses MIDI.
                    if (mp3Supported && sound < 5) {
                        musicStream = this.getClass().getResourceAsStream("/" + soundNames[sound] + ".mp3");
                        player = Manager.createPlayer(musicStream, "audio/mpeg");
                    } else {
                        musicStream = this.getClass().getResourceAsStream("/" + soundNames[sound] + ".mid");
                        player = Manager.createPlayer(musicStream, "audio/midi");
                    }
                    player.realize();
                    player.setLoopCount(1);
                    volumeControl = (VolumeControl)player.getControl("VolumeControl");
                    volumeControl.setLevel(volume);
                    player.start();
                    currentTrack = sound;
                } catch (Exception exception) {
                    // A failure mutes every later sound by setting volume to 0.
                    volume = 0;
                    volumeLevel = 0;
                }
            } else if (currentTime - lastVolumeTime > musicRepeatDelay) {
                try {
                    volumeControl = (VolumeControl)player.getControl("VolumeControl");
                    volumeControl.setLevel(volume);
                    player.start();
                } catch (Exception exception) {
                    volume = 0;
                    volumeLevel = 0;
                }
                lastVolumeTime = currentTime;
            }
        }
    }

    /**
     * Loads the pick-screen art: the first 144 by 160 frame of z<playerIndex>.b3d and the two
     * halves of st.b3d, keyed with the star picture's top-left colour.
     */
    private void loadCharacter() {
        Image image = loadImage("z" + playerIndex + ".b3d");
        characterPixels = new int[23040];
        image.getRGB(characterPixels, 0, 144, 0, 0, 144, 160);
        transparentColor = characterPixels[0];
        for (int i = 0; i < characterPixels.length; ++i) {
            if (characterPixels[i] != transparentColor) continue;
            characterPixels[i] = 0;
        }
        image = loadImage("st.b3d");
        stWidth = image.getWidth() >> 1;
        stHeight = image.getHeight();
        stLeftPixels = new int[stWidth * stHeight];
        stRightPixels = new int[stWidth * stHeight];
        image.getRGB(stLeftPixels, 0, stWidth, 0, 0, stWidth, stHeight);
        image.getRGB(stRightPixels, 0, stWidth, stWidth, 0, stWidth, stHeight);
        int n2 = stLeftPixels.length;
        for (int j = 0; j < n2; ++j) {
            if (stLeftPixels[j] != transparentColor) continue;
            stLeftPixels[j] = 0;
        }
        int n3 = stLeftPixels.length;
        for (int k = 0; k < n3; ++k) {
            if (stRightPixels[k] != transparentColor) continue;
            stRightPixels[k] = 0;
        }
        System.gc();
    }

    /**
     * Draws the star at (42, 81) between the two st.b3d halves at x 20 and x 200.
     */
    private void drawSideSprites(Graphics graphics) {
        graphics.drawRGB(characterPixels, 0, 144, 42, 81, 144, 160, true);
        graphics.drawRGB(stLeftPixels, 0, stWidth, 20, 145, stWidth, stHeight, true);
        graphics.drawRGB(stRightPixels, 0, stWidth, 200, 145, stWidth, stHeight, true);
    }

    /**
     * Drops the old cube before allocating a new 32768-byte one, marks every cell unseen with -1
     * and empties the palette.
     */
    private void resetPalette() {
        colorCube = null;
        paletteColors = null;
        System.gc();
        colorCube = new byte[32][32][32];
        for (int i = 0; i < 32; ++i) {
            for (int j = 0; j < 32; ++j) {
                for (int k = 0; k < 32; ++k) {
                    colorCube[i][j][k] = -1;
                }
            }
        }
        paletteColors = new int[128];
        paletteSize = 0;
    }

    /**
     * Reads b.b3d, then nulls the menu art and every sequence frame before reading the panel
     * halves, top bar, cursor icon, font and button icon again.
     */
    private void loadBackgrounds() {
        Image image = loadImage("b.b3d");
        panelTopPixels = null;
        panelBottomPixels = null;
        topBarPixels = null;
        kPixels = null;
        celebrationFrame = null;
        shotPixels = null;
        friendFrame = null;
        po50Frame = null;
        zalFrame = null;
        System.gc();
        // The buffers hold 76800 ints whatever the panel size; only panelWidth * panelHeight/2 of
        // them are read.
        panelTopPixels = new int[76800];
        panelBottomPixels = new int[76800];
        panelHeight = image.getHeight();
        panelWidth = image.getWidth();
        image.getRGB(panelTopPixels, 0, panelWidth, 0, 0, panelWidth, panelHeight >> 1);
        image.getRGB(panelBottomPixels, 0, panelWidth, 0, panelHeight >> 1, panelWidth, panelHeight >> 1);
        int n2 = panelTopPixels.length;
        for (int i = 0; i < n2; ++i) {
            if (panelTopPixels[i] == transparentColor) {
                panelTopPixels[i] = 0;
            }
            if (panelBottomPixels[i] != transparentColor) continue;
            panelBottomPixels[i] = 0;
        }
        image = loadImage("/tbg.b3d");
        topBarPixels = new int[5280];
        image.getRGB(topBarPixels, 0, 240, 0, 0, 240, 22);
        int n3 = topBarPixels.length;
        for (int j = 0; j < n3; ++j) {
            if (topBarPixels[j] != transparentColor) continue;
            topBarPixels[j] = 0;
        }
        image = loadImage("/k.b3d");
        kWidth = image.getWidth();
        kHeight = image.getHeight();
        kPixels = new int[kWidth * kHeight];
        image.getRGB(kPixels, 0, kWidth, 0, 0, kWidth, kHeight);
        int n4 = kPixels.length;
        for (int k = 0; k < n4; ++k) {
            if (kPixels[k] != transparentColor) continue;
            kPixels[k] = 0;
        }
        // The menu cursor goes back to row 0.
        textOffset = 87 - (kHeight >> 1);
        System.gc();
        loadFont();
        loadOkIcon();
    }

    /**
     * Only records the key; handleInput acts on it at the next step.
     */
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    /**
     * 10000 stands for "no key".
     */
    public final void keyReleased(int keyCode) {
        lastKey = 10000;
    }

    /**
     * Acts on lastKey for the current screen, then clears it. '0' leaves the screen through the
     * curtain, negative codes become keypad digits by game action, and each screen maps the digits
     * to its own actions.
     */
    private void handleInput() {
        if (lastKey == KEY_NUM0 && screenState > 2) {
            // On a reading page '0' turns the page instead of leaving.
            if (screenState == 6 && subScreen > 3) {
                advanceStory();
            } else {
                if (screenState == 3) {
                    inGameMenu = true;
                }
                menuRefresh = true;
                messageVisible = false;
                clearCachedFrames();
                needsRedraw = true;
                uiDirty = true;
                System.out.println("hhhhhhhhhhhhhhhh");
                lastKey = 10000;
                // Leaving the settings page saves them.
                if (screenState == 6 && subScreen == 0) {
                    saveSettings();
                    System.out.println("!!!!!!!!!!!");
                }
                return;
            }
        }
        int n2 = 0;
        // Negative codes are mapped by game action: up to 2, left to 4, right to 6, down to 8,
        // fire to 5.
        if (lastKey < 0) {
            n2 = getGameAction(lastKey);
            switch (n2) {
                case UP: {
                    lastKey = KEY_NUM2;
                    break;
                }
                case LEFT: {
                    lastKey = KEY_NUM4;
                    break;
                }
                case RIGHT: {
                    lastKey = KEY_NUM6;
                    break;
                }
                case DOWN: {
                    lastKey = KEY_NUM8;
                    break;
                }
                case FIRE: {
                    lastKey = KEY_NUM5;
                }
            }
        }
        // Match keys. Fire acts on the cursor slot.
        if (screenState == 3) {
            if (lastKey == KEY_NUM5) {
                showStartHint = true;
                fireTime = currentTime;
                // Slots 1..3 start their bonus: the curtain closes, then switchScreen loads the
                // bonus sequence.
                if (menuCursor == 1) {
                    friendMode = true;
                    friendShooting = true;
                    clearCachedFrames();
                    uiDirty = true;
                    messageVisible = false;
                } else if (menuCursor == 2) {
                    po50Mode = true;
                    po50Flag = true;
                    clearCachedFrames();
                    uiDirty = true;
                    messageVisible = false;
                } else if (menuCursor == 3) {
                    zalMode = true;
                    zalFlag = true;
                    clearCachedFrames();
                    uiDirty = true;
                    messageVisible = false;
                } else {
                    // Slot 0 pulls and slot 4 spins first. A spin or a used-up count draws a new
                    // value from 0..5.
                    if (menuCursor == 0) {
                        chamberEmpty = false;
                    } else if (menuCursor == 4) {
                        chamberEmpty = true;
                    }
                    showingSprite = true;
                    shooting = true;
                    if (chamberEmpty || bulletsLeft < 0) {
                        bulletsLeft = absInt(nextRandomValue()) % 6;
                    }
                    System.out.println("ostalos pul " + bulletsLeft);
                }
                // This pull fires when the count is 0, and the count also goes down for a bonus.
                // Starting from 2: click (count 1), click (count 0), fire (count -1), and the next
                // pull draws again.
                animatingForward = bulletsLeft == 0;
                --bulletsLeft;
            } else if (lastKey == KEY_NUM6) {
                // Right moves to the next open slot and wraps from 4 to 0. Slot 4 is always open,
                // so the loop stops there.
                ++menuCursor;
                if (menuCursor != 5) {
                    while (!unlockedSlots[menuCursor]) {
                        ++menuCursor;
                    }
                } else {
                    menuCursor = 0;
                }
            } else if (lastKey == KEY_NUM4) {
                // Left moves to the previous open slot and wraps from 0 to 4. Slot 0 stops the
                // loop.
                --menuCursor;
                if (menuCursor >= 0) {
                    while (!unlockedSlots[menuCursor]) {
                        --menuCursor;
                    }
                } else {
                    menuCursor = 4;
                }
            } else if (lastKey == KEY_STAR) {
                // '*' pulls, '#' spins, and 1..3 use a held bonus; each sets the cursor and is
                // handled again as fire.
                menuCursor = 0;
                lastKey = KEY_NUM5;
                handleInput();
            } else if (lastKey == KEY_POUND) {
                menuCursor = 4;
                lastKey = KEY_NUM5;
                handleInput();
            } else if (lastKey == KEY_NUM1 && unlockedSlots[1]) {
                menuCursor = 1;
                lastKey = KEY_NUM5;
                handleInput();
            } else if (lastKey == KEY_NUM2 && unlockedSlots[2]) {
                menuCursor = 2;
                lastKey = KEY_NUM5;
                handleInput();
            } else if (lastKey == KEY_NUM3 && unlockedSlots[3]) {
                menuCursor = 3;
                lastKey = KEY_NUM5;
                handleInput();
            } else if (lastKey == KEY_NUM7) {
                // 7, 8 and 9 only move the cursor.
                menuCursor = 0;
            } else if (lastKey == KEY_NUM8 && unlockedSlots[2]) {
                menuCursor = 2;
            } else if (lastKey == KEY_NUM9) {
                menuCursor = 4;
            }
            lastKey = 10000;
        } else if (screenState == 2) {
            // Main menu: fire frees the pressed panel half and closes the curtain; switchScreen
            // then acts on menuSelection.
            if (lastKey == KEY_NUM5) {
                playSound(2);
                panelBottomPixels = null;
                System.gc();
                clearCachedFrames();
                uiDirty = true;
            } else if (lastKey == KEY_NUM4 || lastKey == KEY_NUM6 || lastKey == KEY_NUM2 || lastKey == KEY_NUM8) {
                // Left or up moves back and right or down moves forward, both wrapping over the
                // six rows.
                if (lastKey == KEY_NUM4 || lastKey == KEY_NUM2) {
                    if (menuSelection == 0) {
                        menuSelection = 5;
                    } else {
                        --menuSelection;
                    }
                } else if (lastKey == KEY_NUM6 || lastKey == KEY_NUM8) {
                    if (menuSelection == 5) {
                        menuSelection = 0;
                    } else {
                        ++menuSelection;
                    }
                }
                playSound(2);
                showingMenu2 = true;
                menuSwitchTime = currentTime;
                lastKey = 10000;
            }
        } else if (screenState == 4) {
            // Pick screen: fire confirms, and left and right cycle the stars, reloading the
            // preview each time. Mode 2 cycles 0..4; mode 1 cycles 1..4.
            if (lastKey == KEY_NUM5) {
                playSound(2);
                clearCachedFrames();
                uiDirty = true;
            }
            if (lastKey == KEY_NUM4) {
                playSound(2);
                if (menuSelection == 2) {
                    if (playerIndex == 0) {
                        playerIndex = 4;
                    } else {
                        --playerIndex;
                    }
                } else if (playerIndex == 1) {
                    playerIndex = 4;
                } else {
                    --playerIndex;
                }
                loadCharacter();
            }
            if (lastKey == KEY_NUM6) {
                playSound(2);
                if (menuSelection == 2) {
                    if (playerIndex == 4) {
                        playerIndex = 0;
                    } else {
                        ++playerIndex;
                    }
                } else if (playerIndex == 4) {
                    playerIndex = 1;
                } else {
                    ++playerIndex;
                }
                loadCharacter();
            }
            lastKey = 10000;
        } else if (screenState == 5) {
            if (lastKey == KEY_NUM4 || lastKey == KEY_NUM6 || lastKey == KEY_NUM8 || lastKey == KEY_NUM2 || lastKey == KEY_NUM5) {
                handleNameKey(lastKey);
            }
            lastKey = 10000;
        } else if (screenState == 6) {
            // Menu pages: fire acts on the highlighted row.
            if (lastKey == KEY_NUM5) {
                // Row 1 of the exit question returns to the main menu through the curtain.
                if (subScreen == 0 && menuItem == 2 || subScreen == 1 && menuItem == 6 || subScreen == 2 && menuItem == 1) {
                    clearCachedFrames();
                    needsRedraw = true;
                    uiDirty = true;
                    System.out.println("blya22222222222");
                    menuItem = 0;
                    menuRefresh = true;
                } else if (subScreen == 3) {
                    // Pause menu: row 0 resumes, row 3 leaves for the main menu, and rows 1 and 2
                    // set neither flag, so switchScreen opens their pages.
                    if (menuItem == 0) {
                        gameBack = true;
                        System.out.println("gameBack = true;");
                    } else if (menuItem == 3) {
                        System.out.println("vixod v glavnoe menu");
                        inGameMenu = false;
                        gameBack = false;
                        menuRefresh = true;
                    }
                    clearCachedFrames();
                    needsRedraw = true;
                    uiDirty = true;
                } else if (subScreen == 2 && menuItem == 0) {
                    // Row 0 of the exit question stops the sound, saves the settings, closes the
                    // store and ends the MIDlet.
                    try {
                        if (player != null) {
                            player.stop();
                            player.close();
                        }
                    } catch (Exception exception) {}
                    saveSettings();
                    try {
                        saveStore.closeRecordStore();
                    } catch (Exception exception) {}
                    Ruletko.getInstance().destroyApp(false);
                }
                // In the reading list fire opens the topic; on a page it turns the page.
                if (subScreen > 3 || subScreen == 1) {
                    advanceStory();
                }
                lastKey = 10000;
            } else if (lastKey == KEY_NUM8) {
                // Down moves the cursor 20 pixels and wraps to row 0 past the last row. For
                // settings, with 2 rows and kHeight 10, the cursor goes 82, 102, and then 122 is
                // past 102, so it returns to 82.
                playSound(2);
                if (subScreen < 4) {
                    textOffset = textOffset + 15 + 5;
                    ++menuItem;
                }
                if (subScreen == 0 && textOffset > 80 + (settingsLabels.length - 1) * 20 + 7 - (kHeight >> 1) || subScreen == 1 && textOffset > 80 + (readingTopics.length - 1) * 20 + 7 - (kHeight >> 1) || subScreen == 2 && textOffset > 80 + (yesNoAnswers.length - 1) * 20 + 7 - (kHeight >> 1) || subScreen == 3 && textOffset > 80 + (pauseMenuItems.length - 1) * 20 + 7 - (kHeight >> 1)) {
                    menuItem = 0;
                    textOffset = 87 - (kHeight >> 1);
                }
                if (subScreen > 3) {
                    advanceStory();
                }
            } else if (lastKey == KEY_NUM2) {
                // Up moves the cursor 20 pixels back; below y 80 it wraps to the last row.
                playSound(2);
                if (subScreen < 4) {
                    textOffset = textOffset - 15 - 5;
                    --menuItem;
                }
                if (textOffset < 80) {
                    if (subScreen == 0) {
                        menuItem = settingsLabels.length - 1;
                        textOffset = 80 + (settingsLabels.length - 1) * 20 + 7 - (kHeight >> 1);
                    }
                    if (subScreen == 1) {
                        menuItem = readingTopics.length - 1;
                        textOffset = 80 + (readingTopics.length - 1) * 20 + 7 - (kHeight >> 1);
                    }
                    if (subScreen == 2) {
                        menuItem = yesNoAnswers.length - 1;
                        textOffset = 80 + (yesNoAnswers.length - 1) * 20 + 7 - (kHeight >> 1);
                    }
                    if (subScreen == 3) {
                        menuItem = pauseMenuItems.length - 1;
                        textOffset = 80 + (pauseMenuItems.length - 1) * 20 + 7 - (kHeight >> 1);
                    }
                }
                if (subScreen > 3) {
                    advanceStory();
                }
            } else if (lastKey == KEY_NUM4) {
                // Left and right change the volume by 10 within 0..100 or flip vibration. On
                // reading pages they turn the page.
                playSound(2);
                if (subScreen == 0 && menuItem == 0 && volumeLevel > 0) {
                    volume -= 10;
                    volumeLevel = volume / 10;
                } else if (subScreen == 0 && menuItem == 1) {
                    vibrationOption = 1 - vibrationOption;
                    vibrationEnabled = !vibrationEnabled;
                }
                if (subScreen > 3 || subScreen == 1) {
                    advanceStory();
                }
            } else if (lastKey == KEY_NUM6) {
                playSound(2);
                if (subScreen == 0 && menuItem == 0 && volumeLevel < 10) {
                    volume += 10;
                    volumeLevel = volume / 10;
                } else if (subScreen == 0 && menuItem == 1) {
                    vibrationOption = 1 - vibrationOption;
                    vibrationEnabled = !vibrationEnabled;
                }
                if (subScreen > 3) {
                    advanceStory();
                }
            }
            lastKey = 10000;
        }
        lastKey = 10000;
    }

    /**
     * Page chains of the reading topics: topic 0 shows pages 4 and 41; topic 1 shows 5 and 51..57;
     * topic 2 shows 6 and 61; topic 3 shows 7 and 71; topic 4 shows 8; topic 5 shows 9 and 91. The
     * last page returns to the list with menuItem on that topic.
     */
    private void advanceStory() {
        if (subScreen == 1 && menuItem == 0) {
            subScreen = 4;
        } else if (subScreen == 4) {
            subScreen = 41;
        } else if (subScreen == 41) {
            subScreen = 1;
            menuItem = 0;
        } else if (subScreen == 1 && menuItem == 1) {
            subScreen = 5;
        } else if (subScreen == 5) {
            subScreen = 51;
        } else if (subScreen > 50 && subScreen < 57) {
            ++subScreen;
        } else if (subScreen == 57) {
            subScreen = 1;
            menuItem = 1;
        } else if (subScreen == 1 && menuItem == 2) {
            subScreen = 6;
        } else if (subScreen == 6) {
            subScreen = 61;
        } else if (subScreen == 61) {
            subScreen = 1;
            menuItem = 2;
        } else if (subScreen == 1 && menuItem == 3) {
            subScreen = 7;
        } else if (subScreen == 7) {
            subScreen = 71;
        } else if (subScreen == 71) {
            subScreen = 1;
            menuItem = 3;
        } else if (subScreen == 1 && menuItem == 4) {
            subScreen = 8;
        } else if (subScreen == 8) {
            subScreen = 1;
            menuItem = 4;
        } else if (subScreen == 1 && menuItem == 5) {
            subScreen = 9;
        } else if (subScreen == 9) {
            subScreen = 91;
        } else if (subScreen == 91) {
            subScreen = 1;
            menuItem = 5;
        }
    }

    private static int absInt(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    /**
     * Frame path while shooting: 0, 1 (spin), 3, 4, 5 (hold, random on the star's turn), then 6,
     * the empty click. When the round is live, the frames run on to 7, 8 (shot) and up to 12.
     * Returning runs back down and jumps from 3 to 1.
     */
    private void drawShotSprite(Graphics graphics, boolean step) {
        graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
        // Frames 7 and 8 are 190 wide; frame 12 is 120 by 72 and drawn lower.
        if (animFrame == 7 || animFrame == 8) {
            graphics.drawRGB(shotPixels, 0, 190, 42, 81, 190, 160, true);
        } else if (animFrame == 12) {
            graphics.drawRGB(shotPixels, 0, 120, 66, 169, 120, 72, true);
        } else {
            graphics.drawRGB(shotPixels, 0, 144, 42, 81, 144, 160, true);
        }
        if (showingSprite && step) {
            if (animFrame < 12 && animatingForward) {
                // After a pull without a spin, frame 1 waits until the drum count passes 10, then
                // skips frame 2.
                if (!chamberEmpty && animFrame == 1) {
                    if (frameCounter > 10 && animFrame == 1) {
                        animFrame += 2;
                    }
                } else if (animFrame == 2) {
                    // Spin frame 2 goes back to 1 and restarts the drum count. On the player's
                    // turn stepping then stops until a key; the star pulls on.
                    --animFrame;
                    frameCounter = 0;
                    if (!starTurn) {
                        showingSprite = false;
                    } else {
                        chamberEmpty = false;
                    }
                } else {
                    ++animFrame;
                }
            } else if (shooting && animFrame < 6 && !animatingForward) {
                // Empty pull: the frames climb to 6, the click. Beyond frame 1 they step only once
                // the drum count is past 10.
                if (!chamberEmpty && animFrame == 1) {
                    if (frameCounter > 10 && animFrame == 1) {
                        animFrame += 2;
                    }
                } else if (animFrame == 2) {
                    --animFrame;
                    frameCounter = 0;
                    if (starTurn) {
                        chamberEmpty = false;
                    }
                } else if (frameCounter > 10) {
                    ++animFrame;
                }
                if (animFrame == 6) {
                    shooting = false;
                }
            } else if (!shooting && animFrame > 0 && !animatingForward) {
                // Running back after the click, frame 3 jumps over spin frame 2 to frame 1.
                if (animFrame == 3) {
                    animFrame -= 2;
                } else {
                    --animFrame;
                }
            } else if (!messageVisible) {
                // At rest (frame 0, or frame 12 after a death) the turn ends with the curtain once
                // the band is closed.
                showingSprite = false;
                if (!uiDirty) {
                    clearCachedFrames();
                    uiDirty = true;
                }
            }
            if (animFrame == 5 && shooting && starTurn) {
                // On the star's turn the pause before pulling the trigger is random, 100..3099 ms.
                frameWait = absInt(nextRandomValue()) % 3000 + 100;
            } else {
                frameWait = frameDurations[animFrame];
            }
            int n2;
            // On the way back through frame 1, one chance in six plays sound 0 on MP3 devices.
            if (animFrame == 1 && !shooting && (n2 = absInt(nextRandomValue()) % 6) == 0) {
                if (mp3Supported) {
                    playSound(0);
                }
                System.out.println("eeeeeeeee " + n2);
            }
            if (animFrame == 5 && shooting && starTurn) {
                playSound(1);
            }
            // Frame 6 brings the reply line and the empty-click sound.
            if (animFrame == 6 && !animatingForward) {
                textScroll = 0;
                showLine2 = true;
                showLine1 = false;
                showWarning = false;
                textDone = false;
                messageVisible = true;
                playSound(2);
            }
            // Frame 8 is the shot: the shot line, sound 4 and vibration.
            if (animFrame == 8) {
                textScroll = 0;
                showWarning = true;
                showLine1 = false;
                showLine2 = false;
                messageVisible = true;
                playSound(4);
                if (vibrationEnabled) {
                    vibrate(100);
                }
            }
            // variantIndex above 0 is a star's sheet, which in mode 2 covers both turns. Sound
            // 8..11 plays, and outside mode 2 the celebration follows.
            if (animFrame == 12 && variantIndex > 0) {
                playSound(variantIndex + 7);
                roundOver = true;
                characterKilled = true;
                if (menuSelection != 2) {
                    celebrationReady = true;
                }
            } else if (animFrame == 12 && variantIndex == 0) {
                playSound(7);
                roundOver = true;
            }
            // The old frame is collected before the next one is expanded.
            shotPixels = null;
            System.gc();
            shotPixels = paletteLookup(shotFrames[animFrame], paletteColors);
            System.gc();
        }
        // During a pull the drum overlay shows for the first 10 paints of frame 1. At 10, the
        // player's turn stops stepping until the next key.
        if (rollingVisible && animFrame == 1 && frameCounter < 11 && shooting) {
            if (frameCounter == 0) {
                playSound(3);
            }
            graphics.drawRGB(rollingPixels, 0, nWidth, rollingX[variantIndex], rollingY[variantIndex], nWidth, nHeight, false);
            ++frameCounter;
            if (frameCounter == 10 && !starTurn) {
                showingSprite = false;
            }
        }
        graphics.drawRGB(bottomBarPixels, 0, 240, 0, 320 - bottomBarHeight, 240, bottomBarHeight, true);
    }

    /**
     * Draws the title, the name, a caret at typedLength * 10, four character rows 17 pixels apart
     * with a 14-pixel pitch, the two buttons on row 4 under columns 11 and 12 of row 0, and the
     * cursor box.
     */
    private void drawNameEntry(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawRGB(topBarPixels, 0, 240, 0, 50, 240, 22, true);

        drawText(graphics, "\u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448\u0435 \u0438\u043c\u044f:", 35, 54);
        drawText(graphics, typedText.trim(), textStartX, 80);
        // The caret sits after the typed part; with 3 characters it is at textStartX + 30.
        drawText(graphics, "_", textStartX + typedLength * 10, 84);
        drawTextSpaced(graphics, nameCharSets[0], textStartX, 114);
        drawTextSpaced(graphics, nameCharSets[1], textStartX, 131);
        drawTextSpaced(graphics, nameCharSets[2], textStartX, 148);
        drawTextSpaced(graphics, nameCharSets[3], textStartX, 165);
        graphics.drawRGB(okIconPixels, 0, 20, textStartX + (nameCharSets[0].length() - 2) * 14, 182, 10, 15, true);
        graphics.drawRGB(okIconPixels, 10, 20, textStartX + (nameCharSets[0].length() - 1) * 14, 182, 10, 15, true);
        graphics.setColor(16777215);
        // Row 4 columns 0 and 1 are drawn under grid columns 11 and 12.
        if (cursorRow != 4) {
            graphics.drawRect(textStartX + 14 * cursorColumn - 1, 114 + 17 * cursorRow - 1, 12, 17);
        } else {
            graphics.drawRect(textStartX + 14 * (cursorColumn + nameCharSets[0].length() - 2) - 1, 114 + 17 * cursorRow - 1, 12, 17);
        }
    }

    /**
     * Moves the name-grid cursor or edits typedText. Rows 0..2 have 13 columns, row 3 has 7, and
     * row 4 holds delete (column 0) and confirm (column 1).
     */
    private void handleNameKey(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP: {
                if (cursorRow != 0) {
                    // From the buttons, up leads to row 2, columns 11 and 12, the cells above
                    // them; row 3 is too short to hold those columns.
                    if (cursorRow == 4) {
                        cursorRow -= 2;
                        cursorColumn += 11;
                    } else {
                        --cursorRow;
                    }
                }
                if (cursorRow != 3) return;
                cursorColumn += nameCharSets[0].length() - 2;
                return;
            }
            case DOWN: {
                // Down from row 2 past column 6 lands on the last cell of the short row 3.
                if (cursorRow == 2 && cursorColumn > nameCharSets[3].length() - 1) {
                    cursorColumn = nameCharSets[3].length() - 1;
                    cursorRow = 3;
                    return;
                }
                if (cursorRow != 4) {
                    ++cursorRow;
                }
                // Reaching row 4 lands on confirm.
                if (cursorRow != 4) return;
                cursorColumn = 1;
                return;
            }
            case LEFT: {
                // Left past column 0 goes to column 12 of the row above; rows 0 and 4 stay where
                // they are.
                if (cursorColumn != 0) {
                    --cursorColumn;
                    return;
                }
                if (cursorRow == 0) return;
                if (cursorRow == 4) return;
                cursorColumn = nameCharSets[0].length() - 1;
                --cursorRow;
                return;
            }
            case RIGHT: {
                if (cursorRow != 4) {
                    // Right past column 12 goes to the start of the next row, row 3 wraps to its
                    // own start, and row 4 goes to confirm.
                    if (cursorColumn == nameCharSets[0].length() - 1) {
                        cursorColumn = 0;
                        ++cursorRow;
                        return;
                    }
                    if (cursorRow == 3 && cursorColumn == nameCharSets[3].length() - 1) {
                        cursorColumn = 0;
                        return;
                    }
                    ++cursorColumn;
                    return;
                }
                if (cursorColumn == 1) return;
                cursorColumn = 1;
                return;
            }
            case FIRE: {
                if (cursorRow != 4 && typedLength != 12) {
                    playSound(2);
                    // The name is rebuilt to 12 characters: the typed part, the new character,
                    // then 11 - typedLength spaces. With 3 typed, that is 3 + 1 + 8.
                    typedText = typedText.substring(0, typedLength) + nameCharSets[cursorRow].charAt(cursorColumn) + "            ".substring(0, 11 - typedLength);
                    if (nameSlot == 0) {
                        firstName = typedText;
                    } else if (nameSlot == 1) {
                        secondName = typedText;
                    }
                    ++typedLength;
                    return;
                }
                if (cursorRow != 4) return;
                // Delete replaces the last typed character with a space.
                if (cursorColumn == 0) {
                    if (typedLength == 0) return;
                    StringBuffer stringBuffer = new StringBuffer(typedText);
                    typedText = null;
                    stringBuffer.setCharAt(typedLength - 1, ' ');
                    typedText = new String(stringBuffer);
                    --typedLength;
                    return;
                }
                if (cursorColumn != 1) return;
                // Confirm needs a non-empty name, then closes the curtain. The second name in mode
                // 2 sets secondName; every other case sets the prompt name.
                if (typedText.charAt(0) == ' ') return;
                playSound(2);
                clearCachedFrames();
                uiDirty = true;
                if (nameSlot == 0 || menuSelection == 1 || menuSelection == 0) {
                    enteredName = typedText;
                    return;
                }
                if (nameSlot != 1) return;
                secondName = typedText;
                return;
            }
        }
    }

    /**
     * Picks the line for the band. Mode 2 uses row 0 with the name of whoever holds the phone.
     * Modes 0 and 1 use the sheet's row, with the player's name before prompts on the player's
     * turn. Lines over 10 characters scroll; shorter ones are centred and timed.
     */
    private void drawResultText(Graphics graphics, int bandHeight) {
        // A curtain asked for while the band is up is dropped here.
        if (uiDirty) {
            uiDirty = false;
        }
        // bandHeight is the height of the text band, opened symmetrically around y 61 from the 22-row
        // top bar. Text appears only once the band is at least 20 rows high.
        graphics.drawRGB(topBarPixels, 240 * (11 - (bandHeight >> 1)), 240, 0, 61 - (bandHeight >> 1), 240, bandHeight, true);
        if (bandHeight > 19 && !textDone) {
            // Mode 2 takes row 0 of each table.
            if (menuSelection != 0 && menuSelection != 1) {
                if (showLine1) {
                    if (playerLines[0][textIndex].length() > 10) {
                        if (!secondPlayerTurn) {
                            drawTextLower(graphics, enteredName.trim() + "! " + playerLines[0][textIndex], 240 - 10 * textScroll, 54);
                        } else {
                            drawTextLower(graphics, secondName.trim() + "! " + playerLines[0][textIndex], 240 - 10 * textScroll, 54);
                        }
                    } else {
                        if (!secondPlayerTurn) {
                            drawText(graphics, enteredName.trim() + "! " + playerLines[0][textIndex], 120 - (10 * (enteredName.trim().length() + playerLines[0][textIndex].length() + 1) >> 1), 54);
                        } else {
                            drawText(graphics, secondName.trim() + "! " + playerLines[0][textIndex], 120 - (10 * (secondName.trim().length() + playerLines[0][textIndex].length() + 1) >> 1), 54);
                        }
                        // Centred lines do not scroll, and their 2000 ms timer starts at the first
                        // paint.
                        textScroll = 0;
                        if (!messageTimed) {
                            nameTime = currentTime;
                            messageTimed = true;
                        }
                    }
                }
                if (showLine2) {
                    if (opponentLines[0][lineIndex].length() > 10) {
                        drawTextLower(graphics, opponentLines[0][textIndex], 240 - 10 * textScroll, 54);
                    } else {
                        drawText(graphics, opponentLines[0][textIndex], 120 - (10 * (opponentLines[0][textIndex].length() - 1) >> 1), 54);
                        textScroll = 0;
                        if (!messageTimed) {
                            nameTime = currentTime;
                            messageTimed = true;
                        }
                    }
                }
                if (showWarning) {
                    if (narrationLines[0][lineIndex].length() > 10) {
                        drawTextLower(graphics, narrationLines[0][textIndex], 240 - 10 * textScroll, 54);
                    } else {
                        drawText(graphics, narrationLines[0][textIndex], 120 - (10 * (narrationLines[0][textIndex].length() - 1) >> 1), 54);
                        textScroll = 0;
                        if (!messageTimed) {
                            nameTime = currentTime;
                            messageTimed = true;
                        }
                    }
                }
            } else {
                // Modes 0 and 1 take the sheet's row. On the player's turn the prompt starts with
                // the entered name.
                if (showLine1) {
                    if (playerLines[variantIndex][textIndex].length() > 10) {
                        if (starTurn) {
                            drawTextLower(graphics, playerLines[variantIndex][textIndex], 240 - 10 * textScroll, 54);
                        } else {
                            drawTextLower(graphics, enteredName.trim() + "! " + playerLines[variantIndex][textIndex], 240 - 10 * textScroll, 54);
                        }
                    } else {
                        if (starTurn) {
                            drawText(graphics, playerLines[variantIndex][textIndex], 120 - (10 * (playerLines[variantIndex][textIndex].length() - 1) >> 1), 54);
                        } else {
                            drawText(graphics, enteredName.trim() + "! " + playerLines[0][textIndex], 120 - (10 * (enteredName.trim().length() + playerLines[0][textIndex].length() + 1) >> 1), 54);
                        }
                        textScroll = 0;
                        if (!messageTimed) {
                            nameTime = currentTime;
                            messageTimed = true;
                        }
                    }
                }
                if (showLine2) {
                    if (opponentLines[variantIndex][lineIndex].length() > 10) {
                        drawTextLower(graphics, opponentLines[variantIndex][lineIndex], 240 - 10 * textScroll, 54);
                    } else {
                        drawText(graphics, opponentLines[variantIndex][lineIndex], 120 - (10 * (opponentLines[variantIndex][lineIndex].length() - 1) >> 1), 54);
                        textScroll = 0;
                        if (!messageTimed) {
                            nameTime = currentTime;
                            messageTimed = true;
                        }
                    }
                }
                if (showWarning) {
                    if (narrationLines[variantIndex][lineIndex].length() > 10) {
                        drawTextLower(graphics, narrationLines[variantIndex][lineIndex], 240 - 10 * textScroll, 54);
                    } else {
                        drawText(graphics, narrationLines[variantIndex][lineIndex], 120 - (10 * (narrationLines[variantIndex][lineIndex].length() - 1) >> 1), 54);
                        textScroll = 0;
                        if (!messageTimed) {
                            nameTime = currentTime;
                            messageTimed = true;
                        }
                    }
                }
            }
        }
        // Once the band has fully closed after the line, it is hidden, and after a death the
        // curtain starts.
        if (textDone && bandHeight == 0) {
            messageVisible = false;
            textScroll = 0;
            textDone = false;
            showWarning = false;
            showLine2 = false;
            showLine1 = false;
            if (roundOver) {
                clearCachedFrames();
                uiDirty = true;
            }
        }
    }

    /**
     * Draws text with the bitmap font at 10 pixels per glyph, without lowercasing. A space leaves
     * a gap, a glyph reaching x 240 stops the rest of the line, and the last glyph drawn is cut to
     * fit.
     */
    private void drawText(Graphics graphics, String text, int x, int y) {
        int n4 = 0;
        int n5 = 0;
        if (y < 0) {
            n5 = y;
        }
        int n6 = text.length();
        for (int i = 0; i < n6; ++i) {
            // The glyph index is the character's position in this lookup string. A character that
            // is not found keeps the previous index.
            for (int j = 0; j < "abcdefghijklmnopqrstuvwxyz0123456789.-_,?!():;+=&/\\`\"#@%$*<>\u2026|\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f".length(); ++j) {
                if (text.charAt(i) != "abcdefghijklmnopqrstuvwxyz0123456789.-_,?!():;+=&/\\`\"#@%$*<>\u2026|\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f".charAt(j)) continue;
                n4 = j;
                break;
            }
            if (text.charAt(i) == ' ') continue;
            // Only the part left of the right edge (x 240) is drawn: a drawRGB that reaches past
            // the screen throws on MicroEmulator, which does not clip it.
            if (x + 10 * i >= 240) return;
            // Glyph n sits at row n / 12 and column n % 12 of the 120-wide sheet, with 1800 ints
            // per glyph row. Glyph 13 therefore starts at 1800 + 10 = 1810.
            graphics.drawRGB(fontPixels, 1800 * (n4 / 12) + 10 * (n4 - 12 * (n4 / 12)) - 10 * n5, 120, x + 10 * i, y - n5, Math.min(10, 240 - x - 10 * i), 15 + n5, true);
        }
    }

    /**
     * Draws a lowercased line that may start left of the screen. It skips glyphs whose start lies
     * left of x 0, stops before a glyph would pass x 240, and sets textDone once the whole line
     * has passed the left edge.
     */
    private void drawTextLower(Graphics graphics, String text, int x, int y) {
        int n4;
        String string2 = text.toLowerCase();
        int n5 = 0;
        int n6 = 0;
        if (y < 0) {
            n6 = y;
        }
        int n7 = 0;
        // First glyph drawn: x -35 skips 3 glyphs.
        if (x < 0) {
            n7 = -x / 10;
        }
        // A 12-character line at x = 240 - 10 * textScroll is done at textScroll 36, when x is
        // -120, about 2.2 s at 60 ms a step.
        if (n7 >= string2.length()) {
            textDone = true;
        }
        for (n4 = n7; n4 < string2.length(); ++n4) {
            if (x + (n4 + 1) * 10 > 240) return;
            for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz0123456789.-_,?!():;+=&/\\`\"#@%$*<>\u2026|\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f".length(); ++i) {
                if (string2.charAt(n4) != "abcdefghijklmnopqrstuvwxyz0123456789.-_,?!():;+=&/\\`\"#@%$*<>\u2026|\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f".charAt(i)) continue;
                n5 = i;
                break;
            }
            if (string2.charAt(n4) == ' ') continue;
            graphics.drawRGB(fontPixels, 1800 * (n5 / 12) + 10 * (n5 - 12 * (n5 / 12)) - 10 * n6, 120, x + 10 * n4, y - n6, 10, 15 + n6, true);
        }
    }

    /**
     * Uses the same glyph lookup with a 14-pixel pitch, for the name grid.
     */
    private void drawTextSpaced(Graphics graphics, String text, int x, int y) {
        String string2 = text.toLowerCase();
        int n4 = 0;
        int n5 = 0;
        if (y < 0) {
            n5 = y;
        }
        for (int i = 0; i < string2.length(); ++i) {
            for (int j = 0; j < "abcdefghijklmnopqrstuvwxyz0123456789.-_,?!():;+=&/\\`\"#@%$*<>\u2026|\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f".length(); ++j) {
                if (string2.charAt(i) != "abcdefghijklmnopqrstuvwxyz0123456789.-_,?!():;+=&/\\`\"#@%$*<>\u2026|\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f".charAt(j)) continue;
                n4 = j;
                break;
            }
            if (string2.charAt(i) == ' ') continue;
            graphics.drawRGB(fontPixels, 1800 * (n4 / 12) + 10 * (n4 - 12 * (n4 / 12)) - 10 * n5, 120, x + 14 * i, y - n5, 10, 15 + n5, true);
        }
    }

    /**
     * Sets textStartX to 120 - 13*14/2 = 29 and reads f.b3d, keyed by its top-left pixel.
     */
    private void loadFont() {
        textStartX = 120 - (nameCharSets[0].length() * 14 >> 1);
        fontPixels = null;
        System.gc();
        fontPixels = new int[14520];
        Image image = loadImage("f.b3d");
        image.getRGB(fontPixels, 0, 120, 0, 0, 120, 120);
        System.gc();
        transparentColor = fontPixels[0];
        for (int i = 0; i < fontPixels.length; ++i) {
            if (fontPixels[i] != transparentColor) continue;
            fontPixels[i] = 0;
        }
    }

    /**
     * Reads the 20 by 15 button icon, keyed by its top-left pixel.
     */
    private void loadOkIcon() {
        okIconPixels = null;
        System.gc();
        okIconPixels = new int[320];
        Image image = loadImage("/ok.b3d");
        image.getRGB(okIconPixels, 0, 20, 0, 0, 20, 15);
        System.gc();
        transparentColor = okIconPixels[0];
        for (int i = 0; i < okIconPixels.length; ++i) {
            if (okIconPixels[i] != transparentColor) continue;
            okIconPixels[i] = 0;
        }
    }

    /**
     * Draws rows at x 40 from y 80, 20 pixels apart. Settings add the volume and vibration values
     * at x 150, and menu pages 0..3 add the cursor icon left of x 40.
     */
    private void drawMenuLines(Graphics graphics, String[] lines, int volumeIndex, int vibrationIndex) {
        int y = 80;
        for (String line : lines) {
            drawText(graphics, line, 40, y);
            y = y + 15 + 5;
        }
        if (subScreen == 0) {
            drawText(graphics, percentLabels[volumeIndex], 150, 80);
            drawText(graphics, yesNoLabels[vibrationIndex], 150, 100);
        }
        if (subScreen < 4) {
            graphics.drawRGB(kPixels, 0, kWidth, 40 - kWidth - 4, textOffset, kWidth, kHeight, true);
        }
    }

    /**
     * Draws the side panels full height at x 0 and at 240 - halfWidth, then the lower strips at
     * stripY over them.
     */
    private void drawBackgroundPanel(Graphics graphics, int stripY) {
        graphics.drawRGB(barrelLeftPixels, 0, halfWidth, 0, 0, halfWidth, 320, true);
        graphics.drawRGB(barrelRightPixels, 0, halfWidth, 240 - halfWidth, 0, halfWidth, 320, true);
        graphics.drawRGB(barrelBottomLeft, 0, halfWidth, 0, stripY, halfWidth, scrollRange, true);
        graphics.drawRGB(barrelBottomRight, 0, halfWidth, 240 - halfWidth, stripY, halfWidth, scrollRange, true);
    }

    /**
     * Opens or creates store a1 and reads its one record: an int volume, a boolean vibration flag,
     * then each name as an int length followed by that many chars. With no record, volume is 50,
     * vibration is on and both names are 12 spaces.
     */
    private void loadSettings() throws Exception {
        saveStore = RecordStore.openRecordStore("a1", true);
        volume = 50;
        vibrationEnabled = false;
        try {
            RecordEnumeration recordEnumeration;
            int n2 = (recordEnumeration = saveStore.enumerateRecords(null, null, false)).numRecords();
            if (n2 == 0) {
                volume = defaultVolume;
                volumeLevel = volume / 10;
                vibrationEnabled = true;
                vibrationOption = 1;
                firstName = "            ";
                secondName = "            ";
                typedText = "            ";
                return;
            }
            byte[] byArray = recordEnumeration.nextRecord();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            volume = dataInputStream.readInt();
            volumeLevel = volume / 10;
            vibrationEnabled = dataInputStream.readBoolean();
            vibrationOption = vibrationEnabled ? 1 : 0;
            int n3 = dataInputStream.readInt();
            firstName = "";
            for (int i = 0; i < n3; ++i) {
                char c2 = dataInputStream.readChar();
                firstName = firstName + c2;
                // While typedLength is still 0, it takes the index of the first space found.
                if (c2 != ' ' || typedLength != 0) continue;
                typedLength = i;
            }
            int n4 = dataInputStream.readInt();
            secondName = "";
            for (int j = 0; j < n4; ++j) {
                char c3 = dataInputStream.readChar();
                secondName = secondName + c3;
                if (c3 != ' ' || typedLength != 0) continue;
                typedLength = j;
            }
            typedText = firstName;
            System.out.println("@@@@@@@@@@2");
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Replaces the record: the first one is deleted and a new one is added in the same layout
     * loadSettings reads. Two 12-character names take 4 + 1 + 4 + 24 + 4 + 24 = 61 bytes. Failures
     * are dropped.
     */
    private void saveSettings() {
        try {
            RecordEnumeration recordEnumeration;
            int n2 = (recordEnumeration = saveStore.enumerateRecords(null, null, false)).numRecords();
            if (n2 != 0) {
                int n3 = recordEnumeration.nextRecordId();
                saveStore.deleteRecord(n3);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(volume);
            dataOutputStream.writeBoolean(vibrationEnabled);
            dataOutputStream.writeInt(firstName.length());
            dataOutputStream.writeChars(firstName);
            dataOutputStream.writeInt(secondName.length());
            dataOutputStream.writeChars(secondName);
            saveStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Lit shows columns 0..239 of lampPixels and unlit shows columns 36..275, so the picture
     * shifts by 36 pixels each time bannerVisible flips.
     */
    private void drawLamp(Graphics graphics, boolean lit) {
        if (lit) {
            graphics.drawRGB(lampPixels, 0, 276, 0, 0, 240, 50, false);
        } else {
            graphics.drawRGB(lampPixels, 36, 276, 0, 0, 240, 50, false);
        }
    }

    /**
     * Draws the pressed cursor (fiPixels) for 200 ms after fire and the idle one (fiAltPixels)
     * otherwise. Slot 2 sits 15 pixels higher when pressed and 20 pixels higher when idle.
     */
    private void drawChamber(Graphics graphics, int slot) {
        // Only the rows above the bottom edge (y 320) are drawn: a drawRGB that reaches past the
        // screen throws on MicroEmulator, which does not clip it.
        if (showStartHint) {
            if (slot == 2) {
                graphics.drawRGB(fiPixels, 0, 34, chamberOffsets[slot], 270, 34, 50, true);
            } else {
                graphics.drawRGB(fiPixels, 0, 34, chamberOffsets[slot], 285, 34, 35, true);
            }
        } else if (slot == 2) {
            graphics.drawRGB(fiAltPixels, 0, 34, chamberOffsets[slot], 285, 34, 35, true);
        } else {
            graphics.drawRGB(fiAltPixels, 0, 34, chamberOffsets[slot], 305, 34, 15, true);
        }
    }

    /**
     * Loads the five 160 by 132 frames of z6.b3d into a fresh palette, clears key pixels to 0, and
     * starts on frame 0.
     */
    private void startCelebration() {
        System.out.println("tra-lya-lya");
        resetPalette();
        System.gc();
        Image image = loadImage("/z6.b3d");
        celebrationFrames = new byte[5][];
        for (int i = 0; i < 5; ++i) {
            celebrationFrames[i] = new byte[21120];
        }
        for (int j = 0; j < 5; ++j) {
            int[] nArray = new int[21120];
            image.getRGB(nArray, 0, 160, frameOffsets[j], 0, 160, 132);
            if (j == 0) {
                transparentColor = nArray[0];
            }
            int n2 = nArray.length;
            for (int k = 0; k < n2; ++k) {
                if (nArray[k] != transparentColor) continue;
                nArray[k] = 0;
            }
            paletteSize = quantizeColors(nArray, celebrationFrames[j], paletteColors, paletteSize, colorCube);
            System.gc();
        }
        celebrationFrame = null;
        System.gc();
        celebrationStage = 0;
        celebrationFrame = paletteLookup(celebrationFrames[celebrationStage], paletteColors);
        System.gc();
        celebrating = true;
        stageIndex = 0;
        System.out.println("opa-pa");
    }

    /**
     * Before the final, frames 0 and 1 alternate while stageIndex is below 10, then frame 1 goes
     * to 2. In the final the same wobble runs, then 1 goes to 3 and 3 goes to 4. stageIndex rises
     * before each step, so frame 1 meets 10 on the tenth step, about 2 s at 200 ms a frame.
     */
    private void drawCelebration(Graphics graphics) {
        graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
        graphics.drawRGB(celebrationFrame, 0, 160, 42, 81, 160, 132, true);
        if (updateFlag) {
            if (celebrationReady) {
                if (winCount < 3) {
                    if (celebrationStage == 0) {
                        ++celebrationStage;
                    } else if (celebrationStage == 1) {
                        if (stageIndex < 10) {
                            --celebrationStage;
                        } else {
                            ++celebrationStage;
                        }
                    }
                } else if (celebrationStage != 0 && celebrationStage != 3) {
                    if (celebrationStage == 1) {
                        if (stageIndex < 10) {
                            --celebrationStage;
                        } else {
                            celebrationStage += 2;
                        }
                    }
                } else {
                    ++celebrationStage;
                }
                // Frames 2 and 4 hold for 4000 ms, after which stepMatch ends the celebration.
                frameWait = frameWaits[celebrationStage];
            }
            celebrationFrame = null;
            System.gc();
            celebrationFrame = paletteLookup(celebrationFrames[celebrationStage], paletteColors);
            System.gc();
        }
        updateFlag = false;
        graphics.drawRGB(bottomBarPixels, 0, 240, 0, 320 - bottomBarHeight, 240, bottomBarHeight, true);
    }

    /**
     * Cuts the icon at x 0, 26 or 52 from bonus.b3d and its blink frame from bonus0.b3d. It clears
     * the same pixels in both wherever the normal icon has the key colour, then opens slot index +
     * 1.
     */
    private void loadBonus(int index) {
        Image image = loadImage("/bonus.b3d");
        Image image2 = loadImage("/bonus0.b3d");
        if (index == 0) {
            bonus0Pixels = new int[676];
            image.getRGB(bonus0Pixels, 0, 26, 0, 0, 26, 26);
            bonus0AltPixels = new int[676];
            image2.getRGB(bonus0AltPixels, 0, 26, 0, 0, 26, 26);
            int n3 = bonus0Pixels.length;
            for (int i = 0; i < n3; ++i) {
                if (bonus0Pixels[i] != transparentColor) continue;
                bonus0Pixels[i] = 0;
                bonus0AltPixels[i] = 0;
            }
            unlockedSlots[1] = true;
        } else if (index == 1) {
            bonus1Pixels = new int[676];
            image.getRGB(bonus1Pixels, 0, 26, 26, 0, 26, 26);
            bonus1AltPixels = new int[676];
            image2.getRGB(bonus1AltPixels, 0, 26, 26, 0, 26, 26);
            int n4 = bonus1Pixels.length;
            for (int j = 0; j < n4; ++j) {
                if (bonus1Pixels[j] != transparentColor) continue;
                bonus1Pixels[j] = 0;
                bonus1AltPixels[j] = 0;
            }
            unlockedSlots[2] = true;
        } else if (index == 2) {
            bonus2Pixels = new int[676];
            image.getRGB(bonus2Pixels, 0, 26, 52, 0, 26, 26);
            bonus2AltPixels = new int[676];
            image2.getRGB(bonus2AltPixels, 0, 26, 52, 0, 26, 26);
            int n5 = bonus2Pixels.length;
            for (int k = 0; k < n5; ++k) {
                if (bonus2Pixels[k] != transparentColor) continue;
                bonus2Pixels[k] = 0;
                bonus2AltPixels[k] = 0;
            }
            unlockedSlots[3] = true;
        }
        System.gc();
        bonusesLoaded = true;
        animStep = 0;
    }

    /**
     * Draws each bonus that has been given and not used. The newest one shows its blink frame
     * while animStep is below 6.
     */
    private void drawBonuses(Graphics graphics) {
        if (bonusShown[0] && hasSprite0) {
            if (bonusBlinking && animStep < 6 && bonusIndex == 0) {
                graphics.drawRGB(bonus0AltPixels, 0, 26, bonusX[0], bonusY[0], 26, 26, true);
            } else {
                graphics.drawRGB(bonus0Pixels, 0, 26, bonusX[0], bonusY[0], 26, 26, true);
            }
        }
        if (bonusShown[1] && hasSprite1) {
            if (bonusBlinking && animStep < 6 && bonusIndex == 1) {
                graphics.drawRGB(bonus1AltPixels, 0, 26, bonusX[1], bonusY[1], 26, 26, true);
            } else {
                graphics.drawRGB(bonus1Pixels, 0, 26, bonusX[1], bonusY[1], 26, 26, true);
            }
        }
        if (bonusShown[2] && hasSprite2) {
            if (bonusBlinking && animStep < 6 && bonusIndex == 2) {
                graphics.drawRGB(bonus2AltPixels, 0, 26, bonusX[2], bonusY[2], 26, 26, true);
            } else {
                graphics.drawRGB(bonus2Pixels, 0, 26, bonusX[2], bonusY[2], 26, 26, true);
            }
        }
    }

    /**
     * Loads z5.b3d, which has the turn-sheet layout, into a fresh palette and starts the friend
     * sequence on frame 0, climbing.
     */
    private void startFriend() {
        resetPalette();
        Image image = loadImage("/z5.b3d");
        friendFrames = new byte[13][];
        for (int i = 0; i < 13; ++i) {
            if (i == 7 || i == 8) {
                friendFrames[i] = new byte[30400];
                continue;
            }
            if (i == 12) {
                friendFrames[i] = new byte[8640];
                continue;
            }
            friendFrames[i] = new byte[23040];
        }
        for (int j = 0; j < 13; ++j) {
            int[] nArray;
            if (j == 6 || j == 5) {
                nArray = new int[23040];
                image.getRGB(nArray, 0, 144, spriteOffsets[j], 0, 144, 160);
            } else if (j == 7 || j == 8) {
                nArray = new int[30400];
                image.getRGB(nArray, 0, 190, spriteOffsets[j], 0, 190, 160);
            } else if (j == 12) {
                nArray = new int[8640];
                image.getRGB(nArray, 0, 120, spriteOffsets[j], 0, 120, 72);
            } else if (j > 8 && j < 12) {
                nArray = new int[23040];
                image.getRGB(nArray, 0, 144, spriteOffsets[j], 0, 144, 160);
            } else {
                nArray = new int[23040];
                image.getRGB(nArray, 0, 144, spriteOffsets[j], 0, 144, 160);
                if (j == 0) {
                    transparentColor = nArray[0];
                }
            }
            int n2 = nArray.length;
            for (int k = 0; k < n2; ++k) {
                if (nArray[k] != transparentColor) continue;
                nArray[k] = 10;
            }
            paletteSize = quantizeColors(nArray, friendFrames[j], paletteColors, paletteSize, colorCube);
            System.gc();
        }
        System.gc();
        friendFrame = null;
        System.gc();
        friendStage = 0;
        friendFrame = paletteLookup(friendFrames[friendStage], paletteColors);
        System.gc();
        shooting = true;
        friendActive = true;
    }

    /**
     * Steps like the turn sheet but without the drum: frame 1 goes straight to 3. A live pull runs
     * to 12 and stops; an empty pull climbs to 6 and runs back to 0; either end starts the
     * curtain. No roundOver is set here, so the match goes on with the other side's turn.
     */
    private void drawFriend(Graphics graphics, boolean step) {
        graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
        if (friendStage == 7 || friendStage == 8) {
            graphics.drawRGB(friendFrame, 0, 190, 42, 81, 190, 160, true);
        } else if (friendStage == 12) {
            graphics.drawRGB(friendFrame, 0, 120, 66, 169, 120, 72, true);
        } else {
            graphics.drawRGB(friendFrame, 0, 144, 42, 81, 144, 160, true);
        }
        if (step) {
            if (friendStage < 12 && animatingForward) {
                if (friendStage == 1) {
                    friendStage += 2;
                } else {
                    ++friendStage;
                }
            } else if (friendShooting && friendStage < 6 && !animatingForward) {
                if (friendStage == 1) {
                    friendStage += 2;
                } else {
                    ++friendStage;
                }
                if (friendStage == 6) {
                    friendShooting = false;
                }
            } else if (!friendShooting && friendStage > 0 && !animatingForward) {
                if (friendStage == 3) {
                    friendStage -= 2;
                } else {
                    --friendStage;
                }
            } else if (!messageVisible && !uiDirty) {
                clearCachedFrames();
                uiDirty = true;
            }
            // The duration comes from the turn-sheet table, by frame.
            frameWait = frameDurations[friendStage];
            if (friendStage == 5 && friendShooting) {
                playSound(1);
            }
            if (friendStage == 6 && !animatingForward) {
                textScroll = 0;
                playSound(2);
            }
            if (friendStage == 8) {
                textScroll = 0;
                playSound(4);
                if (vibrationEnabled) {
                    vibrate(100);
                }
            }
            friendFrame = null;
            System.gc();
            friendFrame = paletteLookup(friendFrames[friendStage], paletteColors);
            System.gc();
        }
        graphics.drawRGB(bottomBarPixels, 0, 240, 0, 320 - bottomBarHeight, 240, bottomBarHeight, true);
    }

    /**
     * Reads ten 240 by 80 frames, laid side by side in 50x50.b3d, into a fresh palette and starts
     * on frame 0.
     */
    private void startPo50() {
        resetPalette();
        Image image = loadImage("/50x50.b3d");
        po50Frames = new byte[11][];
        for (int i = 0; i < 11; ++i) {
            po50Frames[i] = new byte[19200];
        }
        for (int j = 0; j < 10; ++j) {
            int[] nArray = new int[19200];
            image.getRGB(nArray, 0, 240, 240 * j, 0, 240, 80);
            int n2 = nArray.length;
            for (int k = 0; k < n2; ++k) {
                if (nArray[k] != transparentColor) continue;
                nArray[k] = 10;
            }
            paletteSize = quantizeColors(nArray, po50Frames[j], paletteColors, paletteSize, colorCube);
            System.gc();
        }
        System.gc();
        po50Active = true;
        po50Stage = 0;
        po50Frame = paletteLookup(po50Frames[po50Stage], paletteColors);
        System.gc();
    }

    /**
     * Climbs through frames 1..7, then shows 10, 7, 6, 3, 8 and 9, and at 9 starts the curtain;
     * animatingForward plays no part. The frame is expanded again on every paint.
     */
    private void drawPo50(Graphics graphics, boolean step) {
        graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
        graphics.drawRGB(po50Frame, 0, 240, 0, 150, 240, 80, true);
        if (step) {
            if (po50Flag) {
                if (po50Stage < 11) {
                    ++po50Stage;
                }
                if (po50Stage == 8) {
                    po50Flag = false;
                    po50Stage = 10;
                }
            } else if (po50Stage == 10) {
                po50Stage = 7;
            } else if (po50Stage == 7) {
                po50Stage = 6;
            } else if (po50Stage == 6) {
                po50Stage = 3;
            } else if (po50Stage == 3) {
                po50Stage = 8;
            } else if (po50Stage == 8) {
                po50Stage = 9;
            } else if (po50Stage == 9 && !messageVisible && !uiDirty) {
                clearCachedFrames();
                uiDirty = true;
            }
        }
        frameWait = po50Waits[po50Stage];
        po50Frame = null;
        System.gc();
        po50Frame = paletteLookup(po50Frames[po50Stage], paletteColors);
        System.gc();
        graphics.drawRGB(bottomBarPixels, 0, 240, 0, 320 - bottomBarHeight, 240, bottomBarHeight, true);
    }

    /**
     * Frame 0 is 40 wide, frames 1..3 are 110 wide and frames 4..6 are 220 wide, all 160 high.
     */
    private void startZal() {
        resetPalette();
        Image image = loadImage("/zal.b3d");
        zalFrames = new byte[7][];
        for (int i = 0; i < 7; ++i) {
            if (i == 0) {
                zalFrames[i] = new byte[6400];
                continue;
            }
            if (i > 0 && i < 4) {
                zalFrames[i] = new byte[17600];
                continue;
            }
            zalFrames[i] = new byte[35200];
        }
        for (int j = 0; j < 7; ++j) {
            int[] nArray;
            if (j == 0) {
                nArray = new int[6400];
                image.getRGB(nArray, 0, 40, zalOffsets[j], 0, 40, 160);
            } else if (j > 0 && j < 4) {
                nArray = new int[17600];
                image.getRGB(nArray, 0, 110, zalOffsets[j], 0, 110, 160);
            } else {
                nArray = new int[35200];
                image.getRGB(nArray, 0, 220, zalOffsets[j], 0, 220, 160);
            }
            int n2 = nArray.length;
            for (int k = 0; k < n2; ++k) {
                if (nArray[k] != transparentColor) continue;
                nArray[k] = 10;
            }
            paletteSize = quantizeColors(nArray, zalFrames[j], paletteColors, paletteSize, colorCube);
            System.gc();
        }
        System.gc();
        zalActive = true;
        zalStage = 0;
        zalFrame = paletteLookup(zalFrames[zalStage], paletteColors);
        System.gc();
    }

    /**
     * Frames are right-aligned at x 229 (189 + 40, 119 + 110, 9 + 220). A live pull runs 0, 1, 2,
     * 4, 5, 6, skipping 3, and ends. An empty pull climbs to 3 and runs back to 0. Either end
     * starts the curtain.
     */
    private void drawZal(Graphics graphics, boolean step) {
        graphics.drawRGB(bgPixels, 0, 240, 0, 0, 240, 320, false);
        if (zalStage == 0) {
            graphics.drawRGB(zalFrame, 0, 40, 189, 70, 40, 160, true);
        } else if (zalStage > 0 && zalStage < 4) {
            graphics.drawRGB(zalFrame, 0, 110, 119, 70, 110, 160, true);
        } else {
            graphics.drawRGB(zalFrame, 0, 220, 9, 70, 220, 160, true);
        }
        if (step) {
            if (zalStage < 6 && animatingForward) {
                if (zalStage != 2) {
                    ++zalStage;
                } else {
                    zalStage += 2;
                }
            } else if (!animatingForward && zalFlag && zalStage < 3) {
                ++zalStage;
                if (zalStage == 3) {
                    zalFlag = false;
                }
            } else if (!animatingForward && !zalFlag && zalStage > 0) {
                --zalStage;
            } else if (!messageVisible && !uiDirty) {
                clearCachedFrames();
                uiDirty = true;
            }
            // While climbing, frame 2 holds for a random 100..5099 ms.
            if (zalStage == 2 && zalFlag) {
                frameWait = absInt(nextRandomValue()) % 5000 + 100;
            } else {
                frameWait = zalWaits[zalStage];
            }
            if (zalStage == 3) {
                playSound(2);
            }
            if (zalStage == 4) {
                textScroll = 0;
                playSound(4);
                if (vibrationEnabled) {
                    vibrate(100);
                }
            }
            zalFrame = null;
            System.gc();
            zalFrame = paletteLookup(zalFrames[zalStage], paletteColors);
            System.gc();
        }
        graphics.drawRGB(bottomBarPixels, 0, 240, 0, 320 - bottomBarHeight, 240, bottomBarHeight, true);
    }
}
