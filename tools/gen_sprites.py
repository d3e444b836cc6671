#!/usr/bin/env python3
"""Writes the engine's sprite types: /sp<N>.bin (type data) and /da/sp<N>.dat (blank sheets), N = 0..73.
   python3 tools/gen_sprites.py src/main/resources
Type data is a game.facility.DataTable file (varShort row count; per row varShort len+1, then len varShorts),
read by app.math.DisplayConfig.initDisplay:
  row 0           frameCount, actionCount, transitionCount, hp, maxHp, contactDamage, coins
  one per frame   anchorX, anchorY, then boxes 0 (head/terrain, 0 0 0 0 = use body), 1 (attack), 2 (body):
                  x, y, w, h each, relative to the anchor, facing right (mirrored when facing left)
  one per action  vx, vy, next (-1 loop, -2 hold the last frame, n go to action n), stepCount,
                  then per step: frame, ticks, event (getFrameChange on the step's first tick)
  one per key transition   action (-1 any), event (1 press, 2 release, 3 held), key, facing (0 any),
                  new action (-1 keep), new facing (0 keep)
Frame i of a type is image i of its sheet (SEPNG8, palette 0 of /da/pt.plte), the size of the body box,
anchored at the middle of its bottom edge."""
import os, struct, sys

OUT = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'


def varshort(v):  # ResourceReader.readVarShort
    if 0 <= v < 128:
        return bytes([v])
    a = abs(v)
    return bytes([0x80 | (a & 0x7F), ((a >> 7) & 0x7F) | (0x80 if v < 0 else 0)])


def w(path, data):
    p = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


def table(rows):  # DataTable.load
    return varshort(len(rows)) + b''.join(varshort(len(r) + 1) + b''.join(varshort(v) for v in r) for r in rows)


def sheet(frames, colour):  # ImageCache.loadDatFile, SEPNG8
    o = struct.pack('<i', 400) + bytes([6]) + b'SEPNG8' + struct.pack('<h', len(frames))
    for fw, fh in frames:
        o += varshort(fw) + varshort(fh) + bytes([0]) + bytes([colour]) * (fw * fh)
    return o


# kinds: body size (w, h), attack box width, colour (palette 0: 1 grey, 2 light, 3 dark blue, 4 red, 5 gold)
HERO, MONSTER, BOSS, FLIER, OBJECT, PLATFORM, DOOR, CLOUD, EFFECT, ICON = range(10)
SIZE = {HERO: (24, 48), MONSTER: (28, 44), BOSS: (48, 64), FLIER: (28, 28), OBJECT: (32, 32), PLATFORM: (48, 16),
        DOOR: (16, 64), CLOUD: (64, 24), EFFECT: (16, 16), ICON: (16, 16)}
REACH = {HERO: 32, MONSTER: 24, BOSS: 40, FLIER: 20, EFFECT: 16}
COLOUR = {HERO: 4, MONSTER: 3, BOSS: 3, FLIER: 3, OBJECT: 5, PLATFORM: 1, DOOR: 1, CLOUD: 2, EFFECT: 2, ICON: 5}

KIND = {4: HERO, 8: CLOUD, 9: CLOUD, 17: CLOUD, 10: OBJECT, 12: OBJECT, 24: OBJECT, 32: DOOR, 33: DOOR, 62: DOOR,
        11: PLATFORM, 28: PLATFORM, 70: PLATFORM, 21: PLATFORM, 46: BOSS, 47: BOSS, 48: BOSS, 68: FLIER, 66: ICON}
for t in (29, 60, 61, 63, 64, 65, 69):
    KIND[t] = MONSTER
for t in (50, 51, 52, 53, 54, 55, 56, 57):
    KIND[t] = OBJECT
# type -> (hp, maxHp, contact damage, coins)
STATS = {29: 120, 60: 40, 61: 150, 63: 130, 64: 200, 65: 160, 68: 80, 69: 140, 46: 1500, 47: 1500, 48: 1500}
FRAMES = {66: 33, 46: 38, 47: 26, 48: 26, 56: 3, 57: 3}
ATTACK_FRAMES = {46: (1, 12, 25, 26, 27, 36, 37), 47: (1, 12, 25), 48: (1, 12, 25)}
FIREBALL = 20


