#!/usr/bin/env python3
"""Writes the scene scripts into the folder given:
   python3 tools/gen_scripts.py src/main/resources

GameView.loadSceneScripts opens the set /script/sc<id+1> on entering scene id and starts its entry scr<id+1>
(scene 3 excepted: MonsterAi starts "scr4" when the hero touches an object); a dying boss starts "bossend".
Each set is three files (game.script.ScriptData):
  scN.stn  entry names, text lines (MathUtil.loadStrings): the count, then one name a line, every line LF-ended.
  scN.sct  code, big-endian (ScriptData.loadScript): s8 variable count, s32 entry count n, n x s32 entry offset,
           n x s32 (word k is entry k+1's starting slot counter; the last is read and dropped), s32 line count 0,
           s32 code length, code. Code (game.script.ScriptRunner.execute): a host command is
           04 <op:u8> <4*argc:s32> <arg:s32>...; FF ends the entry.
  scN.str  texts (TextLayout2.loadCharTable), little-endian: s16 rows, per row s16 length and that many s16 codes.

Script notation (SETS below): 'name:' starts an entry; one command a line; ';' starts a comment; arguments are
integers or "text" (a "text" goes to the set's .str table and the argument becomes its row). Commands
(op numbers of the host, ScriptRunner.canStart/isDone in the default package):
  camera x y       0  scroll the camera's top-left to (x, y) and wait till it is there
  focus layer id   4  scroll to a sprite (layer 2 = the hero) and wait
  follow layer id  5  the camera follows a sprite (2 0 = the hero)
  free            18  unload this set (frees one of the 5 script slots); nothing after it runs
  wait n          19  wait n frames (n >= 1)
  say face "text" 20  dialogue with a portrait (0 left, 1 right, 5 right alt); waits till the player closes it
  goto scene      35  go to a scene (12 = the hub, with its set-up; -1 = back to the title)
  prompt key      36  key icon over the hero, wait for the key (2 up, 4 left, 6 right, 5 fire)
  banner "text"   37  banner text, paged by itself, till hidebanner
  hidebanner      38
  clearprompt     40
  skill level     44  special skill level (key 9)
  op n args...        any other host command
  end                 end the entry without unloading the set (a set with "bossend" must stay loaded)
Every entry must finish with free or end.

Text encoding: tools/gen_hud.py's encode (it writes the glyph font /mWord/mWord.dat): a code < 128 is the ASCII
glyph c-33; the k-th character of gen_hud.CHARS has code 128+k. gen_hud takes the script texts into CHARS
(script_texts()) and their 12x12 bitmaps from GLYPH_HEX below (gen_hud's glyph format; WenQuanYi Zen Hei, face 2 of
wqy-zenhei.ttc, 12 px, drawn without anti-aliasing by Java2D, 2 px up).
"""
import os, re, struct, sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))  # gen_hud

OUT = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'


def encode(text):
    """Glyph codes of a text, for TextLayout2: gen_hud's encoding, whose font must hold the text's characters."""
    import gen_hud
    missing = [ch for ch in text if ord(ch) >= 128 and ch not in gen_hud.CHARS]
    assert not missing, 'gen_hud.CHARS lacks %s: gen_hud.cjk_chars() must take gen_scripts.script_texts()' % ''.join(missing)
    return gen_hud.encode(text)


def script_texts():
    """Every text the scripts show (for the glyph font)."""
    return [a for src in SETS.values() for line in src.splitlines() for a in re.findall(r'"([^"]*)"', line)]


def char_table(rows):  # TextLayout2.loadCharTable
    o = struct.pack('<h', len(rows))
    for r in rows:
        o += struct.pack('<h', len(r)) + b''.join(struct.pack('<h', c) for c in r)
    return o


# mnemonic -> (op, the arguments written, made from the source line's)
COMMANDS = {
    'camera': (0, lambda a: [a[0], a[1], 0]),
    'focus': (4, lambda a: [a[0], a[1], 0]),
    'follow': (5, lambda a: [a[0], a[1]]),
    'free': (18, lambda a: []),
    'wait': (19, lambda a: [a[0]]),
    'say': (20, lambda a: [a[0], 0, a[1]]),
    'goto': (35, lambda a: [a[0]]),
    'prompt': (36, lambda a: [a[0]]),
    'banner': (37, lambda a: [a[0]]),
    'hidebanner': (38, lambda a: []),
    'clearprompt': (40, lambda a: []),
    'skill': (44, lambda a: [a[0]]),
}


def split_args(s):
    out = []
    while s:
        s = s.strip()
        if not s:
            break
        if s[0] == '"':
            j = s.index('"', 1)
            out.append(s[1:j])
            s = s[j + 1:]
        else:
            part = s.split(None, 1)
            out.append(int(part[0]))
            s = part[1] if len(part) > 1 else ''
    return out


