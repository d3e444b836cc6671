/*
 * Loads a tile image and a binary UI layout and draws nine-slice frames, paired frames, grouped
 * elements and tab strips from it. parseFrame fills a palette, per-frame slot arrays, pro-frame
 * records, element groups and the tab layout; the draw methods only index into these arrays, so
 * load must succeed before drawing. drawFrameSlots is the core: it fills the centre, measures and
 * clamps the corner tiles through layoutCorners and clampSize, draws the corners, then spans the
 * edges between them with tiled lines or colour bands. The group, pro-frame and tab methods place
 * one or more such frames at offsets read from the layout.
 */
package app.zenbeno;

import app.media.ColorPacker;
import app.media.GraphicsCanvas;
import app.media.ImageCache;
import app.media.Logger;
import app.media.ResourceReader;

import java.io.IOException;

public class SeuiRenderer {
	static final String MAGIC = "SEUI";
	static final short VERSION = 10000;

	static final byte ELEMENT_IMAGE = 0;
	static final byte ELEMENT_FRAME = 1;
	static final byte ELEMENT_PRO_FRAME = 2;//2,3,
	static final byte ELEMENT_LABEL = 3;//XYRCC 2:1:1:1
	static final byte ELEMENT_BOX = 4;//XYWH SCWC 2:1:1:1 5
	static final byte ELEMENT_TYPE_COUNT = 5;
	static final byte XYF_SIZE = 5; //XYF etc
	static final byte XYRCC_SIZE = 4;
	static final byte XYWH_SIZE = 4;
	
	
	static final byte STEP_SIZE = 1;// synchronize with step
//Dlevel panel
	static final byte DLEVEL_PANEL_NORMAL = 0;
	static final byte DLEVEL_PANEL_PLAIN = 2; //without
	//Dlevel confirm dialog
	static final byte CONFIRM_NONE = 0;
	static final byte CONFIRM_YES = 1;
	static final byte CONFIRM_NO = 2;
	//face
	static final byte FACE_NORMAL = 0; //'N'
	static final byte FACE_HAPPY = 1;
	static final byte FACE_SAD = 2;
	static final byte FACE_ANGRY = 3;
	
	static final byte PANEL_SLIDE = 3;//slide
	static final byte PANEL_LIST = 4;
	
	static final byte UPLEVEL_SLIDE = 1;//Uplevel slide
	//Uplevel slide state
	static final byte SLIDE_OPENING = 1;
	static final byte SLIDE_OPEN = 2;
	static final byte SLIDE_CLOSING = 3;
	static final byte SLIDE_CLOSED = 4;
	static final byte SLIDE_NEXT = 5;
	static final byte SLIDE_PREVIOUS = 6;
	static final byte SLIDE_DONE = 7;

	static final byte PANEL_BLOCKER = 5;// blocker message
	static final byte PANEL_MESSAGE = 6;
	
	/**
	 * Slot indices of a nine-slice frame, laid out as a 3x3 grid in row-major order.
	 */
	static final byte SLOT_TOP_LEFT = 0;
	static final byte SLOT_TOP = 1;
	static final byte SLOT_TOP_RIGHT = 2;
	static final byte SLOT_LEFT = 3;
	static final byte SLOT_CENTER = 4;
	static final byte SLOT_RIGHT = 5;
	static final byte SLOT_BOTTOM_LEFT = 6;
	static final byte SLOT_BOTTOM = 7;
	static final byte SLOT_BOTTOM_RIGHT = 8;
	
	/**
	 * Indices into each six-short group element: kind, frame or tile, x and y offsets, then width
	 * and height; for a single tile, index 4 holds the transform.
	 */
	static final byte RECT_KIND = 0;
	static final byte RECT_FRAME = 1;
	static final byte RECT_X = 2;
	static final byte RECT_Y = 3;
	static final byte RECT_W = 4;
	static final byte RECT_H = 5;
	
