// Stand-in for the TalbeTec viewer, not the real one: a command-line peer of the WSE service. It
// joins the session given on its command line, prints the data of each message it receives, and
// sends each JSON line typed on its standard input to that session.
// Usage: node peer.js <session> [url]   (default url http://talbetec-wse.example:80)
const readline = require('readline');
const { io } = require('socket.io-client');

const session = process.argv[2];
const socket = io(process.argv[3] || 'http://talbetec-wse.example:80');

socket.on('connect', () => {
  socket.emit('join', session);
  console.log('joined', session);
});
socket.on('message', (message) => console.log(JSON.stringify(message.data)));

readline.createInterface({ input: process.stdin }).on('line', (line) => {
  try {
    if (line.trim()) socket.emit('message', { session, data: JSON.parse(line) });
  } catch (e) {
    console.log('not JSON:', e.message);
  }
});
