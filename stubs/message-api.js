// Stand-in for the platform's message API at https://api.evrilor.io, which relays a bot's messages
// to users' channels and can't be reached here. It listens with TLS on 127.0.0.1:443 (the hosts
// file beside it maps api.evrilor.io there), logs each post it gets (path, apikey header, decoded
// form fields) and answers 200.
const fs = require('fs');
const https = require('https');

const tls = { key: fs.readFileSync(__dirname + '/run/key.pem'), cert: fs.readFileSync(__dirname + '/run/cert.pem') };
https.createServer(tls, (request, response) => {
  let data = '';
  request.on('data', (chunk) => (data += chunk));
  request.on('end', () => {
    const fields = Object.fromEntries(new URLSearchParams(data));
    console.log(JSON.stringify({ time: new Date().toISOString(), method: request.method, path: request.url, apikey: request.headers.apikey, fields }));
    response.writeHead(200, { 'Content-Type': 'application/json' });
    response.end(JSON.stringify({ status: 'ok' }));
  });
}).listen(443, '127.0.0.1', () => console.log('Message API stand-in listening on https://api.evrilor.io (127.0.0.1:443)'));
