// Stand-in for the HR/org portal (PublicConfig.external_url, external_url_6666 = .../kpiapi, external_url_extranet):
// staff and organisation look-ups, captcha, menu authorization, and its single sign-on (a login page that checks
// the password, writes the Redis db 5 hash the app reads, and sends the browser to the app's /identityVerify).
// Listens on 127.0.0.1:39168 (PORTAL_PORT). Every API call is a JSON POST answered as {code, msg, data}.
'use strict';
const http = require('http');
const net = require('net');
const crypto = require('crypto');
const querystring = require('querystring');
const people = require('./people');

const PORT = +process.env.PORTAL_PORT || 39168;
const REDIS_HOST = process.env.REDIS_HOST || '127.0.0.1';
const REDIS_PORT = +process.env.REDIS_PORT || 6379;
const APP_URL = 'http://localhost:11111';
// PublicConfig.LoginRedisPrefix, and the appkey of utils/EncryptionAlgorithmUtil
const LOGIN_REDIS_PREFIX = 'HXGK_GO_ZhixingCollege:ScanCode:Authentication:LoginApi_dev_';
const APP_KEY = 'YOUR_APP_KEY';

const md5 = people.md5;
const sha1 = (s) => crypto.createHash('sha1').update(s).digest('hex');
const random = () => crypto.randomBytes(16).toString('hex');
// EncryptionAlgorithmUtil.Algorithm: HEX(MD5(MD5(MD5(code)+MD5(appkey))+appkey))
const algorithm = (code) => md5(md5(md5(code) + md5(APP_KEY)) + APP_KEY);
// a user's key and token (EncryptionAlgorithmUtil.getUserKeyAndUserToken)
function keyAndToken(u) {
    const key = algorithm(u.number);
    return {key, token: sha1(key + u.number + md5(u.password) + algorithm(APP_KEY))};
}
// the signed-in user of a call, from its user-key / user-token headers
function caller(req) {
    return people.seed.users.find((u) => {
        const kt = keyAndToken(u);
        return kt.token === req.headers['user-token'] && (!req.headers['user-key'] || kt.key === req.headers['user-key']);
    }) || null;
}

const captchas = new Map(); // captchaid -> answer
const codes = new Map();    // usertoken -> sign-in code not yet checked

function newCaptcha() {
    const captchaid = random(), answer = String(crypto.randomInt(1000, 10000));
    captchas.set(captchaid, answer);
    const svg = '<svg xmlns="http://www.w3.org/2000/svg" width="100" height="36"><rect width="100" height="36" fill="#eee"/>'
        + '<text x="18" y="26" font-size="22" font-family="monospace" fill="#333">' + answer + '</text></svg>';
    return {captchaid, picPath: 'data:image/svg+xml;base64,' + Buffer.from(svg).toString('base64')};
}

// Redis: SELECT 5, HSET <prefix+userkey> usernumber <number>, EXPIRE 3 h (RESP over a plain socket)
function writeLogin(userkey, number) {
    const cmds = [['SELECT', '5'], ['HSET', LOGIN_REDIS_PREFIX + userkey, 'usernumber', number],
        ['EXPIRE', LOGIN_REDIS_PREFIX + userkey, '10800']];
    const wire = cmds.map((c) => '*' + c.length + '\r\n'
        + c.map((a) => '$' + Buffer.byteLength(a) + '\r\n' + a + '\r\n').join('')).join('');
    return new Promise((resolve, reject) => {
        const sock = net.connect(REDIS_PORT, REDIS_HOST, () => sock.write(wire));
        let got = '';
        sock.on('data', (d) => {
            got += d;
            const lines = got.split('\r\n').filter((l) => l);
            if (lines.some((l) => l[0] === '-')) { sock.end(); reject(new Error(got)); }
            else if (lines.length >= cmds.length) { sock.end(); resolve(); }
        });
        sock.on('error', reject);
    });
}

const ok = (data) => ({code: 0, msg: '成功', data});
const fail = (msg, data = null) => ({code: 1, msg, data});
const one = (found) => (found ? ok(found) : fail('记录不存在'));