	/**
	 * A band slot stores its kind and inset before its colour indices.
	 */
	static final byte BAND_HEADER_SIZE = 2;
	static final byte PRO_FRAME_SIZE = 6;
	static final byte SLOT_COUNT = 9;
	static final byte RECT_SIZE = 6;
	
	/**
	 * Indices into tapPageLayout; TAP_PAGES is the length of its fixed header, and one byte per
	 * page follows it.
	 */
	static final byte TAP_SLOT_IDLE = 0;
	static final byte TAP_SLOT_ACTIVE = 1;
	static final byte TAP_WIDTH = 2;
	static final byte TAP_HEIGHT = 3;
	static final byte TAP_TEXT_FRAME = 4;
	static final byte TAP_TEXT_IDLE = 5;
	static final byte TAP_TEXT_ACTIVE = 6;
	static final byte TAP_PAGES = 7;
	
	byte proFrameCount;
	/**
	 * Six bytes per pro frame: first and second frame index (negative skips that box), first and
	 * second width, shared height, and the gap between the two.
	 */
	byte[][] proFrames;
	
	byte frameCount;
	/**
	 * Per frame and slot, slotData holds the slot bytes with the kind at index 0 and slotSizes
	 * their length as read.
	 */
	byte[][] slotSizes;
	byte[][][] slotData;
	
	byte tapGroupCount;
	byte[] groupSizes;
	short[][][] groupRects;
	
	ImageCache tileSet;

	/**
	 * Palette from the layout; band slots index it with unsigned bytes.
	 */
	int[] colors;
	byte colorCount;
	byte tapPageCount;

	byte [] tapPageLayout;

	public int getTapPageCount() {
		return tapPageCount;
	}
	
	/**
	 * Drops every parsed table and the tile set so load can run again; all counts return to zero.
	 */
	public void reset() {
		int i;
		colors = null;
		
		if (proFrames != null) {
			for (i = 0; i < proFrames.length; i++) {
				proFrames[i] = null;
			}
			proFrames = null;
		}

		if (slotData != null) {
			for (i = 0; i < slotData.length; i++) {
				if (slotData[i] != null) {
					for (int j = 0; j < slotData[i].length; j++)
						slotData[i][j] = null;
					slotData[i] = null;
					slotSizes[i] = null;
				}
			}
			slotData = null;
			slotSizes = null;
		}

		if (groupRects != null) {
			for (i = 0; i < groupRects.length; i++) {
				if (groupRects[i] != null) {
					for (int j = 0; j < groupRects[i].length; j++)
						groupRects[i][j] = null;
					groupRects[i] = null;
				}
			}
			groupRects = null;
		}

		if (tapPageCount > 0)
			tapPageLayout = null;
		proFrameCount = 0;
		frameCount = 0;
		tapGroupCount = 0;
		colorCount = 0;
		tapPageCount = 0;

		if (tileSet != null) {
			tileSet.reset();
			tileSet = null;
		}
	}
	
	/**
	 * The item starts index * gap right of x and uses the idle or active slot frame from the
	 * layout header; when the matching text flag is 1, the tile at the layout's text frame plus
	 * index is drawn at the box's horizontal midpoint.
	 */
	void drawTapItem(GraphicsCanvas gc, int index, boolean active, int x, int y, int gap){
		int itemX;
		itemX = x + index * gap;
		byte frame, textFlag;
   		
   		if(active){
   			frame = tapPageLayout[TAP_SLOT_ACTIVE];
   			textFlag = tapPageLayout[TAP_TEXT_ACTIVE];
   		}else{
   			frame = tapPageLayout[TAP_SLOT_IDLE];
   			textFlag = tapPageLayout[TAP_TEXT_IDLE];
   		}
        drawFrameSlots(gc, frame, itemX, y, tapPageLayout[TAP_WIDTH], tapPageLayout[TAP_HEIGHT]);
		
        itemX += tapPageLayout[TAP_WIDTH] / 2;
        if (textFlag == 1) {
        	gc.drawFrame(tileSet, tapPageLayout[TAP_TEXT_FRAME] + index, itemX, y, 3);// text
  
		}
        
        
	}