def frames_of(t, kind):
    bw, bh = SIZE[kind]
    body = [-bw // 2, -bh, bw, bh]
    reach = REACH.get(kind, 0)
    rows, images = [], []
    for f in range(FRAMES.get(t, 2)):
        if t == 47 and f == FIREBALL:                     # boss 2's fireball, an effect of the boss's own type
            rows.append([8, 16, 0, 0, 0, 0, 0, 0, 0, 0, -8, -16, 16, 16])
            images.append((16, 16))
            continue
        if t in (56, 57) and f == 2:                      # an opened chest: no body box, so it offers nothing
            rows.append([bw // 2, bh] + [0] * 12)         # (MonsterAi: the hero's box 2 against the object's)
            images.append((bw, bh))
            continue
        attack = [bw // 2 - 4, -bh, reach, bh] if reach and f in ATTACK_FRAMES.get(t, (1,)) else [0, 0, 0, 0]
        if t == 31 and f == 1:
            attack = [-16, -24, 32, 48]                   # skill rings and homing shots: reach a monster's body from
                                                          # the ground under it (rings) or its top (shots)
        # the moving platform's terrain box reaches 1 px past its body, so its wall test (MonsterAi: the cell at
        # edgeRight / edgeLeft) meets the wall Collision stops it at
        terrain = [-bw // 2 - 1, -bh, bw + 2, bh] if t == 21 else [0, 0, 0, 0]
        rows.append([bw // 2, bh] + terrain + attack + body)
        images.append((bw, bh))
    return rows, images


def act(steps, vx=0, vy=0, nxt=0):
    r = [vx, vy, nxt, len(steps)]
    for s in steps:
        r += list(s)
    return r


IDLE = act([(0, 8, 0)], nxt=-1)
STRIKE = [(0, 3, 0), (1, 4, 1), (0, 3, 0)]  # event on the striking step
WINDUP = [(0, 6, 0), (1, 4, 1), (0, 4, 0)]  # a monster's strike: a longer wind-up than the hero's, so a hit hero can answer


def hero_actions():
    a = [act([(0, 6, 0), (0, 6, 0)], nxt=0) for _ in range(40)]
    a[0] = IDLE
    a[1] = act([(0, 4, 0), (0, 4, 0)], vx=4, nxt=-1)      # walk
    a[2] = act([(1, 12, 1)], vx=10)                       # dash (frame 1: its reach stuns a monster)
    a[4] = act([(0, 6, 0)], vy=-10, nxt=5)                # jump: rise
    a[5] = act([(0, 4, 0)], vy=-3, nxt=6)                 # jump: top
    a[6] = act([(0, 8, 0)], vy=8, nxt=-1)                 # fall (Collision lands it)
    a[7] = IDLE                                           # standing on a moving platform
    a[8] = act([(0, 10, 0)])                              # hurt
    a[9] = act([(0, 24, 0)])                              # knocked down
    a[12] = act([(0, 4, 0), (1, 6, 1), (0, 4, 0)])        # capture orb throw
    for s in list(range(13, 21)) + [11] + list(range(23, 31)):
        a[s] = act(STRIKE)                                # attack chain 13..20, QTE finishers 23..30
    a[21] = act(STRIKE, vy=4, nxt=6)                      # air attack
    a[22] = act([(0, 10, 1), (1, 60, 0)])                 # special skill (level 3 rings from tick 21, level 4 shots from 40)
    a[39] = act([(1, 16, 0)], vx=8, nxt=-2)               # skill projectile (layer 6)
    return a


def hero_transitions():
    r = []
    for key, d in ((2, 2), (16, 2), (3, 3), (17, 3)):
        for s in (0, 1, 7):
            r.append([s, 1, key, 0, 1, d])                # press: walk that way
            r.append([s, 3, key, 0, 1, d])                # held: keep walking, turn
        r.append([1, 2, key, d, 0, 0])                    # release: stop
        for s in (4, 5, 6, 21):
            r.append([s, 1, key, 0, -1, d])               # turn in the air
    for key in (0, 14):
        for s in (0, 1, 7):
            r.append([s, 1, key, 0, 4, 0])                # up: jump
    for key in (4, 18):
        for s in (0, 1, 7):
            r.append([s, 1, key, 0, 13, 0])               # fire: attack chain start
        r.append([6, 1, key, 0, 21, 0])                   # fire while falling: air attack
    for key, to in ((8, 12), (9, 22)):
        for s in (0, 1, 7):
            r.append([s, 1, key, 0, to, 0])               # key 7: capture orb, key 9: special skill
    r.append([1, 3, 125, 0, 0, 0])                        # nothing held: stop walking
    return r


def monster_actions(t, kind):
    n = 20 if kind == BOSS else 16                        # boss 1 goes from state 15 to 16
    a = [act([(0, 8, 0)]) for _ in range(n)]
    a[0] = IDLE
    a[1] = act([(0, 8, 0), (0, 8, 0)], vx=3 if kind == BOSS else 2, nxt=-1)
    for s in (4, 5, 6, 7) if kind != FLIER else (6, 7, 9):
        a[s] = act(STRIKE if kind == BOSS else WINDUP)
    if kind == FLIER:
        a[2] = act([(0, 16, 0)], vy=-2)                   # roam up
        a[3] = act([(0, 16, 0)], vy=2)                    # roam down
        a[8] = act([(0, 20, 0)], nxt=-1)                  # captured
    elif kind == MONSTER:
        a[2] = act([(0, 10, 0)])                          # hurt
        a[3] = act([(0, 24, 0)])                          # down
        cap = 6 if t in (61, 63) else 8 if t == 69 else 7
        a[cap] = act([(0, 60, 0)], nxt=-1)                # stunned, waits for the capture (about 3 s)
        dead = {29: 14, 61: 13, 63: 13, 64: 14, 65: 14, 69: 15}.get(t)
        if dead:
            a[dead] = act([(0, 20, 0)], nxt=-2)
    if t in (60, 68):
        a[4] = act([(0, 10, 0)])                          # hurt
        a[5] = act([(0, 24, 0)])                          # down
    if t == 46:
        a[5] = act([(25, 4, 0), (26, 8, 1), (27, 8, 0)])  # beam (MonsterAi.draw on frames 26/27/36/37)
        a[6] = act([(35, 4, 0), (36, 8, 1), (37, 8, 0)])
        a[8] = act([(0, 60, 0)])                          # guarding, dazed by a dash (MonsterAi.updateBoss1): a hit lands
    if t == 47:
        a[3] = act([(12, 6, 1), (0, 4, 0)])
        a[10] = a[12] = act([(FIREBALL, 30, 0)], vx=5)    # as an effect: fireball
        a[11] = act([(FIREBALL, 30, 0)], vx=7, nxt=-1)    # sent back
        a[8] = act([(0, 150, 0)])                         # stunned by its fireball while the key sequence runs (HeroGame.actionMode)
        a[14] = act([(0, 16000, 0)])                      # dead: stays down (finishBoss2 would set it walking at the end)
    if t == 48:
        a[3] = act([(25, 14, 1), (0, 4, 0)])
    return a


def effect_actions(t):
    a = [act([(0, 4, 1), (0, 4, 0)], nxt=-1) for _ in range(16)]
    if t == 66:
        a = [act([(20 + d % 10, 8, 0), (0, 8, 0)], nxt=-1) for d in range(16)]  # digit prompts
    if t == 69:
        a[6] = act([(0, 30, 0)], vx=6, nxt=-1)            # monster shot
    if t == 31:
        a[4] = act([(0, 4, 1), (0, 4, 0)], vy=5)          # capture orb: drops from above the hero's reach
        a[6] = act([(1, 20, 0)], vx=6)                    # skill ring
        a[7] = a[8] = act([(1, 4, 0), (1, 4, 0)], nxt=-1)  # skill homing shot (MonsterAi.followTarget), at its target
    if t == 10:
        a[2] = act([(0, 8, 0)], vy=6, nxt=-1)             # falling rock: drops once loose (state 1 -> 2)
    if t in (56, 57):
        a[2] = act([(2, 8, 0)], nxt=-1)                   # opened (HeroGame.openObjectDialogue, initLevelBlocks)
    if t in (8, 9, 17):
        a[0] = act([(0, 8, 0)], vx=1, nxt=-1)             # drifting cloud
    return a


# type 0 (never spawned by the game): the engine tests' type. Body 20x40; frame 1 adds an attack box 6..30 px ahead.
TEST_FRAMES = [[10, 40, 0, 0, 0, 0, 0, 0, 0, 0, -10, -40, 20, 40], [10, 40, 0, 0, 0, 0, 6, -40, 24, 40, -10, -40, 20, 40]]
TEST_ACTIONS = [IDLE,
                act([(0, 2, 0), (1, 3, 7)], vx=3, vy=-1, nxt=2),  # 2 + 3 ticks, event 7 on step 1, then action 2
                act([(0, 4, 0)], nxt=-1),
                act([(1, 50, 0)], nxt=-2)]                       # attack pose

for t in range(74):
    kind = KIND.get(t, EFFECT)
    frames, images = frames_of(t, kind)
    if t == 0:
        frames, images, actions, trans = TEST_FRAMES, [(20, 40), (20, 40)], TEST_ACTIONS, []
    elif kind == HERO:
        actions, trans = hero_actions(), hero_transitions()
    elif kind in (MONSTER, BOSS, FLIER):
        actions, trans = monster_actions(t, kind), []
    else:
        actions, trans = effect_actions(t), []
    hp = STATS.get(t, 100)
    stats = [hp, hp, 15 if kind == BOSS else 8 if kind in (MONSTER, FLIER) else 0, 3 if kind in (MONSTER, FLIER) else 0]
    rows = [[len(frames), len(actions), len(trans)] + stats] + frames + actions + trans
    w('/sp%d.bin' % t, table(rows))
    w('/da/sp%d.dat' % t, sheet(images, COLOUR[kind]))
