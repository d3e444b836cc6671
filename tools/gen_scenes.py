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
objects (layer, x, y, type, action, dir, p1, p2, p3, id) and exits (x, y, w, h, scene, hero x, hero y).

The set: 0..11 a chain of small scenes (tutorial rules by scene id), 11's exit to the hub 12, whose portals lead to
13 and 33 (ids with arrival points in GameView.loadScene); 13 -> 33 -> 45 (boss 1) -> 61 (boss 2) -> 12 by exits.
A sprite's y is its bottom: a hero or object standing on ground whose top is row r has y = r * 16 - 1."""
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

ROWS = 23  # 368 px: a little more than the 360 px play area


def land(cols, top, gaps=()):
    """A flat map: air above row top, ground from it down; gaps: (first col, last col, depth) holes in the ground,
    air for depth - 1 rows and pit cells (terrain 5) below, so a hole's sides are walls and its bottom hurts."""
    rows = [['.'] * cols if r < top else ['#'] * cols for r in range(ROWS)]
    for c0, c1, depth in gaps:
        for r in range(top, ROWS):
            for c in range(c0, c1 + 1):
                rows[r][c] = '.' if r < top + depth - 1 else '^'
    return [''.join(r) for r in rows]


def onward(cols, scene, x=40, y=319):  # the exit at a map's right end
    return (cols * 16 - 32, 0, 32, ROWS * 16, scene, x, y)


# object helpers: layer 0 level objects, layer 1 monsters, bosses and the moving platform; y is the sprite's bottom
def obj(x, y, t, action=0, p1=0, p2=0, p3=0):
    return (0, x, y, t, action, 2, p1, p2, p3, 0)


def mon(x, y, t, p1=0):
    return (1, x, y, t, 0, 2, p1, 0, 0, 0)


def plain(exit_to):  # a tutorial corridor: ground from row 20, an exit on the right to the next scene
    return dict(tiles='tile0.dat', map=land(30, 20), objects=[], exits=[onward(30, exit_to)])


SCENES = {
    # new game: HeroGame.initGame puts the hero at (0, 0); it falls to the ground (row 20); a wall one cell high
    # (the hero's jump rises 31 px), a pit, an exit on the right to scene 1. Its script sc1 moves the camera to x 280.
    0: dict(tiles='tile0.dat', map=['.' * 40] * 19 + [
        '..............#.........................',
        '#' * 24 + '^^' + '#' * 14,
        '#' * 24 + '^^' + '#' * 14,
        '#' * 24 + '^^' + '#' * 14,
    ], objects=[], exits=[onward(40, 1)]),
    # a platform, a monster (passive in scene 1 until a dash provokes it)
    1: dict(tiles='tile0.dat', map=['.' * 30] * 15 + [
        '..........=====...............',
        '.' * 30, '.' * 30, '.' * 30, '.' * 30,
    ] + ['#' * 30] * 3, objects=[mon(400, 319, 63)], exits=[onward(30, 2)]),
    # capture allowed from here (dash, then key 7)
    2: dict(plain(3), objects=[mon(300, 319, 63)]),
    # touching the chest starts scr4 (MonsterAi), which gives the skill (key 9, allowed from here); chest slot 0, item 0
    3: dict(plain(4), objects=[obj(200, 319, 56, p1=0, p2=0), mon(380, 319, 63)]),
    # switch (p1 = link 1) and its gate (p3 = 1), the gate at the left end, off the way
    4: dict(plain(5), objects=[obj(8, 319, 33, p3=1), obj(160, 319, 55, p1=1)]),
    # save point
    5: dict(plain(6), objects=[obj(200, 319, 54)]),
    6: plain(7), 7: plain(8), 8: plain(9), 9: plain(10), 10: plain(11),
    # boss 3; its bossend script (sc12) goes to the hub, and so does the exit
    11: dict(tiles='tile0.dat', map=land(40, 20), objects=[mon(480, 319, 48)], exits=[onward(40, 12, 48, 335)]),
    # the hub: the hero arrives at (48, 335) (GameView.loadScene), ground from row 21. Portals: p1 target scene,
    # p2 rank (place name text 67 + rank); action 1 = shut until the target <= maxLevel + 1, action 0 = open
    12: dict(tiles='tile0.dat', map=land(40, 21), objects=[
        obj(200, 335, 50, 0, 13, 1), obj(360, 335, 51, 1, 33, 2)], exits=[]),
    # chapter 1 (arrival 48, 303): every monster kind (64 summons 60; a captured 64 turns into item 74), a pit
    13: dict(tiles='tile0.dat', map=land(80, 19, [(38, 39, 4)]), objects=[
        mon(300, 303, 29), mon(450, 303, 61), mon(560, 303, 63), mon(700, 180, 68), mon(760, 303, 65),
        mon(900, 303, 69), mon(1060, 303, 64)], exits=[onward(80, 33)]),
    # chapter 2 (arrival 48, 319): gate and switch, chest, save point, shop NPC, three platforms (tops 36, 56 and
    # 36 px above a standing hero's feet: a jump from the ground reaches 11 and 70, one from 11 reaches 28), the falling rock,
    # the moving platform over a pit (p1 = 3: starts to the right), the chest with item 74 and the barrier it opens
    33: dict(tiles='tile0.dat', map=land(80, 20, [(50, 57, 3)]), objects=[
        obj(8, 319, 33, p3=1), obj(120, 319, 55, p1=1), obj(200, 319, 56, p1=1, p2=1), obj(280, 319, 54),
        obj(360, 319, 62), obj(460, 299, 11), obj(540, 279, 28), obj(620, 299, 70), obj(720, 200, 10),
        (1, 824, 335, 21, 0, 3, 3, 0, 0, 0), obj(1000, 319, 57, p1=2, p2=74), obj(1120, 319, 32)],
        exits=[onward(80, 45)]),
    # boss 1 (its script set sc46 holds bossend)
    45: dict(tiles='tile0.dat', map=land(40, 20), objects=[mon(480, 319, 46)], exits=[onward(40, 61)]),
    # boss 2 (sc62 holds bossend); the exit returns to the hub
    61: dict(tiles='tile0.dat', map=land(40, 20), objects=[mon(480, 319, 47)], exits=[onward(40, 12, 48, 335)]),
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
