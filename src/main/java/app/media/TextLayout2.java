package app.media;

import java.io.IOException;

/**
 * Bitmap font text layout engine. Text is given as a short[] of character
 * codes; codes below 127 are drawn at half the character width, all other
 * codes at the full character width. Text is wrapped to a given width and
 * split into pages of whole lines.
 * <p>
 * Call TextLayout2.configure() once to load the glyphs and to set the color
 * map and the character sizes. Then create instances of this class and call
 * setText(), clearText(), layoutPage() and draw() on them.
 * <p>
 * The tag syntax is as follows:
 * <p>
 * <ul>
 * <li>#c[0-9] - Sets the text color to an entry of the color map</li>
 * <li>#u - Toggles underlined text</li>
 * <li>#b - Toggles text drawn in cycling palette colors</li>
 * <li>#s[0-9][0-9] - Toggles outlined text, the first number is the text color,
 * the second number is the outline color</li>
 * <li>#t - Adds a space</li>
 * <li>#n - Resets styles</li>
 * <li>#r - Forces a line break</li>
 * </ul>
 * <p>
 * If #s[0-9][0-9] is applied twice in a row it will toggle the style off.
 */
public class TextLayout2 {
	/** The width of a full-width character in pixels; other characters use half of it. */
	private static int charWidth = 0;
	/** The size of a single vertical line in pixels. */
	private static int lineHeight = 0;
	/** Maps the digits of color tags to RGB colors. */
	private static int[] digitMap;
	/** Colors cycled through by text in the #b style. */
	private static int[] palette = { 0x00ff0000, 0x0000ff00, 0x000000ff,
		0x00ff00ff, 0x00ffff00, 0x0000ffff, 0x00f0f0f0, 0x00ffffff, 0x00000000 };

	/** Alignment mode values (unused). */
	private final byte modeNone = 0x00;
	private final byte modeLeft = 0x01;
	private final byte modeCenter = 0x02;
	private final byte modeRight = 0x03;
	private final byte modeJustify = 0x04;

	/** The total number of lines of the current text. */
	private int lineCount = 0;
	/** The number of line states saved so far. */
	private int lineStateCount = 0;
	/** The number of lines laid out in the current pass. */
	private int linesLaidOut = 0;
	/** Saved style state at the start of each page. */
	private int[][] lineStates;
	/** The first line of the current page. */
	private int linePosition = 0;
	/** The total number of pages of the current text. */
	private int pageCount = 0;
	/** The current page, starting at 1. */
	private int pageIndex = 0;
	/** The number of characters of the word being measured or drawn. */
	private int pendingChars = 0;
	/** The current entry of the palette. */
	private int paletteIndex = 0;

	/** The horizontal start of the text. */
	private int absX = 0;
	/** The vertical position of the current line. */
	private int absY = 0;
	/** The horizontal offset within the current line. */
	private int penX = 0;
	/** The maximum width of a line. */
	private int wrapWidth = 0;
	/** The height of the text area, a multiple of the line height. */
	private int regionHeight = 0;
	/** The current text color. */
	private int currentColor = 0xffffff;
	/** Whether text is underlined. */
	private boolean underlined = false;
	/** Whether text is drawn in cycling palette colors. */
	private boolean bold = false;
	/** Whether text is outlined. */
	private boolean spanActive = false;
	private int spanFg = 0; // text color
	private int spanBg = 0; // outline color
	/** The width in pixels of the word being drawn. */
	private int wordWidth = 0;
	/** The number of lines that fit on one page. */
	private int linesPerPage = 0;
	/** Set when a line no longer fits in the vertical viewport. */
	private boolean lineOverflow = false;
	/** Set while the whole text is being measured. */
	private boolean measuring = true;
	/**
	 * When set to <code>true</code>, setText() sets the default color to -1.
	 */
	private boolean resetColor = false;
	/**
	 * When set to <code>true</code>, layoutPage() reveals the text one
	 * character per call.
	 */
	private boolean revealByChar = false;
	/**
	 * The end (exclusive) of the text that layoutPage() will check or parse.
	 * It is incremented every layoutPage() call if revealByChar is set to
	 * <code>true</code>.
	 */
	private int visibleEnd = 0;
	/**
	 * The last page that layoutPage() started revealing. While it matches
	 * <code>pageIndex</code>, <code>visibleEnd</code> is not reset.
	 */
	private byte lastPage = -1;
	/**
	 * Set whenever the bounds of the text viewport are exceeded. The
	 * comparison evaluates: <code>absY + lineHeight > regionY + regionHeight</code>
	 */
	private boolean truncated = false;
	/** The total number of frames drawn for this text. */
	private int frameCount = 0;
	/** The vertical scroll offset of the text. */
	private int scrollOffset = 0;
	/** Set when the text has scrolled out of the viewport. */
	private boolean scrolledPastEnd = false;

