<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>书籍详情</title>
<script>
function call(action, params) { if (window.bplusc) { window.bplusc.callBack(action, JSON.stringify(params)); } }
function clearSessionStorage() { try { sessionStorage.clear(); } catch (e) {} }
var books = {'1001': '山间小记', '1002': '河边的灯', '1003': '四季笔记'};
var bid = new URLSearchParams(location.search).get('bid');
var book = {contentID: bid, contentType: '1', contentName: books[bid] || ''};
</script>
</head>
<body>
<h3 id="name"></h3>
<script>document.getElementById('name').textContent = book.contentName;</script>
<button onclick="call('startCommonReader', book)">阅读</button>
<button onclick="call('download', book)">下载</button>
<button onclick="call('startChapterList', book)">目录</button>
<button onclick="call('addToBookshelf', book)">加入书架</button>
<button onclick="call('shareApp', {shareType: '1', description: book.contentName, URL: location.href})">短信分享</button>
</body>
</html>