// API: path -> (body, req) => envelope
const api = {
    '/staff/archiveslist': (b) => ok(people.filterAndPage(people.users(), b)),
    '/staff/archivescont': (b) => one(people.users().find((u) => String(u.id) === String(b.id))),
    '/staff/wechat_give_uscont': (b) => {
        const u = people.userByWx(b.openid);
        if (!u) return ok({userinfo: null, key: '', token: ''});
        return ok(Object.assign({userinfo: people.userView(u)}, keyAndToken(u)));
    },
    '/org/govlist': (b) => ok(people.filterAndPage(people.orgs, b)),
    '/org/getgovcont': (b) => one(people.orgById(b.id !== undefined ? b.id : b.idstr)),
    '/org/positionlist': (b) => ok(people.filterAndPage(people.posts, b)),
    // the organisation tree under a company, posts as leaves: [{id, title, children}]
    '/org/govthreeing': (b) => {
        const node = (o) => ({id: o.id, title: o.name, children: people.orgs.filter((c) => c.superior === o.id).map(node)
            .concat(people.posts.filter((p) => p.organization === o.id).map((p) => ({id: p.id, title: p.name, children: []})))});
        const company = people.orgById(b.id);
        return ok(company ? [node(company)] : []);
    },
    '/org/getpositioncont': (b) => one(people.postById(b.id !== undefined ? b.id : b.idstr)),
    '/base/captcha': () => ok(newCaptcha()),
    '/system_authorizing/obtain_authorization': (b, req) => {
        const u = caller(req);
        return u ? ok({system: b.system, powerid: u.powerid}) : fail('未登录', {});
    },
    // the code of a sign-in, hashed by the app, checked once, with the key/token it was issued with
    '/signcode/signcode': (b, req) => {
        const u = caller(req), code = codes.get(req.headers['user-token']);
        if (!u || !code || algorithm(code) !== b.code) return fail('code无效');
        codes.delete(req.headers['user-token']);
        return ok({usernumber: u.number});
    }
};

function loginPage(res, status, message, redirect) {
    const c = newCaptcha();
    const esc = (s) => String(s).replace(/[&<>"]/g, (ch) => '&#' + ch.charCodeAt(0) + ';');
    res.writeHead(status, {'Content-Type': 'text/html; charset=utf-8'});
    res.end('<!DOCTYPE html><html><head><meta charset="utf-8"><title>门户登录</title></head><body>'
        + '<h3>门户登录（替身）</h3><p>' + esc(message) + '</p><form method="post" action="/sso/login">'
        + '<input type="hidden" name="redirect" value="' + esc(redirect) + '">'
        + '<input type="hidden" name="captchaid" value="' + c.captchaid + '">'
        + '<p>工号 <input name="username"></p><p>密码 <input name="password" type="password"></p>'
        + '<p>验证码 <input name="captcha"> <img src="' + c.picPath + '" alt="captcha"></p>'
        + '<button type="submit">登录</button></form></body></html>');
}

// POST /sso/login (form: username, password, captcha, captchaid, redirect)
async function signIn(form, res) {
    const redirect = (form.redirect || APP_URL).replace(/\/+$/, '');
    const answer = captchas.get(form.captchaid);
    captchas.delete(form.captchaid);
    if (!answer || answer !== form.captcha) return loginPage(res, 401, '验证码错误', redirect);
    const u = people.userByNumber(form.username);
    if (!u || u.password !== form.password) return loginPage(res, 401, '工号或密码错误', redirect);
    const {key, token} = keyAndToken(u);
    const code = random();
    codes.set(token, code);
    await writeLogin(key, u.number);
    res.writeHead(302, {Location: redirect + '/identityVerify?' + querystring.stringify({userkey: key, usertoken: token, code})});
    res.end();
}

http.createServer((req, res) => {
    let raw = '';
    req.on('data', (d) => { raw += d; });
    req.on('end', async () => {
        const url = new URL(req.url, 'http://x');
        const path = url.pathname.replace(/^\/kpiapi(?=\/)/, '');
        try {
            if (path === '/sso/login' && req.method === 'GET') {
                return loginPage(res, 200, '', url.searchParams.get('redirect') || APP_URL);
            }
            if (path === '/sso/login' && req.method === 'POST') {
                return await signIn(Object.assign({}, querystring.parse(raw)), res);
            }
            const handler = req.method === 'POST' && api[path];
            let out;
            if (!handler) {
                res.statusCode = 404;
                out = fail('no such interface: ' + req.method + ' ' + url.pathname);
            } else {
                out = handler(raw ? JSON.parse(raw) : {}, req);
            }
            res.setHeader('Content-Type', 'application/json; charset=utf-8');
            res.end(JSON.stringify(out));
        } catch (e) {
            res.writeHead(500, {'Content-Type': 'application/json; charset=utf-8'});
            res.end(JSON.stringify(fail(String(e.message || e))));
        }
    });
}).listen(PORT, '127.0.0.1', () => console.log('portal stand-in on 127.0.0.1:' + PORT));
