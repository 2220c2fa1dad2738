/*
 * Each public method creates a fresh SOAP 1.2 envelope and passes it to call. call fills the
 * envelope with one request element, serializes it with the two topic prefixes declared, posts it,
 * and parses the answer back into the same envelope. The first child of the response is what the
 * add methods read as an id. It is also what the get methods wrap, together with the envelope, in
 * their generated result types. The cancellation token given at construction applies to every
 * request made through this instance.
 */
package com.dortedex.lib.vapix3.action;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRules;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates;
import com.dortedex.lib.vapix3.action.autogen.SoapExtendedSoapSerializationEnvelope;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.concurrent.CancellationException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The device's action service: each method, named after its WSDL operation, POSTs one SOAP 1.2
 * request to vapix/services through the digest-authenticated CgiClient and blocks until the answer
 * is in, so it must run off the main thread. A SOAP fault in the answer is thrown as a
 * VapixException (see createFaultException).
 */
class ActionServiceBinding {
    private static final String NAMESPACE = "http://www.dortedex.com/vapix/ws/action1";
    private static final String SERVICE_PATH = "vapix/services";
    // Declared on the envelope so topic expressions such as "tns1:Device/tnsaxis:IO/Port" resolve.
    private static final String ONVIF_TOPICS = "http://www.onvif.org/ver10/topics";
    /**
     * Bound to the tnsaxis prefix in write, alongside ONVIF_TOPICS for tns1.
     */
    private static final String DEVICE_TOPICS = "http://www.dortedex.com/2009/event/topics";

    private final CgiClient cgiClient;
    private final VapixDevice device;
    /**
     * Shared by all requests of this binding; cancelling it ends whichever post is pending.
     */
    private final CancellationToken ct;

    ActionServiceBinding(CgiClient cgiClient, VapixDevice device, CancellationToken ct) {
        this.cgiClient = cgiClient;
        this.device = device;
        this.ct = ct;
    }

    /** Returns the ConfigurationID the device assigned. */
    public BigInteger AddActionConfiguration(SoapNewActionConfiguration NewActionConfiguration) throws VapixException {
        // readId throws when the answer carries no digits-only id.
        return readId(call(createEnvelope(), "AddActionConfiguration", "NewActionConfiguration", NewActionConfiguration));
    }

    /** Returns the RuleID the device assigned. */
    public BigInteger AddActionRule(SoapNewActionRule NewActionRule) throws VapixException {
        return readId(call(createEnvelope(), "AddActionRule", "NewActionRule", NewActionRule));
    }

    public SoapActionTemplates GetActionTemplates() throws VapixException {
        SoapExtendedSoapSerializationEnvelope envelope = createEnvelope();
        // The envelope that parsed the answer goes to the result type together with the extracted
        // response child.
        return new SoapActionTemplates(call(envelope, "GetActionTemplates", null, null), envelope);
    }

    public SoapActionRules GetActionRules() throws VapixException {
        SoapExtendedSoapSerializationEnvelope envelope = createEnvelope();
        return new SoapActionRules(call(envelope, "GetActionRules", null, null), envelope);
    }

    public SoapActionConfigurations GetActionConfigurations() throws VapixException {
        SoapExtendedSoapSerializationEnvelope envelope = createEnvelope();
        return new SoapActionConfigurations(call(envelope, "GetActionConfigurations", null, null), envelope);
    }

    public void RemoveActionRule(BigInteger RuleID) throws VapixException {
        // Only a SOAP fault or a failed post signals failure; whatever the response holds is
        // ignored.
        call(createEnvelope(), "RemoveActionRule", "RuleID", RuleID);
    }

    public void RemoveActionConfiguration(BigInteger ConfigurationID) throws VapixException {
        call(createEnvelope(), "RemoveActionConfiguration", "ConfigurationID", ConfigurationID);
    }

    private static SoapExtendedSoapSerializationEnvelope createEnvelope() {
        // A new envelope is needed per request, because call sets its bodyOut and parsing fills
        // its bodyIn.
        return new SoapExtendedSoapSerializationEnvelope(SoapExtendedSoapSerializationEnvelope.VER12);
    }

