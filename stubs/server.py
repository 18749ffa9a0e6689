#!/usr/bin/env python3
"""Stand-in for the app's API server, not the real one, written from the app's calls: state from
data.json, kept in memory; errors are {"message": ...} with a 4xx code. Its payment page is a
billing stand-in that always ends unpaid. Run: python3 stubs/server.py [port]   (default 8080)"""
import json, os, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')))
TOKENS, ORDERS = {}, {}


class Refused(Exception):  # (HTTP code, message)
    pass


def find(kind, id):
    for x in DATA[kind]:
        if str(x['id']) == str(id):
            return x
    raise Refused(404, 'Not found')


def for_user(m, u):
    """A match as the caller sees it: room details only once joined."""
    mine = next((p for p in m['participants'] if p['user_id'] == u['id']), None)
    out = {k: v for k, v in m.items() if k not in ('room_id', 'room_password', 'participants')}
    out.update(game_name=find('games', m['game_id'])['name'], is_joined=mine is not None,
               joined_players=len(m['participants']), taken_slots=[p['slot'] for p in m['participants']],
               my_in_game_name=mine and mine['in_game_name'], saved_in_game_name=u.get('in_game_name'),
               participants=[{k: p.get(k, 0) for k in ('slot', 'in_game_name', 'kills', 'winnings')} for p in m['participants']])
    if mine:
        out.update(room_id=m.get('room_id'), room_password=m.get('room_password'))
    return out


def join(m, u, name):
    name = name.strip()
    if not name:
        raise Refused(400, 'Enter your in-game name')
    if m['status'] != 'UPCOMING':
        raise Refused(400, 'This match is not open for joining')
    taken = {p['slot'] for p in m['participants']}
    if any(p['user_id'] == u['id'] for p in m['participants']):
        raise Refused(400, 'You have already joined this match')
    if len(taken) >= m['total_players']:
        raise Refused(400, 'This match is full')
    if u['balance'] < m['entry_fee']:
        raise Refused(400, 'Not enough balance')
    u['balance'] -= m['entry_fee']
    u['in_game_name'] = name
    slot = min(set(range(1, m['total_players'] + 1)) - taken)
    m['participants'].append({'user_id': u['id'], 'slot': slot, 'in_game_name': name})
    return for_user(m, u)


class Handler(BaseHTTPRequestHandler):
    def user(self):
        token = (self.headers.get('Authorization') or '').removeprefix('Bearer ')
        if token not in TOKENS:
            raise Refused(401, 'Please sign in again')
        return find('users', TOKENS[token])

    def route(self, body):
        p = self.path.split('?')[0].strip('/').split('/')
        if p == ['api', 'login']:
            u = next((u for u in DATA['users'] if u['email'] == body.get('email') and u['password'] == body.get('password')), None)
            if u is None:
                raise Refused(401, 'Invalid email or password')
            token = uuid.uuid4().hex
            TOKENS[token] = u['id']
            return {'token': token, 'user_id': u['id']}
        if p[:2] == ['api', 'users'] and [str(self.user()['id'])] == p[2:]:
            return {k: self.user().get(k) for k in ('id', 'name', 'email', 'phone', 'is_banned', 'ban_reason')}
        if p == ['api', 'wallet']:
            return {k: self.user()[k] for k in ('balance', 'winnings')}
        if p[:2] == ['api', 'game-hubs']:
            return [g for g in DATA['games'] if str(g['hub_id']) == p[2]] if len(p) == 4 else DATA['hubs']
        if p == ['api', 'games']:
            return DATA['games']
        if p[:2] == ['api', 'games'] and p[3:] == ['matches']:
            u = self.user()
            return [for_user(m, u) for m in DATA['matches'] if str(m['game_id']) == p[2]]
        if p == ['api', 'my-contests']:
            u = self.user()
            return [for_user(m, u) for m in DATA['matches'] if any(x['user_id'] == u['id'] for x in m['participants'])]
        if p[:2] == ['api', 'matches'] and p[3:] == ['join']:
            return join(find('matches', p[2]), self.user(), body.get('in_game_name') or '')
        if p == ['api', 'payments', 'orders']:
            if not body.get('amount', 0) > 0:
                raise Refused(400, 'Enter an amount above zero')
            order = 'ORD%d' % (len(ORDERS) + 1)
            ORDERS[order] = (self.user()['id'], body['amount'])
            return {'order_id': order, 'payment_url': 'http://%s/pay/%s' % (self.headers['Host'], order)}
        if p[0] == 'api' and len(p) == 2 and p[1] in ('banners', 'announcements', 'offers', 'app-info'):
            return DATA[p[1]]
        raise Refused(404, 'Not found')

    def answer(self, code, text, kind='application/json'):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.end_headers()
        self.wfile.write(text.encode())

    def do_GET(self, body=None):
        p = self.path.strip('/').split('/')
        if p[0] == 'pay' and len(p) == 2 and p[1] in ORDERS:
            done = 'cymero://payment-complete?status=failed&order_id=' + p[1]
            return self.answer(200, '<h3>Payment stand-in</h3><p>No money is taken here: order %s ends unpaid.</p>'
                               '<script>setTimeout(function(){location.href="%s"},1500)</script>' % (p[1], done), 'text/html')
        try:
            self.answer(200, json.dumps(self.route(body or {})))
        except Refused as e:
            self.answer(e.args[0], json.dumps({'message': e.args[1]}))

    def do_POST(self):
        self.do_GET(json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or '{}'))


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(('', port), Handler).serve_forever()
