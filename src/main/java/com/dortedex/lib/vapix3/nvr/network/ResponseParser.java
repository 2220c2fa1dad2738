/*
 * Parses the XML replies to NVR network queries into NTP, IPv4 or IPv6 settings objects with
 * Simple XML. Each parse method reads the whole reply as a NetworkResponse document that may hold
 * any of several success elements and a general error. It requires the wanted success element or
 * an error, throws when an error is present, and otherwise returns the success object. Error codes
 * become VAPIX exceptions, and any other failure, such as malformed XML, is wrapped as an invalid
 * server response.
 */
package com.dortedex.lib.vapix3.nvr.network;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.nvr.GeneralErrorResponseParser;
import com.dortedex.lib.vapix3.nvr.NvrExceptionFactory;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ResponseParser {

    /**
     * Error codes as they appear in the error element's code text; NetworkExceptionFactory maps
     * them to exceptions.
     */
    private static final String ERROR_CODE_PROCESSING_REQUEST = "10";
    private static final String ERROR_CODE_INVALID_REQUEST = "20";
    private static final String ERROR_CODE_VERSION_NOT_SUPPORTED = "40";

    /**
     * Gets the first look at each general error before the local mapping; the second constructor
     * lets callers pass in their own.
     */
    private GeneralErrorResponseParser errorResponseParser;

    ResponseParser() {
        errorResponseParser = new GeneralErrorResponseParser();
    }

    ResponseParser(GeneralErrorResponseParser errorResponseParser) {
        this.errorResponseParser = errorResponseParser;
    }

    NvrNtpConfigurationResponse parseNtpConfigurationResponse(String response) throws
            InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NetworkResponseXml xml = serializer.read(NetworkResponseXml.class, response);
            // A reply holding only a different success element, such as IPv4 data when NTP was
            // asked for, also fails here.
            if (xml.nvrNtpConfigurationResponse == null && xml.generalError == null) {
                throw new InvalidServerResponseVapixException("Both success and error missing.");
            }
            // The error check comes after the presence check, so a reply holding both success and
            // error throws the error.
            throwIfGeneralError(xml);
            return xml.nvrNtpConfigurationResponse;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    NvrIpv4Configuration parseIpv4ConfigurationResponse(String response) throws
            InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NetworkResponseXml xml = serializer.read(NetworkResponseXml.class, response);
            if (xml.nvrIpv4ConfigurationResponse == null && xml.generalError == null) {
                throw new InvalidServerResponseVapixException("Both success and error missing.");
            }
            throwIfGeneralError(xml);
            return xml.nvrIpv4ConfigurationResponse;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    NvrIpv6Configuration parseIpv6ConfigurationResponse(String response) throws
            InvalidServerResponseVapixException, InvalidRequestVapixException {

        Serializer serializer = new Persister();
        try {
            NetworkResponseXml xml = serializer.read(NetworkResponseXml.class, response);
            if (xml.nvrIpv6ConfigurationResponse == null && xml.generalError == null) {
                throw new InvalidServerResponseVapixException("Both success and error missing.");
            }
            throwIfGeneralError(xml);
            return xml.nvrIpv6ConfigurationResponse;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * If the error parser returns without throwing, the code is mapped by NetworkExceptionFactory
     * and thrown, so this method never returns normally when an error is present.
     */
    private void throwIfGeneralError(NetworkResponseXml xml) throws Exception {
        if (xml.generalError != null) {
            errorResponseParser.handleErrorCode(xml.generalError.code, xml.generalError.description);
            throw new NetworkExceptionFactory().createException(xml.generalError.code, xml.generalError.description);
        }
    }

    /**
     * Not strict, so unknown elements are ignored. The general error field comes from
     * GeneralErrorXml, and any success element may be missing.
     */
    @Root(name = "NetworkResponse", strict = false)
    private static final class NetworkResponseXml extends GeneralErrorResponseParser.GeneralErrorXml {
        @Element(name = "GetNtpConfigSuccess", required = false)
        NvrNtpConfigurationResponse nvrNtpConfigurationResponse;

        @Element(name = "GetIpv4ConfigSuccess", required = false)
        NvrIpv4Configuration nvrIpv4ConfigurationResponse;

        @Element(name = "GetIpv6ConfigSuccess", required = false)
        NvrIpv6Configuration nvrIpv6ConfigurationResponse;

        /**
         * Empty and not strict, so a GeneralSuccess element with any content can be read; the
         * parse methods never use it.
         */
        @Root(strict = false)
        private static final class GeneralSuccessXmlRoot {

        }

        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccessXmlRoot;
    }

    static class NetworkExceptionFactory implements NvrExceptionFactory {

        @Override
        public Exception createException(String errorId, String description) {
            // Mapping: "10" and any unknown code give InvalidServerResponseVapixException; "20"
            // and "40" give InvalidRequestVapixException. The description becomes the exception
            // message.
            switch (errorId) {
                case ERROR_CODE_PROCESSING_REQUEST:
                    return new InvalidServerResponseVapixException(description);
                case ERROR_CODE_INVALID_REQUEST:
                    return new InvalidRequestVapixException(description);
                case ERROR_CODE_VERSION_NOT_SUPPORTED:
                    return new InvalidRequestVapixException(description);
                default:
                    return new InvalidServerResponseVapixException(description);
            }
        }
    }
}
