#!/usr/bin/env python3
"""Writes every resource the game loads into src/main/resources/, in its plainest working form.

Run from the repository root:  python3 tools/gen_resources.py
Python 3 standard library only; the output is the same on every run.

Formats (all numbers big-endian, as Java's DataInputStream reads them):
- Config pack (unnamed/Config.java): u8 key (always 0 here), u16 offsetCount, offsetCount x s32 offsets
  (offsets into the data block; the last one is the end), then the data block.
- Images: PNG, indexed colour (type 3) with a PLTE chunk, so every image also works where the code
  recolours or greys it (Config.locatePaletteChunk). Placeholder art: a 1 px border around a clear
  (or, for backgrounds, dark) inside.
- Texts (TextPanel.load): u16 lineCount, lineCount x u8 line length in chars, s32 byteLength, UTF-8 bytes.
- Sounds (SoundPlayer): "/<name>.b" = u8 type (1 = audio/midi) + a tiny MIDI file.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def u8(v): return struct.pack('>B', v & 0xFF)
def u16(v): return struct.pack('>H', v & 0xFFFF)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    print('%8d  %s' % (len(data), name))


# ---------------------------------------------------------------------------------------------
# PNG
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, colour=0xFFFFFF, style='box', inside=0x102030):
    """style 'box': border, clear inside; 'fill': border, opaque inside; 'slope': rising triangle."""
    rows = []
    for y in range(h):
        if style == 'slope':
            row = bytes(0 if x + y < w - 1 else 1 for x in range(w))
        elif y == 0 or y == h - 1:
            row = b'\x01' * w
        else:
            row = b'\x01' + b'\x00' * (w - 2) + b'\x01' if w > 1 else b'\x01'
        rows.append(b'\x00' + row)
    palette = b''.join(struct.pack('>I', c)[1:] for c in (inside, colour))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', palette)
            + (b'' if style == 'fill' else chunk(b'tRNS', b'\x00'))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9))
            + chunk(b'IEND', b''))


def pack(entries):
    offsets, pos = [], 0
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    return b'\x00' + u16(len(offsets)) + b''.join(s32(o) for o in offsets) + b''.join(entries)


def image_pack(count, sizes, colour, default=(24, 24)):
    """count images; sizes maps index -> (w, h) or (w, h, style)."""
    out = []
    for i in range(count):
        w, h, *style = sizes.get(i, default)
        out.append(png(w, h, colour, *style))
    return pack(out)


# ---------------------------------------------------------------------------------------------
# Texts
def text(lines):
    """TextPanel.load format. Lines hold ASCII only, so chars == bytes (TextPanel slices by chars)."""
    assert all(len(l) < 256 for l in lines)     # lengths are u8
    body = ''.join(lines).encode('utf-8')
    return u16(len(lines)) + b''.join(u8(len(l)) for l in lines) + s32(len(body)) + body


def dialogue(*speeches):
    """A dialogue script (loadScript mode 1): (portrait type 0..13, frame 0..9 or +10 = mirrored, text)."""
    lines = []
    for kind, frame, words in speeches:
        lines += [str(kind), str(frame), words]
    return text(lines)


# ---------------------------------------------------------------------------------------------
# Script table (raw entry 1, run by unnamed/FrameSet.java). Each instruction: an opcode byte
# (bit 7 = stop running for this frame) and one or more operand slots; three parallel arrays.
STOP = 0x80
NEW_GAME, MESSAGE, REWARD, UNLOCK, NPC, CUTSCENE = 0, 1, 2, 3, 4, 5
GOTO, WAIT, SHOW_PANEL, QUEST_MSG, GOLD_MSG, NPC_MENU, SHOW_INFO, UNLOCK_NODE = 44, 48, 42, 46, 47, 52, 53, 56
BAND, SET_STAGE = 43, 45                    # band wipe (its operand is unused); screen-18 stage
SET_STEP, PLAY_STAGE = 50, 54               # MessageTable.questStep; GameConfig.stage

SCRIPTS = {
    # Run by drawDialogue via runScript(0) when the new-game dialogue (raw 9, screen 17) ends.
    NEW_GAME: [(UNLOCK_NODE, 4),            # nodeUnlocked[0] = true: world-map node 0 open
               (GOTO | STOP, 15),           # screen 15: intro text (raw 161)
               (WAIT | STOP, 30000),        # wait; drawTitleScreen resumes the script on a key
               (GOTO | STOP, 14),           # screen 14: world map
               (QUEST_MSG | STOP, 60, 0)],  # message box questMessages[0], 60 frames or a key
    MESSAGE: [(QUEST_MSG | STOP, 40, 1),    # message box, then a band wipe, then wait 10 frames
              (BAND | STOP, 0),
              (WAIT | STOP, 10)],
    REWARD: [(GOLD_MSG | STOP, 40, 4),      # messages one after another, each paying: 3 medals (toolCounts[0]), +1000 gold;
             (GOLD_MSG | STOP, 40, 5),      # 3 red crystals (toolCounts[2]), 8 keys (toolCounts[8]), +1000 gold;
             (QUEST_MSG | STOP, 40, 17),    # 5 medals and 1 skill upgrade (toolCounts[3]);
             (QUEST_MSG | STOP, 40, 20)],   # 6 medals and 1 gadget upgrade (toolCounts[1])
    UNLOCK: [(UNLOCK_NODE, 5)],             # nodeUnlocked[1] = true: world-map node 1 open
    NPC: [(SHOW_PANEL | STOP, 2),           # dialogue raw 11
          (NPC_MENU | STOP, 5)],            # two buttons, menuLabels[10..11] (rest / save)
    CUTSCENE: [(GOTO | STOP, 18),           # story cutscene: slide (1, 2), flash (3), tint (4)
               (SET_STAGE | STOP, 1),       # that hands over to the water ripple (5), a dialogue
               (SET_STAGE | STOP, 2),       # over it, then the world map
               (SET_STAGE | STOP, 3),
               (SET_STAGE | STOP, 4),
               (SHOW_PANEL | STOP, 3),
               (GOTO | STOP, 14)],
}
# Stage 3's NPCs (NPCS below) start these: fire while the player touches NPC kind k runs entry k - 53
# (BattleScene). 54 message (1), 55 reward (2), 57 talk + rest/save (4), 58 cutscene (5), 59..63 the
# NPC menus 0..4 (6..10), 64 gold shop (11), 65 boss stage (12), 66 world-map nodes 1..3 (13).
for r in range(5):                          # NPC menu results 0..4 (entry 4 opens 5): unlock, learn
    SCRIPTS[6 + r] = [(NPC_MENU | STOP, r)]  # (12), upgrade a gadget, a skill (13), golden keys (21)
SCRIPTS[11] = [(GOTO | STOP, 11)]           # gold shop
SCRIPTS[12] = [(PLAY_STAGE, 10),            # boss stage 10: screen 6, sub-state 5 loads it
               (GOTO | STOP, 6, 5)]
SCRIPTS[13] = [(UNLOCK_NODE, 5), (UNLOCK_NODE, 6), (UNLOCK_NODE, 7),   # world-map nodes 1..3
               (SET_STEP, 9)]               # story step 9: map cursor on node 1, quest hint 4
for i in range(5):                          # NPC menu button 2 runs entries 18..22
    SCRIPTS[18 + i] = [(SHOW_INFO | STOP, 2 + i)]    # info text raw 162..166
SCRIPT_COUNT = 41                           # code also runs 33, 39, 40: empty entries end at once


def operand(v):
    if -128 <= v < 0:
        return [48], [v & 0xFF]             # s8
    if v <= 255:
        return [32], [v]                    # u8
    lo = v & 0xFF                           # 64: (hi << 8) + signed lo
    hi = ((v - (lo - 256 if lo >= 128 else lo)) >> 8) & 0xFF
    return [64, 0], [hi, lo]


def script_table():
    ops, types, args, offsets = [], [], [], []
    for e in range(SCRIPT_COUNT):
        offsets.append(len(ops))
        for op, *values in SCRIPTS.get(e, []):
            first = True
            for v in values:
                t, a = operand(v)
                ops += [op if first else 0] + [0] * (len(t) - 1)
                types += t
                args += a
                first = False
    offsets.append(len(ops))
    return (u16(SCRIPT_COUNT) + b''.join(s16(o) for o in offsets)
            + bytes(ops + [2]) + bytes(types) + bytes(args))   # ops has one extra non-zero byte


# ---------------------------------------------------------------------------------------------
def raw_pack():
    """Config("raw", 1, 1): entry 0 preloaded, the rest read through openStreamAt."""
    e = [b''] * 169
    e[0] = png(240, 320, 0x406080, 'fill')                      # drawBackground
    e[1] = script_table()
    e[2] = text(['About|Placeholder about text line 1|Placeholder about text line 2'])   # screen 9
    tables = [  # loadTable 0..4: name|number|description[|x|y], 7/9/9/6/6 lines
        ['Skill %d|%d|Skill %d description' % (i + 1, i + 1, i + 1) for i in range(7)],
        # enabled only for 6 rows: the unlock screen (12) prices by row from a 6-entry table
        ['Gadget %d|%d|Gadget %d description|5|%d' % (i + 1, i + 1, i + 1, i < 6) for i in range(9)],
        ['Tool %d|%d|Tool %d description|0' % (i + 1, 10 * (i + 1), i + 1) for i in range(9)],
        ['Upgrade %d|%d|Upgrade %d costs 5|5' % (i + 1, i, i + 1) for i in range(6)],  # icon dj 25+i
        ['Potion %d|%d|Potion %d description|99' % (i + 1, 50 * (i + 1), i + 1) for i in range(6)],
    ]
    for t, lines in enumerate(tables):
        e[4 + t] = text(lines)
    for n in range(9, 160):                                     # showDialogue(n - 9)
        e[n] = dialogue((0, 0, 'Dialogue %d line 1' % n), (1, 10, 'Dialogue %d line 2' % n))
    e[9] = dialogue((0, 0, 'New game story dialogue line 1'), (1, 10, 'New game story dialogue line 2'),
                    (0, 1, 'New game story dialogue line 3'))
    e[11] = dialogue((5, 0, 'NPC greeting placeholder'))
    for n in range(160, 168):                                   # showTextCrawl(n - 160); 161 = intro
        e[n] = text(['%d' % (n - 160), 'Intro text %d line 1|Intro text %d line 2|Intro text %d line 3'
                     % (n, n, n)])
    e[168] = text(['Help text line %d|' % i for i in range(1, 21)])   # screen 3; wrapText joins lines
    return pack(e)


# ---------------------------------------------------------------------------------------------
# Image size survey: (w, h[, style]) per index, covering every region the code draws
# (drawRegion throws when a region leaves the image; whole-image and clipped draws accept any size).
UI = {  # Config("ui", 77, 77); others 24x24
    5: (16, 16), 6: (32, 16),            # dialogue arrow; ui#6 drawn by halves (w/2 x h)
    7: (240, 320),                       # cover overlay drawn at 0,0 with alpha
    8: (60, 30), 9: (25, 5),             # backdrop halves (clip); slot numbers i*5 (clip)
    10: (24, 24),                        # menu pointer / map cursor
    12: (56, 15),                        # soft keys: drawRegion (0|28, 0, 28, 15)
    13: (28, 15), 14: (28, 15), 15: (10, 10), 16: (40, 30), 17: (30, 30), 18: (30, 30),
    19: (24, 192),                       # choice captions: (0, 12*nibble, 24, 12), nibble <= 15
    20: (69, 208),                       # header titles: (0, 13*row, 69, 13), row <= 11
    21: (90, 312),                       # area titles: (0, 13*row, 90, 13), row <= 22 (node+3, group)
    22: (98, 65),                        # menu captions: (0|49, 13*i, 49, 13), i <= 4
    23: (112, 36),                       # menu buttons: (0, 0|18, 112, 18)
    24: (100, 40), 25: (62, 16),         # HUD panel; bars (clip 0..62 x 0..16)
    32: (240, 30), 34: (12, 46), 35: (55, 63), 36: (55, 50), 37: (28, 12), 38: (10, 9),
    39: (16, 16), 40: (16, 16), 42: (240, 20), 43: (180, 20),
    44: (152, 168),                      # main menu: (0|76, 21*entry, 76, 21), entry <= 7
    45: (98, 7),                         # digits: (14 + 7*d, 0, 7, 7) -> 84
    46: (98, 7),                         # digits + slash at 70; info icon 7*slot -> 77
    48: (112, 7),                        # digits + unit glyphs 10..13, tens up to 11 -> 98
    49: (180, 16), 50: (12, 12), 51: (12, 9), 53: (16, 16), 54: (16, 16),
    55: (20, 20), 56: (10, 10), 57: (10, 10), 58: (10, 10), 59: (100, 6),
    60: (29, 14), 61: (60, 40), 62: (150, 60), 63: (20, 20), 64: (20, 20), 65: (20, 20),
    66: (10, 6), 67: (104, 18),          # dialog buttons: (0|52, 0, 52, 18)
    68: (6, 6), 69: (52, 13),            # button icons: (0|13|26|39, 0, 13, 13)
    70: (100, 13), 71: (396, 28),        # quick slots: clip 36*frame, frame <= 10
    72: (40, 40), 73: (22, 22), 74: (66, 22), 75: (10, 10),
}
for i in range(26, 32):
    UI[i] = (20, 20)                     # menu tab icons (greyed through PLTE)

PORTRAITS = [(52, 58), (56, 55), (85, 75), (43, 59), (46, 63), (37, 44), (41, 60), (80, 100), (83, 90),
             (41, 48), (40, 62), (63, 69), (76, 91), (121, 106)]   # InventoryScreen.portraitSizes
STORY = {i: (240, 160, 'fill') for i in range(13)}     # intro frames / slides, drawn whole
STORY[9] = (240, 335, 'fill')                          # water-ripple background, drawn at y 0 and -15
for t, (w, h) in enumerate(PORTRAITS):
    STORY[13 + t] = (10 * w, h)                        # drawRegion (frame*w, 0, w, h), frame 0..9

COVER = {0: (200, 80), 11: (120, 16), 15: (160, 30)}  # title (coverdata piece), prompt, menu row
MAP = {14: (240, 320, 'fill')}                        # world-map background
for i in range(14):
    MAP[i] = (16, 8)                                  # progress bars; 15..54 links/bubbles/nodes 24x24
SPRITE_SHEETS = [('sp00', 35), ('sp01dx', 119), ('sp02cat', 95), ('sp03dr', 78), ('sp04sh', 28),
                 ('sp05npc', 50), ('sp06boss', 123)]  # GameConfig.spriteNames / spriteIds
SP00 = {11: (36, 16),                                 # Sprite2: drawRegion ((kind-1)*12, 0, 12, 16)
        12: (24, 24)}                                 # Sprite2: drawRegion (0, 0, 23, 22)
MAP_SHEETS = [('map00dt', 12), ('map01cs', 14), ('map02p', 49), ('map03qt', 10), ('map04x', 13),
              ('map05lyd', 21), ('map06ry', 52)]      # GameConfig.mapNames / mapPreloadCounts
FLOOR, WALL, SLOPE = 0, 1, 2                          # tile frames in every map sheet


def composite(w, h, anchor_x, anchor_y, pieces):
    """CompositeSprite record: pieces are (frame, sheet, x, y)."""
    out = u8(len(pieces)) + s16(w) + s16(h) + s16(anchor_x) + s16(anchor_y)
    for frame, sheet, x, y in pieces:
        out += u16(frame) + u8(sheet) + s16(x) + s16(y)
    return out


# ---------------------------------------------------------------------------------------------
# Map layout pack "mapdata" (name chosen here; BattleScene must loadBin("mapdata", 0, 0)).
# 336 entries: overlay grid S, child layer 84+S, main layer 168+S, value grid 252+S (S = 0..83).
COLS, ROWS = 30, 14                                   # 720 x 336 px, 24 px cells
BOSSES = {2: 110, 10: 111, 23: 112, 28: 113, 47: 114, 83: 110}   # boss stage -> boss kind
# Stage 3 (node 0, a safe stage) holds the NPCs instead of enemies: (kind, x, y on the ground), 42 px
# apart (kind 55, 30 wide: 50) so the player's body touches one at a time; the last one from the wall.
NPCS = [(55, 75, 300), (64, 125, 300), (54, 167, 300), (57, 209, 283), (59, 251, 252), (60, 293, 252),
        (61, 335, 252), (62, 377, 293), (63, 419, 300), (66, 461, 300), (58, 503, 300), (65, 547, 300)]


def terrain():
    """(row, col) -> (terrain code, tile frame, transform): floor 0, wall 5|6, slopes 8 up / 12 down, pit 22."""
    cells = {}
    for c in list(range(0, 8)) + list(range(16, 27)) + [29]:
        cells[(12, c)] = (0, FLOOR, 0)                # floor, surface at mid-cell (y 300)
    for c in (27, 28):
        cells[(13, c)] = (22, FLOOR, 0)               # pit past the wall: death tile
    # 45-degree slope up to a plateau; TileMover reads a slope column as two cells: 8 (left half,
    # upper part) over 9 (right half, lower part) a row higher, and 12 over 13 going down.
    cells[(12, 8)] = cells[(11, 9)] = (8, SLOPE, 0)
    cells[(11, 8)] = cells[(10, 9)] = (9, SLOPE, 0)
    for c in range(10, 14):
        cells[(10, c)] = (0, FLOOR, 0)
    cells[(10, 14)] = cells[(11, 15)] = (12, SLOPE, 2)  # slope down (mirrored tile)
    cells[(11, 14)] = cells[(12, 15)] = (13, SLOPE, 2)
    for r in (10, 11):
        cells[(r, 24)] = (5, WALL, 0)                 # wall: blocks walking right
        cells[(r, 25)] = (6, WALL, 0)                 # and walking left
    return sorted(cells.items())


def map_pack():
    cells = terrain()
    w, h = COLS * 24, ROWS * 24
    e = [b''] * 336
    for s in range(84):
        sheet = s % len(MAP_SHEETS)
        e[s] = (u8(1) + u16(ROWS) + u16(COLS) + u16(len(cells))
                + b''.join(u16(r * COLS + c) + u8(code) for (r, c), (code, _, _) in cells))
        e[84 + s] = (u16(0) + u16(w) + u16(h) + s32(0) + u16(len(cells)) + u8(0) + u8(24) + u8(24)
                     + b''.join(u16(r * COLS + c) + u16(frame | t << 12) + u8(sheet)
                                for (r, c), (_, frame, t) in cells))
        # Hidden entries (animType 1) place the actors: kind, x, y. 11 = player, 12 = partner, others
        # enemies; on a boss stage the boss is the second entry (EnemyAi reads enemies[1] on stage 2).
        spawns = [(100, 200, 300), (BOSSES.get(s, 101), 420, 300), (102, 560, 300)] if s != 3 else NPCS
        spawns += [(11, 48, 300), (12, 24, 250)]
        e[168 + s] = (u16(1 + len(spawns)) + u16(w) + u16(h) + s32(0)
                      + u16(0x8000 | s) + u8(0) + u8(0xFF) + s16(0) + s16(0)   # child layer s
                      + b''.join(u16(0) + u8(0) + u8(1) + u8(k) + s16(x) + s16(y) for k, x, y in spawns))
        e[252 + s] = (u8(1) + u16(ROWS) + u16(COLS) + u16(len(cells))
                      + b''.join(u16(r * COLS + c) + u16(code) + u8(0) for (r, c), (code, _, _) in cells))
    return pack(e)


# ---------------------------------------------------------------------------------------------
def midi(note):
    """Format-0 MIDI: one quarter note."""
    track = (b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0\x00' + bytes([0, 0x90, note, 0x40])
             + bytes([0x60, 0x80, note, 0]) + b'\x00\xff\x2f\x00')
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


SOUNDS = ['1.%d' % i for i in range(1, 10)] + ['2.%d' % i for i in range(1, 11)] + ['1.62', '1.63']


def main():
    write('raw', raw_pack())
    write('ui', image_pack(77, UI, 0xFFFFFF))
    write('story', image_pack(38, STORY, 0xFFE060))
    write('cover', image_pack(18, COVER, 0x60FF60, default=(32, 32)))
    write('map', image_pack(55, MAP, 0x60C0FF))
    write('dj', image_pack(37, {}, 0xFF80FF, default=(20, 20)))
    # LoadingScreen palettes 0..3 replace 0x002A3C and 0x00131C in entries 0 and 1.
    write('load', pack([png(40, 40, 0x00131C, 'box', 0x002A3C) for _ in range(8)]))
    write('logo/hotG.png', png(22, 20, 0xFF4040))       # MenuScreen.drawAnimation: clip (0, 0|10, 22, 10)
    write('logo/last.png', png(240, 320, 0x808080, 'fill'))  # exit screen background
    # Cover animation: 24 frames (0..23) of one title piece from /cover 0.
    write('coverdata', pack([composite(240, 320, 0, 0, [(0, 0, 20, 60 + f)]) for f in range(24)]))
    # Actor frames 0..720 (GameConfig.animFrameRanges): one 24x40 piece, anchored at the feet.
    frames = []
    for f in range(721):
        sheet = f % 7
        frames.append(composite(24, 40, 12, 40, [((f // 7) % SPRITE_SHEETS[sheet][1], sheet, 0, 0)]))
    write('enemydata', pack(frames))
    for k, (name, count) in enumerate(SPRITE_SHEETS):
        write(name, image_pack(count, SP00 if k == 0 else {}, 0xFF8040, default=(24, 40)))
    for name, count in MAP_SHEETS:
        tiles = {FLOOR: (24, 24, 'fill'), WALL: (24, 24, 'fill'), SLOPE: (24, 24, 'slope')}
        write(name, image_pack(count, tiles, 0x80E080))
    write('mapdata', map_pack())
    for i, name in enumerate(SOUNDS):
        write(name + '.b', b'\x01' + midi(60 + i))


if __name__ == '__main__':
    main()