	/** The current text set by the setText() method. */
	private short[] text = null;
	/** The horizontal position of the text area. */
	private int regionX = 0;
	/** The vertical position of the text area. */
	private int regionY = 0;
	/** The default color of text. */
	private int defaultColor = 0xffffff;
	/**
	 * The characters that start a style tag after '#':
	 * <ul>
	 * <li><b>c</b> - Sets the current color from the color map.</li>
	 * <li><b>u</b> - Toggles underlined style.</li>
	 * <li><b>b</b> - Toggles palette color style.</li>
	 * <li><b>s</b> - Starts/ends an outline style.</li>
	 * <li><b>n</b> - Resets styles and the current color.</li>
	 * <li><b>t</b> - Adds a space</li>
	 * <li><b>r</b> - Force line break</li>
	 * </ul>
	 */
	private static char[] styleTagChars = {'c','u','b','s','n','t','r'};

	/** Simple constructor for a blank text layout. */
	public TextLayout2() {

	}

	/**
	 * <p>Loads the glyphs and sets up layout parameters for all text layouts.
	 * Entering a 0 value for either "customWidth" or "customHeight" will set
	 * the value to 13 pixels.</p>
	 *
	 * <p>The character width is the width of full-width characters; other
	 * characters are drawn at half of it.</p>
	 *
	 * @param newDigitMap The colors selected by the digits of color tags.
	 *
	 * @param customWidth (optional) The pixel width of full-width characters.
	 *
	 * @param customHeight (optional) The pixel height of a single line of text.
	 */
	public static void configure(int[] newDigitMap, int customWidth, int customHeight) {
		loadGlyphs("/mWord/mWord.dat");

		digitMap = newDigitMap;

		if (customWidth == 0) {
			charWidth = 13;

		} else {
			charWidth = customWidth;

		}

		if (customHeight == 0) {
			lineHeight = 13;

		} else {
			lineHeight = customHeight;

		}

	}

	/** Releases the static members of the text module. */
	public static void releaseResources() {
		digitMap = null;
		if (glyphBitmaps != null) {
			for (int i = 0; i < glyphBitmaps.length; i++) {
				if (glyphBitmaps[i] != null) {
					glyphBitmaps[i] = null;
				}
			}
			glyphBitmaps = null;
		}
		glyphBase = 0;
	}

	/**
	 * Sets the individual text lines to null.
	 */
	public void releaseLines() {
		if (lineStates != null) {
			for (int i = 0; i < lineStates.length; i++) {
				if (lineStates[i] != null) {
					lineStates[i] = null;
				}
			}
			lineStates = null;
		}

		text = null;
	}

	/**
	 * Loads a new piece of text into the engine and calculates its lines and
	 * pages. Fails if a text is already set.
	 *
	 * @param newText A short[] representing the text being laid out.
	 *
	 * @param width The maximum width of a single line.
	 *
	 * @param heightPixels The height of the viewport of the text.
	 *
	 * @param isDynamic <code>true</code> to reveal the text one character per
	 *        layoutPage() call.
	 *
	 * @param scroll The initial vertical scroll offset.
	 *
	 * @return <code>false</code> if a text was already set or the layout failed.
	 */
	public boolean setText(short[] newText, int width, int heightPixels,
			boolean isDynamic, int scroll) {
		//Only one text can be set at a time.
		if (text != null) {
			return false;
		}
		try {
			//Sets the text we want to layout.
			text = newText;
			//Sets the horizontal and vertical bounds.
			wrapWidth = width;
			// Rounded down to whole lines: 40 pixels with a 13-pixel line gives 39 and 3 lines per
			// page. Calling this before configure() leaves lineHeight 0, which throws, is caught
			// and returns false.
			regionHeight = (heightPixels / lineHeight) * lineHeight;
			//Sets whether this text is revealed gradually.
			revealByChar = isDynamic;
			//Reset paging variables used for gradually revealed text.
			lastPage = -1;
			visibleEnd = 0;
			truncated = false;

			scrollOffset = scroll;
			frameCount = 0;
			scrolledPastEnd = false;

			//Get the total number of lines and pages the text will need.
			computeLayout();
			//Reset the default color.
			if (resetColor) {
				defaultColor = -1;
			}
		} catch (Exception e) {
			// Clearing the text lets a later setText() call try again.
			text = null;
			return false;
		}
		return true;
	}

	/**
	 * Clears text that is set, releases the text array for garbage collection.
	 * This method will not free the static variables loaded to the text rendering
	 * engine.
	 */
	public void clearText() {
		text = null;
		regionX = 0;
		regionY = 0;
	}

