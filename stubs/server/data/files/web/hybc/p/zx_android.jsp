<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>资讯</title>
</head>
<body>
<ul>
<li><a href="zx_android.jsp?vt=3&amp;ftl_isTab=1&amp;page=2">更多资讯</a></li>
</ul>
</body>
</html>
