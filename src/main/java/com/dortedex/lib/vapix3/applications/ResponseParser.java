package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Parses responses to the application service calls.
final class ResponseParser {
    private static final String ERROR_WITH_COLON = "ERROR:";

    // Applications upload errors list
    private static final int UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_VALID = 1;
    private static final int UPLOAD_APPLICATION_ERROR_VERIFICATION_FAILED = 2;
    private static final int UPLOAD_APPLICATION_ERROR_PACKAGE_TOO_LARGE = 3;
    private static final int UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_COMPATIBLE = 5;
    private static final int UPLOAD_APPLICATION_ERROR_UPLOAD_CURRENTLY_UNAVAILABLE = 12;

    // Applications control errors list
    private static final int APPLICATION_CONTROL_ERROR_APPLICATION_NOT_FOUND = 4;
    private static final int APPLICATION_CONTROL_ERROR_APPLICATION_ALREADY_RUNNING = 6;
    private static final int APPLICATION_CONTROL_ERROR_APPLICATION_NOT_RUNNING = 7;
    private static final int APPLICATION_CONTROL_ERROR_FAILED_TO_START_APPLICATION = 8;
    private static final int APPLICATION_CONTROL_ERROR_ANOTHER_APPLICATION_IS_RUNNING = 9;
    private static final int GENERIC_ERROR = 10;

    private static final String REPLY = "reply";
    private static final String OK_UPPERCASE = "OK";
    private static final String OK_LOWERCASE = "ok";

    private ResponseParser() {}

    static void validateUploadApplicationResponse(String response) throws
            InvalidServerResponseVapixException, InvalidRequestVapixException {
        // Trimming and upper-casing first lets "ok\n" or "Ok" count as success, and lets the error
        // check match "error:" in any case.
        final String uploadResponse = response.trim().toUpperCase(Locale.ENGLISH);
        if (!OK_UPPERCASE.equals(uploadResponse)) {
            // Any non-OK text always ends in an exception, so a return from this method means
            // success.
            validateUploadErrorResult(uploadResponse);
        }
    }

    static void validateApplicationControlResponse(String response) throws
            InvalidServerResponseVapixException, InvalidRequestVapixException {
        // Normalized the same way as upload responses so "ok" and "ERROR:" match regardless of
        // case or surrounding whitespace.
        final String applicationControlResponse = response.trim().toUpperCase(Locale.ENGLISH);
        if (!OK_UPPERCASE.equals(applicationControlResponse)) {
            // Any non-OK text always ends in an exception; code 7 (not running) has no branch and
            // is reported as an invalid server response.
            validateApplicationControlResult(applicationControlResponse);
        }
    }

    @Root(strict = false)
    private static final class GenericResponse {
        @Attribute(name = "result", required = true)
        public String result;

        private boolean isSuccess() {
            return OK_LOWERCASE.equalsIgnoreCase(result);
        }
    }

    static void validateSetApplicationConfigurationResponse(String response) throws
            InvalidServerResponseVapixException, InvalidRequestVapixException {

        final Serializer serializer = new Persister();
        final GenericResponse genericResponse;
        try {
            // Any parse failure, including a missing result attribute, is reported as an invalid
            // server response.
            genericResponse = serializer.read(GenericResponse.class, response);
        } catch (Exception ex) {
            throw new InvalidServerResponseVapixException("Invalid response: " + response);
        }

        if (!genericResponse.isSuccess()) {
            throw new InvalidRequestVapixException("Response result: " + genericResponse.result);
        }
    }

