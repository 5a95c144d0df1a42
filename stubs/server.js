// Stand-in for the WSE service and the TalbeTec web site, not the real ones. A Socket.IO 4 server:
// "join" with a session name joins it; each "message" {session, data} is logged and relayed to
// the other clients joined to that session. Over HTTP it serves the files of TalbeTec/ under
// /TalbeTec/. Usage: node server.js [port]   (default 80, the port the plug-in names)
const http = require('http');
const fs = require('fs');
const path = require('path');
const { Server } = require('socket.io');

const site = path.join(__dirname, 'TalbeTec');
const types = { '.html': 'text/html', '.json': 'application/json' };

const server = http.createServer((req, res) => {
  const name = decodeURIComponent(new URL(req.url, 'http://localhost').pathname);
  const file = path.join(site, path.basename(name));
  if (path.dirname(name) !== '/TalbeTec' || !fs.existsSync(file)) {
    res.writeHead(404).end();
    return;
  }
  res.writeHead(200, { 'Content-Type': types[path.extname(file)] || 'text/plain' });
  fs.createReadStream(file).pipe(res);
});

new Server(server).on('connection', (socket) => {
  socket.on('join', (session) => {
    socket.join(session);
    console.log(new Date().toISOString(), socket.id, 'join', session);
  });
  socket.on('message', (message) => {
    console.log(new Date().toISOString(), socket.id, 'message', JSON.stringify(message));
    socket.to(message.session).emit('message', message);
  });
});

server.listen(Number(process.argv[2] || 80));
