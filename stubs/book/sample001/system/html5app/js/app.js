// Stand-in: the script of the HTML5 app of sample001.
document.getElementById("message").textContent = "HTML5 app of sample001 is running";
