// Stand-in for the WeChat Work API (QyWxConfig.api_url, i.e. https://qyapi.weixin.qq.com) and its QR/OAuth sign-in page.
// Listens on 127.0.0.1:39169 (QYWX_PORT). Answers the calls the app makes (token, user id from a sign-in code it
// issued, departments with leaders, tag members, js-api tickets, message send/update, approval apply) from
// the people of seed.json, and keeps what it was sent, with the ids it gave out: GET /stub/messages, /stub/approvals.
// Config values are those of config/QyWxConfig. Routes are the table `routes` ("METHOD /path" -> handler).
// When asked (POST /stub/callback/verify, /click, /approval) it sends the app (`app`, default appUrl) the encrypted
// callbacks a real WeChat Work sends: the URL checks, a member's click on a card it received, an approval step on an
// approval request it received.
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
    'GET /cgi-bin/department/list': () => ok({department: people.orgs.map(department)}),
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
        const m = {msgid: newId('msg'), time: Date.now(), body: b, updates: []};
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
    'GET /stub/approvals': () => ({approvals: store.approvals}),
    // callbacks to the app; parameters in the query or a JSON body
    'POST /stub/callback/verify': (q, b) => verifyUrls(Object.assign({}, q, b)),
    'POST /stub/callback/click': (q, b) => click(Object.assign({}, q, b)),
    'POST /stub/callback/approval': (q, b) => approvalStep(Object.assign({}, q, b))
};
const withoutToken = ['GET /cgi-bin/gettoken', 'GET /wwlogin/sso/login', 'GET /stub/messages', 'GET /stub/approvals',
    'POST /stub/callback/verify', 'POST /stub/callback/click', 'POST /stub/callback/approval'];

// ---- callbacks (WeChat Work's public scheme, notes HOSTS B.3) ----
// AES-256-CBC, key = Base64(EncodingAESKey + "="), iv = key[0..16), PKCS#7 to 32-byte blocks;
// plain = 16 random bytes, 4-byte length, message, corpid; msg_signature = sha1 of the sorted token, timestamp, nonce, Encrypt
const callbackKeys = {
    callback: {token: config.sToken, aesKey: config.sEncodingAESKey},
    approvalcallback: {token: config.approvalToken, aesKey: config.approvalEncodingAESKey}
};
const aesKey = (path) => Buffer.from(callbackKeys[path].aesKey + '=', 'base64');
function encrypt(path, msg) {
    const body = Buffer.from(msg, 'utf8');
    const len = Buffer.alloc(4);
    len.writeUInt32BE(body.length);
    const plain = Buffer.concat([crypto.randomBytes(16), len, body, Buffer.from(config.corpid)]);
    const pad = 32 - (plain.length % 32);
    const c = crypto.createCipheriv('aes-256-cbc', aesKey(path), aesKey(path).subarray(0, 16)).setAutoPadding(false);
    return Buffer.concat([c.update(Buffer.concat([plain, Buffer.alloc(pad, pad)])), c.final()]).toString('base64');
}
function decrypt(path, text) {
    const d = crypto.createDecipheriv('aes-256-cbc', aesKey(path), aesKey(path).subarray(0, 16)).setAutoPadding(false);
    const plain = Buffer.concat([d.update(Buffer.from(text, 'base64')), d.final()]);
    const len = plain.readUInt32BE(16);
    return {msg: plain.subarray(20, 20 + len).toString('utf8'),
        receiveId: plain.subarray(20 + len, plain.length - plain[plain.length - 1]).toString('utf8')};
}
const signature = (path, ts, nonce, enc) => crypto.createHash('sha1')
    .update([callbackKeys[path].token, ts, nonce, enc].sort().join('')).digest('hex');
const xmlText = (xml, tag) => {
    const m = new RegExp('<' + tag + '>(?:<!\\[CDATA\\[)?([\\s\\S]*?)(?:\\]\\]>)?</' + tag + '>').exec(xml || '');
    return m ? m[1] : null;
};
const cdata = (tag, v) => '<' + tag + '><![CDATA[' + v + ']]></' + tag + '>';

// one request to the app's /callback or /approvalcallback, signed (wrong_signature: a bad signature instead);
// an event (msg) goes as the POST envelope, else a GET URL check with echostr
async function sendToApp(path, p, msg, echostr) {
    const ts = String(Math.floor(Date.now() / 1000)), nonce = crypto.randomBytes(6).toString('hex');
    const enc = msg ? encrypt(path, msg) : echostr;
    const url = new URL((p.app || config.appUrl).replace(/\/$/, '') + '/' + path);
    url.searchParams.set('msg_signature', p.wrong_signature ? '0'.repeat(40) : signature(path, ts, nonce, enc));
    url.searchParams.set('timestamp', ts);
    url.searchParams.set('nonce', nonce);
    if (!msg) url.searchParams.set('echostr', echostr);
    const headers = {'User-Agent': 'Mozilla/5.0 (WeChat Work callback; stand-in)'};
    let body;
    if (msg) {
        headers['Content-Type'] = 'text/xml';
        body = '<xml>' + cdata('ToUserName', config.corpid) + cdata('Encrypt', enc) + cdata('AgentID', config.agentid) + '</xml>';
    }
    const res = await fetch(url, {method: msg ? 'POST' : 'GET', headers, body});
    return {status: res.status, text: await res.text(), ts, nonce};
}

