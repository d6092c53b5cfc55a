<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>搜索</title>
</head>
<body>
<form action="search_android.jsp"><input type="hidden" name="vt" value="3"><input name="kw"> <button>搜索</button></form>
<p id="result"></p>
<script>
var kw = new URLSearchParams(location.search).get('kw');
var books = {'1001': '山间小记', '1002': '河边的灯', '1003': '四季笔记'};
var out = document.getElementById('result');
for (var id in books) {
  if (kw && books[id].indexOf(kw) >= 0) {
    out.innerHTML += '<a href="../../rbc/l/v.jsp?vt=3&bid=' + id + '">' + books[id] + '</a><br>';
  }
}
if (kw && !out.innerHTML) { out.textContent = '没有找到“' + kw + '”'; }
</script>
</body>
</html>