	/**
	 * Spreads tapPageCount items so the last one ends at x + w: with w = 120, item width 40 and 5
	 * pages the gap is 20 and items start at x, x + 20 up to x + 80. Idle items are drawn from
	 * both ends toward the active one and the active item last, so where items overlap, those
	 * nearer the active item, and the active item itself, end up on top.
	 */
	public void drawTapPage(GraphicsCanvas gc, int index, int x, int y, int w) {
		if(tapPageCount == 0)
			return;
		int gap, s;
		int lastPage = tapPageCount - 1;
        // With a single page lastPage is zero and cannot be divided by, so the item width is used
        // as the gap.
        if(lastPage <= 0)
        	gap = tapPageLayout[TAP_WIDTH];
        else gap = (w - tapPageLayout[TAP_WIDTH]) / lastPage;
       
        for(s = 0; s < index; s++){
        	drawTapItem(gc, s, false, x, y, gap);
        }
        
        for(s = lastPage; s > index; s--){
        	drawTapItem(gc, s, false, x, y, gap);
        }
        
        drawTapItem(gc, index, true, x, y, gap);

	}

	/**
	 * Draws the first box at x and the second one first width plus gap further right; both share
	 * the height byte.
	 */
	void drawProFrame(GraphicsCanvas g, int proFrame, int r1, int r2, int x, int y) {
			if(proFrames[proFrame][0] >= 0)
				drawFrameSlots(g, proFrames[proFrame][0], x, y, proFrames[proFrame][2], proFrames[proFrame][4]);
			
			if(proFrames[proFrame][1] >= 0){
				x += proFrames[proFrame][2] + proFrames[proFrame][5];
				drawFrameSlots(g, proFrames[proFrame][1], x , y, proFrames[proFrame][3], proFrames[proFrame][4]);
			}
	}

	/**
	 * Tiles the rectangle from (l, t) to (r, b) row by row; tiles reaching the right or bottom
	 * edge are cut to the remaining width or height, taken from the tile's top-left. The tile's
	 * width and height must be positive for the loops to advance.
	 */
	void drawTiledArea(GraphicsCanvas gc, int bgFrame, int transform, int l, int t, int r, int b){
		int w, h, x, y, clipped;
		int fw = tileSet.getFrameWidth(bgFrame);
		int fh = tileSet.getFrameHeight(bgFrame);
		w = fw; h = fh;
        for (y = t; y < b; y += fh) 
            for (x = l; x < r; x += fw) {
            	clipped = 0;
            	w = fw; h = fh;
            	if (y + fh >= b) {
                    h = b - y;
                    clipped = 1;
                }
                if (x + fw >= r) {
                    w = r - x;
                    clipped = 1;
                }
                
            	if(clipped == 1)
            		gc.drawRegion(tileSet, bgFrame, x, y, 0, transform, 0, 0, w, h);
            	else gc.drawRegionFull(tileSet, bgFrame, x, y, 0, transform);
            }
	}

	/**
	 * 
	 * Draws a continuous line composed of many images
	 * 
	 **/
	void drawTiledLine(GraphicsCanvas gc, int bgFrame, int vertical,
		int linePos, int start, int end, int transform, int anchor) {
		// Whole tiles are placed while they fit before end, then one partial tile covers the rest:
		// start 0, end 50 and 16-pixel tiles give tiles at 0, 16 and 32 and a 2-pixel piece at 48.
		// vertical 0 runs along x, any other value along y.
		if (start >= end)
			return;
		int tileLength;
		int offset = start;

		if (vertical == 0) 
			tileLength = tileSet.getFrameWidth(bgFrame);
		else
			tileLength = tileSet.getFrameHeight(bgFrame);

		while (offset + tileLength <= end) {
			if (vertical == 0) {
				gc.drawRegionFull(tileSet, bgFrame, offset, linePos,anchor, transform);
			} else {
				gc.drawRegionFull(tileSet, bgFrame, linePos, offset,anchor, transform);
			}
			offset += tileLength;
		}
		
		int remain = (end - offset) % tileLength;
		if (remain > 0) {
			if (vertical == 0) {
				gc.drawRegion(tileSet, bgFrame, offset, linePos, anchor, transform, 0, 0,
						 remain, tileSet.getFrameHeight(bgFrame));
			} else {
				gc.drawRegion(tileSet, bgFrame, linePos, offset, anchor, transform, 0, 0,
						tileSet.getFrameWidth(bgFrame), remain);
			}
		}
	}

