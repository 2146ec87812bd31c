// Stand-in for the WeChat Work API (QyWxConfig.api_url, i.e. https://qyapi.weixin.qq.com) and its QR/OAuth sign-in page.
// Listens on 127.0.0.1:39169 (QYWX_PORT). Answers the calls the app makes (token, user id from a sign-in code it
// issued, departments with leaders, tag members, js-api tickets, message send/update/recall, approval apply) from
// the people of seed.json, and keeps what it was sent, with the ids it gave out: GET /stub/messages, /stub/approvals.
// Config values are those of config/QyWxConfig. Routes are the table `routes` ("METHOD /path" -> handler).
'use strict';
const http = require('http');
const crypto = require('crypto');
const people = require('./people');

const PORT = +process.env.QYWX_PORT || 39169;
const config = {
    corpid: 'YOUR_CORP_ID', corpsecret: 'YOUR_CORP_SECRET', agentid: 1000002,
    sToken: 'YOUR_CALLBACK_TOKEN', sEncodingAESKey: 'abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG',
    approvalToken: 'YOUR_APPROVAL_TOKEN', approvalEncodingAESKey: 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefg',
    templates: ['YOUR_OUT_APPROVAL_TEMPLATE_ID', 'YOUR_IN_APPROVAL_TEMPLATE_ID', 'YOUR_STOCKTAKING_APPROVAL_TEMPLATE_ID'],
    appUrl: 'http://localhost:11111'
};
// one token for the corp secret, so that the app's cached token outlives a restart of the stand-in
const ACCESS_TOKEN = crypto.createHash('sha1').update(config.corpid + ':' + config.corpsecret).digest('hex');

// what was sent here
const store = {messages: [], approvals: [], codes: new Map()};
let seq = 0;
const newId = (prefix) => prefix + Date.now().toString(36) + (++seq);

const ok = (extra) => Object.assign({errcode: 0, errmsg: 'ok'}, extra);
const err = (errcode, errmsg) => ({errcode, errmsg});

// WeChat Work departments: the orgs with their wechatorganizationid; leaders = heads (personincharge 1) there
function department(o) {
    const parent = people.orgById(o.superior);
    const leaders = people.seed.users.filter((u) => u.maindeparment === o.id && u.personincharge === 1);
    return {id: o.wechatorganizationid, name: o.name, name_en: '', parentid: parent ? parent.wechatorganizationid : 0,
        order: o.id, department_leader: leaders.map((u) => u.workwechat)};
}
const departmentByWxId = (id) => people.orgs.find((o) => String(o.wechatorganizationid) === String(id)) || null;
const subtree = (wxId) => {
    const root = departmentByWxId(wxId);
    const under = (o) => [o].concat(...people.orgs.filter((c) => c.superior === o.id).map(under));
    return root ? under(root) : [];
};

// touser "a|b" -> the ids that are not members
const invalidUsers = (touser) => (!touser || touser === '@all' ? ''
    : touser.split('|').filter((id) => id && !people.userByWx(id)).join('|'));