// URL check of both callbacks (or `path`): the app must answer the bare decrypted echostr
async function verifyUrls(p) {
    const results = [];
    for (const path of p.path ? [p.path] : Object.keys(callbackKeys)) {
        const echo = crypto.randomBytes(9).toString('hex');
        const r = await sendToApp(path, p, null, encrypt(path, echo));
        results.push({path: '/' + path, app_status: r.status, expected: echo, answer: r.text, ok: r.status === 200 && r.text === echo});
    }
    return ok({results, verified: results.every((r) => r.ok)});
}

const member = (p) => people.userByNumber(p.number) || people.userByWx(p.userid);
const recipients = (m) => (m.body.touser === '@all' ? people.seed.users.map((u) => u.workwechat) : String(m.body.touser || '').split('|'));
const cardKeys = (card) => (card.button_list || []).map((x) => x.key)
    .concat(((card.action_menu || {}).action_list || []).map((x) => x.key));

// a member clicks a button (or a menu entry) of a template card sent to them; the card is the one with `response_code`
// or `msgid`, else the latest with `key`; a greyed-out card (updated, or answered with update_button) takes no click
async function click(p) {
    const u = member(p);
    if (!u) return err(60111, 'invalid userid');
    const cards = store.messages.filter((m) => m.body.msgtype === 'template_card'
        && recipients(m).includes(u.workwechat));
    const m = cards.filter((x) => (p.response_code ? x.response_code === p.response_code
        : p.msgid ? x.msgid === p.msgid : cardKeys(x.body.template_card).includes(p.key))).pop();
    if (!m) return err(40125, 'no such card sent to ' + u.workwechat);
    const card = m.body.template_card;
    const key = p.key || ((card.button_list || [])[0] || {}).key;
    const isButton = (card.button_list || []).some((x) => x.key === key);
    if (!cardKeys(card).includes(key)) return err(40058, 'no such key on the card: ' + key);
    m.replies = m.replies || [];
    if (isButton && (m.updates.some((x) => x.button || x.template_card) || m.replies.some((x) => x.userid === u.workwechat))) {
        return err(40058, 'the card is greyed out');
    }
    const sel = card.button_selection;
    const option = sel && (sel.selected_id || ((sel.option_list || [])[0] || {}).id);
    const msg = '<xml>' + cdata('ToUserName', config.corpid) + cdata('FromUserName', u.workwechat)
        + '<CreateTime>' + Math.floor(Date.now() / 1000) + '</CreateTime>' + cdata('MsgType', 'event')
        + cdata('Event', isButton ? 'template_card_event' : 'template_card_menu_event') + cdata('EventKey', key)
        + cdata('TaskId', card.task_id || '') + cdata('CardType', card.card_type) + cdata('ResponseCode', m.response_code)
        + '<AgentID>' + config.agentid + '</AgentID>'
        + (isButton && option ? '<SelectedItems><SelectedItem>' + cdata('QuestionKey', sel.question_key)
            + '<OptionIds>' + cdata('OptionId', option) + '</OptionIds></SelectedItem></SelectedItems>' : '')
        + '</xml>';
    const r = await sendToApp('callback', p, msg);
    const out = {app_status: r.status, sent: msg, msgid: m.msgid, response_code: m.response_code};
    // an encrypted passive reply: check its signature and corp id; update_button to the clicking member greys the card for them
    const enc = xmlText(r.text, 'Encrypt');
    if (enc) {
        const sigOk = xmlText(r.text, 'MsgSignature') === signature('callback', xmlText(r.text, 'TimeStamp'), xmlText(r.text, 'Nonce'), enc);
        const plain = decrypt('callback', enc);
        out.reply = plain.msg;
        out.reply_ok = sigOk && plain.receiveId === config.corpid;
        if (out.reply_ok && xmlText(plain.msg, 'MsgType') === 'update_button' && xmlText(plain.msg, 'ToUserName') === u.workwechat) {
            m.replies.push({userid: u.workwechat, replace_name: xmlText(plain.msg, 'ReplaceName')});
            out.replace_name = xmlText(plain.msg, 'ReplaceName');
        }
    }
    return ok(out);
}

