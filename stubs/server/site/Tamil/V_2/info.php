mine songs server
127.0.0.1
127.0.0.1
2
0
1
1
1
