#!/usr/bin/env python3
"""Writes the game's binary resources (placeholder art and plain data) into the folder given, e.g.
   python3 tools/genres.py src/main/resources
Formats: see the readers named beside each file. Art is blank: flat one-colour frames of the size the code needs.
The engine's sprite types, scenes, scripts and the HUD's tables come from the gen_*.py scripts beside this one."""
import os, struct, subprocess, sys, zlib

OUT = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'
HERE = os.path.dirname(os.path.abspath(__file__))


def w(path, data):
    p = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


def compact(n):  # ResourceReader.readCompactInt
    return bytes([n]) if n < 128 else bytes([0x80 | (n & 0x7F), n >> 7])


def varshort(v):  # ResourceReader.readVarShort
    if 0 <= v < 128:
        return bytes([v])
    a = abs(v)
    return bytes([0x80 | (a & 0x7F), ((a >> 7) & 0x7F) | (0x80 if v < 0 else 0)])


def pstr(s):
    b = s.encode()
    return compact(len(b)) + b


def sheet(frames):  # ImageCache.loadDatFile, SEPNG8: [(w, h, colour index)], palette 0
    o = struct.pack('<i', 400) + pstr('SEPNG8') + struct.pack('<h', len(frames))
    for fw, fh, c in frames:
        o += varshort(fw) + varshort(fh) + bytes([0]) + bytes([c]) * (fw * fh)
    return o


def png(width, height, rgb):  # a flat one-colour RGB PNG
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    row = b'\0' + bytes(rgb) * width
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9)) + chunk(b'IEND', b''))


def le16str(s):  # ResourceLoader / MenuScreen.loadStringData entries
    b = s.encode()
    return struct.pack('<H', len(b)) + b


# palette 0 (ImageCache.loadColorTable): 0 transparent, 1 grey, 2 light, 3 dark blue, 4 red, 5 gold
PALETTE = [(255, 0, 255), (128, 128, 128), (224, 224, 224), (24, 32, 72), (200, 40, 40), (230, 190, 60)]
w('/da/pt.plte', bytes([1, len(PALETTE)]) + b''.join(bytes(c) for c in PALETTE))

# /dj.dat (ResourceLoader.loadImage): 2 bytes, 9 strings, the first logo as a PNG
gbn = ['妲己', 'http://game.example.com/more', '示例发行', '4000000000', 'http://game.example.com/wap',
       '0', '0', '0', 'service@example.com']
logo = png(160, 80, (200, 40, 40))
w('/dj.dat', b'\0\0' + b''.join(le16str(s) for s in gbn) + struct.pack('<H', len(logo)) + logo)
w('/da/sphinx.dat', sheet([(160, 80, 5)]))

# the on-screen keypad below the 360x360 play area (GameCanvas.pointerPressed maps it), the "more games" label
w('/key.png', png(360, 280, (40, 40, 48)))
w('/more.png', png(96, 24, (230, 190, 60)))

# /menuword.dat (MenuScreen.loadStringData): help [0], intro [13], about [14], no save [15], overwrite [16]
words = ['-'] * 17
words[0] = ('【操作】方向键左右移动,上键跳跃,5键攻击,连续按5键可以打出连击。快速连按两次左或右键冲刺,冲刺会消耗体力,'
            '撞到怪物可以把它击晕。7键投掷法球,可以捕捉被击晕的怪物,捕捉成功后怪物会帮你战斗。9键释放必杀技,连击数越多,必杀技等级越高。'
            '*键和井号键使用快捷道具。【菜单】左软键打开游戏菜单,可以继续游戏、设置音乐、查看帮助或返回主菜单。右软键打开背包,'
            '可以查看道具并设置快捷道具。【场景】宝箱里有道具,钥匙可以打开封印,踩下机关可以打开石门,小心落石和深坑。'
            '存档点可以保存游戏进度,主菜单选择继续游戏可以读取存档。商人那里可以用金币购买和出售道具。'
            '【战斗】攻击命中怪物会增加连击数和体力,连击数达到四十、八十、一百二十、一百六十时必杀技升级。被怪物攻击会损失生命,'
            '生命在左上角显示,体力在生命下方显示。打倒怪物会掉落金币和道具,走过去就能拾取,背包满时无法拾取。'
            '被捕捉的怪物会跟随你一段时间,并主动攻击附近的敌人。召唤师被捕捉后会变成钥匙。'
            '【首领】第一位首领会发出横扫全屏的光束,注意跳跃躲避。第二位首领会投掷火球,用攻击把火球打回去可以让它眩晕,'
            '然后按照屏幕提示按下对应的数字键,全部按对就能给它致命一击。第三位首领会冲刺并留下火焰,还会召唤地刺。'
            '【传送】通过场景边缘的出口前往下一个场景。完成序章后来到神殿,神殿里的传送门通往各个大关,'
            '到达过的大关对应的传送门会亮起。【成就】在神殿之后的场景里消灭指定数量的怪物、打倒首领或达成高连击可以获得成就,'
            '每个成就都会奖励属性。【其他】生命耗尽时,在神殿之前会自动恢复,之后游戏结束,可以选择复活。')
words[13] = '商朝末年,妖魔四起。狐妖妲己踏上了降妖之路……'
words[14] = '妲己 1.0'
words[15] = '没有存档,是否开始新游戏?'
words[16] = '已有存档,开始新游戏将覆盖存档,是否继续?'
w('/menuword.dat', struct.pack('<H', len(words)) + b''.join(le16str(s) for s in words))

# /ui.bin (SeuiRenderer.parseFrame) with its tile set /da/ui.dat: 7 panels, each a centre fill only
panel = bytes(4) + bytes([2, 0, 0, 0, 0, 24, 32, 72]) + bytes(4)
w('/ui.bin', pstr('SEUI') + struct.pack('<h', 10000) + b'\0' + b'\x07' + panel * 7 + bytes(3))
w('/da/ui.dat', sheet([(64, 16, 2) if 82 <= i <= 110 else (16, 16, 2) for i in range(111)]))

# menu grid (23x23 tiles of 16x16), the menu's other sheets, clouds, score digits (a strip of ten), icons, portraits
w('/da/menu.dat', sheet([(16, 16, 3)] * 529))
w('/da/datu.dat', sheet([(16, 16, 3)]))
w('/da/sm.dat', sheet([(16, 16, 3)]))
for n in range(1, 5):
    w('/da/yun%d.dat' % n, sheet([(64, 24, 2)]))
w('/da/num1.dat', sheet([(100, 12, 5)]))
w('/da/num2.dat', sheet([(100, 12, 4)]))
w('/da/tubiao.dat', sheet([(24, 24, 5)] * 64))
w('/da/tou.dat', sheet([(80, 100, 1)] * 3))

# the tunes: a one-beat MIDI file each (SoundPlayer)
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x60\xff\x2f\x00'
for m in ('mn', 'rx', 'ry'):
    w('/%s.mid' % m, midi)

for part in ('gen_sprites.py', 'gen_scenes.py', 'gen_hud.py', 'gen_scripts.py'):
    if os.path.exists(os.path.join(HERE, part)):
        subprocess.check_call([sys.executable, os.path.join(HERE, part), OUT])
