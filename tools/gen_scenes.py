#!/usr/bin/env python3
"""Writes the scenes (read by app.math.Stage / GameMap) and their tile set into the folder given:
   python3 tools/gen_scenes.py src/main/resources

/scene<N>.bin, numbers as ResourceReader.readVarShort unless said:
  cols, rows, tile set (readPrefixedString, an ImageCache sheet in /da/, '' for none),
  cols*rows cells of 3 bytes: tile set frame + 1 (0 none), terrain code (0 empty, 1 ground, 5 pit),
  collision bits (1 ceiling, 2 floor, 4 wall met moving left, 8 wall met moving right, 0x20 landing, 0x80 boss wall);
  object count, then per object: layer, x, y, type, action, dir, p1, p2, p3, id (layer 2, the hero's, is skipped);
  exit count, then per exit: x, y, w, h (the hero's anchor inside it leaves), target scene, hero x, hero y.
/da/tile0.dat: the tile set, SEPNG24 16x16 frames.

To add a scene: one SCENES entry: a text map (one character a 16 px cell, LEGEND below),
objects (layer, x, y, type, action, dir, p1, p2, p3, id) and exits (x, y, w, h, scene, hero x, hero y)."""
import os, struct, sys

OUT = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'

# character -> (tile frame + 1, terrain code, collision bits)
LEGEND = {
    '.': (0, 0, 0),
    '#': (1, 1, 0x2F),  # solid ground: ceiling, floor, both walls, landing
    '=': (2, 1, 0x22),  # platform: floor and landing only, passable from below and the sides
    '^': (3, 5, 0),     # pit: nothing to stand on, terrain code 5
    'B': (0, 0, 0x80),  # boss wall (boss 2 only)
}
TILES = [(120, 80, 40), (150, 150, 150), (40, 0, 0)]  # colours of frames 0, 1, 2

SCENES = {
    # new game: the hero falls from (0, 0) to the ground; a wall, a pit, an exit on the right to scene 1
    0: dict(tiles='tile0.dat', map=['.' * 40] * 17 + [
        '..............#.........................',
        '..............#.........................',
        '..............#.........................',
        '#' * 24 + '^^' + '#' * 14,
        '#' * 24 + '^^' + '#' * 14,
        '#' * 24 + '^^' + '#' * 14,
    ], objects=[], exits=[(608, 0, 32, 368, 1, 40, 319)]),
    # a platform, a monster, an exit on the left back to scene 0
    1: dict(tiles='tile0.dat', map=['.' * 30] * 15 + [
        '..........=====...............',
        '.' * 30, '.' * 30, '.' * 30, '.' * 30,
    ] + ['#' * 30] * 3, objects=[(1, 400, 319, 63, 0, 2, 0, 0, 0, 1)], exits=[(0, 0, 32, 368, 0, 560, 319)]),
}


def varshort(v):  # ResourceReader.readVarShort
    if 0 <= v < 128:
        return bytes([v])
    a = abs(v)
    return bytes([0x80 | (a & 0x7F), ((a >> 7) & 0x7F) | (0x80 if v < 0 else 0)])


def pstr(s):  # ResourceReader.readPrefixedString (no spaces, under 128 bytes)
    b = s.encode()
    return bytes([len(b)]) + b


def scene(d):
    rows = d['map']
    cols = len(rows[0])
    assert all(len(r) == cols for r in rows) and cols >= 1 and len(rows) >= 1
    o = varshort(cols) + varshort(len(rows)) + pstr(d['tiles'])
    o += b''.join(bytes(LEGEND[ch]) for r in rows for ch in r)
    o += varshort(len(d['objects'])) + b''.join(varshort(v) for ob in d['objects'] for v in ob)
    o += varshort(len(d['exits'])) + b''.join(varshort(v) for ex in d['exits'] for v in ex)
    return o


def tileset(colours):  # ImageCache SEPNG24: ARGB pixels
    o = struct.pack('<i', 400) + pstr('SEPNG24') + struct.pack('<h', len(colours))
    for r, g, b in colours:
        o += varshort(16) + varshort(16) + bytes([255, r, g, b]) * 256
    return o


def w(path, data):
    p = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


w('/da/tile0.dat', tileset(TILES))
for n, d in SCENES.items():
    w('/scene%d.bin' % n, scene(d))
