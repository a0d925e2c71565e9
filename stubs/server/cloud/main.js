// Cloud code of the stand-in back end. The mail service behind sendTemplate can't be had here:
// the message is built from the params, written to the server's log, and reported as sent.
Parse.Cloud.define('sendTemplate', async (request) => {
  const p = request.params;
  const mail = {
    to: `${p.toName} <${p.toEmail}>`,
    from: `${p.fromName} <${p.fromEmail}>`,
    subject: p.subject,
    template: p.templateName,
    text: `Welcome ${p.toName}! Your invite code is ${p.invitecode}.`,
  };
  console.log('sendTemplate: ' + JSON.stringify(mail));
  return `sent to ${p.toEmail}`;
});
