(function() { ['header', 'footer'].forEach(function(id) { var e = document.getElementById(id); if (e) { e.style.display = 'none'; } }); })();