    /**
     * This function parses the response to VAPIX's application config get CGI.
     *
     * Format: XML.
     *
     * Sample Response:
     *
     * <reply result="ok">
     *   <application>
     *     <param name="Background" value="yes"/>
     *     <param name="Color" value="white"/>
     *     <param name="DateFormat" value="yyyy-mm-dd"/>
     *     <param name="DatePos" value="top"/>
     *     <param name="TimeFormat" value="24"/>
     *     <param name="TimePos" value="bottom"/>
     *     <param name="BgColor" value="transparent"/>
     *   </application>
     * </reply>
     *
     * The expected output document would be:
     *
     * <application>
     *   <param name="Background" value="yes"/>
     *   <param name="Color" value="white"/>
     *   <param name="DateFormat" value="yyyy-mm-dd"/>
     *   <param name="DatePos" value="top"/>
     *   <param name="TimeFormat" value="24"/>
     *   <param name="TimePos" value="bottom"/>
     *   <param name="BgColor" value="transparent"/>
     * </application>
     *
     * This is basically the same text with the root "reply" element omitted and the root element
     * being "application" instead.
     *
     * @param payload
     *            : the response payload bytes
     * @return Document The reply document with the reply element omitted and the application
     *         element as the new root
     * @throws InvalidServerResponseVapixException
     *             Something went wrong in the communication with the device
     * @throws InvalidRequestVapixException
     *             The request was invalid.
     */
    static Document parseGetApplicationConfigurationRequest(byte[] payload) throws
            InvalidServerResponseVapixException,
            InvalidRequestVapixException {

        final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Turning off external entities keeps the parser from fetching outside resources named
            // in the payload; parsers lacking these features still parse with defaults.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // Parser does not support these features
        }
        docBuilderFactory.setExpandEntityReferences(false);
        final Document doc;
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(payload);
            final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // Parsing uses "utf-8" as the system id argument, not as the character encoding.
            doc = docBuilder.parse(stream, "utf-8");
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException("Invalid response: "
                    + new String(payload));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The first child must be the reply element; a leading comment or processing instruction
        // before it makes the response invalid.
        final Node reply = doc.getFirstChild();
        if (reply == null || !reply.getNodeName().equals(REPLY)) {
            throw new InvalidServerResponseVapixException("Invalid response: "
                    + new String(payload));
        }

        try {
            // A missing result attribute makes getNamedItem return null, so the resulting
            // exception lands in the generic catch and becomes a server error.
            final Node resultAttribute = reply.getAttributes().getNamedItem("result");
            if (!OK_UPPERCASE.equalsIgnoreCase(resultAttribute.getTextContent())) {
                throw new InvalidRequestVapixException("Invalid request: "
                        + new String(payload));
            }
        } catch (InvalidRequestVapixException ire) {
            throw ire;
        } catch (Exception ex) {
            throw new InvalidServerResponseVapixException("Invalid response: "
                    + new String(payload));
        }

        // Skips whitespace text nodes so the first real element, normally application, is chosen.
        final Node application = getFirstElementNode(reply.getChildNodes());
        if (application == null) {
            throw new InvalidServerResponseVapixException("Invalid response: "
                    + new String(payload));
        }

