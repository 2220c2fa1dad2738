/*
 * Empty package-private classes that serve only as class tokens. Being package-private, they are
 * visible only to code in this package, and an instance carries no data.
 */
package com.dortedex.lib.vapix3.event.autogen;

// Types SoapExtendedSoapSerializationEnvelope maps by XML name; no code reads their members, so they have none.
class SoapDocumentation {}
class SoapExtensibleDocumented {}
class SoapInvalidScheduleFault {}
class SoapInvalidScheduledEventIDFault {}
class SoapNewScheduledEvent {}
class SoapQueryExpressionType {}
class SoapScheduleFilter {}
class SoapScheduledEvent {}
class SoapScheduledEventAlreadyExistsFault {}
class SoapScheduledEventNotFoundFault {}
class SoapScheduledEvents {}
class SoapTopicNamespaceType {}
class SoapTopicNamespaceType_Topic {}
class SoapTopicSetType {}
class SoapTopicType {}