	/**
	 * Draws one 1-pixel line per colour index stored after the two header bytes, moving the whole
	 * line by (dx, dy) after each, so the band grows one pixel per colour. A line with no length
	 * along its axis draws nothing.
	 */
	void drawSlotBand(GraphicsCanvas gc, int frame, int slot, int sx,
			int sy, int ex, int ey, int dx, int dy) {
		
		int i;
		if ((sx == ex && sy >= ey) || (sy == ey && sx >= ex))
			return;
		
		if(slotSizes[frame][slot] > BAND_HEADER_SIZE){
			for(i = BAND_HEADER_SIZE; i < slotData[frame][slot].length; i++){
				gc.setColor(colors[ColorPacker.unsignedByte(slotData[frame][slot][i])]);
				gc.drawLine(sx, sy, ex, ey);
				sx += dx;
				sy += dy;
				ex += dx;
				ey += dy;
			}
		}
	}
	
	/**
	 * Results of clampSize; callers copy them right after each call, before the next call
	 * overwrites them.
	 */
	int clampedFirst, clampedSecond;
	
	/**
	 * Corner sizes for the frame being drawn, set by layoutCorners and read by the corner and edge
	 * drawing that follows.
	 */
	int cornerTlW, cornerTlH, cornerTrW, cornerTrH, cornerBlW, cornerBlH, cornerBrW, cornerBrH;

