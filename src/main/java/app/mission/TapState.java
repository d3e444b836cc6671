/*
 * Tracks a position in a key/value table read from the resource /tkp.bin and keeps that position
 * in a record store. loadTable selects one table by type and allocates a trail of the given
 * capacity. move then either steps a cursor through the table while the supplied code and key
 * match its entries, or, once they stop matching, records off-table key/value pairs in the trail
 * until a table key is reached again. currentValue and currentType report the cursor entry or the
 * latest trail value. save and load write and restore the table type, trail capacity, cursor,
 * flags and trail.
 */
package app.mission;

import app.media.RecordStorage;
import app.media.ResourceReader;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class TapState {
	/**
	 * Table keys and values, read in pairs from the resource; count holds their number and cursor
	 * indexes them while browsing.
	 */
	byte[] keys;
	byte[] values;
	byte count;
	boolean browsing;
	byte cursor;
	byte length;
	/**
	 * Off-table key/value pairs in arrival order, sized by loadTable's capacity; length counts the
	 * entries in use.
	 */
	byte[] trailValues;
	byte[] trailKeys;
	byte emptyMark, startKey, fromKey, toKey, fullMark, lastKey;
	boolean reversed = false;
	byte type;

	public boolean loaded = false;
	public final static byte STATE_IDLE = 0, STATE_ACTIVE = 1, STATE_BLOCKED = -2,
		STATE_END = -1;

	public boolean load(String name){
		int i;
		int pos = 0;
		
		try {
			// The record layout matches save. On a record store or IO error the exception is
			// printed and the current loaded flag is returned.
			byte[] data = RecordStorage.readRecord(name);
			loaded = (data[pos++] == 1) ? true : false;
			if(loaded){
				// loadTable resets cursor, flags and trail length and rewrites loaded, so the
				// saved cursor, flags and trail are applied only after it returns.
				loadTable(data[pos++], data[pos++]);
				cursor = data[pos++];
				reversed = (data[pos++] == 1) ? true : false;
				browsing = (data[pos++] == 1) ? true : false;

				length = data[pos++];
				for (i = 0; i < length; i++) {
					trailKeys[i] = data[pos++];
					trailValues[i] = data[pos++];
				}
			}
			
			data = null;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loaded;
	}

	public void save(String name){
		int i;
		byte[] buf;
		// Seven header bytes plus two per trail entry; when nothing is loaded only the first byte
		// is set and the rest stays zero.
		int size = 7 + length * 2;
		buf = new byte[size];

		int pos = 0;
		if (loaded) {
			buf[pos++] = 1;
			buf[pos++] = type;
			
			// Trail capacity, which load passes back to loadTable as its capacity argument.
			buf[pos++] = (byte)trailKeys.length;
			buf[pos++] = cursor;
			if (reversed) {
				buf[pos++] = 1;
			} else
				buf[pos++] = 0;
			if (browsing) {
				buf[pos++] = 1;
			} else
				buf[pos++] = 0;
			buf[pos++] = length;

			for (i = 0; i < length; i++) {
				buf[pos++] = trailKeys[i];
				buf[pos++] = trailValues[i];
			}
		} else {
			buf[pos++] = 0;
		}

		RecordStorage.saveRecord(name, buf, size);

		buf = null;

	}

	public void reset() {
		keys = null;
		values = null;
		trailValues = null;
		trailKeys = null;
		cursor = 0;
		count = 0;
		length = 0;
	}

	public void trim() {
		for (int i = 0; i < count; i++) {
		}
	}

	public void loadTable(int wantedType, int capacity) throws IOException {

		ResourceReader r = new ResourceReader();
		r.open("/tkp.bin");
		loaded = false;

		int k;
		byte entryCount = r.readByte();
		// Each index entry is a type byte and an int offset; on a match the offset is skipped from
		// the current position to reach that table. If no type matches, loaded stays false and the
		// previous keys and values are kept.
		for (int i = 0; i < entryCount; i++) {
			byte entryType = r.readByte();
			
			int offset = r.readInt();
			if (entryType == wantedType) {
				loaded = true;
				type = entryType;
				r.skipBytes(offset);
				
				emptyMark = r.readByte();
				startKey = r.readByte();
				fromKey = r.readByte();
				toKey = r.readByte();
				fullMark = r.readByte();
				lastKey = r.readByte();
				count = r.readByte();
				keys = null;
				values = null;
				keys = new byte[count];
				values = new byte[count];
				for (k = 0; k < count; k++) {
					keys[k] = r.readByte();
					values[k] = r.readByte();
				}

				break;
			}
		}
		r.close();
		r = null;

		trailValues = null;
		trailValues = new byte[capacity];
		trailKeys =null;
		trailKeys = new byte[capacity];
		length = 0;
		cursor = 0;
		browsing = true;
		reversed = false;

		trim();

	}

	public void setReversed(boolean b) {
		reversed = b;
	}

	public boolean getReversed() {
		return reversed;
	}

	public int getStartKey() {
		return startKey;
	}

	public int getFromKey() {
		return fromKey;
	}

	public int getToKey() {
		return toKey;
	}

	public int getLastKey() {
		return lastKey;
	}

	/**
	 * While browsing, an emptyMark key gives STATE_BLOCKED only going forward and a fullMark key
	 * gives STATE_END only when reversed; otherwise the cursor's value is returned. Outside
	 * browsing the latest trail value is returned, which needs a length of at least one.
	 */
	public int currentValue() {
		if (browsing) {

			if (reversed) {
				if (keys[cursor] == fullMark)
					return STATE_END;
			} else if (keys[cursor] == emptyMark)
				return STATE_BLOCKED;
			return values[cursor];
		} else
			return trailValues[length - 1];
	}

	/**
	 * Unlike currentValue, both marks are checked whatever the direction.
	 */
	public byte currentType() {
		if (browsing) {

			if (keys[cursor] == fullMark)
				return STATE_END;
			else if (keys[cursor] == emptyMark)
				return STATE_BLOCKED;
			else
				return STATE_ACTIVE;
		} else
			return STATE_IDLE;
	}

	int indexOf(int key) {
		int i;
		for (i = 0; i < count; i++) {
			if (keys[i] == key)
				return i;
		}

		return -1;
	}

	/**
	 * A key already in the trail truncates the trail just after it and keeps its stored value; a
	 * new key is appended, which needs length below the trail capacity or the array store throws.
	 */
	void put(int key, int value) {
		int i;
		for (i = 0; i < length; i++) {
			if (trailKeys[i] == key) {
				length = (byte)(i + 1);
				return;
			}
		}

		trailKeys[length] = (byte) key;
		trailValues[length] = (byte) value;
		length++;
	}

	/**
	 * Returns 8 when both offsets of (x, y) from (x2, y2) are under d; otherwise 0, 2, 4 or 6 for
	 * negative y, positive x, positive y or negative x, and 1, 3, 5 or 7 for the diagonals between
	 * them.
	 */
	public int direction(int x, int y, int x2, int y2, int d) {
		x = x - x2;
		y = y - y2;
		int rx = Math.abs(x);
		int ry = Math.abs(y);

		if (rx < d && ry < d)
			return 8;

		if (x == 0) {
			if (y < 0)
				return 0;
			else
				return 4;
		}
		if (y == 0) {
			if (x < 0)
				return 6;
			else
				return 2;
		}

		if (x > 0 && y < 0) {
			if (rx < ry) {
				// The smaller offset as a percentage of the larger picks axis or diagonal; 41 is
				// close to tan 22.5 degrees, giving eight equal sectors. Example: x = 10, y = -30
				// gives 33, so 0; x = 20, y = -30 gives 66, so 1.
				if (rx * 100 / ry < 41)
					return 0;
				else
					return 1;
			} else {
				if (ry * 100 / rx < 41)
					return 2;
				else
					return 1;
			}
		}

		else if (x > 0 && y > 0) {
			if (rx < ry) {
				if (rx * 100 / ry < 41)
					return 4;
				else
					return 3;
			} else {
				if (ry * 100 / rx < 41)
					return 2;
				else
					return 3;
			}
		}

		else if (x < 0 && y > 0) {
			if (rx < ry) {
				if (rx * 100 / ry < 41)
					return 4;
				else
					return 5;
			} else {
				if (ry * 100 / rx < 41)
					return 6;
				else
					return 5;
			}
		}

		else if (x < 0 && y < 0) {
			if (rx < ry) {
				if (rx * 100 / ry < 41)
					return 0;
				else
					return 7;
			} else {
				if (ry * 100 / rx < 41)
					return 6;
				else
					return 7;
			}
		}
		return 0;
	}

	/**
	 * While browsing, a code equal to the cursor's value advances and a key equal to the previous
	 * entry's key steps back; the last entry cannot advance. Any other input leaves browsing and
	 * starts a one-entry trail.
	 */
	public void move(int code, int key, int value) {

		if (browsing) {

			// if currently hit the key
			if (cursor < count - 1 && code == values[cursor]) {
				cursor++;
				return;
			} else if (cursor > 0 && key == keys[cursor - 1]) {
				cursor--;
				return;
			}

			else {
				browsing = false;
				length = 0;
				trailKeys[length] = (byte) key;
				trailValues[length] = (byte) value;
				length++;
			}
		} else {
			// Off the table, meeting any table key resumes browsing at that entry and drops the
			// trail.
			int index = indexOf(key);
			if (index >= 0) {
				length = 0;
				browsing = true;
				cursor = (byte) index;
			} else
				put(key, value);
		}
	}
}
