// Stand-in back end for Dorvetia on this machine: the real parse-server (npm) on PostgreSQL, and a
// small stand-in for the one Twilio SMS call the app makes (Twilio's API can't be had here).
const crypto = require('crypto');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = process.env.PORT || 1337;

async function main() {
  const app = express();
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://dorvetia:dorvetia@localhost:5432/dorvetia',
    appId: 'dorvetia',
    masterKey: 'dorvetia-master-key',
    clientKey: 'dorvetia-client-key',
    serverURL: `http://localhost:${PORT}/parse`,
    cloud: `${__dirname}/cloud/main.js`,
    filesAdapter: new FSFilesAdapter(),
    // The app's classes and fields, made when the server starts.
    schema: { definitions: require('./schema') },
  });
  await server.start();
  app.use('/parse', server.app);

  // Twilio's Messages resource: POST sends (records) one SMS, GET lists the ones recorded.
  const messages = [];
  const path = '/2010-04-01/Accounts/:accountSid/Messages.json';
  app.post(path, express.urlencoded({ extended: false }), (req, res) => {
    const { To: to, From: from, Body: body } = req.body;
    if (!to || !from || !body) {
      return res.status(400).json({ status: 400, code: 21604, message: 'To, From and Body are required' });
    }
    const message = {
      sid: 'SM' + crypto.randomBytes(16).toString('hex'),
      account_sid: req.params.accountSid,
      to, from, body,
      status: 'queued',
      date_created: new Date().toUTCString(),
    };
    messages.push(message);
    console.log(`SMS to ${to}: ${body}`);
    res.status(201).json(message);
  });
  app.get(path, (req, res) => {
    res.json({ messages: messages.filter((m) => m.account_sid === req.params.accountSid) });
  });

  app.listen(PORT, () => console.log(`Dorvetia stand-in server on http://localhost:${PORT}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