	public void drawFrameSlots(GraphicsCanvas gc, int frame, int x, int y, int w, int h) {
		int sx, sy;
		if(w <= 0 || h <= 0 || tileSet == null)
			return;
		
		// Centre kind 1 tiles the frame at index 5 with transform 6, kind 2 fills with the colour
		// bytes at 5 to 7; both are inset left, top, right and bottom by indices 1 to 4.
		if(slotData[frame][SLOT_CENTER][0] == 1){
			drawTiledArea(gc, slotData[frame][SLOT_CENTER][5], slotData[frame][SLOT_CENTER][6], x + slotData[frame][SLOT_CENTER][1], y + slotData[frame][SLOT_CENTER][2], x
					+ w - slotData[frame][SLOT_CENTER][3], y + h - slotData[frame][SLOT_CENTER][4]);
		}else if(slotData[frame][SLOT_CENTER][0] == 2){
			gc.setColorRgb(slotData[frame][SLOT_CENTER][5] & 0xff, slotData[frame][SLOT_CENTER][6] & 0xff, slotData[frame][SLOT_CENTER][7] & 0xff);
			gc.fillRect(x + slotData[frame][SLOT_CENTER][1], y + slotData[frame][SLOT_CENTER][2], w - slotData[frame][SLOT_CENTER][1] - slotData[frame][SLOT_CENTER][3], h - slotData[frame][SLOT_CENTER][2] - slotData[frame][SLOT_CENTER][4]);
		}
		
		// Must run before the corners and edges, which read the clamped corner sizes.
		layoutCorners(frame,  w,  h);
		
		/** draw corners **/
		if (slotData[frame][SLOT_TOP_LEFT][0] == 1) {// Tl
			// Corner bytes are kind, frame, transform, x inset and y inset; the source region is
			// cut to the clamped size so opposite corners do not overlap on a small frame.
			gc.drawRegion(tileSet, slotData[frame][SLOT_TOP_LEFT][1], x + slotData[frame][SLOT_TOP_LEFT][3], y
					+ slotData[frame][SLOT_TOP_LEFT][4], 0, slotData[frame][SLOT_TOP_LEFT][2], 0, 0,
	                cornerTlW, cornerTlH);
		}

		if (slotData[frame][SLOT_TOP_RIGHT][0] == 1) {// Tr
			// Right-side corners take x back from x + w and pass anchor 24 (40 at the bottom),
			// while the bottom-left corner subtracts its clamped height itself and passes anchor
			// 20.
			gc.drawRegion(tileSet, slotData[frame][SLOT_TOP_RIGHT][1], x + w
					- slotData[frame][SLOT_TOP_RIGHT][3], y + slotData[frame][SLOT_TOP_RIGHT][4], 24,
					slotData[frame][SLOT_TOP_RIGHT][2], 0, 0, cornerTrW, cornerTrH);
		}

		if (slotData[frame][SLOT_BOTTOM_LEFT][0] == 1) {// BL
			gc.drawRegion(tileSet, slotData[frame][SLOT_BOTTOM_LEFT][1], x + slotData[frame][SLOT_BOTTOM_LEFT][3], y
					+ h - slotData[frame][SLOT_BOTTOM_LEFT][4] - cornerBlH, 20,
					slotData[frame][SLOT_BOTTOM_LEFT][2], 0, 0,  cornerBlW, cornerBlH);
		}

		if (slotData[frame][SLOT_BOTTOM_RIGHT][0] == 1) {// BR
			gc.drawRegion(tileSet, slotData[frame][SLOT_BOTTOM_RIGHT][1], x + w
					- slotData[frame][SLOT_BOTTOM_RIGHT][3], y + h - slotData[frame][SLOT_BOTTOM_RIGHT][4], 40,
					slotData[frame][SLOT_BOTTOM_RIGHT][2], 0, 0, cornerBrW, cornerBrH);
		}

		/** draw top & bottom wings **/
		if (slotData[frame][SLOT_TOP][0] == 1) {
			// Edges span only the gap between the clamped corners. A tiled edge uses frame,
			// transform and inset from indices 1 to 3; a band edge (kind 2) starts at its inset
			// and steps inward one pixel per colour, so the top band's lines fall at y + inset -
			// 1, y + inset and onward.
			drawTiledLine(gc, slotData[frame][SLOT_TOP][1], 0, y + slotData[frame][SLOT_TOP][3],
					x + cornerTlW, x + w - cornerTrW,
					slotData[frame][SLOT_TOP][2], 0);
		} else if (slotData[frame][SLOT_TOP][0] == 2) {
			sy = y + slotData[frame][SLOT_TOP][1] - 1;
			drawSlotBand(gc, frame, SLOT_TOP, x + cornerTlW, sy, x + w - cornerTrW, sy,
					0, 1);
		}

		if (slotData[frame][SLOT_BOTTOM][0] == 1) {
			// Bottom and right tiled edges pass anchors 36 and 24, with the line position measured
			// back from the bottom or right edge.
			drawTiledLine(gc, slotData[frame][SLOT_BOTTOM][1], 0, y + h - slotData[frame][SLOT_BOTTOM][3],
					x + cornerBlW, x + w - cornerBrW,
					slotData[frame][SLOT_BOTTOM][2], 36);
		} else if (slotData[frame][SLOT_BOTTOM][0] == 2) {
			sy = y + h - slotData[frame][SLOT_BOTTOM][1] - 1;
			drawSlotBand(gc, frame, SLOT_BOTTOM, x + cornerBlW, sy, x + w - cornerBrW, sy,
					0, -1);
		}

		/** draw left & right wings **/
		if (slotData[frame][SLOT_LEFT][0] == 1) {
			drawTiledLine(gc, slotData[frame][SLOT_LEFT][1], 1, x + slotData[frame][SLOT_LEFT][3],
					y + cornerTlH, y + h - cornerBlH,
					slotData[frame][SLOT_LEFT][2], 0);
		} else if (slotData[frame][SLOT_LEFT][0] == 2) {
			sx = x + slotData[frame][SLOT_LEFT][1] - 1;
			drawSlotBand(gc, frame, SLOT_LEFT, sx, y + cornerTlH, sx, y + h - cornerBlH, 1,
					0);
		}

		if (slotData[frame][SLOT_RIGHT][0] == 1) {
			drawTiledLine(gc, slotData[frame][SLOT_RIGHT][1], 1, x + w - slotData[frame][SLOT_RIGHT][3],
					y + cornerTrH, y + h - cornerBrH,
					slotData[frame][SLOT_RIGHT][2], 24);
		} else if (slotData[frame][SLOT_RIGHT][0] == 2) {
			sx = x + w - slotData[frame][SLOT_RIGHT][1] - 1;
			drawSlotBand(gc, frame, SLOT_RIGHT, sx, y + cornerTrH, sx, y + h - cornerBrH, -1,
					0);
		}

	}
	
