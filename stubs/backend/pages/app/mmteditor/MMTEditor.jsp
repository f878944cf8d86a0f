<!DOCTYPE html>
<!-- Stand-in backend: the rich-text editor page that RichTextActivity loads. An editable area;
     addImg(url) puts an image of that URL in it; getEditorContent() hands its HTML to the app
     through the JavaScript interface "source" (source.showSource). -->
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width">
</head>
<body>
<div id="editor" contenteditable="true" style="min-height:200px;border:1px solid #999;padding:4px"></div>
<script>
function addImg(url) {
	var img = document.createElement("img");
	img.src = url;
	img.style.maxWidth = "100%";
	document.getElementById("editor").appendChild(img);
}
function getEditorContent() {
	source.showSource(document.getElementById("editor").innerHTML);
}
</script>
</body>
</html>
