<html><body style="background:#6A1B9A;color:#FFFFFF;margin:0"><a href="http://www.adnetwork.example/" style="color:#FFFFFF">Puzzle: play free</a></body></html>