    /**
     * Sends the operation with its one parameter (none when parameterName is null) and returns
     * the first child of the response element, or null when it has none.
     */
    private Object call(SoapExtendedSoapSerializationEnvelope envelope, String operation, String parameterName,
                        Object parameter) throws VapixException {
        // The request element is named after the operation in the action namespace, for example
        // RemoveActionRule.
        SoapObject request = new SoapObject(NAMESPACE, operation);
        if (parameterName != null) {
            PropertyInfo info = new PropertyInfo();
            info.name = parameterName;
            info.namespace = NAMESPACE;
            // The parameter is dereferenced here, so a non-null parameterName needs a non-null
            // parameter.
            info.type = parameter.getClass();
            info.setValue(parameter);
            request.addProperty(info);
        }
        // bodyOut must be set before write, which serializes it.
        envelope.bodyOut = request;
        String answer = post(operation, write(envelope));
        try {
            KXmlParser parser = new KXmlParser();
            // Namespace processing must be on, so the fault check below can compare the response's
            // namespace with the envelope's.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(answer));
            // After parsing, bodyIn holds the body's first element: either the operation's
            // response or a Fault.
            envelope.parse(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new InvalidServerResponseVapixException("Invalid SOAP answer to " + operation, e);
        }
        // An empty body, or a non-element in it, gives null. readId rejects null and the remove
        // methods ignore it.
        if (!(envelope.bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) envelope.bodyIn;
        // env is the envelope's SOAP namespace, so an element named Fault in any other namespace
        // is treated as a normal response.
        if (envelope.env.equals(response.getNamespace()) && "Fault".equals(response.getName())) {
            throw createFaultException(response);
        }
        // Any children after the first are dropped.
        return response.getPropertyCount() > 0 ? response.getProperty(0) : null;
    }

    private static byte[] write(SoapExtendedSoapSerializationEnvelope envelope) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer writer = new KXmlSerializer();
        try {
            writer.setOutput(out, "UTF-8");
            writer.startDocument("UTF-8", null);
            // setPrefix binds to the next start tag, so both prefixes are declared on the
            // envelope's root element written next.
            writer.setPrefix("tns1", ONVIF_TOPICS);
            writer.setPrefix("tnsaxis", DEVICE_TOPICS);
            envelope.write(writer);
            writer.endDocument();
        } catch (IOException e) {
            // Should never happen when writing to memory.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private String post(String operation, byte[] content) throws VapixException {
        // The Content-Type carries the SOAP 1.2 action parameter: the namespace, a slash and the
        // operation name, in quotes.
        Task<String> task = cgiClient.postAsync(device, SERVICE_PATH, null, content,
                "application/soap+xml; charset=utf-8; action=\"" + NAMESPACE + "/" + operation + "\"", ct);
        try {
            // Blocks the calling thread until the post completes, fails or is cancelled through
            // ct.
            task.waitForCompletion();
        } catch (InterruptedException e) {
            throw new VapixException(e);
        }
        if (task.isCancelled()) {
            // Thrown inside a Bolts task, this cancels the caller's task too.
            throw new CancellationException();
        }
        if (task.isFaulted()) {
            // Errors that already are a VapixException are rethrown unchanged; anything else is
            // wrapped in one.
            if (task.getError() instanceof VapixException) {
                throw (VapixException) task.getError();
            }
            throw new VapixException(task.getError());
        }
        return task.getResult();
    }

    /**
     * A SOAP 1.2 fault whose Detail names a *NotFoundFault (e.g. ActionRuleNotFoundFault) becomes a
     * NotFoundVapixException, any other an InvalidRequestVapixException; the message holds the
     * detail's name and the Reason text.
     */
    private static VapixException createFaultException(SoapObject fault) {
        String detail = null;
        String reason = null;
        // Scans the fault's children for Detail and Reason, skipping any that are not elements
        // with children. If either appears twice, the last one wins.
        for (int i = 0; i < fault.getPropertyCount(); i++) {
            PropertyInfo info = fault.getPropertyInfo(i);
            if (!(info.getValue() instanceof SoapObject) || ((SoapObject) info.getValue()).getPropertyCount() == 0) {
                continue;
            }
            SoapObject part = (SoapObject) info.getValue();
            if ("Detail".equals(info.name)) {
                // The name of the first element inside Detail identifies the fault type.
                detail = part.getPropertyInfo(0).name;
            } else if ("Reason".equals(info.name)) {
                // The first child of Reason, which in SOAP 1.2 is its Text element, gives the
                // readable message.
                reason = String.valueOf(part.getProperty(0));
            }
        }
        // A part that was not found stays null and prints as "null", for example "SOAP fault null:
        // ...".
        String message = "SOAP fault " + detail + ": " + reason;
        if (detail != null && detail.endsWith("NotFoundFault")) {
            return new NotFoundVapixException(message);
        }
        return new InvalidRequestVapixException(message);
    }

    private static BigInteger readId(Object id) throws InvalidServerResponseVapixException {
        String text = id != null ? id.toString() : null;
        // Digits only: "12" passes, while "-1", "1.0" or an empty string throw.
        if (text == null || !text.matches("\\d+")) {
            throw new InvalidServerResponseVapixException("No valid id in the answer: " + text);
        }
        // BigInteger accepts a digit string of any length.
        return new BigInteger(text);
    }
}
