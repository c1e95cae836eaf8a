// Stand-in for Amazon Cognito, a sign-in service that can't be reached here. It serves, over TLS on
// 127.0.0.1:4569, the two calls the SDK makes: AdminInitiateAuth checks the user and password
// against cognito-users.json and returns an id token it signs; GetCredentialsForIdentity checks
// that token and the identity it belongs to, and returns credentials that the S3 stand-in accepts.
const crypto = require('crypto');
const fs = require('fs');
const https = require('https');

const users = JSON.parse(fs.readFileSync(__dirname + '/cognito-users.json', 'utf8'));
const secret = crypto.randomBytes(32);
const issuer = (pool) => 'cognito-idp.us-east-1.amazonaws.com/' + pool;
const encode = (obj) => Buffer.from(JSON.stringify(obj)).toString('base64url');
const sign = (text) => crypto.createHmac('sha256', secret).update(text).digest('base64url');
const now = () => Math.floor(Date.now() / 1000);

function unauthorized(message) {
  return { status: 400, body: { __type: 'NotAuthorizedException', message } };
}

function adminInitiateAuth(req) {
  const params = req.AuthParameters || {};
  const user = users.find((u) => u.userPoolId === req.UserPoolId && u.clientId === req.ClientId && u.username === params.USERNAME);
  if (!user || user.password !== params.PASSWORD) return unauthorized('Incorrect username or password.');
  const head = encode({ alg: 'HS256', typ: 'JWT' });
  const claims = encode({ iss: issuer(user.userPoolId), aud: user.clientId, 'cognito:username': user.username, exp: now() + 3600 });
  const token = head + '.' + claims + '.' + sign(head + '.' + claims);
  return { status: 200, body: { ChallengeParameters: {}, AuthenticationResult: { IdToken: token, AccessToken: token, TokenType: 'Bearer', ExpiresIn: 3600 } } };
}

function getCredentialsForIdentity(req) {
  const logins = req.Logins || {};
  const signedIn = Object.keys(logins).some((provider) => {
    const [head, claims, signature] = String(logins[provider]).split('.');
    if (!claims || sign(head + '.' + claims) !== signature) return false;
    const c = JSON.parse(Buffer.from(claims, 'base64url').toString());
    return c.iss === provider && c.exp > now() && users.some((u) => u.username === c['cognito:username'] && u.identityId === req.IdentityId);
  });
  if (!signedIn) return unauthorized('Invalid login token.');
  return { status: 200, body: { IdentityId: req.IdentityId, Credentials: { AccessKeyId: 'S3RVER', SecretKey: 'S3RVER', SessionToken: crypto.randomBytes(16).toString('hex'), Expiration: now() + 3600 } } };
}

const actions = {
  'AWSCognitoIdentityProviderService.AdminInitiateAuth': adminInitiateAuth,
  'AWSCognitoIdentityService.GetCredentialsForIdentity': getCredentialsForIdentity,
};

const tls = { key: fs.readFileSync(__dirname + '/run/key.pem'), cert: fs.readFileSync(__dirname + '/run/cert.pem') };
https.createServer(tls, (request, response) => {
  let data = '';
  request.on('data', (chunk) => (data += chunk));
  request.on('end', () => {
    const target = request.headers['x-amz-target'];
    let result;
    try {
      result = actions[target] ? actions[target](JSON.parse(data || '{}')) : { status: 400, body: { __type: 'UnknownOperationException', message: 'Unknown operation ' + target } };
    } catch (e) {
      result = { status: 400, body: { __type: 'SerializationException', message: e.message } };
    }
    console.log(new Date().toISOString(), target, result.status, result.body.__type || 'OK');
    response.writeHead(result.status, { 'Content-Type': 'application/x-amz-json-1.1' });
    response.end(JSON.stringify(result.body));
  });
}).listen(4569, '127.0.0.1', () => console.log('Cognito stand-in listening on https://127.0.0.1:4569'));