	/**
	 * Kind 1 draws a nine-slice frame of the stored size, kind 0 a single tile with the transform
	 * at index 4, kind 2 a pro frame; each is offset by (x, y), and a null element or kind -1
	 * draws nothing.
	 */
	void drawGroupRect(GraphicsCanvas g, int group, int index, int[] colors, int x,
			int y) {
		if(groupRects[group][index] == null)
			return;
		if (groupRects[group][index][RECT_KIND] == -1)
			return;
		if (groupRects[group][index][RECT_KIND] == ELEMENT_FRAME)// composite frame
		{
			drawFrameSlots(g, groupRects[group][index][1], x + groupRects[group][index][2], y
					+ groupRects[group][index][3], groupRects[group][index][4],
					groupRects[group][index][5]);
		} else if (groupRects[group][index][RECT_KIND] == ELEMENT_IMAGE)// single image
		{
			g.drawRegionFull(tileSet, groupRects[group][index][1], x
					+ groupRects[group][index][2], y
					+ groupRects[group][index][3], 0,
					groupRects[group][index][4]);
		} else if(groupRects[group][index][RECT_KIND] == ELEMENT_PRO_FRAME)
		{
			if (colors == null)
				drawProFrame(g, groupRects[group][index][1], groupRects[group][index][5], 123456789, x + groupRects[group][index][2], y
						+ groupRects[group][index][3]);
			else
				drawProFrame(g, groupRects[group][index][1], groupRects[group][index][5], colors[groupRects[group][index][4]], x + groupRects[group][index][2], y
						+ groupRects[group][index][3]);
		}
	}

	public void drawGroupRow(GraphicsCanvas gc, int group, int[] colors, int x, int y) {
		for (int i = 0; i < groupSizes[group]; i++)
			drawGroupRect(gc, group, i, colors, x, y);
	}

	public int getTapGroupCount() {
		return tapGroupCount;
	}

	public ImageCache getTileSet() {
		return tileSet;
	}
	
	
	
