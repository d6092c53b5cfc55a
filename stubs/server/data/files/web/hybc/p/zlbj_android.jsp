<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>我的笔记</title>
<script>
function call(action, params) { if (window.bplusc) { window.bplusc.callBack(action, JSON.stringify(params)); } }
</script>
</head>
<body>
<p><button onclick="call('startUserNotes', {})">查看全部笔记</button></p>
</body>
</html>
