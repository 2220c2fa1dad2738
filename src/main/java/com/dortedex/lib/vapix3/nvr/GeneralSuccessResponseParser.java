/*
 * Parses a reply body with Simple XML into a root that may hold GeneralError and GeneralSuccess.
 * An error wins: GeneralErrorResponseParser checks its code first, then the NvrExceptionFactory
 * given at construction maps it, and the result is thrown. A reply with neither part also fails. A
 * reply with only GeneralSuccess returns normally.
 */
package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Validates NVR replies that carry either GeneralSuccess or GeneralError; errors become the
 * exceptions the given factory makes.
 */
public class GeneralSuccessResponseParser {

    private final NvrExceptionFactory exceptionFactory;
    private final GeneralErrorResponseParser errorResponseParser = new GeneralErrorResponseParser();

    public GeneralSuccessResponseParser(NvrExceptionFactory exceptionFactory) {
        this.exceptionFactory = exceptionFactory;
    }

    public void validateNvrResponse(String response) throws InvalidServerResponseVapixException,
            InvalidRequestVapixException {
        GeneralResponseXml xml;
        try {
            // Any parse failure, malformed XML included, becomes
            // InvalidServerResponseVapixException with the cause attached.
            xml = new Persister().read(GeneralResponseXml.class, response);
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }

        if (xml.generalError != null) {
            errorResponseParser.handleErrorCode(xml.generalError.code, xml.generalError.description);
            Exception exception = exceptionFactory.createException(xml.generalError.code, xml.generalError.description);
            // Only the two declared types are thrown as they are. Anything else the factory
            // returns, null included, becomes the cause of an InvalidServerResponseVapixException.
            if (exception instanceof InvalidRequestVapixException) {
                throw (InvalidRequestVapixException) exception;
            } else if (exception instanceof InvalidServerResponseVapixException) {
                throw (InvalidServerResponseVapixException) exception;
            }
            throw new InvalidServerResponseVapixException(exception);
        }
        if (xml.generalSuccess == null) {
            throw new InvalidServerResponseVapixException("Both success and error missing.");
        }
    }

    /**
     * Adds GeneralSuccess beside the inherited GeneralError field; GeneralSuccessXml has no
     * fields, so only its presence is checked.
     */
    @Root(strict = false)
    private static final class GeneralResponseXml extends GeneralErrorResponseParser.GeneralErrorXml {
        @Element(name = "GeneralSuccess", required = false)
        GeneralSuccessXml generalSuccess;
    }

    @Root(strict = false)
    private static final class GeneralSuccessXml {
    }
}