	/**
	 * A corner that is not kind 1 counts as zero size, so the edges beside it run to the frame's
	 * side.
	 */
	void layoutCorners(int frame, int w, int h){
		
		/** get corners size**/
		if (slotData[frame][SLOT_TOP_LEFT][0] == 1){// Tl
			cornerTlW = tileSet.getFrameWidth(slotData[frame][SLOT_TOP_LEFT][1]);
			cornerTlH = tileSet.getFrameHeight(slotData[frame][SLOT_TOP_LEFT][1]);
		}else{
			cornerTlW = 0;
			cornerTlH = 0;
		}
            
      	if (slotData[frame][SLOT_BOTTOM_LEFT][0] == 1){// BL
      		cornerBlW = tileSet.getFrameWidth(slotData[frame][SLOT_BOTTOM_LEFT][1]);
      		cornerBlH = tileSet.getFrameHeight(slotData[frame][SLOT_BOTTOM_LEFT][1]);
      	}else{
      		cornerBlW = 0;
			cornerBlH = 0;
      	}
      	
        if (slotData[frame][SLOT_TOP_RIGHT][0] == 1){// Tr
        	cornerTrW = tileSet.getFrameWidth(slotData[frame][SLOT_TOP_RIGHT][1]);
        	cornerTrH = tileSet.getFrameHeight(slotData[frame][SLOT_TOP_RIGHT][1]);
        }else{
        	cornerTrW = 0;
			cornerTrH = 0;
        }
   			
       	if (slotData[frame][SLOT_BOTTOM_RIGHT][0] == 1){// BR
       		cornerBrW = tileSet.getFrameWidth(slotData[frame][SLOT_BOTTOM_RIGHT][1]);
       		cornerBrH = tileSet.getFrameHeight(slotData[frame][SLOT_BOTTOM_RIGHT][1]);
       	}else{
       		cornerBrW = 0;
			cornerBrH = 0;
       	}
       	
       	/** adjust corners**/
     	clampSize(cornerTlW, cornerTrW, w);
		cornerTlW = clampedFirst;
		cornerTrW = clampedSecond;

		clampSize(cornerBlW, cornerBrW, w);
		cornerBlW = clampedFirst;
		cornerBrW = clampedSecond;

		clampSize(cornerTlH, cornerBlH, h);
		cornerTlH = clampedFirst;
		cornerBlH = clampedSecond;

		clampSize(cornerTrH, cornerBrH, h);
		cornerTrH = clampedFirst;
		cornerBrH = clampedSecond;
	}
	
	/**
	 * Sizes that fit are unchanged. Otherwise equal sizes both become limit / 2; unequal ones
	 * become limit / 2 each if the smaller reaches that, else the larger becomes 2 * (limit / 2)
	 * minus the smaller. Example: 30 and 10 in 30 give 20 and 10; 30 and 20 in 30 give 15 and 15.
	 */
	void clampSize(int first, int second, int limit){
		int r1, r2;
		r1 = first;
		r2 = second;
        if(r1 + r2 > limit){
        	if(r1 == r2){
        		r1 = limit / 2;
        		r2 = r1;
        	}else if(r1 > r2){
        		r1 = limit / 2;
        		if (r2 < r1)
					r1 += r1 - r2;
				else
					r2 = r1;
        	}else{
        		r2 = limit / 2;
        		if(r1 < r2)
        			r2 += r2 - r1;
        		else r1 = r2;
        	}
        }
        
        clampedFirst = r1;
        clampedSecond = r2;
	}
	
	/**
	 * The tile set is loaded before the layout is parsed; drawing needs both.
	 */
	public void load(String img, String res) throws IOException{
		tileSet = ImageCache.loadFromResource(img);
		parseFrame(res);
	}
	
