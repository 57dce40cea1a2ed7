#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: flat-colour PNGs at the sizes
the code splits and lays out by, plain maps, "……" talks, skills, animations and silent MIDI files.
Formats follow the readers (WorldMap, DialogLoader, Skill, ActionAnimation, MusicPlayer)."""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
I = lambda v: struct.pack('>i', v)
S = lambda v: struct.pack('>h', v)
def U(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def put(path, data):
    p = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)

def png(path, w, h, fill, rects=()):
    """Palette PNG: a flat fill plus flat rectangles (x, y, w, h, rgba)."""
    pal = [fill] + [r[4] for r in rects if r[4] != fill]
    pal = sorted(set(pal), key=pal.index)
    px = [[0] * w for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for j in range(y, y + rh):
            px[j][x:x + rw] = [pal.index(c)] * rw
    raw = b''.join(b'\0' + bytes(r) for r in px)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    data += chunk(b'PLTE', b''.join(bytes(c[:3]) for c in pal))
    if any(c[3] < 255 for c in pal):
        data += chunk(b'tRNS', bytes(c[3] for c in pal))
    put(path, data + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def sheet(path, cols, rows, fw, fh, colours):
    """cols x rows frames of fw x fh, each a flat colour taken in turn from colours."""
    rects = [(c * fw, r * fh, fw, fh, colours[(r * cols + c) % len(colours)])
             for r in range(rows) for c in range(cols)]
    png(path, cols * fw, rows * fh, colours[0], rects)

CLEAR = (0, 0, 0, 0)
def rgb(v, a=255):
    return ((v >> 16) & 255, (v >> 8) & 255, v & 255, a)
PANEL, BOX, NPC, HERO, FOE = rgb(0x24304a), rgb(0x3a4a6e), rgb(0x50c878), rgb(0xffe680), rgb(0xc83c3c)
MENU = [rgb(0x6080c0), rgb(0x60c080), rgb(0xc0a060), rgb(0xc06080), rgb(0x8060c0),
        rgb(0x60c0c0), rgb(0xa0a0a0), rgb(0xc0c060)]

# ---------------------------------------------------------------- images
def images():
    for n in ('1', '2', '3', '3_1', '4', '5', 'jineng', 'shangcheng'):
        png('/ResMenu/%s.png' % n, 176, 208, PANEL)
    png('/ResMenu/3_2.png', 170, 30, BOX)
    png('/ResMenu/logo.png', 120, 60, rgb(0x806040))
    png('/ResMenu/games.png', 120, 60, rgb(0x406080))
    png('/ResMenu/MenuBg.png', 240, 320, rgb(0x181828))
    png('/ResMenu/downSide.png', 200, 30, BOX)
    png('/ResMenu/downSideCloud.png', 240, 40, rgb(0x505070, 128))
    sheet('/ResMenu/Word.png', 4, 5, 16, 16, [c for c in MENU[:5] for _ in range(4)])
    png('/ResMenu/help.png', 180, 200, BOX)
    png('/ResMenu/about.png', 180, 200, BOX)
    png('/ResUI/musicbf.png', 24, 16, rgb(0xe0c040))
    png('/ResUI/corner.png', 8, 8, rgb(0xc0a040))
    png('/ResUI/corner2.png', 8, 8, rgb(0xc0a040))
    png('/ResUI/shuiyin.png', 100, 100, CLEAR)
    png('/ResUI/shuiyin3.png', 60, 40, CLEAR)
    for n in ('buttonleft', 'buttonright', 'huaniangbf'):
        png('/ResUI/%s.png' % n, 40, 20, BOX)
    sheet('/ResUI/hpmpexp.png', 1, 4, 40, 6, [rgb(0x404040), rgb(0xc0c040), rgb(0x4060e0), rgb(0xe04040)])
    sheet('/ResUI/string7.png', 1, 8, 42, 14, MENU)
    sheet('/ResUI/string5.png', 1, 5, 42, 14, MENU)
    sheet('/ResUI/qiliu.png', 4, 1, 16, 32, [rgb(0xe0e0ff, 160)])
    sheet('/ResUI/missionBroad.png', 4, 1, 60, 20, MENU)
    png('/ResTalk/head.png', 56, 72, rgb(0xd0b090))
    png('/ResTalk/Talk.png', 240, 53, PANEL)
    png('/ResTalk/talkName.png', 80, 18, BOX)
    sheet('/ResTalk/talkMenu.png', 1, 5, 24, 14, MENU)
    png('/ResOther/hand.png', 16, 16, rgb(0xffffff))
    sheet('/ResOther/index.png', 2, 1, 16, 16, [rgb(0xffffff)])
    sheet('/ResOther/add.png', 1, 2, 16, 16, [rgb(0x808080), rgb(0x40e040)])
    sheet('/ResOther/tishiPoint.png', 3, 1, 16, 16, [rgb(0xe0e040)])
    png('/ResOther/baifenhao.png', 8, 8, rgb(0xffffff))
    sheet('/ResOther/blue_number.png', 10, 1, 6, 8, [rgb(0x80a0ff)])
    for n in ('char', 'multiply'):
        png('/ResOther/%s.png' % n, 8, 8, rgb(0x80a0ff))
    png('/ResOther/maohao.png', 4, 8, rgb(0x80a0ff))
    png('/ResOther/duanzao_button.png', 60, 20, BOX)
    sheet('/ResOther/paopao.png', 5, 1, 8, 8, [rgb(0xc0e0ff, 160)])
    sheet('/ResRes/resButton.png', 1, 6, 40, 16, MENU)
    png('/ResRes/Button.png', 40, 48, BOX)
    png('/ResRes/resnum.png', 40, 16, BOX)
    png('/ResRes/goldbar.png', 16, 16, rgb(0xe0c040))
    png('/ResRes/SmsShop.png', 176, 208, PANEL)
    png('/ResRes/SmsShopRes1.png', 60, 16, MENU[0])
    png('/ResRes/SmsShopRes2.png', 60, 16, MENU[1])
    png('/ResSkill/skillfocus.png', 136, 30, rgb(0x6080c0, 128))
    png('/ResSkill/skillmanagegrid.png', 28, 28, BOX)
    for g in SKILL_GROUPS + [10000]:
        png('/ResSkill/skillIcon%d.png' % g, 24, 24, rgb(0x4070d0))
    png('/ResMap/exitIcon.png', 72, 24, CLEAR, [(8 + 24 * i, 8, 8, 8, rgb(0xffff80)) for i in range(3)])
    png('/ResMap/moveborad.png', 120, 60, PANEL)
    sheet('/ResMap/tiles.png', len(TILES), 1, 16, 16, TILES)
    sheet('/ResNpc/player.png', 4, 4, 16, 32, [HERO])
    sheet('/ResNpc/monster.png', 3, 1, 16, 32, [FOE])
    for n in (0, 4, 9, 14, 19, 24, 40, 42, 43, 47, 57, 59, 62, 64, 65, 66, 67, 68, 15, 'manzhu', 'Bianshen'):
        sheet('/ResNpc/%s.png' % n, 2, 1, 16, 32, [NPC])
    for n, c in ((48, 0xe09040), (49, 0xe09040), (46, 0x9090b0), (58, 0x9090b0), (61, 0x60d0ff)):
        sheet('/ResNpc/%d.png' % n, 2, 1, 16, 32, [rgb(c)])
    sheet('/ResNpc/41.png', 2, 1, 16, 64, [NPC])
    sheet('/ResNpc/29.png', 2, 1, 16, 48, [NPC])
    png('/ResNpc/tang.png', 32, 32, NPC)
    png('/ResNpc/tang1.png', 32, 32, NPC)
    png('/ResNpc/yun.png', 52, 16, rgb(0xf0f0f0, 200))
    # map decorations, split by type (Sprite): all clear except the damage spikes (type 7)
    split = {0: (2, 1), 1: (3, 3), 2: (3, 3), 5: (3, 3), 6: (3, 3), 7: (4, 1), 8: (2, 3), 10: (4, 3),
             12: (4, 1), 14: (3, 1), 17: (3, 1), 11: (1, 1), 16: (1, 1), 18: (1, 1)}
    for t in range(20):
        if t != 13:
            c, r = split.get(t, (1, 3))
            sheet('/ResCadorning/%d.png' % t, c, r, 16, 32 if t == 12 else 48 if t == 7 else 16,
                  [rgb(0xb04040, 160) if t == 7 else CLEAR])
    png('/ResCadorning/door1.png', 80, 48, rgb(0x705030))
    png('/ResCadorning/door2.png', 64, 48, rgb(0x305070))
    png('/ResCadorning/deng.png', 16, 16, rgb(0xffe060))
    sheet('/ActionRes/white_number_l.png', 10, 1, 8, 12, [rgb(0xffffff)])
    sheet('/ActionRes/toubiao.png', 3, 1, 16, 16, [rgb(0xffff80), rgb(0x80ff80), rgb(0xff8080)])
    png('/ActionRes/planepoint.png', 16, 16, rgb(0xffffff))
    png('/ActionRes/fightmenu.png', 48, 64, BOX)
    sheet('/ActionRes/fightword.png', 1, 4, 40, 16, MENU)
    png('/ActionRes/Racetrack.png', 200, 16, BOX)
    png('/ActionRes/unit.png', 32, 48, rgb(0xc060c0))
    png('/ActionRes/hero.png', 32, 48, HERO)
    png('/ActionRes/fx.png', 32, 32, rgb(0xffffff, 128))
    items = list(range(30)) + [31, 33, 35, 37] + list(range(40, 75)) + list(range(77, 106)) + \
        [111, 112, 113] + list(range(144, 160))
    for i in items:
        png('/ResItem/%d.png' % i, 24, 24, rgb(0x60a060))

# ---------------------------------------------------------------- animations (.pd/.md/.sd)
def anim(path, image, w, h, dx, dy, actions=10, frames=4):
    d = I(actions) + I(1) + U(image) + I(1) + I(0) + S(0) + S(0) + S(0) + S(w) + S(h)
    d += I(1) + I(3) + (I(0) + S(0) * 4) * 2 + I(0) + S(0) + S(0) + S(dx) + S(dy)
    d += I(actions) + (I(frames) + (I(0) + S(0) * 4) * frames) * actions
    put(path, d)

SKILL_GROUPS = list(range(0, 126, 5)) + [126, 130, 131, 135]
def animations():
    anim('/ActionRes/0.pd', '/ActionRes/hero.png', 32, 48, -16, -48)
    for t in range(72):
        anim('/ActionRes/%d.md' % t, '/ActionRes/unit.png', 32, 48, -16, -48)
    for g in SKILL_GROUPS + [1000, 10000]:
        anim('/ActionRes/%d.sd' % g, '/ActionRes/fx.png', 32, 32, -16, -32)

# ---------------------------------------------------------------- skills
def skills():
    named = {35: '木咒', 40: '荆棘刺', 45: '花叶落', 50: '灵愈', 70: '灵赎', 139: '偷天换日'}
    for sid in list(range(140)) + [10000]:
        lv = sid % 10 + 1 if sid % 10 < 5 else sid % 10 - 4
        g = sid - sid % 5
        typ = 0 if g == 30 else 1 if g in (5, 50, 55, 70, 85, 110) or sid == 131 else \
            3 if g in (10, 15, 25, 75, 90, 100, 120, 135) else 2
        power = {25: 9 - lv, 50: 50 * lv, 70: 20 * lv, 85: 5 * lv, 135: 20 * lv}.get(g, 10 * lv + 10)
        elem = {15: 0, 30: 1, 35: 1, 40: 1, 45: 1, 75: 4, 90: 4}.get(g, -1)
        d = U(named.get(sid, '技能%d' % sid)) + U('……') + I(typ) + I(3 if typ in (0, 3) else 1) + I(1)
        d += I(power) + I(0 if sid in (131, 10000) else 4 + 2 * lv) + I(sid) + I(5 * lv) + I(elem)
        put('/ResSkill/Skill%d.sk' % sid, d)

# ---------------------------------------------------------------- talks
SPEAKER = {43: 1, 47: 2, 46: 3, 44: 4, 45: 5, 4: 6, 42: 7, 41: 8, 62: 9, 63: 10, 9: 11, 64: 12, 14: 13,
           15: 14, 65: 15, 19: 16, 66: 17, 24: 18, 29: 20, 67: 21, 68: 21, 57: 22, 70: 23, 40: 23,
           58: 24, 59: 25, 48: 26, 50: 26, 49: 27, 69: 28, 71: 29}
# scripted talk id -> NPC it is opened with (-1 none; 'hero' = 沙华 speaks; 13 = speaker 13 itself)
SCRIPTED = {1000: 42, 1001: 42, 1008: 15, 1009: 15, 1010: 15, 1014: 65, 1016: 65, 1017: 65,
            1022: 67, 1023: 67, 1030: 70, 1032: 70, 1033: 70, 1039: 43, 1044: 43, 1045: 43,
            10000: 'hero', 10002: 43, 10012: 42, 10013: 42, 10014: 42, 10015: 42, 20000: 43, 20002: 47,
            30000: 47, 30002: 47, 30003: 44, 30004: 44, 30005: 44, 30006: 45, 30007: 45, 30008: 45,
            40000: 47, 40002: 4, 50000: 4, 50002: 4, 70000: 63, 70002: 63, 80000: 63, 80003: 9,
            90000: 64, 90002: 64, 90003: 13, 110003: 19, 120003: 24, 140002: 29, 150000: 29,
            150002: 29, 150004: 29}
for t in list(range(1002, 1035)) + list(range(1039, 1044)) + [80002, 110002, 110004, 120000,
          120002, 120004, 170000]:
    SCRIPTED.setdefault(t, -1)

def talk(tid, code):
    put('/ResTalk/Talk%d.tk' % tid, I(1) + U('……') + I(1) + I(code) + b'\1' + I(tid))

def talks(extra):
    for tid, npc in list(SCRIPTED.items()) + extra:
        talk(tid, 0 if npc == 'hero' else 13 if npc == 13 else SPEAKER.get(npc, -1))

# ---------------------------------------------------------------- maps
TILES = [rgb(0x3c3448), rgb(0x505058), rgb(0x5a4a38), rgb(0x2c4a30), rgb(0x24385a), rgb(0x5a2c24),
         rgb(0x4a4a30), rgb(0x6a7890), rgb(0x9090a0), rgb(0x201810)]   # 8 = exit, 9 = blocked
# id: (name, cols, rows, floor tile); map 1 is 25 wide, so the dream's camera stops at x 160 and the
# hero walking up from screen x 176 meets its encounter zone (map x 320-352)
MAPS = {0: ('忘川河', 24, 22, 0), 1: ('黄泉茶棚', 25, 20, 0), 2: ('黄泉路口', 20, 20, 0),
        3: ('黄泉', 20, 20, 0), 4: ('阎罗殿', 16, 22, 0), 5: ('三途河', 20, 20, 0),
        6: ('轮回司', 30, 24, 1), 7: ('岩石王国', 24, 24, 2), 8: ('岩石王国2', 26, 24, 2),
        9: ('岩石王国3', 26, 25, 2), 10: ('岩石王国4', 20, 20, 2), 11: ('迷雾森林', 20, 20, 3),
        12: ('迷雾森林2', 24, 28, 3), 13: ('迷雾森林3', 24, 28, 3), 14: ('迷雾森林4', 20, 20, 3),
        15: ('沉寂之海', 16, 20, 4), 16: ('沉寂之海2', 30, 26, 4), 17: ('沉寂之海3', 26, 32, 4),
        18: ('沉寂神殿', 20, 25, 4), 19: ('不死火山', 20, 22, 5), 20: ('不死火山2', 25, 28, 5),
        21: ('不死火山3', 25, 28, 5), 22: ('不死火山4', 20, 22, 5), 23: ('女娲神庙', 20, 29, 6),
        24: ('女娲神庙2', 20, 24, 6), 25: ('女娲神庙3', 22, 20, 6), 26: ('女娲神庙4', 20, 29, 6),
        27: ('天界', 16, 20, 7), 28: ('天界2', 15, 28, 7), 29: ('凌霄殿', 20, 20, 7),
        40: ('地图40', 26, 20, 7)}
# map 28 is no wider than the screen (15 columns): IntroScene (step 30) tests its zone against the
# hero's screen position and, while it scrolls the camera left to x 0, shifts the hero by the whole
# camera offset every frame, so the camera must already stand at x 0 there
# exits: map -> [(row, col, target, arriveRow, arriveCol, w, h)]; top exits rows 0-1, bottom exits
# the last 3 rows, left cols 0-1, right the last 3 cols (the hero's head reaches row R-3, col C-2).
EXITS = {0: [(19, 19, 1, 10, 3, 3, 3)],
         1: [(9, 0, 0, 16, 20, 2, 3), (0, 8, 2, 14, 10, 3, 2), (17, 2, 3, 3, 10, 3, 3), (12, 22, 5, 12, 3, 3, 3)],
         2: [(17, 9, 1, 3, 9, 3, 3)],
         3: [(0, 9, 1, 14, 3, 3, 2), (8, 17, 4, 16, 7, 3, 3)],
         4: [(19, 6, 3, 9, 15, 3, 3)],
         5: [(11, 0, 1, 13, 20, 2, 3), (14, 17, 6, 12, 3, 3, 3)],
         6: [(11, 0, 5, 15, 15, 2, 3), (0, 20, 7, 18, 11, 3, 2), (4, 27, 11, 14, 10, 3, 3), (12, 27, 15, 14, 7, 3, 3),
             (19, 27, 19, 16, 15, 3, 3), (21, 20, 23, 3, 10, 3, 3), (21, 12, 27, 14, 7, 3, 3), (21, 2, 40, 14, 3, 3, 3)],
         7: [(21, 10, 6, 3, 21, 3, 3), (0, 5, 8, 18, 12, 4, 2)],
         8: [(21, 11, 7, 3, 6, 3, 3), (0, 11, 9, 19, 12, 3, 2)],
         9: [(22, 11, 8, 3, 12, 3, 3), (0, 11, 10, 14, 10, 3, 2)],
         10: [(17, 9, 9, 3, 12, 3, 3)],
         11: [(17, 9, 6, 5, 24, 3, 3), (0, 9, 12, 25, 19, 3, 2)],
         12: [(24, 0, 11, 3, 10, 2, 3), (0, 12, 13, 25, 4, 3, 2)],
         13: [(22, 0, 12, 3, 13, 2, 3), (0, 8, 14, 14, 10, 3, 2)],
         14: [(17, 9, 13, 3, 9, 3, 3)],
         15: [(17, 6, 6, 13, 24, 3, 3), (0, 6, 16, 20, 15, 3, 2)],
         16: [(23, 14, 15, 3, 7, 3, 3), (0, 14, 17, 26, 4, 3, 2)],
         17: [(29, 3, 16, 3, 15, 3, 3), (0, 11, 18, 19, 10, 3, 2)],
         18: [(22, 9, 17, 3, 12, 3, 3)],
         19: [(19, 14, 6, 20, 24, 3, 3), (0, 10, 20, 22, 12, 3, 2)],
         20: [(25, 11, 19, 3, 11, 3, 3), (0, 11, 21, 22, 12, 3, 2)],
         21: [(25, 11, 20, 3, 12, 3, 3), (0, 11, 22, 16, 10, 3, 2)],
         22: [(19, 9, 21, 3, 12, 3, 3)],
         23: [(0, 9, 6, 18, 21, 3, 2), (26, 9, 24, 3, 10, 3, 3)],
         24: [(0, 9, 23, 23, 10, 3, 2), (21, 9, 25, 3, 10, 3, 3)],
         25: [(0, 9, 24, 18, 10, 3, 2), (17, 9, 26, 3, 10, 3, 3)],
         26: [(0, 9, 25, 14, 10, 3, 2)],
         27: [(17, 6, 6, 18, 13, 3, 3), (0, 11, 28, 22, 12, 3, 2)],
         28: [(25, 11, 27, 3, 12, 3, 3), (0, 11, 29, 14, 10, 3, 2)],
         29: [(17, 9, 28, 3, 12, 3, 3)],
         40: [(17, 2, 6, 18, 3, 3, 3)]}
# NPCs: map -> [(type, row, col, role)]; role 1 talk, 2 shop, 4 forge (hostile monsters below)
NPCS = {0: [(61, 5, 2, 1)], 1: [(43, 4, 21, 1), (61, 7, 4, 1), (48, 12, 14, 2), (46, 12, 18, 4)],
        2: [(45, 11, 3, 1)], 3: [(44, 14, 2, 1)], 4: [(47, 3, 7, 1)], 5: [(4, 1, 7, 1)],
        6: [(42, 8, 11, 1), (49, 15, 6, 2), (58, 15, 10, 4), (61, 15, 14, 1)], 7: [(63, 10, 6, 1)],
        10: [(9, 4, 7, 1)], 11: [(64, 12, 6, 1), (61, 15, 15, 1)], 14: [(14, 6, 7, 1)],
        17: [(65, 21, 20, 1)], 18: [(19, 6, 8, 1)], 22: [(24, 5, 7, 1)], 26: [(29, 5, 7, 1)],
        27: [(67, 2, 6, 1), (68, 2, 9, 1), (50, 10, 2, 2), (61, 12, 13, 1)], 29: [(70, 8, 7, 1)]}
FOES = {1: [(1, 15, 10), (1, 16, 15)], 2: [(2, 5, 12), (2, 12, 15), (2, 3, 4), (1, 6, 17)],
        3: [(1, 5, 4), (3, 4, 15), (2, 16, 14)], 4: [(3, 13, 12)], 5: [(3, 15, 8), (1, 8, 14)],
        7: [(5, 5, 14), (5, 8, 18), (5, 12, 15), (5, 16, 19), (5, 19, 20), (5, 4, 20), (5, 14, 21), (5, 19, 16)],
        8: [(5, 5, 4), (6, 10, 18), (7, 15, 6), (6, 6, 20)], 9: [(6, 6, 5), (7, 12, 18), (8, 17, 5), (8, 5, 20)],
        10: [(7, 14, 3), (8, 13, 16)], 11: [(10, 5, 4), (11, 4, 15)], 12: [(10, 20, 14), (11, 10, 5), (12, 8, 17)],
        13: [(11, 18, 15), (12, 8, 19), (13, 20, 10)], 14: [(12, 14, 3), (12, 13, 16)],
        15: [(15, 10, 3), (15, 12, 12)], 16: [(15, 18, 5), (16, 8, 6), (17, 10, 22), (17, 18, 24), (16, 4, 25)],
        17: [(17, 12, 4), (17, 14, 20), (17, 18, 10), (16, 9, 22)], 18: [(18, 16, 3), (17, 15, 16)],
        19: [(20, 12, 6), (21, 8, 15)], 20: [(21, 8, 5), (22, 12, 19), (21, 18, 6), (22, 5, 18)],
        21: [(22, 8, 5), (21, 12, 19), (23, 18, 6), (22, 5, 18)], 22: [(23, 15, 3), (21, 14, 16)],
        23: [(25, 8, 4), (26, 14, 15), (25, 20, 5)], 24: [(25, 8, 4), (26, 12, 15), (27, 17, 4)],
        25: [(26, 6, 4), (27, 10, 17), (28, 14, 4)], 26: [(28, 16, 4), (28, 20, 14), (27, 24, 6)],
        28: [(37, 14, 4), (38, 18, 10)], 40: [(36, 10, 12), (39, 12, 20)]}
MIN_AGE = {1: 1, 2: 2, 3: 4, 5: 12, 6: 12, 7: 13, 8: 13, 10: 16, 11: 19, 12: 22, 13: 24, 15: 25,
           16: 25, 17: 26, 18: 26, 20: 35, 21: 36, 22: 37, 23: 38, 25: 45, 26: 45, 27: 46, 28: 46,
           36: 55, 37: 55, 38: 56, 39: 56}
BLOCKS = {0: [(8, 10), (8, 11)]}    # the stone table on map 0

def grid(rows):
    return S(len(rows)) + b''.join(S(len(r)) + b''.join(S(v) for v in r) for r in rows)

def mapfile(mid, name, cols, rows, floor, exits=(), npcs=(), foes=(), blocks=()):
    base = [[floor] * cols for _ in range(rows)]
    for r, c, _, _, _, w, h in exits:
        for j in range(r, r + h):
            base[j][c:c + w] = [8] * w
    over = [[-1] * cols for _ in range(rows)]
    for r, c in blocks:
        over[r][c] = 9
    d = S(2) + S(3) + b''.join(grid(l) for l in (base, over, [[-1] * cols for _ in range(rows)]))
    d += U(name) + U('/ResMap/tiles.png') + S(mid) + grid(exits)
    d += grid([(t, r, c, 1, role, t, t if role == 2 else -1) for t, r, c, role in npcs] +
              [(t, r, c, MIN_AGE[t], 0, -1, -1) for t, r, c in foes])
    put('/ResMap/Map%d.map' % mid, d)

def maps():
    for mid, (name, cols, rows, floor) in MAPS.items():
        mapfile(mid, name, cols, rows, floor, EXITS.get(mid, []), NPCS.get(mid, []),
                FOES.get(mid, []), BLOCKS.get(mid, []))
    for mid, floor in zip(range(100, 109), (0, 2, 3, 4, 4, 5, 6, 7, 7)):   # battle backgrounds
        mapfile(mid, '', 15, 20, floor)

# ---------------------------------------------------------------- music: silent one-bar MIDI files
def music():
    trk = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x8f\x00\xff\x2f\x00'   # tempo 120, end of track after 1920 ticks
    for i in range(3):
        put('/Media/%d.mid' % i, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' +
            struct.pack('>I', len(trk)) + trk)

def extra_talks():
    """Each placed NPC's plain talk: Talk<type>.tk, spoken by that NPC."""
    return sorted(set((t, t) for rows in NPCS.values() for t, _, _, _ in rows))

if __name__ == '__main__':
    images(); animations(); skills(); talks(extra_talks()); maps(); music()