	/**
	 * Draws the whole text to a canvas object, clipped to the text area, and
	 * advances the scrolling.
	 *
	 * @param canvas The canvas object that will be drawn to.
	 * @param startX The X position the text begins on (left edge).
	 * @param startY The Y position the text begins on (top edge).
	 * @param scrollSpeed The number of pixels the text scrolls per frame.
	 * @param waitToScroll is the number of frames to delay scrolling.
	 * @param alwaysScroll keeps scrolling after the text has scrolled out.
	 */
	public void draw(GraphicsCanvas canvas, int startX, int startY,
			int scrollSpeed, int waitToScroll, boolean alwaysScroll) {
		if (text == null) {
			return;
		}

		canvas.setClip(startX, startY, wrapWidth, regionHeight);

		resetState(canvas, startX, startY);

		for (int i = 0; i < text.length; i++) {
			/* Checks if a style tag is present, if so, apply it and skip it. */
			if (text[i] == '#') {
				//Updates the index position based on the number of chars
				//to skip or ignore for style tags.
				int newIndex = handleTag(i + 1);
				// handleTag returns -1 for an unknown tag character, and the '#' is then laid out
				// as text.
				if (newIndex != -1) {
					i = newIndex;
					continue;
				}
			} else if (text[i] == '\n') {
				newLine(i, true);
				continue;
			}

			if (i > (text.length - 1)) {
				break;
			}

			/* Get the current number of pixels the current word will require to draw. */
			i = measureWord(i);

			/* If the word does not fit on the current line, start a new line. */
			if (absX + penX + wordWidth > absX + wrapWidth) {
				newLine(i, false);
			}

			/* Only draw lines that are inside the text area. */
			if (absY + lineHeight >= regionY && absY <= regionY + regionHeight) {
				if (pendingChars > 1){
					// measureWord returns the index of the word's last character, so the word
					// starts pendingChars - 1 before it.
					drawWord(canvas, i - pendingChars + 1, pendingChars);
				} else {
					drawWord(canvas, i, pendingChars);
				}
			}

			penX += wordWidth;
			pendingChars = 0;

		}

		if (!alwaysScroll && scrolledPastEnd) {
			return;
		}

		// frameCount starts at 0 and is incremented after this check, so with waitToScroll 2
		// scrolling begins on the fourth call.
		if (scrollSpeed != 0 && frameCount > waitToScroll) {

			scrollOffset += scrollSpeed;

			if (scrollSpeed < 0) {
				// When scrolling up, once the text has moved its full height (lineCount *
				// lineHeight, for example 65 for 5 lines of 13) above the top, it restarts from
				// the bottom of the area.
				if (scrollOffset < 0
						&& Math.abs(scrollOffset) >= lineCount * lineHeight) {
					scrollOffset = regionHeight;
					scrolledPastEnd = true;
				}
			} else if (scrollSpeed > 0) {
				// When scrolling down, past the bottom the text restarts fully above the top.
				if (scrollOffset > 0 && scrollOffset > regionHeight) {
					scrollOffset = -lineCount * lineHeight;
					scrolledPastEnd = true;
				}
			}
		}

		frameCount += 1;

		canvas.resetClip();

	}

	/**
	 * Draws a run of characters along with an outline around the text.
	 */
	private void drawOutlined(GraphicsCanvas canvas, int startIndex,
			int numChars, int startX, int startY, int fgColor, int outlineColor) {
		// Size of outlined text = 1
		final int[][] offsets = {
			{ -1, 0 }, { 0, -1 }, { 1, 0 }, { 0, 1 },
		};
		// Get current color, set to outline color.
		int oldColor = canvas.getColor();

		// Set color to the outline color.
		canvas.setColor(outlineColor);

		// Draws the characters shifted by one pixel in each direction to
		// form the outline.
		for (int i = 0; i < offsets.length; i++) {
			// The four one-pixel shifts draw the outline first. The text is then drawn over it, so
			// the text stays on top.
			int x = startX + offsets[i][0];
			int y = startY + offsets[i][1];

			drawChars(canvas, startIndex, numChars, x, y);
		}

		/* Set color back to the text color and draw text. */
		canvas.setColor(fgColor);
		drawChars(canvas, startIndex, numChars, startX, startY);

		// Restore last draw color to canvas.
		canvas.setColor(oldColor);
	}

	/** Draws a number right-aligned in colCount columns of the bitmap font.
	 * With forceZeroes the leading zeroes are drawn too. */
	public static void drawNumber(GraphicsCanvas canvas, int score, int x,
			int y, int colCount, boolean forceZeroes) {
		int placeValue = 1;
		byte digit = 0;
		for (int i = 0; i < colCount; i++) {
			// Positions above the highest digit keep digit 0. With score 45 and 4 columns, '5' and
			// '4' fill the two rightmost columns. Without forceZeroes the two left columns stay
			// empty, and a score of 0 draws a single '0'.
			if (score >= placeValue) {
				digit = (byte)((score / placeValue) % 10);
			}
			if (forceZeroes) {
				drawGlyph(canvas, digit + 48, x + ((colCount - 1 - i) * (charWidth / 2)), y);

			} else {
				if (placeValue <= score || (score == 0 && i == 0)) {
					drawGlyph(canvas, digit + 48, x + ((colCount - 1 - i) * (charWidth / 2)), y);

				}

			}
			placeValue *= 10;
			digit = 0;
		}
	}