	/**
	 * Reads, in order: magic string, version short, palette, frames, pro frames, element groups
	 * and tab layout. A wrong magic or version closes the reader and returns with every table as
	 * it was. Each section count is a single signed byte.
	 */
	void parseFrame(String res) throws IOException{
		ResourceReader reader = new ResourceReader();
		reader.open(res);
		int i, j;
		int headerSize;
		String magic = reader.readPrefixedString();
		byte kind, k, bandOffset;
		if (magic.equals(MAGIC) == false) {
			reader.close();
			return;
		}

		if (reader.readShort() != VERSION) {
			reader.close();
			return;
		}
		
        colorCount = reader.readByte();
        Logger.log("color count:" + colorCount);

        if (colorCount > 0) {
          colors = new int[colorCount];
          for (i = 0; i < colorCount; i++) 
			colors[i] = ColorPacker.packInt((byte)0, reader.readByte(), reader.readByte(), reader.readByte(), true);
        }
		
		frameCount = reader.readByte();
		  Logger.log("SEUiFrame:" + frameCount);
		if(frameCount > 0){
			slotData = new byte[frameCount][SLOT_COUNT][];
			slotSizes = new byte[frameCount][SLOT_COUNT];

			for (j = 0; j < frameCount; j++){
				for(i = 0; i < SLOT_COUNT; i++){
					// Each slot starts with its kind byte. After it come: nothing for kind 0; four
					// bytes for a corner; three for a tiled edge; an inset, a count and that many
					// colour indices for a band edge (kind 2); and seven or six for a colour or
					// tiled centre.
					kind = reader.readByte();
					headerSize = 1;
					bandOffset = 0;
						if(kind == 0){//undefined
							slotSizes[j][i] = 1;
						}else if(i == SLOT_TOP_LEFT || i == SLOT_TOP_RIGHT || i == SLOT_BOTTOM_LEFT || i == SLOT_BOTTOM_RIGHT){//corner
							slotSizes[j][i] = 5;
						}else if(i == SLOT_LEFT || i == SLOT_RIGHT || i == SLOT_TOP || i == SLOT_BOTTOM){//addition slot
							if(kind == 2){
								bandOffset = reader.readByte();
								// The stored size adds the two header bytes to the colour count,
								// so the band array holds kind, inset, then the colours.
								slotSizes[j][i] = (byte)(reader.readByte() + BAND_HEADER_SIZE);
								headerSize = BAND_HEADER_SIZE;
							}
							else slotSizes[j][i] = 4;
						}else if(i == SLOT_CENTER){// center
							if(kind == 2)//color
								slotSizes[j][i] = 8;
							else if(kind == 1)//material
								slotSizes[j][i] = 7;
						}	

						slotData[j][i] = new byte[slotSizes[j][i]];
						slotData[j][i][0] = kind;
						if(headerSize == BAND_HEADER_SIZE)
							slotData[j][i][1] = bandOffset;
						// readBytes fills the array after the header bytes already set, and its
						// return value replaces the array.
						if(slotSizes[j][i] > headerSize)
							slotData[j][i] = reader.readBytes(slotData[j][i], headerSize, slotSizes[j][i] - headerSize);
					}
				}
		}
		            
        proFrameCount = reader.readByte();
        Logger.log("SEUiProFrame:" + proFrameCount);

        if (proFrameCount > 0) {
        	proFrames = new byte[proFrameCount][PRO_FRAME_SIZE];
            for (i = 0; i < proFrameCount; i++) {
                proFrames[i] = reader.readBytes(proFrames[i], 0, PRO_FRAME_SIZE);
            }
        }
		
        tapGroupCount = reader.readByte();
        if(tapGroupCount > 0){
			groupRects = new short[tapGroupCount][][];
			groupSizes = new byte[tapGroupCount];

			for (i = 0; i < tapGroupCount; i++) {
                groupSizes[i] = reader.readByte();
                if (groupSizes[i] > 0) {
                    // Each element is six shorts in RECT_ order; a group size of zero leaves that
                    // group's array null.
                    groupRects[i] = new short[groupSizes[i]][RECT_SIZE];
                    for (j = 0; j < groupSizes[i]; j++) {
                        for (k = 0; k < RECT_SIZE; k++)
                            groupRects[i][j][k] = reader.readShort();
                    }
                }
            }
		}

		tapPageCount = reader.readByte();
        Logger.log("mTapPageCount:" + tapPageCount);

        if (tapPageCount > 0) {
            // idle/active slot, item width, height, text frame, idle/active text flag, then per-page data
                tapPageLayout = new byte[TAP_PAGES + tapPageCount];
                tapPageLayout = reader.readBytes(tapPageLayout, 0, TAP_PAGES + tapPageCount);
        }
        
		reader.close();
	}
}