// approval state, from the approver nodes of the request: node and detail SpStatus 1 pending, 2 agreed, 3 rejected
function approvalNodes(a) {
    if (!a.nodes) {
        a.sp_status = 1;
        a.nodes = (a.body.approver || []).map((n) => ({attr: n.attr, sp_status: 1,
            details: (n.userid || []).map((id) => ({userid: id, sp_status: 1, speech: '', sp_time: 0}))}));
    }
    return a.nodes;
}
const templateNames = {[config.templates[0]]: '出库申请', [config.templates[1]]: '入库申请', [config.templates[2]]: '盘点申请'};

// a member agrees (status 2 / "approved") or rejects (3 / "rejected") at the current node of approval `sp_no`
// (default the latest pending one where they approve); the app gets sys_approval_change with the whole record
async function approvalStep(p) {
    const u = member(p);
    if (!u) return err(60111, 'invalid userid');
    const current = (a) => approvalNodes(a).find((n) => n.sp_status === 1);
    const a = p.sp_no ? store.approvals.find((x) => x.sp_no === p.sp_no)
        : store.approvals.filter((x) => { const n = current(x); return n && n.details.some((d) => d.userid === u.workwechat); }).pop();
    if (!a) return err(301055, 'no such approval');
    const node = current(a);
    if (a.sp_status !== 1 || !node) return err(301056, 'the approval has ended');
    const detail = node.details.find((d) => d.userid === u.workwechat);
    if (!detail) return err(301057, u.workwechat + ' is not an approver of the current node');
    const status = p.status === 'rejected' || String(p.status) === '3' ? 3 : 2;
    const before = JSON.stringify({nodes: a.nodes, sp_status: a.sp_status});
    Object.assign(detail, {sp_status: status, speech: p.speech || '', sp_time: Math.floor(Date.now() / 1000)});
    if (status === 3) node.sp_status = a.sp_status = 3;
    else if (node.attr !== 2 || node.details.every((d) => d.sp_status === 2)) node.sp_status = 2;
    if (a.nodes.every((n) => n.sp_status === 2)) a.sp_status = 2;
    const creator = people.userByWx(a.body.creator_userid), dep = creator && people.orgById(creator.maindeparment);
    const msg = '<xml>' + cdata('ToUserName', config.corpid) + cdata('FromUserName', 'sys')
        + '<CreateTime>' + Math.floor(Date.now() / 1000) + '</CreateTime>' + cdata('MsgType', 'event')
        + cdata('Event', 'sys_approval_change') + '<AgentID>' + config.agentid + '</AgentID><ApprovalInfo>'
        + '<SpNo>' + a.sp_no + '</SpNo>' + cdata('SpName', templateNames[a.body.template_id] || '')
        + '<SpStatus>' + a.sp_status + '</SpStatus>' + cdata('TemplateId', a.body.template_id)
        + '<ApplyTime>' + Math.floor(a.time / 1000) + '</ApplyTime><Applyer>' + cdata('UserId', a.body.creator_userid)
        + cdata('Party', dep ? dep.wechatorganizationid : '') + '</Applyer>'
        + a.nodes.map((n) => '<SpRecord><SpStatus>' + n.sp_status + '</SpStatus><ApproverAttr>' + n.attr + '</ApproverAttr>'
            + n.details.map((d) => '<Details><Approver>' + cdata('UserId', d.userid) + '</Approver>' + cdata('Speech', d.speech)
                + '<SpStatus>' + d.sp_status + '</SpStatus><SpTime>' + d.sp_time + '</SpTime></Details>').join('')
            + '</SpRecord>').join('')
        + (a.body.notifyer || []).map((id) => '<Notifyer>' + cdata('UserId', id) + '</Notifyer>').join('')
        + '<StatuChangeEvent>' + status + '</StatuChangeEvent></ApprovalInfo></xml>';
    const r = await sendToApp('approvalcallback', p, msg);
    // a forged (wrongly signed) step is no step of the approval
    if (p.wrong_signature) Object.assign(a, JSON.parse(before));
    return ok({app_status: r.status, sp_no: a.sp_no, sp_status: a.sp_status, sent: msg});
}

http.createServer((req, res) => {
    let raw = '';
    req.on('data', (d) => { raw += d; });
    req.on('end', () => {
        const url = new URL(req.url, 'http://x');
        const name = req.method + ' ' + url.pathname;
        const q = Object.fromEntries(url.searchParams);
        // a handler answers at once or with a promise (the callbacks wait for the app)
        new Promise((resolve) => {
            if (!routes[name]) resolve(Object.assign(err(404, 'no such api: ' + name), {status: 404}));
            else if (!withoutToken.includes(name) && q.access_token !== ACCESS_TOKEN) resolve(err(40014, 'invalid access_token'));
            else resolve(routes[name](q, raw ? JSON.parse(raw) : {}));
        }).catch((e) => err(47001, 'data format error: ' + e.message)).then((out) => answer(res, out));
    });
}).listen(PORT, '127.0.0.1', () => console.log('WeChat Work stand-in on 127.0.0.1:' + PORT));

function answer(res, out) {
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
}

module.exports = {config, store, routes};
