// 页面共用脚本：同源调用本应用的 JSON 接口（会话 cookie 带着登录），把结果填进页面

// 调用接口，返回解析后的 JSON；body 为对象时按 JSON 发送，为 FormData 时原样发送
function api(method, url, body) {
    var opt = {method: method, headers: {}};
    if (body instanceof FormData) {
        opt.body = body;
    } else if (body !== undefined) {
        opt.headers['Content-Type'] = 'application/json';
        opt.body = JSON.stringify(body);
    }
    return fetch(url, opt).then(function (r) {
        return r.text().then(function (t) {
            try { return JSON.parse(t); } catch (e) { return t; }
        });
    });
}

// 对象 -> 查询串
function query(params) {
    return '?' + new URLSearchParams(params).toString();
}

// 表单 -> 对象（空值不带）
function formObject(form) {
    var o = {};
    new FormData(form).forEach(function (v, k) { if (v !== '') o[k] = v; });
    return o;
}

// 表格各行（除表头）的输入放进 body：第一行的字段名不带序号，其余各行带序号 i，序号放在 body.params
// （key 给出时放 key(i)，如 String）
function linesBody(table, body, key) {
    Array.prototype.slice.call(table.rows, 1).forEach(function (row, i) {
        var suffix = i === 0 ? '' : i;
        if (i > 0) body.params.push(key ? key(i) : i);
        row.querySelectorAll('input').forEach(function (input) { body[input.name + suffix] = input.value; });
    });
    return body;
}

// 删除出库单：先看能否删除，已有物料出库的单据不能删除；结果显示在 #msg，之后调用 done
function deleteOutRecord(id, done) {
    var msg = document.getElementById('msg');
    api('POST', '/depositoryRecord/judgeApplicationOutRecordStatus', {id: id}).then(function (res) {
        if (!res.data) {
            msg.textContent = '该单据已有物料出库，不能删除';
            return;
        }
        api('POST', '/depositoryRecord/deleteApplicationOutRecord', {id: id}).then(function (r) {
            show(msg, r);
            done();
        });
    });
}

// 把对象数组画成表格：keys 为要显示的字段
function renderTable(table, rows, keys) {
    var html = '<tr>' + keys.map(function (k) { return '<th>' + k + '</th>'; }).join('') + '</tr>';
    (rows || []).forEach(function (row) {
        html += '<tr>' + keys.map(function (k) {
            var v = row[k];
            return '<td>' + (v === null || v === undefined ? '' : (typeof v === 'object' ? JSON.stringify(v) : v)) + '</td>';
        }).join('') + '</tr>';
    });
    table.innerHTML = html;
}

// 显示接口返回
function show(el, data) {
    el.textContent = typeof data === 'string' ? data : JSON.stringify(data, null, 2);
}

// 选择器：在 #picked 显示选中的节点，并把 {field, id, title} 告知打开本页的页面
function pick(field, n) {
    document.getElementById('picked').textContent = n.title + '（' + n.id + '）';
    var target = window.opener || (window.parent !== window ? window.parent : null);
    if (target) {
        target.postMessage({field: field, id: n.id, title: n.title}, location.origin);
    }
}

// 选择器的树：节点 {title, id, children}，点一个节点就选中它；另给 click(n) 时点击由它处理，
// 另给 open(n) 时只画它为真的节点的子节点；非对象的子节点（未展开的占位）不画
function pickerTree(ul, nodes, field, click, open) {
    (nodes || []).forEach(function (n) {
        if (typeof n !== 'object') return;
        var li = document.createElement('li');
        var a = document.createElement('a');
        a.href = '#';
        a.textContent = n.title;
        a.onclick = function (e) {
            e.preventDefault();
            if (click) click(n); else pick(field, n);
        };
        li.appendChild(a);
        if (n.children && n.children.length && (!open || open(n))) {
            var sub = document.createElement('ul');
            pickerTree(sub, n.children, field, click, open);
            li.appendChild(sub);
        }
        ul.appendChild(li);
    });
}

// 打开选择器：a 为字段旁的链接或按钮，选中的值填入同一表格行（不在行里则同一表单）
var pickScope = document;
function openPicker(a, url) {
    pickScope = a.closest('tr') || a.closest('form') || document;
    window.open(url, 'picker');
    return false;
}

// 选择器回传 {field, id, title}：填入名为 field（或 field + 'Id'）的字段，有 .<字段名>Title 的显示 title；
// 仓库树的库位节点 id 为 "仓库id-库位id"，库位id 填入同处的 placeId（选仓库时为 0）
window.addEventListener('message', function (e) {
    var d = e.data;
    var input = e.origin === location.origin && d && d.field
        && pickScope.querySelector('[name="' + d.field + '"], [name="' + d.field + 'Id"]');
    if (!input) return;
    var v = d.id !== undefined ? d.id : d[input.name];
    var m = /^(\d+)-(\d+)$/.exec(v);
    var place = pickScope.querySelector('[name=placeId]');
    input.value = m ? m[1] : v;
    if (input.name === 'depositoryId' && place) place.value = m ? m[2] : 0;
    var title = pickScope.querySelector('.' + input.name + 'Title');
    if (title) title.textContent = d.title;
});

// 暂存清单（type 为 In 或 Out）：列在 #scratch，各行以 line(i) 的值填入申请单（fill 第一行，add 其余），
// 可移出；申请提交成功后清空
function scratchList(type, line, fill, add) {
    var scratch = [];
    window.unscratch = function (id) {
        return api('POST', '/material/delTemporaryValue', {id: id, type: type});
    };
    window.afterSubmit = function (res) {
        if (res.status === 200) scratch.forEach(function (i) { unscratch(i.id); });
    };
    api('POST', '/material/getTemporaryValue', {type: type}).then(function (res) {
        scratch = res.data || [];
        var html = '<tr><th>库存id</th><th>编码</th><th>名称</th><th>规格型号</th><th>仓库</th><th>数量</th><th></th></tr>';
        scratch.forEach(function (i, n) {
            html += '<tr><td>' + i.id + '</td><td>' + i.code + '</td><td>' + i.mname + '</td><td>' + (i.version || '') + '</td><td>'
                + (i.depositoryName || i.depositoryId) + '</td><td>' + i.quantity / 100 + ' ' + i.unit + '</td>'
                + '<td><button onclick="unscratch(' + i.id + ').then(function () { location.reload(); })">移出</button></td></tr>';
            if (n === 0) fill(line(i)); else add(line(i));
        });
        document.getElementById('scratch').innerHTML = html;
    });
}