def assemble(source):
    """Returns (names, .sct bytes, text rows) of a set's source."""
    names, offsets, texts, code = [], [], [], bytearray()
    last = None
    for line in source.splitlines():
        line = re.sub(r'("[^"]*")|;.*', lambda m: m.group(1) or '', line).strip()  # drop comments
        if not line:
            continue
        if line.endswith(':'):
            assert last in (None, 'free', 'end'), 'entry before %s does not end with free or end' % line
            names.append(line[:-1])
            offsets.append(len(code))
            last = None
            continue
        word, _, rest = line.partition(' ')
        args = split_args(rest)
        for i, a in enumerate(args):
            if isinstance(a, str):
                if a not in texts:
                    texts.append(a)
                args[i] = texts.index(a)
        if word == 'end':
            code += b'\xff'
        else:
            if word == 'op':
                op, ops = args[0], args[1:]
            else:
                op, make = COMMANDS[word]
                ops = make(args)
            code += bytes([4, op]) + struct.pack('>i', 4 * len(ops)) + b''.join(struct.pack('>i', v) for v in ops)
            if word == 'free':
                code += b'\xff'
        last = word
    assert names and last in ('free', 'end'), 'last entry does not end with free or end'
    n = len(names)
    sct = (bytes([0]) + struct.pack('>i', n) + b''.join(struct.pack('>i', o) for o in offsets)
           + struct.pack('>i', 0) * n + struct.pack('>i', 0) + struct.pack('>i', len(code)) + bytes(code))
    return names, sct, [encode(t) for t in texts]


SETS = {
    # scene 0, a new game: the dialogue, camera move, wait and key prompt
    'sc1': '''
scr1:
  wait 15
  say 0 "妲己：这是哪里？四周好安静。"
  camera 280 0          ; look to the right end of the scene
  wait 30
  say 1 "前面有妖气，过去看看吧。"
  focus 2 0             ; back to the hero
  follow 2 0
  say 1 "按5键攻击，试一试吧！"
  prompt 5
  clearprompt
  free
''',
    'sc2': '''
scr2:
  say 1 "连按两次方向键可以冲刺，撞向妖怪吧！"
  free
''',
    'sc3': '''
scr3:
  say 1 "冲刺撞晕妖怪后，按7键投出法球捕捉它。"
  free
''',
    # scene 3: no entry script; MonsterAi starts scr4 when the hero touches an object
    'sc4': '''
scr4:
  skill 1
  say 1 "你得到了新的力量！按9键释放必杀技。"
  free
''',
    'sc5': '''
scr5:
  say 1 "站在机关上，石门就会打开。"
  free
''',
    'sc6': '''
scr6:
  say 1 "这是存档点，靠近后按5键保存进度。"
  free
''',
    # scene 11, boss 3: the set stays loaded for bossend, which takes the hero to the hub
    'sc12': '''
scr12:
  say 0 "好强的妖气，小心！"
  end
bossend:
  say 0 "终于打败它了。"
  goto 12
  free
''',
    # scene 12, the hub
    'sc13': '''
scr13:
  banner "穿过传送门，前往各地降妖。"
  wait 90
  hidebanner
  free
''',
    'sc33': '''
scr33:
  free
''',
    'sc44': '''
scr44:
  free
''',
    # scene 45, boss 1
    'sc46': '''
scr46:
  end
bossend:
  say 0 "打败了！继续前进吧。"
  free
''',
    # scene 61, boss 2
    'sc62': '''
scr62:
  end
bossend:
  say 0 "火球也奈何不了我！"
  free
''',
    'sc76': '''
scr76:
  free
''',
    'sc91': '''
scr91:
  free
''',
}


