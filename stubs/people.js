// People and organisation of the stand-ins: the one source (seed.json) that the HR/org portal stand-in
// (portal.js), the WeChat Work stand-in (qywx.js) and the hr_new database seed share.
// `node stubs/people.js` prints the hr_new seed rows (the INSERTs at the end of src/main/resources/db/hr_new.sql).
'use strict';
const crypto = require('crypto');
const seed = require('./seed.json');

const md5 = (s) => crypto.createHash('md5').update(String(s)).digest('hex');

const orgs = seed.orgs;
const posts = seed.posts;
const orgById = (id) => orgs.find((o) => String(o.id) === String(id)) || null;
const postById = (id) => posts.find((p) => String(p.id) === String(id)) || null;

// a user as the portal hands it out (the fields of UserByPort); the password only as its MD5
function userView(u) {
    const company = orgById(u.company), dep = orgById(u.maindeparment), post = postById(u.position);
    return {
        id: u.id, number: u.number, name: u.name, icon: '', hireclass: 1, emptype: 1,
        company: u.company, maindeparment: u.maindeparment, sunmaindeparment: u.maindeparment,
        deparment: String(u.maindeparment), adminorg: u.maindeparment, position: u.position,
        jobclass: 1, jobid: 0, jobleve: 0, time: 0, eitetime: 0, wechat: '', workwechat: u.workwechat,
        state: 1, key: 0, isadmin: u.isadmin, password: md5(u.password), role: 0, mobilephone: u.mobilephone,
        email: u.number + '@beldarix.example', gender: 2,
        companyname: company ? company.name : '', maindeparmentname: dep ? dep.name : '',
        sunmaindeparmentname: dep ? dep.name : '', workpostname: post ? post.name : '',
        positionname: post ? post.name : '', personincharge: u.personincharge, keystr: ''
    };
}

const users = () => seed.users.map(userView);
const userByNumber = (n) => seed.users.find((u) => u.number === String(n)) || null;
const userById = (id) => seed.users.find((u) => String(u.id) === String(id)) || null;
const userByWx = (wx) => seed.users.find((u) => wx && u.workwechat === wx) || null;

// rows whose fields equal the fields sent (name: contains); fields the rows lack, empty values and
// page/pagesize are not filters; then a page of `pagesize` rows when both are given
function filterAndPage(rows, body) {
    const keys = Object.keys(body || {}).filter((k) => k !== 'page' && k !== 'pagesize'
        && body[k] !== null && body[k] !== '' && rows.length && k in rows[0]);
    const list = rows.filter((r) => keys.every((k) => k === 'name'
        ? String(r.name).includes(String(body.name)) : String(r[k]) === String(body[k])));
    const page = parseInt(body && body.page, 10), size = parseInt(body && body.pagesize, 10);
    const shown = page > 0 && size > 0 ? list.slice((page - 1) * size, page * size) : list;
    return {list: shown, total: list.length, page: page || 1, pagesize: size || list.length};
}

// the hr_new seed rows
function hrNewSql() {
    const q = (v) => (typeof v === 'number' ? String(v) : "'" + String(v).replace(/'/g, "''") + "'");
    const insert = (table, rows) => {
        const cols = Object.keys(rows[0]);
        return 'INSERT IGNORE INTO ' + table + ' (' + cols.map((c) => '`' + c + '`').join(', ') + ') VALUES\n'
            + rows.map((r) => '    (' + cols.map((c) => q(r[c])).join(', ') + ')').join(',\n') + ';\n';
    };
    return insert('users', users());
}

module.exports = {seed, md5, orgs, posts, orgById, postById, userView, users, userByNumber, userById, userByWx, filterAndPage};

if (require.main === module) {
    process.stdout.write(hrNewSql());
}
