// Parse Server settings for the app (its ids and URL are in src/main/res/values/strings.xml).
// Analytics events, which Parse Server's default adapter drops, are kept as AnalyticsEvent objects.
function keep(name, parameters) {
  const event = new Parse.Object('AnalyticsEvent');
  return event.save({ name, dimensions: parameters.dimensions || {} }, { useMasterKey: true }).then(() => ({}));
}

module.exports = {
  appId: 'toydefense',
  clientKey: 'toydefense-client-key',
  masterKey: 'toydefense-master-key',
  databaseURI: 'postgres://toydefense:toydefense@localhost:5432/toydefense',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL: 'http://localhost:1337/parse',
  allowClientClassCreation: true,
  directAccess: false, // the adapter saves its events through the REST API
  analyticsAdapter: {
    appOpened: parameters => keep('AppOpened', parameters),
    trackEvent: keep,
  },
};