	/** Returns <code>true</code> if no text is set. */
	public boolean isCleared() {
		return text == null;
	}

	/**
	 * Returns the number of lines of text that were laid out by the last call to
	 * setText().
	 */
	public int getLineCount() {
		return lineCount;
	}

	/** Returns the first line of the current page. */
	public int getLinePosition() {
		return linePosition;
	}

	/** Returns the maximum number of lines that can be drawn per page. */
	public int getLinesPerPage() {
		return linesPerPage;
	}

	/** Returns the total number of pages the current text takes to lay out. */
	public int getPageCount() {
		return pageCount;
	}

	/** Returns the current page. */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Returns <code>true</code> if all the lines of text haven't been drawn.
	 */
	public boolean hasMoreLines() {
		if (linePosition + linesPerPage >= lineCount) {
			return false;
		}
		return true;
	}

	/** Returns <code>true</code> if the current page is not the first one. */
	public boolean hasPreviousLines() {
		if (linePosition <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Steps to the next page of text, wrapping around to the first page. If
	 * the current page is not completely revealed yet, it is revealed instead.
	 */
	public void nextPage() {
		// The first call on a page that is still being revealed shows the whole page. Only a later
		// call moves on to the next page.
		if (isAtEnd()) {
			if (linePosition + linesPerPage < lineCount) {
				linePosition += linesPerPage;
				pageIndex += 1;
			} else {
				linePosition = 0;
				pageIndex = 1;
			}
		} else {
			markEnd();
		}
	}

	/**
	 * Steps to the next page of text and also returns a boolean value based on whether the
	 * user has completed the last page
	 *
	 * @return true if the user has advanced to the last page, or false if not
	 */
	public boolean advancePageAndCheckEnd() {
		if (isAtEnd()) {
			if (linePosition + linesPerPage < lineCount) {
				linePosition += linesPerPage;
				pageIndex += 1;
			} else {
				// Unlike nextPage(), this does not wrap. It reports the end once the last page is
				// fully revealed.
				return true;
			}
		} else {
			markEnd();
		}
		return false;
	}

	/**
	 * Steps to the previous page of text. On the first page this method
	 * wraps around to the last page and sets <code>pageIndex</code> to
	 * <code>pageCount</code>.
	 */
	public void previousPage() {
		if (linePosition > 0) {
			linePosition -= linesPerPage;
			pageIndex -= 1;
		} else if (linePosition == 0) {
			// Wraps to the start of the last page. With 7 lines at 3 per page this is 6. With 6
			// lines it is also 6, which is the end of the text, so it steps back to 3.
			linePosition = (short) ((lineCount / linesPerPage) * linesPerPage);
			pageIndex = pageCount;

			if (lineCount % linesPerPage == 0) {
				linePosition -= linesPerPage;
			}
		}
	}

	/** Returns <code>true</code> if the visible text is completely revealed. */
	private boolean isAtEnd() {
		if (visibleEnd == text.length) {
			return true;
		} else {
			// Text is revealed only up to the end of the page. A page that is not the last one
			// never reaches text.length, and reaching its overflow counts as fully revealed.
			return truncated;
		}
	}

	/** Reveals the whole text. */
	private void markEnd() {
		visibleEnd = text.length;
	}

	/** Returns the character width */
	public int getCharWidth() {
		return charWidth;
	}

	/** Returns the line height */
	public int getLineHeight() {
		return lineHeight;
	}

	/** Returns <code>true</code> if the text has scrolled out of the viewport. */
	public boolean hasScrolledToEnd() {
		return scrolledPastEnd;
	}

	/** Resets the states of every flag set by the text layout engine. */
	private void resetState(GraphicsCanvas canvas, int startX, int startY) {
		// Text without any break counts as one line.
		linesLaidOut = 1;

		/* Steps to the next palette color, wrapping around at the end. */
		paletteIndex = ++paletteIndex > (palette.length -1) ? 0 : paletteIndex;

		/* Reset the underlined, bold and span style values. */
		underlined = false;
		bold = false;
		spanActive = false;

		/* Reset the drawing position of text. */
		penX = 0;

		absX = startX;
		absY = startY + scrollOffset;

		pendingChars = 0;

		lineOverflow = false;

		/* Take the colors from the canvas, if there is one. */
		if (canvas != null) {
			// The default color that #n returns to is taken from the canvas on every pass.
			currentColor = defaultColor = canvas.getColor();
		}

		truncated = false;

		if (regionX != startX || regionY != startY) {
			regionX = startX;
			regionY = startY;
		}
	}

	/**
	 * Lays out the current page of text, drawing it if a canvas is given.
	 * Without a canvas only the lines are measured.
	 */
	public void layoutPage(GraphicsCanvas canvas, int startX,
			int startY) {
		boolean draw = true;
		if (canvas == null) {
			draw = false;
		}

		if (text == null) {
			return;
		}

		resetState(canvas, startX, startY);

		int i = 0;
		/* Start at the first character of the current page, if one is saved. */
		int startLine = restoreLineState();
		if (startLine != -1) {
			i = startLine;
		}

		if (!measuring && revealByChar) {
			// Page 1 has no saved state, so its reveal position is reset here rather than in
			// restoreLineState.
			if (pageIndex == 1 && lastPage != pageIndex) {
				lastPage = (byte) pageIndex;
				visibleEnd = 0;
			}
			if (visibleEnd < text.length) {
				// Each call reveals one more character, so the page appears over as many calls as
				// it has characters.
				visibleEnd++;
			}
		} else {
			visibleEnd = text.length;
		}

		for (; i < visibleEnd; i++) {
			/* Checks if a style tag is present, if so, apply it and skip it. */
			if (text[i] == '#') {
				//Updates the index position based on the number of chars
				//to skip or ignore for style tags.
				int newIndex = handleTag(i + 1);
				if (newIndex != -1) {
					i = newIndex;
					continue;
				}
			} else if (text[i] == '\n') {
				newLine(i, true);
				continue;
			}

			if (i > (text.length - 1)) {
				break;
			}

			/* Get the current number of pixels the current word will require to draw. */
			i = measureWord(i);

			/* If the word does not fit on the current line, start a new line. */
			if (absX + penX + wordWidth > absX + wrapWidth) {
				newLine(i, false);
			}

			/* Stop once the page is full. */
			if (lineOverflow && !measuring) {
				break;
			}

			if (draw) {
				if (pendingChars > 1){
					drawWord(canvas, (i - pendingChars + 1), pendingChars);
				} else {
					drawWord(canvas, i, pendingChars);
				}
			}

			penX += wordWidth;
			pendingChars = 0;
		}
	}

	/** Measures the number of characters for the current word.
	 *
	 * @return Sets the wordWidth variable with the number of pixels
	 *         of the word and returns the index of the word's end.
	 */
	private int measureWord(int index) {
		if (text[index] < 127) {
			/* Temporary loop var to store the end point's index. */
			int endIndex = index;
			while (endIndex < text.length){
				/* Stop at a full-width character, a space, a tag or a line break. */
				if (text[endIndex] >= 127 || text[endIndex] == 32 ||
						text[endIndex] == '#' || text[endIndex] == '\n') {
					/* A space after the word is left to the next call. */
					if (text[endIndex] >= 127 || text[endIndex] == '\n' ||
							(text[endIndex] == 32 && endIndex > index)) {
						/* Reverse the vars update. */
						endIndex--;
						break;
					} else if (text[endIndex] == '#') {

						if (endIndex + 1 > (text.length - 1)) {
							/* Count the last character before exiting. */
							pendingChars++;
							break;
						}

						boolean isStyleTag = false;
						/* A '#' followed by a tag character ends the word
						 * before the tag. */
						for (int i = 0; i < styleTagChars.length; i++) {
							// An unknown character after '#' does not end the word, and the '#' is
							// counted as a normal character.
							if (text[endIndex + 1] == styleTagChars[i]) {
								/* Reverse the vars update. */
								endIndex--;
								isStyleTag = true;
								break;
							}
						}

						if (isStyleTag) {
							break;
						}

						pendingChars++;
					}
					break;
				} else {

					/* Break if the word would be wider than a line. */
					if ((pendingChars * (charWidth / 2)) +
							(charWidth / 2) > wrapWidth) {
						endIndex--;
						break;
					}

					pendingChars++;
				}

				endIndex++;
			}

			/* Step back if the loop ran past the end of the text. */
			if (endIndex > text.length - 1) {
				endIndex--;
			}

			/* Because this is a fixed width, multiply the width
			 * by the number of characters -- that's it! */
			wordWidth = pendingChars * (charWidth / 2);

			return endIndex;
		}

		// A full-width character is always a word of its own. This relies on pendingChars being 0
		// on entry, since callers reset it after every word.
		pendingChars++;

		/* Because this is a fixed width, multiply the width
		 * by the number of characters -- that's it! */
		wordWidth = pendingChars * charWidth;

		return index;
	}

	/** Applies the style tag at the given index and returns the index of its last character. */
	private int handleTag(int tagIndex) {
		int newIndex = -1;
		/* A '#' that ends the text is no tag. */
		if (tagIndex >= text.length) {
			return newIndex;
		}
		switch (text[tagIndex]) {
			case 'c':
				newIndex = setCurrentColor(tagIndex + 1);
				break;
			case 'u':
				newIndex = toggleUnderline(tagIndex);
				break;
			case 'b':
				newIndex = toggleBold(tagIndex);
				break;
			case 's':
				newIndex = toggleSpan(tagIndex + 1);
				break;
			case 'n':
				newIndex = resetStyle(tagIndex);
				break;
			case 't':
				newIndex = addSpace(tagIndex);
				break;
			case 'r':
				newIndex = newLine(tagIndex, true);
				break;
		}
		return newIndex;
	}

	private int setCurrentColor(int tagIndex) {
		/* A color tag cut off at the end of the text is ignored. */
		if (tagIndex < text.length) {
			// The digit must be 0 to 9 and digitMap must hold that entry.
			currentColor = digitMap[text[tagIndex] - 48];
		}
		return tagIndex;
	}

	/** Toggles the underline style with the corresponding "#u". */
	private int toggleUnderline(int tagIndex) {
		underlined = !underlined;
		return tagIndex;
	}

	/** Toggles the palette color style of the text with the corresponding "#b". */
	private int toggleBold(int tagIndex) {
		bold = !bold;
		return tagIndex;
	}

	/**
	 * Sets whether an outline style should be present when drawing the text glyph's
	 * to the screen or not. Adjusts the fg and bg color when this occurs. */
	private int toggleSpan(int tagIndex) {
		/* An outline tag cut off at the end of the text does not turn it on. */
		if (spanActive == false && tagIndex + 1 < text.length) {
			spanActive = true;

			// Color of the inner text.
			spanFg = digitMap[text[tagIndex] - 48];

			// Color of the outline text.
			spanBg = digitMap[text[tagIndex + 1] - 48];

			return tagIndex + 1;

		} else {
			spanActive = false;

			spanFg = -1;

			spanBg = -1;

			// Skip both digits of the closing tag.
			return tagIndex + 1;

		}

	}

	private int resetStyle(int tagIndex) {
		spanActive = false;
		bold = false;
		underlined = false;

		spanFg = -1;
		spanBg = -1;

		currentColor = defaultColor;

		return tagIndex;
	}

	private int addSpace(int tagIndex) {
		// A #t space is one full character width plus one pixel.
		penX += charWidth + 1;
		return tagIndex;
	}

	private int newLine(int index, boolean explicitBreak) {
		penX = 0;
		absY += lineHeight;

		linesLaidOut++;

		if (explicitBreak) {
			// A break tag or '\n' is not carried to the next page, so the next line starts one
			// past it.
			recordLineState(index + 1);
		} else {
			recordLineState(index);
		}

		/* Determine if the end of the text viewport has been exceeded. */
		if (absY + lineHeight > regionY + regionHeight) {
			lineOverflow = true;
			truncated = true;
		}

		return index;
	}

	/** Draws a word to the graphics object passed in. */
	private void drawWord(GraphicsCanvas canvas, int startIndex, int charsToPrint) {

		if (bold) {
			canvas.setColor(palette[paletteIndex]);

		} else {
			canvas.setColor(currentColor);

		}

		/* If the text has the span property active, then draw the text to have
		 * an outline. Else, draw the text normally. */
		if (spanActive == true) {
			// The outline colors replace both currentColor and the #b palette color.
			drawOutlined(canvas, startIndex, charsToPrint, absX + penX, absY, spanFg,
					spanBg);

		} else {
			drawChars(canvas, startIndex, charsToPrint, absX + penX, absY);

		}

		/* Draw the line under the text if it is styled that way! */
		if (underlined) {
			// The underline is the last pixel row of the line and spans the width of the word.
			canvas.drawLine(absX + penX, absY + lineHeight - 1, absX + penX
				+ wordWidth, absY + lineHeight - 1);

		}
	}

	/**
	 * Draws a run of the text's characters to the specified graphics object.
	 */
	private void drawChars(GraphicsCanvas canvas, int startIndex, int numChars,
			int startX, int startY) {
		int len = startIndex + numChars;
		int xPosition = 0;

		// The run is clamped to the end of the text.
		if (len >= text.length) {
			len = text.length;
		}

		for (int i = startIndex; i < len; i++) {
			drawGlyph(canvas, text[i], startX + xPosition,
					startY);

			if (text[i] < 127) {
				xPosition += charWidth / 2;
			} else {
				xPosition += charWidth;
			}

		}
	}

	/** Draws a short [] string that's passed in to the
	 * method, aligned to the point by the anchor. */
	public static void drawString(GraphicsCanvas canvas, short[] string, int x, int y, int anchor) {
		int xPosition = 0;

		int width = 0;
		for (int i = 0; i < string.length; i++) {
			// With charWidth 13, "Ab" measures 12 pixels, which the anchor uses for alignment.
			width += string[i] < 127 ? charWidth / 2 : charWidth;
		}

		int startX = GraphicsCanvas.alignToAnchor(x, width, anchor,
				GraphicsCanvas.ANCHOR_HCENTER, GraphicsCanvas.ANCHOR_RIGHT);
		int startY = GraphicsCanvas.alignToAnchor(y, lineHeight, anchor,
				GraphicsCanvas.ANCHOR_MIDDLE, GraphicsCanvas.ANCHOR_BOTTOM);

		for (int i = 0; i < string.length; i++) {
			drawGlyph(canvas, string[i], startX + xPosition, startY);
			if (string[i] < 127) {
				xPosition += charWidth / 2;
			} else {
				xPosition += charWidth;
			}
		}
	}

	/**
	* Draws one 12x12 glyph in the current color of the canvas.
	*/
	private static void drawGlyph(GraphicsCanvas canvas, int character, int x, int y) {
		/* Holds the bits of the glyph being unpacked. */
		int bits = 0;
		/* The index of the next byte of the glyph. */
		int byteIndex = 0;
		/* The column of the current pixel. */
		int rgbX = 0;
		/* The row of the current pixel. */
		int rgbY = 0;

		// The ARGB pixels of the glyph.
		int[] rgbGlyph = new int[144];

		// Map the character code to the glyph index.
		if (character < 128) {
			// Codes from 33 map to glyph 0 onward. Codes from 128 map to glyph glyphBase onward.
			character -= 33;
		} else {
			character = character - 128 + glyphBase;
		}

		byte[] currentGlyph = glyphBitmaps[character];

		// Each glyph is 6 groups of 3 bytes, 18 bytes for 144 pixels. Bits are read from the least
		// significant end, row by row.
		for (int i = 0; i < 12; i += 2) {
			// Three bytes hold the 24 pixels of two rows.
			bits = currentGlyph[byteIndex++] & 0xff
					| (currentGlyph[byteIndex++] & 0xff) << 8
					| (currentGlyph[byteIndex++] & 0xff) << 16;

			for (int k = 0; k < 12 * 2; k++) {
				// A set bit is an opaque pixel in the current color.
				int pixelIndex = rgbY * 12 + rgbX;
				if ((bits & (0x00000001)) == 1) {
					// Set bits take the canvas color at call time, so the caller must set the
					// color before drawing. Clear bits are fully transparent.
					rgbGlyph[pixelIndex] = 0xff000000 | canvas.getColor();
				} else {
					rgbGlyph[pixelIndex] = 0x00000000;
				}

				// Update the index values required to draw.
				bits >>= 1;
				rgbX++;
				if (rgbX >= 12) {
					rgbX = 0;
					rgbY++;
				}
			}

		}

		drawBitmap(canvas, rgbGlyph, x, y);
	}

	/** Draws a 12x12 ARGB bitmap to the desired coordinates. */
	private static void drawBitmap(GraphicsCanvas canvas, int[] rgbGlyph, int xPos, int yPos) {
	    	// The alpha flag makes clear glyph pixels transparent.
	    	canvas.drawRgb(rgbGlyph, 0, 12, xPos, yPos, 12, 12, true);
	}

	/**
	 * Saves the style state and start index of a line that begins a new page,
	 * while the text is being measured.
	 */
	private void recordLineState(int index) {
		int startIndex = index;

		// This check must stay ahead of the modulo: in the first measuring pass linesPerPage is
		// not yet known and may be 0. Drawing passes never record.
		if (lineStates == null || !measuring) {
			return;
		}

		if ((linesLaidOut - 1) % linesPerPage == 0) {
			// Offset the start index by the number of pending characters
			// before reporting the start index!
			if (pendingChars > 1) {
				if (index == text.length) {
					startIndex = index - pendingChars;
				} else {
					// For a wrap, index is the last character of the word that did not fit.
					// Stepping back pendingChars - 1 makes the next page start at that word's
					// first character.
					startIndex = index - (pendingChars - 1);
				}
			}

			lineStates[lineStateCount][0] = startIndex;

			lineStates[lineStateCount][1] = currentColor;

			/* Set the flags used by the text formatting engine for this line. */

			lineStates[lineStateCount][2] = underlined ? 1 : -1;

			lineStates[lineStateCount][3] = bold ? 1 : -1;

			lineStates[lineStateCount][4] = spanActive ? spanFg : -1;

			lineStates[lineStateCount][5] = spanActive ? spanBg : -1;

			/* Increment state tracker. */
			lineStateCount++;
		}
	}

	/**
	 * Restores the style state saved for the current page and returns the
	 * index the page starts at, or -1 on the first page or while measuring.
	 */
	private int restoreLineState() {
		if (pageIndex > 1 && !measuring) {
			// Entry 0 holds the start of page 2, so page n reads entry n - 2. Page 1 has no entry
			// and starts at index 0 with the default styles.
			int stateIndex = pageIndex - 2;

			currentColor = lineStates[stateIndex][1];

			underlined = (lineStates[stateIndex][2] == 1) ? true : false;

			bold = (lineStates[stateIndex][3] == 1) ? true : false;

			spanActive = (lineStates[stateIndex][4] == -1) ? false : true;

			spanFg = lineStates[stateIndex][4];
			spanBg = lineStates[stateIndex][5];

			/* For gradually revealed text, start revealing at the
			 * beginning of the page when the page changes. */
			if (!measuring && revealByChar && lastPage != pageIndex) {
				lastPage = (byte) pageIndex;
				visibleEnd = lineStates[stateIndex][0];
			}

			return lineStates[stateIndex][0];
		}
		return -1;
	}

	/** Measures the text and saves the style state of every page. */
	private void computeLayout() {
		measuring = true;
		// Releases the old line states.
		if (lineStates != null) {
			for (int i = 0; i < lineStates.length; i++) {
				if (lineStates[i] != null) {
					lineStates[i] = null;
				}
			}
			lineStates = null;
		}

		layoutPage(null, 0, 0);

		lineCount = linesLaidOut;

		/* Get the number of lines per page and the total number of pages. */
		linesPerPage = (short) (regionHeight / lineHeight);

		// This rounds up: 7 lines at 3 per page give 2 pages plus 1.
		pageCount = (short) (lineCount / linesPerPage);
		pageCount += (lineCount % linesPerPage) != 0 ? 1 : 0;

		pageIndex = 1;
		linePosition = 0;

		// Initiate buffer to hold line state change information.
		lineStates = new int[pageCount + 1][6];
		lineStateCount = 0;

		layoutPage(null, 0, 0);

		/* The measurement is done. */
		measuring = false;
	}

	/**
	 * Returns the number of pixels the text takes on one line, counting 6
	 * pixels for each character below 127 and 13 for each other character.
	 */
	public static int measureWidth(short[] text) {
		int derivedWidth = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] < 127) {
				// These are fixed 6 and 13 pixels, the half and full default width, whatever
				// charWidth was configured to.
				derivedWidth += 6;
			} else {
				derivedWidth += 13;
			}
		}
		return derivedWidth;
	}

	/** Returns the input short [] as a single string, or null if it has a character of 127 or above. */
	public static String shortsToString(short[] text){
		String value = "";

		for (int i = 0; i < text.length; i++) {
			// A code of 127 or above makes the whole result null.
			if (text[i] < 127) {
				value += (char)(text[i]);
			} else {
				return null;
			}
		}

		return value;
	}

	private static byte glyphBase = 0;
	private static byte[][] glyphBitmaps;

	private static void loadGlyphs(String glyphSet) {

		ResourceReader reader = new ResourceReader();

	    try {
			reader.open(glyphSet);

		    // Number of glyphs
		    short glyphCount = reader.readShort();
		    // Bytes per glyph
		    byte bytesPerGlyph = reader.readByte();

		    // Glyph index of the first character from 128 on
			glyphBase = reader.readByte();

		    glyphBitmaps = new byte[glyphCount][bytesPerGlyph];

		    // Read in the bitmap data of every glyph.
		    for (int i = 0; i < glyphBitmaps.length; i++) {
		    	for (int j = 0; j < glyphBitmaps[i].length; j++) {
		    	    glyphBitmaps[i][j] = reader.readByte();
		    	}
		    }

			reader.close();
			reader = null;
		} catch (IOException e) {
			// The error is only printed. Glyphs read so far are kept, and any later glyph stays
			// zero-filled.
			e.printStackTrace();
		}
	}

	public static short[][] loadCharTable(String path) {
		short[][] table;

		ResourceReader reader = new ResourceReader();

	    try {
			reader.open(path);

		    // The table is a short row count, then each row as a short length followed by its
		    // values. It returns null on an IOException.
		    short rows = reader.readShort();

		    // Creates the 2d table to hold the short codes loaded from the ResourceReader
		    table = new short[rows][];

		    // Each row is its length followed by its values
		    for (int i = 0; i < table.length; i++) {
		    	table[i] = new short[reader.readShort()];
		    	for (int j = 0; j < table[i].length; j++) {
		    		table[i][j] = reader.readShort();
		    	}
		    }

			reader.close();
			reader = null;
		} catch (IOException e) {
			e.printStackTrace();
			table = null;
		}

		return table;
	}
}