# 12x12 bitmaps of the script texts' characters, char:hex in gen_hud's glyph format (see the docstring)
GLYPH_HEX = """
。:000000000000000000308004480003000000 一:00000000000000f27f000000000000000000 上:200002200002e00302200002200002ff0700
不:ff0704400002b08012242242210002200000 两:ff870448e03f4aa224da6232122220020300 也:20000224432e3c7222a44212244440f80700
了:fe0310800006200002200002208002100000 于:fe0302200002ff0702200002200002380000 以:00211012211222211012a110862244300400
会:200005884010fb060000e03f108010fc0300 传:888008e44708f65704e44720444108040100 何:08807f04622f954229f44229044220040300
你:288002e4474186502aa442498c4448c40000 保:e8832224423e86507f84401ca44249840000 关:048108fe030220f03f200005884010030600
冲:824008f40749944449f32749822008800000 出:202022222222fe0302211442211442ff0700 击:200002fe030220f07f202022222222fe0300
到:7f84400425527f85503e8550088447070700 刺:08f45708e5574aa5546ac5512a9444080600 前:080109fe0700bc422abc422abc4222b40300
力:20000220e03f200222100221084220c20100 去:200002fc010220f07f20000908e13f040200 可:00f07f00c1132441123c4112000110c00100
各:08801f0c21096000090cb17f088110f80100 后:80c30704c07f044000f4432112223f110200 向:108000ff1320799224499227011220810300
吧:f0732995522995523f175001100441e00700 周:fc4744f44544fc4740f44551f22540010600 哪:78775555d53755d557575555508714640100
四:00e03f522225522225ca632002e23f020200 在:200002fe070188c008ea8308888008f80700 地:84400aa4f23ae4422ba4423aac3442c00700
奈:20f07f884010fb0600fe0302242122310400 好:04407c1f421114217f0ac110142111c10100 妖:04430e9f4009f427098ac008542125210400
妲:04407c5f4445d427454ac47c142001e10700 存:10f07f08403f046108fd4708844008e40000 它:20e07f02942008801c388000088440f00700
安:20e07f02142110f07f88c0087000190e0600 小:200002204012242222221442208002100000 就:88f02b80e47f52e11548a1556a95542c0600
己:00f01f000110fe2100022000022440fc0700 度:20e07f92e03f92200f02a01f9210069d0300 开:fe830888800888f07f884008842008810000
强:e74322e47308f1174997443f844478f30400 往:484008f29708846008e54308844008f40700 得:e44322e29322e46300e54710f44712840100
心:20000448800408a2400aa450098110f00100 必:100112a080084aa24429841108c110f30100 怪:f443224d510945516b84403e844008f40700
我:50e12448f07f4880254cb108c8a452040600 打:04407e1f411014c110065110044110c70100 技:844008ff4708f4c322265214844014370600
投:c443245f426214c03e265214844014370600 按:844010ff474a94c07e465226844114370600 捉:e443223f4222f4c308a6507aa4400d8f0700
捕:844248ff4708f4c749f65749f44749970600 撞:84407f4f4108f4c72ae7432af44708f70700 攻:4000045f407e24422344c109430122180400
放:848008bf4724a4c229944211922125290400 新:08f61ba24009bf8728bf8228aa92242c0200 方:100002ff070110001f088110042110e10000
是:f88110f88110f80100ff4702e4a102f10700 晕:fc411244f17f11e43f24e03f20f07f200000 有:10f07f08801f0ca11f09811f088110880100
机:04401e24f11324e1123651122541510c0700 杀:048109608009260302ff870a243162300000 档:84404adf4208e4e74016547e044440e40700
次:424004e40722944008832014422122180400 气:08803f04a01f01c00f800048800450000600 法:824008e0130882007f84300422225f220400
火:200002244212a42002500005884010030600 点:200002e00302fc411004c11f00a024910400 球:80f249f44708a4f42c84412cac3449c00000
的:884008de274312e44592244912e441120300 看:fe0302fe0101ff8710fca110f98110f80100 石:00f07f20000108c03f0a922008823f080200
穿:20f07f895450fe4104fe0305484004730000 站:8240089f070889a03e2a42222c3222e00300 终:44403c2a72158420143706080c330c000300
继:244156a2a312e74712a2f35620c112e30700 续:84403e82a07e27451522717f80c034330400 试:824248f80708f7400aa4405264c561040400
败:9f1009955729d5522b9542280a2129510400 过:024110f4071027411404411084a100f10700 近:02430e24007e27411224411214a100f10700
这:424008f0771024411484401434a200f10700 进:224112f4031227c17f24411214a110f10700 连:42407f44000af74308f4470884a008f10700
送:224214e4030887407f84401424a241f10700 释:f8731495e014bfc608f65308f54708840000 里:fe232222e23f222222fe0302fe0302ff0700
量:fc4110fc4110ff4712fc4112fe0302ff0700 键:3a217e16157d3f257e27a17e126113ca0700 门:e48740022440022440022440022440020700
降:4f907c653218659608e9b70af51708810000 静:84f03b44e13d84f27f92623d9a2009da0000 靠:24c03f22f07f04c11f50f07d50f07d500000
面:fe070210e07f92244f92244f92e47f020400 ！:108003388003380001100001000001100000 ，:000000000000000000188001108000000000
：:000000c0000c00000000000cc00000000000 ？:e0013330033080010cc0000c00000cc00000
"""


def w(path, data):
    p = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    for name, source in SETS.items():
        names, sct, rows = assemble(source)
        w('/script/%s.stn' % name, ('%d\n' % len(names) + ''.join(n + '\n' for n in names)).encode())
        w('/script/%s.sct' % name, sct)
        w('/script/%s.str' % name, char_table(rows))