        // The reply must be removed before appending, since a DOM document allows only one root
        // element.
        doc.removeChild(reply);
        doc.appendChild(application);
        return doc;
    }

    static List<VapixApplication> parseListInstalledApplicationsResponse(String response) throws
            InvalidRequestVapixException, InvalidServerResponseVapixException {

        final Serializer serializer = new Persister();
        try {
            final ListApplicationsResponseXmlReplyRoot responseXml =
                    serializer.read(ListApplicationsResponseXmlReplyRoot.class, response);
            final String result = responseXml.result;
            // Unlike the other parsers this comparison is case sensitive, so only lower-case "ok"
            // succeeds.
            if (!result.equals(OK_LOWERCASE)) {
                throw new InvalidRequestVapixException("List installed applications failed, result "
                        + result);
            } else {
                return responseXml.applications;
            }
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    @Root(strict = false)
    private static final class ListApplicationsResponseXmlReplyRoot {
        @Attribute(name = "result")
        public String result;

        /**
         * Absent application entries leave the list empty rather than null, so callers get an
         * empty list for a device with nothing installed.
         */
        @ElementList(entry = "application", inline = true, required = false)
        public List<VapixApplication> applications = new ArrayList<>();
    }

    /**
     * Validate Application Control Result, this function will throw generic Vapix related
     * exceptions if the server cannot complete the application control request because of invalid
     * request or an internal server error
     *
     * @param result
     *            The string indicating an error if present
     * @throws com.dortedex.lib.vapix3.InvalidServerResponseVapixException
     *             Something went wrong in the communication with the device
     * @throws com.dortedex.lib.vapix3.InvalidRequestVapixException
     *             The request was invalid
     */
    private static void validateApplicationControlResult(String result) throws
            InvalidServerResponseVapixException,
            InvalidRequestVapixException {
        // Text without the "ERROR:" prefix is treated as a malformed reply rather than a request
        // error.
        if (result.startsWith(ERROR_WITH_COLON)) {

            // The substring offset 6 is the length of "ERROR:", so "ERROR: 4" yields "4"; changing
            // the prefix constant without this offset breaks parsing.
            final String errorCode = result.substring(6).trim();
            try {
                final int error = Integer.parseInt(errorCode);
                if (error == APPLICATION_CONTROL_ERROR_APPLICATION_NOT_FOUND) {
                    throw new VapixApplicationNotFoundException("Application Not Found");
                } else if (error == APPLICATION_CONTROL_ERROR_APPLICATION_ALREADY_RUNNING) {
                    throw new VapixApplicationAlreadyRunningException(
                            "The application is already running");
                } else if (error == APPLICATION_CONTROL_ERROR_FAILED_TO_START_APPLICATION) {
                    throw new InvalidRequestVapixException("Response: Failed to start application");
                } else if (error == APPLICATION_CONTROL_ERROR_ANOTHER_APPLICATION_IS_RUNNING) {
                    throw new InvalidRequestVapixException("Response: Another application " +
                            "is already running");
                } else if (error == GENERIC_ERROR) {
                    throw new InvalidRequestVapixException("Response: Generic Error");
                } else {
                    throw new InvalidServerResponseVapixException(
                            "Invalid server Response: " + result);
                }
            } catch (NumberFormatException ne) {
                throw new InvalidServerResponseVapixException("Invalid server Response: "
                        + result);
            }
        } else
            throw new InvalidServerResponseVapixException("Invalid server Response: " + result);
    }

    /**
     * Validate Upload Error Result, this function will throw generic Vapix related exceptions if
     * the server cannot complete the upload because of invalid request or an internal server error
     *
     * @param result
     *            The string indicating an error if present
     * @throws com.dortedex.lib.vapix3.InvalidServerResponseVapixException
     *             Something went wrong in the communication with the device
     * @throws com.dortedex.lib.vapix3.InvalidRequestVapixException The request was invalid
     */
    private static void validateUploadErrorResult(String result) throws
            InvalidServerResponseVapixException,
            InvalidRequestVapixException {
        if (result.startsWith(ERROR_WITH_COLON)) {
            // second part should be an error code
            final String error_text = result.substring(6).trim();
            try {
                final int errorCode = Integer.parseInt(error_text);
                if (errorCode == UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_VALID) {
                    throw new InvalidRequestVapixException("Response: Package not valid");
                } else if (errorCode == UPLOAD_APPLICATION_ERROR_VERIFICATION_FAILED) {
                    throw new InvalidRequestVapixException("Response: Verification failed");
                } else if (errorCode == UPLOAD_APPLICATION_ERROR_PACKAGE_TOO_LARGE) {
                    throw new InvalidRequestVapixException("Response: Package too large");
                } else if (errorCode == UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_COMPATIBLE) {
                    throw new InvalidRequestVapixException("Response: Package not compatible");
                } else if (errorCode == GENERIC_ERROR) {
                    throw new InvalidRequestVapixException("Response: Generic Error");
                } else if (errorCode == UPLOAD_APPLICATION_ERROR_UPLOAD_CURRENTLY_UNAVAILABLE) {
                    throw new InvalidRequestVapixException("Response: Upload currently unavailable");
                } else {
                    throw new InvalidServerResponseVapixException(
                            "Invalid server Response: " + result);
                }
            } catch (NumberFormatException ne) {
                throw new InvalidServerResponseVapixException("Invalid server Response: "
                        + result);
            }
        } else
            throw new InvalidServerResponseVapixException("Invalid server Response: " + result);
    }

    /**
     * Returns the first element node in the list, or null when there are only text, comment or no
     * nodes.
     */
    private static Node getFirstElementNode(final NodeList nodes) {
        final int length = nodes.getLength();
        for (int i = 0; i < length; i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return node;
            }
        }
        return null;
    }
}