const routes = {
    'GET /cgi-bin/gettoken': (q) => (q.corpid === config.corpid && q.corpsecret === config.corpsecret
        ? ok({access_token: ACCESS_TOKEN, expires_in: 7200}) : err(40001, 'invalid credential')),
    'GET /cgi-bin/auth/getuserinfo': (q) => {
        const userid = store.codes.get(q.code);
        store.codes.delete(q.code);
        return userid ? ok({userid, user_ticket: '', expires_in: 1800}) : err(40029, 'invalid code');
    },
    'GET /cgi-bin/department/get': (q) => {
        const o = departmentByWxId(q.id);
        return o ? ok({department: department(o)}) : err(60123, 'invalid party id');
    },
    'GET /cgi-bin/department/list': (q) => ok({department: (q.id ? subtree(q.id) : people.orgs).map(department)}),
    'GET /cgi-bin/tag/get': (q) => {
        const tag = people.seed.tags.find((t) => String(t.tagid) === String(q.tagid));
        if (!tag) return err(40068, 'invalid tagid');
        const members = tag.members.map(people.userByNumber);
        return ok({tagname: tag.tagname, userlist: members.map((u) => ({userid: u.workwechat, name: u.name})), partylist: []});
    },
    'GET /cgi-bin/get_jsapi_ticket': () => ok({ticket: 'corp-' + ACCESS_TOKEN.slice(0, 16), expires_in: 7200}),
    'GET /cgi-bin/ticket/get': (q) => (q.type === 'agent_config'
        ? ok({ticket: 'agent-' + ACCESS_TOKEN.slice(0, 16), expires_in: 7200}) : err(40014, 'invalid type')),
    'POST /cgi-bin/message/send': (q, b) => {
        if (Number(b.agentid) !== config.agentid) return err(40056, 'invalid agentid');
        if (!b.msgtype || !b[b.msgtype]) return err(40008, 'invalid message type');
        const m = {msgid: newId('msg'), time: Date.now(), body: b, updates: [], recalled: false};
        if (b.msgtype === 'template_card') m.response_code = newId('rc');
        store.messages.push(m);
        return ok({invaliduser: invalidUsers(b.touser), msgid: m.msgid, response_code: m.response_code});
    },
    'POST /cgi-bin/message/update_template_card': (q, b) => {
        const m = store.messages.find((x) => x.response_code && x.response_code === b.response_code);
        if (!m) return err(40125, 'invalid response_code');
        m.updates.push(b);
        return ok({invaliduser: []});
    },
    'POST /cgi-bin/message/recall': (q, b) => {
        const m = store.messages.find((x) => x.msgid === b.msgid && !x.recalled);
        if (!m) return err(40088, 'invalid msgid');
        m.recalled = true;
        return ok();
    },
    'POST /cgi-bin/oa/applyevent': (q, b) => {
        if (!config.templates.includes(b.template_id)) return err(301025, 'invalid template_id');
        if (!people.userByWx(b.creator_userid)) return err(60111, 'invalid creator_userid');
        const a = {sp_no: new Date().toISOString().slice(0, 10).replace(/-/g, '') + String(1000 + (++seq)),
            time: Date.now(), body: b};
        store.approvals.push(a);
        return ok({sp_no: a.sp_no});
    },
    // QR / OAuth sign-in: pick who scans, then the browser goes to redirect_uri?code=&state=
    'GET /wwlogin/sso/login': (q) => {
        const redirect = q.redirect_uri || config.appUrl + '/QyWxLogin';
        const u = people.userByNumber(q.number) || people.userByWx(q.userid);
        if (u) {
            const code = newId('code');
            store.codes.set(code, u.workwechat);
            const to = new URL(redirect);
            to.searchParams.set('code', code);
            to.searchParams.set('state', q.state || '');
            return {status: 302, location: to.toString()};
        }
        const link = (p) => '?' + new URLSearchParams({number: p.number, redirect_uri: redirect, state: q.state || ''});
        return {status: 200, html: '<!DOCTYPE html><html><head><meta charset="utf-8"><title>企业微信扫码登录</title></head><body>'
            + '<h3>企业微信扫码登录（替身）：选择扫码的成员</h3><ul>'
            + people.seed.users.map((p) => '<li><a href="' + link(p) + '">' + p.name + ' ' + p.number + '</a></li>').join('')
            + '</ul></body></html>'};
    },
    // what the stand-in received
    'GET /stub/messages': () => ({messages: store.messages}),
    'GET /stub/approvals': () => ({approvals: store.approvals})
};
const withoutToken = ['GET /cgi-bin/gettoken', 'GET /wwlogin/sso/login', 'GET /stub/messages', 'GET /stub/approvals'];

http.createServer((req, res) => {
    let raw = '';
    req.on('data', (d) => { raw += d; });
    req.on('end', () => {
        const url = new URL(req.url, 'http://x');
        const name = req.method + ' ' + url.pathname;
        const q = Object.fromEntries(url.searchParams);
        let out;
        try {
            if (!routes[name]) out = Object.assign(err(404, 'no such api: ' + name), {status: 404});
            else if (!withoutToken.includes(name) && q.access_token !== ACCESS_TOKEN) out = err(40014, 'invalid access_token');
            else out = routes[name](q, raw ? JSON.parse(raw) : {});
        } catch (e) {
            out = err(47001, 'data format error: ' + e.message);
        }
        if (out.location) {
            res.writeHead(302, {Location: out.location});
            return res.end();
        }
        if (out.html) {
            res.writeHead(out.status, {'Content-Type': 'text/html; charset=utf-8'});
            return res.end(out.html);
        }
        res.writeHead(out.status || 200, {'Content-Type': 'application/json; charset=utf-8'});
        delete out.status;
        res.end(JSON.stringify(out));
    });
}).listen(PORT, '127.0.0.1', () => console.log('WeChat Work stand-in on 127.0.0.1:' + PORT));

module.exports = {config, store, routes};
