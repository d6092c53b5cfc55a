<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>书城</title>
<script>
function call(action, params) { if (window.bplusc) { window.bplusc.callBack(action, JSON.stringify(params)); } }
function clearSessionStorage() { try { sessionStorage.clear(); } catch (e) {} }
</script>
</head>
<body>
<h3>精选</h3>
<p><a href="xuexi_android.jsp?vt=3&amp;ftl_isTab=1&amp;tab=free">免费</a> | <a href="search_android.jsp?vt=3">搜索</a></p>
<ul>
<li><a href="../../rbc/l/v.jsp?vt=3&amp;bid=1001">山间小记</a>
 <button onclick="call('startCommonReader', {contentID: '1001', contentType: '1', contentName: '山间小记'})">阅读</button>
 <button onclick="call('addToBookshelf', {contentID: '1001', contentType: '1', contentName: '山间小记', chapterID: '', chapterName: ''})">加入书架</button></li>
<li><a href="../../rbc/l/v.jsp?vt=3&amp;bid=1002">河边的灯</a>
 <button onclick="call('startCommonReader', {contentID: '1002', contentType: '1', contentName: '河边的灯'})">阅读</button></li>
<li><a href="../../rbc/l/v.jsp?vt=3&amp;bid=1003">四季笔记</a>
 <button onclick="call('batchDownloadFascicle', {contentID: '1003', contentName: '四季笔记'})">下载</button></li>
<li>海岸周刊 <button onclick="call('startMagazineReader', {contentID: 'M1001', contentName: '海岸周刊'})">阅读</button></li>
<li>城市晨报 <button onclick="call('startNewsReader', {URL: location.href.replace(/files\/web\/.*$/, 'paper/toNewsDetail?edition=daily')})">阅读</button></li>
</ul>
<p><button onclick="call('startRechargePage', {URL: location.href.replace(/hybc\/p\/.*$/, 'recharge.html')})">充值</button></p>
</body>
</html>
